/*
 * Callbacks that BalloonTouchView forwards touch events, drawing and height queries to.
 */
package com.tencent.qqpinyin.client.balloon;

import android.graphics.Canvas;
import android.graphics.Point;

public interface BalloonRenderer {
    void onDetach();

    void onCancel();

    void onTouchDown(Point p);

    void onTouchMove(Point point, int scale);

    void onTouchUp();

    void onOutside();

    void draw(Canvas canvas);

    int getViewHeight();
}
