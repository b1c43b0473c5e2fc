/*
 * Decides from a VadState whether to accept. The required silentSamples count loosens as
 * pendingSamples nears a cap of 1,920,000.
 */
package com.evrovan.speech.longasr.vad;

public final class SpeechPolicies {
    public static final class SpeechThresholdPolicy implements VadVoiceDetector.SpeechDecider {
        private final long maxTotalSamples;

        private final long minVoicedSamples;

        private final long minEnergy;

        /**
         * At 16 samples per ms, 32000 is 2000 ms, 4800 is 300 ms and 1,920,000 is two minutes.
         */
        public SpeechThresholdPolicy() {
            minVoicedSamples = 2000 * 16;
            minEnergy = 300 * 16;
            maxTotalSamples = 2 * 60 * 1000 * 16;
        }

        /**
         * Needs silentSamples >= max(32000 / (1920000 / remaining), 4800), using integer division.
         * For example, pendingSamples 0 needs 32000, 960000 needs 16000, and 1600000 (divisor 6)
         * needs 5333. From divisor 7 on, the 4800 floor applies. At or past the cap it accepts.
         * With pendingSamples non-negative, the divisor is at least 1.
         */
        @Override
        public final boolean accept(VadState state) {
            boolean accept = true;
            long remaining = maxTotalSamples - state.pendingSamples;
            if (remaining > 0) {
                long dynamic_value = maxTotalSamples / remaining;
                final long numerator = Math.max(minVoicedSamples / dynamic_value, minEnergy);
                if (state.silentSamples < numerator) {
                    accept = false;
                }
            }

            return accept;
        }
    }
}
