package com.valsaro.minebex.analyse.monitor;

/**
 * Told of each frame that came later than its time, with the delay in milliseconds.
 */
public interface FrameSkipListener {

    void skipRecord(long frameSkipCost);
}
