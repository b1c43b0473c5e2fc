package com.tencent.qqpinyin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for what the app does off the main thread (requests, drawing, loading). */
public final class BackgroundJobs {

    private BackgroundJobs() {
    }

    /**
     * Runs the main looper until done holds, that is until the background job whose end it shows
     * has finished and posted its result. A job queues behind the ones still running, so on a busy
     * machine it can take seconds; the wait gives up after a minute.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(Duration.ZERO, done);
    }

    /** As idleUntil(done), moving the main looper's clock on by step each round for its timed messages. */
    public static void idleUntil(Duration step, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        shadowOf(Looper.getMainLooper()).idleFor(step);
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }
}
