package com.valsaro.a.a.task;

import com.valsaro.a.a.cache.ModelDao;
import com.valsaro.a.a.cache2.EntityCache;

public interface Loader<V> {

    /**
     * The second overload takes no ModelDao.
     */
    public V load(EntityCache cache, ModelDao config, Object... params);

    public V load(EntityCache cache, Object... params);
}
