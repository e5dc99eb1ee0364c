/*
 * Keeps symbol entries of one type in an in-memory entity cache backed by a database, and reaches
 * both through reusable Loader objects run off the calling thread. loadAsync and recordAccess each
 * create one loader on first use, wrap it in a ReadTask with its arguments and hand it to
 * executeAsync. Subclasses supply the entry class and a factory for new entries. When the cache
 * query returns null, the loaders fill it from the database, sorting entries before each save to
 * the cache.
 */
package com.valsaro.inputmethod.service.dao;

import android.content.ContentValues;

import com.valsaro.cache.ModelDao;
import com.valsaro.cache.EntityCache;
import com.valsaro.cache.task.DataLoadListener;
import com.valsaro.cache.task.Loader;
import com.valsaro.cache.BaseDao;
import com.valsaro.cache.ReadTask;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;
import com.valsaro.sqlite.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseCacheDao<T extends SymbolConfig.SymbolEntry>
        extends BaseDao<T> {

    /**
     * Created on first use and reused for every later load, so its loaded flag carries over from
     * one load to the next.
     */
    private LoadTask loadTask;
    private RecordAccessTask countTask;

    /**
     * Builds an entry for a data and offset pair that is not stored yet; the caller then
     * increments its use count and sets its update time.
     */
    public abstract T createItem(String data, int offset);

    public abstract Class<T> getItemClass();

    public final void loadAsync(DataLoadListener<T> listener) {
        if (loadTask == null) {
            loadTask = new LoadTask();
        }
        ReadTask task = createTask(loadTask);
        // The listener goes in args[0], where LoadTask casts it back.
        task.args = new Object[]{listener};
        executeAsync(task);
    }

    public final void recordAccess(String data, int offset) {
        if (countTask == null) {
            countTask = new RecordAccessTask();
        }
        ReadTask task = createTask(countTask);
        // Data then offset, in the order RecordAccessTask casts them.
        task.args = new Object[]{data,offset};
        executeAsync(task);
    }

    final class LoadTask implements Loader {

        /**
         * Becomes true after the first load that finds or fetches entries, so the cache-only path
         * then reports even an empty list.
         */
        private volatile boolean loaded;

        @Override
        public final Object load(EntityCache cache, Object[] args) {
            DataLoadListener<T> listener = (DataLoadListener<T>) args[0];
            List<T> items = cache.query(getItemClass(), null);
            // Before any successful load, a null or empty cache result returns null without
            // calling the listener.
            if (!loaded && CommonUtils.isCollectionEmpty(items)) {
                return null;
            }
            if (!loaded) {
                loaded = true;
            }
            // Once loaded, a null cache result is reported as an empty list.
            if (items == null) {
                items = new ArrayList<>(0);
            }
            // The second argument is true on this cache-only path and false on the database path.
            listener.onDataLoaded(items, true);
            return items;
        }

        @Override
        public final Object load(EntityCache cache, ModelDao dao, Object[] args) {
            DataLoadListener<T> listener = (DataLoadListener<T>) args[0];
            List<T> items = cache.query(getItemClass(), null);
            // Only a null cache result falls back to the database; an empty non-null list goes
            // straight to the listener.
            if (items == null) {
                items = dao.query(getItemClass(), null);
                if (!CommonUtils.isCollectionEmpty(items)) {
                    Collections.sort(items);
                    cache.saveAll(items);
                }
                // Set even when the database returned nothing, so later cache-only loads report an
                // empty list instead of returning null.
                loaded = true;
            }
            listener.onDataLoaded(items, false);
            return items;
        }
    }

    final class RecordAccessTask implements Loader {

        @Override
        public final Object load(EntityCache cache, Object[] args) {
            return null;
        }

        @Override
        public final Object load(EntityCache cache, ModelDao dao, Object[] args) {
            String data = (String) args[0];
            int offset = (int) args[1];
            List<T> items = cache.query(getItemClass(), null);
            if (items == null) {
                items = dao.query(getItemClass(), null);
                if (!CommonUtils.isCollectionEmpty(items)) {
                    Collections.sort(items);
                    cache.saveAll(items);
                }
            }
            T item = null;
            boolean exists = false;
            if (!CommonUtils.isCollectionEmpty(items)) {
                for (T itemIt : items) {
                    // Entries match on both data and offset; only the first match has its use
                    // count incremented in place.
                    if (itemIt.data.equals(data) && itemIt.offset == offset) {
                        item = itemIt;
                        item.incrementUseCount();
                        exists = true;
                        break;
                    }
                }
            } else {
                // A null or empty list is replaced by a new mutable list so the new entry can be
                // added.
                items = new ArrayList<>();
            }
            if (!exists) {
                item = createItem(data, offset);
                item.incrementUseCount();
                item.setUpdateTime(System.currentTimeMillis());
                items.add(item);
            }
            // Sorted again because the incremented count or new entry may change its place in the
            // entries' natural ordering.
            if (!CommonUtils.isCollectionEmpty(items)) {
                Collections.sort(items);
                cache.saveAll(items);
            }
            // For example, recording ("a", 3) twice inserts a row and returns the save result,
            // then updates that row's count and update_time by data_content and offset and returns
            // false.
            if (exists) {
                ContentValues values = new ContentValues();
                values.put("count", item.useCount);
                values.put("update_time", System.currentTimeMillis());
                dao.updateColumns(getItemClass(), values, "data_content = ? and offset = ?", data, String.valueOf(offset));
                return false;
            } else {
                return dao.save(item);
            }
        }
    }
}
