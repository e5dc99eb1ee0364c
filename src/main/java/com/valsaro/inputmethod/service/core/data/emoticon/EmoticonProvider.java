/*
 * Loads emoticon symbol groups from the bundled asset symbol/emoticon.ini. The Emoticon section is
 * parsed into an index whose entries each name another section by full name, and each such section
 * is parsed into its own SymbolConfig. The result is null, not an empty list, when any of these
 * hold: the asset fails, it has no sections, the Emoticon section is missing or empty, the index
 * parses to null, or the index has no entries.
 */
package com.valsaro.inputmethod.service.core.data.emoticon;

import android.content.Context;

import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.config.IniConfig;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;
import com.valsaro.inputmethod.service.symbol.SymbolParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class EmoticonProvider implements ValueHolder, EmoticonSource {
    private Context context;

    public EmoticonProvider(Context context) {
        this.context = context;
    }

    @Override
    public final ArrayList<SymbolConfig> loadEmoticons() {
        ArrayList<SymbolConfig> configs = null;

        // 读取索引文件
        IniConfig iniConfig = new IniConfig(context, "symbol/emoticon.ini", true);
        if (!iniConfig.isAssetFailed() && iniConfig.sections != null && !iniConfig.sections.isEmpty()) {
            HashMap<String, HashMap<String, String>> sections = iniConfig.sections;
            HashMap<String, String> indexes = sections.get("Emoticon");

            if (indexes != null && !indexes.isEmpty()) {
                // 根据解析器获取索引
                SymbolParser parser = new SymbolParser();
                // One SymbolParser is reused for the index and for every group section.
                SymbolConfig config = (SymbolConfig) parser.onParsed(indexes, null);

                if (config == null) {
                    return configs;
                }

                List<SymbolConfig.SymbolEntry> entries = config.getEntries();
                if (entries != null && !entries.isEmpty()) {
                    configs = new ArrayList<SymbolConfig>();

                    for (SymbolConfig.SymbolEntry entry : entries) {
                        // An entry with no section or an empty one is skipped, so the list can be
                        // shorter than the index. For example, three entries with two matching
                        // sections give two configs.
                        HashMap<String, String> ini = sections.get(entry.getFullName());

                        if (ini != null && !ini.isEmpty()) {
                            configs.add((SymbolConfig) parser.onParsed(ini, null));
                        }
                    }
                }
            }
        }

        return configs;
    }

    @Override
    public final Object getItem() {
        // The provider is its own held value, and release does nothing.
        return this;
    }

    @Override
    public final void release() {
    }
}
