/*
 * Runs one speech-recognition session: an audio source delivers short[] packets to
 * onSpeechNewData, which passes them (through AGC in short online mode when enabled) as messages
 * to a private handler thread that runs mVoiceDetector. The detector calls back
 * onNewVoiceDetected, and mAsrStrategy picks the target: 1 sends encoded chunks to the network
 * through SentencesAsrExecutor, 2 sends raw samples to ButterflyEngine, and 3 does both. Network
 * replies arrive in onAsrSuccess or onAsrFailure and are parsed into short or long results for the
 * listeners. When translation is on, the text goes on to a TranslateRequestExecutor, and its
 * outcome returns through onTranslateSuccess or onTranslateFailure. The lifecycle methods are
 * synchronized and share mStatus, which only the audio callbacks move to started or dead. The
 * expected order is construct, start, optional pause and start again, stop, then release or
 * cancel.
 */
package com.evrovan.speech.framework;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evrovan.speech.audiosource.AudioSourceManager;
import com.evrovan.speech.audiosource.IAudioSource;
import com.evrovan.speech.audiosource.IAudioSourceListener;
import com.evrovan.speech.butterfly.ButterflyEngine;
import com.evrovan.speech.entity.DeviceInfo;
import com.evrovan.speech.entity.ImeInputData;
import com.evrovan.speech.longasr.request.LongAsrResponse;
import com.evrovan.speech.entity.ShortAsrResponse;
import com.evrovan.speech.entity.VoiceSentence;
import com.evrovan.speech.http.AsrRequestExecutor;
import com.evrovan.speech.http.AsrRequestProtocol;
import com.evrovan.speech.http.IAsrRequestExecutor;
import com.evrovan.speech.http.ITranslateRequestExecutor;
import com.evrovan.speech.http.ITranslateRequestProtocol;
import com.evrovan.speech.http.SendEndPacketTask;
import com.evrovan.speech.http.SentencesAsrExecutor;
import com.evrovan.speech.http.TranslateRequestExecutor;
import com.evrovan.speech.http.TranslateRequestProtocol;
import com.evrovan.speech.listener.AsrRequestListener;
import com.evrovan.speech.listener.AudioRecordListener;
import com.evrovan.speech.listener.ButterflyListener;
import com.evrovan.speech.listener.LongAsrListener;
import com.evrovan.speech.listener.PreprocessListener;
import com.evrovan.speech.listener.ShortAsrListener;
import com.evrovan.speech.listener.TranslateListener;
import com.evrovan.speech.listener.TranslateRequestListener;
import com.evrovan.speech.utils.ErrorHint;
import com.evrovan.speech.utils.GeneralSetting;
import com.evrovan.speech.utils.JsonUtil;
import com.evrovan.speech.util.LogUtil;
import com.evrovan.speech.utils.NetworkUtil;
import com.evrovan.speech.utils.PunctuationUtil;
import com.evrovan.speech.longasr.speex.SpeexEncoder;
import com.evrovan.speech.utils.WavUtil;
import com.evrovan.speech.vad.DefaultVoiceDetectorFactory;
import com.evrovan.speech.vad.IVoiceDetector;
import com.evrovan.speech.vad.VadListener;
import com.sohu.inputmethod.voice.AgcUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the audio-source, ASR-request, translate-request and VAD listener, so every
 * callback of a session lands on this instance and shares its fields.
 */
