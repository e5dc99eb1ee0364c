package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.core.data.gold.Point2;

/** Typing-coin loader as the IME sees it. */
public interface Fetcher {
    void fetch(SingleCallback<Point2> callback);
}
