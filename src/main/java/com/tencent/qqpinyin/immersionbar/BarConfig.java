package com.tencent.qqpinyin.immersionbar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Sizes of the screen and the system bars.
 */
public class BarConfig {

    /**
     * The screen's width and height in pixels, in the current orientation. With real set, the
     * areas taken by the system bars are counted too.
     */
    public static int[] getScreenSize(Context context, boolean real) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            metrics = context.getResources().getDisplayMetrics();
        } else {
            Display display = windowManager.getDefaultDisplay();
            if (real) {
                display.getRealMetrics(metrics);
            } else {
                display.getMetrics(metrics);
            }
        }
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The status bar's height in pixels, 0 when the system declares none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
