package com.valsaro.inputmethod.service.decoder.api;

import com.valsaro.inputmethod.service.decoder.callback.KeystrokeState;

/**
 * Encapsulates decoded candidates and composing state.
 */
public interface DecoderResult extends KeystrokeState {

    /**
     * @return the number of candidates.
     */
    int getCount();

    /**
     * Gets the specified candidate item.
     */
    Candidate getCandidate(int index);

    String getText(int pos);

    /**
     * @return the cursor position.
     */
    int getCursor();

    int getLength();

    boolean isEnd(int pos);

    int getMode();

    void setMode(int mode);

    /** The compose status bits of the last result: bit 0 is set for the composing decode types, bit 1 while composing. */
    int getOptions();

    /** The number of pinyin combinations (the texts getText gives). */
    int getTextCount();
}
