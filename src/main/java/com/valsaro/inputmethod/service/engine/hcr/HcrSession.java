/*
 * Pool of PhraseCandidate objects that reports a maximum size of 100 to ObjectPool;
 * EngineState.copyAllTo draws from it and returns to it.
 */
package com.valsaro.inputmethod.service.engine.hcr;

import com.valsaro.common.pool.ObjectPool;
import com.valsaro.common.pool.PoolItem;
import com.valsaro.inputmethod.service.engine.hcr.model.PhraseCandidate;

public final class HcrSession extends ObjectPool {

    @Override
    public final int getMaxSize() {
        return 100;
    }

    @Override
    public final PoolItem create() {
        return new PhraseCandidate();
    }

    /**
     * Calls super.acquire rather than acquire, because the acquire override below routes back here
     * and would otherwise recurse without end.
     */
    public final PhraseCandidate getCandidate() {
        return (PhraseCandidate) super.acquire();
    }

    public final void setCandidate(PhraseCandidate phraseCandidate) {
        super.release(phraseCandidate);
    }

    @Override
    public final PoolItem acquire() {
        return getCandidate();
    }

    @Override
    public final void release(PoolItem poolItem) {
        setCandidate((PhraseCandidate) poolItem);
    }
}
