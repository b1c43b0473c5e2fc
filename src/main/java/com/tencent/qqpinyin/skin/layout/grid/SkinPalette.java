/*
 * Integer values given as one flat array, with a count and a stride.
 */
package com.tencent.qqpinyin.skin.layout.grid;

public interface SkinPalette
{
    int getCount();

    int getStride();

    int[] getValues();
}
