/*
 * Collects app and device details into a URL-style query string with single-letter keys.
 * getDeviceInfo first stores the context and the two system managers in static fields, and every
 * private reader uses those fields, so it must run before any of them. The device and subscriber
 * IDs depend on the platform level and fall back to other values when the telephony data is
 * missing. appendRandomId then adds an "r" key to a string built earlier. All state is static and
 * shared by every caller.
 */
package com.evrovan.speech.utils;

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

public final class DeviceInfo {

    /**
     * Set on each getDeviceInfo call and read by the private helpers below; a later call with
     * other objects replaces them for every caller.
     */
    private static Context appContext;
    private static TelephonyManager telephonyManager;
    private static ConnectivityManager connectivityManager;
    /**
     * Reflection cache for the hidden SystemProperties.getInt, looked up once on first use and
     * reused by later calls.
     */
    private static Class<?> systemPropertiesClass = null;
    private static Method getIntMethod = null;

    public static String getDeviceInfo(Context context,
                                       TelephonyManager telephonyManager, ConnectivityManager connectivityManager) {
        appContext = context;
        DeviceInfo.telephonyManager = telephonyManager;
        DeviceInfo.connectivityManager = connectivityManager;
        String devinfo = "versionName:" + getVersionName();
        devinfo += "sdkVersion:" + getSystemPropertyInt("ro.build.version.sdk");
        devinfo += "sysResolution:" + getResolution(); // sys display size
        devinfo += "phoneType:" + Build.MODEL; // phone
        devinfo += "imei:" + getDeviceId();
        devinfo += "imsi:" + getSubscriberId();
        devinfo += "networkType:" + getNetworkType();
        devinfo += "randomID:" + generateRandomId();

        StringBuilder builder = new StringBuilder();
        // Keys d, j and o are sent empty. Locale, MCC and MNC are fixed values rather than read
        // from the device. A null version name is appended as the text "null".
        builder.append("a=2&b=").append(context.getPackageName())
                .append("&c=").append(getVersionName())
                .append("&d=")
                .append("&e=Android")
                .append("&f=")
                .append(getSystemPropertyInt("ro.build.version.sdk"))
                .append("&g=zh_CN") // locale
                .append("&h=").append(getResolution())
                .append("&i=").append(Build.MODEL)
                .append("&j=")
                .append("&k=").append(getDeviceId())
                .append("&l=").append(getSubscriberId())
                .append("&m=460") // MCC (Mobile Country Code)
                .append("&n=00") // MNC (Mobile Network Code).
                .append("&o=")
                .append("&p=").append(getNetworkType());
        return builder.toString();
    }

    /**
     * A null input yields an empty string, not a string holding only the r key. Example: time
     * 123456 and random 42 give "&r=12345642". The random part is not zero-padded, so the ID
     * length varies.
     */
    public static String appendRandomId(String devinfo) {
        if (devinfo != null) {
            return devinfo + "&r=" + generateRandomId();
        }
        return "";
    }

    /**
     * Returns null if the package manager cannot find this app's own package name.
     */
    private static String getVersionName() {
        String version = null;
        try {
            final PackageManager packageManager = appContext
                    .getPackageManager();

            PackageInfo mPackageInfo = packageManager.getPackageInfo(
                    appContext.getPackageName(), 0);
            version = mPackageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
        }

        return version;
    }

    /**
     * Reads an integer system property through reflection.
     *
     * @param propertyName name of the system property
     * @return the property value, or -1 if it cannot be read
     */
    private static int getSystemPropertyInt(String propertyName) {

        // -1 is also the default passed to getInt, so a missing property and a failed reflective
        // call both return -1.
        int systemPropertyInt = -1;
        try {

            // If the lookup throws, getIntMethod stays null. The invoke below then throws, that
            // exception is caught, and -1 is returned.
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class
                        .forName("android.os.SystemProperties");
                getIntMethod = systemPropertiesClass.getDeclaredMethod(
                        "getInt", new Class[]{String.class, int.class});
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {

            // getInt is static, so the receiver argument is ignored.
            systemPropertyInt = (Integer) getIntMethod.invoke(
                    systemPropertiesClass, new Object[]{propertyName,
                            systemPropertyInt});

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return systemPropertyInt;

    }

    private static String getResolution() {

        Configuration cf = appContext.getResources().getConfiguration();
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();

        int ori = cf.orientation; // 获取屏幕方向

        // In landscape, width and height are swapped so that the string keeps portrait order.
        // Example: a 1920 wide, 1080 high landscape display gives "1080x1920".
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {

            return Integer.toString(metrics.heightPixels) + "x"
                    + Integer.toString(metrics.widthPixels);
        } else {
            return Integer.toString(metrics.widthPixels) + "x"
                    + Integer.toString(metrics.heightPixels);
        }
    }

    private static String getDeviceId() {

        String deviceId = null;

        // From M on, ANDROID_ID is used directly. Older levels try the telephony ID first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deviceId = Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            if (telephonyManager != null
                    && (deviceId = telephonyManager.getDeviceId()) != null) {

            } else {
                deviceId = null;
            }
            if (deviceId != null) {
                // An ID made only of '0' characters, or an empty one because the loop then never
                // runs, is replaced with ANDROID_ID.
                boolean isZero = true;
                if (deviceId != null) {
                    int len = deviceId.length();
                    for (int i = 0; i < len; i++) {
                        if (deviceId.charAt(i) != '0') {
                            isZero = false;
                            break;
                        }
                    }
                }
                if (isZero) {
                    deviceId = getAndroidId();
                }
            } else {
                // With no telephony ID, the Wi-Fi MAC address is returned as is. ANDROID_ID is
                // used only when the Wi-Fi service or its connection info is null.
                WifiManager wm = (WifiManager) appContext
                        .getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    WifiInfo wi = wm.getConnectionInfo();
                    if (wi != null) {
                        return wi.getMacAddress();
                    }
                }

                deviceId = getAndroidId();
            }
        }

        return deviceId;
    }

    private static String getAndroidId() {
        return Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * @return TelephonyManager.getSubscriberId() value, or a default value
     */
    private static String getSubscriberId() {
        String subscriberId = null;

        // Android 6.0及以上使用默认值
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            subscriberId = "310260000000000";
        } else {
            // A missing telephony manager or a null subscriber ID falls back to the same constant
            // used from M on.
            if (telephonyManager != null
                    && (subscriberId = telephonyManager.getSubscriberId()) != null) {

            } else {
                subscriberId = "310260000000000";
            }
        }

        return subscriberId;
    }

    private static int getNetworkType() {

        if (connectivityManager == null) {
            return 0;
        }

        // Returns a ConnectivityManager network type constant for the active network, -1 when
        // there is none, and 0 when no manager was given.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().getType();
        } else {
            return -1;
        }
    }

    /**
     * The current time in milliseconds followed by a random integer from 0 to 9999.
     */
    private static String generateRandomId() {
        int randomInt = (int) (Math.random() * 10000);
        return String.valueOf(System.currentTimeMillis())
                + String.valueOf(randomInt);
    }
}
