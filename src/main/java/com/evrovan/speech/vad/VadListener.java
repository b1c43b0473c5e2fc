package com.evrovan.speech.vad;

/**
 * Output of an IVoiceDetector. rawStatus is a bit set: 1 the chunk begins a sentence, 2 it ends
 * one, 4 the user ended the session. Cursors are sample indexes: the sentence start and the end of
 * the chunk.
 */
public interface VadListener {

    void onNewVoiceDetected(short[] data, int rawStatus, long startCursor, long endCursor, Object extra);

    void onNoVoiceDetected(boolean hasDeterminedResult, Object extra);

    void onVadError(String msg, int errorCode, String extraReason, Exception e, Object extra);
}
