package com.valsaro.inputmethod.service.aidl;

/** Marks the owner registered with an expression-pack manager. */
public interface Marker {
}
