/*
 * Mutable flags and sample counters describing voice-activity progress, read by policies such as
 * SpeechThresholdPolicy.
 */
package com.evrovan.speech.longasr.vad;

public final class VadState {
    public boolean active;

    public boolean speaking;

    public boolean endPending;

    public boolean startPending;

    public boolean timedOut;

    public long sessionSamples;

    public long silentSamples;

    public long voicedSamples;

    public long pendingSamples;

    public long segmentStart;

    public long lookbehindSamples;

    public long leadingSamples;

    public VadState() {

    }

    /**
     * Passing true keeps sessionSamples. Every other field goes back to false or 0, as in a new
     * instance.
     */
    public final void reset(boolean keep_samples) {
        if (!keep_samples) {
            this.sessionSamples = 0;
        }
        this.active = false;
        speaking = false;
        endPending = false;
        startPending = false;

        timedOut = false;
        silentSamples = 0;
        voicedSamples = 0;
        pendingSamples = 0;
        segmentStart = 0;
        lookbehindSamples = 0;
        leadingSamples = 0;
    }
}
