package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.core.data.gold.GoldCounts;

/** Typing-coin loader as the IME sees it. */
public interface Fetcher {
    void fetch(SingleCallback<GoldCounts> callback);
}
