/*
 * Callback that receives the current voice input level as an integer.
 */
package com.tencent.qqpinyin.voice;

public interface VoiceLevelListener {
    void onLevelChanged(int level);
}
