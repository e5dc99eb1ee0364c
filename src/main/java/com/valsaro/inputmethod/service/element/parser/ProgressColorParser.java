/*
 * Parses four colour-valued keys into a PopupElement. PS_Color, FS_Color, SL_Color and DS_Color
 * are each run through parseColor and written to textSize, textGravity, textAlpha and textMargin,
 * in that order. Other keys go to NmColorParser.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.element.PopupElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * @category Parser
 */

public final class ProgressColorParser extends NmColorParser {
	
	@Override
	public final void prepare() {
		// Replaces NmColorParser's ColorElement, so the PopupElement casts below hold.
		style = new PopupElement();
	}
	
	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("PS_Color")) {
			int color = ConfigValueParser.parseColor(value);
			((PopupElement) style).textSize = color;
		} else if (key.equalsIgnoreCase("FS_Color")) {
			int color = ConfigValueParser.parseColor(value);
			((PopupElement) style).textGravity = color;
		} else if (key.equalsIgnoreCase("SL_Color")) {
			int color = ConfigValueParser.parseColor(value);
			((PopupElement) style).textAlpha = color;
		} else if (key.equalsIgnoreCase("DS_Color")) {
			int color = ConfigValueParser.parseColor(value);
			((PopupElement) style).textMargin = color;
		} else {
			return super.putField(key, value);
		}
		return true;
	}
}
