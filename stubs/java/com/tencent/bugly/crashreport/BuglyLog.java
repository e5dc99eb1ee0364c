/*
 * Stand-in for Bugly's BuglyLog (crash-report breadcrumbs): writes to the Android log.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

public final class BuglyLog {

    private BuglyLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
