/*
 * Exposes the singleton MagicVoiceEngine through the MagicVoiceInterface contract, registered for
 * routing under "/app/IMagicVoiceInterface". The constructor fetches the engine, and the callback,
 * start and stop calls are passed straight to it.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.speech.core.MagicVoiceEngine;
import com.evrovan.speech.core.MagicVoiceEngineCallback;
import com.tencent.qqpinyin.module.voice.magic.MagicVoiceInterface;

@RouterSchema("/app/IMagicVoiceInterface")
public class MagicVoiceSDKInterfaceImpl implements MagicVoiceInterface {
    public static final String TAG = MagicVoiceSDKInterfaceImpl.class.getSimpleName();
    private MagicVoiceEngine mMagicVoiceSDK;

    public MagicVoiceSDKInterfaceImpl() {
        // The engine field is filled here, so setListener, start and stop can be called right
        // after construction.
        MagicVoiceSDK();
    }

    @Override
    public void MagicVoiceSDK() {
        mMagicVoiceSDK = MagicVoiceEngine.getInstance();
    }

    @Override
    public void setListener(MagicVoiceEngineCallback listener) {
        mMagicVoiceSDK.setCallback(listener);
    }

    @Override
    public void start() {
        mMagicVoiceSDK.start();
    }

    @Override
    public void stop() {
        mMagicVoiceSDK.stop();
    }
}
