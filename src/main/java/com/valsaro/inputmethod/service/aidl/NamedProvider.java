package com.valsaro.inputmethod.service.aidl;


public interface NamedProvider {
    void setName(String name);

    String getName();
}
