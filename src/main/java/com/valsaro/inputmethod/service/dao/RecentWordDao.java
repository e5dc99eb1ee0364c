/*
 * Keeps recently entered words as ClipboardRecord rows and mirrors them in recentWords so reads
 * can skip the database. addWord queues an asynchronous task that inserts a new word or refreshes
 * an existing word's timestamp, then trims the list to 100 records. The same task also handles a
 * batch form and a load-if-empty form, chosen by an action code in args[0]. clearAll and
 * removeById delete rows synchronously and then patch the in-memory list. getRecentWords goes to
 * the database only while that list is empty.
 */
package com.valsaro.inputmethod.service.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.valsaro.cache.ModelDao;
import com.valsaro.cache.EntityCache;
import com.valsaro.cache.task.Loader;
import com.valsaro.cache.BaseDao;
import com.valsaro.cache.Query;
import com.valsaro.cache.ReadTask;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.clipboard.model.ClipboardRecord;
import com.valsaro.sqlite.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentWordDao extends BaseDao<ClipboardRecord> {

    /**
     * In-memory copy of the records, replaced as a whole by setCache; it starts empty, so the
     * first read queries the database.
     */
    private List<ClipboardRecord> recentWords = new ArrayList<>();

    private void setCache(List<ClipboardRecord> records) {
        // A null or empty result leaves the previous list in place, so an empty query never clears
        // a filled cache.
        if (CommonUtils.isCollectionEmpty(records)) {
            return;
        }
        // The sorted list object itself becomes the cache, so later changes to it show up in
        // recentWords.
        Collections.sort(records);
        recentWords = records;
    }

    public final void addWord(String word) {
        if (saveTask == null) {
            saveTask = new RecentWordTask();
        }
        ReadTask task = createTask(saveTask);
        // Action 1 selects the single-word path in RecentWordTask, with the word in args[1].
        task.args = new Object[]{1, word};
        executeAsync(task);
    }

    public final boolean clearAll() {
        // update_time >= 0 matches every row with a non-negative timestamp; only a result of -1
        // counts as failure.
        int result = deleteAll(ClipboardRecord.class, new String[]{"update_time >= ?", "0"});
        boolean bSuc = result != -1;
        if (bSuc) {
            if (recentWords != null) {
                recentWords.clear();
            }
        }
        return bSuc;
    }

    public final boolean removeById(long id) {
        int result = deleteAll(ClipboardRecord.class, new String[]{"id = ?", String.valueOf(id)});
        boolean bSuc = result != -1;
        if (bSuc) {
            // Only the first record with this id is removed, and the loop stops right after the
            // removal.
            if (recentWords != null && !recentWords.isEmpty()) {
                for (ClipboardRecord record : recentWords) {
                    if (record.getId() == id) {
                        recentWords.remove(record);
                        break;
                    }
                }
            }
        }
        return bSuc;
    }

    /**
     * Created by addWord on first use and reused for every later task.
     */
    private RecentWordTask saveTask;

    final class RecentWordTask implements Loader {

        @Override
        public final Object load(EntityCache cache, Object[] args) {
            return null;
        }

        @Override
        public final Object load(EntityCache cache, ModelDao dao, Object[] args) {
            // Empty args return false without touching the database.
            if (CommonUtils.isArrayEmpty(args)) {
                return false;
            }
            int action = (Integer) args[0];
            if (action == 1) {
                String word = (String) args[1];
                return addRecentWord(word, dao);
            } else if (action == 0) {
                // Batch form: args[1] holds a String array of words.
                String[] words = (String[]) args[1];
                if (words == null || words.length == 0) {
                    return false;
                }
                // Uses the cached list and queries the database only when the cache is empty;
                // setCache keeps the result only if it is not empty.
                List<ClipboardRecord> data = recentWords;
                if (CommonUtils.isCollectionEmpty(data)) {
                    data = dao.query(ClipboardRecord.class, null);
                    setCache(data);
                }
                ArrayList<ClipboardRecord> list = new ArrayList<>();
                // With no stored records, each non-empty word becomes a new record and all are
                // saved together; empty words are skipped only on this path.
                if (CommonUtils.isCollectionEmpty(data)) {
                    for (String word : words) {
                        if (TextUtils.isEmpty(word)) continue;
                        ClipboardRecord record = new ClipboardRecord();
                        record.content = word;
                        record.updateTime = System.currentTimeMillis();
                        list.add(record);
                    }
                    setCache(list);
                    return dao.saveAll(list);
                } else {
                    // Records are indexed by content; if two records share content, the later one
                    // wins the map slot.
                    Map<String, ClipboardRecord> map = new HashMap<>();
                    for (ClipboardRecord record : data) {
                        map.put(record.content, record);
                    }
                    for (String word : words) {
                        ClipboardRecord existedRecord = map.get(word);
                        if (existedRecord != null) {
                            ContentValues values = new ContentValues();
                            values.put("update_time", System.currentTimeMillis());
                            // A known word only has its update_time column refreshed in the
                            // database; its in-memory record keeps the old time.
                            dao.updateColumns(ClipboardRecord.class, values, "data_content = ? ", word);
                        } else {
                            ClipboardRecord record = new ClipboardRecord();
                            record.content = word;
                            record.updateTime = System.currentTimeMillis();
                            data.add(record);
                            list.add(record);
                        }
                    }
                    setCache(data);
                    // Returns the batch save result when new words were added, otherwise true.
                    if (list.size() > 0) {
                        return dao.saveAll(list);
                    }
                }
                return true;
            } else if (action == 4) {
                FinishCallback finishCallback = (FinishCallback) args[1];
                if (!CommonUtils.isCollectionEmpty(recentWords)) {
                    if (finishCallback != null) {
                        finishCallback.onFinish(false, false, null);
                    }
                    return false;
                }
                List<ClipboardRecord> list = dao.query(ClipboardRecord.class, null);
                setCache(list);
                boolean isEmpty = CommonUtils.isCollectionEmpty(list);
                if (finishCallback != null) {
                    finishCallback.onFinish(false, isEmpty, null);
                }
                return isEmpty;
            }
            return false;
        }
    }

    /**
     * Synchronized, so two calls to this method run one at a time over the cached list. Returns
     * false for an empty word, true when an existing word was only refreshed, and the save result
     * for a new word.
     */
    private synchronized boolean addRecentWord(String word, ModelDao dao) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        List<ClipboardRecord> data = recentWords;
        // Unlike the batch path, this load orders rows by update_time, newest first.
        if (CommonUtils.isCollectionEmpty(data)) {
            Query.Builder builder = new Query.Builder();
            builder.orderBy = "update_time Desc";
            data = dao.query(ClipboardRecord.class, builder.build());
            setCache(data);
        }
        boolean shouldSave = false;
        if (data == null) {
            data = new ArrayList<>();
        }
        Map<String, ClipboardRecord> map = new HashMap<>();
        for (ClipboardRecord record : data) {
            map.put(record.content, record);
        }
        ClipboardRecord existedRecord = map.get(word);
        ClipboardRecord record;
        // An existing word gets a fresh timestamp both in memory and in its update_time column.
        if (existedRecord != null) {
            existedRecord.updateTime = System.currentTimeMillis();
            record = existedRecord;
            ContentValues values = new ContentValues();
            values.put("update_time", record.updateTime);
            dao.updateColumns(ClipboardRecord.class, values, "data_content = ? ", record.content);
        } else {
            shouldSave = true;
            record = new ClipboardRecord();
            record.content = word;
            record.updateTime = System.currentTimeMillis();
            data.add(record);
        }
        Collections.sort(data);
        // 超过100条时从末尾删除
        for (int index = data.size() - 1; index >= 0; index--) {
            // For example, with 101 records after an add, the last one is deleted from the
            // database by its update_time and removed from the list, and the next check ends the
            // loop.
            if (data.size() > 100) {
                dao.delete(ClipboardRecord.class, "update_time = ? ", String.valueOf(data.get(index).updateTime));
                data.remove(index);
            } else {
                break;
            }
        }
        setCache(data);
        // Only a new record needs an insert, because an existing one was already updated above.
        if (shouldSave) {
            return dao.save(record);
        } else {
            return true;
        }
    }

    public final List<ClipboardRecord> getRecentWords() {
        // Unlike setCache, the query result is assigned even when null or empty, so an empty table
        // is queried again on each call.
        if (CommonUtils.isCollectionEmpty(recentWords)) {
            Query.Builder builder = new Query.Builder();
            builder.orderBy = "update_time Desc";
            recentWords = queryList(ClipboardRecord.class, builder.build());
        }
        return recentWords;
    }
}
