/*
 * Binds SymbolEntry to BaseCacheDao by supplying the entity class and a factory that builds an
 * entry from a name and an id.
 */
package com.valsaro.inputmethod.service.dao;

import com.valsaro.inputmethod.service.symbol.SymbolConfig.SymbolEntry;

public class PhraseEntryDao extends BaseCacheDao<SymbolEntry> {

    @Override
    public final SymbolEntry createItem(String name, int id) {
        return new SymbolEntry(name, id);
    }

    @Override
    public final Class<SymbolEntry> getItemClass() {
        return SymbolEntry.class;
    }
}
