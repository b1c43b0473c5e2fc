/*
 * Android countdown that calls its callback's onTrigger once, when the countdown ends. Ticks are
 * ignored, so countDownInterval only sets how often the empty onTick runs.
 */
package com.tencent.qqpinyin.controller;

import android.os.CountDownTimer;

/**
 * 倒计时结束时触发回调的定时器
 */
public class CallbackTimer extends CountDownTimer {

    private ActionCallback callback;

    public CallbackTimer(long millisInFuture, long countDownInterval,
            ActionCallback c) {
        super(millisInFuture, countDownInterval);
        callback = c;
    }

    @Override
    public void onFinish() {
        callback.onTrigger();
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

}
