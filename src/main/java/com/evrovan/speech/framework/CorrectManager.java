/*
 * Runs one voice correction session from microphone to result. Samples arrive in onSpeechNewData,
 * go to the record listener, pass through the optional AGC step and then into the voice detector.
 * Each detected voice block returns through onNewVoiceDetected, is Speex encoded and handed to the
 * sentence executor with flags taken from the raw status bits. The server reply comes back through
 * onAsrSuccess or onAsrFailure and goes to the CorrectListener. The AGC state is reset by every
 * start() and settled by the first audio, and release() clears the listeners so later callbacks
 * report nothing.
 */
package com.evrovan.speech.framework;

import android.content.Context;

import com.evrovan.speech.audiosource.AudioSourceManager;
import com.evrovan.speech.audiosource.IAudioSource;
import com.evrovan.speech.audiosource.IAudioSourceListener;
import com.evrovan.speech.entity.CorrectResponse;
import com.evrovan.speech.entity.DeviceInfo;
import com.evrovan.speech.entity.VoiceSentence;
import com.evrovan.speech.http.AsrRequestExecutor;
import com.evrovan.speech.http.CorrectRequestProtocol;
import com.evrovan.speech.http.SentencesAsrExecutor;
import com.evrovan.speech.listener.AsrRequestListener;
import com.evrovan.speech.listener.AudioRecordListener;
import com.evrovan.speech.listener.CorrectListener;
import com.evrovan.speech.listener.PreprocessListener;
import com.evrovan.speech.longasr.speex.SpeexEncoder;
import com.evrovan.speech.util.LogUtil;
import com.evrovan.speech.utils.ErrorHint;
import com.evrovan.speech.utils.GeneralSetting;
import com.evrovan.speech.utils.JsonUtil;
import com.evrovan.speech.utils.NetworkUtil;
import com.evrovan.speech.utils.WavUtil;
import com.evrovan.speech.vad.DefaultVoiceDetectorFactory;
import com.evrovan.speech.vad.IVoiceDetector;
import com.evrovan.speech.vad.VadListener;
import com.sohu.inputmethod.voice.AgcUtil;

/**
 * A voice correction session: one spoken sentence is recorded, cut by the voice detector, Speex
 * encoded and sent with the text to correct; the server's CorrectResponse (status 2 when final)
 * goes to the CorrectListener.
 */
