package com.valsaro.inputmethod.service.aidl;

/** Receives the result of an asynchronous load for one index. */
public interface IndexedFinishCallback<D> {
    void onFinish(int index, boolean success, D result);
}
