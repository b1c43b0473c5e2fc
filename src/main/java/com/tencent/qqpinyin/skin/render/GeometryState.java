/*
 * Holds a rectangle's position and size, filled from a SkinPalette by load and read or adjusted
 * through the Bounds accessors; the host is stored but never read here.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.interfaces.Bounds;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinPalette;

public final class GeometryState implements Bounds {
    private float x, y;
    private int width;
    private float height;
    private SkinHost host;

    public GeometryState(SkinHost host) {
        this.host = host;
    }

    /**
     * x and y come from the first two palette values, width from the stride and height from the
     * count, so the values array must hold at least two entries.
     */
    public void load(SkinPalette skinPalette) {
        int[] arr = skinPalette.getValues();
        x = arr[0];
        y = arr[1];
        width = skinPalette.getStride();
        height = skinPalette.getCount();
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setX(float x) {
        this.x = x;
    }

    @Override
    public void setY(float y) {
        this.y = y;
    }

    @Override
    public void setWidth(float width) {
        this.width = (int) width;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof GeometryState))
                return false;
            GeometryState other = (GeometryState)obj;
            if (width != other.width || x != other.x
                || y != other.y
                || height != other.height)
                return false;
        }
        return true;
    }

}
