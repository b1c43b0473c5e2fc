/*
 * A mutable Geometry that holds a name, a size and an offset. The size and offset can each be set
 * from ints or from strings, and the strings go through UiUtils.parseIntOrZero. Each setter stores
 * a new Point.
 */
package com.tencent.qqpinyin.skin.data.impl;

import android.graphics.Point;

import com.tencent.qqpinyin.skin.data.api.Geometry;
import com.tencent.qqpinyin.util.UiUtils;

public class SkinGeometry implements Geometry {

    private String name;
    private Point size;
    private Point offset;


    public void setName(String n) {
        this.name = n;
    }

    /**
     * Returns null until one of the setSize overloads has run.
     */
    @Override
    public Point getSize() {
        return this.size;
    }

    /**
     * Width and height text are parsed separately and the result is stored as a new Point.
     */
    public void setSize(String width, String height) {
        this.size = new Point(UiUtils.parseIntOrZero(width),
                UiUtils.parseIntOrZero(height));
    }

    public void setSize(int x, int y) {
        this.size = new Point(x, y);
    }

    public void setOffset(int x, int y) {
        this.offset = new Point(x, y);
    }

    /**
     * Returns null until one of the setOffset overloads has run.
     */
    @Override
    public Point getOffset() {
        return this.offset;
    }

    public void setOffset(String x, String y) {
        this.offset = new Point(UiUtils.parseIntOrZero(x),
                UiUtils.parseIntOrZero(y));
    }

}
