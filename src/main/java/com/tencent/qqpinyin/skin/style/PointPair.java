/*
 * Holds two Points as a SkinPointPair and returns the same instances it was given, with no copying
 * or null checks.
 */
package com.tencent.qqpinyin.skin.style;

import android.graphics.Point;

import com.tencent.qqpinyin.skin.layout.grid.SkinPointPair;

public final class PointPair implements SkinPointPair {
    private Point first, second;

    public PointPair(Point first, Point second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Point getFirst() {
        return first;
    }

    @Override
    public Point getSecond() {
        return second;
    }
}
