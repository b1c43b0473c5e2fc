package com.tencent.qqpinyin.util;

/**
 * The screen size in portrait orientation, whichever way the device is held: the width is the
 * shorter side and the height the longer one.
 */
public class DisplayUtil {

    public static float getScreenWidth(int widthPixels, int heightPixels) {
        return Math.min(widthPixels, heightPixels);
    }

    public static float getScreenHeight(int widthPixels, int heightPixels) {
        return Math.max(widthPixels, heightPixels);
    }
}
