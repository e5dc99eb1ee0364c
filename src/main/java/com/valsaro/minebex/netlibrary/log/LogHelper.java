/*
 * Holds one eagerly created LogHelper instance, returned by getInstance, and a static log method
 * that only checks whether the given text is empty.
 */
package com.valsaro.minebex.netlibrary.log;

import android.text.TextUtils;

public final class LogHelper {
    private static LogHelper instance = new LogHelper();

    private LogHelper() {
    }

    public static LogHelper getInstance() {
        return instance;
    }

    public static void log(String logInfo) {
        if (!TextUtils.isEmpty(logInfo)) {
        }
    }
}
