package com.tencent.qqpinyin.module.voice.magic;

import com.evrovan.speech.core.MagicVoiceEngineCallback;

/**
 * The magic voice engine as exported under the router path "/app/IMagicVoiceInterface": one
 * recording session at a time, reported to the listener.
 */
public interface MagicVoiceInterface {

    /**
     * Binds the implementation to the engine.
     */
    void MagicVoiceSDK();

    void setListener(MagicVoiceEngineCallback listener);

    void start();

    void stop();
}
