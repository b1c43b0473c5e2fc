/*
 * Fills a shape made of a circular cap on top of a rectangle whose bottom corners are rounded.
 * draw centres a circle of radius mRadius over the bounds and adds the arc cut off by the bounds'
 * width. It then adds the rectangle from that chord down to the bottom of the bounds and fills
 * both contours with one paint.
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

public class ArcRectangleDrawable extends Drawable {
    private float[] radii;
    private Paint mPaint;
    private Path mPath;
    private RectF mRectF;
    private int mRadius;

    public ArcRectangleDrawable() {
        init();
    }

    public void setColor(int color , float radius , int rad) {
        mPaint.setColor(color);
        // Corner pairs run top-left, top-right, bottom-right, bottom-left, so only the bottom
        // corners get the radius.
        radii = new float[]{0 , 0 , 0 , 0 , radius , radius , radius , radius};
        mRadius = rad;
        invalidateSelf();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xcc3399ff);
        mPaint.setStyle(Paint.Style.FILL);
        mPath = new Path();
        mRectF = new RectF();
        radii = new float[]{0 , 0 , 0 , 0 , 4 , 4 , 4 , 4};
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        mPath.reset();
        final int width = bounds.width();
        float left = -(mRadius * 2 - width) / 2;
        mRectF.set(left , 0 , left + mRadius * 2 , mRadius * 2);
        // Half-angle of a chord as wide as the bounds. mRadius must be set through setColor to at
        // least half the width, or asin gets an out-of-range argument and yields NaN.
        final double radian2 = Math.asin(width / 2d / mRadius);
        final double angle2 = Math.toDegrees(radian2);
        double y2 = (Math.cos(radian2) * mRadius);
        // Example with width 100 and mRadius 100: left is -50, the half-angle is 30 degrees, y2 is
        // about 86.6 and height is 100 - 87 = 13, the depth of the cap.
        int height = mRadius - (int) (y2 + 1);
        // In that example the arc runs from -60 to -120 degrees across the top at -90, and filling
        // closes it along its chord.
        mPath.addArc(mRectF , (float) (-90 + angle2) , (float) (-(angle2 * 2)));
        mRectF.set(0 , height , bounds.width() , bounds.height());
        mPath.addRoundRect(mRectF , radii , Path.Direction.CCW);
        canvas.drawPath(mPath , mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
