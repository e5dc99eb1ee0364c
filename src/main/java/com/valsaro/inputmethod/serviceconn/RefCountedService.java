/*
 * An atomic use counter that starts at zero; release reports true only when its decrement lands
 * exactly on zero, e.g. after two acquires: false, then true.
 */
package com.valsaro.inputmethod.serviceconn;

import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * (service负责缓存值用于给 context共享 , context负责shutdown资源)
 *
 */
public abstract class RefCountedService {
    private AtomicInteger refCount;

    public RefCountedService() {
        refCount = new AtomicInteger(0);
    }

    final void acquire() {
        refCount.addAndGet(1);
    }

    final boolean release() {
        return refCount.decrementAndGet() == 0;
    }
}
