package com.valsaro.inputmethod.service.dao;

import com.valsaro.inputmethod.service.core.data.emoticon.EmoticonTable;
import com.valsaro.inputmethod.service.symbol2.SymbolConfig.SymbolEntry;

/**
 * Entries for this cache are always built as EmoticonTable.
 */
public class FontEntryDao extends BaseCacheDao {

    @Override
    public final SymbolEntry createItem(String name, int id) {
        return new EmoticonTable(name, id);
    }

    @Override
    public final Class<EmoticonTable> getItemClass() {
        return EmoticonTable.class;
    }
}
