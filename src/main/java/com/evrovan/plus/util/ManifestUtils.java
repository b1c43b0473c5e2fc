/*
 * Reads the app's own package info with its requested permissions and reports whether the given
 * name is in that list. A package that cannot be found is logged and gives false.
 */
package com.evrovan.plus.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;

public class ManifestUtils {

    /** True when the app's manifest asks for the permission (whether granted or not). */
    public static boolean hasPermission(Context context, String permission) {
        try {
            PackageInfo info = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(),
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // A manifest with no uses-permission entries leaves the array null, so that case
            // returns false without looping.
            if (info.requestedPermissions == null) {
                return false;
            }
            for (String requested : info.requestedPermissions) {
                // The match is exact and case-sensitive; a null permission never matches.
                if (requested.equals(permission)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.i("ManifestUtils", "package not found: " + e.getMessage());
        }
        return false;
    }
}
