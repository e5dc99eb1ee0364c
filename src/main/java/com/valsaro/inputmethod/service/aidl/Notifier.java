package com.valsaro.inputmethod.service.aidl;

/** Told that a list's content changed. */
public interface Notifier {
    void notifyChanged();
}
