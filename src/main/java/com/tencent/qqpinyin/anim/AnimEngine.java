package com.tencent.qqpinyin.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.tencent.qqpinyin.bitmap2.BitmapLoader;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.skin.interfaces.InputController;

/**
 * The skin's background animation: one mask image faded in and out (alpha 0 to 255 and back) over
 * the keyboard and the candidate bar of the target view, which is invalidated on each frame.
 * getBgMode tells the views where it goes: 1 as the keyboard background, 2 not on the input view,
 * any other value over the keys.
 */
public class AnimEngine {
    private final String imagePath;
    private final int duration;
    private final int bgMode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect();
    private Bitmap mask;
    private View target;
    private ValueAnimator animator;
    private int alpha;

    public AnimEngine(String imagePath, int duration, int bgMode) {
        this.imagePath = imagePath;
        this.duration = duration > 0 ? duration : 2000;
        this.bgMode = bgMode;
        paint.setColorFilter(NightModeFilter.getColorFilter());
    }

    public int getBgMode() {
        return bgMode;
    }

    public void setTargetView(View view) {
        this.target = view;
    }

    /**
     * Loads the mask image for the input view's session; a missing image leaves nothing to draw.
     */
    public void prepare(InputController inputController) {
        if (mask == null || mask.isRecycled()) {
            mask = BitmapLoader.loadFile(imagePath);
        }
    }

    public void start() {
        if (mask == null || mask.isRecycled()) {
            prepare(null);
        }
        if (mask == null) {
            return;
        }
        cancel();
        animator = ValueAnimator.ofInt(0, 255, 0);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (Integer) animation.getAnimatedValue();
                invalidateTarget();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                alpha = 0;
                invalidateTarget();
            }
        });
        animator.start();
    }

    /**
     * Ends the run at once, like cancel, but lets the end listeners run.
     */
    public void stop() {
        if (animator != null) {
            animator.end();
        }
    }

    public void cancel() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        alpha = 0;
        invalidateTarget();
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    public void release() {
        cancel();
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        target = null;
    }

    public void onNightModeChange() {
        paint.setColorFilter(NightModeFilter.getColorFilter());
        invalidateTarget();
    }

    /**
     * The background shown now, as one of 16 alpha steps, so a redraw is needed only when it
     * changes.
     */
    public int getCurrentBg() {
        return alpha >> 4;
    }

    public boolean isBgChangeed(int bg) {
        return bg != getCurrentBg();
    }

    public void drawOnKeyboard(Canvas canvas, Rect rect) {
        if (bgMode != 1) {
            drawMask(canvas, rect);
        }
    }

    public void drawOnKeyboardBg(Canvas canvas, Rect rect) {
        drawMask(canvas, rect);
    }

    public void drawOnCand(Canvas canvas, Rect rect) {
        drawMask(canvas, rect);
    }

    private void drawMask(Canvas canvas, Rect rect) {
        if (mask == null || mask.isRecycled() || alpha <= 0 || rect == null || rect.isEmpty()) {
            return;
        }
        src.set(0, 0, mask.getWidth(), mask.getHeight());
        paint.setAlpha(alpha);
        canvas.drawBitmap(mask, src, rect, paint);
    }

    private void invalidateTarget() {
        if (target != null) {
            target.postInvalidate();
        }
    }
}
