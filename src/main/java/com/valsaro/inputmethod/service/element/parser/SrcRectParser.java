/*
 * Parses a plain bitmap: SRC sets the image name, Rect its padding and Layout_Type its resource
 * id. Other keys go to BaseImageParser. PaddingScaleParser and ZRectParser build on this class.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.element.BitmapElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 原始显示
 * 
 * @category Parser
 */
public class SrcRectParser extends BaseImageParser {
	
	@Override
	public void prepare() {
		image = new BitmapElement();
	}
	
	@Override
	public boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("SRC")) {// 图片地址
			((BitmapElement) image).setName(value);
		} else if (key.equalsIgnoreCase("Rect")) {
			((BitmapElement) image).setPadding(ConfigValueParser.parseRect(value));
		} else if (key.equalsIgnoreCase("Layout_Type")) {
			((BitmapElement) image).setResourceId(ConfigValueParser.parseInt(value));
		} else {
			// Returns true whatever the base class does.
			super.putField(key, value);
		}
		return true;
	}
	
}
