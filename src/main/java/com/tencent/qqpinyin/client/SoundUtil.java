/*
 * Blocks the calling thread for 60 ms so a just-started SoundPool load has time to finish, then
 * plays that sample.
 */
package com.tencent.qqpinyin.client;

import android.media.SoundPool;

public class SoundUtil {
    public void setOnLoadCompleteListener(SoundPool pool,float value,int soundId) {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        pool.play(soundId, value, value, 0, 0, 1.0f);
    }
}
