package com.minebex.common.analyse;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences of the analytics SDK: launch source and event sequence number.
 */
final class PrefsHelper {

    private PrefsHelper() {
    }

    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("analyse_valsaro", Context.MODE_PRIVATE);
    }

    static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
