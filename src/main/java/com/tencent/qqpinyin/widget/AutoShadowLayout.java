package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that draws a soft shadow under its children. The shadow is set by colour, blur radius
 * and offset (a distance at an angle, or x and y); padding keeps room for it on every side.
 */
public class AutoShadowLayout extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private boolean mShadowed = true;
    private int mShadowColor = 0x33000000;
    private float mShadowRadius;
    private float mDx;
    private float mDy;
    private float mDistance;
    private float mAngle = 90f;
    protected float mCornerRadius;
    protected int mFillColor = Color.WHITE;
    private boolean mInvalidateEachTime = true;
    private boolean mRectValid;

    public AutoShadowLayout(Context context) {
        this(context, null);
    }

    public AutoShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setIsShadowed(boolean shadowed) {
        mShadowed = shadowed;
        updateShadow();
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
        updateShadow();
    }

    public void setShadowRadius(float radius) {
        mShadowRadius = Math.max(0f, radius);
        updateShadow();
    }

    /** The offset's length; its direction comes from the angle. */
    public void setShadowDistance(float distance) {
        mDistance = distance;
        applyAngle();
    }

    /** The offset's direction in degrees: 0 to the right, 90 downwards. */
    public void setShadowAngle(float angle) {
        mAngle = angle;
        applyAngle();
    }

    private void applyAngle() {
        double rad = Math.toRadians(mAngle);
        mDx = (float) (mDistance * Math.cos(rad));
        mDy = (float) (mDistance * Math.sin(rad));
        updateShadow();
    }

    /** Sets colour, blur radius and offset at once. */
    protected void setShadowValues(int color, float radius, float dx, float dy) {
        mShadowColor = color;
        mShadowRadius = Math.max(0f, radius);
        mDx = dx;
        mDy = dy;
        updateShadow();
    }

    private void updateShadow() {
        int pad = mShadowed ? (int) Math.ceil(mShadowRadius + Math.max(Math.abs(mDx), Math.abs(mDy))) : 0;
        setPadding(pad, pad, pad, pad);
        invalidate();
    }

    /**
     * Whether the shadow outline is measured from the children on every draw (the default), or
     * once per layout, for rows whose children don't move between layouts.
     */
    public void setInvalidateEachTime(boolean invalidateEachTime) {
        mInvalidateEachTime = invalidateEachTime;
        mRectValid = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mRectValid = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mShadowed && mShadowRadius > 0 && !mInvalidateEachTime && mRectValid) {
            mPaint.setColor(mFillColor);
            mPaint.setShadowLayer(mShadowRadius, mDx, mDy, mShadowColor);
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        } else if (mShadowed && mShadowRadius > 0 && getChildCount() > 0) {
            boolean any = false;
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                any = true;
                left = Math.min(left, child.getLeft());
                top = Math.min(top, child.getTop());
                right = Math.max(right, child.getRight());
                bottom = Math.max(bottom, child.getBottom());
            }
            if (any) {
                mRect.set(left, top, right, bottom);
                mRectValid = true;
                mPaint.setColor(mFillColor);
                mPaint.setShadowLayer(mShadowRadius, mDx, mDy, mShadowColor);
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
