/*
 * Reacts to connectivity-change broadcasts by writing an int network type code into the shared
 * NetworkState singleton. It asks ConnectivityManager for the active network. When that network is
 * connected, the code becomes 1, unless it is already 11 or 12. When there is no active network,
 * or it is neither connected nor connecting, the code becomes 10. A network that is connecting but
 * not yet connected leaves the code as it was. Any exception thrown while handling the broadcast
 * is caught and printed, so the receiver never propagates it.
 */
package com.valsaro.minebex.netlibrary.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valsaro.minebex.netlibrary.log.LogHelper;

public class NetWorkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Other actions delivered to this receiver are ignored entirely.
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    if (null != networkInfo) {
                        if (networkInfo.isConnected()) {
                            // Codes 11 and 12 survive a reconnect. For example, a stored 11 stays
                            // 11, while a stored 10 or 0 becomes 1.
                            if (NetworkState.getInstance().getNetworkType() != 11 &&
                                    NetworkState.getInstance().getNetworkType() != 12) {
                                NetworkState.getInstance().setNetworkType(1);
                            }
                        }
                        // A connected network is also connected-or-connecting, so this never
                        // overrides the 1 set just above; it fires only for networks that are
                        // disconnected or disconnecting.
                        if (!networkInfo.isConnectedOrConnecting()) {
                            NetworkState.getInstance().setNetworkType(10);
                        }
                        LogHelper.getInstance();
                        new StringBuilder("net change networdInfo:").append(networkInfo.toString());
                        LogHelper.log("NetInfo");
                    } else {
                        // No active network at all is treated the same as a disconnected one.
                        NetworkState.getInstance().setNetworkType(10);
                        LogHelper.getInstance();
                        LogHelper.log("NetInfo");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
