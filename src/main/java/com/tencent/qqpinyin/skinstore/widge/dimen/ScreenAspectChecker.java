/*
 * Works out once whether the screen's height-to-width ratio, taken from BarConfig's screen size,
 * reaches 1.97, and keeps the answer in a static field for later calls.
 */
package com.tencent.qqpinyin.skinstore.widge.dimen;

import android.content.Context;
import android.os.Build;

import com.tencent.qqpinyin.immersionbar.BarConfig;

/**
 * Checks whether the screen has a long aspect ratio (at least 1.97).
 */
public class ScreenAspectChecker {
    /**
     * Null until the first isTallScreen call; nothing in this class resets it afterwards.
     */
    private static Boolean cachedTallScreen;

    public static boolean isTallScreen(Context context) {
        boolean result = false;
        if (cachedTallScreen == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                result = false;
            } else {
                int[] screenSize = getScreenSize(context, true);
                // screenSize[1] is the height.
                if (screenSize[0] == 0) {
                    result = false;
                } else {
                    // Example: 2160/1080 = 2.0 counts as tall; 1920/1080 = 1.78 does not.
                    result = (screenSize[1] * 1.0f / screenSize[0]) >= 1.97f;
                }
            }
            cachedTallScreen = result;
        }
        return cachedTallScreen;
    }

    public static int[] getScreenSize(Context context, boolean landscape) {
        return BarConfig.getScreenSize(context, landscape);
    }
    
}
