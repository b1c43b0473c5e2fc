/*
 * Contract for a drawable skin item that draws into a canvas rectangle, reports its size, and
 * takes a position and a state.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public interface DrawElement {
    boolean draw(IQSCanvas canvas, FloatRect rect, Object data);

    int getHeight();

    int getWidth();

    void setPosition(float x, float y);

    void setState(int state);
}
