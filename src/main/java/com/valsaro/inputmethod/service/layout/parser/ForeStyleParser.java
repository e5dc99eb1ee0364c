/*
 * Builds a PreviewKeyDisplay from two keys. Fore_Style fetches a style through the provider as
 * "Style" plus the number, tags it with that number as its weight and stores it as the base key.
 * ID sets the display's id.
 */
package com.valsaro.inputmethod.service.layout.parser;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.layout.data.PreviewKeyDisplay;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 前景样式解析
 * 
 * @category Parser
 */

public final class ForeStyleParser extends ProviderParser {
	PreviewKeyDisplay widget;
	
	@Override
	public final void prepare() {
		widget = new PreviewKeyDisplay();
	}
	
	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("Fore_Style")) {
			// For "12" this requests Style12 and sets weight 12. A value that is not a number
			// throws NumberFormatException once the style has been found.
			Object style = provider.handleError(5, "Style" + value);
			if (style != null) {
				BaseElement drawable = (BaseElement) style;
				drawable.setWeight(Integer.valueOf(value));
				widget.baseKey = drawable;
			}
		} else if (key.equalsIgnoreCase("ID")) {
			widget.setId(ConfigValueParser.parseInt(value));
		}
		return true;
	}
	
	/**
	 * 返回解析结果
	 */
	@Override
	public final Object build() {
		return widget;
	}
}
