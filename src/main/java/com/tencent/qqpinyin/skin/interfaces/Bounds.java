/*
 * Position and size accessors; width is read as an int but set as a float, and height has no
 * setter.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface Bounds {
    float getY();
    void setX(float x);
    void setY(float y);
    float getX();
    float getHeight();
    int getWidth();
    void setWidth(float width);
}
