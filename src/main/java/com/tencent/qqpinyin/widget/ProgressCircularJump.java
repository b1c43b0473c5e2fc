/*
 * Draws three dots in a row and lifts them one at a time while a repeating linear animator runs.
 * The animator's value goes from 0 to 1 over each 900 ms cycle. Each update stores it as phase and
 * redraws, and onDraw turns phase into each dot's lift. Stopping or detaching cancels the animator
 * and resets phase to 0, so the dots rest on the baseline.
 */
package com.tencent.qqpinyin.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A loading indicator of three dots that jump one after another while {@link #startAnim()} runs.
 */
public class ProgressCircularJump extends View {

    private static final int DOTS = 3;
    private static final long CYCLE_MS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private ValueAnimator animator;
    private float phase;

    public ProgressCircularJump(Context context) {
        this(context, null);
    }

    public ProgressCircularJump(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3.5f * density;
        gap = 6 * density;
        paint.setColor(0xFF969CA6);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void startAnim() {
        // Cancels any earlier animator so two never write phase at once.
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width holds three diameters and two gaps. The height of three diameters leaves room
        // for a dot lifted by one diameter. At density 2, radius is 7 and gap 12, so the width is
        // 3*14 + 2*12 = 66 px before padding.
        int w = (int) (DOTS * 2 * radius + (DOTS - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int h = (int) (6 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = DOTS * 2 * radius + (DOTS - 1) * gap;
        float left = (getWidth() - total) / 2 + radius;
        float baseY = getHeight() / 2f + radius;
        float jump = 2 * radius;
        for (int i = 0; i < DOTS; i++) {
            // Each dot jumps during its own third of the cycle, as a half sine wave.
            float local = phase * DOTS - i;
            // At phase 0.5, local is 0.5 for the middle dot, which sits a full diameter up. Local
            // is 1.5 and -0.5 for the other two, so they stay down.
            float lift = local >= 0 && local < 1 ? (float) Math.sin(Math.PI * local) * jump : 0;
            canvas.drawCircle(left + i * (2 * radius + gap), baseY - lift, radius, paint);
        }
    }
}
