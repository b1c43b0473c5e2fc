/*
 * Blocks the calling thread for 60 ms, then plays sound id i once, at volume f on both channels
 * and normal rate.
 */
package com.tencent.qqpinyin.client;

import android.media.SoundPool;

public final class DelayedPlayer {
    public static void playAfterDelay(SoundPool soundPool, float f, int i) {
        try {
            // The sleep runs on whatever thread calls this method, so a call from the UI thread
            // stalls it for the full 60 ms.
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Arguments are sound id, left and right volume, priority 0, loop 0 (play once) and rate
        // 1.0 (normal speed).
        soundPool.play(i, f, f, 0, 0, 1.0f);
    }
}
