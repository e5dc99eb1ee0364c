/*
 * Mutable candidate entry whose public text and flags fields are returned as-is by getText and
 * getScore. The reported score is whatever flags holds, 1 << 26 (67108864) by default.
 */
package com.valsaro.inputmethod.service.decoder.result;

import com.valsaro.inputmethod.service.decoder.api.Candidate;

/**
 * @brief 候选条目
 */
public final class CandidateItem implements Candidate {

    /**
     * @see ResultMode#TYPE_ONE
     */
    private int kind = ResultMode.TYPE_ONE;
    /**
     * 候选词本文
     */
    public String text;
    /**
     * 候选词评分
     */
    public int flags = 1 << 26;
    /**
     * 是否选中
     */
    public boolean checked;

    /**
     * @see Candidate#getText()
     */
    @Override
    public final String getText() {
        return text;
    }

    /**
     * @see Candidate#getScore()
     */
    @Override
    public final int getScore() {
        return flags;
    }

}
