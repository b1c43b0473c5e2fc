/*
 * Indexed table of RenderItem entries with an x, y offset and clearing.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface SkinRenderTable {
    int indexOfItem(RenderItem item);
    void clearItems();
    RenderItem getItemAt(int index);
    void setItemOffset(float x, float y);
}
