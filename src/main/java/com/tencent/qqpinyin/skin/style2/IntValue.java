/*
 * Shadow with a fixed radius taken from the constructor and both offsets always 0.
 */
package com.tencent.qqpinyin.skin.style2;

import com.tencent.qqpinyin.skin.data.api.Shadow;

public class IntValue implements Shadow {
    private int value;

    public IntValue(int value) {
        this.value = value;
    }

    @Override
    public int getRadius() {
        return value;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }
}
