/*
 * Reads and writes single values in a named preference file through MultiProcessSharedPreferences.
 * String values pass through SecurityUtils.encryptDes on save and SecurityUtils.decryptDes on
 * load, so the stored form differs from the value the caller sees. Each call builds a new
 * preferences object for prefName, and no state is kept between calls.
 */
package com.valsaro.common.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.minebex.utils.SecurityUtils;

public final class PreferenceUtils {

    public static String loadSecureString(Context context, String prefName, String key, String defaultValue) {
        SharedPreferences sharedPreferences = new MultiProcessSharedPreferences(context, prefName);
        // A null here means the key is absent, so defaultValue is returned without decrypting. A
        // present value is expected in the form saveSecureString wrote.
        String value = sharedPreferences.getString(key, null);
        if (value == null)
            return defaultValue;
        else
            return SecurityUtils.decryptDes(value);
    }

    public static boolean loadBoolean(Context context, String prefName, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = new MultiProcessSharedPreferences(context, prefName);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void saveSecureString(Context context, String prefName, String key, String value) {
        SharedPreferences sharedPreferences = new MultiProcessSharedPreferences(context, prefName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, SecurityUtils.encryptDes(value));
        // apply() gives the caller no success result, unlike commit().
        editor.apply();
    }

    public static void saveBoolean(Context context, String prefName, String key, boolean value) {
        SharedPreferences sharedPreferences = new MultiProcessSharedPreferences(context, prefName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
