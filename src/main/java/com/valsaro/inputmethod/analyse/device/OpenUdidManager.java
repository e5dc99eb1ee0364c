/*
 * Checks a device ID and, when it is empty or blacklisted, replaces it with a
 * SecurityUtils.sha1Hex hash of ANDROID_ID, IMEI, MAC address and, when needed, random bits. The
 * replacement is written to openudid_prefs under openudid, and then OpenUdid.sync is called.
 * lastDebugInfo keeps the inputs of the most recent generation.
 */
package com.valsaro.inputmethod.analyse.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.valsaro.minebex.utils.SecurityUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class OpenUdidManager {

    /**
     * Device IDs that are treated like an empty one; matching is exact and case-sensitive. The set
     * is public and mutable, so any additions affect later getUdid calls.
     */
    public static Set<String> blacklistedAndroidIds = new HashSet<>(Arrays.asList("a5f5faddde9e9f02",
            "8e17f7422b35fbea",
            "35c2d6d77db35d12",
            "1733c369d3c07ff0",
            "59c65691de94ae51",
            "63c9661bd860cfb4",
            "50ffc2124c1c9928",
            "3a50210f026e7460",
            "3284872f6c4f6eca",
            "767d46d6ba3fab38",
            "6c459d0bc4a1ce49",
            "75de592cc7577661",
            "ffab8d252a5b6114",
            "414add0ce7c5b644",
            "7f484d391f8c32b2",
            "197b7f17f6fd402e",
            "31aced50345eea71",
            "b355730f3a8a626a",
            "f064cb41defdef6",
            "766029d769090a02",
            "8a3c1559848625bc",
            "4b02ea45ed742074",
            "fcb4f9d24e8cdb54",
            "b9ac4ec356a00dcf",
            "51b450a02d5e26be",
            "9f1b9be776669d53",
            "9e972e4976546dcb",
            "780e2c5023c135b5",
            "c8515ad65e302f8f",
            "89c9f53202910057",
            "514cb460d56f9330"));
    /**
     * Overwritten on every generateUdid call with the raw identifiers used.
     */
    public static String lastDebugInfo = "";

    public static String getUdid(Context context, String deviceId) {
        // The check applies to the ID passed in, not to ANDROID_ID. A rejected ID is replaced even
        // if saving it fails; the exception is only printed.
        if (TextUtils.isEmpty(deviceId) || blacklistedAndroidIds.contains(deviceId)) {
            String tempUdid = generateUdid(context, deviceId);
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).edit();
                editor.putString("openudid", tempUdid);
                editor.apply();
                OpenUdid.sync(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            deviceId = tempUdid;
        }
        return deviceId;
    }

    private static String generateUdid(Context context, String oldUdid) {
        String androidId = "";
        String imei = "";
        String macAddress = "";
        String random = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        imei = DeviceUtils.getImei(context);
        if (imei == null) {
            imei = "";
        }
        macAddress = DeviceUtils.getMacAddress(context);
        // without imei and a real mac address, random bits keep the id unique
        if (TextUtils.isEmpty(imei) && (TextUtils.isEmpty(macAddress) || TextUtils.equals(macAddress, "02:00:00:00:00:00"))) {
            // Draws a value from 0 to 2^64−1 and prints it in hex without leading zeros, giving 1
            // to 16 characters.
            random = new BigInteger(64, new SecureRandom()).toString(16);
        }
        // The parts are concatenated without separators before hashing.
        String newUdid = SecurityUtils.sha1Hex(androidId + imei + macAddress + random);
        lastDebugInfo = "oldUdid: " + oldUdid + " newUdid: " + newUdid + " androidId: " + androidId + " imei: " + imei + " mac: " + macAddress + " random: " + random;
        return newUdid;
    }
}
