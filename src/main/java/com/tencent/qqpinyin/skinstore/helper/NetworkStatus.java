/*
 * Reports whether the device has a connected active network, returning false when the context or
 * the connectivity service is missing.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkStatus {

    /**
     * 检查网络是否连接
     * @param context 上下文
     * @return 网络连接状态
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            return false;
        } else {
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // A null active network means there is no default network, so it counts as
            // disconnected.
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }
}
