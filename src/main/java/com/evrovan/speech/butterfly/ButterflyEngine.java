/*
 * Wraps the process-wide native offline decoder in a singleton that posts every decoder call, in
 * order, to its own HandlerThread. initOfflineModel loads the model and registers this object for
 * the native callbacks; until that succeeds, start, receiveData and stop are dropped without a
 * report. A new model path destroys the old engine, whose thread releases the decoder and quits,
 * and the new engine's thread joins that old thread before loading, so the old release runs before
 * the new load. Results and errors go to the listener as read at each event, since other threads
 * may swap or clear it.
 */
package com.evrovan.speech.butterfly;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.evrovan.speech.listener.ButterflyListener;
import com.evrovan.speech.util.LogUtil;
import com.evrovan.speech.utils.ErrorHint;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The offline recognizer fed with audio by the recognition engine (unlike Butterfly, which records
 * by itself). One instance per process: all decoder calls run in order on its own thread, and the
 * native decoder reports back through onResult and onSpeechEnd.
 */
public class ButterflyEngine {
    private static final String TAG = "ButterflyEngine";
    /**
     * Each error code reaches the listener through reportError, together with ErrorHint's hint for
     * that code.
     */
    public static final int ERROR_INIT = 4000;
    public static final int ERROR_START = 4001;
    public static final int ERROR_DATA = 4002;
    public static final int ERROR_STOP = 4003;
    public static final int ERROR_NO_RESULT = 4006;

    private static ButterflyEngine sInstance;
    /**
     * Thread of the engine destroyed most recently; each new engine captures it at construction so
     * that its load can wait for it.
     */
    private static HandlerThread sRetiredThread;

    private final String mModelPath;
    private final HandlerThread mThread;
    private final HandlerThread mPreviousThread;
    private final Handler mHandler;
    private volatile ButterflyListener mListener;
    /**
     * mIniting blocks a second load while one is queued; mInited gates every decoder call and is
     * set to true only on the engine thread.
     */
    private volatile boolean mInited;
    private volatile boolean mIniting;

    private ButterflyEngine(String modelPath) {
        mModelPath = modelPath;
        mPreviousThread = sRetiredThread;
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * The shared engine; a different model path replaces it.
     */
    public static synchronized ButterflyEngine getButterflyInstance(String modelPath) {
        // The same path returns the existing engine; two null paths count as equal under
        // TextUtils.equals.
        if (sInstance != null && !TextUtils.equals(sInstance.mModelPath, modelPath)) {
            destroyButterfly();
        }
        if (sInstance == null) {
            sInstance = new ButterflyEngine(modelPath);
        }
        return sInstance;
    }

    public static synchronized void destroyButterfly() {
        final ButterflyEngine engine = sInstance;
        sInstance = null;
        if (engine == null) {
            return;
        }
        // Stored before the release is posted, so an engine created right after this sees the
        // thread it must wait for.
        sRetiredThread = engine.mThread;
        // Cleared at once so that the work still queued reports to no one.
        engine.mListener = null;
        // The release runs after any decoder work already queued on this thread, and then the
        // looper quits.
        engine.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (engine.mInited) {
                    BFASRJNIInterface.destroyDecoder();
                    engine.mInited = false;
                }
                engine.mThread.quit();
            }
        });
    }

    public void setButterflyListener(ButterflyListener listener) {
        mListener = listener;
    }

    public void removeButterflyListener() {
        mListener = null;
    }

    public boolean isInited() {
        return mInited;
    }

    /**
     * Loads the model on the engine thread and reports onButterflyInitFinished or an error.
     */
    public synchronized void initOfflineModel() {
        // Calls made while a load is pending or done are ignored; a failed load clears mIniting,
        // so a later call tries again.
        if (mInited || mIniting) {
            return;
        }
        mIniting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // join returns once the old thread has run its release and quit; if interrupted,
                // the flag is restored and loading goes ahead.
                if (mPreviousThread != null) {
                    try {
                        // The previous engine releases the shared native decoder first.
                        mPreviousThread.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                boolean loaded = loadModel();
                mIniting = false;
                if (!loaded) {
                    reportError(ERROR_INIT, "failed to load model " + mModelPath);
                    return;
                }
                mInited = true;
                ButterflyListener listener = mListener;
                if (listener != null) {
                    listener.onButterflyInitFinished();
                }
            }
        });
    }

    private boolean loadModel() {
        FileInputStream in = null;
        try {
            in = new FileInputStream(mModelPath);
            // The decoder is given the model's file descriptor, and the stream is closed in
            // finally after init returns; a negative return means failure.
            if (BFASRJNIInterface.initDecoder(in.getFD(), 0L) < 0) {
                return false;
            }
        } catch (IOException e) {
            LogUtil.loge(TAG, "model not readable:" + e.getMessage());
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The native callbacks are registered only after a successful init.
        BFASRJNIInterface.setCallbackObject(this);
        // The native side calls back by method name.
        BFASRJNIInterface.setCallbackMethodOnResult("onResult");
        BFASRJNIInterface.setCallbackMethodOnSpeechEnd("onSpeechEnd");
        // The engine's own voice detector has already cut the audio.
        BFASRJNIInterface.setVadEnabled(false);
        // The utterance ends only through isLast in receiveData or through stop.
        BFASRJNIInterface.setAutoStopEnabled(false);
        return true;
    }

    public void start() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A call made before init has finished is queued behind the load, so it sees the
                // load's outcome and is dropped if the load failed.
                if (!mInited) {
                    return;
                }
                if (BFASRJNIInterface.startDecode() < 0) {
                    reportError(ERROR_START, "startDecode failed");
                }
            }
        });
    }

    /**
     * Queues length samples of data; isLast ends the utterance.
     */
    public void receiveData(final short[] data, final int length, final boolean isLast) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mInited) {
                    return;
                }
                // A null buffer is sent as an empty array, so a caller can end the utterance with
                // (null, 0, true).
                if (BFASRJNIInterface.setData(data == null ? new short[0] : data, length, isLast) < 0) {
                    reportError(ERROR_DATA, "setData failed");
                }
            }
        });
    }

    public void stop() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInited && BFASRJNIInterface.stopDecode() < 0) {
                    reportError(ERROR_STOP, "stopDecode failed");
                }
            }
        });
    }

    private void reportError(int code, String msg) {
        LogUtil.loge(TAG, msg);
        ButterflyListener listener = mListener;
        if (listener != null) {
            listener.onButterflyError(code, msg, ErrorHint.getHint(code));
        }
    }

    /**
     * Called from native code with a partial or (isLast == 1) final result.
     */
    public void onResult(String result, float confidence, int isLast) {
        // Only the value 1 marks the final result.
        boolean last = isLast == 1;
        // An empty partial is dropped, and an empty final is reported as error 4006 in place of a
        // result.
        if (TextUtils.isEmpty(result)) {
            if (last) {
                reportError(ERROR_NO_RESULT, "empty final result");
            }
            return;
        }
        ButterflyListener listener = mListener;
        if (listener != null) {
            listener.onButterflyResult(result, last);
        }
    }

    /**
     * Called from native code when the decoder finds the end of speech.
     */
    public void onSpeechEnd(int speechTime) {
        ButterflyListener listener = mListener;
        if (listener != null) {
            listener.onButterflySpeechEnd(speechTime);
        }
    }
}
