/*
 * Stores SignForPaste rows with their createTime value as the column matched for lookup, update
 * and delete, so every row sharing a createTime is treated as the same item.
 */
package com.valsaro.inputmethod.service.dao;

import com.valsaro.inputmethod.service.clipboard.model.sign.SignForPaste;
import com.valsaro.cache.BaseDao;
import com.valsaro.cache.Query;

import java.util.List;

public class CreateTimeDao extends BaseDao<SignForPaste> {

    /**
     * Holds the list from the latest findAll call; only findAll replaces it, and upsert and delete
     * leave it unchanged.
     */
    public List<SignForPaste> items;

    public final List<SignForPaste> findAll() {
        Query.Builder query = new Query.Builder();
        query.orderBy = "create_time Asc";
        items = queryList(SignForPaste.class, query.build());
        return items;
    }

    /**
     * Looks up a row with the same createTime first. An existing one is updated through the
     * create_time clause; otherwise the item is saved as new.
     */
    public final void upsert(SignForPaste item) {
        long createTime = item.createTime;
        Query.Builder query = new Query.Builder();
        query.args = new String[]{"create_time = ?", String.valueOf(createTime)};
        SignForPaste oldItem = queryFirst(SignForPaste.class, query.build());
        if (oldItem != null) {
            updateEntity(item, "create_time = ?", String.valueOf(item.createTime));
        } else {
            saveEntity(item);
        }
    }

    public final void delete(SignForPaste item) {
        deleteAll(SignForPaste.class, "create_time = ?", String.valueOf(item.createTime));
    }
}
