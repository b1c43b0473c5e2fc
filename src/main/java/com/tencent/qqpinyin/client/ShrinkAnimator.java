/*
 * Runs 300 ms animations that shrink a view to 20% of its size or grow it back from 20%. Each one
 * is anchored at the view's top-left or top-right corner and moves it by a pixel offset (f, f2).
 * The caller's Handler receives message codes when an animation starts and ends, and isAnimating
 * records which direction ran last. Each call stores its Handler in one shared field. Listener
 * callbacks read that field only when they fire. So a call made while an earlier animation is
 * still running also redirects the earlier animation's remaining messages.
 */
package com.tencent.qqpinyin.client;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;

public final class ShrinkAnimator {
    private Handler handler = null;
    /**
     * Set true when a shrink starts and false only when a grow starts, so it stays true while the
     * view is held shrunk.
     */
    public boolean isAnimating = false;
    private SkinHost skinCtrl = null;

    public final void setSkinCtrl(SkinHost skinHost) {
        this.skinCtrl = skinHost;
    }

    public final void shrinkToStart(View view, Handler handler2, float f, float f2) {
        this.handler = handler2;
        // Scale runs from full size to 20% on both axes. Pivot type 1 is RELATIVE_TO_SELF, and
        // (0,0) anchors the top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, 1, 0.0f, 1, 0.0f);
        // Alpha stays at 1 throughout, so the view never fades.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        // This constructor uses absolute pixels: the view slides from its own position to (f, f2)
        // while it shrinks.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, f, 0.0f, f2);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        // Duration set on the AnimationSet applies to all three children. The constructor's true
        // makes them share one interpolator.
        animationSet.setDuration(300);
        // Fill-after keeps the view drawn at its final shrunk, shifted state once the animation
        // ends.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                Message message = new Message();
                message.what = 7;
                message.arg1 = 2;
                // The start message (what 7, arg1 2) is sent before the flag is set, so a handler
                // reading isAnimating at once may still see the old value.
                ShrinkAnimator.this.handler.sendMessage(message);
                ShrinkAnimator.this.isAnimating = true;
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                Message message = new Message();
                message.what = 7;
                message.arg1 = 1;
                // The closing what-7 message is delayed 100 ms, so the what-6 message below is
                // sent first.
                ShrinkAnimator.this.handler.sendMessageDelayed(message, 100);
                Message message2 = new Message();
                message2.what = 6;
                // arg1 3 here versus 4 in shrinkToEnd is the only way the handler can tell which
                // corner anchored the shrink.
                message2.arg1 = 3;
                ShrinkAnimator.this.handler.sendMessage(message2);
            }
        });
        view.startAnimation(animationSet);
    }

    public final void shrinkToEnd(View view, Handler handler2, float f, float f2) {
        this.handler = handler2;
        // Pivot (1,0) anchors the top-right corner. A 400 px view ends 80 px wide with its left
        // edge moved 320 px right, before the (f, f2) shift is added.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, 1, 1.0f, 1, 0.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, f, 0.0f, f2);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                Message message = new Message();
                message.what = 7;
                message.arg1 = 2;
                ShrinkAnimator.this.handler.sendMessage(message);
                ShrinkAnimator.this.isAnimating = true;
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                Message message = new Message();
                message.what = 7;
                message.arg1 = 1;
                ShrinkAnimator.this.handler.sendMessageDelayed(message, 100);
                Message message2 = new Message();
                message2.what = 6;
                message2.arg1 = 4;
                ShrinkAnimator.this.handler.sendMessage(message2);
            }
        });
        view.startAnimation(animationSet);
    }

    public final void growFromEnd(View view, Handler handler2, float f, float f2) {
        this.handler = handler2;
        // Reverses shrinkToEnd: it scales from 20% back to full size around the top-right corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, 1, 1.0f, 1, 0.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        // Starts at offset (f, f2) and returns to the view's own position, undoing the shrink's
        // translation when given the same values.
        TranslateAnimation translateAnimation = new TranslateAnimation(f, 0.0f, f2, 0.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                Message message = new Message();
                message.what = 7;
                message.arg1 = 2;
                ShrinkAnimator.this.handler.sendMessage(message);
                // The flag clears as the grow starts, not when it finishes.
                ShrinkAnimator.this.isAnimating = false;
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // Both end messages go out at once, with the what-6 message first; growFromStart
                // sends them in the opposite order.
                Message message = new Message();
                message.what = 6;
                message.arg1 = 1;
                ShrinkAnimator.this.handler.sendMessage(message);
                Message message2 = new Message();
                message2.what = 7;
                message2.arg1 = 1;
                ShrinkAnimator.this.handler.sendMessage(message2);
            }
        });
        view.startAnimation(animationSet);
    }

    public final void growFromStart(View view, Handler handler2, float f, float f2) {
        this.handler = handler2;
        // Reverses shrinkToStart: it scales from 20% back to full size around the top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, 1, 0.0f, 1, 0.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        TranslateAnimation translateAnimation = new TranslateAnimation(f, 0.0f, f2, 0.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                Message message = new Message();
                message.what = 7;
                message.arg1 = 2;
                ShrinkAnimator.this.handler.sendMessage(message);
                ShrinkAnimator.this.isAnimating = false;
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                Message message = new Message();
                message.what = 7;
                message.arg1 = 1;
                // Unlike the shrink methods, the what-7 end message here is not delayed.
                ShrinkAnimator.this.handler.sendMessage(message);
                Message message2 = new Message();
                message2.what = 6;
                message2.arg1 = 1;
                ShrinkAnimator.this.handler.sendMessage(message2);
            }
        });
        view.startAnimation(animationSet);
    }
}
