/*
 * Lists the built-in skins as parallel arrays: entry i of SKIN_FILE_NAMES pairs with opaque ARGB
 * color i of SKIN_COLORS, and SKIN_COUNT equals both lengths.
 */
package com.tencent.qqpinyin.media;

public class SkinConstants {

    public static final String[] SKIN_FILE_NAMES = {
            "skin_black.qis",
            "skin_white.qis",
            "skin_red.qis",
            "skin_yellow.qis",
            "skin_blue.qis",
            "skin_green.qis",
            "skin_purple.qis"
    };
    public static final int[] SKIN_COLORS = {
            0xFF000000,
            0xFFFFFFFF,
            0xFFFF0000,
            0xFFFFFF00,
            0xFF0000FF,
            0xFF00FF00,
            0xFFB450CA,
    };
    public static final int SKIN_COUNT = 7;
}
