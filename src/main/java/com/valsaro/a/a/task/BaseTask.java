package com.valsaro.a.a.task;

import com.valsaro.a.a.cache.ModelDao;
import com.valsaro.a.a.cache2.EntityCache;

import java.util.concurrent.Callable;

/**
 * 基本任务
 *
 */
public abstract class BaseTask<V> implements Callable<V> {

    protected EntityCache cache;
    protected ModelDao config;

    /**
     * Subclasses write the memory cache first, then the DAO.
     */
    public BaseTask(EntityCache cache, ModelDao config) {
        this.cache = cache;
        this.config = config;
    }

    /**
     * Returns null by default; the work is done in call().
     */
    public V compute() {
        return null;
    }
}
