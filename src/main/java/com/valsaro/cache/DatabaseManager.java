/*
 * Wires one shared LRU cache, SQLite store, maintenance task and delayed executor into every
 * registered DAO, then hands DAOs out by class.
 */
package com.valsaro.cache;

import android.content.Context;

import com.valsaro.cache.task.DelayedExecutor;
import com.valsaro.cache.task.MaintenanceTask;

/**
 * 数据库管理入口，初始化后提供各 Dao
 */
public abstract class DatabaseManager {

    private volatile boolean initialized = false;
    private DatabaseConfig config;
    private DelayedExecutor executor;

    @SuppressWarnings("unchecked")
    public final <T extends BaseDao<? extends BaseModel>> T getDao(Class<T> clazz) {
        // Returns null before init, and also for a DAO class never passed to addDao.
        if (!initialized) {
            return null;
        }
        return (T) config.daos.get(clazz.getName());
    }

    public final void init(Context app, DatabaseConfig config) {
        // Only the first call takes effect; a config passed later is ignored.
        if (initialized) {
            return;
        }
        LruEntityCache cache = new LruEntityCache(config);
        SqliteModelDao sqliteModelDao = new SqliteModelDao(app, config);
        MaintenanceTask task = new MaintenanceTask(cache, sqliteModelDao);
        DelayedExecutor delayedExecutor = new DelayedExecutor(config.cacheTimeMillis, task);
        for (BaseDao<? extends BaseModel> dao : config.daos.values()) {
            dao.executor = delayedExecutor;
            dao.db = cache;
            dao.cacheConfig = sqliteModelDao;
        }
        executor = delayedExecutor;
        this.config = config;
        // Set last and volatile, so any thread that reads true also sees the config and the
        // injected DAO fields.
        this.initialized = true;
    }


}
