package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A frame with a shadow under its children, set by colour, blur radius and x/y offset, and
 * optionally the corner radius and fill of the shape that casts it.
 */
public class ShadowLayout extends AutoShadowLayout {

    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShadowInfo(int color, float radius, float dx, float dy) {
        setShadowValues(color, radius, dx, dy);
    }

    public void setShadowInfo(int color, float radius, float dx, float dy, float cornerRadius, int fillColor) {
        mCornerRadius = cornerRadius;
        mFillColor = fillColor;
        setShadowValues(color, radius, dx, dy);
    }

    public void setShadow(int color, float radius, float dx, float dy) {
        setShadowValues(color, radius, dx, dy);
    }
}
