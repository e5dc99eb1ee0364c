/*
 * Pool of HcrSessionState spell displays, reporting a maximum size of 3; fresh objects already
 * hold the recycled defaults.
 */
package com.valsaro.inputmethod.service.engine.hcr;

import com.valsaro.common.pool.ObjectPool;
import com.valsaro.common.pool.PoolItem;
import com.valsaro.inputmethod.service.engine.hcr.model.HcrSessionState;

public final class HcrSessionFactory extends ObjectPool {

    @Override
    public final int getMaxSize() {
        return 3;
    }

    @Override
    public final PoolItem create() {
        return new HcrSessionState();
    }
}
