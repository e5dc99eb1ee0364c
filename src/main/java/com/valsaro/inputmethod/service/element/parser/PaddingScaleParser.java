/*
 * Parses a nine-patch image. Padding and Scale rects go to the NinePatchElement, and every other
 * key goes to SrcRectParser, so SRC, Rect and Layout_Type also apply.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.element.NinePatchElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * @category Parser
 */
public class PaddingScaleParser extends SrcRectParser {
	
	@Override
	public void prepare() {
		image = new NinePatchElement();
	}
	
	@Override
	public boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("Padding")) {
			((NinePatchElement) image).setContentPadding(ConfigValueParser.parseRect(value));
		} else if (key.equalsIgnoreCase("Scale")) {// 拉伸参数
			((NinePatchElement) image).setScaledPadding(ConfigValueParser.parseRect(value));
		} else {
			// The parent's result is dropped; this method always returns true.
			super.putField(key, value);
		}
		return true;
	}
	
}
