/*
 * Keeps usage counts for words in EmailRecord rows and serves lookups from a sorted in-memory copy
 * of the table. The public methods each put a key and their arguments into an Object array on a
 * ReadTask and call executeAsync. WordWriteTask handles counting and the lazy load, and
 * WordQueryTask handles lookups. Both loaders share the cache field: whenever it is empty they
 * load all rows with a null query and cache them. Writes change the cached records before they
 * touch the database.
 */
package com.valsaro.inputmethod.service.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.email.EmailRecord;
import com.valsaro.cache.BaseDao;
import com.valsaro.cache.ReadTask;
import com.valsaro.cache.ModelDao;
import com.valsaro.cache.EntityCache;
import com.valsaro.cache.task.DataLoadListener;
import com.valsaro.cache.task.Loader;
import com.valsaro.sqlite.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 历史记录
 */
public class WordHistoryDao extends BaseDao<EmailRecord> {

    /**
     * Single loader shared by increment, incrementAll and loadIfEmpty, created on first use.
     */
    private WordWriteTask writeTask;

    /**
     * Loader used by loadAll, created on first use.
     */
    private WordQueryTask queryTask;

    /**
     * 优先内存查询
     */
    private List<EmailRecord> cache = new ArrayList<>();

    /**
     * Sorts by EmailRecord's natural ordering in place and makes that list object the cache, so
     * records changed or added through the list are seen by every later cache reader. A null or
     * empty list leaves the current cache as it was.
     */
    private void cacheSorted(List<EmailRecord> newList) {
        if (CommonUtils.isCollectionEmpty(newList)) {
            return;
        }
        Collections.sort(newList);
        cache = newList;
    }

    /**
     * 异步写入任务
     */
    final class WordWriteTask implements Loader {

        /**
         * 增加一条记录
         */
        private static final int KEY_INCREMENT = 1;
        /**
         * 增加多条记录
         */
        private static final int KEY_INCREMENT_ALL = 0;

        /**
         * 检测旧数据, 延迟初始化
         */
        private static final int KEY_LOAD_IF_EMPTY = 4;

