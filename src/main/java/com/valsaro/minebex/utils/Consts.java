/*
 * Holds app-wide constants: key strings read from the native library as the class loads, storage
 * directory paths under the package name, API hosts taken from remote config with built-in
 * fallbacks, and a map from tab names to indexes. Static blocks and field initializers run top to
 * bottom, so the library must be loaded before the first stringFromJNI initializer. The directory
 * paths are computed once, when the class initializes.
 */
package com.valsaro.minebex.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.config.ConfigStore;

import java.io.File;
import java.util.HashMap;

/**
 * 常量类
 *
 */
public class Consts {

    static {
        // Must come before the stringFromJNI initializers below. Calling a native method before
        // its library is loaded fails with UnsatisfiedLinkError.
        System.loadLibrary("common-jni");
    }

    public static final String nativeKeyA = stringFromJNI(6);
    public static final String nativeKeyB = stringFromJNI(7);
    static {
        System.loadLibrary("common-jni");
    }
    public static final String nativeKeyC = stringFromJNI(1);
    public static final String nativeKeyD = stringFromJNI(2);
    public static final String nativeKeyE = stringFromJNI(3);
    public static final String nativeKeyF = stringFromJNI(4);
    public static final String nativeKeyG = stringFromJNI(5);
    public static final String nativeKeyH = stringFromJNI(11);
    public static final String nativeKeyI = stringFromJNI(12);
    public static final String nativeKeyJ = stringFromJNI(13);
    public static final String nativeKeyK = stringFromJNI(14);
    public static final String nativeKeyL = stringFromJNI(15);
    public static final String nativeKeyM = stringFromJNI(16);
    public static final String nativeKeyN = stringFromJNI(17);

    public static String wxAppId = "YOUR_WECHAT_APP_ID";
    public static final String nativeKeyP = stringFromJNI(10);

    /**
     * HMAC key of the gateway signature (_abr_) of the app's API requests, the same native key the
     * remote-config request signs with.
     */
    public static final String SIGN_KEY = nativeKeyB;

    /**
     * The final directory paths below are built from this value during class initialization, so
     * assigning appPackage later leaves those paths unchanged.
     */
    public static String appPackage = MinebexConfig.packageName;
    /**
     * 缓存文件夹
     */
    public static final String tmpDir = Environment.getExternalStorageDirectory() + "/Android/data/" + appPackage + File.separator + "tmp" + File.separator;

    public static final String defaultTmpDir = Environment.getExternalStorageDirectory() + "/Android/data/" + appPackage + File.separator + "default_tmp" + File.separator;
    public static final String defaultAdsTmpDir = Environment.getExternalStorageDirectory() + "/Android/data/" + appPackage + File.separator + "default_ads_tmp" + File.separator;
    /**
     * Apk文件夹
     */
    public static final String apkDir = Environment.getExternalStorageDirectory() + "/Android/data/" + appPackage + File.separator + "apk" + File.separator;

    /**
     * 图片拍照保存目录
     */
    public static final String cameraDir = Environment.getExternalStorageDirectory() + "/Android/data/" + appPackage + File.separator + "camera" + File.separator;

    /**
     * Uses the configured inputHost if present. It falls back to the built-in host when there is no
     * config or the value is null or empty.
     */
    public static String getInputApiHost() {
        ConfigStore configStore = ConfigStore.getInstance();
        String apiInput = null;
        // The config is null until it has been loaded, so the host stays null and the fallback
        // below applies.
        if (configStore.config != null) {
            apiInput = configStore.config.inputHost;
        }
        // isEmpty covers both null and "", so a config entry of "" also falls back.
        if (TextUtils.isEmpty(apiInput)) {
            apiInput = "api-input.shop.example";
        }
        return apiInput;
    }

    /**
     * Same fallback rule as getInputApiHost, using the config's beidianHost.
     */
    public static String getApiHost() {
        ConfigStore configStore = ConfigStore.getInstance();
        String api = null;
        if (configStore.config != null)
            api = configStore.config.beidianHost;
        if (TextUtils.isEmpty(api)) {
            api = "api.shop.example";
        }
        return api;
    }

    /**
     * Filled by an anonymous subclass's initializer. A repeated put replaces the earlier value, so
     * the map ends up as home 0, martshow 0, tuan 0, cart 2, mine 3, oversea 1, discovery 0 and
     * wego 4.
     */
    public static HashMap<String, Integer> tabIndexes = new HashMap<String, Integer>() {
        {
            put("home", 0);
            put("martshow", 0);
            put("tuan", 1);
            put("cart", 2);
            put("mine", 3);
            put("oversea", 1);
            put("tuan", 4);
            put("discovery", 4);
            put("tuan", 0);
            put("wego", 4);
            put("discovery", 0);
        }
    };

    public static boolean initialized = false;

    public native static String stringFromJNI(int param);
}
