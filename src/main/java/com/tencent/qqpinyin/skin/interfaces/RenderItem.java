/*
 * Drawable item with an int priority, a height, a settable position, and drawItem, which paints
 * into an IQSCanvas within the given bounds and returns a boolean.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public interface RenderItem {
    int getPriority();
    void setPriority(int priority);
    int getItemHeight();
    boolean drawItem(IQSCanvas canvas, FloatRect bounds, Object state);
	void setPosition(float x,float y);
}
