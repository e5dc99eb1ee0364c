/*
 * Sets up crash reporting for the current process, and lets only the process whose name equals the
 * package name, or whose name cannot be read, upload reports. The other static methods pass a user
 * id, debug lines and caught exceptions to the library.
 */
package com.valsaro.inputmethod.diagnostics;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Crash reporting through Tencent Bugly.
 */
public final class CrashReporter {
    /**
     * Set to true at the end of `init` and never reset.
     */
    private static boolean initialized;

    /**
     * Reads the first line of the process's cmdline file. Its arguments are separated by NUL
     * characters, and `trim` also strips NUL because it removes every character at or below
     * U+0020. Any failure, or an empty file, returns null.
     */
    private static String readProcessName(int pid) {
        String processName = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return processName;
    }

    public static void init(Context context) {
        String packageName = context.getPackageName();
        int pid = android.os.Process.myPid();
        String processName = readProcessName(pid);

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Only the main process (or an unknown one) uploads reports.
        boolean uploadProcess = processName == null || processName.equals(packageName);
        strategy.setUploadProcess(uploadProcess);

        // The `true` argument is the library's debug flag.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);
        initialized = true;
    }

    public static void setUserId(String uid) {
        CrashReport.setUserId(uid);
    }

    public static void logDebug(String tag, String msg) {
        BuglyLog.d(tag, msg);
    }

    /**
     * Report an exception with e.
     *
     * @param e the exception.
     */
    public static void reportException(Throwable e) {
        CrashReport.postCatchedException(e);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
