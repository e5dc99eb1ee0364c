/*
 * Parses a plain colour style: NM_Color becomes the ColorElement's colour, and other keys go to
 * BaseStyleParser.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.element.ColorElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 常规颜色
 * 
 * @category Parser
 */
public class NmColorParser extends BaseStyleParser {
	
	@Override
	public void prepare() {
		// Not final, so ProgressColorParser can create a different element here.
		style = new ColorElement();
	}
	
	@Override
	public boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("NM_Color")) {// 正常颜色
			int color = ConfigValueParser.parseColor(value);
			((ColorElement) style).setColor(color);
		} else {
			return super.putField(key, value);
		}
		return true;
	}
}
