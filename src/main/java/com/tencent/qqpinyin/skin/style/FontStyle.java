/*
 * Adapts a parsed ImageStyle and TextStyle pair to SkinFontSet, filling gaps with fixed defaults;
 * either part may be null. getLayout wraps the image data in a new KeyShapeStyle on each call, or
 * returns null without it.
 */
package com.tencent.qqpinyin.skin.style;

import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.layout.grid.SkinFontSet;
import com.tencent.qqpinyin.skin.layout.grid.SkinLayout;

public final class FontStyle implements SkinFontSet {
    private SkinIniReader.ImageStyle bgData;
    private SkinIniReader.TextStyle textStyle;
    private Rect bounds;

    public FontStyle(SkinIniReader.ImageStyle bgData, SkinIniReader.TextStyle textStyle) {
        this.bgData = bgData;
        this.textStyle = textStyle;
    }

    public FontStyle() {
    }

    @Override
    public SkinLayout getLayout() {
        return bgData == null ? null : new KeyShapeStyle(bgData);
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public String getFontName() {
        return textStyle != null && !TextUtils.isEmpty(textStyle.fontName) ? textStyle.fontName : "微软雅黑";
    }

    @Override
    public int getFontSize() {
        // Sizes of zero or below count as unset and fall back to 46, the same as a missing text
        // style.
        return textStyle != null && textStyle.size > 0 ? textStyle.size : 46;
    }

    @Override
    public int getFontStyle() {
        return textStyle != null ? textStyle.color : 0;
    }
}
