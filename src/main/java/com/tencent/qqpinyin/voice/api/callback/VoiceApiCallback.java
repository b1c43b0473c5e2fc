package com.tencent.qqpinyin.voice.api.callback;

/**
 * 音频相关接口回调
 */
public interface VoiceApiCallback {
    /**
     * 回调
     */
    void onComplete();
}
