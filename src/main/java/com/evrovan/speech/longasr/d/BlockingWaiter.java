/*
 * Blocks the calling thread on a shared monitor until a caller-supplied condition holds, and
 * reports interruption as an error code.
 */
package com.evrovan.speech.longasr.d;

import android.util.Log;

public final class BlockingWaiter {
    private final Object lock;

    private final Condition condition;

    public BlockingWaiter(Object lock, Condition condition) {
        this.lock = lock;
        this.condition = condition;
    }

    /**
     * The caller must hold lock's monitor, or Object.wait throws IllegalMonitorStateException. The
     * loop rechecks the condition after every wakeup, including spurious ones. Returns 0 once the
     * condition holds and -2 if interrupted.
     */
    public final int await() {
        while (!condition.isSatisfied()) {
            try {
                Log.d("speech_sdk", "wait");
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return -2;
            }
        }

        return 0;
    }

    public interface Condition {
        boolean isSatisfied();
    }
}
