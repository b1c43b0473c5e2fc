package com.tencent.qqpinyin.tinker.util;

import com.tencent.qqpinyin.tinker.config.TinkerConfig;

/**
 * Keeps whether the keyboard is typing into another app rather than into this app's own screens.
 * While it is, the process stays alive behind that app, so with patching on the bitmap caches are
 * dropped when the keyboard hides, keeping the process small enough to be kept and patched.
 */
public class TinkerHelper {

    private static volatile boolean otherAppEditing;

    public static void setOtherAppEditing(boolean editing) {
        otherAppEditing = editing;
    }

    public static boolean needClearBitmapCache() {
        return TinkerConfig.isEnabled() && otherAppEditing;
    }
}
