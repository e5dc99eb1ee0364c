/*
 * Saves SkinChangeRecord rows as new entries and updates stored ones by matching the skin_id
 * column against the record's skinId.
 */
package com.valsaro.inputmethod.service.dao;

import com.valsaro.inputmethod.service.skin.SkinChangeRecord;
import com.valsaro.cache.BaseDao;

/**
 * @Description 皮肤记录
 */
public class SkinDao extends BaseDao<SkinChangeRecord> {

    public final void insert(SkinChangeRecord record) {
        saveEntity(record);
    }

    public final void update(SkinChangeRecord record) {
        updateEntity(record, "skin_id = ?", record.skinId);
    }
}
