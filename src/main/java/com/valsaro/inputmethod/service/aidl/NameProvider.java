package com.valsaro.inputmethod.service.aidl;

/** Gives a name and whether it applies. */
public interface NameProvider {
    String getName();

    boolean isEnabled();
}
