/*
 * Font name, integer size and style, tied to a SkinLayout.
 */
package com.tencent.qqpinyin.skin.layout.grid;

public interface SkinFontSet
{
    String getFontName();

    int getFontSize();

    int getFontStyle();

    SkinLayout getLayout();
}
