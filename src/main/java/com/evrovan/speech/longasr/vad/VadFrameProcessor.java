/*
 * Consumes one frame of samples with flags and reports through a VadListener.
 */
package com.evrovan.speech.longasr.vad;

public interface VadFrameProcessor {
    void processFrame(short[] array, int flags, VadListener listener);
}
