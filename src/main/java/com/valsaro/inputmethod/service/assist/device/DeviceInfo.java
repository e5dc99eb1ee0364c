/*
 * Gathers device and app identity for the DeviceInfoProvider interface. The constructor reads
 * version data, phone ids, platform, a device signature and screen size once. It also starts a
 * background task that fills uuid later. Network getters query the system on every call and cache
 * the latest answer in fields, and the id getters first re-read imei or imsi when either is blank.
 */
package com.valsaro.inputmethod.service.assist.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.device.NetworkUtil;
import com.valsaro.common.util.device.PackageNameHelper;
import com.valsaro.common.util.device.TelephonyUtils;
import com.valsaro.inputmethod.service.assist.external.binder.DeviceInfoProvider;

import java.lang.reflect.Field;
import java.util.Locale;

public abstract class DeviceInfo implements DeviceInfoProvider {
    private Context appContext;

    /**
     * 安装包路径.
     */
    private String apkPath;

    /**
     * 版本代号.
     */
    private int versionCode;

    /**
     * 设备标识.
     */
    private String deviceSignature;

    private float density;

    private String screenSize;

    /**
     * 版本名称.
     */
    public String versionName;

    /**
     * 操作系统.
     */
    private String platform;

    /**
     * 网络信息.
     */
    private String networkLabel, networkSummary;

    /**
     * 运营商标识.
     */
    private String operator;

    /**
     * 设备码
     */
    volatile String uuid;

    private String deviceId = null;
    private String imei, imsi;
    private String macAddress;
    private String fullInfo;
    private String placeholder = "";

    /**
     * @param context Context.
     */
    public DeviceInfo(Context context) {
        appContext = context.getApplicationContext();
        String pkgName = context.getPackageName();

        // 初始化版本代号、名称、安装包路径
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            apkPath = pinfo.applicationInfo.sourceDir;
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName;
        } catch (Exception e) {
            // Fallbacks when the package lookup fails, so callers still get a usable version pair.
            versionCode = 0;
            versionName = "1.1.0";
        }

        // 初始化imsi
        imei = TelephonyUtils.getDeviceId(appContext);
        imsi = TelephonyUtils.getSubscriberId(appContext);

        // 初始化系统类型
        platform = "android";

        // Case-insensitive check using the default locale; a model such as "OMS-X" switches the
        // platform to "oms".
        if (readBuildField("MODEL").toLowerCase(Locale.getDefault()).startsWith("oms")) {
            platform = "oms";
        }

        // 初始化设备标识
        deviceSignature = readBuildField("MANUFACTURER") + "|" + readBuildField("MODEL") + "|"
                + readBuildField("PRODUCT") + "|ANDROID" + Build.VERSION.RELEASE;

        // 初始化设备码
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Written on a worker thread, which is why uuid is volatile; readers see null
                // until this task has run.
                uuid = PackageNameHelper.getDeviceUuid();
            }
        });

        // 初始化设备密度
        DisplayMetrics metric = DisplayUtils.getDisplayMetrics(appContext);
        density = metric.density;
        // 初始化屏幕分辨率
        screenSize = DisplayUtils.getShortestSide(appContext) + "*" + DisplayUtils.getLongestSide(appContext);
        // Example: manufacturer "Maker", model "X1", product "p1", release "10" and a 1080 by 2340
        // screen give "Maker|X1|p1|ANDROID10|1080*2340". The shortest side comes first, so
        // orientation doesn't change the string.
        fullInfo = deviceSignature + "|" + screenSize;
    }

    /**
     * Reads a public Build field by reflection and returns "" when the field is missing or its
     * value is null, because calling toString on null throws inside the try. The Build instance is
     * ignored for static fields.
     */
    private static String readBuildField(String field) {
        try {
            Field localField = null;
            localField = Build.class.getField(field);
            Build build = new Build();
            if (localField != null) {
                String str = localField.get(build).toString();
                return str;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Re-queries both ids together when either is empty or only whitespace, so ids that were
     * unavailable at construction can appear later.
     */
    private void refreshIds() {
        if (TextUtils.isEmpty(imsi) || TextUtils.isEmpty(imei)
                || ((imsi != null) && (imsi.trim().length() <= 0))
                || ((imei != null) && (imei.trim().length() <= 0))) {
            imei = TelephonyUtils.getDeviceId(appContext);
            imsi = TelephonyUtils.getSubscriberId(appContext);
        }
    }

    // region get接口
    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getNetworkName() {
        boolean isWifi = NetworkUtil.isWifiConnected(appContext);
        // Returns "wifi" on Wi-Fi, otherwise the carrier network type as NetworkUtil reports it
        // with the true flag; getNetworkSummary differs only by passing false.
        networkLabel = isWifi ? "wifi" : NetworkUtil.getCarrierNetworkType(appContext, true);
        return networkLabel;
    }

    @Override
    public String getNetworkSummary() {
        boolean isWifi = NetworkUtil.isWifiConnected(appContext);
        networkSummary = isWifi ? "wifi" : NetworkUtil.getCarrierNetworkType(appContext, false);
        return networkSummary;
    }

    @Override
    public String getOperator() {
        operator = NetworkUtil.getOperatorName(appContext);
        return operator;
    }

    @Override
    public int getNetworkSubtype() {
        // Returns 0 without an active network and -1 on Wi-Fi; otherwise it returns the mobile
        // subtype from NetworkInfo.
        NetworkInfo info = NetworkUtil.getActiveNetworkInfo(appContext);
        if (info == null) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? -1 : info.getSubtype();
    }

    @Override
    public boolean hasDeviceIds() {
        // Reads the cached fields without refreshIds, so it can report false until a getter has
        // re-read the ids.
        return !TextUtils.isEmpty(imei) && ((imei == null) || (imei.trim().length() > 0)) && !TextUtils.isEmpty(imsi)
                && ((imsi == null) || (imsi.trim().length() > 0));
    }

    @Override
    public String getImei() {
        refreshIds();
        // Returns "" when imei is empty or whitespace-only.
        return !TextUtils.isEmpty(imei) ? (((imei == null) || (imei.trim().length() > 0)) ? imei : "") : "";
    }

    @Override
    public String getMacAddress() {
        // 没有设备号时退回到 mac 地址
        refreshIds();
        // Returns imsi when it is usable. Otherwise the Wi-Fi MAC is fetched once and cached, and
        // the result is "mac:" plus the address, or "mac:null" if no address could be read.
        if (TextUtils.isEmpty(imsi) || ((imsi != null) && (imsi.trim().length() <= 0))) {
            StringBuilder mac = new StringBuilder("mac:");
            if (macAddress == null || macAddress.length() <= 0) {
                WifiManager mWifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                }
            }
            return mac.append(macAddress).toString();
        } else {
            return imsi;
        }
    }

    @Override
    public String getFullInfo() {
        return fullInfo;
    }

    @Override
    public String getScreenSize() {
        return screenSize;
    }

    // 以下是预留接口
    @Override
    public String getReserved1() {
        // Each of the nine reserved getters returns null.
        return null;
    }

    @Override
    public String getReserved2() {
        return null;
    }

    @Override
    public String getReserved3() {
        return null;
    }

    @Override
    public String getReserved4() {
        return null;
    }

    @Override
    public String getReserved5() {
        return null;
    }

    @Override
    public String getReserved6() {
        return null;
    }

    @Override
    public String getReserved7() {
        return null;
    }

    @Override
    public String getReserved8() {
        return null;
    }

    @Override
    public String getReserved9() {
        return null;
    }

}
