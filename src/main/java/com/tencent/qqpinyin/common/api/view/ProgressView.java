/*
 * Runs common_progress_anim on this image with its progress snapped to a fixed number of steps, so
 * the image jumps from frame to frame instead of moving smoothly. The two XML constructors read
 * frameCount and duration from attributes, defaulting to 12 and 1000 ms, and start at once; the
 * code-only constructor starts nothing until startProgressAnimation is called.
 */
package com.tencent.qqpinyin.common.api.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import com.tencent.qqpinyin.R;


public class ProgressView extends ImageView {

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAnimation(attrs);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimation(attrs);
    }

    public ProgressView(Context context) {
        super(context);
    }

    private void setAnimation(AttributeSet attrs) {
        TypedArray typedArray = this.getContext().obtainStyledAttributes(
                attrs, R.styleable.ProgressView);
        int frameCount = typedArray.getInt(
                R.styleable.ProgressView_frameCount, 12);
        int duration = typedArray.getInt(
                R.styleable.ProgressView_duration, 1000);
        // Both values are read into locals first, since the TypedArray must not be used after
        // recycle.
        typedArray.recycle();
        startProgressAnimation(frameCount, duration);
    }

    public void startProgressAnimation(final int frameCount, int duration) {
        final Animation animation = AnimationUtils.loadAnimation(
                getContext(), R.anim.common_progress_anim);
        animation.setDuration(duration);
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Input is floored to whole steps: with 12 frames, inputs 0.5 and 0.55 both give
                // 6/12 = 0.5, so progress holds until the next twelfth is reached.
                float floorValue = (float) Math.floor(input * frameCount);
                return floorValue / frameCount;
            }
        });
        this.startAnimation(animation);
    }
}
