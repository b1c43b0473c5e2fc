package com.evrovan.speech.listener;

/**
 * Recorder events of one recognition session: start, each chunk of 16 kHz mono samples with its
 * loudness, errors, stop and release.
 */
public interface AudioRecordListener {

    void onAudioRecordStart();

    void onAudioDataReceived(short[] audioData);

    void onAudioRecordError(int errorCode, String errorMsg, String errorHint);

    void onVoiceDecibelChanged(double voiceDecibel);

    void onAudioRecordStop();

    void onAudioRecordRelease();
}
