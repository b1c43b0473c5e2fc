/*
 * Indexed list of DrawElements that can be resized and laid out again.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface ItemList {
    DrawElement getItem(int index);

    int indexOfItem(DrawElement drawElement);

    void relayout();

    void setSize(float width, float height);
}
