/*
 * Classifies overlapping frames of 16 kHz audio as noise or speech by combining frame energy with
 * per-bin spectral ratios. analyze windows each 400-sample frame, zero-pads it to a 512-point FFT
 * and smooths the power spectrum across neighboring bins. After an optional 20-frame warmup that
 * seeds the noise statistics, it updates a running noise estimate, a slow minimum tracker and a
 * smoothed ratio between them. A frame is speech when it is loud enough and enough bins in some
 * band show a high ratio. The noise statistics persist across calls, so results depend on every
 * earlier call on the same instance.
 */
package com.evrovan.speech.longasr.vad;

import java.util.Arrays;

public final class SpectralVad {
    private final int sampleRate;

    /**
     * 400 samples at 16 kHz is 25 ms.
     */
    private final int frameSize;

    /**
     * 160 samples is 10 ms, so consecutive frames overlap by 240 samples.
     */
    private final int hopSize;

    private final long hopDuration;

    private final int logSize;

    /**
     * The noise estimate keeps 0.8 of its old value each frame and takes 0.2 from the current
     * spectrum.
     */
    private final double smoothingAlpha;

    /**
     * Per-frame retention of the minimum tracker while it sits below the noise estimate.
     */
    private final double decayAlpha;

    /**
     * Weight on previousNoise in the minimum-tracker update term.
     */
    private final double riseAlpha;

    /**
     * Per-frame retention of the smoothed ratio in snrRatio.
     */
    private final double fallAlpha;

    private final int warmupFrames;

    private final int smoothRadius;

    /**
     * Frame energy in dB below which a frame counts as noise whatever its spectrum.
     */
    private final double energyRatioThreshold;

    private final double[] window;

    /**
     * Bit-reversed index for each FFT input position, so the butterflies can run in place.
     */
    private final int[] bitReversed;

    private final double[] sinTable;

    private final double[] cosTable;

    private final double[] smoothKernel;

    /**
     * Only the first frameSize entries are ever written, so entries 400..511 stay zero and pad
     * each frame to the FFT length.
     */
    private final double[] windowedFrame;

    private final double[] fftReal;

    private final double[] fftImag;

    private final double[] power;

    private final double[] smoothedPower;

    private final double[] noiseEstimate;

    private final double[] minimumTracker;

    private final double[] previousNoise;

    /**
     * Starts at 1 in every bin, so the ratio rises gradually from neutral.
     */
    private final double[] snrRatio;

    /**
     * Holds per-band counts of high-ratio bins, which are then turned into fractions within the
     * same frame.
     */
    private final double[] bandRatios = {0, 0, 0, 0};

    private final int[] frameCounts = new int[2];

    private final double lowBandThreshold;

    private final double midLowBandThreshold;

    private final double midHighBandThreshold;

    private final double highBandThreshold;

    /**
     * Bins are 16000/512 = 31.25 Hz wide, and spectrumSize 257 spans 0 Hz to 8 kHz.
     */
    private final int fftSize;

    private final int spectrumSize;

    /**
     * The band edges at 2, 4 and 6 kHz fall at bins 64, 128 and 192.
     */
    private final int lowBin;

    private final int midBin;

    private final int highBin;

