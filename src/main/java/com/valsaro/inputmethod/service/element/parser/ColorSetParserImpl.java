/*
 * Parses a TextElement's four extra colours. PS_Color, FS_Color, SL_Color and DS_Color are each
 * run through parseColor and stored in the stroke, highlight, shadow and background colour fields,
 * in that order. Every other key goes to TextParser.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.element.TextElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * @category Parser
 */

public final class ColorSetParserImpl extends TextParser {
	
	@Override
	public final void prepare() {
		// Creates the TextElement that every cast in putField relies on, so this must run before
		// any field is set.
		style = new TextElement();
	}
	
	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("PS_Color")) {
			int color = ConfigValueParser.parseColor(value);
			((TextElement) style).strokeColor = color;
		} else if (key.equalsIgnoreCase("FS_Color")) {
			int color = ConfigValueParser.parseColor(value);
			((TextElement) style).highlightColor = color;
		} else if (key.equalsIgnoreCase("SL_Color")) {
			int color = ConfigValueParser.parseColor(value);
			((TextElement) style).shadowColor = color;
		} else if (key.equalsIgnoreCase("DS_Color")) {
			int color = ConfigValueParser.parseColor(value);
			((TextElement) style).backgroundColor = color;
		} else {
			return super.putField(key, value);
		}
		return true;
	}
}
