/*
 * Builds the plain-text device description that RecognitionSender encrypts into its S-COOKIE
 * header. It is a query string of single-letter keys holding the package name, version name, SDK
 * level, locale, screen size, model, a device identifier, a subscriber id, some fixed values and
 * the active network type, ending in a random r value. The static initializer looks up
 * SystemProperties.getInt by reflection once. If that lookup fails, the SDK field falls back to
 * -1.
 */
package com.evrovan.speech.longasr.api.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

/**
 * 初始化语音识别的请求参数
 */
public final class RequestParams {
    /**
     * 默认请求参数
     */
    public static String buildRequestParams(Context context,
                                            TelephonyManager mTelephonyManager, ConnectivityManager cm) {
        StringBuilder params = new StringBuilder();
        // d, j and o are sent empty; a null version name is appended as "null".
        params.append("a=2&b=").append(context.getPackageName()).append("&c=").append(getVersionName(context)).append("&d=");
        params.append("&e=Android");
        params.append("&f=").append(getSystemPropertyInt("ro.build.version.sdk"));
        params.append("&g=zh_CN");
        params.append("&h=");

        Configuration newConfig = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // In landscape the height is written first, so landscape metrics of 1920 by 1080 are sent
        // as "1080x1920", the same text as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.append(Integer.toString(dm.heightPixels)).append("x").append(Integer.toString(
                    dm.widthPixels));
        } else {
            params.append(Integer.toString(dm.widthPixels)).append("x").append(Integer.toString(
                    dm.heightPixels));
        }

        params.append("&i=").append(android.os.Build.MODEL);
        params.append("&j=");
        params.append("&k=");
        // Below M the telephony device id is used unless it is all zeros, in which case ANDROID_ID
        // is used. With no device id, the Wi-Fi MAC address is used, or ANDROID_ID when Wi-Fi is
        // unavailable. From M on, ANDROID_ID is used. A null result is appended as "null".
        String android_id = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String deviceid = null;
            if (mTelephonyManager != null) {
                deviceid = mTelephonyManager.getDeviceId();
            }
            if (deviceid != null) {
                if (isAllZeros(deviceid)) {
                    android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    android_id = deviceid;
                }
            } else {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    WifiInfo winfo = wifi.getConnectionInfo();
                    if (winfo != null) {
                        android_id = winfo.getMacAddress();
                    } else {
                        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                } else {
                    android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
        } else {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        params.append(android_id).append("&l=");
        String imsi = "";
        // From API 23, without a telephony manager, or when the subscriber id is null, a fixed
        // default string is sent instead.
        if (android.os.Build.VERSION.SDK_INT >= 23 || mTelephonyManager == null) {
            imsi = "310260000000000";
        } else {
            imsi = mTelephonyManager.getSubscriberId();

            if (imsi == null) {
                imsi = "310260000000000";
            }
        }
        params.append(imsi);
        params.append("&m=460&n=00&o=&p=");
        // p is the active network's type constant, or -1 when there is no active network; cm must
        // not be null.
        if (cm.getActiveNetworkInfo() == null)
            params.append(-1);
        else
            params.append(cm.getActiveNetworkInfo().getType());
        String encryptParams = params.toString();
        String sendParams = "";
        if (encryptParams != null) {
            // r is the current millis with a random 0-9999 number appended without a separator,
            // e.g. millis 1000 and random 42 give "100042".
            int randomCode = (int) (Math.random() * 10000);
            sendParams = encryptParams + "&r=" + (String.valueOf(System.currentTimeMillis()) + String.valueOf(randomCode));
        }
        return sendParams;
    }

    /**
     * Returns null when the package lookup fails.
     */
    private static String getVersionName(Context context) {
        String versionname = null;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0/* no flags */);
            versionname = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionname;
    }

    /**
     * Returns -1 when the property is absent or the reflective call fails, including when the
     * static lookup left getIntMethod null.
     */
    private static int getSystemPropertyInt(String key) {
        int retval = -1;
        try {
            retval = (Integer) getIntMethod.invoke(systemPropertiesClass, key, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Also returns true for null or empty input; the only caller passes a non-null id.
     */
    private static boolean isAllZeros(String phoneId) {
        if (phoneId != null) {
            int size = phoneId.length();
            for (int i = 0; i < size; i++) {
                if (phoneId.charAt(i) != '0')
                    return false;
            }

        }

        return true;
    }

    /**
     * Set once by the static initializer below; both stay null if the class or its getInt method
     * cannot be resolved.
     */
    private static Class<?> systemPropertiesClass;
    private static Method getIntMethod;
    static {
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
            getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class, int.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
