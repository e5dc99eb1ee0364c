package com.valsaro.inputmethod.service.aidl;

/** Told of layout and skin operations done in the main process. */
public interface SettingsListener {
    void onModeChanged(boolean show);

    void onToggled(String name, boolean checked);

    void onSkinChanged(boolean custom, int skinId);

    void onItemUpdated(String key, int code, String value);
}
