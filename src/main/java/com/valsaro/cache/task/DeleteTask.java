/*
 * Removes matching entries from the cache, then deletes rows through ModelDao and returns that
 * result. Without entityClass set it does nothing and returns -1; set the public fields before
 * call().
 */
package com.valsaro.cache.task;

import com.valsaro.cache.ModelDao;
import com.valsaro.cache.EntityCache;
import com.valsaro.cache.BaseModel;

/**
 * 删除数据库实体任务
 *
 * @param <T> Model的子类
 */
public final class DeleteTask<T extends BaseModel> extends BaseTask<Integer> {
	
    public Class<T> entityClass;

    public String[] whereArgs;

    public DeleteTask(EntityCache cache, ModelDao cfg) {
        super(cache, cfg);
    }

    @Override
    public final Integer call() {
        int result = -1;
        if (entityClass != null) {
            cache.delete(entityClass, whereArgs);
            result = config.delete(entityClass, whereArgs);
        }
        return result;
    }
}
