/*
 * Entry point that builds a PermissionRequester from an Activity, a support Fragment or any
 * Context. Each overload wraps its argument in the matching PermissionSource and returns a new
 * DefaultPermissionRequester.
 */
package com.evrovan.bu.permission;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.evrovan.base.permission.PermissionBase;
import com.evrovan.base.permission.PermissionRequester;
import com.evrovan.base.permission.source.ActivitySource;
import com.evrovan.base.permission.source.ContextSource;
import com.evrovan.base.permission.source.FragmentSource;

public class PermissionManager extends PermissionBase {

    /**
     * Java picks the overload by static type, so an Activity declared as Context lands here; the
     * instanceof check still gives it an ActivitySource, and anything else gets a ContextSource.
     */
    public static PermissionRequester from(Context context) {
        if (context instanceof Activity) {
            return new DefaultPermissionRequester(new ActivitySource((Activity) context));
        }
        return new DefaultPermissionRequester(new ContextSource(context));
    }

    public static PermissionRequester from(Fragment fragment) {
        return new DefaultPermissionRequester(new FragmentSource(fragment));
    }

    public static PermissionRequester from(Activity activity) {
        return new DefaultPermissionRequester(new ActivitySource(activity));
    }
}
