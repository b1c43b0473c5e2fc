/*
 * A SkinPanel that also exposes arrays of image names and FloatRect colors.
 */
package com.tencent.qqpinyin.skin.layout.grid;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public interface SkinImagePanel extends SkinPanel
{
    FloatRect[] getImageColors();

    String[] getImageNames();
}
