/*
 * Countdown that fires its Trigger as soon as a set delay has passed since arm(), which is checked
 * on every tick. The fired flag records a firing only after markPending has been called.
 */
package com.tencent.qqpinyin.input;

import android.os.CountDownTimer;
import android.os.SystemClock;

public final class DelayTimer extends CountDownTimer {
    Trigger listener;
    long delayMs = 400;
    /**
     * Stays at this value unless arm() is used; start() alone does not record the start time.
     */
    long startTime = 2147483647L;
    private boolean fired;
    private boolean pending;
    
    public DelayTimer(long maxTimeMs, long intvMs, Trigger runnable) {
        super(maxTimeMs, intvMs);
        delayMs = maxTimeMs;
        listener = runnable;
        fired = false;
        pending = false;
    }
    
    public final void arm() {
        startTime = SystemClock.elapsedRealtime();
        this.start();
    }

    public final long getDelayMs() {
        return delayMs;
    }

    @Override
    public final void onFinish() {
        if (listener != null) {
            listener.onTrigger();
            if (pending) {
                fired = true;
            }
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Fire as soon as the delay has passed since arm(), regardless of the countdown.
        if (SystemClock.elapsedRealtime() - startTime >= delayMs) {
            // Cancelling first stops the countdown, so its own onFinish cannot call the listener a
            // second time.
            this.cancel();
            onFinish();
        }
    }
    
    /**
     * Only forwards onCancel to the listener; the countdown keeps running until cancel() is
     * called.
     */
    public final void cancelTrigger() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public final void setListener(Trigger listener) {
        this.listener = listener;
        fired = false;
    }

    public final boolean isFired() {
        return fired;
    }

    public final void clearFired() {
        fired = false;
    }

    public final void markPending() {
        pending = true;
    }
}
