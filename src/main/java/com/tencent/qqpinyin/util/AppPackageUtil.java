/*
 * Wraps PackageManager and secure-settings lookups for this app or a named package: whether this
 * app is the default input method, version strings, install state, target SDK, and whether an
 * intent resolves to any activity. Each lookup goes through the InstalledAppListMonitor or
 * DeviceInfoMonitor wrappers instead of calling the framework directly. The methods share no
 * state. Package lookup failures are caught and turned into a fallback value such as "", false,
 * "6.0.0" or 0.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import com.evrovan.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.util.List;

public class AppPackageUtil {

    public static boolean isDefaultInputMethod(Context context) {
        // The secure setting holds the default input method's component id. A contains check on
        // the package name matches it whether or not a class part follows. A null setting gives
        // false.
        String defaultInputMethod = DeviceInfoMonitor.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (defaultInputMethod != null && defaultInputMethod.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    public static String getVersionName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo me = null;
        String version = "";
        try {
            me = InstalledAppListMonitor.getPackageInfo(pm, packageName,
                    PackageManager.GET_CONFIGURATIONS);
            // The result joins versionName and versionCode with a dot, so name "8.2.1" and code
            // 1234 give "8.2.1.1234". A missing package leaves "".
            version = me.versionName + "." + me.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    @Deprecated
    public static String getAppVersion(Context context) {
        String versionName = "";
        if (context != null) {
            try {
                PackageManager mPackageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                // Flags 0 asks only for basic package data, which is enough for the two version
                // fields.
                PackageInfo packageInfo = InstalledAppListMonitor.getPackageInfo(mPackageManager, packageName, 0);
                if (packageInfo != null) {
                    versionName = packageInfo.versionName + "." + packageInfo.versionCode;
                }
            } catch (Exception e) {
                // Any exception lands here, not only a missing package, and the result is reset to
                // "".
                versionName = "";
                e.printStackTrace();
            }
        }
        return versionName;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        PackageInfo packageInfo = null;
        try {
            // A missing package throws NameNotFoundException, which is swallowed. packageInfo then
            // stays null and the method returns false.
            packageInfo = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return packageInfo != null ? true : false;
    }

    @Deprecated
    public static String getAppVersionOrDefault(Context context) {
        PackageManager pm = context.getPackageManager();
        // "6.0.0" is returned when the lookup throws NameNotFoundException. Unlike getAppVersion,
        // the result is versionName alone, without the versionCode suffix.
        String me = "6.0.0";
        try {
            PackageInfo info = InstalledAppListMonitor.getPackageInfo(pm, context.getPackageName(), 0);
            me = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return me;
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> apps = null;
        // From API 23 (M), MATCH_ALL counts every matching activity, including ones without the
        // default category. Older releases query with MATCH_DEFAULT_ONLY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            apps = InstalledAppListMonitor.queryIntentActivities(pm, intent, PackageManager.MATCH_ALL);
        } else {
            apps = InstalledAppListMonitor.queryIntentActivities(pm, intent, PackageManager.MATCH_DEFAULT_ONLY);
        }

        // An empty result list means no activity resolves the intent, so the method returns false.
        if (CollectionUtils.isNotEmpty(apps)) {
            return true;
        } else {
            return false;
        }
    }

    public static int getTargetSdkVersion(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        PackageInfo me = null;
        // 0 stays as the result when the package is missing or getPackageInfo returns null.
        int targetVersion = 0;

        try {
            me = InstalledAppListMonitor.getPackageInfo(pm, packagename, 0);
            if (me != null) {
                targetVersion = me.applicationInfo.targetSdkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return targetVersion;
    }
}