        @Override
        public final Object load(EntityCache cache, ModelDao modelDao, Object[] args) {
            if (!CommonUtils.isArrayEmpty(args)) {
                int key = (int) args[0];
                if (key == KEY_INCREMENT) { // 增加一行记录
                    String word = (String) args[1];
                    // A null or empty word is rejected before any cache load or database access.
                    if (TextUtils.isEmpty(word)) {
                        return false;
                    }
                    List<EmailRecord> items = WordHistoryDao.this.cache;
                    if (CommonUtils.isCollectionEmpty(items)) {
                        items = modelDao.query(EmailRecord.class, null);
                        cacheSorted(items);
                    }
                    EmailRecord memRecord = null;
                    boolean hasExist = false;
                    if (!CommonUtils.isCollectionEmpty(items)) {
                        // Linear scan: the first record with the same text is incremented on the
                        // cached object itself, so the cache holds the new count before the
                        // database write.
                        for (EmailRecord item : items) {
                            if (item.dataContent.equals(word)) {
                                memRecord = item;
                                memRecord.incrementCount();
                                hasExist = true;
                                break;
                            }
                        }
                    } else {
                        items = new ArrayList<>();
                    }

                    if (!hasExist) { // 不存在时更新集合
                        // A new word starts at count 1 and is appended to items, which is the
                        // cache list itself once the cache has been filled.
                        EmailRecord row = new EmailRecord();
                        row.count = 1;
                        row.dataContent = word;
                        row.updateTime = System.currentTimeMillis();
                        items.add(row);
                        memRecord = row;
                    }

                    // Re-sorted because a changed count or a new row may move records under the
                    // record ordering.
                    cacheSorted(items);

                    // 更新数据库
                    if (hasExist) {
                        // Only count and update_time are written, matched by data_content; this
                        // branch returns true after the column update.
                        ContentValues values = new ContentValues();
                        values.put("count", memRecord.count);
                        values.put("update_time", System.currentTimeMillis());
                        modelDao.updateColumns(EmailRecord.class, values, "data_content = ? ", word);
                        return true;
                    } else {
                        // New words are inserted as a whole row, and the result of save is
                        // returned.
                        return modelDao.save(memRecord);
                    }
                } else if (key == KEY_INCREMENT_ALL) { // 批量增加记录
                    String[] words = (String[]) args[1];
                    // A null or empty array returns false without loading anything.
                    if (words == null || words.length == 0) {
                        return false;
                    }
                    List<EmailRecord> items = WordHistoryDao.this.cache;
                    if (CommonUtils.isCollectionEmpty(items)) {
                        items = modelDao.query(EmailRecord.class, null);
                        cacheSorted(items);
                    }

                    List<EmailRecord> saveList = new ArrayList<>();
                    // The loaded table had no rows, so every word is new. newMap folds repeats:
                    // for ["a", "b", "a"], a is created with count 1 and then incremented, b gets
                    // count 1, and saveList holds a and b once each. Empty strings are skipped.
                    if (CommonUtils.isCollectionEmpty(items)) {
                        Map<String, EmailRecord> newMap = new HashMap<>();
                        for (String word : words) {
                            if (!TextUtils.isEmpty(word)) {
                                EmailRecord record = newMap.get(word);
                                if (record != null) {
                                    record.incrementCount();
                                    continue;
                                }
                                record = new EmailRecord();
                                record.count = 1;
                                record.dataContent = word;
                                record.updateTime = System.currentTimeMillis();
                                newMap.put(word, record);
                                saveList.add(record);
                            }
                        }
                        // The new records become the cache before they are saved in one batch.
                        cacheSorted(saveList);
                        return modelDao.saveAll(saveList);
                    }

                    // Index of cached records by text; if the cache holds the same text twice, the
                    // map keeps the last one.
                    Map<String, EmailRecord> itemMap = new HashMap<>();
                    EmailRecord oldEntry;
                    for (EmailRecord item : items) {
                        itemMap.put(item.dataContent, item);
                    }

                    // Each occurrence is handled on its own: a stored word "hi" passed twice is
                    // incremented twice, with two column updates. New words go into items, itemMap
                    // and saveList, so a later repeat in the same batch takes the update path.
                    for (String word : words) {
                        oldEntry = itemMap.get(word);
                        if (oldEntry != null) { // 修改记录
                            oldEntry.incrementCount();
                            ContentValues values = new ContentValues();
                            values.put("count", oldEntry.count);
                            values.put("update_time", System.currentTimeMillis());
                            modelDao.updateColumns(EmailRecord.class, values, "data_content = ? ", word);
                        } else { // 添加记录
                            EmailRecord item = new EmailRecord();
                            item.count = 1;
                            item.dataContent = word;
                            item.updateTime = System.currentTimeMillis();
                            items.add(item);
                            itemMap.put(word, item);
                            saveList.add(item);
                        }
                    }
                    // items is the cache list here, so this re-sorts it after the count changes
                    // and additions. With no new words, the method returns true.
                    cacheSorted(items);
                    if (saveList.size() > 0) {
                        return modelDao.saveAll(saveList);
                    }
                    return true;
                } else if (key == KEY_LOAD_IF_EMPTY) {
                    // Layout [key, callback]. A filled cache reports false as the emptiness flag
                    // and falls through to return false. Otherwise all rows are loaded and cached,
                    // and both the callback and the return value say whether the table had no
                    // rows.
                    FinishCallback<Boolean> callback = (FinishCallback<Boolean>) args[1];
                    List<EmailRecord> items = WordHistoryDao.this.cache;
                    if (!CommonUtils.isCollectionEmpty(items)) { // 缓存不为空
                        if (callback != null) {
                            callback.onFinish(false, false, null);
                        }
                    } else {
                        items = modelDao.query(EmailRecord.class, null);
                        cacheSorted(items);
                        boolean isEmpty = CommonUtils.isCollectionEmpty(items);
                        if (callback != null) {
                            callback.onFinish(false, isEmpty, null);
                        }
                        return isEmpty;
                    }
                }
            }
            // Reached for empty args, an unknown key, or a loadIfEmpty call that found the cache
            // filled.
            return false;
        }

        @Override
        public final Object load(EntityCache cache, Object[] args) {
            return null;
        }
    }

