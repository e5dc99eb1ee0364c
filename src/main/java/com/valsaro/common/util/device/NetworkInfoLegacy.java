/*
 * Returns every NetworkInfo through ConnectivityManager's older getAllNetworkInfo call, or null if
 * anything throws, such as a null context.
 */
package com.valsaro.common.util.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkInfoLegacy {

    public static NetworkInfo[] getAllNetworkInfos(final Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getAllNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

}
