/*
 * Declares two load variants, with and without a ModelDao, taking free-form params.
 */
package com.valsaro.cache.task;

import com.valsaro.cache.ModelDao;
import com.valsaro.cache.EntityCache;

public interface Loader<V> {

    public V load(EntityCache cache, ModelDao config, Object... params);

    public V load(EntityCache cache, Object... params);
}
