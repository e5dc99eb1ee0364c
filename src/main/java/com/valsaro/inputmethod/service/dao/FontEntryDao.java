/*
 * Binds EmoticonTable to BaseCacheDao by supplying the entity class and a factory that builds an
 * entry from a name and an id.
 */
package com.valsaro.inputmethod.service.dao;

import com.valsaro.inputmethod.service.core.data.emoticon.EmoticonTable;

public class FontEntryDao extends BaseCacheDao<EmoticonTable> {

    @Override
    public final EmoticonTable createItem(String name, int id) {
        return new EmoticonTable(name, id);
    }

    @Override
    public final Class<EmoticonTable> getItemClass() {
        return EmoticonTable.class;
    }
}
