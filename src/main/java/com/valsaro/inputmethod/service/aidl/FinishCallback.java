package com.valsaro.inputmethod.service.aidl;

/** Receives the result of an asynchronous load with its success flag and the caller's tag. */
public interface FinishCallback<D> {
    void onFinish(boolean success, D result, Object tag);
}
