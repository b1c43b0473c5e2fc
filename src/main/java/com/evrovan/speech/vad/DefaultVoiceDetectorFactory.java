/*
 * Splits a stream of 16-bit audio chunks into sentences by frame loudness and reports them to a
 * VadListener. The factory builds an EnergyVoiceDetector. Each detect call joins leftover samples
 * with the new chunk, judges whole frames in order against a slowly adapting noise floor, and
 * sends voiced runs, with some preceding silent frames, through emit. A sentence ends when its
 * trailing silence reaches the DynamicVoiceEndWaitPolicy wait or it reaches the length cap. State
 * is never reset, so after lastDataFlag 1, or a sentence end outside mode 2, later calls return at
 * once.
 */
package com.evrovan.speech.vad;

import com.evrovan.speech.listener.PreprocessListener;

import java.util.Arrays;

/**
 * Builds the energy-based voice detector of the recognition engine.
 */
public final class DefaultVoiceDetectorFactory {
    private DefaultVoiceDetectorFactory() {
    }

    /**
     * @param minVoiceMillis      speech shorter than this is dropped as noise (0 keeps all)
     * @param maxBeginWaitMillis  silence before any speech (or between sentences in mode 2) after
     *                            which the listener hears onNoVoiceDetected
     * @param maxVoiceMillis      a sentence is cut after this long (0 for no limit)
     * @param paddingFrames       silent frames kept before a sentence's first voiced frame
     * @param notifyFirstVoice    whether the first speech of the session is reported to
     *                            preprocessListener
     */
    public static IVoiceDetector create(PreprocessListener preprocessListener, int sampleRate,
                                        int frameSize, long minVoiceMillis, long maxBeginWaitMillis,
                                        DynamicVoiceEndWaitPolicy endWaitPolicy, long maxVoiceMillis,
                                        int paddingFrames, boolean notifyFirstVoice) {
        return new EnergyVoiceDetector(preprocessListener, sampleRate, frameSize, minVoiceMillis,
                maxBeginWaitMillis, endWaitPolicy, maxVoiceMillis, paddingFrames, notifyFirstVoice);
    }

    /**
     * How much silence ends a sentence. In long mode (2) the wait shrinks as the sentence grows, so
     * long dictation is split at shorter pauses.
     */
    public static final class DynamicVoiceEndWaitPolicy {
        private final int mMode;
        private final long mBaseWaitMillis;

        private DynamicVoiceEndWaitPolicy(int mode, long baseWaitMillis) {
            mMode = mode;
            mBaseWaitMillis = baseWaitMillis;
        }

        /**
         * A wait of 0 or less takes the default: 1000 ms in long mode, 1500 ms otherwise.
         */
        public static DynamicVoiceEndWaitPolicy create(int mode, long endWaitMillis) {
            // Example: create(2, 0) gives a base of 1000 ms, while create(1, 800) keeps 800.
            long base = endWaitMillis > 0 ? endWaitMillis : (mode == 2 ? 1000L : 1500L);
            return new DynamicVoiceEndWaitPolicy(mode, base);
        }

        /**
         * speechMillis is the sentence so far, padding included. With base 1000 in mode 2: at 3000
         * ms the wait is 1000, at 6000 ms it is 750, and from 10000 ms on it is 500. Outside mode
         * 2 it stays at the base.
         */
        public long getEndWaitMillis(long speechMillis) {
            if (mMode != 2 || speechMillis < 5000L) {
                return mBaseWaitMillis;
            }
            if (speechMillis < 10000L) {
                return mBaseWaitMillis * 3 / 4;
            }
            return mBaseWaitMillis / 2;
        }
    }

    private static final class EnergyVoiceDetector implements IVoiceDetector {
        /**
         * A frame is voice only when its level is at least 30 dB and also at least 10 dB above the
         * current noise floor.
         */
        private static final double MIN_SPEECH_DB = 30.0;
        private static final double SPEECH_OVER_NOISE_DB = 10.0;

        private final PreprocessListener mPreprocessListener;
        private final int mSampleRate;
        private final int mFrameSize;
        private final long mMinVoiceMillis;
        private final long mMaxBeginWaitMillis;
        private final DynamicVoiceEndWaitPolicy mEndWaitPolicy;
        private final long mMaxVoiceMillis;
        private final int mPaddingFrames;
        private final boolean mNotifyFirstVoice;

