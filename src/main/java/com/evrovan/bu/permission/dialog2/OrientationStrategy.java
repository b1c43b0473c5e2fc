/*
 * PermissionHandler that chooses by screen orientation. In portrait it calls the listener's start
 * at once with no prompt; in landscape it hands off to a new DialogStrategy. The orientation is
 * re-read from the configuration on each request and stored in a static flag that all instances
 * share and isPortrait exposes.
 */
package com.evrovan.bu.permission.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.IBinder;

import com.evrovan.base.permission.PermissionHandler;
import com.evrovan.base.permission.action.ActionListener;

public class OrientationStrategy extends PermissionHandler {
    /**
     * Starts true, so isPortrait reports portrait until a request has read the configuration.
     */
    private static boolean portrait = true;

    public OrientationStrategy(String rationale, String permission) {
        this.rationale = rationale;
        this.permission = permission;
    }

    @Override
    public void requestFromActivity(Activity activity, ActionListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        // Example: a landscape activity sets the flag to false and goes to
        // DialogStrategy.requestFromActivity; a portrait one goes through requestFromWindow, which
        // re-reads the same value and starts the listener.
        portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait()) {
            requestFromWindow(activity, null, listener);
        } else {
            new DialogStrategy(rationale, permission).requestFromActivity(activity, listener);
        }
    }

    @Override
    public void requestFromWindow(Context context, IBinder windowToken, ActionListener listener) {
        // A null context keeps the stored orientation, so the choice falls back to the last
        // request's result or to the default true.
        if (context != null) {
            portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
        if (listener != null) {
            if (isPortrait()) {
                listener.start();
            } else {
                // In landscape, DialogStrategy receives the same context and window token.
                new DialogStrategy(rationale, permission).requestFromWindow(context, windowToken, listener);
            }
        }
    }

    public static boolean isPortrait() {
        return portrait;
    }
}
