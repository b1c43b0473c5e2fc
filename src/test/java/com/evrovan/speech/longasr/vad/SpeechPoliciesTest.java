package com.evrovan.speech.longasr.vad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpeechPoliciesTest {

    /**
     * As VadVoiceDetector counts 16 kHz audio: two and a half seconds of unbroken speech do not end
     * the segment, while two seconds of silence after it do.
     */
    @Test
    public void theSegmentEndsAtTrailingSilenceNotAtLongSpeech() {
        SpeechPolicies.SpeechThresholdPolicy policy = new SpeechPolicies.SpeechThresholdPolicy();
        VadState state = new VadState();
        state.active = true;
        state.voicedSamples = 40000;
        state.pendingSamples = 40000;
        assertFalse(policy.accept(state));

        state.silentSamples = 32000;
        state.pendingSamples = 72000;
        assertTrue(policy.accept(state));
    }
}
