package com.evrovan.speech.audiosource;

/**
 * Events of an audio source. newDataFlag is 1 on the last chunk before a stop or pause.
 */
public interface IAudioSourceListener {

    void onSpeechBegin(IAudioSource audioSource);

    void onSpeechEnd(IAudioSource audioSource, int endCode, Exception exception, long endMills);

    void onAudioError(int errorCode, String reason);

    void onSpeechNewData(IAudioSource audioSource, Object data, long startCursor, long endCursor,
                         int newDataFlag);
}
