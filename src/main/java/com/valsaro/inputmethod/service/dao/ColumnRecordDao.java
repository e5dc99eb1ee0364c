/*
 * Records gold counts per column uid in GoldRecord rows and keeps one uid's rows sorted in memory.
 * The public insert and queryByUid methods each put a key and their arguments into an Object array
 * on a ReadTask and call executeAsync. The matching Loader reads that array by position in its
 * load method. Both loaders share the cache field: they reload it with a column_uid query whenever
 * it is empty or its first row belongs to another uid, so asking for a different uid replaces the
 * cached rows.
 */
package com.valsaro.inputmethod.service.dao;

import com.valsaro.inputmethod.service.core.data.gold.GoldRecord;
import com.valsaro.cache.BaseDao;
import com.valsaro.cache.Query;
import com.valsaro.cache.ReadTask;
import com.valsaro.cache.ModelDao;
import com.valsaro.cache.EntityCache;
import com.valsaro.cache.task.DataLoadListener;
import com.valsaro.cache.task.Loader;
import com.valsaro.sqlite.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColumnRecordDao extends BaseDao<GoldRecord> {

    /**
     * Created on the first insert call and reused after that; each call only builds a new ReadTask
     * around it.
     */
    private ColumnInsertTask insertTask;

    /**
     * Created on the first queryByUid call and reused the same way as insertTask.
     */
    private ColumnQueryTask queryTask;

    /**
     * 优先内存查询
     */
    private List<GoldRecord> cache = new ArrayList<>();

    /**
     * Sorts the list in place by GoldRecord's natural ordering and makes that same list object the
     * cache, so later adds to it change the cache directly. A null or empty list is ignored and
     * the previous cache stays; for example, a uid with no stored rows leaves the other uid's rows
     * cached.
     */
    private void cacheSorted(List<GoldRecord> newList) {
        if (CommonUtils.isCollectionEmpty(newList)) {
            return;
        }
        Collections.sort(newList);
        cache = newList;
    }

    /**
     * 异步写入任务
     */
    final class ColumnInsertTask implements Loader {

        /**
         * Key expected in args[0]; any other key makes load return false without touching the
         * cache or the database.
         */
        private static final int KEY_INCREMENT = 1;

        @Override
        public final Object load(EntityCache cache, ModelDao modelDao, Object[] args) {
            if (!CommonUtils.isArrayEmpty(args)) {
                int key = (int) args[0];
                if (key == KEY_INCREMENT) { // 增加一行记录
                    long uid = (long) args[1];
                    int oldCount = (int) args[2];
                    int newCount = (int) args[3];

                    // Filled from this uid's rows while the cache is empty or holds another uid.
                    List<GoldRecord> items = ColumnRecordDao.this.cache;
                    if (CommonUtils.isCollectionEmpty(items) || items.get(0).columnUid != uid) {
                        Query.Builder query = new Query.Builder();
                        query.args = new String[]{"column_uid = ?", String.valueOf(uid)};
                        items = modelDao.query(GoldRecord.class, query.build());
                        cacheSorted(items);
                    }

                    // The database query may return null; a fresh list lets the new row still be
                    // added and cached.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    // oldCount goes into progressGold and newCount into uncollectGold; the
                    // timestamp is the write time in milliseconds.
                    GoldRecord row = new GoldRecord();
                    row.progressGold = oldCount;
                    row.uncollectGold = newCount;
                    row.updateTime = System.currentTimeMillis();
                    row.columnUid = uid;
                    items.add(row);

                    // Re-sorting after the add keeps the cache ordered. When items came from the
                    // query, this also makes that list the cache, even if the query found no rows.
                    cacheSorted(items);

                    // The cache already holds the row before the save runs.
                    return modelDao.save(row);
                }
            }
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
    final class ColumnQueryTask implements Loader {

        /**
         * 按专栏查询记录
         */
        private static final int KEY_QUERY_RECORD = 3;

        @Override
        public final Object load(EntityCache cache, ModelDao modelDao, Object[] args) {
            if (!CommonUtils.isArrayEmpty(args)) {
                int key = (int) args[0];
                if (key == KEY_QUERY_RECORD) { // 查询该Uid的记录
                    List<GoldRecord> items = ColumnRecordDao.this.cache;
                    long uid = (long) args[1];
                    DataLoadListener<GoldRecord> listener = (DataLoadListener<GoldRecord>) args[2];
                    if (CommonUtils.isCollectionEmpty(items) || items.get(0).columnUid != uid) {
                        Query.Builder query = new Query.Builder();
                        query.args = new String[]{"column_uid = ?", String.valueOf(uid)};
                        items = modelDao.query(GoldRecord.class, query.build());
                        cacheSorted(items);
                    }
                    // Copies into a new list, so changes to the result do not change the cache
                    // list, though the GoldRecord objects are shared with the cache. A uid with no
                    // rows yields an empty list, not null.
                    List<GoldRecord> result = new ArrayList<>();
                    if (!CommonUtils.isCollectionEmpty(items)) {
                        for (GoldRecord item : items) {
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
     * 插入一条记录
     */
    public final void insert(long uid, int oldCount, int newCount) {
        if (insertTask == null) {
            insertTask = new ColumnInsertTask();
        }
        ReadTask task = createTask(insertTask);
        task.args = new Object[]{ColumnInsertTask.KEY_INCREMENT, uid, oldCount, newCount};
        executeAsync(task);
    }

    /**
     * Results arrive only through the listener; with a null listener the query still runs and
     * fills the cache, but nothing is reported.
     */
    public final void queryByUid(long uid, DataLoadListener<GoldRecord> listener) {
        if (queryTask == null) {
            queryTask = new ColumnQueryTask();
        }
        ReadTask task = createTask(queryTask);
        task.args = new Object[]{ColumnQueryTask.KEY_QUERY_RECORD, uid, listener};
        executeAsync(task);
    }

}