        /**
         * Samples from earlier calls that did not fill a whole frame; they are put in front of the
         * next chunk.
         */
        private short[] mPending = new short[0];
        /**
         * The latest silent frames, at most mPaddingFrames of them, which are prepended when a
         * voiced frame opens a sentence.
         */
        private short[] mPadding = new short[0];
        private double mNoiseFloorDb = MIN_SPEECH_DB;
        /**
         * Samples consumed in whole frames since the session began; the cursors handed to the
         * listener are taken from it.
         */
        private long mCursor;
        private boolean mInSentence;
        private boolean mSentenceBeginSent;
        private boolean mEnded;
        private boolean mAnyVoice;
        private boolean mSilenceReported;
        private long mSentenceStart;
        /**
         * Sentence samples, padding included; mPaddingSamples says how many were padding, and
         * mSilenceSamples counts the trailing silent run, or, outside a sentence, the silence
         * since the last one.
         */
        private long mSentenceSamples;
        private long mSilenceSamples;
        private long mPaddingSamples;

        EnergyVoiceDetector(PreprocessListener preprocessListener, int sampleRate, int frameSize,
                            long minVoiceMillis, long maxBeginWaitMillis,
                            DynamicVoiceEndWaitPolicy endWaitPolicy, long maxVoiceMillis,
                            int paddingFrames, boolean notifyFirstVoice) {
            mPreprocessListener = preprocessListener;
            mSampleRate = sampleRate;
            mFrameSize = frameSize;
            mMinVoiceMillis = minVoiceMillis;
            mMaxBeginWaitMillis = maxBeginWaitMillis;
            mEndWaitPolicy = endWaitPolicy;
            mMaxVoiceMillis = maxVoiceMillis;
            mPaddingFrames = paddingFrames;
            mNotifyFirstVoice = notifyFirstVoice;
        }

        /**
         * Rounds down: 320 samples at 16000 Hz give 20 ms.
         */
        private long millis(long samples) {
            return samples * 1000L / mSampleRate;
        }

        @Override
        public void detect(short[] data, int lastDataFlag, VadListener listener, Object extra, int mode) {
            if (mEnded || listener == null) {
                return;
            }
            short[] all = mPending;
            if (data != null && data.length > 0) {
                all = Arrays.copyOf(mPending, mPending.length + data.length);
                System.arraycopy(data, 0, all, mPending.length, data.length);
            }
            // Example: frameSize 320 with 100 pending and 700 new samples gives 800, so 2 frames
            // are judged and 160 samples stay pending.
            int frames = all.length / mFrameSize;
            mPending = Arrays.copyOfRange(all, frames * mFrameSize, all.length);
            // Room for every frame of this call plus one full padding; each sentence end resets
            // outLength, so the next sentence reuses the buffer from its start.
            short[] out = new short[frames * mFrameSize + mPaddingFrames * mFrameSize];
            int outLength = 0;
            for (int f = 0; f < frames; f++) {
                int offset = f * mFrameSize;
                boolean voiced = isVoiced(all, offset);
                mCursor += mFrameSize;
                if (!mInSentence) {
                    if (!voiced) {
                        keepPadding(all, offset);
                        mSilenceSamples += mFrameSize;
                        // Reported once per silent run; mAnyVoice tells the listener whether any
                        // sentence has begun in this session.
                        if (!mSilenceReported && mMaxBeginWaitMillis > 0
                                && millis(mSilenceSamples) >= mMaxBeginWaitMillis) {
                            mSilenceReported = true;
                            listener.onNoVoiceDetected(mAnyVoice, extra);
                        }
                        continue;
                    }
                    mInSentence = true;
                    mSentenceBeginSent = false;
                    // The start includes the padding: with mCursor 3200, frameSize 320 and 960
                    // padding samples, the sentence starts at 1920.
                    mSentenceStart = mCursor - mFrameSize - mPadding.length;
                    mSentenceSamples = 0;
                    mSilenceSamples = 0;
                    System.arraycopy(mPadding, 0, out, outLength, mPadding.length);
                    outLength += mPadding.length;
                    mSentenceSamples += mPadding.length;
                    mPaddingSamples = mPadding.length;
                    mPadding = new short[0];
                    if (!mAnyVoice) {
                        mAnyVoice = true;
                        if (mNotifyFirstVoice && mPreprocessListener != null) {
                            mPreprocessListener.onVadFirstDetected();
                        }
                    }
                }
                System.arraycopy(all, offset, out, outLength, mFrameSize);
                outLength += mFrameSize;
                mSentenceSamples += mFrameSize;
                // Silent frames inside a sentence are still kept and counted; a voiced frame
                // clears the silence count.
                mSilenceSamples = voiced ? 0 : mSilenceSamples + mFrameSize;
                boolean tooLong = mMaxVoiceMillis > 0 && millis(mSentenceSamples) >= mMaxVoiceMillis;
                boolean silentEnough = millis(mSilenceSamples)
                        >= mEndWaitPolicy.getEndWaitMillis(millis(mSentenceSamples));
                if (tooLong || silentEnough) {
                    emit(listener, out, outLength, 2, extra);
                    outLength = 0;
                    mInSentence = false;
                    mSilenceSamples = 0;
                    mSilenceReported = false;
                    // Outside mode 2 the session ends with the first sentence, and later frames of
                    // this chunk are dropped.
                    if (mode != 2) {
                        mEnded = true;
                        return;
                    }
                }
            }
            // An open sentence is closed with bits 2 and 4. If only earlier sentences exist, an
            // empty chunk with bits 1, 2 and 4 at the current cursor goes out. With no voice at
            // all nothing is sent.
            if (lastDataFlag == 1) {
                if (mInSentence) {
                    emit(listener, out, outLength, 2 | 4, extra);
                } else if (mAnyVoice) {
                    mSentenceStart = mCursor;
                    mSentenceSamples = 0;
                    mSentenceBeginSent = false;
                    emit(listener, out, 0, 2 | 4, extra);
                }
                mEnded = true;
            } else if (mInSentence && outLength > 0) {
                emit(listener, out, outLength, 0, extra);
            }
        }

