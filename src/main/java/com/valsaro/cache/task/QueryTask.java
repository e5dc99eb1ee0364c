/*
 * Loads entities cache first: loadEntities asks the EntityCache and, on a null or empty result,
 * queries through ModelDao, then saves any rows back with saveAll so the next call can hit. call()
 * then reports to the listener by mode: 1 passes the whole list, 2 only the first entity and 3
 * only the last, each flagged false. Any other mode loads nothing, skips the listener and returns
 * null. The full list is returned whatever the mode.
 */
package com.valsaro.cache.task;

import com.valsaro.cache.ModelDao;
import com.valsaro.cache.EntityCache;
import com.valsaro.cache.BaseModel;
import com.valsaro.cache.Query;
import com.valsaro.sqlite.util.CommonUtils;

import java.util.List;

/**
 * 实体查询任务
 *
 * @param <T> Model的子类
 */
public final class QueryTask<T extends BaseModel> extends BaseTask<List<T>> {
	
    public Class<T> entityClass;

    public Query queryParams;

    public DataLoadListener<T> listener;

    public int mode;

    public QueryTask(EntityCache cache, ModelDao cfg) {
        super(cache, cfg);
    }

    private List<T> loadEntities(Class<T> entityClass, Query queryParams) {
        List<T> entities = cache.query(entityClass, queryParams);
        if (CommonUtils.isCollectionEmpty(entities)) {
            entities = config.query(entityClass, queryParams);
            if (!CommonUtils.isCollectionEmpty(entities)) {
                cache.saveAll(entities);
            }
        }
        return entities;
    }

    @Override
    public final List<T> call() {
        List<T> entities = null;
        int size;
        switch (mode) {
            case 1:
                entities = loadEntities(entityClass, queryParams);
                if (listener != null) {
                    listener.onDataLoaded(entities, false);
                }
                break;
            case 2:
                entities = loadEntities(entityClass, queryParams);
                if (listener != null) {
                    if (!CommonUtils.isCollectionEmpty(entities)) {
                    	listener.onDataLoaded(entities.subList(0, 1), false);
                    } else {
                        listener.onDataLoaded(null, false);
                    }
                }
                break;
            case 3:
                entities = loadEntities(entityClass, queryParams);
                if (listener != null) {
                    if (!CommonUtils.isCollectionEmpty(entities)) {
                        size = entities.size();
                        // subList is a view of the loaded list; e.g. 4 entities give range 3 to 4,
                        // the last one, while mode 2 takes range 0 to 1.
                        listener.onDataLoaded(
                                entities.subList(size - 1, size), false);
                    } else {
                        listener.onDataLoaded(null, false);
                    }
                }
                break;
        }
        return entities;
    }
}
