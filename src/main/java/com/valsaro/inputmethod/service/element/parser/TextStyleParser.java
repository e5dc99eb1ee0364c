/*
 * Parses a text style into a SpacerElement. NM_Color, FX_Color and IV_Color are parsed as colours
 * into color, margin and gravity, and Font_Size is parsed as an integer into size. Other keys go
 * to BaseStyleParser for padding and gap.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.element.SpacerElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 文本字体
 * 
 * @category Parser
 */

public final class TextStyleParser extends BaseStyleParser {
	
	@Override
	public final void prepare() {
		// Every cast in putField expects this SpacerElement, so prepare must run first.
		style = new SpacerElement();
	}
	
	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("NM_Color")) {// 正常颜色
			int color = ConfigValueParser.parseColor(value);
			((SpacerElement) style).color = color;
		} else if (key.equalsIgnoreCase("FX_Color")) {
			int shadowColor = ConfigValueParser.parseColor(value);
			((SpacerElement) style).margin = shadowColor;
		} else if (key.equalsIgnoreCase("IV_Color")) {
			int disableColor = ConfigValueParser.parseColor(value);
			((SpacerElement) style).gravity = disableColor;
		} else if (key.equalsIgnoreCase("Font_Size")) {// 文字大小
			int size = ConfigValueParser.parseInt(value);
			((SpacerElement) style).size = size;
		} else {
			return super.putField(key, value);
		}
		return true;
	}
}