        /**
         * Bit 1 marks the first chunk of each sentence, so a sentence begun and ended in one call
         * gets 1 and 2 together.
         */
        private void emit(VadListener listener, short[] out, int length, int endBits, Object extra) {
            int status = endBits;
            if (!mSentenceBeginSent) {
                status |= 1;
                mSentenceBeginSent = true;
            }
            // Voiced length excludes leading padding and trailing silence: with minVoice 300 ms,
            // 20 ms padding, 1000 ms total and 800 ms silence, 180 ms is too short. Only a
            // sentence whose beginning is in this very chunk is dropped; one whose start already
            // went out still gets its end.
            if ((endBits & 2) != 0 && mMinVoiceMillis > 0
                    && millis(mSentenceSamples - mPaddingSamples - mSilenceSamples) < mMinVoiceMillis
                    && (endBits & 4) == 0) {
                // Too short to be speech: the sentence is dropped unless the user ended it.
                if ((status & 1) != 0) {
                    return;
                }
            }
            listener.onNewVoiceDetected(Arrays.copyOf(out, length), status, mSentenceStart,
                    mSentenceStart + mSentenceSamples, extra);
        }

        /**
         * Keeps only the last mPaddingFrames silent frames: with 3 frames of 320, a fourth grows
         * the array to 1280 and the oldest 320 are cut, leaving 960.
         */
        private void keepPadding(short[] all, int offset) {
            if (mPaddingFrames <= 0) {
                return;
            }
            int max = mPaddingFrames * mFrameSize;
            short[] padding = Arrays.copyOf(mPadding, mPadding.length + mFrameSize);
            System.arraycopy(all, offset, padding, mPadding.length, mFrameSize);
            if (padding.length > max) {
                padding = Arrays.copyOfRange(padding, padding.length - max, padding.length);
            }
            mPadding = padding;
        }

        private boolean isVoiced(short[] data, int offset) {
            double sum = 0;
            for (int i = offset; i < offset + mFrameSize; i++) {
                sum += (double) data[i] * data[i];
            }
            double mean = sum / mFrameSize;
            // Level is 10 * log10 of the mean square, 0 when that mean is 1 or less.
            double db = mean <= 1 ? 0 : 10 * Math.log10(mean);
            boolean voiced = db >= MIN_SPEECH_DB && db >= mNoiseFloorDb + SPEECH_OVER_NOISE_DB;
            // The floor drops to quiet frames at once and rises slowly through loud ones.
            if (db < mNoiseFloorDb) {
                mNoiseFloorDb = db;
            } else if (!voiced) {
                // Example: floor 25 dB and a silent 32 dB frame (below 35) lift it by 7 * 0.05 =
                // 0.35; a voiced 38 dB frame lifts it only by 13 * 0.005 = 0.065.
                mNoiseFloorDb += (db - mNoiseFloorDb) * 0.05;
            } else {
                mNoiseFloorDb += (db - mNoiseFloorDb) * 0.005;
            }
            return voiced;
        }
    }
}
