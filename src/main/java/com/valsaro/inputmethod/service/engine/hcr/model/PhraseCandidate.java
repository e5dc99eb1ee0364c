/*
 * Poolable candidate whose score is its frequency. onRecycle clears all four fields, so an object
 * taken again from HcrSession carries no old text.
 */
package com.valsaro.inputmethod.service.engine.hcr.model;

import com.valsaro.common.pool.PoolItem;
import com.valsaro.inputmethod.service.decoder.api.Candidate;

public final class PhraseCandidate extends PoolItem implements Candidate {
    public int frequency;
    public boolean isUserPhrase;
    public String pinyin;
    public String text;

    @Override
    public final void onRecycle() {
        this.text = null;
        this.pinyin = null;
        this.isUserPhrase = false;
        this.frequency = 0;
    }

    @Override
    public final String getText() {
        return this.text;
    }

    @Override
    public final int getScore() {
        return this.frequency;
    }
}
