package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.ipc.PasteSignTask;

/** Quick signatures for paste, loaded on request. */
public interface PhraseDataCallback {
    void onDataReady(SingleCallback<PasteSignTask> callback);
}
