/*
 * Maintenance callable that DelayedExecutor wraps in a FutureTask and reposts after each worker
 * task; its work is flushing the DAO and returning the flush result.
 */
package com.valsaro.cache.task;

import com.valsaro.cache.ModelDao;
import com.valsaro.cache.EntityCache;

/**
 * 数据库后台维护任务。
 *
 */
public final class MaintenanceTask extends BaseTask {

    public MaintenanceTask(EntityCache cache, ModelDao cfg) {
        super(cache, cfg);
    }

    /**
     * Returns whatever config.flush() reports.
     */
    @Override
    public final Object call() {
        return config.flush();
    }
}
