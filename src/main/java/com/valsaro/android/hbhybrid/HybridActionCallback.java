package com.valsaro.android.hbhybrid;

/**
 * Result of a hybrid action: an error, or null and the data handed back to the page.
 */
public interface HybridActionCallback {

    void actionDidFinish(HybridActionError error, Object data);
}
