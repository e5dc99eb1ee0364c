package com.valsaro.inputmethod.analyse.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * The device's open udid, kept in the "openudid_prefs" preferences under "openudid". sync reads
 * it, or makes it from the android id (a random one when the id is missing or blacklisted).
 */
final class OpenUdid {
    private static volatile String openUdid;

    private OpenUdid() {
    }

    static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("openudid", null);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id) || OpenUdidManager.blacklistedAndroidIds.contains(id)) {
                id = new BigInteger(64, new SecureRandom()).toString(16);
            }
            prefs.edit().putString("openudid", id).apply();
        }
        openUdid = id;
    }

    static boolean isInitialized() {
        return openUdid != null;
    }

    static String getOpenUdid() {
        return openUdid;
    }
}
