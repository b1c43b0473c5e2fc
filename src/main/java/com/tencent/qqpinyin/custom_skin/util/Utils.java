package com.tencent.qqpinyin.custom_skin.util;

import android.os.Build;

/** Platform checks of the image loading. */
public class Utils {

    /** Android 3.0 and later, where a fling no longer needs loading paused. */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
