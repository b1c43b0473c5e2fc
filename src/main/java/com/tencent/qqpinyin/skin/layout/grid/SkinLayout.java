/*
 * A named layout that gathers the metrics, palette, sizing and text settings its getters return.
 */
package com.tencent.qqpinyin.skin.layout.grid;

public interface SkinLayout
{
    String getName();

    SkinMetrics getMetrics();

    int[] getOffsets();

    SkinPalette getPalette();

    SkinPointPair getSize();

    SkinTextList getRegions();

    SkinTextStyle getTextStyle();

}