public class CorrectManager implements IAsrTranslateManager, IAudioSourceListener, VadListener,
        AsrRequestListener {
    private static final String TAG = "CorrectManager";
    /**
     * Number of samples held back before the loudness check runs; at the 16000 Hz rate given to
     * the voice detector this is 0.512 seconds of audio.
     */
    private static final int MIN_AGC_CHECK_SAMPLES = 8192;

    private final Context mContext;
    private final AudioSourceManager mAudioSourceManager;
    private final IVoiceDetector mVoiceDetector;
    private final SpeexEncoder mSpeexEncoder;
    private final SentencesAsrExecutor mSentencesAsrExecutor;
    private final boolean isEnableAgc;
    /**
     * The listeners are volatile because release() nulls them while callbacks may still arrive on
     * other threads; most readers copy the field to a local before the null check.
     */
    private volatile AudioRecordListener mAudioRecordListener;
    private volatile PreprocessListener mPreprocessListener;
    private volatile CorrectListener mCorrectListener;
    /**
     * Stays false until the first start(), so only that call passes true to the audio source's
     * start.
     */
    private boolean mStarted;
    private boolean mAgcChecked;
    private boolean mUseAgc;
    /**
     * Early samples collected by agc() until the check can run; emptied once the check is done and
     * on every start().
     */
    private short[] mAgcProbe = new short[0];

    public CorrectManager(Context context, GeneralSetting.PartnerType partnerType, DeviceInfo deviceInfo,
                          String contentForCorrect, AudioRecordListener audioRecordListener,
                          PreprocessListener preprocessListener, CorrectListener correctListener,
                          long maxRecordingTime, long maxBeginWaitTimeOut, long maxEndWaitTimeOut,
                          boolean isEnableAgc) {
        mContext = context;
        mAudioRecordListener = audioRecordListener;
        mPreprocessListener = preprocessListener;
        mCorrectListener = correctListener;
        this.isEnableAgc = isEnableAgc;
        mAudioSourceManager = new AudioSourceManager(AudioSourceManager.AUDIO_SOURCE_MIC, null,
                audioRecordListener);
        mVoiceDetector = DefaultVoiceDetectorFactory.create(preprocessListener, 16000, 320, 0L,
                maxBeginWaitTimeOut,
                DefaultVoiceDetectorFactory.DynamicVoiceEndWaitPolicy.create(1, maxEndWaitTimeOut),
                maxRecordingTime, 0, true);
        mSpeexEncoder = new SpeexEncoder();
        // The protocol is built with contentForCorrect, so every voice part the executor sends
        // goes out together with the text being corrected.
        mSentencesAsrExecutor = new SentencesAsrExecutor(new AsrRequestExecutor(
                new CorrectRequestProtocol(context.getApplicationContext(), partnerType, deviceInfo,
                        contentForCorrect, 1500), 2));
    }

    @Override
    public synchronized void start() {
        // Without a network the session reports error 1000 to the correct listener and never opens
        // the microphone.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            reportError(1000, "网络不可用");
            return;
        }
        // A failed AGC init is only reported; the session still starts, and the AGC check below
        // still runs because mAgcChecked depends only on isEnableAgc.
        if (isEnableAgc && AgcUtil.initAgc(3, 4) < 0 && mPreprocessListener != null) {
            mPreprocessListener.onAgcError(3001, "init agc failed", ErrorHint.getHint(3001));
        }
        // With AGC disabled the check counts as already done, so agc() returns each chunk
        // unchanged from the first one on.
        mAgcChecked = !isEnableAgc;
        mUseAgc = false;
        mAgcProbe = new short[0];
        mAudioSourceManager.addAudioSourceListener(this);
        // mStarted is set after this call, so the first start() passes true and later restarts
        // pass false.
        mAudioSourceManager.start(!mStarted);
        mStarted = true;
    }

    @Override
    public synchronized void pause() {
        mAudioSourceManager.pause();
    }

    @Override
    public synchronized void stop() {
        mAudioSourceManager.stop();
    }

    @Override
    public synchronized void release() {
        // Recording stops before the listener is removed and the executor and encoder are shut
        // down; the listeners are cleared last.
        stop();
        mAudioSourceManager.removeAudioSourceListener(this);
        mSentencesAsrExecutor.shutDown();
        mSpeexEncoder.destroy();
        mAudioRecordListener = null;
        mPreprocessListener = null;
        mCorrectListener = null;
    }

    private void reportError(int code, String msg) {
        CorrectListener listener = mCorrectListener;
        if (listener != null) {
            listener.onCorrectError(code, msg, ErrorHint.getHint(code));
        }
    }

    @Override
    public void onSpeechBegin(IAudioSource audioSource) {
    }

    @Override
    public void onSpeechEnd(IAudioSource audioSource, int endCode, Exception exception, long endMills) {
    }

    @Override
    public void onAudioError(int errorCode, String reason) {
        AudioRecordListener listener = mAudioRecordListener;
        if (listener != null) {
            listener.onAudioRecordError(errorCode, reason, ErrorHint.getHint(errorCode));
        }
    }

    @Override
    public void onSpeechNewData(IAudioSource audioSource, Object data, long startCursor, long endCursor,
                                int newDataFlag) {
        // The audio source is expected to deliver short[] samples; any other type makes this cast
        // throw.
        short[] samples = (short[]) data;
        AudioRecordListener listener = mAudioRecordListener;
        if (listener != null) {
            listener.onAudioDataReceived(samples);
            listener.onVoiceDecibelChanged(WavUtil.getVoiceDecibel(samples));
        }
        // agc() returns null while it is still collecting the probe, and the detector is then
        // skipped unless newDataFlag is 1, in which case it still gets the end flag with null
        // data. With 2560-sample chunks, the first three return null (7680 samples), and the
        // fourth brings the probe to 10240 samples, which reach the detector as one block.
        short[] processed = agc(samples);
        if (processed != null || newDataFlag == 1) {
            mVoiceDetector.detect(processed, newDataFlag, this, null, 1);
        }
    }

    /**
     * Gains the audio when the first 8192 samples prove too quiet; returns null while they are
     * still being collected.
     */
    private short[] agc(short[] samples) {
        // Chunks are appended to the probe until it holds at least 8192 samples. checkAgc then
        // decides once per session whether to gain, and the listener is told. The whole probe is
        // returned as one block, so no early audio is dropped.
        if (!mAgcChecked) {
            short[] probe = new short[mAgcProbe.length + samples.length];
            System.arraycopy(mAgcProbe, 0, probe, 0, mAgcProbe.length);
            System.arraycopy(samples, 0, probe, mAgcProbe.length, samples.length);
            mAgcProbe = probe;
            if (probe.length < MIN_AGC_CHECK_SAMPLES) {
                return null;
            }
            int[] doAgc = new int[1];
            // The decision comes back through the one-element array doAgc; a value of 1 turns gain
            // on for the rest of the session.
            AgcUtil.checkAgc(probe, probe.length, 60.0f, 20.0f, doAgc);
            mAgcChecked = true;
            mUseAgc = doAgc[0] == 1;
            if (mPreprocessListener != null) {
                mPreprocessListener.onAgcEnabled(mUseAgc);
            }
            samples = probe;
            mAgcProbe = new short[0];
        }
        if (!mUseAgc) {
            return samples;
        }
        // The output buffer is three times the input length, and the result is trimmed to the
        // count that processAgc writes into outLength.
        short[] out = new short[samples.length * 3];
        int[] outLength = new int[1];
        // On a processing error the error is reported and the ungained chunk is passed on, so the
        // detector still receives that audio.
        if (AgcUtil.processAgc(1, samples, samples.length, out, outLength) < 0) {
            if (mPreprocessListener != null) {
                mPreprocessListener.onAgcError(3000, "agc process error", ErrorHint.getHint(3000));
            }
            return samples;
        }
        short[] result = new short[outLength[0]];
        System.arraycopy(out, 0, result, 0, outLength[0]);
        return result;
    }

    @Override
    public void onNewVoiceDetected(short[] data, int rawStatus, long startCursor, long endCursor,
                                   Object extra) {
        // Null or empty blocks are sent with no payload and length 0, so the executor still gets
        // the status flags of a block that carries no audio.
        byte[] encoded = data == null || data.length == 0 ? null : mSpeexEncoder.encode(data);
        // Bits 1, 2 and 4 of rawStatus become the three boolean arguments in that order; for
        // example, rawStatus 3 sets the first two and, because bit 2 is set, also stops recording
        // after the send.
        mSentencesAsrExecutor.asr(this, startCursor, endCursor, encoded,
                encoded == null ? 0 : encoded.length, (rawStatus & 1) != 0, (rawStatus & 2) != 0,
                (rawStatus & 4) != 0);
        if ((rawStatus & 2) != 0) {
            stop();
        }
    }

    @Override
    public void onNoVoiceDetected(boolean hasDeterminedResult, Object extra) {
        // Only when no result has been determined does the session stop and report error 3201.
        if (!hasDeterminedResult) {
            stop();
            reportError(3201, "no voice detected");
        }
    }

    @Override
    public void onVadError(String msg, int errorCode, String extraReason, Exception e, Object extra) {
        PreprocessListener listener = mPreprocessListener;
        if (listener != null) {
            listener.onVadError(errorCode, extraReason, msg);
        }
    }

    @Override
    public boolean onReportError(VoiceSentence sentence, int errorCode, int reconnectTimes,
                                 int reconnectCurTimes, Exception e) {
        // Returning false lets the executor send the part again, as the AsrRequestListener
        // contract allows.
        return false;
    }

    @Override
    public boolean onAsrSuccess(VoiceSentence sentence, int responseCode, String response) {
        LogUtil.log(TAG, "correct reply:" + response);
        // An unparsable reply gives error 9000, status 0 gives error 8000, and any other status is
        // forwarded. Every path returns true, so the part is finished even when the listener is
        // already gone.
        CorrectResponse correctResponse = JsonUtil.getCorrectResponse(response);
        CorrectListener listener = mCorrectListener;
        if (listener == null) {
            return true;
        }
        if (correctResponse == null) {
            listener.onCorrectError(9000, "bad correct reply", ErrorHint.getHint(9000));
        } else if (correctResponse.getStatus() == 0) {
            listener.onCorrectError(8000, "服务端没有解码结果，status==0", ErrorHint.getHint(8000));
        } else {
            listener.onCorrectResult(correctResponse);
        }
        return true;
    }

    @Override
    public void onAsrFailure(VoiceSentence sentence, int responseCode, int errorCode, Exception e) {
        // The executor's error code is passed through unchanged, with the HTTP response code added
        // to the message.
        reportError(errorCode, "onAsrFailure,responseCode:" + responseCode);
    }
}
