package com.tencent.qqpinyin.skin.interfaces;

/**
 * Items are found by index. setItemOffset shifts all of them by (x, y).
 */
public interface SkinRenderTable {
    int indexOfItem(Drawable2 item);
    void clearItems();
    Drawable2 getItemAt(int index);
    void setItemOffset(float x, float y);
}
