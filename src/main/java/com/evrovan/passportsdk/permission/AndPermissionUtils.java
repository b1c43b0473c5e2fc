package com.evrovan.passportsdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evrovan.passportsdk.i.Action0;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions a sign-in needs.
 */
public class AndPermissionUtils {

    /**
     * Runs onGranted when all permissions are held. Otherwise the missing ones are requested under
     * requestCode and onDenied runs, since the sign-in can't go on without them; onRationale, when
     * given, runs first if the user refused them before.
     */
    public static void requestPermission(Activity activity, int requestCode, Action0 onRationale,
            Action0 onGranted, Action0 onDenied, String... permissions) {
        List<String> missing = new ArrayList<String>();
        boolean refusedBefore = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                refusedBefore |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            if (onGranted != null) {
                onGranted.call();
            }
            return;
        }
        if (refusedBefore && onRationale != null) {
            onRationale.call();
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        if (onDenied != null) {
            onDenied.call();
        }
    }
}
