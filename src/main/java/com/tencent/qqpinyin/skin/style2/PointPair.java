/*
 * Geometry over two points stored as given: getSize returns the first constructor argument and
 * getOffset the second, with no copy.
 */
package com.tencent.qqpinyin.skin.style2;

import android.graphics.Point;

import com.tencent.qqpinyin.skin.data.api.Geometry;

public class PointPair implements Geometry {
    private Point start;
    private Point end;

    public PointPair(Point start, Point end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public Point getSize() {
        return start;
    }

    @Override
    public Point getOffset() {
        return end;
    }
}
