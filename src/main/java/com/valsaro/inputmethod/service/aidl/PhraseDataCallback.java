package com.valsaro.inputmethod.service.aidl;


import com.valsaro.inputmethod.service.ipc.PasteSignTask;

public interface PhraseDataCallback {
    void onDataReady(SingleCallback<PasteSignTask> callback);
}
