package com.evrovan.speech.vad;

/**
 * Finds the sentences in a stream of audio chunks. lastDataFlag 1 marks the last chunk of the
 * session; mode 1 ends after one sentence, mode 2 goes on sentence after sentence.
 */
public interface IVoiceDetector {

    void detect(short[] data, int lastDataFlag, VadListener listener, Object extra, int mode);
}
