// Stand-in for the voice input's native automatic gain control (AGC), done here in Java on 16-bit
// mono PCM: checkAgc measures the level of the first audio and decides whether it needs gain,
// processAgc then applies that gain to each packet. Levels are in dB of the RMS amplitude over an
// amplitude of 1, so full scale is about 90 dB.
package com.sohu.inputmethod.voice;

public class AgcUtil {
    private static boolean sInitialized;
    private static float sMaxGain = 1f;
    private static float sGain = 1f;

    /**
     * Resets the gain. mode picks among the native library's processing variants, of which this
     * has one; level caps the gain at 2^level (about 6 dB a step). Returns 0, or -1 for a
     * negative argument.
     */
    public static synchronized int initAgc(int mode, int level) {
        if (mode < 0 || level < 0) {
            return -1;
        }
        sMaxGain = (float) Math.pow(2, level);
        sGain = 1f;
        sInitialized = true;
        return 0;
    }

    /**
     * Audio whose level lies from bottomLevel up to below topLevel is speech too quiet: doAgc[0]
     * becomes 1 and the gain that lifts it to topLevel (capped) is kept. Quieter audio is taken as
     * silence and louder audio needs nothing; both give 0.
     */
    public static synchronized void checkAgc(short[] samples, int length, float topLevel, float bottomLevel, int[] doAgc) {
        float level = levelDb(samples, Math.min(length, samples == null ? 0 : samples.length));
        boolean apply = sInitialized && level >= bottomLevel && level < topLevel;
        sGain = apply ? Math.min(sMaxGain, (float) Math.pow(10, (topLevel - level) / 20f)) : 1f;
        if (doAgc != null && doAgc.length > 0) {
            doAgc[0] = apply ? 1 : 0;
        }
    }

    /**
     * Writes the first length samples of in, times the kept gain and clipped to 16 bits, to out;
     * outLength[0] gets the count. packetNo is the packet's number, 1 for the first. Returns 0,
     * or -1 before initAgc or when the samples don't fit.
     */
    public static synchronized int processAgc(int packetNo, short[] in, int length, short[] out, int[] outLength) {
        if (!sInitialized || in == null || out == null || length < 0 || length > in.length || length > out.length) {
            return -1;
        }
        for (int i = 0; i < length; i++) {
            int v = Math.round(in[i] * sGain);
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
        if (outLength != null && outLength.length > 0) {
            outLength[0] = length;
        }
        return 0;
    }

    private static float levelDb(short[] samples, int length) {
        if (length <= 0) {
            return 0f;
        }
        double sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (double) samples[i] * samples[i];
        }
        double rms = Math.sqrt(sum / length);
        return rms < 1 ? 0f : (float) (20 * Math.log10(rms));
    }
}
