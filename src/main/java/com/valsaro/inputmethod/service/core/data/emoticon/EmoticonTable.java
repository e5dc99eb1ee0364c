/*
 * Persisted symbol entry type for emoticon_table, with the same annotated limits (80 in memory, 20
 * in the database) as the custom table.
 */
package com.valsaro.inputmethod.service.core.data.emoticon;

import com.valsaro.annotation.DbTable;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;

@DbTable(name = "emoticon_table", maxMemoryCount = 80, maxDatabaseCount = 20)
public class EmoticonTable extends SymbolConfig.SymbolEntry {

    public EmoticonTable() {
    }

    public EmoticonTable(String symbol, int symbolValue) {
        super(symbol, symbolValue);
    }
}
