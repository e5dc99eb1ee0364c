package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.clipboard.model.ClipboardItems;

/** Clipboard history. */
public interface DataStore {
    void remove(String content);

    void queryWithTimeout(long rawRowId, SingleCallback<Boolean> callback);

    void loadAll(SingleCallback<ClipboardItems> callback);

    void checkEmpty(SingleCallback<Boolean> callback);
}
