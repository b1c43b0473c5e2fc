/*
 * Shared helpers for the dictionary requests: a fixed-width device key, the app's version name,
 * and a cached User-Agent string. DictItem is the record filled from the server's dictionary list
 * replies. DictListRequest and DictUploadRequest call buildDeviceKey and getVersionName in their
 * constructors, and call getUserAgent when building headers.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;

public class DictClientInfo {
    private static String userAgentCache = null;

    /**
     * Defaults are brand 2 and platform 5, the same values the request URLs send. Parsing
     * overwrites every field except reserved.
     */
    public static class DictItem {
        public String brand = String.valueOf(2);
        public String platform = String.valueOf(5);
        public String hid = "";     // 设备id
        public String md5 = "";
        public String uptime = "";
        public String url = "";
        public String reserved = "";
    }

    public static String buildDeviceKey(Context context) {
        String imei = com.tencent.qqpinyin.util.DeviceProfile.Holder.get(context).getImei();
        int imeiLength = 0;
        if (imei == null)
            imei = "";

        imeiLength = imei.length();
        // The IMEI is cut or right-padded with zeros to exactly 15 characters. For example,
        // "12345" becomes "12345" followed by ten zeros.
        if (imeiLength > 15) {
            imei = imei.substring(0, 15);
        } else if (imeiLength < 15) {
            imei += "00000000000000000000".substring(0, 15 - imeiLength);
        }

        String pid = ReportParamBuilder.getInstance(context).getProductId();
        int pidLength = 0;
        if (pid == null)
            pid = "";

        pidLength = pid.length();
        // The product id is forced to 17 characters the same way, so the returned key is always 32
        // characters long.
        if (pidLength > 17) {
            pid = pid.substring(0, 17);
        } else if (pidLength < 17) {
            pid += "00000000000000000000".substring(0, 17 - pidLength);
        }

        return imei + pid;
    }

    public static String getVersionName(Context context) {
        String pv = null;
        PackageInfo packageInfo = null;
        try {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            packageInfo = InstalledAppListMonitor.getPackageInfo(manager, packageName, 0);
            // When NameNotFoundException is caught, pv stays null and the method returns null.
            pv = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pv;
    }

    public static String getUserAgent(Context context) {
        // The value is computed once per process and kept in a static field. A failed lookup
        // therefore caches "qqandroid_ime/null" for the rest of the process.
        if (userAgentCache == null) {
            String pv = null;
            PackageInfo packageInfo = null;
            try {
                PackageManager manager = context.getPackageManager();
                String packageName = context.getPackageName();
                packageInfo = InstalledAppListMonitor.getPackageInfo(manager, packageName, 0);
                pv = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            userAgentCache = "qqandroid_ime/" + pv;
        }

        return userAgentCache;
    }
}
