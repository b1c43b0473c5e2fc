/*
 * Buffers detected speech and hands it out in fixed-size blocks. feed passes each audio frame to a
 * VoiceActivityDetector that holds a reference to this instance, then reads the shared
 * DetectorState flags to decide whether to append the detector's output to the sample buffer,
 * finish, or reject. feed itself sets only finished, rejected and elapsedTime. readSegment takes
 * samples from the front of the buffer and shifts the rest down. The energy, duration and gain
 * thresholds are static, so changing them affects every instance.
 */
package com.evrovan.speech.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;

public final class SpeechDetector {

    private static double energyThreshold = 1.17;
    private static double durationThreshold = 3.0;

    /**
     * Static, so the raised value for one device model set in the constructor stays for all later
     * instances.
     */
    private static float gainThreshold = 50.0f;

    private int sampleRate;
    private int bufferSize;
    private boolean stopOnSilence;

    public DetectorState state;

    private VoiceActivityDetector detector;
    private short[] buffer;
    private int writePos;
    private int readPos;
    private boolean ended;
    private int frameCount;

    public SpeechDetector(int sampleRate, int duration, int stride, boolean stopOnSilence) {
        super();
        this.sampleRate = sampleRate;

        this.bufferSize = 4096 * 2;
        this.stopOnSilence = stopOnSilence;
        this.state = new DetectorState();
        if (TextUtils.equals(Build.MODEL, "Nexus 4")) {
            gainThreshold = 55.0f;
        }
        this.detector = new VoiceActivityDetector(sampleRate, duration, stride, this, gainThreshold);
        // 8192 << 2, which is 32768 samples.
        this.buffer = new short[bufferSize << 2];
        this.writePos = 0;
        this.readPos = 0;
        this.ended = false;
        this.frameCount = 0;
    }

    private void updateWritePos() {
        writePos += detector.readOutput(buffer, writePos);
    }

    public DetectorState feed(short[] data, int frameLen) {
        frameCount++;
        detector.processFrame(data, frameLen, frameCount);
        if (state.speechStarted) {
            if (state.voiced) {
                // When the end is detected, the detector's history is written before its current
                // output.
                if (state.endDetected) {
                    writePos += detector.readHistory(buffer, writePos);
                }
                updateWritePos();
            } else if (state.energy < energyThreshold) {
                updateWritePos();
            } else if (stopOnSilence) {
                ended = true;
                state.finished = true;
                updateWritePos();
            }
        } else if (state.elapsedTime < durationThreshold) {
            // Adds the frame's length in seconds. Example: 320 samples at 16000 Hz add 0.02, so
            // about 150 frames pass before the 3.0 second limit rejects the input.
            state.elapsedTime += 1.0 * frameLen / sampleRate;
        } else {
            ended = true;
            state.finished = true;
            state.rejected = true;
        }
        return state;
    }

    public short[] readSegment(int alignBlockSize) {
        if (!state.speechStarted || alignBlockSize <= 0) {
            return null;
        }
        int size = writePos - readPos;
        if (size < 0) {
            return null;
        }
        if (!ended) {
            // While input continues, only whole blocks are returned. Example: 1000 pending samples
            // with a block of 320 give 960.
            size -= size % alignBlockSize;
        }
        if (size <= 0) {
            return null;
        }
        if (readPos + size >= buffer.length) {
            size = buffer.length - readPos;
        }
        // Pad the segment up to a multiple of alignBlockSize.
        final int bound = size % alignBlockSize;
        int paddedSize = size;
        if (bound != 0) {
            // After the end, the remainder is zero-padded. Example: 1000 samples with a block of
            // 320 become 1280.
            paddedSize += (alignBlockSize - bound);
        }
        if (paddedSize == 0) {
            return null;
        }
        short[] result = new short[paddedSize];
        System.arraycopy(buffer, readPos, result, 0, size);
        if (size < result.length) {
            Arrays.fill(result, size, result.length, (short) 0);
        }
        // readPos is only ever 0, so this moves the samples that were not taken to the start of
        // the buffer.
        if (size < writePos) {
            System.arraycopy(buffer, size, buffer, readPos, writePos - size);
        }
        writePos -= size;
        return result;
    }

    public static void setEnergyThreshold(double energyThresh) {
        SpeechDetector.energyThreshold = energyThresh;
    }

    public static void setDurationThreshold(double duringThresh) {
        SpeechDetector.durationThreshold = duringThresh;
    }

    public final class DetectorState {

        public boolean finished = false;
        public boolean speechStarted = false;
        public boolean voiced = false;
        public boolean endDetected = false;
        public boolean rejected = false;
        public double elapsedTime = 0.0;
        public double energy = 0.0;

        public DetectorState() {
            super();
        }
    }
}
