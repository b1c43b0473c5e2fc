/*
 * Declares a single no-argument update notification for voice features.
 */
package com.tencent.qqpinyin.voice.api.callback;

/**
 * 音频相关监听
 */
public interface VoiceApiListener {
    void onUpdate();
}
