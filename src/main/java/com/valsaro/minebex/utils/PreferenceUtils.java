/*
 * Reads and writes long values in a single private SharedPreferences file named "PreferenceUtils".
 * The file is opened with the first Context passed in and reused for every later call.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PreferenceUtils {
    private static SharedPreferences preferences;
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("PreferenceUtils", Context.MODE_PRIVATE);
        }

        return preferences;
    }

    public static long getLong(Context context, String key) {
        SharedPreferences prefs = getPreferences(context);
        // A missing key reads as 0.
        return prefs.getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(key, value);
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }
}
