/*
 * Carries the pooled flag ObjectPool checks, then triggers onRecycle.
 */
package com.valsaro.common.pool;

public abstract class PoolItem {

	volatile boolean inPool;

	protected abstract void onRecycle();

	final void markRecycled() {
		inPool = true;
		onRecycle();
	}
}
