/*
 * Draws a background shape whose left corners are rounded and right corners square, with a blurred
 * drop shadow and a solid or horizontal-gradient fill. Builder collects colors, radii and offsets
 * over defaults, and build passes them to the private constructor. setShadowDrawable is the usual
 * entry: it builds one and installs it as a view background on a software layer. setBounds must
 * run before draw, since it computes the rect and path that draw paints.
 */
package com.tencent.qqpinyin.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;

public class CustomShadowDrawable extends Drawable {

    private int[] mBgColor;
    private int mShadowRadius;
    private float mShapeRadius;
    private Paint mBgPaint;
    private Paint mShadowPaint;
    private Path mPath;
    private RectF mRect;
    private int mOffsetX;
    private int mOffsetY;

    private float[] radii;

    /**
     * The shadow paint is transparent, so only its shadow layer shows around the path; the fill is
     * painted afterwards by mBgPaint.
     */
    private CustomShadowDrawable(int[] bgColor, float shapeRadius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        mBgColor = bgColor;
        mShapeRadius = shapeRadius;
        mShadowRadius = shadowRadius;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mShadowPaint = new Paint();
        mShadowPaint.setColor( Color.TRANSPARENT );
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setShadowLayer(mShadowRadius, offsetX, offsetY, shadowColor);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mPath = new Path();
        // Pairs follow Path corner order top-left, top-right, bottom-right, bottom-left, so only
        // the two left corners get shapeRadius.
        radii = new float[]{shapeRadius, shapeRadius, 0, 0, 0, 0, shapeRadius, shapeRadius};
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The shape is inset by the shadow radius and shifted against the offset so the offset
        // shadow stays inside the bounds; bounds 0,0,200,100 with radius 16 and offsetY 4 give the
        // rect 16,12,184,80, and the shadow lands 4 pixels lower.
        mRect = new RectF(left + mShadowRadius - mOffsetX, top + mShadowRadius - mOffsetY, right - mShadowRadius - mOffsetX, bottom - mShadowRadius - mOffsetY);
        mPath.reset();
        mPath.addRoundRect(mRect, radii, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBgColor != null) {
            // One color gives a solid fill; with more, the gradient runs from the rect's left to
            // its right edge with both ends at the same y, so it varies only horizontally. A new
            // shader is built on every draw.
            if (mBgColor.length == 1) {
                mBgPaint.setColor(mBgColor[0]);
            } else {
                mBgPaint.setShader(new LinearGradient(mRect.left, mRect.height() / 2,
                        mRect.right, mRect.height() / 2, mBgColor, null, Shader.TileMode.CLAMP));
            }
        }

        // Shadow first, so the fill covers the part of the shadow under the shape.
        canvas.drawPath(mPath, mShadowPaint);
        canvas.drawPath(mPath, mBgPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter reach only the shadow paint; the fill paint is left as is.
        mShadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mShadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static void setShadowDrawable(View view, int[] bgColor, float shapeRadius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        CustomShadowDrawable shadowDrawable = new Builder()
                .setBgColor(bgColor)
                .setShapeRadius(shapeRadius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setOffsetX(offsetX)
                .setOffsetY(offsetY)
                .build();
        // A software layer lets the paint's shadow layer render on a path draw, which hardware
        // rendering on older Android versions supports only for text.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        DeprecatedViewHelper.setBackground(view, shadowDrawable);
    }

    public static class Builder {
        private int[] mBgColor;
        private float mShapeRadius;
        private int mShadowColor;
        private int mShadowRadius;
        private int mOffsetX;
        private int mOffsetY;
        public static final int DEFAULT_SHADOW_COLOR = 0x4D000000;

        /**
         * Defaults: corner radius 10, shadow radius 16, no offset, and a single fully transparent
         * fill color.
         */
        public Builder() {
            mShapeRadius = 10;
            mShadowColor = DEFAULT_SHADOW_COLOR;
            mShadowRadius = 16;
            mOffsetX = 0;
            mOffsetY = 0;
            mBgColor = new int[]{0x00000000};
        }

        public Builder setShapeRadius(float shapeRadius) {
            mShapeRadius = shapeRadius;
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            mShadowColor = shadowColor;
            return this;
        }

        public Builder setShadowRadius(int shadowRadius) {
            mShadowRadius = shadowRadius;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            mOffsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            mOffsetY = offsetY;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            // Writes slot 0 of the array currently held, so on the default array it sets a solid
            // fill, and after setBgColor(int[]) it replaces the first gradient color of that
            // array.
            mBgColor[0] = bgColor;
            return this;
        }

        public Builder setBgColor(int[] bgColor) {
            mBgColor = bgColor;
            return this;
        }

        public CustomShadowDrawable build() {
            return new CustomShadowDrawable(mBgColor, mShapeRadius, mShadowColor, mShadowRadius, mOffsetX, mOffsetY);
        }
    }
}