    /**
     * energyRatioThreshold is in dB and is compared with 10*log10 of the mean squared sample. For
     * example, a frame of constant amplitude 100 has mean square 10000 and measures 40 dB.
     */
    public SpectralVad(double energyRatioThreshold) {
        this.sampleRate = 16000;
        frameSize = 400;
        hopSize = 160;
        hopDuration = 160L;
        smoothingAlpha = 0.8;
        decayAlpha = 0.995;
        riseAlpha = 0.96;
        fallAlpha = 0.96;
        warmupFrames = 20;
        this.energyRatioThreshold = energyRatioThreshold;
        window = new double[frameSize];
        for (int i = 0; i < frameSize; i++) {
            // Evaluated at sample midpoints, the weights run from about 0.08 at the edges to 1.0
            // in the middle.
            window[i] = 0.54 - 0.46 * Math.cos((2 * i + 1) * 3.1415926 / frameSize);
        }

        fftSize = 512;
        spectrumSize = fftSize / 2 + 1;
        lowBin = fftSize * 2000 / sampleRate;
        midBin = fftSize * 4000 / sampleRate;
        highBin = fftSize * 6000 / sampleRate;

        lowBandThreshold = 2.2;
        midLowBandThreshold = 2.5;
        midHighBandThreshold = 3.5;
        highBandThreshold = 4.0;
        bitReversed = new int[fftSize];
        sinTable = new double[fftSize / 2];
        cosTable = new double[fftSize / 2];
        windowedFrame = new double[fftSize];
        fftReal = new double[fftSize];
        fftImag = new double[fftSize];
        power = new double[spectrumSize];
        smoothedPower = new double[spectrumSize];
        noiseEstimate = new double[spectrumSize];
        minimumTracker = new double[spectrumSize];
        previousNoise = new double[spectrumSize];
        snrRatio = new double[spectrumSize];
        for (int location = 0; location < spectrumSize; location++) {
            snrRatio[location] = 1;
        }

        smoothRadius = 8;
        smoothKernel = new double[smoothRadius * 2 + 1];
        // Builds a triangular kernel of 17 taps that rises from 1/9 to 8/9 on each side with 1.0
        // at the center; the taps sum to 9.
        final double weight = 1.0 / (smoothRadius + 1);
        for (int location = 0; location < smoothRadius; location++) {
            smoothKernel[location] = (location + 1) * weight;
            smoothKernel[smoothRadius * 2 - location] = (location + 1) * weight;
        }
        smoothKernel[smoothRadius] = 1.0;
        logSize = initTables();
    }

    /**
     * Fills the bit-reversal and twiddle tables and returns the number of doublings that reach
     * fftSize, which is 9 for 512. bitReversed[i] reverses the low 9 bits of i; for example, 1
     * maps to 256.
     */
    private int initTables() {
        int degree = 1;
        int log_location = 0;
        while (degree < fftSize) {
            degree *= 2;
            log_location += 1;
        }
        for (int i = 0; i < fftSize; i++) {
            bitReversed[i] = 0;
            for (int j = 0, value = i; j < log_location; j++) {
                bitReversed[i] = bitReversed[i] << 1 | value & 1;
                value >>= 1;
            }
        }
        final double phase = 0.01227184609375;
        // Holds sin and cos of phase*i for i from 0 to 255; the butterfly loop indexes them as
        // j*offset_i.
        for (int i = 0; i < fftSize / 2; i++) {
            sinTable[i] = Math.sin(phase * i);
            cosTable[i] = Math.cos(phase * i);
        }
        return log_location;
    }

