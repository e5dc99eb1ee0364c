package com.valsaro.minebex.utils;

import android.util.Log;

public final class LogUtils {
    public static boolean debugEnabled = true;
    public static boolean verboseEnabled = false;
    public static boolean consoleLogEnabled = false;
    public static boolean fileLogEnabled = false;
    public static boolean crashLogEnabled = false;
    public static boolean traceEnabled = false;
    public static boolean strictEnabled = false;
    public static boolean dumpEnabled = false;
    public static boolean networkLogEnabled = false;
    public static String tag = "";
    public static String logPrefix = "";

    /**
     * Developer host switches for API requests: a beta environment number sent as the HX-BETA
     * cookie, a host that replaces the API host, and whether the original host is kept.
     */
    public static String betaEnv = "";
    public static String customHost = "";
    public static boolean useOriginalHost;

    public static int debug(String tagStr, String msg){
        // Only debugEnabled gates both debug and error; the other flags are not read here.
        if (debugEnabled) {
            return Log.d(tagStr, msg);
        }
        // 0 means nothing was written.
        return 0;
    }

    public static int error(String tagStr, String msg) {
        if (debugEnabled) {
            return Log.e(tagStr, msg);
        }
        return 0;
    }
}
