/*
 * Extends the platform frame animation. When a frame listener is set, start reports onStart and
 * schedules stop after one full pass over all frame durations, and stop reports onStop.
 */
package com.tencent.qqpinyin.event;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

import com.tencent.qqpinyin.widget.gifview.GifFrameListener;

public class GifAnimationDrawable extends AnimationDrawable {

	private GifFrameListener frameCallback;
	private boolean running;

	//计算gif一个完整周期总共需要经历的时间
	public long getTotalDuration() {
		// Sums each frame's duration in milliseconds; for example, three frames of 100 ms give
		// 300.
		int duration = 0;
		for (int i = 0; i < getNumberOfFrames(); i ++) {
			duration += getDuration(i);
		}
		return duration;
	}

	@Override
	public void start() {
		super.start();
		// The running flag stops repeated start calls from posting more than one delayed stop
		// until stop clears it.
		if (frameCallback != null && !running) {  
			running = true;
			frameCallback.onStart();
			// postDelayed to stop.
			new Handler().postDelayed(new Runnable() {
				@Override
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
		if (frameCallback != null) {
			frameCallback.onStop();
		}
	}

}
