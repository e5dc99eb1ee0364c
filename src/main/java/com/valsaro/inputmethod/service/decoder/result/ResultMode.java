/*
 * Holds the two candidate item kind values, 1 and 2; CandidateItem starts its kind at TYPE_ONE.
 */
package com.valsaro.inputmethod.service.decoder.result;

/**
 * @brief 动态候选词Item类型
 */
public final class ResultMode {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    private static final int[] VALUES = {TYPE_ONE, TYPE_TWO};

    protected ResultMode() {
    }

}
