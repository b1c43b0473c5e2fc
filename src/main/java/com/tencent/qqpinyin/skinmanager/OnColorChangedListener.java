/*
 * Callback through which a color picker reports the color the user chose.
 */
package com.tencent.qqpinyin.skinmanager;

interface OnColorChangedListener {
    void colorChanged(int color);
}
