/*
 * Shows a two-dot loading indicator inside this LinearLayout, using the two ImageViews from
 * view_progress_dot. initViews builds two scale animations, onFinishInflate gives the images their
 * drawables, the night-mode colour filter and the animations, and onVisibilityChanged starts or
 * cancels the animations as this view is shown or hidden.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.night.NightModeFilter;

public class QProgressBarDot extends LinearLayout {

    private ScaleAnimation leftAnimation;
    private ScaleAnimation rightAnimation;

    public QProgressBarDot(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public QProgressBarDot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public QProgressBarDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public QProgressBarDot(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The layout is inflated into this view. Both animations scale around the centre and reverse
     * forever with 300 ms per leg, the left dot growing from 1x to 2x and the right shrinking from
     * 1x to 0.5x, so the two pulse in opposite directions.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_progress_dot, this, true);
        leftAnimation = new ScaleAnimation(1,  2, 1, 2, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        leftAnimation.setRepeatCount(ScaleAnimation.INFINITE);
        leftAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        leftAnimation.setDuration(300);

        rightAnimation = new ScaleAnimation(1,  0.5F, 1, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        rightAnimation.setRepeatCount(ScaleAnimation.INFINITE);
        rightAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        rightAnimation.setDuration(300);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ImageView imageView = (ImageView) findViewById(R.id.head_progress_leftimg);
        imageView.setImageResource(R.drawable.head_refresh_animation_first_drawable);
        imageView.setColorFilter(NightModeFilter.getColorFilter());
        imageView.setAnimation(leftAnimation);

        ImageView imageView2 = (ImageView) findViewById(R.id.head_progress_rightimg);
        imageView2.setColorFilter(NightModeFilter.getColorFilter());
        imageView2.setImageResource(R.drawable.head_refresh_animation_second_drawable);
        imageView2.setAnimation(rightAnimation);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView != this) {
            return;
        }
        if (visibility == VISIBLE) {
            if (leftAnimation != null) {
                leftAnimation.start();
            }
            if (rightAnimation != null) {
                rightAnimation.start();
            }
        } else {
            if (leftAnimation != null) {
                leftAnimation.cancel();
            }
            if (rightAnimation != null) {
                rightAnimation.cancel();
            }
        }
    }
}
