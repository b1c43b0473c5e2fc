/*
 * Each call to detect takes one frame and first measures its level, then updates the noise floor,
 * then classifies the frame. Before speech starts, voiced frames pile up in mPreRoll and any
 * unvoiced frame empties it. After speech starts, every later frame goes to onVadProcessed with
 * its own voiced flag until reset or init clears mSpeechStarted. Results reach only the callback
 * set by registCallback, and release drops that callback.
 */
package com.evrovan.speech.sogovad;

import java.util.Arrays;

/**
 * Energy voice activity detector for 16 kHz mono audio, fed frames of getValidDataLength samples.
 * A frame is voiced when its level is well above the tracked noise floor. Speech starts once
 * "asr.vad.bos" milliseconds of voiced frames have come in a row; the frames that led to it are
 * handed out together with the start.
 */
public class SogouVadDetector implements IVadDetector {
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_LENGTH = 640;
    private static final double MIN_SPEECH_DB = 35.0;
    private static final double SPEECH_OVER_NOISE_DB = 10.0;

    private VadDetectorCallback mCallback;
    /**
     * Default start-of-speech length; setParameter replaces it.
     */
    private float mBosMillis = 300f;
    private double mNoiseFloorDb;
    private boolean mSpeechStarted;
    private long mTotalShortCnt;
    private short[] mPreRoll = new short[0];

    @Override
    public int init(Object context) {
        reset(context);
        return 0;
    }

    @Override
    public void detect(short[] buffer, int len, Object context) {
        if (buffer == null || len <= 0) {
            return;
        }
        // A len larger than the array is capped, so counts and copies never run past the buffer.
        int n = Math.min(len, buffer.length);
        long start = mTotalShortCnt;
        mTotalShortCnt += n;
        double db = levelDb(buffer, n);
        // The floor follows quiet frames quickly and loud ones slowly.
        if (db < mNoiseFloorDb) {
            mNoiseFloorDb = db;
        } else {
            // A louder frame moves the floor 2% of the gap, e.g. floor 35 dB and frame 60 dB give
            // 35.5 dB, so a long loud stretch slowly raises the bar for voiced.
            mNoiseFloorDb += (db - mNoiseFloorDb) * 0.02;
        }
        boolean voiced = db >= MIN_SPEECH_DB && db >= mNoiseFloorDb + SPEECH_OVER_NOISE_DB;
        // A full-length frame is passed on as the caller's own array, not a copy.
        short[] frame = n == buffer.length ? buffer : Arrays.copyOf(buffer, n);
        if (mSpeechStarted) {
            notifyProcessed(voiced, frame, start, context);
            return;
        }
        if (!voiced) {
            // One quiet frame restarts the count, so the start needs an unbroken voiced run.
            mPreRoll = new short[0];
            return;
        }
        short[] joined = Arrays.copyOf(mPreRoll, mPreRoll.length + n);
        System.arraycopy(frame, 0, joined, mPreRoll.length, n);
        mPreRoll = joined;
        // With 640-sample frames each frame is 40 ms at 16 kHz, so the default 300 ms needs 8
        // frames (7 give only 280 ms).
        if (mPreRoll.length * 1000L / SAMPLE_RATE >= mBosMillis) {
            mSpeechStarted = true;
            notifyTip(VadTip.MSG_SPEECH_START, context);
            // The start offset points at the first pre-roll sample in the whole stream.
            notifyProcessed(true, mPreRoll, mTotalShortCnt - mPreRoll.length, context);
            mPreRoll = new short[0];
        }
    }

    private void notifyTip(VadTip tip, Object context) {
        if (mCallback != null) {
            mCallback.onCallback(tip.code, tip.msg, context);
        }
    }

    private void notifyProcessed(boolean valid, short[] out, long start, Object context) {
        if (mCallback != null) {
            mCallback.onVadProcessed(valid, out, out.length, mTotalShortCnt, start, context);
        }
    }

    private static double levelDb(short[] data, int n) {
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += (double) data[i] * data[i];
        }
        double mean = sum / n;
        // detect already rejects n of 0, so the division is safe; a mean power of 1 or less counts
        // as 0 dB.
        return mean <= 1 ? 0 : 10 * Math.log10(mean);
    }

    @Override
    public void reset(Object context) {
        // Starting the floor at 35 dB means the first voiced frame needs at least 45 dB.
        mNoiseFloorDb = MIN_SPEECH_DB;
        mSpeechStarted = false;
        mTotalShortCnt = 0;
        mPreRoll = new short[0];
    }

    @Override
    public void release(Object context) {
        reset(context);
        mCallback = null;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getDescription() {
        return "energy vad, bos=" + mBosMillis + "ms";
    }

    /**
     * Key "asr.vad.bos": milliseconds of continuous speech that start it.
     */
    @Override
    public IVadDetector setParameter(String key, Object value) {
        if ("asr.vad.bos".equals(key) && value instanceof Number) {
            mBosMillis = ((Number) value).floatValue();
        }
        return this;
    }

    @Override
    public int getValidDataLength() {
        return FRAME_LENGTH;
    }

    @Override
    public IVadDetector registCallback(VadDetectorCallback callback) {
        mCallback = callback;
        return this;
    }
}
