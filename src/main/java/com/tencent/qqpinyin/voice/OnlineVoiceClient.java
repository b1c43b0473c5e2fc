/*
 * Connects a voice-input UI to a speech engine and turns the engine's callbacks into messages on a
 * Handler. `init` reads a Bundle and user settings to pick the recognition mode, accent, partner
 * type, translation mode and online or offline path. `startListening` then builds a new engine
 * with this object as every listener. Callbacks accumulate text and send each status or result as
 * a Message whose `what` is a status or result code, with `arg1` and `obj` as payload. Three
 * countdown timers end sessions that hear no voice or get no text; `releaseEngine` and
 * `cancelEngine` tear a session down and clear the static active-instance fields.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.evrovan.speech.butterfly.ButterflyEngine;
import com.evrovan.speech.entity.CorrectResponse;
import com.evrovan.speech.entity.DeviceInfo;
import com.evrovan.speech.entity.ImeInputData;
import com.evrovan.speech.longasr.request.LongAsrResponse;
import com.evrovan.speech.entity.ShortAsrResponse;
import com.evrovan.speech.framework.SogouSpeechEngine;
import com.evrovan.speech.listener.AudioRecordListener;
import com.evrovan.speech.listener.ButterflyListener;
import com.evrovan.speech.listener.CorrectListener;
import com.evrovan.speech.listener.LongAsrListener;
import com.evrovan.speech.listener.PreprocessListener;
import com.evrovan.speech.listener.ShortAsrListener;
import com.evrovan.speech.listener.TranslateListener;
import com.evrovan.speech.utils.AudioSaver;
import com.evrovan.speech.utils.ErrorHint;
import com.evrovan.speech.utils.GeneralSetting;
import com.evrovan.speech.util.LogUtil;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.util.List;

/**
 * Implements seven engine listener interfaces so one object receives recording, preprocessing,
 * recognition, correction, translation and offline-model callbacks for the session it started.
 */
