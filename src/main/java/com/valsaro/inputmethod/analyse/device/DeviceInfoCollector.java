/*
 * Fills an event context map with device identifiers, carrier, network type, hardware and OS
 * details each time enrich is called. Values come from Android system services, Build fields and
 * DeviceUtils, and existing keys of the same name are overwritten.
 */
package com.valsaro.inputmethod.analyse.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.minebex.common.analyse.plugin.Enricher;

import java.util.Map;

public final class DeviceInfoCollector implements Enricher {

    private Context context;
    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    @Override
    public final void enrich(Map<String, Object> ctx) {
        ctx.put("imei", DeviceUtils.getImei(context));
        // Carrier is added only when the telephony service exists and reports a non-empty operator
        // name.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String carrier = telephonyManager.getNetworkOperatorName();
            if (!TextUtils.isEmpty(carrier)) {
                ctx.put("carrier", carrier);
            }
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String network = networkInfo.getTypeName();
                if (!TextUtils.isEmpty(network)) {
                    ctx.put("access", network);
                }

                network = networkInfo.getSubtypeName();
                if (!TextUtils.isEmpty(network)) {
                    ctx.put("access_subtype", network);
                }
            } else {
                // No active or connected network records net_error. If the connectivity service
                // itself is missing, access stays unset.
                ctx.put("access", "net_error");
            }
        }

        String attrStr = Build.MANUFACTURER;
        // Null or empty Build strings are stored as an empty string, never as null.
        ctx.put("brand", TextUtils.isEmpty(attrStr) ? "" : attrStr);
        attrStr = Build.CPU_ABI;
        ctx.put("cpu", TextUtils.isEmpty(attrStr) ? "" : attrStr);
        ctx.put("device_model", DeviceUtils.getModel());
        ctx.put("device_id", DeviceUtils.getUdid(context));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Height comes first, e.g. 1920*1080 on a 1080-wide portrait screen, unlike the
        // width-first screen field in DeviceUtils.getDeviceInfoJson.
        ctx.put("resolution", metrics.heightPixels + "*" + metrics.widthPixels);
        ctx.put("os_version", DeviceUtils.getOsVersion());
        ctx.put("os", "android");
    }
}
