/*
 * Night-mode LayoutConfig: primary, secondary and background share one constant and accent uses
 * another, each passed through NightMode.applyToColor, while highlight is returned unfiltered.
 * Font size, alpha and text colour match DefaultSkinStyle.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import android.graphics.Bitmap;

import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skin.layout.grid.LayoutConfig;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;

/**
 * 夜间模式的皮肤样式
 *
 */
public final class NightSkinStyle implements LayoutConfig {
    @Override
    public int getPrimaryColor() {
        return NightMode.applyToColor(0xff566376);
    }

    @Override
    public int getSecondaryColor() {
        return NightMode.applyToColor(0xff566376);
    }

    @Override
    public int getAccentColor() {
        return NightMode.applyToColor(0xff4196ef);
    }

    @Override
    public int getBackgroundColor() {
        return NightMode.applyToColor(0xff566376);
    }

    @Override
    public int getHighlightColor() {
        // Not filtered, unlike the bitmap below, which runs the same constant through
        // NightMode.applyToColor.
        return 0xffeff6f9;
    }

    @Override
    public Bitmap getBackgroundBitmap(ResourceProvider resourceProvider) {
        // Creates a new one-by-one pixel bitmap on every call; the resource provider is not used.
        return BitmapDrawableUtils.createSolidBitmap(NightMode.applyToColor(0xffeff6f9), 1, 1);
    }

    @Override
    public int getFontSize() {
        return 72;
    }

    @Override
    public int getAlpha() {
        return 0;
    }

    @Override
    public int getTextColor() {
        return 0;
    }
}
