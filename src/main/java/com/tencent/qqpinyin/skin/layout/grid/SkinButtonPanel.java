/*
 * A SkinPanel that also exposes a title and a subtitle, each with its own FloatRect color.
 */
package com.tencent.qqpinyin.skin.layout.grid;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public interface SkinButtonPanel extends SkinPanel
{
    String getSubtitle();

    FloatRect getSubtitleColor();

    FloatRect getTitleColor();

    String getTitle();
}
