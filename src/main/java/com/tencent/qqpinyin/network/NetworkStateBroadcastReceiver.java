package com.tencent.qqpinyin.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.NetworkUtils;

/**
 * Follows connectivity changes and keeps the network flags that the input paths read without a
 * context: whether a network is up, whether cloud input may use it (the cloud pinyin network
 * settings), and whether it is fast enough for pictures (Wi-Fi, or a mobile network above 2G).
 * Each flag is worked out again on every connectivity broadcast and by its update method.
 */
public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

    private static Context appContext;
    private static volatile boolean stateKnown;
    private static volatile boolean networkAvailable;
    private static volatile boolean syncAllowed;
    private static volatile boolean speedUpAllowed;

    private boolean registered;

    public void register(Context context) {
        if (registered) {
            return;
        }
        appContext = context.getApplicationContext();
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
        refreshAll();
    }

    public void unregister(Context context) {
        if (!registered) {
            return;
        }
        registered = false;
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        refreshAll();
    }

    private static void refreshAll() {
        refreshNetworkState();
        updateSyncAllowed();
        updateSpeedUpAllowed();
    }

    private static Context context() {
        if (appContext == null) {
            appContext = QQPYInputMethodApplication.getApplictionContext();
        }
        return appContext;
    }

    /**
     * Without a registered receiver the state is read once, on the first call.
     */
    public static boolean isNetworkAvailable() {
        if (!stateKnown) {
            refreshNetworkState();
        }
        return networkAvailable;
    }

    public static void refreshNetworkState() {
        networkAvailable = NetworkUtils.isNetworkConnected(context());
        stateKnown = true;
    }

    /**
     * Cloud input needs a connection, the cloud pinyin switch, and a network type that the
     * settings allow: any network, Wi-Fi only, or mobile only.
     */
    public static boolean updateSyncAllowed() {
        boolean allowed = false;
        Context context = context();
        if (NetworkUtils.isNetworkConnected(context)) {
            SettingsManager settings = SettingsManager.getInstance();
            if (Boolean.TRUE.equals(settings.getUseCloudPinyin())) {
                if (Boolean.TRUE.equals(settings.getCloudPinyinAll())) {
                    allowed = true;
                } else if (NetworkUtils.isWifiConnected(context)) {
                    allowed = Boolean.TRUE.equals(settings.getCloudPinyinWifiOnly());
                } else if (NetworkUtils.isMobileConnected(context)) {
                    allowed = Boolean.TRUE.equals(settings.getCloudPinyinMobileOnly());
                }
            }
        }
        syncAllowed = allowed;
        return allowed;
    }

    public static boolean isSyncAllowed() {
        return syncAllowed;
    }

    public static void updateSpeedUpAllowed() {
        Context context = context();
        boolean allowed = false;
        if (NetworkUtils.isWifiConnected(context)) {
            allowed = true;
        } else if (NetworkUtils.isMobileConnected(context)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            allowed = info != null && info.isConnected() && !is2G(info.getSubtype());
        }
        speedUpAllowed = allowed;
    }

    private static boolean is2G(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    public static boolean isSpeedUpAllowed() {
        return speedUpAllowed;
    }

    public static String getLocalIp() {
        return NetworkUtils.getIpAddress(context());
    }
}
