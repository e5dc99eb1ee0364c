/*
 * Shared base for image parsers. Subclasses create the LayoutItem in prepare, handle their own
 * keys and pass the rest here, where Type sets the width and Scale_Type the height. build returns
 * the item.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.element.LayoutItem;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 图片基础解析
 * 
 * @category Parser
 */

public abstract class BaseImageParser extends ProviderParser {
	/**
	 * Null until a subclass prepare assigns it, and putField dereferences it, so prepare has to
	 * come first.
	 */
	protected LayoutItem image;
	
	@Override
	public boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("Type")) {
			Integer width = ConfigValueParser.parseInt(value);
			image.setWidth(width);
		} else if (key.equalsIgnoreCase("Scale_Type")) {
			Integer height = ConfigValueParser.parseInt(value);
			image.setHeight(height);
		}
		// Unknown keys are ignored and still reported as handled.
		return true;
	}
	
	/**
	 * 返回解析结果
	 */
	@Override
	public final Object build() {
		return image;
	}
	
}