public class AsrTranslateManager implements IAudioSourceListener,
		IAsrTranslateManager, AsrRequestListener, TranslateRequestListener,
		VadListener {

	/**
	 * Reset to false by start() and set to true when a packet arrives with flag 1; after a full
	 * long-mode translation it causes mTranslateListener to be dropped.
	 */
	private volatile boolean isManuallyStopRecording;
	/**
	 * Set whenever the handler's looper is quit (release, cancel, or a sentence end in short
	 * online mode); onSpeechNewData checks it before posting, so no packet is sent to a quit
	 * looper.
	 */
	private volatile boolean isVadHandlerQuit;
	/**
	 * Filled from the partner type only for strategies 1 and 3 with a non-null type; otherwise it
	 * stays null. sendEndPacket passes it on.
	 */
	private String httpUrl;

	/**
	 * UNINITED lasts until onSpeechBegin. DEAD is not UNINITED, so a start() after onSpeechEnd
	 * reuses the existing handler thread and calls mAudioSourceManager.start(false).
	 */
	private final static int STATUS_UNINITED = 0;
	private final static int STATUS_STARTED = 1;
	private final static int STATUS_PAUSED = 2;
	private final static int STATUS_DEAD = 3;
	/**
	 * The only message code that PreProcessThread handles; it is also the code removed from the
	 * queue before the looper quits.
	 */
	public final static int MSG_RAW_DATA = 1;
	private final static String TAG = "AsrTranslateManager";

	private final AudioSourceManager mAudioSourceManager;
	private final SpeexEncoder mSpeexEncoder;
	private final IVoiceDetector mVoiceDetector;
	private final IAsrRequestExecutor mVoiceTranslator;
	private ButterflyEngine mButterflyEngine;
	/**
	 * Written by the audio callbacks and by pause() on possibly different threads, hence volatile;
	 * only onSpeechBegin sets STARTED.
	 */
	private volatile int mStatus = STATUS_UNINITED;
	/**
	 * 1 uses only mVoiceTranslator, 2 uses only the ButterflyEngine, and 3 uses both. Any other
	 * value creates neither, and onSpeechNewData then posts nothing.
	 */
	private int mAsrStrategy;
	/**
	 * Mode 1 routes results and errors to mShortAsrListener. onAsrSuccess treats only mode 2 as
	 * long, while onAsrFailure and start() treat every value other than 1 as long.
	 */
	private int mOnlineAsrMode, mOnlineAsrAccent;
	private boolean isEnableAgc;
	private boolean isNeededTraditionalChinese;
	private volatile AudioRecordListener mAudioRecordListener;
	private volatile PreprocessListener mPreprocessListener;
	private volatile ShortAsrListener mShortAsrListener;
	private volatile LongAsrListener mLongAsrListener;
	private volatile TranslateListener mTranslateListener;
	private volatile Handler mVadHandler;
	private boolean isNeededTranslate;
	private ITranslateRequestExecutor mTranslateRequestExecutor;
	private ITranslateRequestProtocol mTranslateRequestProtocol;
	private int mTranslationMode;
	private DeviceInfo mDeviceInfo;
	/**
	 * Created only for long mode with translation; when it is null, translation tasks in
	 * onAsrSuccess are not run.
	 */
	private ExecutorService mThreadPool = null;
	/**
	 * Index counters for translation requests. Each partial takes the next part index, and each
	 * full result takes the next full index and resets the part counter. They are guarded by the
	 * instance lock.
	 */
	private int mPartPackageNum = 0;
	private int mFullPackageNum = 0;
	/**
	 * Created lazily on the first start() for strategies 1 and 3 and wraps mVoiceTranslator; it
	 * stays null for strategy 2, so every asr call site checks for null.
	 */
	private volatile SentencesAsrExecutor mSentencesAsrExecutor;
	// AGC相关-----------------------------------------------------
	private boolean mUseAGC;
	/**
	 * Holds the early packets until their total length reaches
	 * MIN_FIRST_AGC_RAW_AUDIO_SHORT_LENGTH. initAgc() sets it to an empty array and stop() clears
	 * it.
	 */
	private short[] mFirstAgcPackBuffer;
	/**
	 * False while packets are still being collected; it becomes true once AgcUtil.checkAgc has
	 * run, and mUseAGC then says whether later packets are processed.
	 */
	private boolean mCheckUseAgc;
	/**
	 * Collection threshold in shorts. With 2048-short packets the fourth packet brings the total
	 * to 8192 and triggers the check.
	 */
	private int MIN_FIRST_AGC_RAW_AUDIO_SHORT_LENGTH = 8192;
	private ImeInputData mImeInputData;
	private Context mContext;

	/**
	 * Builds the components for the given strategy but starts nothing. The encoder, detector and
	 * audio source manager are always created; the network executor is created only for strategies
	 * 1 and 3, and the Butterfly model only for strategies 2 and 3.
	 */
	public AsrTranslateManager(DeviceInfo deviceInfo,
			ImeInputData inputData, int asrStrategy, String butterflyPath,
			ButterflyListener butterflyListener, int onlineAsrMode,
			int onlineAsrAccent, AudioRecordListener audioRecordListener,
			PreprocessListener preprocessListener,
			ShortAsrListener shortAsrListener, LongAsrListener longAsrListener, 
			TranslateListener translateListener, Context context,
			long longMaxVoiceDurationMills, long vadMaxBeginWaitTimeoutMillis,
			long dynamicVoiceEndWaitMillis, int audioSourceType,
			String audioSourceId, boolean isNeededTranslate,
			int translationMode, GeneralSetting.PartnerType type, boolean isNeededTraditionalChinese,
			boolean isEnableAgc) {
		mDeviceInfo = deviceInfo;
		mImeInputData = inputData;
		// The URL is needed only where network requests are made, that is, for strategies 1 and 3.
		if (asrStrategy == 1 || asrStrategy == 3) {
			if(type != null) {
				httpUrl = type.getUrl();
			}
		}
		mAsrStrategy = asrStrategy;
		mOnlineAsrMode = onlineAsrMode;
		mOnlineAsrAccent = onlineAsrAccent;
		this.isNeededTraditionalChinese = isNeededTraditionalChinese;
		mAudioRecordListener = audioRecordListener;
		mPreprocessListener = preprocessListener;
		mShortAsrListener = shortAsrListener;
		mLongAsrListener = longAsrListener;
		mTranslateListener = translateListener;
		// The record listener is handed to the audio source manager directly, so it also receives
		// that manager's own callbacks.
		mAudioSourceManager = new AudioSourceManager(audioSourceType,
				audioSourceId, mAudioRecordListener);
		
		// 初始化线程池
		if (onlineAsrMode == 2 && isNeededTranslate) {
			// Six core and six maximum threads with a six-slot queue, so at most twelve
			// translation tasks are held at once.
			int coreNum = 6;

			ArrayBlockingQueue<Runnable> arrayBlockingQueue = new ArrayBlockingQueue<Runnable>(
					coreNum);

			ThreadPoolExecutor threadPool = new ThreadPoolExecutor(coreNum,
					coreNum, 0, TimeUnit.MILLISECONDS, arrayBlockingQueue,
					sThreadFactory);

			// When all threads are busy and the queue is full, the submitting thread blocks in
			// put() until a slot frees, instead of the task being dropped; an interrupt while
			// blocked is rethrown as RejectedExecutionException.
			threadPool.setRejectedExecutionHandler(new RejectedExecutionHandler() {

				@Override
				public void rejectedExecution(Runnable r,
						ThreadPoolExecutor executor) {
					try {
						executor.getQueue().put(r);
					} catch (InterruptedException e) {
						throw new RejectedExecutionException(
								"Unexpected InterruptedException", e);
					}
				}
			});
			mThreadPool = threadPool;
		}
		mContext = context;
		mSpeexEncoder = new SpeexEncoder();
		long maxAsrMills;
		// Only short online recognition (strategy 1, mode 1) uses the caller's begin-wait timeout;
		// every other combination uses 3000 ms. For example, strategy 3 with mode 1 still gets
		// 3000.
		if(mAsrStrategy == 1 && mOnlineAsrMode == 1) {
			maxAsrMills = vadMaxBeginWaitTimeoutMillis;
		}else {
			maxAsrMills = 3000L;
		}
		LogUtil.log(TAG,"maxBeginWaitTimeoutMills:"+maxAsrMills);
		// The detector keeps mPreprocessListener as given here, so clearing the field later does
		// not change the detector's listener. The dynamic end-wait policy is built from the online
		// mode.
		mVoiceDetector = DefaultVoiceDetectorFactory.create(
				mPreprocessListener, 16000, 320, 0L, 
				maxAsrMills, 
				DefaultVoiceDetectorFactory.DynamicVoiceEndWaitPolicy.create(
						mOnlineAsrMode, dynamicVoiceEndWaitMillis),
						longMaxVoiceDurationMills, 0, true);
		this.isNeededTranslate = isNeededTranslate;
		mTranslationMode = translationMode;
		// 翻译策略初始化
		if (isNeededTranslate) {
			// The same strategy is re-initialised after every full (type 1) long result in
			// onAsrSuccess.
			PunctuationUtil.initJiangLiyangStrategy();
		}
		this.isEnableAgc = isEnableAgc;
		if (mAsrStrategy == 1 || mAsrStrategy == 3) {
			// The protocol gets the application context, and the executor is the target that
			// SentencesAsrExecutor wraps in start().
			mVoiceTranslator = new AsrRequestExecutor(new AsrRequestProtocol(
					deviceInfo, mImeInputData, onlineAsrMode,
					onlineAsrAccent, type, context.getApplicationContext(),
					1500, isNeededTranslate, isNeededTraditionalChinese),
					2);
		} else {
			mVoiceTranslator = null;
		}
		// 初始化蝴蝶
		if (mAsrStrategy == 2 || mAsrStrategy == 3) {
			// The engine is a shared instance looked up by path; this session's listener replaces
			// the current one, and the offline model is loaded only if it is not already
			// initialised.
			if (mButterflyEngine == null) {
				mButterflyEngine = ButterflyEngine
						.getButterflyInstance(butterflyPath);
			}
			if(mButterflyEngine != null) {
				mButterflyEngine.setButterflyListener(butterflyListener);
				if (!mButterflyEngine.isInited()) {
					mButterflyEngine.initOfflineModel();
				}
			}
		}
	}
	
	/**
	 * Replaces both translation fields with a fresh protocol and executor on every call, keyed by
	 * photoOwnerId; callers build one per recognition result.
	 */
	private void initTranslation(Context context,String photoOwnerId, int executorType) {
		mTranslateRequestProtocol = new TranslateRequestProtocol.Builder(
				mTranslationMode, context, photoOwnerId, true, mDeviceInfo)
				.build();
		mTranslateRequestExecutor = new TranslateRequestExecutor(
				mTranslateRequestProtocol, executorType);
	}
	
	/**
	 * Runs stop() when the object is collected; stop acts only in the states it checks.
	 */
	@Override
	protected void finalize() throws Throwable {
		stop();
		super.finalize();
	}

	/**
	 * With strategy 1 and no network, start() reports error 1000 to the short or long listener
	 * according to the mode and starts nothing. Strategy 3 goes on without a network and checks it
	 * for each chunk instead.
	 */
	@Override
	public synchronized void start() {
		LogUtil.log(TAG, "AsrTranslateManager#start(), mStatus:" + mStatus);
		isManuallyStopRecording = false;
		isVadHandlerQuit = false;
		if(mAsrStrategy == 1 && !NetworkUtil.isNetworkAvailable(mContext)){
			if(mOnlineAsrMode == 1){
				if(mShortAsrListener != null){
					mShortAsrListener.onShortAsrError(1000, "网络不可用", 
							ErrorHint.getHint(1000));
				}
			}else{
				if(mLongAsrListener != null){
					mLongAsrListener.onLongAsrError(1000, "网络不可用", 
							ErrorHint.getHint(1000));
				}
			}
			return;
		}
		// mStatus becomes STARTED only after onSpeechBegin, so a repeated start() returns here
		// only once the source has reported that it began.
		if (mStatus == STATUS_STARTED) {
			return;
		}
		// AGC is only used in short online mode and is reinitialised on every start, which also
		// clears the collected first packets, before the audio source starts.
		if (mOnlineAsrMode == 1 && isEnableAgc) {
			initAgc();
		}
		// Only a session that never began creates the executor, registers for audio callbacks and
		// spawns the handler thread; a paused or dead session restarts its existing source with
		// start(false).
		boolean firstStart = mStatus == STATUS_UNINITED;
		LogUtil.log(TAG, "AsrTranslateManager # start(),firstStart:" + firstStart);
		if (firstStart) {

			if (mAsrStrategy == 1
					|| mAsrStrategy == 3) {
				if (mSentencesAsrExecutor == null) {
					mSentencesAsrExecutor = new SentencesAsrExecutor(
							mVoiceTranslator);
				}
			}
			// 启动结果通过回调告知
			mAudioSourceManager.addAudioSourceListener(this);
			PreProcessThread preProcessHandlerThread = new PreProcessThread();
			preProcessHandlerThread.start();
			// The handler uses the thread's looper and the thread itself as callback. getLooper()
			// waits until the thread has prepared it. The audio source's first data goes to it.
			mVadHandler = new Handler(preProcessHandlerThread.getLooper(), preProcessHandlerThread);
			mAudioSourceManager.start(true);
		} else {
			mAudioSourceManager.start(false);
		}
		// Butterfly is started on every start(), not only the first one.
		if (mAsrStrategy == 2 || mAsrStrategy == 3) {
			if (mButterflyEngine != null) {
				mButterflyEngine.start();
			}
		}
	}

	/**
	 * Only a STARTED session pauses; the status change and the source pause both happen under the
	 * lock, so no other lifecycle call can run in between.
	 */
	@Override
	public synchronized void pause() {
		boolean shouldPause = false;
		if (mStatus == STATUS_STARTED) {
			shouldPause = true;
			mStatus = STATUS_PAUSED;
		}
		if (shouldPause) {
			mAudioSourceManager.pause();
		}
	}

	/**
	 * stop() does not change mStatus itself; onSpeechEnd is the only place that sets DEAD. In the
	 * DEAD state this method does nothing.
	 */
	@Override
	public synchronized void stop() {
		if (mStatus == STATUS_STARTED || mStatus == STATUS_PAUSED) {
			mAudioSourceManager.stop();
			if(mFirstAgcPackBuffer != null){
				mFirstAgcPackBuffer = null;
			}
			if (mAsrStrategy == 2 || mAsrStrategy == 3) {
				if (mButterflyEngine != null) {
					mButterflyEngine.stop();
				}
			}
			if (mPreprocessListener != null) {
				mPreprocessListener = null;
				LogUtil.log(TAG, "stop(), mPreprocessListener = null");
			}
		} else if (mStatus == STATUS_UNINITED) {
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mAudioSourceManager.stop();
					if (mFirstAgcPackBuffer != null) {
						mFirstAgcPackBuffer = null;
					}
					if (mAsrStrategy == 2
							|| mAsrStrategy == 3) {
						if (mButterflyEngine != null) {
							mButterflyEngine.stop();
						}
					}
					if (mPreprocessListener != null) {
						mPreprocessListener = null;
						LogUtil.log(TAG, "stop(), mPreprocessListener = null");
					}
				}
			}, 300);
		}
	}

	/**
	 * Tears down everything start() and the constructor built: it stops, unregisters from the
	 * source, clears the listeners, quits the handler thread, shuts down the sentence executor and
	 * the translation pool, and detaches the Butterfly listener.
	 */
	@Override
	public synchronized void release() {
		stop();
		if (mAudioSourceManager != null) {
			mAudioSourceManager.removeAudioSourceListener(this);
		}
		if (mLongAsrListener != null) {
			mLongAsrListener = null;
			LogUtil.log(TAG, "release(),mLongAsrListener = null");
		}
		if (mVadHandler != null) {
			// Pending raw packets are removed before the looper quits, and the flag stops
			// onSpeechNewData from posting more.
			mVadHandler.removeMessages(MSG_RAW_DATA);
			mVadHandler.getLooper().quit();
			isVadHandlerQuit = true;
		}
		if (mSentencesAsrExecutor != null) {
			mSentencesAsrExecutor.shutDown();
		}
		if (mShortAsrListener != null) {
			mShortAsrListener = null;
			LogUtil.log(TAG, "release(),mShortAsrListener = null");
		}
		if (mAudioRecordListener != null) {
			mAudioRecordListener = null;
			LogUtil.log(TAG, "release(), mAudioRecordListener = null");
		}
		if (mTranslateListener != null) {
			mTranslateListener = null;
			LogUtil.log(TAG, "release(), mTranslateListener = null");
		}
		if (mAsrStrategy == 2 || mAsrStrategy == 3) {
			if (mButterflyEngine != null) {
				mButterflyEngine.removeButterflyListener();
			}
		}
		// Same condition under which the constructor creates the pool.
		if (mOnlineAsrMode == 2 && isNeededTranslate
				&& mThreadPool != null) {
			mThreadPool.shutdown();
		}
	}
	
	/**
	 * Does the same teardown as release(), and also sends an end packet for the sentence
	 * executor's current sequence after shutting it down.
	 */
	public synchronized void cancel() {
		stop();
		if (mAudioSourceManager != null) {
			mAudioSourceManager.removeAudioSourceListener(this);
		}
		if (mLongAsrListener != null) {
			mLongAsrListener = null;
			LogUtil.log(TAG, "release(),mLongAsrListener = null");
		}
		if (mVadHandler != null) {
			mVadHandler.removeMessages(MSG_RAW_DATA);
			mVadHandler.getLooper().quit();
			isVadHandlerQuit = true;
		}
		if (mSentencesAsrExecutor != null) {
			mSentencesAsrExecutor.shutDown();
			// The sequence passed is the negated next part number; if getPartSeq() returns 4, the
			// end packet carries -5 with the executor's start time.
			sendEndPacket(-(mSentencesAsrExecutor.getPartSeq()+1), mSentencesAsrExecutor.getStartTime());
		}
		if (mShortAsrListener != null) {
			mShortAsrListener = null;
			LogUtil.log(TAG, "release(),mShortAsrListener = null");
		}
		if (mAudioRecordListener != null) {
			mAudioRecordListener = null;
			LogUtil.log(TAG, "release(), mAudioRecordListener = null");
		}
		if (mTranslateListener != null) {
			mTranslateListener = null;
			LogUtil.log(TAG, "release(), mTranslateListener = null");
		}
		if (mAsrStrategy == 2 || mAsrStrategy == 3) {
			if (mButterflyEngine != null) {
				mButterflyEngine.removeButterflyListener();
			}
		}
		if (mOnlineAsrMode == 2 && isNeededTranslate
				&& mThreadPool != null) {
			mThreadPool.shutdown();
		}
	}

	/**
	 * The static destroy acts on the shared engine, so it affects every user of that instance, not
	 * only this session.
	 */
	public synchronized void destroyButterflyModel() {
		if (mAsrStrategy == 2 || mAsrStrategy == 3) {
			ButterflyEngine.destroyButterfly();
			LogUtil.log(TAG, "destroyButterflyModel()");
		}
	}

	/**
	 * The only place where mStatus becomes STARTED, which both start() and pause() rely on.
	 */
	@Override
	public void onSpeechBegin(IAudioSource audioSource) {
		LogUtil.log(TAG, "录音启动完成回调，mStatus = STATUS_STARTED");
		mStatus = STATUS_STARTED;
	}

	/**
	 * The end code and exception are ignored here; only the status changes.
	 */
	@Override
	public void onSpeechEnd(
			IAudioSource audioSource, int endCode,
			Exception exception, long endMills) {
		LogUtil.log(TAG, "录音结束完成回调，mStatus = STATUS_DEAD");
		mStatus = STATUS_DEAD;
	}
	
	/**
	 * Forwards source errors with a user hint looked up from the same code.
	 */
	@Override
	public void onAudioError(int errorCode, String reason) {
		if (mAudioRecordListener != null) {
			mAudioRecordListener.onAudioRecordError(errorCode,
					reason, ErrorHint.getHint(errorCode));
		}
	}

	/**
	 * Casts the payload to short[] and reports each packet with its decibel level. It then posts
	 * the packet to the handler thread, with the source flag in arg1, for every strategy from 1 to
	 * 3. In short mode with AGC on, agcProcess returns null while it is still collecting and on
	 * failure, and nothing is posted for that packet.
	 */
	@Override
	public void onSpeechNewData(
			IAudioSource audioSource, Object data, long startCursor,
			long endCursor, int newDataFlag) {
		short[] dataArray = (short[]) data;
		if(newDataFlag == 1){
			isManuallyStopRecording = true;
			LogUtil.log(TAG, "isManuallyStopRecording:"+isManuallyStopRecording);
		}
		if(mAudioRecordListener != null){
			mAudioRecordListener.onAudioDataReceived(dataArray);
			mAudioRecordListener.onVoiceDecibelChanged(WavUtil.getVoiceDecibel(dataArray));
		}
		if(mAsrStrategy == 1){
			if(mOnlineAsrMode == 1){
				if(isEnableAgc){
					// startCursor is narrowed to int and used as the AGC process flag, except on
					// the call that decides to enable AGC.
					short[] agcDataArray = agcProcess((int)startCursor, dataArray);
					if(agcDataArray != null){
						LogUtil.log(TAG, "agcDataLength:"+agcDataArray.length);
						if(!isVadHandlerQuit) {
							Message message = mVadHandler
									.obtainMessage(MSG_RAW_DATA);
							message.obj = agcDataArray;
							message.arg1 = newDataFlag;
							mVadHandler.sendMessage(message);
							LogUtil.log(TAG,
									"onNewData,dataArray.length:"
											+ (dataArray != null ? dataArray.length
													: 0) + " packIndex:"
											+ startCursor + " sampleIndex:"
											+ endCursor + " flag:" + newDataFlag);
						}
					}
				}else{
					if(!isVadHandlerQuit) {
						Message message = mVadHandler
								.obtainMessage(MSG_RAW_DATA);
						message.obj = dataArray;
						message.arg1 = newDataFlag;
						mVadHandler.sendMessage(message);
						LogUtil.log(TAG,
								"onNewData,dataArray.length:"
										+ (dataArray != null ? dataArray.length
												: 0) + " packIndex:"
										+ startCursor + " sampleIndex:"
										+ endCursor + " flag:" + newDataFlag);
					}
				}
			}else{
				if(!isVadHandlerQuit) {
					Message message = mVadHandler
							.obtainMessage(MSG_RAW_DATA);
					message.obj = dataArray;
					message.arg1 = newDataFlag;
					mVadHandler.sendMessage(message);
					LogUtil.log(TAG,
							"onNewData,dataArray.length:"
									+ (dataArray != null ? dataArray.length
											: 0) + " packIndex:"
									+ startCursor + " sampleIndex:"
									+ endCursor + " flag:" + newDataFlag);
				}
			}
		}else if(mAsrStrategy == 2 || mAsrStrategy == 3){
			if(!isVadHandlerQuit) {
				Message message = mVadHandler.obtainMessage(MSG_RAW_DATA);
				message.obj = dataArray;
				message.arg1 = newDataFlag;
				mVadHandler.sendMessage(message);
				LogUtil.log(TAG,
						"onNewData,dataArray.length:"
								+ (dataArray != null ? dataArray.length : 0)
								+ " packIndex:" + startCursor + " sampleIndex:"
								+ endCursor + " flag:" + newDataFlag);
			}
		}
	}
	
	/**
	 * Called by mVoiceDetector, which detect() receives as this listener. rawStatus packs bit 0
	 * for sentence begin, bit 1 for sentence end and bit 2 for manual end; for example, 3 means
	 * begin and end with no manual end.
	 */
	@Override
	public void onNewVoiceDetected(final short[] data,
			final int rawStatus, 
			final long startCursor, long endCursor,
			Object extra) {
		final boolean isSentenceBegin = (rawStatus & 1) != 0;
		final boolean isSentenceEnd = (rawStatus & 2) != 0;
		final boolean isManualEnd = (rawStatus & 4) != 0;
		final byte[] encodeDataArray;
		int dataLength;
		LogUtil.log(TAG, "data.length:" + (data != null ? data.length : 0)
				+ " flag:" + rawStatus + " sentenceBegin:" + isSentenceBegin
				+ " sentenceEnd:" + isSentenceEnd + " manualEnd:"
				+ isManualEnd);
		if (mAsrStrategy == 1) {
			// Every chunk is encoded for the network path, including empty or final ones; a null
			// result is sent with length 0.
			encodeDataArray = mSpeexEncoder.encode(data);
			if (mOnlineAsrMode == 1) {
				// Short online recognition takes one sentence: at its end the handler thread is
				// quit so no later packets are detected, while this final chunk still goes out
				// below.
				if (isSentenceEnd) {
					if (mVadHandler != null) {
						mVadHandler.removeMessages(MSG_RAW_DATA);
						mVadHandler.getLooper().quit();
						isVadHandlerQuit = true;
					}
				}
				if (mSentencesAsrExecutor != null) {
					mSentencesAsrExecutor.asr(this, startCursor, endCursor,
							encodeDataArray,
							encodeDataArray == null ? 0 : encodeDataArray.length, isSentenceBegin, isSentenceEnd,
									isManualEnd);
				}
			} else {
				if (mSentencesAsrExecutor != null) {
					mSentencesAsrExecutor.asr(this, startCursor, endCursor,
							encodeDataArray,
							encodeDataArray == null ? 0 : encodeDataArray.length, isSentenceBegin, isSentenceEnd,
									isManualEnd);
				}
			}
		} else if (mAsrStrategy == 2){
			dataLength = data != null ? data.length : 0;
			if (isSentenceEnd) {
				if (mButterflyEngine != null) {
					mButterflyEngine.receiveData(data, dataLength, true);
				}
			} else {
				if (mButterflyEngine != null) {
					mButterflyEngine.receiveData(data, dataLength, false);
				}
			}
		} else if(mAsrStrategy == 3){
			dataLength = data != null ? data.length : 0;
			encodeDataArray = mSpeexEncoder.encode(data);
			if(isSentenceEnd){
				if(NetworkUtil.isNetworkAvailable(mContext)) {
					if (mSentencesAsrExecutor != null) {
						mSentencesAsrExecutor.asr(this, startCursor,
								endCursor, encodeDataArray,
								encodeDataArray == null ? 0
										: encodeDataArray.length, isSentenceBegin,
										isSentenceEnd, isManualEnd);
					}
				}
				if (mButterflyEngine != null) {
					mButterflyEngine.receiveData(data, dataLength, true);
				}
			}else{
				if(NetworkUtil.isNetworkAvailable(mContext)) {
					if (mSentencesAsrExecutor != null) {
						mSentencesAsrExecutor.asr(this, startCursor,
								endCursor, encodeDataArray,
								encodeDataArray == null ? 0
										: encodeDataArray.length, isSentenceBegin,
										isSentenceEnd, isManualEnd);
					}
				}
				if (mButterflyEngine != null) {
					mButterflyEngine.receiveData(data, dataLength, false);
				}
			}
		}
	}

	/**
	 * Silence is reported only to the long listener, whatever the mode.
	 */
	@Override
	public synchronized void onNoVoiceDetected(boolean hasDeterminedResult,
			Object extra) {
		if (mLongAsrListener != null) {
			mLongAsrListener.onLongAsrSilent();
		}
	}

	/**
	 * The listener receives the arguments in a different order: error code, extra reason, then
	 * message.
	 */
	@Override
	public void onVadError(String msg, int errorCode, String extraReason,
			Exception e, Object extra) {
		if (mPreprocessListener != null) {
			mPreprocessListener.onVadError(errorCode, extraReason, msg);
		}
	}

	/**
	 * Returns false for every call and reports nothing to the listeners.
	 */
	@Override
	public boolean onReportError(VoiceSentence sentence, int errorCode, int reconnectTimes, int reconnectCurTimes,
			Exception e) {
		return false;
	}

	/**
	 * Mode 2 parses the long-recognition JSON here; every other mode parses a short response with
	 * JsonUtil. The method returns true on every path that returns.
	 */
	@Override
	public boolean onAsrSuccess(VoiceSentence sentence, int responseCode,
			String response) {
		LogUtil.log(TAG, "asr success,responseCode："+responseCode+"  result:"+response);
		if(mOnlineAsrMode == 2){
			try {
				JSONObject mainJsonObject = new JSONObject(response);
				long token = mainJsonObject.optLong("token");
				mainJsonObject.optInt("status");
				mainJsonObject.optString("message");
				// Each cache entry gives its first result object and that object's first vs text;
				// entries with empty text are skipped. Times are token plus frame times 160: with
				// token 1000, b_frame 10 and e_frame 25, start is 2600 and end is 5000.
				JSONArray cache_results = mainJsonObject.optJSONArray("cache_results");
				List<LongAsrResponse> cacheResultList = new ArrayList<LongAsrResponse>();
				if(cache_results != null && cache_results.length() != 0){
					int baseFrame = 0,endFrame = 0,type = 0;
					String sString = "";
					for(int i=0;i<cache_results.length();i++){
						JSONObject cacheJsonObject = cache_results.optJSONObject(i);
						if(cacheJsonObject != null){
							JSONArray resultArray = cacheJsonObject.optJSONArray("result");
							if(resultArray != null && resultArray.length() > 0){
								JSONObject resultJsonObject = resultArray.optJSONObject(0);
								if(resultJsonObject != null){
									baseFrame = resultJsonObject.optInt("b_frame");
									endFrame = resultJsonObject.optInt("e_frame");
									type = resultJsonObject.optInt("type");
									JSONArray vsArray = resultJsonObject.optJSONArray("vs");
									if(vsArray != null && vsArray.length() > 0){
										JSONObject vsJsonObject = vsArray.optJSONObject(0);
										final String tempString = vsJsonObject.optString("s");
										if(!TextUtils.isEmpty(tempString)){
											sString = tempString;
											cacheResultList.add(new LongAsrResponse(baseFrame, endFrame, type, sString, token, token+baseFrame*160, token+endFrame*160));
										}
									}
								}
							}
						}
					}
				}
				// For the current result, sString is the first non-empty s among the vs entries of
				// the first result object; if there is none it stays empty, and type keeps 0 when
				// result is missing.
				int baseFrame = 0,endFrame = 0,type = 0;
				String sString = "";
				JSONArray resultArray = mainJsonObject.optJSONArray("result");
				if(resultArray != null && resultArray.length() > 0){
					JSONObject resultJsonObject = resultArray.optJSONObject(0);
					if(resultJsonObject != null){
						baseFrame = resultJsonObject.optInt("b_frame");
						endFrame = resultJsonObject.optInt("e_frame");
						type = resultJsonObject.optInt("type");
						JSONArray vsArray = resultJsonObject.optJSONArray("vs");
						if(vsArray != null && vsArray.length() > 0){
							for(int i=0;i<vsArray.length();i++){
								JSONObject vsJsonObject = vsArray.optJSONObject(i);
								if(vsJsonObject != null){
									sString = vsJsonObject.optString("s");
									if(!TextUtils.isEmpty(sString)){
										break;
									}
								}
							}
							
						}
					}
				}
				String transText = "";
				String finalResultString = "";
				// With translation on, type 1 text is finished with PunctuationUtil and the
				// strategy is reset for the next sentence, type 0 is treated as partial, and any
				// other type leaves the text empty.
				if(isNeededTranslate){
					if(type == 1){
						transText = PunctuationUtil.getTransTextFromAsrResult(sString, true);
						finalResultString = transText;
						PunctuationUtil.initJiangLiyangStrategy();
					}
					if(type == 0){
						transText = PunctuationUtil.getTransTextFromAsrResult(sString, false);
						finalResultString = transText;
					}
					if(finalResultString.length() > 0){
						final long finalToken = token;
						final int finalType = type;
						final String finalString = finalResultString;
						// 每次访问在子线程中进行，翻译器就及时更换
						String transId = String.valueOf(System.currentTimeMillis());
						// A new protocol and executor are built per result, keyed by the current
						// time in milliseconds. The pool task uses the executor captured when it
						// is queued.
						initTranslation(mContext, transId, 1);
						// Captured now because the next result calls initTranslation again and
						// replaces the field before this task may run.
						final ITranslateRequestExecutor translateExecutor = mTranslateRequestExecutor;
						if(mThreadPool != null) {
							mThreadPool.execute(new Runnable() {
								@Override
								public void run() {
									// Indexes are taken under the instance lock when a pool thread
									// runs the task. Partials get 0, 1, 2, and so on; a full
									// result takes the next full index and restarts partials at 0.
									int index;
									synchronized (AsrTranslateManager.this) {
										if (finalType == 0) {
											index = mPartPackageNum++;
										} else {
											index = mFullPackageNum++;
											mPartPackageNum = 0;
										}
									}
									translateExecutor.translate(
											new ITranslateRequestProtocol.TranslationRequest(finalString,
													finalType, finalToken, index,
													!isNeededTraditionalChinese),
											AsrTranslateManager.this,
											mTranslationMode,
											sentence.isManualEnd());
								}
							});
						}
						
					}else{
						// An empty translation text produces only an end-without-result notice,
						// and only when the sentence was ended manually.
						if(mLongAsrListener != null){
							if(sentence.isManualEnd()){
								mLongAsrListener.onLongAsrEndWithoutResult();
							}
						}
					}
				}else{
					// Without translation, type 0 with text that is not the sentence end is a
					// partial result stamped token + b_frame × 160. An empty or final type 0
					// becomes error 1009, but only on manual end.
					if(type == 0){
						if(TextUtils.isEmpty(sString) || sentence.isSentenceEnd()){
							if (mLongAsrListener != null) {
								if (sentence.isManualEnd()) {
									mLongAsrListener
											.onLongAsrError(
													1009,
													"长时识别超时，服务器最后一个包type = 0",
													ErrorHint.getHint(1009));
								}
							}
						}else{
							if(mLongAsrListener != null){
								mLongAsrListener
										.onLongAsrPartialResult(
												sString,
												token,
												token+baseFrame*160, 
												sentence.getPartSeq());
							}
						}
					}else{
						// Any non-zero type is final: cached results alone are enough to report,
						// and the main text may then be empty.
						if((!TextUtils.isEmpty(sString) || cacheResultList.size() > 0)){
							if(mLongAsrListener != null){
								mLongAsrListener.onLongAsrResult(sString, token, 
										token+baseFrame*160, 
										token+endFrame*160, 
										cacheResultList, 
										sentence.isManualEnd());
							}
						}else {
							if(mLongAsrListener != null){
								if (sentence.isManualEnd()) {
									mLongAsrListener.onLongAsrEndWithoutResult();
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// Malformed JSON maps to 9000; any other exception during parsing or dispatch maps
				// to 1009.
				e.printStackTrace();
				LogUtil.loge(TAG, "JSONException:"+e.getMessage());
				if (mLongAsrListener != null) {
					mLongAsrListener.onLongAsrError(9000, "JSONException in long asr",
							ErrorHint.getHint(9000));
				}
			}catch(Exception e){
				e.printStackTrace();
				if (mLongAsrListener != null) {
					mLongAsrListener.onLongAsrError(1009, "network exception in long asr",
							ErrorHint.getHint(1009));
				}
			}
		} else {
			// Statuses 1 and 2 count as results, 0 means no decoding result (8000), and anything
			// else is 8001; a null parse result is ignored.
			ShortAsrResponse response2 = JsonUtil.getShortAsrResponse(response);
			if (response2 != null) {
				int status = response2.getStatus();
				String sText = "";
				List<String> sTextList = response2.getContent();
				if (sTextList != null && sTextList.size() > 0) {
					sText = sTextList.get(0);
				}
				if (isNeededTranslate) {
					// A new translation executor is built for every short response, including ones
					// that will not be translated.
					String transId = String.valueOf(System.currentTimeMillis());
					initTranslation(mContext,transId,
							1);
					// With translation on, only status 2 is translated, using the current time as
					// request id; status 1 produces no callback on this path.
					if (status == 2) {
						mTranslateRequestExecutor.translate(
								new ITranslateRequestProtocol.TranslationRequest(sText, String
										.valueOf(System.currentTimeMillis()),
										!isNeededTraditionalChinese),
								AsrTranslateManager.this, mTranslationMode,
								sentence.isSentenceEnd());
					} else if (status == 0) {
						if (mShortAsrListener != null) {
							mShortAsrListener
									.onShortAsrError(
											8000,
											"服务端没有解码结果，status==0",
											ErrorHint
													.getHint(8000));
						}
					} else if (status != 1) {
						if (mShortAsrListener != null) {
							mShortAsrListener
									.onShortAsrError(
											8001,
											"服务端status码错误，status:" + status,
											ErrorHint
													.getHint(8001));
						}
					}
				} else {
					if (mShortAsrListener != null) {
						if (status == 1) {
							mShortAsrListener.onShortAsrResult(response2);
						} else if (status == 2) {
							mShortAsrListener.onShortAsrResult(response2);
						} else if (status == 0) {
							mShortAsrListener.onShortAsrError(
									8000,
									"服务端没有解码结果，status==0",
									ErrorHint
											.getHint(8000));
						} else {
							mShortAsrListener.onShortAsrError(8001,
									"服务端status码错误,status:" + status, ErrorHint
											.getHint(8001));
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * The executor's own error code, not the HTTP code, is passed to the listener; the HTTP code
	 * only appears in the hint.
	 */
	@Override
	public void onAsrFailure(VoiceSentence sentence, int responseCode,
			final int wxErrorCode, Exception e) {
		String hint = "onAsrFailure,responseCode:" + responseCode;
		if (mOnlineAsrMode == 1) {
			if (mShortAsrListener != null) {
				mShortAsrListener.onShortAsrError(wxErrorCode, hint,
						ErrorHint.getHint(wxErrorCode));
			}
		} else {
			if (mLongAsrListener != null) {
				mLongAsrListener.onLongAsrError(wxErrorCode, hint,
						ErrorHint.getHint(wxErrorCode));
			}
		}
	}

	/**
	 * Results are delivered only for strategy 1. In long mode, type 0 is partial and any other
	 * type is full; after a full result with the manual-stop flag set, the listener is cleared, so
	 * later translations are dropped.
	 */
	@Override
	public void onTranslateSuccess(ITranslateRequestProtocol.TranslationRequest request,
			int responseCode, String result, boolean lastFragmentEnd) {
		if (mTranslateListener != null && mAsrStrategy == 1) {
			if (mOnlineAsrMode == 2) {
				if (request.type == 0) {
					mTranslateListener.onTranslatePartialResult(result,
							request.content, request.token, request.sqlNo, 0);
				} else {
					mTranslateListener.onTranslateResult(result,
							request.content, request.token, request.sqlNo, 0, lastFragmentEnd);
					LogUtil.log(TAG, "onTranslateSuccess,responseCode:"+responseCode+"   isSessionEnd:"+lastFragmentEnd);
					if(isManuallyStopRecording){
						mTranslateListener = null;
						LogUtil.log(TAG, "mTranslateListener = null");
					}
				}
			} else {
				mTranslateListener.onTranslateResult(result, request.content,
						request.token, request.sqlNo, 0, lastFragmentEnd);
			}
		}
	}

	/**
	 * Unlike success, failures are forwarded for every strategy.
	 */
	@Override
	public void onTranslateFailure(ITranslateRequestProtocol.TranslationRequest request,
			int responseCode, int errorCode, Exception e,
			boolean isLastFragmentEnd) {
		String hint = "onTranslateFailure, response code:"+responseCode;
		if (mTranslateListener != null) {
			mTranslateListener.onTranslateError(errorCode, hint,
					ErrorHint.getHint(errorCode));
		}
	}
	
	/**
	 * On success it resets the collection buffer and both decision flags, so each start() checks
	 * AGC again from new packets. A negative init result is reported as 3001 and leaves them as
	 * they were.
	 */
	private void initAgc(){
		int result = AgcUtil.initAgc(3, 4);
		if(result < 0 && mPreprocessListener != null){
			mPreprocessListener.onAgcError(3001, "init agc failed, AgcUtil.initAgc return:"+result,
					ErrorHint.getHint(3001));
		}else{
			mFirstAgcPackBuffer = new short[0];
			mCheckUseAgc = false;
			mUseAGC = false;
		}
	}
	
	/**
	 * Works in two phases. Packets are collected until 8192 shorts, then AgcUtil.checkAgc decides
	 * once; for example, three 3000-short packets return null, null, and then the whole 9000
	 * shorts. After that, each packet is either returned as is or run through AgcUtil.processAgc.
	 */
	private short[] agcProcess(int startCursor, short[] dataArray) {
		int processFlag = startCursor;
		short[] dataShortArray = null;
		if (!mCheckUseAgc) {
			int oldLen = mFirstAgcPackBuffer.length;
			int newLen = oldLen + dataArray.length;
			mFirstAgcPackBuffer = Arrays.copyOf(mFirstAgcPackBuffer, newLen);
			System.arraycopy(dataArray, 0, mFirstAgcPackBuffer, oldLen,
					dataArray.length);
			LogUtil.log(TAG, "agcProcess newLen is ："+newLen);
			// 没达到阈值就一直攒着
			if (newLen < MIN_FIRST_AGC_RAW_AUDIO_SHORT_LENGTH) {
				return null;
			}
			// Single-element array used as an out parameter; the native check writes 1 there to
			// enable AGC.
			int[] doAGC = new int[1];
			AgcUtil.checkAgc(mFirstAgcPackBuffer,
					mFirstAgcPackBuffer.length, 60.0f, 20.0f, doAGC);
			LogUtil.log(TAG, "AGC # check packet info, mFirstAgcPackBuffer.length:"
					+ mFirstAgcPackBuffer.length + ",doAGC[0]:" + doAGC[0]);
			mCheckUseAgc = true;
			// The packets collected for the check go on together, whether gained or not.
			dataArray = mFirstAgcPackBuffer;
			if (doAGC[0] == 1) {
				mUseAGC = true;
				// Flag 1 is passed only on the call that first enables AGC; later calls pass the
				// packet's startCursor.
				processFlag = 1;
				if(mPreprocessListener != null){
					mPreprocessListener.onAgcEnabled(true);
				}
			} else {
				if(mPreprocessListener != null){
					mPreprocessListener.onAgcEnabled(false);
				}
			}
		}
		if (mCheckUseAgc) {
			if (mUseAGC) {
				// Output goes into a fixed 24576-short buffer, and only the length that processAgc
				// reports is copied into the returned array.
				short[] outAgcData = new short[24576];
				int[] outAgcDataLen = new int[1];
				LogUtil.log(TAG, "before agcProcess, outData.length:" + outAgcData.length
						+ ",outDataLen.length:"+outAgcDataLen.length + ",outDataLen[0]:" + outAgcDataLen[0]);
				int result = AgcUtil.processAgc(processFlag, dataArray,
						dataArray.length, outAgcData, outAgcDataLen);
				if(result <0  && mPreprocessListener != null){
					mPreprocessListener.onAgcError(3000, 
							"agc process error,AgcUtil.processAgc() return："+result,
							ErrorHint.getHint(3000));
					// A processing error drops this packet, since the caller posts nothing for a
					// null result.
					return null;
				}
				int agcDataLength = outAgcDataLen[0];
				LogUtil.log(TAG, "after agc, outData.length:"+outAgcData.length+",outDataLen:"+outAgcDataLen[0]);
				dataShortArray = new short[agcDataLength];
				System.arraycopy(outAgcData, 0, dataShortArray, 0, outAgcDataLen[0]);
			} else {
				dataShortArray = dataArray;
			}
		}
		return dataShortArray;
	}

	/**
	 * Builds the end-packet task from this session's settings, including httpUrl and the accent,
	 * and starts it at once.
	 */
	private void sendEndPacket(int partSeq, long startTime) {
		new SendEndPacketTask(mContext, mOnlineAsrMode, mDeviceInfo,
				mImeInputData, isNeededTranslate, isNeededTraditionalChinese,
				mOnlineAsrAccent, startTime, partSeq, httpUrl).start();

	}

	/**
	 * Static, so the thread counter is shared by every instance; threads are named TAG followed by
	 * the count, starting at AsrTranslateManager1.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, TAG + mCount.getAndIncrement());
		}
	};

	/**
	 * A HandlerThread named PreProcess that also serves as its own handler's callback, so every
	 * detect call runs on this one thread in posting order.
	 */
	private class PreProcessThread extends HandlerThread implements Handler.Callback{
		
		public PreProcessThread(){
			super("PreProcess");
		}

		@Override
		public boolean handleMessage(final Message message) {
			if (message.what == MSG_RAW_DATA) {
				int rawFlag = message.arg1;
				short[] rawData = (short[]) message.obj;
				// Only bit 0 of the source flag is passed as the begin flag; a flag of 1 gives 1
				// and a flag of 2 gives 0.
				int sentenceBeginFlag = (rawFlag & 1) != 0 ? 1 : 0;
				mVoiceDetector.detect(rawData, sentenceBeginFlag,
						AsrTranslateManager.this, null, mOnlineAsrMode);
			}
			// Returns true for every message, so Handler.handleMessage never runs.
			return true;
		}
	}
}
