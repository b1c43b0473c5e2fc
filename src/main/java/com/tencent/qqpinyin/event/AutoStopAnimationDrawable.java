/*
 * Plays the frame animation and, when a listener is present, schedules stop() after the summed
 * frame durations so the listener learns when one full pass ends.
 */
package com.tencent.qqpinyin.event;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

import com.tencent.qqpinyin.widget.gifview.GiftShowListener;

public final class AutoStopAnimationDrawable extends AnimationDrawable {
	private GiftShowListener listener;
	
	private boolean running;

	/**
	 * Sums the durations of all frames in milliseconds, so three frames of 100 ms give a delay of
	 * 300.
	 */
	public long getTotalDuration() {
		int total = 0;

		for (int i = 0; i < getNumberOfFrames(); i++) {
			total += getDuration(i);
		}

		return total;
	}

	@Override
	public void start() {
		super.start();
		if (listener != null && !running) {
			running = true;
			// stop once every frame has been shown
			new Handler().postDelayed(new Runnable() {
				public void run() {
					stop();
				}
			}, getTotalDuration());
		}
	}

	@Override
	public void stop() {
		super.stop();
		running = false;
		if (listener != null)
			listener.onAnimationStop();
	}
}
