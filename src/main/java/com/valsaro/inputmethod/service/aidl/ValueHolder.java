package com.valsaro.inputmethod.service.aidl;

/** Holds the value a loader works with; release frees what the holder keeps. */
public interface ValueHolder<T> {
    T getItem();

    void release();
}
