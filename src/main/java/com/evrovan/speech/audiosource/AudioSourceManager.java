/*
 * Adapts either a microphone recording task or a PCM file reader to IAudioSource. The chosen
 * source runs its loop on a new thread and calls back into this object as its AudioListener, and
 * each callback is fanned out to the registered listeners. start(true) resets the counters and
 * launches the loop; later start(false), pause and stop are forwarded to the running source.
 * onStatus closes a session: an error for negative codes first, then onSpeechEnd, then stop and
 * release on the record listener.
 */
package com.evrovan.speech.audiosource;

import com.evrovan.speech.listener.AudioRecordListener;
import com.evrovan.speech.longasr.audio.AudioListener;
import com.evrovan.speech.longasr.audio.AudioRecordConfig;
import com.evrovan.speech.longasr.audio.ListenerDispatcher;
import com.evrovan.speech.longasr.audio.PcmRecordingTask;
import com.evrovan.speech.longasr.audio.file.PcmFileSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The audio source of a session: the microphone (type 0) or a raw PCM file (type 1, whose path is
 * the source id). Chunks go to the listeners with the number of the chunk as start cursor and the
 * count of samples so far as end cursor; recorder events go to the AudioRecordListener.
 */
public class AudioSourceManager implements IAudioSource, AudioListener {
    public static final int AUDIO_SOURCE_MIC = 0;
    public static final int AUDIO_SOURCE_FILE = 1;
    /** The recorder could not be opened. */
    public static final int ERROR_RECORDER_OPEN = 2000;
    /** Reading from the recorder failed. */
    public static final int ERROR_RECORDER_READ = 2003;

    /**
     * The same source object is held twice: here as the dispatcher that takes start, pause and
     * stop, and in mSourceLoop as the Runnable whose loop reads the audio.
     */
    private final ListenerDispatcher mSource;
    private final Runnable mSourceLoop;
    private final AudioRecordListener mAudioRecordListener;
    /**
     * Copy-on-write lets the source thread iterate while other threads add or remove listeners;
     * addIfAbsent keeps one listener from getting each event twice.
     */
    private final CopyOnWriteArrayList<IAudioSourceListener> mListeners =
            new CopyOnWriteArrayList<IAudioSourceListener>();
    /**
     * Read only by onStatus, where it decides between the read error and the open error.
     */
    private volatile boolean mStarted;
    private long mPackageIndex;
    private long mSampleCount;

    public AudioSourceManager(int audioSourceType, String audioSourceId,
                              AudioRecordListener audioRecordListener) {
        mAudioRecordListener = audioRecordListener;
        if (audioSourceType == AUDIO_SOURCE_FILE) {
            PcmFileSource fileSource = new PcmFileSource(audioSourceId);
            mSource = fileSource;
            mSourceLoop = fileSource;
        } else {
            PcmRecordingTask recordingTask = new PcmRecordingTask(new AudioRecordConfig());
            mSource = recordingTask;
            mSourceLoop = recordingTask;
        }
        mSource.addListener(this);
    }

    @Override
    public void addAudioSourceListener(IAudioSourceListener listener) {
        mListeners.addIfAbsent(listener);
    }

    @Override
    public void removeAudioSourceListener(IAudioSourceListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public synchronized void start(boolean firstStart) {
        if (firstStart) {
            mPackageIndex = 0;
            mSampleCount = 0;
            // The counters are reset before the thread starts, so the first chunk of a session has
            // start cursor 1.
            new Thread(mSourceLoop, "AudioSourceManager").start();
        } else {
            mSource.start();
        }
    }

    @Override
    public void pause() {
        mSource.pause();
    }

    @Override
    public void stop() {
        mSource.stop();
    }

    @Override
    public void onStart() {
        mStarted = true;
        for (IAudioSourceListener listener : mListeners) {
            listener.onSpeechBegin(this);
        }
        if (mAudioRecordListener != null) {
            mAudioRecordListener.onAudioRecordStart();
        }
    }

    @Override
    public void onData(Object data, int flag) {
        // Start cursor counts chunks, end cursor counts samples: two chunks of 320 samples give
        // (1, 320) and then (2, 640).
        mPackageIndex++;
        mSampleCount += ((short[]) data).length;
        for (IAudioSourceListener listener : mListeners) {
            listener.onSpeechNewData(this, data, mPackageIndex, mSampleCount, flag);
        }
    }

    @Override
    public void onStatus(int code) {
        if (code < 0) {
            // A negative code after onStart means reading failed (2003); a negative code before it
            // means the recorder never opened (2000).
            int errorCode = mStarted ? ERROR_RECORDER_READ : ERROR_RECORDER_OPEN;
            String reason = "audio source ended with " + code;
            for (IAudioSourceListener listener : mListeners) {
                listener.onAudioError(errorCode, reason);
            }
        }
        // This runs for every code, negative or not, with a null exception and the current
        // wall-clock time.
        for (IAudioSourceListener listener : mListeners) {
            listener.onSpeechEnd(this, code, null, System.currentTimeMillis());
        }
        if (mAudioRecordListener != null) {
            mAudioRecordListener.onAudioRecordStop();
            mAudioRecordListener.onAudioRecordRelease();
        }
        // Cleared last so the next session begins in the not-started state.
        mStarted = false;
    }
}
