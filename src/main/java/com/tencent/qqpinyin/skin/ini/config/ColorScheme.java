/*
 * Holds six int values that SkinStyleBuilder fills in and exposes them through the ColorSource
 * interface. Several getters share one field: the normal value feeds getNormalColor and
 * getBaseColor, the pressed value feeds getPressedColor and getAccentColor, and the text value
 * feeds getMainColor and getSourceColor. The stored fields are never tinted, so the night filter
 * is applied anew on every read. The remaining interface members ignore the fields: they return
 * constants, throw, or load one fixed bitmap name.
 */
package com.tencent.qqpinyin.skin.ini.config;

import android.graphics.Bitmap;

import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.skin.data.api.ColorSource;
import com.tencent.qqpinyin.skin.ini.ResourceRef;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;

/**
 * Colors are filled in by SkinStyleBuilder. The colour getters pass through
 * NightModeFilter.tintColor, while getSourceColor and getBackgroundColor return raw values.
 */
public class ColorScheme implements ColorSource {
    private int normalColor;
    private int pressedColor;
    private int textColor;
    private int cornerRadius;
    private int iconColor;
    /**
     * Read only through getForegroundColor.
     */
    private int shadowColor;


    //region ColorSource

    @Override
    public int getNormalColor() {
        return NightModeFilter.tintColor(normalColor);
    }

    @Override
    public int getPressedColor() {
        return NightModeFilter.tintColor(pressedColor);
    }

    @Override
    public int getAccentColor() {
        // Reads the same field as getPressedColor, so setPressedColor changes both results.
        return NightModeFilter.tintColor(pressedColor);
    }

    @Override
    public int getMainColor() {
        return NightModeFilter.tintColor(textColor);
    }

    @Override
    public int getSourceColor() {
        // Untinted counterpart of getMainColor, so the two can differ whenever the night filter
        // changes the value.
        return textColor;
    }

    @Override
    public int getBackgroundColor() {
        // Returns the value stored by setCornerRadius; SkinStyleBuilder stores the theme's
        // composing color there.
        return cornerRadius;
    }

    @Override
    public ResourceRef getResourceRef() {
        // This scheme carries no resource reference, so any caller that reaches this gets an
        // exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getHeight() {
        // Fixed value that does not depend on any stored field.
        return 66;
    }

    @Override
    public int getColorMode() {
        return 0;
    }

    @Override
    public int getIconColor() {
        return NightModeFilter.tintColor(iconColor);
    }

    @Override
    public int getForegroundColor() {
        return NightModeFilter.tintColor(shadowColor);
    }

    @Override
    public int getBaseColor() {
        return NightModeFilter.tintColor(normalColor);
    }

    @Override
    public Bitmap getBackgroundBitmap(ImageManager imageManager) {
        // Loads one fixed file name through the ImageManager the caller passes in.
        return imageManager.loadSkinBitmap("background_portrait.png");
    }

    //endregion

    public void setNormalColor(int normalColor) {
        // Stored raw; the tint is applied only on read.
        this.normalColor =normalColor;
    }

    public void setPressedColor(int pressed) {
        this.pressedColor = pressed;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setIconColor(int color) {
        this.iconColor = color;
    }

    public void setShadowColor(int textColor2) {
        this.shadowColor = textColor2;
    }

}
