/*
 * Implements LayoutConfig with constant answers only, so no getter reads stored state or depends
 * on call order, and the resource provider passed to the bitmap getter is ignored.
 */
package com.tencent.qqpinyin.skin.config;

import android.graphics.Bitmap;

import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skin.layout.grid.LayoutConfig;

/**
 * Neutral style: every colour and the alpha are 0, no background bitmap (null) and a fixed font
 * size of 72.
 */
public final class DefaultSkinStyle implements LayoutConfig {

    @Override
    public int getPrimaryColor() {
        return 0;
    }

    @Override
    public int getSecondaryColor() {
        return 0;
    }

    @Override
    public int getAccentColor() {
        return 0;
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public int getHighlightColor() {
        return 0;
    }

    @Override
    public Bitmap getBackgroundBitmap(ResourceProvider resourceProvider) {
        // Callers get no bitmap here and must cope with null; NightSkinStyle builds a one-pixel
        // bitmap instead.
        return null;
    }

    @Override
    public int getFontSize() {
        // Same value as NightSkinStyle.getFontSize.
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
