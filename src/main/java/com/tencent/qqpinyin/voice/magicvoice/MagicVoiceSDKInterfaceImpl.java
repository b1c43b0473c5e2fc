package com.tencent.qqpinyin.voice.magicvoice;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.module.voice.magic.MagicVoiceInterface;
import com.tencent.qqpinyin.module.voice.magic.MagicVoiceListener;

/**
 * Router entry for this schema path. Every call delegates to one MagicVoiceEngine.
 */
@RouterSchema("/app/IMagicVoiceInterface")
public class MagicVoiceSDKInterfaceImpl implements MagicVoiceInterface {
    public static final String TAG = MagicVoiceSDKInterfaceImpl.class.getSimpleName();
    private MagicVoiceEngine mMagicVoiceSDK;

    public MagicVoiceSDKInterfaceImpl() {
        MagicVoiceSDK();
    }

    @Override
    public void MagicVoiceSDK() {
        mMagicVoiceSDK = new MagicVoiceEngine();
    }

    @Override
    public void setListener(MagicVoiceListener listener) {
        mMagicVoiceSDK.setListener(listener);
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