public class OnlineVoiceClient implements AudioRecordListener, ButterflyListener, CorrectListener,
        LongAsrListener, PreprocessListener, ShortAsrListener, TranslateListener {
	private static final String TAG = "AsrFragment";

    /**
     * Supplies the device identifiers packed into the DeviceInfo that startListening passes to the
     * online engine.
     */
    DeviceProfile deviceProfile;

    /**
     * Set to this instance on every volume callback, and set back to null by cancelEngine and
     * releaseEngine. So it is non-null only while audio levels are arriving for a session that has
     * not been torn down.
     */
    public static OnlineVoiceClient sInstance;
    /**
     * Follows the same lifecycle as sInstance: true from the first volume callback until the
     * session is cancelled or released.
     */
    public static boolean sVoiceActive;
	// ///
	// Handler
	// ///
	private Handler handler;
	private Context context;

	/**
	 * Comes from the settings in init, or is forced to -1 when offline voice is requested and the
	 * model is installed; -1 falls into the default branch of init's second switch.
	 */
	private int voiceArea;
	/**
	 * Highest token accepted from a partial or final result; results with a smaller token are
	 * dropped. For example, after token 5, a partial carrying token 3 is ignored while another
	 * carrying 5 is accepted. startListening resets it to 0.
	 */
	private long lastToken;
	private boolean isLongText;
	private boolean needTraditionalChinese;
	/**
	 * Replaced by a new instance on every startListening and read from engine callbacks, so it is
	 * volatile.
	 */
	private volatile SogouSpeechEngine speechEngine;

	public enum AsrWorkingStatus {
		DEFAULT, LISTENING, WORKING, ERROR
	}

	/**
	 * Status codes sent through sendStatus as Message.what, with arg1 0 and a null obj; only the
	 * volume update carries a scale and a decibel value. They share the what space with the result
	 * codes below, so all values must stay distinct.
	 */
	private static final int STATUS_SPEECH_ENDED = 4;
	private static final int STATUS_UPDATE_VOLUME = 7;
	private static final int STATUS_START_WORK = 8;
	private static final int STATUS_RECORDING_START = 9;
	private static final int STATUS_CAN_NOT_DETECT_VALID_SPEECH = 26;

	/**
	 * For errors, arg1 carries the error code (engine codes, or local negative codes -1 to -6) and
	 * obj is null. For successes and partials, arg1 is 1 and obj is the text; a correction success
	 * is the exception, sending arg1 0 and the CorrectResponse as obj.
	 */
	private static final int MESSAGE_RESULT_SUCCESS = 1;
	private static final int MESSAGE_RESULT_ERROR = 2;
	private static final int MESSAGE_RESULT_PARTIAL_SUCCESS = 5;

	/**
	 * Kept until init assigns it; init's default branch leaves it unchanged.
	 */
	private GeneralSetting.PartnerType partnerType = GeneralSetting.PartnerType.Mainline;
	// 策略
	private static final int STRATEGY_STARTER = 1;
	/**
	 * Chosen only by init's default branch; isOffline tests for it, and startListening then builds
	 * the offline engine.
	 */
	private static final int STRATEGY_ENGINEER = 2;
	private int strategy = STRATEGY_STARTER;
	/**
	 * Session state: 0 initial, 1 listening, 2 speech stopped, 3 error, 5 quit or torn down.
	 * stopListening acts only in 1, and quit only when not already 5.
	 */
	private int status = 0;

	// ////////////////////////////////////////////////
	// logic variables
	int asrMode = 1;
	int accent = 0;
	/**
	 * Passed to the engine every time, but takes effect only together with isNeededTranslate.
	 */
	int translateMode = 7;
	String imePackage = "";
	/**
	 * Holds the app version code as a string, sent inside ImeInputData.
	 */
	String reportId = "";
	boolean pendingFlag = false;
	boolean enableAgc;
	String modelPath = "";
	int timeoutMs = 120000;
	long startTime = 0;
	/**
	 * Milliseconds, from a setting in seconds multiplied by 1000; for example 1.5 gives 1500. Both
	 * the offline and online builders receive it as the end-of-speech wait.
	 */
	long endWaitTimeout = 0;

    /**
     * Controls whether recorded frames and the final WAV are handed to AudioSaver.
     */
    private boolean saveAudio = false;

	// ///
	// Timer
	// ///
	CountDownTimer vadTimer = new CountDownTimer(2000, 2000) {
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			LogUtil.log(TAG, "isVadFirstDetected:" + vadFirstDetected);
			if (vadFirstDetected == false) {
				sendStatus(STATUS_CAN_NOT_DETECT_VALID_SPEECH);
			}
		}
	};
	/**
	 * 5 s check: ends the session with error -4 only when there is no voice, no partial text and
	 * no accumulated text. Any of those keeps it running.
	 */
	CountDownTimer noSpeechTimer = new CountDownTimer(5000, 5000) {
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			LogUtil.log(TAG, "isVadFirstDetected:" + vadFirstDetected + " isEmpty:" + accumulatedText.isEmpty());
            if (!vadFirstDetected && partialText.isEmpty() && accumulatedText.isEmpty()) {
				notifyResult(MESSAGE_RESULT_ERROR, -4);
                releaseEngine();
			}
		}
	};

	/**
	 * Started only by stopListening once voice was heard; it gives final results 8 s to arrive. If
	 * neither partial nor accumulated text exists by then, it reports error -3 and releases.
	 */
	CountDownTimer finalTimer = new CountDownTimer(8000, 8000) {
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			LogUtil.log(TAG, "isVadFirstDetected:" + vadFirstDetected + " isEmpty:" + accumulatedText.isEmpty());
            if (partialText.isEmpty() && accumulatedText.isEmpty()) {
				notifyResult(MESSAGE_RESULT_ERROR, -3);
                releaseEngine();
			}
		}
	};

	// ////////////////////////////////////////////////
	// logic variables for special request
	String correctText = "";
	/**
	 * With voiceArea 0 this selects the correction partner type, and it makes onShortAsrResult
	 * ignore recognition text.
	 */
	private boolean isCorrectError = false;

	/**
	 * Set by translation areas 3, 4, 7, 8, 9 and 10; while true, short results are ignored and
	 * text comes from the translate callbacks.
	 */
	boolean isNeededTranslate = false;

	// ///
	// Control variables
	// ///
	private boolean shortAsrDone;
	/**
	 * Set by onVadFirstDetected and cleared by startListening. It decides the timers' outcomes,
	 * which path stopListening takes and the volume scale.
	 */
	boolean vadFirstDetected = false;

	// ///
	// LongAsr Short Silent And EndWithoutTranscript
	// ///
	private String accumulatedText = "";
	private String partialText = "";
	/**
	 * Latch set by endSpeech so STATUS_SPEECH_ENDED goes out once; it also suppresses volume
	 * updates and marks when end-without-result handling applies.
	 */
	private boolean speechEnded = false;
	/**
	 * Set by releaseEngine and cancelEngine; long-recognition callbacks and onTranslateError
	 * return early once it is set.
	 */
	private boolean released = false;
	boolean offlineInited = false;

    /**
     * Turns on debug logging for the whole speech library, not only this client.
     */
    public OnlineVoiceClient(Context context, Handler handler) {
        LogUtil.log(TAG, "OnlineVoiceClient");
        this.context = context;
        this.handler = handler;
        LogUtil.setDebug(true);
        deviceProfile = DeviceProfile.Holder.get(context);
    }

    public void reset() {
    }

    /**
     * A null bundle only clears the correction and long-text flags and returns: mode settings from
     * the previous call stay, and no STATUS_START_WORK is sent.
     */
    public void init(Handler handler, Bundle bundle) {
		LogUtil.log(TAG, "init");
		this.handler = handler;

        if (bundle == null) {
            isCorrectError = false;
            isLongText = false;
            correctText = "";
            return;
		}

        boolean isUseOffVoice = bundle.getBoolean("isUseOffVoice", false);
        isCorrectError = bundle.getBoolean("isCorrectError", false);
        correctText = bundle.getString("TextNeedCorrect");
        isLongText = bundle.getBoolean("isLongText", false);
        voiceArea = SettingsManager.getInstance().getVoiceArea2();
        // Settings store the end wait in seconds as a float; multiplying by 1000f and casting
        // truncates to whole milliseconds.
        endWaitTimeout = (long) (SettingsManager.getInstance().getVoiceEndWaitTime() * 1000f);
        // Areas 1, 2 and 4 are always short recognition, even if the bundle asked for long text.
        switch (voiceArea) {
            case 1:
            case 2:
            case 4:
                isLongText = false;
                break;
            default:
                break;
        }
        enableAgc = SettingsManager.getInstance().isVoiceAgcEnabled();
        imePackage = ExpressionInputController.getEditorInfo().packageName;
        reportId = "" + AppVersionUtil.getVersionCode(context);
        LogUtil.log(TAG, "isUseOffVoice:" + isUseOffVoice);
        // The model file sits under the plugin path; the same path is handed to both the offline
        // engine singleton and the online builders.
        modelPath = StorageUtil.getPluginModelPath(context, context.getString(R.string.sdcard_plugin_path) + File.separator + "model2.0.awb");
        ButterflyEngine butterflyEngine = ButterflyEngine.getButterflyInstance(modelPath);
        // The offline model is touched only when installed. Requesting offline voice also
        // registers this client for Butterfly callbacks, so onButterflyInitFinished can start a
        // deferred engine. The model is initialized here even for online sessions if it is not
        // ready yet.
        if (VoiceSessionManager.isOfflineModelInstalled()) {
            if (isUseOffVoice) {
                voiceArea = -1;
                File modelFile = new File(modelPath);
                butterflyEngine.setButterflyListener(this);
                LogUtil.log(TAG, "butterflyEngine isInited 1 " + modelPath + " exist:" + modelFile.exists());
            }
            // Captured before any init call. If false, startListening does not start an offline
            // engine and waits for onButterflyInitFinished.
            offlineInited = butterflyEngine.isInited();
            if (!offlineInited) {
                LogUtil.log(TAG, "butterflyEngine isInited 2");
                butterflyEngine.initOfflineModel();
            }
        }
        // Maps the area to engine settings. For example, area 3 with long text gives the long
        // partner type, asrMode 2 and translateMode 1, while short text gives Mainline, asrMode 1
        // and translateMode 4. Areas 5, 6 and 8 force long text. Any value not listed, including
        // -1, chooses the offline strategy and leaves partnerType as it was.
        switch (voiceArea) {
            case 0:
                if (isCorrectError) {
                    partnerType = GeneralSetting.PartnerType.CorrectService;
                    strategy = STRATEGY_STARTER;
                    asrMode = 3;
                    accent = 0;
                    timeoutMs = 30000;
                } else if (isLongText) {
                    partnerType = GeneralSetting.PartnerType.Mainline_long_asr;
                    strategy = STRATEGY_STARTER;
                    asrMode = 2;
                    accent = 0;
                    timeoutMs = 120000;
                } else {
                    partnerType = GeneralSetting.PartnerType.Mainline;
                    strategy = STRATEGY_STARTER;
                    asrMode = 1;
                    accent = 0;
                    timeoutMs = 30000;
                }
                break;
            case 1:
                isLongText = false;
                partnerType = GeneralSetting.PartnerType.Mainline;
                strategy = STRATEGY_STARTER;
                asrMode = 1;
                accent = 1;
                timeoutMs = 30000;
                break;
            case 2:
                isLongText = false;
                partnerType = GeneralSetting.PartnerType.Mainline;
                strategy = STRATEGY_STARTER;
                asrMode = 1;
                accent = 2;
                timeoutMs = 30000;
                break;
            case 3:
                isNeededTranslate = true;
                if (isLongText) {
                    partnerType = GeneralSetting.PartnerType.Mainline_long_asr;
                    strategy = STRATEGY_STARTER;
                    asrMode = 2;
                    accent = 0;
                    translateMode = 1;
                    timeoutMs = 120000;
                } else {
                    partnerType = GeneralSetting.PartnerType.Mainline;
                    strategy = STRATEGY_STARTER;
                    asrMode = 1;
                    accent = 0;
                    translateMode = 4;
                    timeoutMs = 30000;
                }

                break;
            case 4:
                isLongText = false;
                isNeededTranslate = true;
                partnerType = GeneralSetting.PartnerType.Mainline;
                strategy = STRATEGY_STARTER;
                asrMode = 1;
                accent = 2;
                translateMode = 7;
                timeoutMs = 30000;
                break;
            case 5:
                partnerType = GeneralSetting.PartnerType.Mainline_long_asr;
                isLongText = true;
                strategy = STRATEGY_STARTER;
                asrMode = 2;
                accent = 4;
                timeoutMs = 120000;
                break;
            case 6:
                partnerType = GeneralSetting.PartnerType.Mainline_long_asr;
                isLongText = true;
                strategy = STRATEGY_STARTER;
                asrMode = 2;
                accent = 3;
                timeoutMs = 120000;
                break;
            case 7:
                isNeededTranslate = true;
                if (isLongText) {
                    partnerType = GeneralSetting.PartnerType.Mainline_long_asr;
                    strategy = STRATEGY_STARTER;
                    asrMode = 2;
                    accent = 0;
                    translateMode = 2;
                    timeoutMs = 120000;
                } else {
                    partnerType = GeneralSetting.PartnerType.Mainline;
                    strategy = STRATEGY_STARTER;
                    asrMode = 1;
                    accent = 0;
                    translateMode = 5;
                    timeoutMs = 30000;
                }
                break;
            case 9:
                isNeededTranslate = true;
                if (isLongText) {
                    partnerType = GeneralSetting.PartnerType.Mainline_long_asr;
                    strategy = STRATEGY_STARTER;
                    asrMode = 2;
                    accent = 0;
                    translateMode = 3;
                    timeoutMs = 120000;
                } else {
                    partnerType = GeneralSetting.PartnerType.Mainline;
                    strategy = STRATEGY_STARTER;
                    asrMode = 1;
                    accent = 0;
                    translateMode = 6;
                    timeoutMs = 30000;
                }
                break;
            case 10:
                isNeededTranslate = true;
                partnerType = GeneralSetting.PartnerType.Mainline_long_asr;
                strategy = STRATEGY_STARTER;
                asrMode = 2;
                accent = 3;
                translateMode = 9;
                timeoutMs = 120000;
                break;
            case 8:
                isNeededTranslate = true;
                isLongText = true;
                partnerType = GeneralSetting.PartnerType.Mainline_long_asr;
                strategy = STRATEGY_STARTER;
                asrMode = 2;
                accent = 4;
                translateMode = 8;
                timeoutMs = 120000;
                timeoutMs = 120000;
                break;
            default:
                strategy = STRATEGY_ENGINEER;
                asrMode = 1;
                accent = 0;
                timeoutMs = 30000;
                break;
        }
                // Sent after every setting is chosen, so the UI learns a session is configured;
                // only reached when a bundle was given.
                sendStatus(STATUS_START_WORK);
	}


	/**
	 * True only when init's default branch ran, that is an unlisted area or offline voice with an
	 * installed model.
	 */
	public boolean isOffline() {
        return strategy == STRATEGY_ENGINEER;
    }

    /**
     * Builds a new engine for each call from the state init left, then starts timers and the
     * engine. init must have run first to set the handler and mode.
     */
    public void startListening() {
        // Keeps only the editor's action bits and the no-enter flag from imeOptions.
        int imeOptions = ExpressionInputController.getEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        int inputStyle = mapInputType(ExpressionInputController.getEditorInfo().inputType);

        DeviceInfo deviceInfo = new DeviceInfo(deviceProfile.getAndroidId(), deviceProfile.getImei(), DeviceProfile.getMacAddress(context), deviceProfile.getImsi(), AppVersionUtil.getVersionCode(context), deviceProfile.getModel());
        ImeInputData imeInputData = new ImeInputData(reportId, imePackage, inputStyle, imeOptions);

        // Clears the token, the voice flag and accumulated text for the new session; partialText,
        // speechEnded and released are not cleared here.
        lastToken = 0;
        vadFirstDetected = false;
        accumulatedText = "";
		LogUtil.log(TAG, "startListening voiceArea:" + voiceArea + " isCorrectError:" + isCorrectError +
                " CorrectText:" + correctText + " isNeededTranslate:" + isNeededTranslate +
                " accent:" + accent + " asrMode:" + asrMode + " asrStrategy:" + strategy);
		// The offline engine only gets the Butterfly, recording and preprocessing listeners, so
		// its text arrives through onButterflyResult.
		if (isOffline()) {
            LogUtil.log(TAG, "isUseOffline");
            speechEngine = new SogouSpeechEngine.Builder(getContext(), 2, 0)
                        .maxRecordingTime(30000)
                        .maxBeginWaitTimeOut(5000)
                        .maxEndWaitTimeOut(endWaitTimeout)
                        .offLineModelPath(modelPath)
                        .butterflyListener(this)
                        .audioRecordListener(this)
                        .preprocessListener(this)
                        .build();
        } else if (strategy == 3) {
            speechEngine = new SogouSpeechEngine.Builder(getContext(), 3, 0)
                        .deviceInfo(deviceInfo)
                        .imeInputData(imeInputData)
                        .offLineModelPath(modelPath)
                        .maxRecordingTime(30000)
                        .audioRecordListener(this)
                        .preprocessListener(this)
                        .shortAsrListener(this)
                        .butterflyListener(this)
                        .partnerType(partnerType)
                        .build();
        } else {
            // strategy doubles as the engine type here. Correction and translation settings are
            // always passed, and the flags decide whether they are used.
            speechEngine = new SogouSpeechEngine.Builder(getContext(), strategy, 0)
                        .deviceInfo(deviceInfo)
                        .imeInputData(imeInputData)
                        .onlineAsrMode(asrMode)
                        .onlineAsrAccent(accent)
                        .partnerType(partnerType)
                        .isNeededTraditionalChinese(needTraditionalChinese)
                        .isEnableAgc(enableAgc)
                        .maxRecordingTime(30000)
                        .contentForCorrect(correctText)
                        .correctListener(this)
                        .isNeededTranslate(isNeededTranslate)
                        .translateMode(translateMode)
                        .translateListener(this)
                        .offLineModelPath(modelPath)
                        .shortAsrListener(this)
                        .longAsrListener(this)
                        .maxBeginWaitTimeOut(5000)
                        .maxEndWaitTimeOut(endWaitTimeout)
                        .audioRecordListener(this)
                        .preprocessListener(this)
                        .build();
        }
        // Status becomes 1 before the engine starts, so a stopListening arriving right away is
        // honoured.
        setStatus(1);
        startTime = System.currentTimeMillis();
        // The null checks matter because cancelTimers sets these fields to null.
        if (null != vadTimer) {
            vadTimer.start();
        }
        if (null != noSpeechTimer) {
            noSpeechTimer.start();
        }
        // An offline engine whose model is still loading is built but not started; the timers keep
        // running meanwhile.
        if (!isOffline() || offlineInited) {
                    speechEngine.start();
                }
            }
        
        /**
         * Acts only while listening. Without detected voice it takes the AGC error path with code
         * 3203, which reports the error, sets status 3 and releases. Otherwise it ends speech and
         * starts the 8 s final timer. The 2 s and 5 s timers are cancelled in both cases.
         */
        public void stopListening() {
        LogUtil.log(TAG, "stopListening mStatus:" + status + " isVadFirstDetected:" + vadFirstDetected);
        if (status == 1) {
            setStatus(2);
            stopEngine();
            if (!vadFirstDetected) {
                onAgcError(3203, "\u97f3\u9891\u957f\u5ea6\u592a\u77ed\uff0c\u4e14\u672a\u68c0\u6d4b\u5230\u6709\u6548\u58f0\u97f3", ErrorHint.getHint(3203));
            } else {
                endSpeech();
                if (null != finalTimer) {
                    finalTimer.start();
                }
            }
            cancelTimers();
        }
    }

	/**
	 * Safe to call repeatedly: once status is 5 nothing more happens.
	 */
	public void quit() {
        LogUtil.log(TAG, "onQuit " + (status != 5));
		if (status != 5) {
            setStatus(5);
			cancelListening();
        }
	}

	/**
	 * Stops recording first, then cancels the engine, leaving status at 5.
	 */
	private void cancelListening() {
        LogUtil.log(TAG, "cancelListening" + status);
		stopEngine();
        cancelEngine();
        setStatus(5);
	}

    private void stopEngine() {
        LogUtil.log(TAG, "stop");
        if (null != speechEngine) {
            speechEngine.stop();
        }
    }

    /**
     * Cancels and nulls only the voice and no-speech timers; finalTimer is handled separately by
     * cancelEngine and releaseEngine.
     */
    private void cancelTimers() {
        if (null != vadTimer) {
            vadTimer.cancel();
            vadTimer = null;
        }
        if (null != noSpeechTimer) {
        noSpeechTimer.cancel();
            noSpeechTimer = null;
        }
    }

    /**
     * Unlike releaseEngine, this calls the engine's cancel and keeps finalTimer's reference after
     * cancelling it. Both mark the session released, clear the static fields and set status 5.
     */
    private void cancelEngine() {
        if (null != speechEngine) {
            speechEngine.cancel();
        }
        released = true;
        sVoiceActive = false;
        sInstance = null;
        setStatus(5);
        cancelTimers();
        if (null != finalTimer) {
            finalTimer.cancel();
        }
    }

    /**
     * The usual teardown after a result or error: releases the engine, clears the static fields,
     * sets status 5, cancels all timers and drops finalTimer.
     */
    private void releaseEngine() {
        LogUtil.log(TAG, "release");
        if (null != speechEngine) {
            speechEngine.release();
        }
        released = true;
        sVoiceActive = false;
        sInstance = null;
        setStatus(5);
        cancelTimers();
        if (null != finalTimer) {
            finalTimer.cancel();
            finalTimer = null;
        }
	}

	/**
	 * Only the first candidate is used. Status 2 is final: it is dispatched as success and the
	 * engine is released. Status 1 is a partial and is dispatched only if no final came earlier;
	 * other statuses and empty lists are ignored.
	 */
	@Override
	public void onShortAsrResult(ShortAsrResponse shortAsrResponse) {
		LogUtil.log(TAG, "onShortAsrResult");
		if(isCorrectError || isNeededTranslate) {
			return;
        }
        if (null != shortAsrResponse) {
            List<String> textList = shortAsrResponse.getContent();
            int status = shortAsrResponse.getStatus();
            if (null != textList && textList.size() > 0) {
                String shortAsrText = textList.get(0);
                LogUtil.log(TAG, "onShortAsrResult,ShortAsrResponse:" + shortAsrText);
                if (status == 2) {
                    shortAsrDone = true;
                    dispatch(MESSAGE_RESULT_SUCCESS, 1, shortAsrText);
                    releaseEngine();
                } else if (status == 1) {
                    if (null != textList && textList.size() > 0 && !shortAsrDone) {
                        dispatch(MESSAGE_RESULT_PARTIAL_SUCCESS, 1, shortAsrText);
                    }
                }
            }
        } else {
            LogUtil.log(TAG, "onShortAsrResult,ShortAsrResponse==null");
        }
    }

	/**
	 * Any short-recognition error ends the session: error message first, then status 3 and
	 * release.
	 */
	@Override
	public void onShortAsrError(int error, String errorMsg, String errorHint) {
        LogUtil.loge(TAG, "onShortAsrError,hint:" + errorHint + " errorCode:" + error
                + " msg:" + errorMsg);
        notifyResult(MESSAGE_RESULT_ERROR, error);
        setStatus(3);
        releaseEngine();
	}

	@Override
	public void onVadFirstDetected() {
		// From here on, the timers treat the session as having voice, stopListening waits for
		// final results and volume updates carry scale 1.
		vadFirstDetected = true;
        LogUtil.log(TAG, "onVadFirstDetected");
	}

    @Override
	public void onAgcEnabled(boolean enable) {
        LogUtil.log(TAG, "onAgcEnabled,enable:" + enable);
	}

	/**
	 * Also called directly by stopListening with code 3203 when the user stops before any voice
	 * was detected.
	 */
	@Override
	public void onAgcError(int error, String errorMsg, String errorHint) {
        LogUtil.loge(TAG, "onAgcError,errorCode:" + error + " errorMessage:"
				+ errorMsg + " errorHint:" + errorHint);
        notifyResult(MESSAGE_RESULT_ERROR, error);
        setStatus(3);
        releaseEngine();
	}

	@Override
	public void onVadError(int error, String errorMsg, String errorHint) {
        LogUtil.loge(TAG, "onVadError,errorCode:" + error + " errorMessage:"
				+ errorMsg + " errorHint:" + errorHint);
        notifyResult(MESSAGE_RESULT_ERROR, error);
        setStatus(3);
        releaseEngine();
    }

    @Override
    public void onSpeexError(int error, String errorMsg, String errorHint) {
        LogUtil.loge(TAG, "onSpeexError,errorCode:" + error + " errorMessage:"
                + errorMsg + " errorHint:" + errorHint);
        notifyResult(MESSAGE_RESULT_ERROR, error);
        setStatus(3);
        releaseEngine();
	}

	@Override
	public void onAudioRecordStart() {
        LogUtil.log(TAG, "onAudioRecordStart");
        sendStatus(STATUS_RECORDING_START);
	}

	/**
	 * Each recorded frame is saved only when saveAudio is on; onAudioRecordStop writes the WAV.
	 */
	@Override
    public void onAudioDataReceived(short[] audioData) {
		if (saveAudio) AudioSaver.storeDataToStream(audioData);
	}

	@Override
	public void onAudioRecordError(int error, String errorMsg, String errorHint) {
        LogUtil.loge(TAG, "onAudioRecordError,errorCode:" + error + " errorMessage:"
				+ errorMsg + " errorHint:" + errorHint);
        notifyResult(MESSAGE_RESULT_ERROR, error);
        setStatus(3);
        releaseEngine();
    }

	/**
	 * Each level update marks this instance as the active one. If the popup is no longer showing,
	 * the session is cancelled, yet the update below is still sent unless speech has ended. arg1
	 * is 1 after voice was detected, otherwise 0; obj is the level as a float.
	 */
	@Override
    public void onVoiceDecibelChanged(double voiceDecibel) {
        sInstance = this;
        sVoiceActive = true;
        if (!VoiceInputManager.getInstance().isPopupShowing()) {
            cancelEngine();
        }
        if (speechEnded)
            return;
        final int scale = vadFirstDetected ? 1 : 0;
        dispatch(STATUS_UPDATE_VOLUME, scale, (float) voiceDecibel);
    }

	/**
	 * Ignored after teardown; otherwise the end of recording counts as end of speech and status
	 * becomes 2.
	 */
	@Override
	public void onAudioRecordStop() {
        if (saveAudio) AudioSaver.storeWav();
        LogUtil.log(TAG, "onAudioRecordStop isReleased:" + released + " isSpeechEnd:" + speechEnded);
        if (released) {
            return;
        }
        endSpeech();
        setStatus(2);
    }

	@Override
	public void onAudioRecordRelease() {
		LogUtil.log(TAG, "onAudioRecordRelease");
	}

	/**
	 * Dropped after teardown, when the text is empty or when the token is older than the last one.
	 * The UI gets accumulated text followed by the partial: with accumulated "ab" and partial "c",
	 * it shows "abc".
	 */
	@Override
	public void onLongAsrPartialResult(String asrText, long token, long audioIdStart, int status) {
        LogUtil.log(TAG, "onLongAsrPartialResult,text:" + asrText + " token:" + token + " sampleBegin:" + audioIdStart
                + " partNo:" + status + " isReleased:" + released);
        if (released) {
            return;
        }
        if (asrText.isEmpty()) {
            return;
        }
        if (token < lastToken) {
            return;
        }
        lastToken = token;
        partialText = asrText;
        dispatch(MESSAGE_RESULT_PARTIAL_SUCCESS, 1, accumulatedText + partialText);
    }

	/**
	 * On session end the engine is released first, which sets released, but the method still runs
	 * to send the final text. Each segment is appended: accumulated "ab" plus text "cd" sends
	 * "abcd". Empty text with nothing accumulated becomes error -1 only at session end, and is
	 * otherwise ignored.
	 */
	@Override
	public void onLongAsrResult(String text, long token, long audioIdStart, long audioIdEnd, List<LongAsrResponse> responseList, boolean isSessionEnd) {
        LogUtil.log(TAG, "onLongAsrResult,text:" + text + " token:" + token + " isSessionEnd:" + isSessionEnd + " isReleased:" + released);
        if (released) {
            return;
        }
        if (isSessionEnd) {
            releaseEngine();
        }
        lastToken = token;
        partialText = text;
        accumulatedText += partialText;
        if (partialText.isEmpty() && accumulatedText.isEmpty()) {
            if (isSessionEnd) {
                notifyResult(MESSAGE_RESULT_ERROR, -1);
            }
            return;
        }
        if (isSessionEnd) {
            dispatch(MESSAGE_RESULT_SUCCESS, 1, accumulatedText);
        } else {
            dispatch(MESSAGE_RESULT_PARTIAL_SUCCESS, 1, accumulatedText);
        }
    }

	/**
	 * Ignored after teardown. Otherwise it releases, marks speech ended so no end-of-speech status
	 * follows, and reports the engine's code.
	 */
	@Override
	public void onLongAsrError(int error, String errorMsg, String errorHint) {
        LogUtil.loge(TAG, "onLongAsrError,hint:" + errorHint + " errorCode:" + error
                + " msg:" + errorMsg + " isReleased:" + released);
        if (released) {
            return;
        }
        releaseEngine();
        setStatus(3);
        speechEnded = true;
        notifyResult(MESSAGE_RESULT_ERROR, error);
	}

	/**
	 * Ends the session through a synthetic empty final, which appends nothing. A partial that was
	 * never finalized is not in accumulatedText, so that call reports error -1 and not success.
	 * The engine is released in every path.
	 */
	@Override
	public void onLongAsrSilent() {
        LogUtil.loge(TAG, "onLongAsrSilent");
        if (released) {
            return;
        }
        // Silence after voice ends a dictation the user has not stopped, so what was heard is
        // delivered then too.
        if (speechEnded || vadFirstDetected) {
            if (partialText.isEmpty() && accumulatedText.isEmpty()) {
                notifyResult(MESSAGE_RESULT_ERROR, -2);
            } else {
                onLongAsrResult("", 0, 0, 0, null, true);
            }
        }
        releaseEngine();
    }

	/**
	 * Acts only after speech has ended; it then reports error -6, or finishes with what was
	 * accumulated through the same synthetic final.
	 */
	@Override
	public void onLongAsrEndWithoutResult() {
        LogUtil.loge(TAG, "onLongAsrEndWithoutResult");
        if (released) {
            return;
        }
        if (speechEnded) {
            if (partialText.isEmpty() && accumulatedText.isEmpty()) {
                notifyResult(MESSAGE_RESULT_ERROR, -6);
            } else {
                onLongAsrResult("", 0, 0, 0, null, true);
            }
        }
    }

    /**
     * Only status 2 is handled; it sends the whole CorrectResponse as obj with arg1 0 and
     * releases. Other statuses are only logged.
     */
    @Override
	public void onCorrectResult(CorrectResponse correctResponse) {
        if (null != correctResponse) {
            int correctWorkStatus = correctResponse.getStatus();
            LogUtil.log(TAG, "onCorrectResult:" + correctWorkStatus + " ," + correctResponse.getText() + " ," + correctResponse.getMessage());
            if (correctWorkStatus == 2) {
                LogUtil.log(TAG, "onCorrectResult " + correctResponse.getText() + " ," + correctResponse.getMessage());
                dispatch(MESSAGE_RESULT_SUCCESS, 0, correctResponse);
                correctResponse.getText();
                releaseEngine();
            }
        } else {
            LogUtil.loge(TAG, "onCorrectResult   correctResponse==null");
        }
    }

	@Override
	public void onCorrectError(int error, String errorMsg, String errorHint) {
        LogUtil.loge(TAG, "onCorrectError hint:" + errorHint + " errorCode:" + error
                + " msg:" + errorMsg);
        releaseEngine();
        notifyResult(MESSAGE_RESULT_ERROR, error);
    }

    /**
     * Uses the source-language text, not destText. Unlike the long-recognition partial, it puts
     * the partial before the accumulated text, and it has no released check.
     */
    @Override
	public void onTranslatePartialResult(String orgText, String destText, long token, int status, int from) {
        LogUtil.log(TAG, "onTranslatePartialResult,foreignText:" + orgText + " chinese:" + destText + " token:" + token
                + " partNo:" + status + " foreignMode:" + from);
        if (TextUtils.isEmpty(orgText)) {
            return;
        }
        if (token < lastToken) {
            return;
        }
        lastToken = token;
        partialText = orgText;
        LogUtil.log("onTranslatePartialResult, 中间翻译结果:" + partialText);
        dispatch(MESSAGE_RESULT_PARTIAL_SUCCESS, 1, partialText + accumulatedText);
	}

	/**
	 * Appends each final source-language segment. At session end it releases and then sends the
	 * accumulated text as success; before that, each segment goes out as a partial.
	 */
	@Override
	public void onTranslateResult(String orgText, String destText, long token, int status, int from, boolean isSessionEnd) {
        LogUtil.log(TAG, "onTranslateResult,foreignText:" + orgText + " chinese:" + destText + " token:" + token
                + " partNo:" + status + " foreignMode:" + from + " isSessionEnd:" + isSessionEnd);
        if (token < lastToken) {
            return;
        }
        lastToken = token;
        partialText = orgText;
        accumulatedText += partialText;
        if (isSessionEnd) {
            releaseEngine();
            dispatch(MESSAGE_RESULT_SUCCESS, 1, accumulatedText);
        } else {
            dispatch(MESSAGE_RESULT_PARTIAL_SUCCESS, 1, accumulatedText);
        }
	}

	@Override
	public void onTranslateError(int error, String errorMsg, String errorHint) {
        LogUtil.loge(TAG, "onTranslateError,errorCode:" + error + " errorMessage:"
				+ errorMsg + " errorHint:" + errorHint);
        if (released) {
            return;
        }
        notifyResult(MESSAGE_RESULT_ERROR, error);
        releaseEngine();
    }

    /**
     * If the model was still loading during startListening, this starts the engine built there;
     * the flag keeps it from starting twice.
     */
    @Override
    public void onButterflyInitFinished() {
        LogUtil.log(TAG, "onButterflyInitFinished");
        if (!offlineInited) {
            // start the engine that was waiting for the offline model
            if (null != speechEngine) {
                speechEngine.start();
            }
            offlineInited = true;
        }
	}

	/**
	 * Intermediate offline results are only logged; the last one is the session's single success
	 * message.
	 */
	@Override
	public void onButterflyResult(String result, boolean isLast) {
        LogUtil.log(TAG, "onButterflyResult,result:" + result + " isLast:" + isLast);
		if (isLast) {
            dispatch(MESSAGE_RESULT_SUCCESS, 1, result);
            releaseEngine();
        }
	}

	@Override
	public void onButterflyError(int error, String errorMsg, String errorHint) {
        LogUtil.loge(TAG, "onButterflyError,errorMsg:" + errorMsg + " errorCode:" + error + " hint:" + errorHint);
        notifyResult(MESSAGE_RESULT_ERROR, error);
        releaseEngine();
	}

	/**
	 * Offline end of speech goes through the same latch as the online paths.
	 */
	@Override
	public void onButterflySpeechEnd(int status) {
        LogUtil.log(TAG, "onButterflySpeechEnd,time：" + status);
        endSpeech();
	}

	@Override
	public void onButterflyBatchEnd() {
        LogUtil.log(TAG, "onButterflyBatchEnd");
	}

	// ////////////////////////////////////////////////
	// private inner functions
	private Context getContext() {
        return context;
	}

	private void setStatus(int status) {
        this.status = status;
	}

    /**
     * Runs at most once per latch: it stops the 2 s and 5 s timers and sends STATUS_SPEECH_ENDED.
     */
    private void endSpeech() {
        if (speechEnded) {
            return;
        }
        cancelTimers();
        speechEnded = true;
        sendStatus(STATUS_SPEECH_ENDED);
    }

	/**
	 * Success and error first end speech, so the speech-ended status is queued on the handler
	 * ahead of the result. The handler must already be set by the constructor or init.
	 */
	private void dispatch(int messageId, int arg1, Object object) {
        if (MESSAGE_RESULT_ERROR == messageId ) {
            endSpeech();
        } else if (MESSAGE_RESULT_SUCCESS == messageId) {
            endSpeech();
        }
        Message message = handler.obtainMessage(messageId);
        message.arg1 = arg1;
        message.obj = object;
        message.sendToTarget();
    }

    private void sendStatus(int status) {
        dispatch(status, 0, null);
    }

    /**
     * Carries the code in arg1 with a null obj, which is the form the error messages use.
     */
    private void notifyResult(int level, int obj) {
        dispatch(level, obj, null);
    }

	/**
	 * LIVE_DEBRIS is a one-character class, used with matches on single-character strings.
	 * DEAD_DEBRIS also covers round, curly and angle brackets, and its trailing + matches whole
	 * runs.
	 */
	private final static String LIVE_DEBRIS = "[`~!@#$%^&*(+=|{':;',\\[\\].</?~\uff01@#\uffe5%\u2026&;*\uff08\u2014\u2014+|{\u3010\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f|-]";
	private final static String DEAD_DEBRIS = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026&;*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f|-]+";

	/**
	 * 按结果来源处理语音结果两端的标点
	 *
	 * @param sendContent
	 *            本次语音输入结束时候需要得出的字符串
	 */
	public static String trimText(
        String targetKeyPrefix, String sendContent, int source) {
		// Null or empty content is returned unchanged; otherwise it is trimmed and processed by
		// source. Source 0 adjusts the start and end, source 1 drops one trailing symbol, and
		// source 3 turns symbol runs into spaces; any other source is only trimmed.
		if (sendContent == null || sendContent.length() == 0) {
			return sendContent;
		}
		sendContent = sendContent.trim();
		switch (source) {
		case 0:
			if (ExpressionInputController.isWeixinEditor() || ExpressionInputController.isQqEditor()) {
				// For the two editors that ExpressionInputController identifies, one trailing
				// period is dropped.
				String lastString = sendContent.substring(sendContent.length() - 1);
				// 去掉结尾的句号
				if (lastString.matches("[.。]")) {
					sendContent = sendContent.substring(0,sendContent.length() - 1);
				}
            }

			// If the text before the cursor does not end in a symbol, a comma is put in front: the
			// first literal form for areas 0, 1 and 4, the ASCII comma for other areas. For
			// example, prefix "hello" with content "world" in area 2 gives ",world". The prefix
			// must not be null.
			if (targetKeyPrefix.length() > 0) {
				String previousString = targetKeyPrefix.substring(targetKeyPrefix.length() - 1);
				// 前文不以标点结尾时先补一个逗号
				if (!previousString.matches(LIVE_DEBRIS)) {
					int voiceArea = SettingsManager.getInstance().getVoiceArea2();
					switch (voiceArea) {
					case 0:
					case 1:
					case 4:
						sendContent = "，" + sendContent;
						break;
					default:
						sendContent = "," + sendContent;
                    }
                }
            }
            break;
		case 1:
			// Only one trailing symbol is removed: "ok!!" becomes "ok!".
			String lastString = sendContent.substring(sendContent.length() - 1);
			// 去掉结尾的符号
			if (lastString.matches(LIVE_DEBRIS)) {
				sendContent = sendContent.substring(0, sendContent.length() - 1);
            }
			break;
		case 3:
			// Each run becomes a single space, and the result always ends in a space: "a,,b"
			// becomes "a b ".
			sendContent = sendContent.replaceAll(DEAD_DEBRIS, " ");
			if (!sendContent.endsWith(" ")) {
				sendContent += " ";
            }
			break;
		}
        return sendContent;
	}

	/**
	 * 给录音过程中的异常错误发出合适、明了的名称
	 * 
	 * @param errorCode
	 *            返回的错误码
	 */
	public static String getErrorHint(int errorCode) {
		// Returns the hint followed by the code in parentheses, for example the 2000 hint followed
		// by "(2000)". Codes 3203, 3204 and 4008 return null, so nothing is shown. Any unlisted
		// code, including the -6 sent by onLongAsrEndWithoutResult, gets the default hint.
		String errorHint = null;
		switch (errorCode) {
		case -4:
		case -3:
		case -1:
			errorHint = "\u65e0\u5339\u914d\u7ed3\u679c";
			break;
		case -2:
			errorHint = "\u672a\u68c0\u6d4b\u5230\u58f0\u97f3";
			break;
		case 1000:
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
		case 1007:
		case 1008:
		case 1009:
			errorHint = "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5";
			break;

		case 2000:
			errorHint = "\u5f55\u97f3\u88ab\u7981\u6b62\u6216\u88ab\u5176\u4ed6\u7a0b\u5e8f\u5360\u7528";
			break;
		case 2001:
		case 2002:
		case 2004:
			errorHint = "\u8be5\u624b\u673a\u4e0d\u652f\u6301\u5f55\u97f3\uff0c\u8bf7\u627e\u8f93\u5165\u6cd5\u5ba2\u670d\u53cd\u9988";
			break;
		case 2003:
		case 2005:
		case 2007:
		case 2008:
		case 2010:
			errorHint = "\u5f55\u97f3\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
			break;
		case 2006:
		case 2009:
			errorHint = "\u5f55\u97f3\u505c\u6b62\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
			break;
		case 3000:
		case 3001:
		case 3100:
		case 3101:
		case 3300:
		case 4000:
		case 4001:
		case 4002:
		case 4003:
		case 4005:
		case 4007:
			errorHint = "\u8bed\u97f3\u5f15\u64ce\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
			break;
		case 3201:
		case 4006:
		case 8000:
		case 8001:
			errorHint = "\u65e0\u5339\u914d\u7ed3\u679c";
			break;
		case 3202:
			errorHint = "\u5f55\u97f3\u5df2\u7ed3\u675f";
			break;
		case 3203:
		case 3204:
		case 4008:
			errorHint = null;
			break;
		case 3205:
			errorHint = "\u5185\u5b58\u4e0d\u8db3";
			break;
		case 8062:
		case 8063:
		case 8064:
		case 9000:
		case 9001:
			errorHint = "\u670d\u52a1\u5668\u672a\u8bc6\u522b\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
			break;
		case 5101:
			errorHint = "\u4fee\u6539\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5";
			break;
		case 8048:
		case 8200:
			errorHint = "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
			break;
		case 8056:
			errorHint = "\u672a\u68c0\u6d4b\u5230\u58f0\u97f3\uff0c\u8bf7\u63d0\u9ad8\u97f3\u91cf";
			break;
		case 8060:
			errorHint = "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5";
			break;
		default:
			errorHint = "\u672a\u77e5\u9519\u8bef";
			break;
		}
		if (errorHint !=null) {
            return errorHint + "(" + errorCode + ")";
        }
		return null;
    }

	/**
	 * 将输入框类型映射为语音引擎使用的类型
	 *
	 * @param inputType
	 *            输入框类型
	 * @return 映射后的输入框类型
	 */
    private int mapInputType(int inputType) {
        // The low 4 bits hold the input class and bits 4 to 11 the variation. Null, number, phone
        // and datetime classes return the class. Text with a listed variation returns the
        // variation: 0x81, text with the password variation, gives 0x80. Other text returns
        // TYPE_CLASS_TEXT, and any other class returns 0.
        int type = inputType & 0x0000000f;
        int variation = inputType & 0x00000ff0;
        switch (type) {
            case InputType.TYPE_NULL:
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
            case InputType.TYPE_CLASS_DATETIME:
                return type;
            case InputType.TYPE_CLASS_TEXT:
                switch (variation) {
                    case InputType.TYPE_TEXT_VARIATION_URI:
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT:
                    case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
                    case InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE:
                    case InputType.TYPE_TEXT_VARIATION_PERSON_NAME:
                    case InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS:
                    case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT:
                    case InputType.TYPE_TEXT_VARIATION_FILTER:
                    case InputType.TYPE_TEXT_VARIATION_PHONETIC:
                    case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                    case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                        return variation;
                    default:
                        return type;
                }
            default:
                return 0;
        }
    }
}
