/*
 * Compares app versions using only the number after the last dot. getAppVersion joins the
 * installed versionName and versionCode with a dot, so that trailing segment is the versionCode.
 * isUpdateAvailable and isVersionLess pass both arguments through parseVersionCode and compare the
 * resulting ints. Empty or unparseable input yields false rather than an exception.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;

public class AppVersionUtils {
    /**
     * True only when the installed versionCode is strictly lower than the trailing number of
     * targetVersion. For example, installed "name.40" against "x.41" gives 40 < 41, so it returns
     * true.
     */
    public static boolean isUpdateAvailable(Context context, String targetVersion) {
        String currentVersion = getAppVersion(context);
        if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(targetVersion)) {
            return false;
        }
        try {
            int currentVersionCode = parseVersionCode(currentVersion);
            int targetVersionCode = parseVersionCode(targetVersion);
            return currentVersionCode < targetVersionCode;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = InstalledAppListMonitor.getPackageInfo(packageManager, context.getPackageName(), 16384);
            version = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            version = version + "." + String.valueOf(versionCode);
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            return version;
        }
    }

    public static boolean isVersionLess(String version1, String version2) {
        if (!TextUtils.isEmpty(version1) && !TextUtils.isEmpty(version2)) {
            try {
                int code1 = parseVersionCode(version1);
                int code2 = parseVersionCode(version2);
                return code1 < code2;
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Takes the text after the last dot, or the whole string if there is no dot: "a.b.42" gives 42
     * and "7" gives 7. Empty or non-numeric text gives 0, because the exception is caught here and
     * never reaches the callers' catch blocks.
     */
    private static int parseVersionCode(String versionStr) {
        int ret = 0;
        if (!TextUtils.isEmpty(versionStr)) {
            try {
                int index = versionStr.lastIndexOf(".");
                if (index != -1) {
                    versionStr = versionStr.substring(index + 1);
                }
                ret = Integer.parseInt(versionStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
