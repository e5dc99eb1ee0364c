/*
 * Manages UserPhraseEntry rows matched by their id column, or by the parent column for removal of
 * a whole group. Single writes go through saveEntity or updateEntity, while batches go through one
 * SaveAllTask.
 */
package com.valsaro.inputmethod.service.dao;

import com.valsaro.inputmethod.service.phrase.UserPhraseEntry;
import com.valsaro.cache.BaseDao;
import com.valsaro.cache.Query;
import com.valsaro.cache.task.SaveAllTask;

import java.util.ArrayList;
import java.util.List;

public class UserPhraseDao extends BaseDao<UserPhraseEntry> {

    public final void delete(UserPhraseEntry phrase) {
        deleteAll(UserPhraseEntry.class, "id = ?", String.valueOf(phrase.getId()));
    }

    /**
     * Checks for a stored row with the same id first, so a known phrase is updated and a new one
     * is inserted.
     */
    public final void upsert(UserPhraseEntry item) {
        long id = item.getId();
        Query.Builder query = new Query.Builder();
        query.args = new String[]{"id = ?", String.valueOf(id)};
        UserPhraseEntry oldItem = queryFirst(UserPhraseEntry.class, query.build());
        if (oldItem != null) {
            updateEntity(item, "id = ?", String.valueOf(item.getId()));
        } else {
            saveEntity(item);
        }
    }

    /**
     * Inserts without the existence check that upsert performs.
     */
    public final void save(UserPhraseEntry item) {
        saveEntity(item);
    }

    public final void saveAll(ArrayList<UserPhraseEntry> entries) {
        // Builds the task from this DAO's db and cacheConfig and runs the whole list through
        // execute in one call.
        SaveAllTask<UserPhraseEntry> task = new SaveAllTask<>(this.db, this.cacheConfig);
        task.entities.addAll(entries);
        Boolean rows = super.execute(task);
        if (rows != null) {
            boolean result = rows.booleanValue();
        }
    }

    public final void deleteAll() {
        // Passes an empty condition array, unlike the other deletes, which pass a clause and its
        // value.
        deleteAll(UserPhraseEntry.class, new String[0]);
    }

    public final void deleteByParent(int parentId) {
        deleteAll(UserPhraseEntry.class, "parent = ?", String.valueOf(parentId));
    }

    /**
     * Oldest update_user_phrase_time first.
     */
    public final List<UserPhraseEntry> findAll() {
        Query.Builder query = new Query.Builder();
        query.orderBy = "update_user_phrase_time Asc";
        return queryList(UserPhraseEntry.class, query.build());
    }
}
