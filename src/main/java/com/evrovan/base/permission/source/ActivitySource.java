/*
 * PermissionSource backed by an Activity, which is both the context it returns and the object
 * asked about rationale.
 */
package com.evrovan.base.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ActivitySource implements PermissionSource {

    private Activity activity;

    public ActivitySource(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startActivity2(Intent intent) {
        try {
            // NEW_TASK is added because the launch goes through the Application context rather
            // than the activity; any failure is swallowed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            (activity).getApplication().startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        // Runtime permissions and this Activity method arrive with API 23, so older devices always
        // get false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
