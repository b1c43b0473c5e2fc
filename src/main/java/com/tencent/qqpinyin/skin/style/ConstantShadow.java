/*
 * SkinMetrics whose spacing is the radius given at construction and whose width and height are
 * always zero.
 */
package com.tencent.qqpinyin.skin.style;

import com.tencent.qqpinyin.skin.layout.grid.SkinMetrics;

public final class ConstantShadow implements SkinMetrics {
    private int radius;

    public ConstantShadow(int radius) {
        this.radius = radius;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getSpacing() {
        return radius;
    }
}
