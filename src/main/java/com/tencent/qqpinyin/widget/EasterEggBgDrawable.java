/*
 * Fills its bounds with one solid color in a shape whose left end is rounded and whose right end
 * is square. The path is rebuilt in onBoundsChange whenever the bounds change, and draw only fills
 * that cached path. Requests to change alpha or the color filter are ignored.
 */
package com.tencent.qqpinyin.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class EasterEggBgDrawable extends Drawable {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Path mPath;
    private RectF mRectF;

    public EasterEggBgDrawable(int color) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPath = new Path();
        mRectF = new RectF();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mPath.reset();
        // For bounds (0, 0, 200, 40), centerY is 20, so both left corners get radius 20 and
        // together form a half circle; the array holds x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left.
        float y = bounds.centerY();
        // Round only the left corners, with a radius of half the height
        float r[] = new float[]{y, y, 0, 0, 0, 0, y, y};
        mRectF.set(bounds);
        mPath.addRoundRect(mRectF, r, Path.Direction.CCW);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Nothing to do with alpha.
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Nothing to do with color filter
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
