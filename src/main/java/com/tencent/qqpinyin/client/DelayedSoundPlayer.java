/*
 * Waits 60 ms on the calling thread and then plays the sample once, so that a SoundPool sample
 * loaded just before has time to become ready.
 */
package com.tencent.qqpinyin.client;

import android.media.SoundPool;

public class DelayedSoundPlayer {

    /**
     * 第一次载入后立即播放可能无声，延时一会儿再播放
     * 
     * @param pool
     */
    public void playDelayed(SoundPool pool, float volume, int id) {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        pool.play(id, volume, volume, 0, 0, 1);
    }

}
