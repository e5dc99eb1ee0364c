/*
 * Classifies the device's connectivity as a coarse type from the active network, a carrier APN
 * label from its extra info, or a yes or no answer for connected and Wi-Fi states. The connected
 * checks use NetworkInfo below Android M and NetworkCapabilities from M on. The remaining methods
 * read NetworkInfo, taking the all-networks list from NetworkInfoModern on Lollipop and later and
 * from NetworkInfoLegacy before that.
 */
package com.valsaro.common.util.device;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

/**
 * 网络状态工具类
 */
public final class NetworkUtil {

    /**
     * 判读网络信息
     *
     * @param context ,the context
     * @return network type, "unknown" or "wifi" or 其它. 其它: 请参考 {@code NetworkInfo#getSubtypeName()}
     */
    public static String getNetworkType(Context context) {
        // Example: no active network gives "unknown", Wi-Fi gives "wifi", and an LTE mobile link
        // gives its subtype name, such as "LTE".
        final NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null) {
            return "unknown";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else {
            return networkInfo.getSubtypeName();
        }
    }

    /**
     * 返回网络类型，针对运营商网络做详细分析。
     *
     * @param context ,the context
     * @param legacy 为 true 时，无法识别的类型返回 "unknown"，3gnet/3gwap 返回 "g3net"/"g3wap"；
     * 为 false 时，无法识别的类型返回 "wifi"，3gnet/3gwap 返回 "uninet"/"uniwap"。
     * 其它可能的结果: "wifi", "ctnet", "ctwap", "cmnet", "cmwap", "uninet", "uniwap"。
     * @return the string represents the result type
     */
    public static String getCarrierNetworkType(final Context context, boolean legacy) {
        try {
            // A connected Wi-Fi network anywhere in the list wins, even if another network is the
            // active one.
            NetworkInfo[] infos = getAllNetworkInfos(context);
            if (infos != null && infos.length > 0) {
                for (NetworkInfo info : infos) {
                    if (info != null && info.isConnected()
                            && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        return "wifi";
                    }
                }
            }
            // An active network that is missing, unavailable or without a label falls back to
            // "unknown" when legacy is true and to "wifi" otherwise.
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            if (networkInfo == null) {
                return legacy ? "unknown" : "wifi";
            }
            if (!networkInfo.isAvailable()) {
                return legacy ? "unknown" : "wifi";
            }
            String mExtraInfo = networkInfo.getExtraInfo();
            if (mExtraInfo == null) {
                return legacy ? "unknown" : "wifi";
            }
            // Matching is by substring on the lowercased label, checked in this order, and the
            // first hit wins; e.g. "3gnet" gives "g3net" when legacy is true and "uninet"
            // otherwise.
            String info = mExtraInfo.toLowerCase(Locale.CHINA);
            // A label that contains several keys, such as both "ctnet" and "cmnet", returns
            // whichever is tested first.
            if (info.contains("ctnet")) {
                return "ctnet";
            } else if (info.contains("ctwap")) {
                return "ctwap";
            } else if (info.contains("cmnet")) {
                return "cmnet";
            } else if (info.contains("cmwap")) {
                return "cmwap";
            } else if (info.contains("3gnet")) {
                return legacy ? "g3net" : "uninet";
            } else if (info.contains("3gwap")) {
                return legacy ? "g3wap" : "uniwap";
            } else if (info.contains("uninet")) {
                return "uninet";
            } else if (info.contains("uniwap")) {
                return "uniwap";
            }
            return legacy ? "unknown" : "wifi";
        } catch (Exception e) {
            // Any exception gives "wifi", whatever legacy is.
            return "wifi";
        }
    }

    /**
     * The name of the mobile network operator, or "" when there is none.
     */
    public static String getOperatorName(Context context) {
        // A null context throws here, as nothing is caught.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and a null operator name both give an empty string.
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static boolean isWifiConnected(final Context context) {
        // Unlike isWifiActive, this looks at all networks, so Wi-Fi counts even when it is not the
        // active one.
        NetworkInfo[] infos = getAllNetworkInfos(context);
        if (infos != null && infos.length > 0) {
            for (NetworkInfo info : infos) {
                if (info != null && info.isConnected()
                        && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查是否已经连接网络（WiFi 或移动网络）
     *
     * @param context
     *          the context object
     * @return returns true if already connected, otherwise false.
     */
    public static boolean isNetworkConnected(Context context) {
        // Get the connectivity manager
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // Before M, the active network must be connected and of Wi-Fi or mobile type; from M
            // on, only the active network's transports are checked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isConnected() &&
                            (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                                    || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
                }
            } else {
                // getActiveNetwork and getNetworkCapabilities need API 23, which is why the
                // version check guards them.
                Network network =  manager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                    // The capabilities can be null if the network dropped after getActiveNetwork
                    // returned.
                    if (capabilities != null
                            && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检查网络是否通过WiFi连接
     * @param context
     *          the context object
     * @return returns true if already connected, otherwise false
     */
    public static boolean isWifiActive(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null) {
                    return info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
                }
            } else {
                // From M on, the result rests only on the active network's Wi-Fi transport, with
                // no connected-state check.
                Network network =  manager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                    if (capabilities == null) {
                        return false;
                    }
                    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }

        }
        return false;
    }

    public static NetworkInfo getActiveNetworkInfo(final Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null context or a missing service throws and is caught, returning null.
            return connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    private static NetworkInfo[] getAllNetworkInfos(final Context context) {
        // getAllNetworks exists from Lollipop on, so earlier versions go straight to the legacy
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return NetworkInfoModern.getAllNetworkInfos(context);
        } else {
            return NetworkInfoLegacy.getAllNetworkInfos(context);
        }
    }

}
