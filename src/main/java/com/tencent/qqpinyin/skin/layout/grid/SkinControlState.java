/*
 * One state of a control: flags, name, SkinPalette, position and visibility.
 */
package com.tencent.qqpinyin.skin.layout.grid;

public interface SkinControlState
{
    int getFlags();

    String getName();

    SkinPalette getSkin();

    int getX();

    int getY();

    boolean isVisible();
}
