/*
 * Text appearance values; getSize is deprecated, so any caller of it gets a compiler deprecation
 * warning.
 */
package com.tencent.qqpinyin.skin.layout.grid;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public interface SkinTextStyle
{
    int getAlpha();

    Rect getBounds();

    FloatRect getColor();

    String getFace();

    @Deprecated
    int getSize();

    Rect getPadding();
}
