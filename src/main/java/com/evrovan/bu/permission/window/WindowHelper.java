/*
 * Makes an Activity's window full screen with no title, sized to match the screen and placed by
 * the given gravity. requestWindowFeature only succeeds before content is set, so callers invoke
 * this before setContentView, as BridgeActivity does.
 */
package com.evrovan.bu.permission.window;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class WindowHelper {
    public static void applyFullscreenWindow(Activity activity, int gravity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        activity.getWindow().setAttributes(attributes);
        activity.getWindow().setGravity(gravity);
    }
}
