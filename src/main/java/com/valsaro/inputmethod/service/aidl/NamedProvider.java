package com.valsaro.inputmethod.service.aidl;

/** The current menu style name. */
public interface NamedProvider {
    void setName(String name);

    String getName();
}
