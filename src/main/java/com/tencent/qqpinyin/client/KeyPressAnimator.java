/*
 * Plays a 300 ms shrink or expand animation on a view and reports its start and end to a
 * caller-supplied Handler as numbered messages. Each of the four animate methods stores the
 * handler in a shared field. Each then builds an AnimationSet of scale, constant alpha and
 * translate, and attaches a listener that reads that field when its callbacks fire. A later call
 * with a different handler therefore redirects the messages of an animation still running.
 * Shrinking sets the public animating flag at start, expanding clears it at start, and setCallback
 * only stores its value.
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

import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class KeyPressAnimator {
	private Handler handler = null;
	
	/**
	 * True from the start of a shrink until the start of the next expand; it does not follow
	 * either animation's end.
	 */
	public boolean animating = false;
	
	private SkinComponents callback = null;
	
	public void animateShrinkLeft(View view, Handler handler, float start_x, float start_y) {
		this.handler = handler;
		// Shrinks to 20% around the view's top-left corner (pivot 0,0 relative to self), so a 200
		// x 100 view ends as 40 x 20 anchored at its left edge, and the translation then moves it
		// by start_x, start_y.
		ScaleAnimation scale_animation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
		// Alpha stays at 1.0 throughout, so this member changes nothing visible.
		AlphaAnimation alpha_animation = new AlphaAnimation(1.0f, 1.0f);
		TranslateAnimation translate_animation = new TranslateAnimation(0f, start_x, 0f, start_y);
		// With true the children share the set's interpolator, and the duration set below applies
		// to all three.
		AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(scale_animation);
		animationset.addAnimation(alpha_animation);
		animationset.addAnimation(translate_animation);
		animationset.setDuration(300);
		// Keeps the view shrunk and moved after the end instead of snapping back to its original
		// size.
		animationset.setFillAfter(true);
		animationset.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// On end, message 7 with arg1 1 is delayed 100 ms while message 6 with arg1 3 is
				// sent at once, so the handler receives the 6 first.
				Message message = new Message();
				message.what = 7;
				message.arg1 = 1;
				KeyPressAnimator.this.handler.sendMessageDelayed(message, 100);
				Message message2 = new Message();
				message2.what = 6;
				message2.arg1 = 3;
				KeyPressAnimator.this.handler.sendMessage(message2);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
	
			}
			@Override
			public void onAnimationStart(Animation animation) {
				Message message = new Message();
				message.what = 7;
				message.arg1 = 2;
				KeyPressAnimator.this.handler.sendMessage(message);
				animating = true;
			}
		});
		
		view.startAnimation(animationset);
	}	
	
	public void setCallback(SkinComponents value) {
		this.callback = value;
	}
	
	public void animateShrinkRight(View view, Handler handler, float start_x, float start_y) {
		this.handler = handler;
		// Same as the left shrink except the pivot is the top-right corner (1.0 of width), so the
		// view collapses toward its right edge.
		ScaleAnimation scale_animation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
		AlphaAnimation alpha_animation = new AlphaAnimation(1.0f, 1.0f);
		TranslateAnimation translate_animation = new TranslateAnimation(0f, start_x, 0f, start_y);
		AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(scale_animation);
		animationset.addAnimation(alpha_animation);
		animationset.addAnimation(translate_animation);
		animationset.setDuration(300);
		animationset.setFillAfter(true);
		animationset.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				Message message = new Message();
				message.what = 7;
				message.arg1 = 1;
				KeyPressAnimator.this.handler.sendMessageDelayed(message, 100);
				Message message2 = new Message();
				message2.what = 6;
				// The right shrink differs from the left one in its end messages only by this arg1
				// value, 4 instead of 3, which lets the handler tell the two apart.
				message2.arg1 = 4;
				KeyPressAnimator.this.handler.sendMessage(message2);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationStart(Animation animation) {
				Message message = new Message();
				message.what = 7;
				message.arg1 = 2;
				KeyPressAnimator.this.handler.sendMessage(message);
				animating = true;
			}
		});
		view.startAnimation(animationset);
	}
	
	public void animateExpandRight(View view, Handler handler, float start_x, float start_y) {
		this.handler = handler;
		// Reverse of the right shrink: it grows from 20% to full size about the top-right corner
		// while translating from start_x, start_y back to 0, so the same offsets undo an earlier
		// shrink.
		ScaleAnimation scale_animation = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
		AlphaAnimation alpha_animation = new AlphaAnimation(1.0f, 1.0f);
		TranslateAnimation translate_animation = new TranslateAnimation(start_x, 0f, start_y, 0f);
		AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(scale_animation);
		animationset.addAnimation(alpha_animation);
		animationset.addAnimation(translate_animation);
		animationset.setDuration(300);
		animationset.setFillAfter(true);
		animationset.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Both end messages go out immediately here, 6 before 7, whereas the shrinks delay
				// the 7 by 100 ms.
				Message message = new Message();
				message.what = 6;
				message.arg1 = 1;
				KeyPressAnimator.this.handler.sendMessage(message);
				Message message2 = new Message();
				message2.what = 7;
				message2.arg1 = 1;
				KeyPressAnimator.this.handler.sendMessage(message2);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationStart(Animation animation) {
				Message message = new Message();
				message.what = 7;
				message.arg1 = 2;
				KeyPressAnimator.this.handler.sendMessage(message);
				// Cleared at start rather than at end, so animating already reads false while the
				// expand is still playing.
				animating = false;
			}
		});
		view.startAnimation(animationset);
	}
	
	public void animateExpandLeft(View view, Handler handler, float start_x, float start_y) {
		this.handler = handler;
		// Mirror of animateExpandRight with the top-left pivot; on end it sends 7 before 6, the
		// opposite order to the right expand.
		ScaleAnimation scale_animation = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
		AlphaAnimation alpha_animation = new AlphaAnimation(1.0f, 1.0f);
		TranslateAnimation translate_animation = new TranslateAnimation(start_x, 0f, start_y, 0f);
		AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(scale_animation);
		animationset.addAnimation(alpha_animation);
		animationset.addAnimation(translate_animation);
		animationset.setDuration(300);
		animationset.setFillAfter(true);
		animationset.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				Message message = new Message();
				message.what = 7;
				message.arg1 = 1;
				KeyPressAnimator.this.handler.sendMessage(message);
				Message message2 = new Message();
				message2.what = 6;
				message2.arg1 = 1;
				KeyPressAnimator.this.handler.sendMessage(message2);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationStart(Animation animation) {
				Message message = new Message();
				message.what = 7;
				message.arg1 = 2;
				KeyPressAnimator.this.handler.sendMessage(message);
				animating = false;
			}
		});
		view.startAnimation(animationset);
	}

}
