/*
 * Runs capture on one worker thread created by start(). stop() and cancel() only change volatile
 * flags that the loop checks between reads, so capture ends after the read in progress. Both
 * sources deliver copies sized to what was read, with package ids 0, 1, 2 and so on. After a stop
 * they send an empty buffer whose id is -(count + 1); for example, after ids 0 to 4 the closing id
 * is -6. The file source then also reports onExternalVoiceEnd. start() does nothing once a thread
 * exists, so each instance captures at most once.
 */
package com.evrovan.speech.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Captures 16 kHz mono 16-bit audio on its own thread, from the microphone or, when a source path
 * is given, from a raw PCM file, and hands it out in buffers of bufferSize samples with package
 * ids counting from 0. stop() ends the capture with one last call whose package id is negative;
 * cancel() ends it without that call.
 */
public class AppAudioRecorder {
    public static final int SAMPLE_RATE = 16000;
    /**
     * Codes passed to onRecorderError: microphone setup failure, a failed microphone read, and a
     * source file that cannot be opened or read.
     */
    public static final int ERROR_RECORDER_INIT = -66901;
    public static final int ERROR_RECORDER_READ = -66902;
    public static final int ERROR_SOURCE_FILE = -66903;

    private final String mSourcePath;
    private final int mBufferSize;
    private final AudioReceiverCallback mCallback;
    private volatile boolean mRunning;
    private volatile boolean mCancelled;
    private Thread mThread;

    public AppAudioRecorder(String sourcePath, int bufferSize, AudioReceiverCallback callback) {
        mSourcePath = sourcePath;
        mBufferSize = bufferSize;
        mCallback = callback;
    }

    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mRunning = true;
        mCancelled = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty source path selects the microphone.
                if (TextUtils.isEmpty(mSourcePath)) {
                    recordMic();
                } else {
                    readFile();
                }
            }
        }, "AppAudioRecorder");
        mThread.start();
    }

    public void stop() {
        mRunning = false;
    }

    public void cancel() {
        mCancelled = true;
        mRunning = false;
    }

    private void recordMic() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder;
        try {
            // The record buffer is at least two bytes per requested sample or the platform
            // minimum, whichever is larger; bufferSize 1280 asks for at least 2560 bytes.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minSize, mBufferSize * 2));
        } catch (RuntimeException e) {
            // Setup failures, whether thrown or reported by getState(), end the thread with the
            // init error and no onStarted call.
            mCallback.onRecorderError(ERROR_RECORDER_INIT, "recorder init failed: " + e.getMessage());
            return;
        }
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            mCallback.onRecorderError(ERROR_RECORDER_INIT, "recorder not initialized");
            return;
        }
        try {
            recorder.startRecording();
            mCallback.onStarted();
            int pkgId = 0;
            short[] buffer = new short[mBufferSize];
            while (mRunning) {
                int n = recorder.read(buffer, 0, buffer.length);
                // A negative read ends capture with the read error and no closing buffer; the
                // finally block still stops and releases the recorder.
                if (n < 0) {
                    mCallback.onRecorderError(ERROR_RECORDER_READ, "read error " + n);
                    return;
                }
                // A zero-length read produces no callback and uses up no package id.
                if (n > 0) {
                    short[] chunk = new short[n];
                    System.arraycopy(buffer, 0, chunk, 0, n);
                    mCallback.onCaptureVoice(chunk, pkgId++);
                }
            }
            if (!mCancelled) {
                // Negating pkgId + 1 keeps the closing id negative even when no data was sent,
                // giving -1 in that case.
                mCallback.onCaptureVoice(new short[0], -(pkgId + 1));
            }
        } finally {
            try {
                // stop() can throw if the recorder never started recording; the exception is
                // ignored so release() still runs.
                recorder.stop();
            } catch (IllegalStateException ignored) {
            }
            recorder.release();
        }
    }

    /**
     * Reads little-endian samples from the file; its end counts as a stop.
     */
    private void readFile() {
        FileInputStream in = null;
        try {
            in = new FileInputStream(mSourcePath);
            mCallback.onStarted();
            byte[] bytes = new byte[mBufferSize * 2];
            int pkgId = 0;
            int n;
            // The loop ends at end of file or when stop() or cancel() clears mRunning; an odd
            // trailing byte in a read is dropped by n / 2.
            while (mRunning && (n = in.read(bytes)) > 0) {
                short[] chunk = new short[n / 2];
                ByteBuffer.wrap(bytes, 0, chunk.length * 2).order(ByteOrder.LITTLE_ENDIAN)
                        .asShortBuffer().get(chunk);
                mCallback.onCaptureVoice(chunk, pkgId++);
            }
            if (!mCancelled) {
                // A stop before the end of the file also reaches this point, so onExternalVoiceEnd
                // is reported for it as well.
                mCallback.onCaptureVoice(new short[0], -(pkgId + 1));
                mCallback.onExternalVoiceEnd();
            }
        } catch (IOException e) {
            // A file that cannot be opened or read reports ERROR_SOURCE_FILE, and no closing
            // buffer is sent.
            mCallback.onRecorderError(ERROR_SOURCE_FILE, "source file error: " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public interface AudioReceiverCallback {
        void onRecorderError(int error, String errDesc);

        void onStarted();

        void onCaptureVoice(short[] voice, int pkgId);

        void onExternalVoiceEnd();
    }
}
