/*
 * Receives per-item progress, selection, scroll progress and reset notifications from an
 * indicator.
 */
package com.valsaro.inputmethod.libindicator.listener;

public interface IndicatorCallback {
    void onProgress(int itemNo, float progress);

    void onSelect(int itemNo);

    void onScroll(int progress);

    void reset();
}
