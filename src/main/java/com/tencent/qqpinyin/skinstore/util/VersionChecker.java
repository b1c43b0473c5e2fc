/*
 * Decides whether a version string from the skin store is newer than the installed app by
 * stripping dots from both and comparing the results as integers.
 */
package com.tencent.qqpinyin.skinstore.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 皮肤商店版本检测
 */
public final class VersionChecker {

    public static boolean isNewerVersion(Context context, String versionNew) {
        boolean needUpdate = false;

        String appVersion = getAppVersion(context);
        if (TextUtils.isEmpty(appVersion)) {
            return false;
        }

        appVersion = appVersion.replace(".", "");
        versionNew = versionNew.replace(".", "");

        try {
            int intVersion = Integer.parseInt(appVersion);
            int intVersionNew = Integer.parseInt(versionNew);
            if (intVersion < intVersionNew) {
                needUpdate = true;
            }
        } catch (NumberFormatException e) {
            // Text that is not all digits, or a number too large for an int, counts as not newer.
            needUpdate = false;
        }

        return needUpdate;
    }

    private static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        String ret = "";
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            ret = pi.versionName;
            // A null versionName turns into text starting with null, which then fails to parse.
            ret = ret + "." + String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }
}
