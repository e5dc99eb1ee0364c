/*
 * Static helpers that read device, app and install details: model, OS version, IMEI, MAC address,
 * app version, install channel and a device ID. getUdid passes the result of getOrCreateDeviceId
 * through OpenUdidManager, which may swap a missing or blacklisted ID for a generated one.
 * getChannel caches its result both in a static field and in the ime_config preferences.
 * getDeviceInfoJson gathers many of these values into one Gson-encoded map.
 */
package com.valsaro.inputmethod.analyse.device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.common.util.device.AppInfoUtils;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.device.NetworkUtil;
import com.valsaro.common.util.device.TelephonyUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helpers for device information.
 */
public final class DeviceUtils {

    /**
     * Assigned at the end of each first-time lookup; after that getChannel returns it without
     * rereading preferences or the APK.
     */
    private static String cachedChannel = null;

    /**
     * 设备型号
     */
    public static String getModel() {
        String model = Build.MODEL;
        return TextUtils.isEmpty(model) ? "" : model;
    }

    /**
     * 设备 MAC 地址
     */
    public static String getMacAddress(Context context) {
        String mac = "";
        String[] necessaryPermissions = {
                "android.permission.INTERNET",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_NETWORK_STATE"
        };
        // Before Android M the Wi-Fi manager supplies the address. From M on, the code walks the
        // network interfaces for wlan0 and formats its hardware bytes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            mac = info != null ? info.getMacAddress() : "";
            if (mac == null) {
                mac = "";
            }
        } else {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

                for (NetworkInterface networkInterface : interfaces) {
                    if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        if (macBytes == null) {
                            // Returns null here, not an empty string, when wlan0 has no hardware
                            // address.
                            return null;
                        }
                        StringBuilder macBuilder = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte is written as two uppercase hex digits and a colon, e.g.
                            // 0A:1B:; the trailing colon is removed below.
                            macBuilder.append(String.format("%02X:", b));
                        }
                        if (macBuilder.length() > 0) {
                            macBuilder.deleteCharAt(macBuilder.length() - 1);
                        }

                        mac = macBuilder.toString();
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Empty when no wlan0 interface is found or the enumeration throws.
        return mac;
    }

