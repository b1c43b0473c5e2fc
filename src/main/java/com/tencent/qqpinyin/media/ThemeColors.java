package com.tencent.qqpinyin.media;

/**
 * The background colour of each built-in colour skin (as SkinConstants.SKIN_COLORS, same order),
 * and the text colour that reads well on it: white on the dark ones, black on the light ones.
 */
public class ThemeColors {
    public static final int[] colors = SkinConstants.SKIN_COLORS;

    public static final int[] defaultTextColors = {
            0xFFFFFFFF,
            0xFF000000,
            0xFFFFFFFF,
            0xFF000000,
            0xFFFFFFFF,
            0xFF000000,
            0xFFFFFFFF,
    };
}
