/*
 * Read-only view of one control's flags and its geometry in integer and float rectangles. It also
 * gives the control's identity and icon, its SkinLayout, and a SkinControlState looked up by zone
 * index.
 */
package com.tencent.qqpinyin.skin.layout.grid;

import android.graphics.Rect;
import android.graphics.RectF;

public interface SkinControl
{

    boolean isEnabled();

    boolean isVisible();

    Rect getBounds();

    int getHeight();

    String getIconName();

    String getId();

    SkinLayout getLayout();

    RectF getTextBounds();

    int getType();

    int getWidth();

    int getX();

    int getY();

    RectF getMarginBounds();

    RectF getPressedBounds();

    boolean isPressed();

    SkinControlState getState(int zoneIndex);
}
