/*
 * Holds app-wide settings as mutable public static fields that any code can read or overwrite at
 * runtime. It covers identifiers, API method names, route paths, URL scheme prefixes and feature
 * flags. No instance is created. Every value is fixed here at class load except the three Intent
 * fields, which stay null until other code assigns them.
 */
package com.valsaro.minebex;

import android.content.Intent;

public final class MinebexConfig {

    public static String appId = "YOUR_APP_ID";
    public static String appName = "minebex";
    public static String packageName = "com.valsaro.minebex";

    /**
     * These intents have no initial value, so readers must handle null until they are set.
     */
    public static Intent startIntent;
    public static Intent homeIntent;
    public static Intent launchIntent;
    public static boolean enabled = true;
    public static String pintuanRecomListApi = "minebex.module.pintuan.recom.list.get";
    public static boolean recomEnabled = true;
    public static String appConfigApi = "beidian.inputx.app.config.get";
    public static String systemConfigKey = "inputx_system_config";
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static String logTag = "MinebexLog";
    public static String showAction = "show";
    public static String orderListPath = "bb/trade/order_list";
    public static String martshowHomePath = "bb/martshow/home";
    public static String productPath = "bb/base/product";
    /**
     * Recognised URL prefixes, each including its "://" separator, so they can be tested against
     * the start of a link string.
     */
    public static String[] urlSchemes = {"http://", "https://", "minebex://", "beidian://", "bbedu://",
            "beidai://", "xshop://", "xgroup://", "beibeiaction://"};
    public static String statusUrl = "http://status.cdn.example/app/status.json";
    public static String homePath = "bb/martshow/home";
    /**
     * Server, update, offline, crash-report and test switches all start false. The enabled and
     * recomEnabled flags start true.
     */
    public static boolean useTestServer = false;
    public static boolean forceUpdate = false;
    public static String pushTokenUpdateApi = "minebex.push.token.update";
    public static int versionCode = 462;
    public static String versionName = "7.4.03";
    public static boolean offlineMode = false;
    public static String displayName = "Minebex";
    public static boolean crashReportEnabled = false;
    public static String checkServerActivity = "com.valsaro.minebex.activity.CheckServerWebViewActivity";
    public static String userTagGetApi = "minebex.user.tag.get";
    public static boolean testMode = false;
}
