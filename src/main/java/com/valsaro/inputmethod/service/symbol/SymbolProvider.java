/*
 * Reads symbol/symbol.ini through IniConfig and turns its sections into SymbolConfig objects. The
 * Symbol section's CONTENT names the other sections; each is looked up by the entry's full name
 * and parsed with the same parser. The provider serves as its own ValueHolder item and has nothing
 * to release.
 */
package com.valsaro.inputmethod.service.symbol;

import android.content.Context;

import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.config.IniConfig;
import com.valsaro.inputmethod.service.symbol.SymbolConfig.SymbolEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SymbolProvider implements ValueHolder, SymbolSource {
	private Context context;
	public SymbolProvider(Context context) {
		this.context = context;
	}
	@Override
	public final Object getItem() {
		return this;
	}
	
	@Override
	public final void release() {
	}

	@Override
	public final ArrayList<SymbolConfig> loadSymbols() {
		// A failed file, or missing sections, root section or entry list, yields null rather than
		// an empty list.
		IniConfig iniConfig = new IniConfig(context, "symbol/symbol.ini", true);
		if (iniConfig.isAssetFailed()) {
			return null;
		}
		HashMap<String, HashMap<String, String>> sections = iniConfig.sections;
		if (sections == null || sections.isEmpty()) {
			return null;
		}
		// the "Symbol" section lists the names of all symbol sections
		HashMap<String, String> symbolRoot = sections.get("Symbol");
		if (symbolRoot == null || symbolRoot.isEmpty()) {
			return null;
		}
		SymbolParser parser = new SymbolParser();
		SymbolConfig config = (SymbolConfig) parser.onParsed(symbolRoot, null);
		if (config == null) {
			return null;
		}
		List<SymbolEntry> entries = config.getEntries();
		if (entries == null || entries.isEmpty()) {
			return null;
		}

		ArrayList<SymbolConfig> symbolDatas = new ArrayList<SymbolConfig>();
		for (SymbolEntry entry : entries) {
			String name = entry.getFullName();
			HashMap<String, String> root = sections.get(name);
			// Named sections that are absent or empty are skipped, so the result may hold fewer
			// configs than names, or none.
			if (root == null || root.isEmpty()) {
				continue;
			}
			SymbolConfig data = (SymbolConfig) parser.onParsed(root, null);
			symbolDatas.add(data);
		}
		return symbolDatas;
	}
}
