/*
 * Reads the subscriber ID and the device ID from the system telephony service. Each public method
 * returns null when the context is null or any lookup throws.
 */
package com.valsaro.common.util.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取手机唯一id工具类.
 */
public final class TelephonyUtils {

    /**
     * 获取用于区分移动网络[包含2g、3g]的唯一id
     *
     * @param context
     * @return
     */
    public static String getSubscriberId(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return getTelephonyManager(context).getSubscriberId();
        } catch (Exception e) {
        }
        return null;
    }

    public static String getDeviceId(Context context) {
        if (context == null) return null;
        try {
            return getTelephonyManager(context).getDeviceId();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns null on failure. The callers then throw NullPointerException on the null manager,
     * and their catch turns it into a null result.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        try {
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception | NoSuchMethodError e) {

        }
        return null;
    }
}
