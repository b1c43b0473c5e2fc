/*
 * Integer width, height and spacing values.
 */
package com.tencent.qqpinyin.skin.layout.grid;

public interface SkinMetrics
{
    int getHeight();

    int getSpacing();

    int getWidth();
}
