/*
 * Callbacks for speech start, a segment of samples with flags and start/end positions, and errors.
 */
package com.evrovan.speech.longasr.vad;

public interface VadListener {
    void onSpeechStart();

    void onSegment(short[] samples, int flags, long startSample, long endSample);

    void onError();
}
