/*
 * Callbacks for one Butterfly decoding run: model load, start, volume, speech end, partial and
 * final results, errors and batch completion.
 */
package com.evrovan.speech.butterfly;

/**
 * Events of a Butterfly decoding session.
 */
public interface DecoderCallback {

    void onInitComplete();

    void onRecognitionStart();

    void onVolume(float volume);

    void onSpeechEnd(int speechTime);

    void onResult(String result, boolean isLast);

    void onError(SpeechError error);

    void onBatchComplete();
}
