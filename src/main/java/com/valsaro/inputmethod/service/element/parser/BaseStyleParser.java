/*
 * Shared base for style parsers. Subclasses create the BaseElement in prepare and pass the keys
 * they don't handle here, where Theme_Type sets padding and Type sets gap. build returns the
 * element.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

public abstract class BaseStyleParser extends ProviderParser {
	protected BaseElement style;
	
	@Override
	public boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("Theme_Type")) {
			Integer paddingTop = ConfigValueParser.parseInt(value);
			style.setPadding(paddingTop);
		} else if (key.equalsIgnoreCase("Type")) {
			Integer gap = ConfigValueParser.parseInt(value);
			style.setGap(gap);
		}
		// Unmatched keys are ignored but still return true.
		return true;
	}
	
	@Override
	public final Object build() {
		return style;
	}
	
}
