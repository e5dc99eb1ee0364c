/*
 * Persisted symbol entry type for custom_emoticon_table, annotated with a memory limit of 80 and a
 * database limit of 20.
 */
package com.valsaro.inputmethod.service.core.data.emoticon;

import com.valsaro.annotation.DbTable;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;

@DbTable(name = "custom_emoticon_table", maxMemoryCount = 80, maxDatabaseCount = 20)
public class CustomEmoticonTable extends SymbolConfig.SymbolEntry {

    public CustomEmoticonTable() {
    }

    public CustomEmoticonTable(String symbol, int symbolValue) {
        super(symbol, symbolValue);
    }
}
