/*
 * Collects key-value fields into a SymbolConfig: prepare creates a fresh config, putField fills it
 * from the NAME, CONTENT, MODE and CODE keys matched case-insensitively, and build returns it.
 * Unknown keys make putField return false.
 */
package com.valsaro.inputmethod.service.symbol;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.common.util.config.StringUtil;

import java.util.ArrayList;

public final class SymbolParser extends ParserBase {
	private SymbolConfig config;

	@Override
	public final void prepare() {
		config = new SymbolConfig();
	}

	@Override
	public final boolean putField(String name, String value) {
		if (name.equalsIgnoreCase("NAME")) {
			config.name = value;
		} else if (name.equalsIgnoreCase("CONTENT")) {
			ArrayList<String> content = new ArrayList<String>(); 
			// Each comma-separated item becomes one entry through SymbolEntry's name parsing.
			for (String s : StringUtil.splitEscaped(value, ',')) {
				content.add(s);
			}
			config.setEntriesFromNames(content);
		} else if (name.equalsIgnoreCase("MODE")) {
			config.mode = StringUtil.parseByte(value);
		} else if (name.equalsIgnoreCase("CODE")) {
			config.code = value;
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public final Object build() {
		return config;
	}
}
