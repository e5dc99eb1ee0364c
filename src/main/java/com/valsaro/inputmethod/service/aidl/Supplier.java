package com.valsaro.inputmethod.service.aidl;

/** Gives the facade object that a loader offers to its callers. */
public interface Supplier<T> {
    T get();
}