    /**
     * 查找
     */
    final class WordQueryTask implements Loader {
        /**
         * 查找以某些词开头的
         */
        private static final int KEY_QUERY_PREFIX = 2;

        /**
         * 查找全部
         */
        private static final int KEY_QUERY_ALL = 5;

        @Override
        public final Object load(EntityCache cache, ModelDao modelDao, Object[] args) {
            if (!CommonUtils.isArrayEmpty(args)) {
                int key = (int) args[0];
                // Read once before dispatch; a branch swaps in the freshly loaded list when the
                // cache was empty.
                List<EmailRecord> items = WordHistoryDao.this.cache;
                if (key == KEY_QUERY_PREFIX) { // 模糊查找
                    String prefix = (String) args[1];
                    DataLoadListener<EmailRecord> listener = (DataLoadListener<EmailRecord>) args[2];
                    if (CommonUtils.isCollectionEmpty(items)) {
                        items = modelDao.query(EmailRecord.class, null);
                        cacheSorted(items);
                    }
                    List<EmailRecord> result = new ArrayList<>();
                    if (!CommonUtils.isCollectionEmpty(items)) {
                        for (EmailRecord item : items) {
                            // Results keep the cache's sorted order. An empty prefix matches every
                            // record, and prefix "ab" matches "ab" and "abc" but not "cab".
                            if (item.dataContent.startsWith(prefix)) {
                                result.add(item);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onDataLoaded(result, false);
                    }
                    return result;
                } else if (key == 3) { // 精确查找
                    String word = (String) args[1];
                    DataLoadListener<EmailRecord> listener = (DataLoadListener<EmailRecord>) args[2];
                    if (CommonUtils.isCollectionEmpty(items)) {
                        items = modelDao.query(EmailRecord.class, null);
                        cacheSorted(items);
                    }
                    List<EmailRecord> result = new ArrayList<>();
                    if (!CommonUtils.isCollectionEmpty(items)) {
                        for (EmailRecord item : items) {
                            if (item.dataContent.equals(word)) {
                                result.add(item);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onDataLoaded(result, false);
                    }
                    return result;
                } else if (key == KEY_QUERY_ALL) {
                    // Here the listener sits at args[1], since no search text is passed.
                    DataLoadListener<EmailRecord> listener = (DataLoadListener<EmailRecord>) args[1];
                    if (CommonUtils.isCollectionEmpty(items)) {
                        items = modelDao.query(EmailRecord.class, null);
                        cacheSorted(items);
                    }
                    List<EmailRecord> result = new ArrayList<>();
                    if (!CommonUtils.isCollectionEmpty(items)) {
                        for (EmailRecord item : items) {
                            result.add(item);
                        }
                    }
                    if (listener != null) {
                        listener.onDataLoaded(result, false);
                    }
                    return result;
                }
            }
            return null;
        }

        @Override
        public final Object load(EntityCache cache, Object[] args) {
            return null;
        }
    }

    /**
     * 词条自增
     */
    public final void increment(final String word) {
        if (writeTask == null) {
            writeTask = new WordWriteTask();
        }
        ReadTask task = createTask(writeTask);
        task.args = new Object[]{WordWriteTask.KEY_INCREMENT, word};
        executeAsync(task);
    }

    /**
     * 批量自增
     */
    public final void incrementAll(String[] words) {
        if (writeTask == null) {
            writeTask = new WordWriteTask();
        }
        ReadTask task = createTask(writeTask);
        task.args = new Object[]{WordWriteTask.KEY_INCREMENT_ALL, words};
        executeAsync(task);
    }

    /**
     * 查询所有
     */
    public final void loadAll(DataLoadListener<EmailRecord> listener) {
        if (queryTask == null) {
            queryTask = new WordQueryTask();
        }
        ReadTask task = createTask(queryTask);
        task.args = new Object[]{WordQueryTask.KEY_QUERY_ALL, listener};
        executeAsync(task);
    }

    /**
     * 缓存为空时从数据库加载
     */
    public final void loadIfEmpty(FinishCallback<Boolean> callback) {
        if (writeTask == null) {
            writeTask = new WordWriteTask();
        }
        ReadTask task = createTask(writeTask);
        task.args = new Object[]{WordWriteTask.KEY_LOAD_IF_EMPTY, callback};
        executeAsync(task);
    }
}
