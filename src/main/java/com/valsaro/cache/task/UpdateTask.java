/*
 * Updates the cache, then the database. With entityClass set, values are applied where whereArgs
 * match via cache.update and ModelDao.updateColumns. Otherwise, with entity set, it saves the
 * whole entity to the cache and calls ModelDao.update. With neither set it returns -1.
 */
package com.valsaro.cache.task;

import android.content.ContentValues;

import com.valsaro.cache.ModelDao;
import com.valsaro.cache.EntityCache;
import com.valsaro.cache.BaseModel;

/**
 * 更新任务
 *
 * @param <T> Model的子类
 */
public final class UpdateTask<T extends BaseModel> extends BaseTask<Integer> {
	
    public Class<T> entityClass;

    public ContentValues values;

    public String[] whereArgs;

    public T entity;

    public UpdateTask(EntityCache cache, ModelDao cfg) {
        super(cache, cfg);
    }

    @Override
    public final Integer call() {
        int result = -1;
        if (entityClass != null) {
            cache.update(entityClass, values, whereArgs);
            result = config.updateColumns(entityClass, values, whereArgs);
        } else if (entity != null) {
            cache.save(entity);
            result = config.update(entity, whereArgs);
        }
        return result;
    }
}
