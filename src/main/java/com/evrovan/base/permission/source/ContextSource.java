/*
 * PermissionSource for a plain Context, used when no Activity is available. Launches go through
 * the application context. The rationale check, which Context does not offer, is attempted by
 * reflection on the PackageManager.
 */
package com.evrovan.base.permission.source;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public class ContextSource implements PermissionSource {
    private Context context;

    public ContextSource(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startActivity2(Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            (context).getApplicationContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // Looks for a public shouldShowRequestPermissionRationale(String) on the runtime
        // PackageManager class; getMethod finds only public methods.
        PackageManager packageManager = context.getPackageManager();
        Class<? extends PackageManager> clazz = packageManager.getClass();
        try {
            Method method = clazz.getMethod("shouldShowRequestPermissionRationale", String.class);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return (Boolean) method.invoke(packageManager, permission);
        } catch (Exception e) {

        }
        // Reached when the method is absent, the call throws, or it returns null, whose unboxing
        // throws inside the try; all of these give false.
        return false;
    }
}
