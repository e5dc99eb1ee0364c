package com.valsaro.inputmethod.service.aidl;

/** Runs when a store's content changed. */
public interface Action {
    void run();
}
