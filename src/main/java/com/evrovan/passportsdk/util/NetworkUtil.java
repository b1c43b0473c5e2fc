/*
 * Answers network questions from ConnectivityManager's active NetworkInfo, fetched fresh on each
 * call. A missing service or no active network counts as no connection in every method. The share
 * managers call isNetworkAvailable before they hand a share over.
 */
package com.evrovan.passportsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as the passport SDK needs it.
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The service lookup may give null; then every public method reports no connection.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only a network that is connected counts; one that is still connecting gives false.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Connected and of Wi-Fi type; a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "mobile" or another lower-case type name; "" without a connection.
     */
    public static String getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other types give their type name in lower case, e.g. "ETHERNET" becomes "ethernet"; a
        // null name becomes "null".
        return String.valueOf(info.getTypeName()).toLowerCase();
    }
}
