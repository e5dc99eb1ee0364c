package com.valsaro.inputmethod.setting.base;

import android.content.Context;

import com.valsaro.common.cache.AsyncSharedPreferences;
import com.valsaro.common.cache.PrefsAccessor;

/**
 * Preferences of the settings process, created once by MineBexApp in that process.
 * introduceVersion is the intro version already shown (100 once the intro pager was seen).
 */
public final class SettingsManager {

    public static SettingsManager instance;

    public static PrefsAccessor preferences;

    public static int introduceVersion;

    public SettingsManager(Context context) {
        preferences = new PrefsAccessor(context, new AsyncSharedPreferences(context, "settings"));
        introduceVersion = preferences.getInt("key_introduce_version", 0);
    }
}
