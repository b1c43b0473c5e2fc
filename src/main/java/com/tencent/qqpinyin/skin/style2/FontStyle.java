/*
 * Adapts a parsed image spec and text style to the SkinHeader interface, so a skin entry can
 * report a key style, a font name and a color. Each getter reads the two specs given at
 * construction and falls back to a fixed value when one is absent.
 */
package com.tencent.qqpinyin.skin.style2;

import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.api.KeyInfo;
import com.tencent.qqpinyin.skin.data.api.SkinHeader;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.ImageSpec;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.TextStyle;

public class FontStyle implements SkinHeader {

    private ImageSpec style;
    private TextStyle textStyle;

    private Rect bounds;

    public FontStyle() {
    }

    public FontStyle(ImageSpec imageSpec, TextStyle labelStyle) {
        this.style = imageSpec;
        this.textStyle = labelStyle;
    }

    /**
     * Returns null without an image spec; otherwise each call wraps the spec in a fresh KeyStyle.
     */
    @Override
    public KeyInfo getKeyInfo() {
        if (style == null)
            return null;
        return new KeyStyle(style);
    }

    public void setBounds(Rect bounds){
        this.bounds = bounds;
    }

    /**
     * The fixed font name is used both when no text style was given and when its font name is null
     * or empty.
     */
    @Override
    public String getTitle() {
        if (textStyle == null || TextUtils.isEmpty(textStyle.fontName))
            return "微软雅黑";
        return textStyle.fontName;
    }

    /**
     * Reports the text style's normal color, or 0 without a text style.
     */
    @Override
    public int getIndex() {
        return textStyle == null ? 0 : textStyle.normalColor;
    }

}
