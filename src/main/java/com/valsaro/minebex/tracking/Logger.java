/*
 * Debug logger that writes to Logcat under the tag RtLog only when enabled; otherwise it returns
 * 0.
 */
package com.valsaro.minebex.tracking;

import android.util.Log;

public final class Logger {

    private static boolean enabled = false;

    public static int log(String content) {
        if (enabled) {
            return Log.d("RtLog", content);
        }
        return 0;
    }
}
