package com.valsaro.minebex.analyse;

/**
 * The first and last visible positions a list last reported.
 */
public final class LastRecord {

    public int mLFV = -1;
    public int mLLV = -1;
}
