/*
 * Item with an index, a count, Android Rect bounds and a settable label.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.graphics.Rect;

public interface SkinItem {
    void setLabel(String label);
    int getIndex();
    Rect getBounds();
    int getCount();
}
