/*
 * A SkinComponent holding SkinLayer items, with minimum size, spacing, orientation and group name.
 */
package com.tencent.qqpinyin.skin.layout.grid;

public interface SkinGroup extends SkinComponent
{
    int getMinWidth();

    int getMinHeight();

    SkinLayer[] getItems();

    int getSpacing();

    int getOrientation();

    String getGroupName();
}
