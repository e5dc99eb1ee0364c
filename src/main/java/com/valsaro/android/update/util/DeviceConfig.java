package com.valsaro.android.update.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valsaro.common.util.device.NetworkUtil;
import com.valsaro.common.util.log.DebugLog;

/**
 * 检查更新时上报的设备与应用信息；渠道和 udid 由应用启动时设置
 */
public class DeviceConfig {

    private static String sChannel;
    private static String sUdid;

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static String getChannel(Context context) {
        return sChannel;
    }

    public static void setUdid(String udid) {
        sUdid = udid;
    }

    public static String getUdid() {
        return sUdid;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getApplicationLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getOS(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getNetType(Context context) {
        return NetworkUtil.getNetworkType(context);
    }

    /**
     * 打开调试日志时才打印请求与结果
     */
    public static boolean isDebug() {
        return DebugLog.isEnabled();
    }
}
