/*
 * Paints a white rectangle whose paint carries a shadow layer. The rectangle is inset from the
 * left, top and right edges of the bounds, so the shadow falls inside them.
 */
package com.tencent.qqpinyin.home.widge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A white panel with a soft shadow around it (radius, offset and color as given), drawn inside its
 * bounds so the shadow shows; needs a software layer.
 */
public class ShadowBubbleDrawable extends Drawable {

    private final float shadowRadius;
    private final float shadowDx;
    private final float shadowDy;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadowBubbleDrawable(float shadowRadius, float dx, float dy, int shadowColor) {
        this.shadowRadius = shadowRadius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float inset = shadowRadius;
        // Left inset is radius minus dx, top inset is radius minus dy, and right inset is radius
        // plus dx, each floored at 0; the bottom stays at the bounds. Radius 10, dx 0 and dy 3
        // give insets of 10, 7 and 10.
        canvas.drawRect(b.left + Math.max(0, inset - shadowDx), b.top + Math.max(0, inset - shadowDy),
                b.right - Math.max(0, inset + shadowDx), b.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
