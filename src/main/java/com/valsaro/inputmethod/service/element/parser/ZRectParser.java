/*
 * Parses an image with an extra Z_Rect region, stored on a FramedImageElement. All other keys pass
 * through SrcRectParser and then BaseImageParser.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.element.FramedImageElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 带 Z_Rect 区域的图片
 * 
 * @category Parser
 */
public final class ZRectParser extends SrcRectParser {
	
	@Override
	public final void prepare() {
		image = new FramedImageElement();
	}
	
	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("Z_Rect")) {
			((FramedImageElement) image).region = ConfigValueParser.parseRect(value);
		} else {
			// Reports success no matter what the parent returns.
			super.putField(key, value);
		}
		return true;
	}
}
