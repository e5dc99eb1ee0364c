/*
 * Builds the NetworkInfo array from getAllNetworks, one entry per network, and falls back to the
 * legacy call when that method is absent at runtime.
 */
package com.valsaro.common.util.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public final class NetworkInfoModern {

    public static NetworkInfo[] getAllNetworkInfos(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Network[] networks = connectivityManager.getAllNetworks();
            // No networks gives null, not an empty array.
            if (networks == null || networks.length == 0) {
                return null;
            }
            NetworkInfo[] networkInfos = new NetworkInfo[networks.length];
            for (int i = 0; i < networkInfos.length; i++) {
                // An entry is null if its network vanished after getAllNetworks returned.
                networkInfos[i] = connectivityManager.getNetworkInfo(networks[i]);
            }
            return networkInfos;
        } catch (Exception e) {
            return null;
        } catch (NoSuchMethodError e) {
            return NetworkInfoLegacy.getAllNetworkInfos(context);
        }
    }
}
