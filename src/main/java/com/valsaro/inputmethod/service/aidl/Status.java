package com.valsaro.inputmethod.service.aidl;

/** The input state that panels read. */
public interface Status {
    boolean isClipboardStateClear();
}
