/*
 * Slot container of AbstractPanel controls: add, move and resize slots by index, query state by
 * flags, and read the current panel plus the first and last KeyboardTypeItem.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.layout2.SoftKeyboardManager.KeyboardTypeItem;

public interface InputSink {
    AbstractPanel getSlotAt(int index, int flags);
    void moveSlot(int from, int to);
    void resizeSlot(int index, int width);
    KeyboardTypeItem getFirstSlot();
    int getSlotState(int flags);
    void addSlot(AbstractPanel ctrl);
    AbstractPanel getCurrentSlot();
    KeyboardTypeItem getLastSlot();
}
