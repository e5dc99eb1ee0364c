/*
 * Base Callable that pairs an EntityCache with a ModelDao for subclasses to use in call();
 * compute() here just returns null.
 */
package com.valsaro.cache.task;

import com.valsaro.cache.ModelDao;
import com.valsaro.cache.EntityCache;

import java.util.concurrent.Callable;

/**
 * 基本任务
 *
 */
public abstract class BaseTask<V> implements Callable<V> {

    protected EntityCache cache;
    protected ModelDao config;

    public BaseTask(EntityCache cache, ModelDao config) {
        this.cache = cache;
        this.config = config;
    }

    public V compute() {
        return null;
    }
}
