package com.tencent.qqpinyin.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The background of a popup list: a rectangle (shape 0) or rounded rectangle (shape 1) in the
 * background colour with a blurred, offset shadow around it, and divider lines in the divider
 * colour between its list items.
 */
public class ShadowDrawable extends Drawable {

    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_ROUND = 1;

    private final int shape;
    private final float shapeRadius;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect;
    private int listItemCount;

    public ShadowDrawable(int shape, int bgColor, int dividerColor, int shapeRadius, int shadowColor,
            int shadowRadius, int offsetX, int offsetY) {
        this.shape = shape;
        this.shapeRadius = shapeRadius;
        bgPaint.setColor(bgColor);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(1);
        shadowPaint.setColor(bgColor);
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
    }

    /** The shape's rectangle inside the bounds; the rest is left for the shadow. */
    public void setRect(int left, int top, int right, int bottom) {
        rect = new RectF(left, top, right, bottom);
        invalidateSelf();
    }

    /** Number of equal rows; a divider is drawn between each two. */
    public void setListItemCount(int count) {
        listItemCount = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF r = rect != null ? rect : new RectF(getBounds());
        if (shape == SHAPE_ROUND) {
            canvas.drawRoundRect(r, shapeRadius, shapeRadius, shadowPaint);
            canvas.drawRoundRect(r, shapeRadius, shapeRadius, bgPaint);
        } else {
            canvas.drawRect(r, shadowPaint);
            canvas.drawRect(r, bgPaint);
        }
        if (listItemCount > 1) {
            float rowHeight = r.height() / listItemCount;
            for (int i = 1; i < listItemCount; i++) {
                float y = r.top + i * rowHeight;
                canvas.drawLine(r.left, y, r.right, y, dividerPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        bgPaint.setAlpha(alpha);
        shadowPaint.setAlpha(alpha);
        dividerPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bgPaint.setColorFilter(colorFilter);
        dividerPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
