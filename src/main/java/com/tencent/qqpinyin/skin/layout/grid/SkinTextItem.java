/*
 * A SkinComponent carrying text settings: alignment, font color and name, padding, and string
 * arrays of hints, values and labels.
 */
package com.tencent.qqpinyin.skin.layout.grid;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public interface SkinTextItem extends SkinComponent
{
    String getAlign();

    FloatRect getFontColor();

    String getFontName();

    String[] getHints();

    Rect getPadding();

    String[] getValues();

    String[] getLabels();
}
