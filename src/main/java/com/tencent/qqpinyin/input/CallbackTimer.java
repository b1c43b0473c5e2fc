/*
 * One-shot countdown that ignores ticks and calls the given Trigger's onTrigger when it runs out;
 * the listener is set once in the constructor and must not be null.
 */
package com.tencent.qqpinyin.input;

import android.os.CountDownTimer;

public final class CallbackTimer extends CountDownTimer {
	private Trigger listener;
	public CallbackTimer(long millisInFuture, long countDownInterval, Trigger list) {
		super(millisInFuture, countDownInterval);
		listener = list;
	}

	@Override
	public final void onFinish() {
		listener.onTrigger();
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
