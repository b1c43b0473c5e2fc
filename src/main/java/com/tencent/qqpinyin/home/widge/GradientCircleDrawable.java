/*
 * Draws a circle filled from its left edge to its right edge by the given colours, with an
 * optional plus sign. The circle's diameter is the given size, but it shrinks to fit the bounds
 * less the room needed for the shadow. onBoundsChange rebuilds the shader from the circle's
 * current horizontal extent. draw recomputes the same radius through getRadius on every call. The
 * shadow values change the paint, the radius margin and the intrinsic size.
 */
package com.tencent.qqpinyin.home.widge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A round button face: a circle of the given diameter filled with a left-to-right gradient of the
 * colors, with a plus sign of plusColor in its middle (none when plusColor is transparent) and an
 * optional shadow (drawn by a software layer).
 */
public class GradientCircleDrawable extends Drawable {

    private final int[] colors;
    private final int plusColor;
    private final int size;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint plusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;

    public GradientCircleDrawable(int[] colors, int plusColor, int size) {
        this.colors = colors;
        this.plusColor = plusColor;
        this.size = size;
        plusPaint.setColor(plusColor);
        plusPaint.setStyle(Paint.Style.STROKE);
        plusPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 4.5% of the size, at least 1 px; a size of 100 gives 4.5 px.
        plusPaint.setStrokeWidth(Math.max(1f, size * 0.045f));
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        // The shadow margins also enter getRadius, so a larger shadow makes the circle smaller
        // within the same bounds.
        circlePaint.setShadowLayer(radius, dx, dy, color);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        float cx = bounds.exactCenterX();
        float r = getRadius(bounds);
        // Two or more colours give a clamped gradient across the circle's width; one colour gives
        // a solid fill; null or no colours give a transparent fill.
        if (colors != null && colors.length > 1) {
            circlePaint.setShader(new LinearGradient(cx - r, 0, cx + r, 0, colors, null, Shader.TileMode.CLAMP));
        } else {
            circlePaint.setShader(null);
            circlePaint.setColor(colors != null && colors.length == 1 ? colors[0] : Color.TRANSPARENT);
        }
    }

    private float getRadius(Rect bounds) {
        // Room is half the shorter side, less the shadow radius, less the larger offset. For
        // example, bounds of 120x120 with shadow radius 6 and dy 4 give 60-6-4 = 50, so size 100
        // yields radius 50; a shadow radius of 10 would yield 46.
        float room = Math.min(bounds.width(), bounds.height()) / 2f
                - shadowRadius - Math.max(Math.abs(shadowDx), Math.abs(shadowDy));
        return Math.max(0f, Math.min(size / 2f, room));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float r = getRadius(bounds);
        canvas.drawCircle(cx, cy, r, circlePaint);
        // The plus sign is drawn only when its colour is not fully transparent.
        if (Color.alpha(plusColor) != 0) {
            float arm = r * 0.34f;
            canvas.drawLine(cx - arm, cy, cx + arm, cy, plusPaint);
            canvas.drawLine(cx, cy - arm, cx, cy + arm, plusPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // Adds room for the shadow on both sides. Size 100 with shadow radius 6 and dx 2 gives 100
        // + 16 = 116; the cast drops any fraction.
        return size + (int) (2 * (shadowRadius + Math.abs(shadowDx)));
    }

    @Override
    public int getIntrinsicHeight() {
        return size + (int) (2 * (shadowRadius + Math.abs(shadowDy)));
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        plusPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        plusPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners outside the circle are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
