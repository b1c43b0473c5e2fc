/*
 * Six SkinControl values, one for each state that its getters name.
 */
package com.tencent.qqpinyin.skin.layout.grid;

public interface SkinStateSet
{
    SkinControl getDisabled();

    SkinControl getFocused();

    SkinControl getNormal();

    SkinControl getNormalOn();

    SkinControl getPressed();

    SkinControl getPressedOn();
}
