package com.tencent.qqpinyin.skin.config;

import android.graphics.Bitmap;

import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skin.layout.grid.LayoutConfig;

/**
 * Neutral layout: no padding, margins or radius, no background bitmap (null) and a fixed text size
 * of 72.
 */
public final class DefaultSkinStyle implements LayoutConfig {

    @Override
    public int getLeftPadding() {
        return 0;
    }

    @Override
    public int getRightPadding() {
        return 0;
    }

    @Override
    public int getTopPadding() {
        return 0;
    }

    @Override
    public int getBottomPadding() {
        return 0;
    }

    @Override
    public int getRadius() {
        return 0;
    }

    @Override
    public Bitmap getBackgroundBitmap(ResourceProvider resourceProvider) {
        // Callers must handle a null bitmap.
        return null;
    }

    @Override
    public int getTextSize() {
        return 72;
    }

    @Override
    public int getMarginStart() {
        return 0;
    }

    @Override
    public int getMarginEnd() {
        return 0;
    }
}
