package com.valsaro.a.a.task;

import com.valsaro.a.a.cache.ModelDao;
import com.valsaro.a.a.cache2.EntityCache;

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
