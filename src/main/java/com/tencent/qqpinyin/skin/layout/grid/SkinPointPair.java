/*
 * Two android.graphics.Point values, returned as first and second.
 */
package com.tencent.qqpinyin.skin.layout.grid;

import android.graphics.Point;

public interface SkinPointPair
{
    Point getFirst();

    Point getSecond();
}
