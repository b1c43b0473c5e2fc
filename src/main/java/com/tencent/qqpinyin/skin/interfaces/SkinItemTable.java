/*
 * Table of MaskRule entries reached by name, by index or by SkinItem, with stepping to the next
 * entry, renaming and clearing.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.core.SkinTable.MaskRule;

public interface SkinItemTable {

    void setItemName(MaskRule rule, String name);
    MaskRule getItemByName(String name);
    int indexOfItem(SkinItem item);
    MaskRule getNextItem(MaskRule rule);
    SkinItem getItemAt(int index);
    int getItemIndex(MaskRule rule);
    void clearItems();
}
