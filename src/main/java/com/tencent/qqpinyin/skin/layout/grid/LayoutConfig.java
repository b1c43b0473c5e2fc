package com.tencent.qqpinyin.skin.layout.grid;

import android.graphics.Bitmap;

import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;

/**
 * The colours, font size and background of the current skin's keys, as the toolboard and the
 * indicator views read them. SkinConfigItem gives an ini skin's values, NightSkinStyle the night
 * ones and DefaultSkinStyle neutral ones.
 */
public interface LayoutConfig {
    int getPrimaryColor();

    int getSecondaryColor();

    int getAccentColor();

    int getBackgroundColor();

    int getHighlightColor();

    int getFontSize();

    int getAlpha();

    int getTextColor();

    Bitmap getBackgroundBitmap(ResourceProvider resourceProvider);
}
