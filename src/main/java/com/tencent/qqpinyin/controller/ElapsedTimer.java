/*
 * Wraps a countdown so that the callback fires once the real elapsed time since startTiming
 * reaches durationMs, even if ticks run late. The armed flag decides whether a finish marks the
 * timer consumed. setCallback and setConsumed clear or set that mark, and notifyCallback forwards
 * cancel to the current callback.
 */
package com.tencent.qqpinyin.controller;

import android.os.CountDownTimer;
import android.os.SystemClock;

/**
 * Fires the callback once durationMs has passed since startTiming, checking on each tick as well as at
 * finish.
 */
public class ElapsedTimer extends CountDownTimer {

    /**
     * Only startTiming records the start time; a plain start leaves it unchanged.
     */
    long startTime = Integer.MAX_VALUE;
    long durationMs = 400;

    ActionCallback callback;

    private boolean consumed;
    private boolean armed;

    public ElapsedTimer(long millisInFuture, long countDownInterval,
            ActionCallback c) {
        super(millisInFuture, countDownInterval);
        durationMs = millisInFuture;
        callback = c;
        consumed = false;
        armed = false;
    }

    public void startTiming() {
        startTime = SystemClock.elapsedRealtime();
        start();
    }

    public long getDurationMs() {
        return durationMs;
    }

    /**
     * With a null callback nothing fires and consumed is left as it was.
     */
    @Override
    public void onFinish() {
        if (callback != null) {
            callback.onTrigger();
            if (armed) {
                consumed = true;
            }
        }

    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Example: durationMs 400 and startTiming at 10000. A tick at 10410 sees 410 ≥ 400, stops
        // the countdown and finishes early, so the base class's own onFinish no longer arrives and
        // the callback runs once.
        if (SystemClock.elapsedRealtime() - startTime >= durationMs) {
            cancel();
            onFinish();
        }
    }

    public void notifyCallback() {
        if (callback != null) {
            callback.cancel();
        }
    }

    /**
     * Swapping the callback also clears consumed, so the new callback starts unmarked.
     */
    public void setCallback(ActionCallback cb) {
        this.callback = cb;
        consumed = false;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean v) {
        consumed = v;
    }

    public void setArmed(boolean a) {
        armed = a;
    }

}
