package com.minebex.common.analyse;

import android.util.Log;

import java.util.Map;

/**
 * Logs the params of tracked events in debug builds.
 */
final class DebugLogger {

    private static final DebugLogger INSTANCE = new DebugLogger();

    static DebugLogger getInstance() {
        return INSTANCE;
    }

    void log(Map<String, Object> kv) {
        Log.d("analyse", "kv:" + kv);
    }
}