    /**
     * Frames start at 0, 160, 320 and so on while a full frame plus one more sample fits in size,
     * and the method returns the start of the first unprocessed frame. For example, size 1000
     * processes frames at 0, 160, 320 and 480 and returns 640, while size 400 processes none and
     * returns 0. A null buffer or size 0 returns 0 without touching stats. Otherwise stats must be
     * non-null, and size must not exceed buffer.length.
     */
    public final int analyze(boolean newSession, short[] buffer, int size, VadStats stats) {
        if (null == buffer || size == 0) {
            return 0;
        }

        int offset;
        int noiseCount = frameCounts[0] = 0;
        int speechCount = frameCounts[1] = 0;
        int frameSeq = 0;
        for (offset = 0; offset + frameSize < size; offset += hopSize) {
            ++frameSeq;
            double powerSum = 0;
            for (int k = 0; k < frameSize; k++) {
                short value = buffer[k + offset];
                windowedFrame[k] = value * window[k];
                // The product of two shorts is an int of at most 32768², which still fits without
                // overflow.
                powerSum += value * value;
            }

            // The tiny constant keeps log10 finite on an all-zero frame.
            final double stftPower = 10 * Math.log10(powerSum / frameSize + 2.2204e-16);
            double[] real = windowedFrame;
            double[] buffer_real = fftReal;
            double[] buffer_imag = fftImag;
            // Placing input at bit-reversed positions lets the stages below leave the spectrum in
            // natural order.
            for (int i = 0; i < fftSize; i++) {
                int location = bitReversed[i];
                buffer_real[location] = real[i];
                buffer_imag[location] = 0;
            }
            // Runs the radix-2 stages. Each stage has offset_i groups of 2*interval entries, going
            // from 256 groups of 2 to 1 group of 512.
            for (int offset_i = fftSize / 2, row = 1, interval = 1; row <= logSize; row++, offset_i /= 2, interval *= 2) {
                int offset_buffer = 0;

                int group_counts = 0;
                while (group_counts < offset_i) {
                    int offset_group = 0 + offset_buffer;
                    int offset_row_offset = 0 + offset_group + interval;

                    for (int j = 0; j < interval; j++) {

                        // temp_a + i*temp_b is the lower element multiplied by cos - i*sin of the
                        // table angle.
                        double temp_a = buffer_real[offset_row_offset] * cosTable[j * offset_i]
                                + buffer_imag[offset_row_offset] * sinTable[j * offset_i];

                        double temp_b = cosTable[j * offset_i] * buffer_imag[offset_row_offset]
                                - sinTable[j * offset_i] * buffer_real[offset_row_offset];

                        // The lower element must be written before the upper one, because its new
                        // value needs the upper element's old value.
                        buffer_real[offset_row_offset] = buffer_real[offset_group] - temp_a;
                        buffer_imag[offset_row_offset] = buffer_imag[offset_group] - temp_b;

                        buffer_real[offset_group] = temp_a + buffer_real[offset_group];
                        buffer_imag[offset_group] = temp_b + buffer_imag[offset_group];

                        offset_row_offset += 1;
                        offset_group += 1;
                    }

                    group_counts += 1;
                    // offset_row_offset now points just past this group, where the next group
                    // starts.
                    offset_buffer = offset_row_offset;
                }
            }
            // Zeroing bin 0 removes the DC component from all later statistics, and only bins up
            // to 256 are kept.
            power[0] = 0;
            for (int k = 1; k < spectrumSize; k++) {
                power[k] = buffer_real[k] * buffer_real[k] + buffer_imag[k] * buffer_imag[k];
            }
            // Bins 1..7 use only the taps that land on existing bins and divide by the sum of
            // those taps. smoothedPower[0] is never written and stays zero.
            for (int leftPad = 1; leftPad < smoothRadius; leftPad++) {
                smoothedPower[leftPad] = 0;
                double smoothSum = 0;
                for (int j = 0; j <= smoothRadius + leftPad; j++) {
                    smoothedPower[leftPad] += power[j] * smoothKernel[j - leftPad + smoothRadius];
                    smoothSum += smoothKernel[j - leftPad + smoothRadius];
                }
                smoothedPower[leftPad] /= smoothSum;
            }

            // Interior bins 8..247 use all 17 taps, so dividing by 9 gives a weighted average.
            for (int k = smoothRadius; k < spectrumSize - 1 - smoothRadius; k++) {
                smoothedPower[k] = 0;

                double smoothSum = 0;
                for (int j = k - smoothRadius; j <= smoothRadius + k; j++) {
                    smoothedPower[k] += power[j] * smoothKernel[j - k + smoothRadius];
                    smoothSum += smoothKernel[j - k + smoothRadius];
                }
                smoothedPower[k] /= smoothSum;
            }

            // Bins 248..255 cut the kernel off at bin 256, and smoothedPower[256] is never
            // written, so it stays zero.
            for (int k = spectrumSize - 1 - smoothRadius; k < spectrumSize - 1; k++) {
                smoothedPower[k] = 0;
                double smoothSum = 0;
                for (int j = k - smoothRadius; j < spectrumSize; j++) {
                    smoothedPower[k] += power[j] * smoothKernel[j - k + smoothRadius];
                    smoothSum += smoothKernel[j - k + smoothRadius];
                }
                smoothedPower[k] /= smoothSum;
            }

            // Warmup adds one twentieth of each of the first 20 smoothed spectra, so arrays
            // starting at zero end up holding their mean. These frames count as neither noise nor
            // speech. frameSeq restarts on every call, so warmup covers the first 20 frames of
            // each call made with newSession true.
            if (newSession && frameSeq <= warmupFrames) {
                for (int k = 0; k < spectrumSize; k++) {
                    double value = smoothedPower[k] / warmupFrames;
                    noiseEstimate[k] += value;
                    minimumTracker[k] += value;
                    previousNoise[k] += value;
                }
            } else {
                for (int k = 0; k < spectrumSize; k++) {
                    noiseEstimate[k] = smoothingAlpha * noiseEstimate[k]
                            + (1.0 - smoothingAlpha) * smoothedPower[k];
                }
                for (int i = 0; i < spectrumSize; i++) {
                    // Above the noise estimate, the tracker snaps down to it. Below it, the
                    // tracker moves 0.5% per frame toward (noise - 0.96*previousNoise)/0.04. That
                    // target equals the noise when noise is unchanged: N and N give (N -
                    // 0.96N)/0.04 = N.
                    if (minimumTracker[i] < noiseEstimate[i]) {
                        minimumTracker[i] = decayAlpha * minimumTracker[i] + (1.0 - decayAlpha)
                                * (noiseEstimate[i] - riseAlpha * previousNoise[i]) / (1 - riseAlpha);
                    } else {
                        minimumTracker[i] = noiseEstimate[i];
                    }
                }
                // The constant prevents division by zero when the tracker is zero.
                for (int k = 0; k < spectrumSize; k++) {
                    snrRatio[k] = fallAlpha * snrRatio[k] + (1 - fallAlpha)
                            * (noiseEstimate[k] / (minimumTracker[k] + 2.2204e-16));
                }
                // Counts bins over each band's threshold in ranges 1..63, 64..127, 128..191 and
                // 192..255, with thresholds rising with frequency.
                Arrays.fill(bandRatios, 0);
                for (int k = 1; k < lowBin; k++) {
                    if (snrRatio[k] >= lowBandThreshold) {
                        bandRatios[0] += 1;
                    }
                }
                for (int k = lowBin; k < midBin; k++) {
                    if (snrRatio[k] >= midLowBandThreshold) {
                        bandRatios[1] += 1;
                    }
                }
                for (int k = midBin; k < highBin; k++) {
                    if (snrRatio[k] >= midHighBandThreshold) {
                        bandRatios[2] += 1;
                    }
                }
                for (int k = highBin; k <= spectrumSize - 2; k++) {
                    if (snrRatio[k] >= highBandThreshold) {
                        bandRatios[3] += 1;
                    }
                }
                boolean highSnr = false;

                // highSnr holds when at least 64 of the 128 bins from 4 kHz up pass their
                // thresholds.
                final double totalRatios = bandRatios[2] + bandRatios[3];
                final double ratioQuality = totalRatios / (spectrumSize - 1 - midBin);
                if (ratioQuality >= 0.5) {
                    highSnr = true;
                }
                // The divisors are 63, 64, 64 and 128. With 64 bins over 128, the last band needs
                // at least 39 passing bins to reach 0.3.
                bandRatios[0] /= (lowBin - 1);
                bandRatios[1] /= (midBin - lowBin);
                bandRatios[2] /= (highBin - midBin);
                bandRatios[3] /= (spectrumSize - 1 - midBin);

                int flag = 0;
                for (int i = 0; i < 4; i++) {
                    if (bandRatios[i] >= 0.3) {
                        flag += 1;
                    }
                }
                // Low energy overrides the spectrum, so a quiet frame is noise even when bands are
                // flagged.
                if (stftPower < energyRatioThreshold) {
                    noiseCount += 1;
                } else if ((flag > 0) || highSnr) {
                    speechCount += 1;
                } else {
                    noiseCount += 1;
                }
                // Keeps previousNoise one frame behind noiseEstimate for the next tracker update;
                // during warmup it is not copied.
                System.arraycopy(noiseEstimate, 0, previousNoise, 0, spectrumSize);
            }
        }
        frameCounts[0] = noiseCount;
        frameCounts[1] = speechCount;
        int item0 = frameCounts[0];
        int item1 = frameCounts[1];

        stats.noiseFrames = item0;
        stats.speechFrames = item1;
        // On this path durationSamples is always the hop length, 160, however many frames were
        // processed.
        stats.durationSamples = hopDuration;
        return offset;
    }

    /**
     * Result of one analyze call: counts of frames judged noise and speech, plus the fixed hop
     * length in durationSamples.
     */
    public static final class VadStats {
        public int noiseFrames;
        public int speechFrames;
        public long durationSamples;
    }
}
