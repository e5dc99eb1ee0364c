/*
 * Adapts a Loader to the two-step task run: compute passes the loader the cache and args, and call
 * also passes the store. With no loader, both return null.
 */
package com.valsaro.cache;

import com.valsaro.cache.task.BaseTask;
import com.valsaro.cache.task.Loader;

/**
 * 读任务，将读取逻辑委托给 {@link Loader}
 */
public final class ReadTask<V> extends BaseTask<V> {

	public Object[] args;

	Loader<V> reader;

	public ReadTask(EntityCache db, ModelDao cacheConfig) {
		super(db, cacheConfig);
	}

	@Override
	public final V call() {
		if (reader != null) {
			return reader.load(cache, config, args);
		}
		return null;
	}

	@Override
	public final V compute() {
		if (reader != null) {
			return reader.load(cache, args);
		}
		return null;
	}
}
