/*
 * Stand-in for Bugly's CrashReport (com.tencent.bugly.crashreport), the crash-report service,
 * which is not rebuilt: it keeps the settings it is given and writes reported exceptions to the
 * log instead of uploading them.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {

    private static final String TAG = "CrashReport";
    private static String userId;

    private CrashReport() {
    }

    public static final class UserStrategy {

        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public UserStrategy setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
            return this;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i(TAG, "crash reports are logged only (app " + appId + ")");
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w(TAG, "caught exception, user " + userId, throwable);
    }
}