    /**
     * 渠道号
     */
    public static String getChannel(Context context, String prefix) {
        if (cachedChannel == null) {
            int versionCode = AppInfoUtils.getOwnVersionCode(context);
            int lastVersionCode = context.getSharedPreferences("ime_config", Context.MODE_MULTI_PROCESS).getInt("app_version_code", 0);
            // A changed version code, including first run where the stored code is 0, skips the
            // stored channel and rescans the APK. The new code is saved before the scan.
            if (versionCode != lastVersionCode) {
                versionCode = AppInfoUtils.getOwnVersionCode(context);
                SharedPreferences.Editor editor = context.getSharedPreferences("ime_config", Context.MODE_MULTI_PROCESS).edit();
                editor.putInt("app_version_code", versionCode);
                editor.apply();
            } else {
                // An empty stored channel falls through to the APK scan below.
                cachedChannel = context.getSharedPreferences("ime_config", Context.MODE_MULTI_PROCESS).getString("channel", "");
                if (!TextUtils.isEmpty(cachedChannel)) {
                    return cachedChannel;
                }
            }

            // the channel is taken from the name of an entry inside the installed APK
            String appSourceDir = context.getApplicationInfo().sourceDir;
            ZipFile zipFile = null;
            String channel = "";
            try {
                zipFile = new ZipFile(appSourceDir);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    // Entry names containing ../ are skipped and never matched.
                    if (entryName.contains("../")) {
                        continue;
                    }
                    if (entryName.startsWith(prefix)) {
                        channel = entryName;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Example: the entry META-INF/bbchannel_store_a splits into META-INF/bbchannel, store
            // and a, and the substring after the first part and its underscore is store_a. A
            // matching name with no underscore, or no matching entry at all, gives android.
            String[] array = channel.split("_");
            if (array.length >= 2) {
                try {
                    channel = channel.substring(array[0].length() + 1).trim();
                    cachedChannel = URLEncoder.encode(channel, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                    cachedChannel = "android";
                }
            } else {
                cachedChannel = "android";
            }

            // The fallback android is stored too, and it is non-empty, so later runs with the same
            // version code return it from preferences.
            SharedPreferences.Editor editor = context.getSharedPreferences("ime_config", Context.MODE_MULTI_PROCESS).edit();
            editor.putString("channel", cachedChannel);
            editor.apply();
        }

        return cachedChannel;
    }

    /**
     * 操作系统版本
     */
    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        return TextUtils.isEmpty(version) ? "" : version;
    }

    /**
     * 国际移动设备识别码
     * IMEI = International Mobile Equipment Identity 国际移动设备识别码
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                imei = tm.getDeviceId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }

    /**
     * 获取用户的uuid
     */
    public static String getUdid(final Context context) {
        // OpenUdidManager replaces an empty or blacklisted ID with a generated one and persists
        // it.
        String deviceId = getOrCreateDeviceId(context);
        return OpenUdidManager.getUdid(context, deviceId);
    }

    /**
     * 用户应用版本名称
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
        }

        return "unknown";
    }

    /**
     * 用户应用版本号
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Builds the map with these values: screen width by height, e.g. 1080x1920; dn set to Android
     * when the model is empty; imei only when non-empty; and bd set to the channel found under
     * META-INF/bbchannel.
     */
    public static String getDeviceInfoJson(Context context) {
        ConcurrentHashMap<String, String> deviceInfoMap = new ConcurrentHashMap<>();
        deviceInfoMap.put("os", Build.VERSION.RELEASE);
        String model = Build.MODEL;
        deviceInfoMap.put("model", model);
        deviceInfoMap.put("screen", String.format("%dx%d", DisplayUtils.getDisplayMetrics(context).widthPixels,
                DisplayUtils.getDisplayMetrics(context).heightPixels));
        if (!TextUtils.isEmpty(model)) {
            deviceInfoMap.put("dn", model);
        } else {
            deviceInfoMap.put("dn", "Android");
        }
        deviceInfoMap.put("package", context.getPackageName());
        deviceInfoMap.put("app_name", "inputx");
        deviceInfoMap.put("version", AppInfoUtils.getVersionName(context));
        deviceInfoMap.put("platform", "Android");
        deviceInfoMap.put("udid", DeviceUtils.getUdid(context));
        String imei = TelephonyUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(imei)) {
            deviceInfoMap.put("imei", imei);
        }
        String nwState = "No Connection";
        if (NetworkUtil.isNetworkConnected(context)) {
            nwState = NetworkUtil.getNetworkType(context);
        }
        deviceInfoMap.put("network", nwState);
        deviceInfoMap.put("bd", getChannel(context, "META-INF/bbchannel"));
        return GsonUtil.getGson().toJson(deviceInfoMap);
    }

    /**
     * Uses the OpenUDID value, syncing once if it is not ready. Failing that, it hashes the IMEI
     * and ANDROID_ID concatenation with SecurityUtils.md5WithFlag, using NoTelephonyId and
     * NoAndroidId for missing parts.
     */
    private static String getOrCreateDeviceId(Context context) {
        if (OpenUdid.isInitialized()) {
            return OpenUdid.getOpenUdid();
        }
        Log.e("DeviceUtils", "OpenUDID is not ready, so sync it");
        OpenUdid.sync(context);

        if (OpenUdid.isInitialized()) {
            return OpenUdid.getOpenUdid();
        }
        Log.e("DeviceUtils", "OpenUDID is not ready, so return older id");

        String udid = "NoAndroidId", deviceId = "NoTelephonyId";
        try {
            // Without the permission getImei returns an empty string, so NoTelephonyId is used
            // only when it returns null.
            deviceId = getImei(context);
            if (deviceId == null) {
                deviceId = "NoTelephonyId";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String sAndroidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (sAndroidId != null) {
                udid = sAndroidId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            udid = SecurityUtils.md5WithFlag(deviceId + udid, false);
        } catch (Exception e) {
            // If hashing throws, the raw concatenation is used, cut to 32 characters. Example:
            // NoTelephonyId (13 characters) plus a 16-character ANDROID_ID gives 29 characters,
            // which are kept whole.
            if ((deviceId + udid).length() > 32) {
                udid = (deviceId + udid).substring(0, 32);
            } else {
                udid = (deviceId + udid);
            }
        }

        return udid;
    }
}
