package com.tencent.qqpinyin.common.api.util;

import android.content.Context;
import android.content.res.Configuration;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.immersionbar.BarConfig;

/**
 * Screen sizes in pixels.
 */
public final class ScreenUtils {

    /** Smallest screen width, in dp, from which a device counts as a tablet. */
    private static final int LARGE_SCREEN_DP = 600;

    private ScreenUtils() {
    }

    /** Width and height in the current orientation; with real set, system bars are counted. */
    public static int[] getScreenSize(Context context, boolean real) {
        return BarConfig.getScreenSize(context, real);
    }

    public static int[] getScreenSize(Context context) {
        return getScreenSize(context, true);
    }

    /** The shorter side of the whole screen. */
    public static int getMinScreenSize(Context context) {
        int[] size = getScreenSize(context, true);
        return Math.min(size[0], size[1]);
    }

    /** A tablet-sized screen: at least 600 dp on its shorter side. */
    public static boolean isLargeScreen() {
        Configuration config = QQPYInputMethodApplication.getApplictionContext().getResources().getConfiguration();
        return config.smallestScreenWidthDp >= LARGE_SCREEN_DP;
    }
}
