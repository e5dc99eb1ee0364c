package com.valsaro.inputmethod.service.aidl;

/** Receives the result of an asynchronous load for one name. */
public interface NamedFinishCallback<D> {
    void onFinish(String name, boolean success, D result);
}
