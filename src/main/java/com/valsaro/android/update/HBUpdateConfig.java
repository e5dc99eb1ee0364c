/*
 * Holds process-wide update settings in static fields, and keeps two values across runs in a
 * private SharedPreferences file named "update". The boolean and string fields live only in
 * memory. They start at false or null in each new process until a setter runs, and callers such as
 * the update dialog read them when they build their UI. The preference methods all open the same
 * file through the application context. It holds one long per version code under the "show_time_"
 * prefix and a single string under "ignore" for the ignored md5.
 */
package com.valsaro.android.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class HBUpdateConfig {

    /**
     * 应用宝爬虫渠道名称
     */
    private static String mYybVia;

    /**
     * 应用宝地址
     */
    private static String mTmastUri;

    /**
     * 是否开启静默更新：指自动升级，不需要弹框确认
     */
    private static boolean mUpdateSilent = false;

    /**
     * 是否对用户忽略过的版本进行过滤，默认不过滤。
     * <p/>
     * 注：只需要考虑业务表现是否符合业务预期，不需要考虑升级体验。
     */
    private static boolean mUpdateIgnoreNotShown = false;

    /**
     * 忽略上次的版本状态
     */
    private static final String PREFS_UMENG_UPDATE = "update";
    /**
     * Joined with a version code to give one key per version, so version 42 uses "show_time_42"
     * and each version keeps its own value.
     */
    private static final String KEY_SHOW_TIME = "show_time_";
    /**
     * A single fixed key, so saving a new ignored md5 replaces the previous one rather than adding
     * to a list.
     */
    private static final String KEY_IGNORE_MD5S = "ignore";

    /**
     * 记录服务端是否需要检测更新
     */
    private static boolean mIsCheck;

    /**
     * 是否支持https
     */
    private static boolean mHttpsSupport = false;

    /**
     * 是否跳转应用宝更新
     */
    private static boolean mIsOpenYybUpdate = false;

    /**
     * 是否要发送更新弹框事件广播
     */
    private static boolean mSendUpdateDialogBroadcast;

    /**
     * 屏蔽应用市场更新
     */
    private static boolean mDisableMarketDownload = false;

    /**
     * 强制更新
     */
    private static boolean mUpdateForce = false;

    /**
     * 静默更新
     */
    public static boolean isUpdateSilent() {
        return mUpdateSilent;
    }

    /**
     * 静默更新
     */
    public static void setUpdateSilent(final boolean isSilent) {
        mUpdateSilent = isSilent;
    }

    /**
     * 是否对用户忽略过的版本进行过滤，默认不过滤。
     * <p/>
     * 注：只需要考虑业务表现是否符合业务预期，不需要考虑升级体验。
     */
    public static boolean isUpdateIgnoreNotShown() {
        return mUpdateIgnoreNotShown;
    }

    /**
     * 是否对用户忽略过的版本进行过滤，默认不过滤。
     * <p/>
     * 注：只需要考虑业务表现是否符合业务预期，不需要考虑升级体验。
     */
    public static void setUpdateIgnoreNotShown(final boolean useIgnoreNotShown) {
        mUpdateIgnoreNotShown = useIgnoreNotShown;
    }

    /**
     * 保存是否显示不在提示更新
     */
    public static void saveShowTime(Context context, int versionCode, long visible) {
        // The application context is used, so the preference file is the same whatever Context is
        // passed in. commit() writes synchronously on the calling thread, and its result is
        // discarded. The update dialog stores Long.MAX_VALUE here when its checkbox is ticked and
        // the current time when it is unticked.
        SharedPreferences prefs = context.getApplicationContext()
                                         .getSharedPreferences(PREFS_UMENG_UPDATE, Context.MODE_PRIVATE);
        prefs.edit().putLong(KEY_SHOW_TIME + versionCode, visible).commit();
    }

    /**
     * 获取是否不显示更新提示气泡
     */
    public static long getShowTime(Context context, int versionCode) {
        SharedPreferences prefs = context.getApplicationContext()
                                         .getSharedPreferences(PREFS_UMENG_UPDATE, Context.MODE_PRIVATE);
        // Returns 0 when nothing was saved for this version code, so a version that was never
        // recorded can be told apart from one holding a timestamp or Long.MAX_VALUE.
        return prefs.getLong(KEY_SHOW_TIME + versionCode, 0);
    }

    /**
     * 标识服务端是否需要检测更新
     */
    public static void setIsCheck(boolean isCheck) {
        mIsCheck = isCheck;
    }

    /**
     * 标识服务端是否需要检测更新
     */
    public static boolean isCheck() {
        return mIsCheck;
    }

    /**
     * 保存忽略的版本md5
     */
    public static void saveIgnoreMd5(Context context, String md5) {
        SharedPreferences prefs = context.getApplicationContext()
                                         .getSharedPreferences(PREFS_UMENG_UPDATE, Context.MODE_PRIVATE);
        // Overwrites any md5 saved before, because only one ignored version is remembered at a
        // time.
        prefs.edit().putString(KEY_IGNORE_MD5S, md5).commit();
    }

    /**
     * 获取忽略的版本md5
     */
    public static String getIgnoreMd5(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                                         .getSharedPreferences(PREFS_UMENG_UPDATE, Context.MODE_PRIVATE);
        String ignore = prefs.getString(KEY_IGNORE_MD5S, null);
        // A missing key and a stored empty string both come back as null, so callers need only a
        // null check.
        if (TextUtils.isEmpty(ignore)) {
            return null;
        } else {
            return ignore;
        }
    }

    /**
     * 记录服务端是否支持https 升级
     */
    public static void setHttpsSupport(boolean support) {
        mHttpsSupport = support;
    }

    /**
     * 是否支持https升级
     */
    public static boolean isHttpsSupport() {
        return mHttpsSupport;
    }

    /**
     * 是否打开应用宝升级
     */
    public static void setIsOpenYybUpdate(
            boolean mIsOpenYybUpdate) {
        // The parameter has the same name as the static field, so the class-name qualifier is
        // needed; without it the assignment would only change the parameter.
        HBUpdateConfig.mIsOpenYybUpdate = mIsOpenYybUpdate;
    }

    /**
     * 是否使用应用宝升级
     */
    public static boolean isIsOpenYybUpdate() {
        return mIsOpenYybUpdate;
    }

    /**
     * 是否要发送更新弹框事件广播
     */
    public static boolean isSendUpdateDialogBroadcast() {
        return mSendUpdateDialogBroadcast;
    }

    /**
     * 设置是否要发送更新弹框事件广播
     * 默认不发送
     */
    public static void canSendUpdateDialogBroadcast(
            boolean mSendUpdateDialogBroadcast) {
        // Qualified with the class name for the same reason: the parameter shadows the field.
        HBUpdateConfig.mSendUpdateDialogBroadcast = mSendUpdateDialogBroadcast;
    }

    /**
     * 是否禁止市场下载
     */
    public static boolean isDisableMarketDownload() {
        return mDisableMarketDownload;
    }

    /**
     * 设置屏蔽市场下载
     */
    public static void setDisableMarketDownload(boolean mDisableMarketDownload) {
        // Qualified with the class name because the parameter shadows the static field of the same
        // name.
        HBUpdateConfig.mDisableMarketDownload = mDisableMarketDownload;
    }

    public static void setmYybVia(String value) {
        mYybVia = value;
    }

    public static String getmYybVia() {
        return mYybVia;
    }

    public static void setmTmastUri(String value) {
        mTmastUri = value;
    }

    public static String getmTmastUri() {
        return mTmastUri;
    }

    public static void setUpdateForce(boolean value) {
        mUpdateForce = value;
    }

    public static boolean isUpdateForce() {
        return mUpdateForce;
    }
}
