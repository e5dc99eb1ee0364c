package com.valsaro.inputmethod.service.aidl;

/** Receives the one result of an asynchronous load. */
public interface SingleCallback<D> {
    void onFinish(D result);
}
