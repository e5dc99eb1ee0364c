package com.valsaro.inputmethod.service.assist.settings.api;

/** Key-value settings kept by the assist process, as other processes read and write them. */
public interface SettingsStore {
    String getString(String key);

    boolean getBoolean(String key, boolean def);

    void setString(String key, String value);

    void setBoolean(String key, boolean value);

    void setInt(String key, int value);

    void setLong(String key, long value);
}
