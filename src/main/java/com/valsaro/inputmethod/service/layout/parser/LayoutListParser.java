/*
 * Collects the comma-separated Layout_List numbers into an int array that build returns; other
 * keys are ignored.
 */
package com.valsaro.inputmethod.service.layout.parser;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 布局列表解析
 * 
 * @category Parser
 */
public final class LayoutListParser extends ParserBase<int[]> {
	private int[] layoutList;
	
	@Override
	public final void prepare() {}
	
	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("Layout_List")) {
			layoutList = ConfigValueParser.splitInts(value, ",");
		}
		return true;
	}
	
	/**
	 * 返回解析结果
	 */
	@Override
	public final int[] build() {
		// Null if Layout_List never appeared; a later Layout_List replaces an earlier one.
		return layoutList;
	}
}
