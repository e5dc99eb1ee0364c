/*
 * Saves entities into the cache, then through ModelDao, and returns only the ModelDao result; the
 * cache's boolean is ignored. Callers fill entities, which starts as an empty LinkedList.
 */
package com.valsaro.cache.task;

import com.valsaro.cache.ModelDao;
import com.valsaro.cache.EntityCache;
import com.valsaro.cache.BaseModel;

import java.util.Collection;
import java.util.LinkedList;

/**
 * 批量保存数据库实体任务
 *
 */
public final class SaveAllTask<T extends BaseModel> extends BaseTask<Boolean> {

    public Collection<BaseModel> entities;

    public SaveAllTask(EntityCache cache, ModelDao cfg) {
        super(cache, cfg);
        entities = new LinkedList<BaseModel>();
    }

    @Override
    public final Boolean call() {
        cache.saveAll(entities);
        return config.saveAll(entities);
    }
}
