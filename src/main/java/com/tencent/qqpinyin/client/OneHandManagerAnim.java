/*
 * Builds the 300 ms expand and pick-up animations for the one-handed keyboard. Each method puts a
 * scale, an alpha and a translate into one AnimationSet with a shared interpolator, keeps the
 * final frame and starts the set on the given view. When it ends, a message with what 6 is sent to
 * the handler passed in, with arg1 set to the matching state code: Expand, LeftPickUp or
 * RightPickUp. isScale records whether the most recently started animation is a shrinking one.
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

import com.tencent.qqpinyin.skin.interfaces.IQSParam;

public class OneHandManagerAnim {

    /**
     * Values sent in arg1 of the completion message; they match the literals used in the listeners
     * below.
     */
    public static final int Expand = 1;
    public static final int LeftPickUp = 3;
    public static final int RightPickUp = 4;

    /**
     * The collapsed size and opacity; SlideView's iconButton draws the blurred bitmap with the
     * same two factors.
     */
    public static final float scaleF = 0.2f;
    public static final float alphaF = 0.2f;

    /**
     * Replaced by every call, so if animations overlap, each completion goes to the handler from
     * the latest call.
     */
    Handler handler = null;
    /**
     * Set true when a pick-up starts and false when an expand starts.
     */
    public boolean isScale = false;
    private IQSParam mParams = null;

    public void setQSParams(IQSParam mParams) {
        this.mParams = mParams;
    }

    public void leftExpandAnim(View view, Handler mHandler, float pointX, float pointY) {
        handler = mHandler;
        // Grows from 20% to full size around the view's top-right corner (pivot x 1.0, y 0.0 of
        // its own size).
        ScaleAnimation scaleAnimation = new ScaleAnimation(OneHandManagerAnim.scaleF, 1.0f,
                OneHandManagerAnim.scaleF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(OneHandManagerAnim.alphaF,
                1.0f);
        // Starts offset by (pointX, pointY) from the resting place and slides back to it.
        TranslateAnimation translateAnimation = new TranslateAnimation(pointX, 0, pointY, 0);
        // True makes all three animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        // Fill-after keeps the view drawn in its final transformed state once the set ends.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isScale = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Message msg = new Message();
                msg.what = 6;
                msg.arg1 = 1;
                // arg1 1 matches Expand.
                handler.sendMessage(msg);
            }
        });
        view.startAnimation(animationSet);
    }

    public void leftPickUpAnim(View view, Handler mHandler, float pointX, float pointY) {
        handler = mHandler;
        // Shrinks to 20% toward the top-left corner while fading to alpha 0.2 and moving to the
        // (pointX, pointY) offset.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, OneHandManagerAnim.scaleF,
                1.0f, OneHandManagerAnim.scaleF, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,
                OneHandManagerAnim.alphaF);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, pointX, 0, pointY);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isScale = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Message msg = new Message();
                msg.what = 6;
                // arg1 3 matches LeftPickUp.
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        });
        view.startAnimation(animationSet);
    }

    public void rightExpandAnim(View view, Handler mHandler, float pointX, float pointY) {
        handler = mHandler;
        // Same as leftExpandAnim except that it grows around the top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(OneHandManagerAnim.scaleF, 1.0f,
                OneHandManagerAnim.scaleF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(OneHandManagerAnim.alphaF,
                1.0f);
        TranslateAnimation translateAnimation = new TranslateAnimation(pointX, 0, pointY, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isScale = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Message msg = new Message();
                msg.what = 6;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        });
        view.startAnimation(animationSet);
    }

    public void rightPickUpAnim(View view, Handler mHandler, float pointX, float pointY) {
        handler = mHandler;
        // Mirror of leftPickUpAnim: shrinks toward the top-right corner instead.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, OneHandManagerAnim.scaleF,
                1.0f, OneHandManagerAnim.scaleF, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,
                OneHandManagerAnim.alphaF);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, pointX, 0, pointY);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isScale = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Message msg = new Message();
                msg.what = 6;
                msg.arg1 = 4;
                // arg1 4 matches RightPickUp.
                handler.sendMessage(msg);
            }
        });
        view.startAnimation(animationSet);
    }

}
