package com.evrovan.speech.core;

/**
 * Events of one magic voice session: captured audio, progress messages, errors, and the finished
 * file with its recognised text.
 */
public interface MagicVoiceEngineCallback {

    void onCaptureVoice(short[] voice, int pkgId);

    void onError(int code, String errDesc);

    void anyThing(int code, String msg);

    void onFinish(String resVoicePath, String asrRes);

    void onExternalVoiceEnd();
}
