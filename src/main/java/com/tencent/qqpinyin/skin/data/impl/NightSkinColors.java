/*
 * Supplies a fixed night-mode palette as a ColorSource. Most color getters pass a constant through
 * NightModeFilter.tintColor on every call, with nothing cached. The icon, mode, background and
 * foreground getters return 0. getResourceRef always throws UnsupportedOperationException, and
 * getBackgroundBitmap builds a solid bitmap in a tinted color.
 */
package com.tencent.qqpinyin.skin.data.impl;

import android.graphics.Bitmap;

/**
 * 夜间模式皮肤颜色适配器
 */
public class NightSkinColors implements com.tencent.qqpinyin.skin.data.api.ColorSource {

    @Override
    public int getNormalColor() {
        // The normal and pressed colors use the same tinted constant.
        return com.tencent.qqpinyin.night.NightModeFilter.tintColor(-11115658);
    }

    @Override
    public int getPressedColor() {
        return com.tencent.qqpinyin.night.NightModeFilter.tintColor(-11115658);
    }

    @Override
    public int getAccentColor() {
        return com.tencent.qqpinyin.night.NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int getBaseColor() {
        return com.tencent.qqpinyin.night.NightModeFilter.tintColor(-12828600);
    }

    @Override
    public int getMainColor() {
        return com.tencent.qqpinyin.night.NightModeFilter.tintColor(-1050887);
    }

    @Override
    public int getSourceColor() {
        // Unlike getMainColor, this returns the same constant without tinting.
        return -1050887;
    }

    @Override
    public int getHeight() {
        // Evaluates to 66; the value is a fixed number, not derived from any screen or skin
        // setting.
        return 57 + 9;
    }

    @Override
    public int getIconColor() {
        return 0;
    }

    @Override
    public int getColorMode() {
        return 0;
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public int getForegroundColor() {
        return 0;
    }

    @Override
    public com.tencent.qqpinyin.skin.ini.ResourceRef getResourceRef() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bitmap getBackgroundBitmap(com.tencent.qqpinyin.skin.interfaces.ImageManager assets) {
        // The bitmap size is fixed at 582 by 720, and the assets argument is not read by this
        // method.
        int width = 582;
        int height = 720;
        return com.tencent.qqpinyin.util.BitmapHelper.createSolidBitmap(
                com.tencent.qqpinyin.night.NightModeFilter.tintColor(-1841685),
                width, height);
    }
}
