/*
 * Stores emoji pack records and saves a new pack only when none is stored or its version exceeds
 * the first stored one.
 */
package com.valsaro.inputmethod.service.dao;

import com.valsaro.cache.BaseDao;
import com.valsaro.inputmethod.service.expression.NewEmojiPack;

public class LatestRecordDao extends BaseDao<NewEmojiPack> {


    public final NewEmojiPack getLatest() {
        NewEmojiPack entity = queryFirst(NewEmojiPack.class, null);
        if (entity == null) return null;
        // Groups are parsed before returning.
        entity.parseGroups();
        return entity;
    }

    public final void saveIfNewer(NewEmojiPack entity) {
        NewEmojiPack oldEntity = getLatest();
        if (oldEntity == null) {
            saveEntity(entity);
        } else {
            // An equal or lower version is dropped.
            if (entity.version > oldEntity.version) {
                saveEntity(entity);
            }
        }
    }
}
