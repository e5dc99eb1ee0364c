package com.valsaro.inputmethod.service.assist.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The assist process's own settings: login session, notice state and check times, plus the
 * generic values other processes store through the binder. One SharedPreferences file, opened by
 * getInstance; before that every getter gives its default and every setter is dropped.
 */
public final class AssistSettings {
    private static final String FILE = "assist_settings";

    private static AssistSettings instance;

    private final SharedPreferences prefs;

    private AssistSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized AssistSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AssistSettings(context);
        }
        return instance;
    }

    public static synchronized AssistSettings peekInstance() {
        return instance;
    }

    /** Loads the stored values once, so later reads do not wait on the disk. */
    public static void init() {
        AssistSettings s = peekInstance();
        if (s != null) {
            s.prefs.getAll();
        }
    }

    /** Writes the pending values to disk. */
    public static void commit() {
        AssistSettings s = peekInstance();
        if (s != null) {
            s.prefs.edit().commit();
        }
    }

    public static String getString(String key) {
        AssistSettings s = peekInstance();
        return s == null ? null : s.prefs.getString(key, null);
    }

    public static void setString(String key, String value) {
        AssistSettings s = peekInstance();
        if (s != null) {
            s.prefs.edit().putString(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        AssistSettings s = peekInstance();
        return s == null ? def : s.prefs.getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        AssistSettings s = peekInstance();
        if (s != null) {
            s.prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static int getInt(String key) {
        AssistSettings s = peekInstance();
        return s == null ? 0 : s.prefs.getInt(key, 0);
    }

    public static void setInt(String key, int value) {
        AssistSettings s = peekInstance();
        if (s != null) {
            s.prefs.edit().putInt(key, value).apply();
        }
    }

    public static long getLong(String key) {
        AssistSettings s = peekInstance();
        return s == null ? 0L : s.prefs.getLong(key, 0L);
    }

    public static void setLong(String key, long value) {
        AssistSettings s = peekInstance();
        if (s != null) {
            s.prefs.edit().putLong(key, value).apply();
        }
    }

    public static String getLoginSession() {
        return getString("key_login_session");
    }

    public static void setLoginSession(String session) {
        setString("key_login_session", session);
    }

    public static void setLoginInfo(String json) {
        setString("key_login_info", json);
    }

    public static boolean isDeviceRegistered() {
        return getBoolean("key_device_registered", false);
    }

    public static void setDeviceRegistered(boolean registered) {
        setBoolean("key_device_registered", registered);
    }

    public static boolean isNativeHttp() {
        return getBoolean("key_native_http", false);
    }

    public static int getNoticeState() {
        return getInt("key_notice_state");
    }

    public static void setNoticeState(int state) {
        setInt("key_notice_state", state);
        setLong("key_notice_state_lasttime", System.currentTimeMillis());
    }

    public static String getTerminalUid() {
        return getString("terminal_uid");
    }

    public static void setTerminalUid(String uid) {
        setString("terminal_uid", uid);
    }

    public static long getHotwordNoticeKey() {
        return getLong("hotword_notice_key");
    }

    public static void setHotwordNoticeKey(long time) {
        setLong("hotword_notice_key", time);
    }

    public static long getLastCheckTime() {
        return getLong("last_check_blc_time");
    }

    public static void setLastCheckTime(long time) {
        setLong("last_check_blc_time", time);
    }

    public static long getLastConfigTime() {
        return getLong("last_get_config_time");
    }

    public static long getLastNoticeTime() {
        return getLong("last_get_notify_time");
    }

    public static int getLastUpdateVersion() {
        return getInt("last_update_version");
    }

    public static void setLastUpdateVersion(int versionCode) {
        setInt("last_update_version", versionCode);
    }
}
