/*
 * Runs one speech recognition session on a dedicated looper thread, which turns numbered messages
 * from the capture task, the audio processor, the upload tasks and the controller into listener
 * callbacks. Encoded audio arrives in pieces and is cut into fixed-size frames, with an incomplete
 * frame carried from one call to the next. Each frame is queued on an executor as an upload task,
 * and a negative sequence number marks the final frame. Final results go straight to the listener,
 * or for areas 3 and 4 they first pass through the translation engine built in initEngine. Callers
 * size frames and buffers before run() starts, and message 8 tears everything down and quits the
 * looper.
 */
package com.evrovan.speech.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.speech.network.AudioCaptureTask;
import com.evrovan.speech.network.AudioProcessor;
import com.evrovan.speech.network.DeviceInfo;
import com.evrovan.speech.network.SpeechRequestTask;
import com.evrovan.speech.network.UploadTask;
import com.evrovan.speech.network.WifiUploadTask;
import com.evrovan.speech.translate.RetryStrategy;
import com.evrovan.speech.translate.TranslationCallback;
import com.evrovan.speech.translate.TranslationService;
import com.evrovan.speech.translate.TranslationStrategy;
import com.evrovan.speech.utils.RecognitionResult;
import com.evrovan.speech.utils.SpeechLog;
import com.sohu.inputmethod.voice.encrypt.EncryptIMEInterface;
import com.sohu.inputmethod.voice.encrypt.VoiceEncryptor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * run() must execute on a thread that has no looper yet, because it calls Looper.prepare and then
 * blocks in Looper.loop until message 8 quits it. Most state is read and written on that thread.
 * The two frame cutters are synchronized and endOfSpeech is volatile because public methods reach
 * them from other threads.
 */
public final class RecognitionSession implements Runnable {

    /**
     * Translator built by initEngine for areas 3 and 4; it stays null for every other area.
     */
    private TranslationService request;
    private String sessionTag;
    /**
     * Written only by initEngine, with 1 or 2; the constructor parameter of the same name does not
     * set it.
     */
    int areaCode;
    /**
     * Retry wrapper around request; message 6 uses it only when isSegmented is true, and it is
     * null otherwise.
     */
    TranslationStrategy engine;
    /**
     * Receives translation results. It posts to workHandler, so it can only work after run() has
     * created that handler.
     */
    final TranslationCallback engineCallback;
    /**
     * Optional external handler that gets audio buffers as message 0 and a stop notice as message
     * 1; every use checks it for null first.
     */
    private Handler resultHandler;
    private boolean isLocal;
    private AudioCaptureTask audioCapture; // 录音
    private AudioProcessor speechSender;
    /**
     * Fixed pool of eight threads for uploads and translation; teardown sets it to null, either at
     * once or after the WiFi grace period.
     */
    ExecutorService executor;
    private CoreControl control;
    /**
     * Still 0 when the constructor calls initComponents, because setSampleRateMode can only be
     * called after construction.
     */
    private int sampleRateMode; //0窄带8K
    private int sourceType;
    private boolean isStopped;
    private int bandwidthMode;
    private int complexity;
    private int vbrQuality;
    private int frameSizeCode;
    private String userId;
    private String timestamp;
    private String sampleRate;
    private String channels;
    /**
     * One more than the constructor argument in offline mode; it is the base for maxFrames and the
     * limit on WiFi uploads.
     */
    private int effectiveCount;
    private String deviceInfo;
    private boolean isWaiting;
    /**
     * Number of bytes of an incomplete frame carried in voiceBuffer from one message 5 to the
     * next; reset to 0 once a frame is cut or the tail is sent.
     */
    private int bufferedLength;
    private byte[] voiceBuffer; // 语音数据缓存
    /**
     * True only when initEngine ran; final results then go through the translation engine, and
     * partial results are not passed on.
     */
    private boolean isSegmented;
    private String areaStr;
    private String networkName;
    private String frameConfig;
    private DeviceInfo networkProvider;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    /**
     * Gate for message 6: once message 3 or message 8 clears it, results are dropped.
     */
    private boolean isRunning;
    private String appKey;
    private String secretKey;
    private Handler workHandler;
    /**
     * While false the handler ignores every message. Message 8 clears it first, so a repeated
     * message 8 does nothing.
     */
    private boolean isActive;
    /**
     * Holds 3000 bytes; the short-frame cutter stages its first two frames here so they go out
     * together as one frame.
     */
    private byte[] bufferedAudio; // 语音数据缓存
    /**
     * Count of frames cut so far in this session; the sequence number sent with each upload is
     * derived from it.
     */
    private int sequenceIndex;
    private int speechFrameCount;
    private int timeoutMs;
    private boolean isPrepared;
    private int resultCode;
    private int networkTimeout;
    /**
     * Written by markEndOfSpeech and endSpeech from caller threads and read on the looper thread
     * and by the cutters.
     */
    private volatile boolean endOfSpeech;
    /**
     * Set once a buffer arrives after end of speech, so message 4 forwards at most one such
     * buffer.
     */
    private boolean endSent;
    /**
     * Set once the last frame or tail has been queued; both cutters and message 5 then ignore
     * further audio.
     */
    private boolean finished;
    private EncryptIMEInterface encryptInterface;
    private String encryptedResult;
    private SimpleDateFormat dateFormat;
    private byte[] scratchBuffer;
    private int retryCount;
    /**
     * Frame limit: the 3000-byte cutter stops after maxFrames - 1 frame numbers, the short-frame
     * cutter after maxFrames.
     */
    private int maxFrames;
    /**
     * 3000 unless useShortFrames sets 1500; message 5 also uses this value to choose between the
     * two cutters.
     */
    private int frameBytes;
    private int pendingFlag;
    private int networkType;
    /**
     * Grows only through updatePendingLength; handleError uses a positive value to number a
     * closing frame.
     */
    private int pendingLength;
    /**
     * Counts WiFi uploads sent. Once negative it holds the final sequence number, and it then
     * stops further WiFi uploads and the 200 ms wait in endSpeech.
     */
    private int wifiSequence;
    private boolean isOnlineMode;
    private boolean isWifi;
    private boolean isLongSpeech;
    private boolean isLongDuration;
    private boolean useNewProtocol;
    private String uploadHostNew;
    private boolean isPrecise;

    /**
     * Copies the configuration, picks the network timeout and the area handling, packs the encoder
     * settings, and creates the capture task, audio processor and executor through initComponents.
     * It throws IllegalArgumentException for an area outside 0 to 4 other than 123, and by then
     * those components already exist.
     */
    public RecognitionSession(CoreControl control, int areaCode, int srcSampleRate, int realSampleRate,
                              int bandwidthMode, int complexity, int vbrQuality, int frameSizeCode,
                              int onlineBlocking, int sourceType, String userId,
                              Context context, TelephonyManager telephonyManager,
                              ConnectivityManager connectivityManager, boolean isLocal,
                              boolean isLongDuration, boolean isOnlineMode, int effectiveCount,
                              boolean isLongSpeech, String uploadHostNew, String appKey,
                              String secretKey, boolean isPrecise, boolean useNewProtocol) {
        this.resultHandler = null;
        this.isOnline = false;
        this.executor = null;
        this.control = null;
        this.isStopped = false;
        this.bandwidthMode = 0;
        this.complexity = 0;
        this.vbrQuality = 0;
        this.frameSizeCode = 0;
        this.speechFrameCount = 0;
        this.timeoutMs = 0;
        this.sequenceIndex = 0;
        this.isRunning = false;
        this.isActive = false;
        this.endOfSpeech = false;
        this.endSent = false;
        this.finished = false;
        this.encryptInterface = null;
        this.scratchBuffer = new byte[1025];
        this.retryCount = 1;
        this.isPrepared = false;
        this.resultCode = 0;
        this.maxFrames = 60;
        this.frameBytes = 3000;
        this.pendingFlag = 1;
        this.networkType = 0;
        this.isWaiting = false;
        this.pendingLength = 0;
        this.isOnlineMode = true;
        this.effectiveCount = 0;
        this.isWifi = false;
        this.wifiSequence = 0;
        this.isLongSpeech = false;
        this.useNewProtocol = false;
        // Wraps the translated text in a result list with one alternative, hands it to the
        // listener as the final result and ends the session with message 8. A failure goes to
        // handleError with the error code only.
        engineCallback = new TranslationCallback() {

            @Override
            public final void onSuccess(TranslationService.Request2 request2,
                                        String result, boolean isFinal) {
                List<List<String>> data = new ArrayList<>();
                List<String> nlist = new ArrayList<>();
                nlist.add(result);
                data.add(nlist);
                if (RecognitionSession.this.control.getRecognizingListener() != null) {
                    RecognitionSession.this.control.getRecognizingListener().onResults(data);
                }
                RecognitionSession.this.workHandler.obtainMessage(8).sendToTarget();
            }

            @Override
            public final void onFailure(int statusCode, int errorCode) {
                RecognitionSession.this.handleError(errorCode);
            }
        };
        this.tag = "";
        this.errorCode = 0;
        this.extraValue = 0;
        this.control = control;
        // isOnline is true only when onlineBlocking is 0. It feeds bit 6 of frameConfig and the
        // capture task.
        this.isOnline = onlineBlocking == 0;
        this.sourceType = sourceType;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.telephonyManager = telephonyManager;
        this.connectivityManager = connectivityManager;
        this.context = context;
        this.isOnlineMode = isOnlineMode;
        // Offline mode counts one extra frame, so 30 becomes 31. maxFrames starts at the same
        // value until recalcMaxFrames changes it.
        if (this.isOnlineMode) {
            this.effectiveCount = effectiveCount;
        } else {
            this.effectiveCount = effectiveCount + 1;
        }
        this.maxFrames = this.effectiveCount;
        this.isLongSpeech = isLongSpeech;
        this.uploadHostNew = uploadHostNew;
        this.useNewProtocol = useNewProtocol;
        this.networkProvider = new DeviceInfo(this.telephonyManager, this.connectivityManager, this.context);
        // isWifi is set only for offline mode on a connected network whose name is exactly "wifi".
        // It selects the WifiUploadTask path, the 200 ms wait in endSpeech and the graceful executor
        // shutdown.
        if (!this.isOnlineMode && DeviceInfo.isNetworkConnected(this.connectivityManager)
                && this.networkProvider.getNetworkName().equals("wifi")) {
            this.isWifi = true;
        }
        this.isLocal = isLocal;
        this.isLongDuration = isLongDuration;
        // The old protocol picks 1359 for long duration and 1300 otherwise; the new protocol picks
        // 1300 for long speech and 1359 otherwise. Only WifiUploadTask receives this value.
        if (!useNewProtocol) {
            if (!isLongDuration) {
                this.networkTimeout = 1300;
            } else {
                this.networkTimeout = 1359;
            }
        } else if (isLongSpeech) {
            this.networkTimeout = 1300;
        } else {
            this.networkTimeout = 1359;
        }
        // networkName holds the device id from DeviceInfo and is the first argument of every
        // upload task created here.
        this.networkName = this.networkProvider.getDeviceId();
        this.networkType = this.networkProvider.getRandomId();
        this.endOfSpeech = false;
        this.isPrecise = isPrecise;
        // Runs before sampleRateMode can be set, so initComponents sees mode 0 and sets the real
        // sample rate to 8000.
        initComponents();
        this.bandwidthMode = bandwidthMode;
        this.complexity = complexity;
        this.vbrQuality = vbrQuality;
        this.frameSizeCode = frameSizeCode;
        // 编码参数按位打包
        this.frameConfig = Integer.toString(((this.isOnline ? 0 : 1) << 6)
                | ((bandwidthMode << 14) | (complexity << 9))
                | (this.sampleRateMode << 5) | (vbrQuality << 3)
                | frameSizeCode, 10);
        this.areaStr = Integer.toString(areaCode, 10);
        this.userId = userId;
        // Fixed for the whole session; every upload of this session carries it, and so does the
        // translator built by initEngine.
        this.timestamp = String.valueOf(System.currentTimeMillis());
        this.sampleRate = Integer.toString(srcSampleRate, 10);
        this.channels = Integer.toString(realSampleRate, 10);
        this.bufferedLength = 0;
        Context context3 = this.context;
        String timestamp2 = this.timestamp;

        // The accepted areas are 0 to 4 and 123.
        if ((areaCode < 0 || areaCode > 4) && areaCode != 123) {
            throw new IllegalArgumentException("unknown area value");
        }
        this.isSegmented = false;
        // Areas 3 and 4 turn on translation through initEngine with engine areas 1 and 2. Area 3
        // is then sent as area 0 and area 4 as area 2. Every other area is sent unchanged, for
        // example 123 as "123", with no engine.
        switch (areaCode) {
            case 3:
                this.initEngine(1, context3, timestamp2);
                this.areaStr = Integer.toString(0, 10);
                break;

            case 4:
                // The local variable becomes 2, so the fall-through into default writes the same
                // "2" again.
                areaCode = 2;
                this.initEngine(2, context3, timestamp2);
                this.areaStr = Integer.toString(2, 10);
                // fall through
            default:
                this.areaStr = Integer.toString(areaCode, 10);
                break;
        }
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Room for two 1500-byte short frames side by side.
        this.bufferedAudio = new byte[3000];
        Arrays.fill(this.bufferedAudio, (byte) 0);
        this.sequenceIndex = 0;
        this.isActive = false;
        this.speechFrameCount = 0;
        // Device description kept for encryptResult.
        this.deviceInfo = com.evrovan.speech.utils.DeviceInfo.getDeviceInfo(this.context, this.telephonyManager, this.connectivityManager);
        this.encryptInterface = EncryptIMEInterface.getInterface();
    }

    /**
     * Marks the session as segmented and stores the engine area. It then builds the translator for
     * that area and this session's timestamp, wrapped in a RetryStrategy.
     */
    private void initEngine(int i, Context context3, String str2) {
        this.isSegmented = true;
        this.areaCode = i;
        this.request = new com.evrovan.speech.translate.HttpTranslator.Builder(this.areaCode, context3, str2).build();
        this.engine = new RetryStrategy(this.request);
    }

    public final int getSpeechFrameCount() {
        return this.speechFrameCount;
    }

    public final void setSpeechFrameCount(int speechFrameCount) {
        this.speechFrameCount = speechFrameCount;
    }

    public final String getSessionTag() {
        return this.sessionTag;
    }

    public final void setSessionTag(String sessionTag) {
        this.sessionTag = sessionTag;
    }

    public final int getTimeoutMs() {
        return this.timeoutMs;
    }

    /**
     * Mode 0 gives 8000 ms, modes 2 and 3 give 9000 ms, and every other value, including 1 and
     * negative numbers, gives 10000 ms.
     */
    public final void setTimeoutByMode(int mode) {
        switch (mode) {
            case 0:
                this.timeoutMs = 8000;
                break;
            case 2:
            case 3:
                this.timeoutMs = 9000;
                break;
            default:
                this.timeoutMs = 10000;
                break;
        }

    }

    public final boolean isLocal() {
        return this.isLocal;
    }
    private RecognitionResult[] frameBuffers;
    public final RecognitionResult[] getFrameBuffers() {
        return this.frameBuffers;
    }

    /**
     * Creates maxFrames results, each also sized by maxFrames. It reads maxFrames at call time, so
     * recalcMaxFrames must come first to have any effect; a maxFrames of 0 gives an empty array.
     */
    public final void allocateFrameBuffers() {
        this.frameBuffers = new RecognitionResult[this.maxFrames];
        for (int i = 0; i < this.maxFrames; i++) {
            this.frameBuffers[i] = new RecognitionResult(this.maxFrames);
        }
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final boolean isPrepared() {
        return this.isPrepared;
    }

    public final void markPrepared() {
        this.isPrepared = true;
    }

    public final int getResultCode() {
        return this.resultCode;
    }

    public final void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public final int getNetworkTimeout() {
        return this.networkTimeout;
    }

    /**
     * Afterwards handleError reports error 6 like any other error.
     */
    public final void clearWaiting() {
        this.isWaiting = false;
    }

    /**
     * Positive values only raise the length while it is not negative, and a negative value latches
     * it. For example, 3 then 5 gives 5; a later 4 leaves 5; -1 sets -1; and after that even 7
     * leaves -1.
     */
    public final synchronized void updatePendingLength(int newLength) {
        if (newLength > 0 && this.pendingLength >= 0 && this.pendingLength < newLength) {
            this.pendingLength = newLength;
        } else if (newLength < 0 && this.pendingLength >= 0) {
            this.pendingLength = newLength;
        }
    }


    private boolean isOnline;
    private Context context;

    /**
     * Builds the capture task and the audio processor, both holding this session, plus a new
     * eight-thread executor. Message 0 calls it again when any of the three is null. Handlers are
     * attached later, in run().
     */
    private void initComponents() {
        this.audioCapture = new AudioCaptureTask(sourceType, telephonyManager, isOnline, this,
                connectivityManager, context, isOnlineMode, effectiveCount);

        if (sampleRateMode == 0) {
            control.setRealSampleRate(8000);
        }
        this.speechSender = new AudioProcessor(sampleRateMode, this, isOnlineMode, isPrecise);
        this.executor = Executors.newFixedThreadPool(8);
    }

    public final Handler getWorkHandler() {
        return this.workHandler;
    }

    /**
     * Creates the looper and workHandler on the calling thread and registers the handler with the
     * controller, the capture task and the audio processor. It then posts message 0 and blocks in
     * the loop. The registration needs audioCapture and speechSender to exist, and the constructor
     * provides them.
     */
    @Override
    public final void run() { // 开始入口
        this.isRunning = true;
        this.isActive = true;
        Looper.prepare();
        // Dispatches on msg.what. Once isActive is false every message is ignored, and any
        // exception is printed so that one bad message does not stop the loop.
        workHandler = new Handler(Looper.myLooper()) {

            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    if (!RecognitionSession.this.isActive) {
                    } else {
                        List<List<String>> data;
                        switch (msg.what) {
                            // Starts capture and processing on their own threads. In online mode
                            // it also starts an opening request with no audio, sequence 0 and
                            // length 0.
                            case 0:
                                if (RecognitionSession.this.audioCapture == null
                                        || RecognitionSession.this.speechSender == null
                                        || RecognitionSession.this.executor == null) {
                                    RecognitionSession.this.initComponents();
                                }
                                new Thread(RecognitionSession.this.audioCapture).start(); // 音频捕获任务开始
                                new Thread(RecognitionSession.this.speechSender).start(); // 语音流计算开始
                                if (RecognitionSession.this.isOnlineMode) {
                                    if (!RecognitionSession.this.useNewProtocol) {
                                        new Thread(
                                                new UploadTask(RecognitionSession.this.networkName,
                                                        RecognitionSession.this.frameConfig,
                                                        RecognitionSession.this.areaStr,
                                                        RecognitionSession.this.userId,
                                                        RecognitionSession.this.timestamp,
                                                        0, 0,
                                                        RecognitionSession.this.sampleRate,
                                                        RecognitionSession.this.channels,
                                                        null, true, RecognitionSession.this,
                                                        0, RecognitionSession.this.isLongDuration,
                                                        RecognitionSession.this.appKey,
                                                        RecognitionSession.this.secretKey)).start();
                                    } else {
                                        new Thread(
                                                new SpeechRequestTask(RecognitionSession.this.networkName,
                                                        RecognitionSession.this.frameConfig,
                                                        RecognitionSession.this.areaStr,
                                                        RecognitionSession.this.userId,
                                                        RecognitionSession.this.timestamp,
                                                        0, 0,
                                                        RecognitionSession.this.sampleRate,
                                                        RecognitionSession.this.channels,
                                                        null, true, RecognitionSession.this, 0,
                                                        RecognitionSession.this.isLongSpeech,
                                                        RecognitionSession.this.uploadHostNew,
                                                        RecognitionSession.this.isLongDuration)).start();
                                    }
                                }
                                break;
                            case 1:
                                if (RecognitionSession.this.control.getRecognizingListener() != null) {
                                    RecognitionSession.this.control.getRecognizingListener().onReadyForSpeech(null);
                                }
                                break;
                            case 2:
                                if (RecognitionSession.this.control.getRecognizingListener() != null) {
                                    RecognitionSession.this.control.getRecognizingListener()
                                            .onBeginningOfSpeech();
                                }
                                break;
                            // Pending result messages are removed before teardown, so no final
                            // result reaches the listener after this.
                            case 3:
                                RecognitionSession.this.isRunning = false;
                                RecognitionSession.this.workHandler.removeMessages(6);
                                RecognitionSession.this.workHandler.obtainMessage(8).sendToTarget();
                                break;
                            // obj carries a PCM buffer and arg1 a value. The listener gets the raw
                            // buffer and its level from computeRms. The result handler gets the
                            // buffer with arg1, and a positive arg1 is negated once speech has
                            // ended. So the first buffer after the end reaches it marked negative,
                            // and endSent then blocks every later buffer.
                            case 4:
                                if (!RecognitionSession.this.endSent && !RecognitionSession.this.finished
                                        && msg.obj != null) { // 直接回调结果
                                    int rms = msg.arg1;
                                    short[] buffer = (short[]) msg.obj;
                                    if (RecognitionSession.this.endOfSpeech) {
                                        RecognitionSession.this.endSent = true;
                                    }
                                    if (RecognitionSession.this.control.getRecognizingListener() != null) { // rms
                                        RecognitionSession.this.control.getRecognizingListener()
                                                .onBufferReceived(buffer);
                                        RecognitionSession.this.control.getRecognizingListener()
                                                .onRmsChanged(RecognitionSession.computeRms(buffer));

                                    }
                                    // Buffers are forwarded only while the audio processor is
                                    // still running.
                                    if (RecognitionSession.this.resultHandler != null
                                            && RecognitionSession.this.speechSender.isRunning()) {
                                        Message msg2 = RecognitionSession.this.resultHandler.obtainMessage(0);
                                        if (rms <= 0 || !RecognitionSession.this.endOfSpeech) {
                                            msg2.arg1 = rms;
                                        } else {
                                            msg2.arg1 = 0 - rms;
                                        }

                                        msg2.obj = buffer;
                                        msg2.sendToTarget();
                                    }
                                }
                                break;
                            // obj carries encoded audio and arg1 its sequence number, where a
                            // negative number marks the last piece. A frameBytes of 3000 selects
                            // handleSpeexData; any other value selects the short-frame cutter.
                            case 5:
                                if (!RecognitionSession.this.finished) {
                                    byte[] speexData = (byte[]) msg.obj;
                                    if (speexData != null) {
                                        if (RecognitionSession.this.frameBytes == 3000) {
                                            RecognitionSession.this.handleSpeexData(msg.arg1, speexData);
                                            break;
                                        } else {
                                            RecognitionSession.this.handleSpeexDataForWifi(msg.arg1, speexData);
                                        }
                                    }
                                }
                                break;
                            // Final results, dropped unless isRunning is set. With the old
                            // protocol obj is a nested list. Without segmentation it goes to the
                            // listener and the session ends. With segmentation the first
                            // alternative of the first list is translated on the executor, and
                            // engineCallback ends the session; a missing or empty first
                            // alternative becomes error 16. The new protocol delivers a Bundle
                            // through sendOldResults.
                            case 6:
                                if (RecognitionSession.this.isRunning) {
                                    if (!RecognitionSession.this.useNewProtocol) {
                                        data = (List) msg.obj;
                                        if (!RecognitionSession.this.isSegmented) {
                                            SpeechLog.debugWithTag("xq", "handleReceiveResults(List<List<String>> results)  ");
                                            if (RecognitionSession.this.control.getRecognizingListener() != null) {
                                                RecognitionSession.this.control.getRecognizingListener()
                                                        .onResults(data);
                                            }
                                            RecognitionSession.this.workHandler.obtainMessage(8).sendToTarget();
                                            break;
                                        } else {
                                            if (data != null
                                                    && (data.size() != 0)
                                                    && (data.get(0) != null)
                                                    && (((List) data.get(0)).size() != 0)
                                                    && !TextUtils.isEmpty((CharSequence) ((List) data.get(0)).get(0))) {
                                                final String resultData = (String) ((List) data.get(0)).get(0);
                                                RecognitionSession.this.executor.execute(new Runnable() {

                                                    @Override
                                                    public final void run() {
                                                        RecognitionSession.this.engine.execute(
                                                                new TranslationService.Request2(resultData),
                                                                RecognitionSession.this.engineCallback,
                                                                false);
                                                    }
                                                });
                                                break;
                                            } else {
                                                RecognitionSession.this.handleError(16);
                                                break;
                                            }
                                        }
                                    } else {
                                        RecognitionSession.this.sendOldResults(msg.getData());
                                    }
                                }
                                break;
                            case 7:
                                RecognitionSession.this.handleError(msg.arg1);
                                break;
                            // Teardown. It clears isActive first so later messages are ignored,
                            // then releases capture and marks speech ended and finished so the
                            // cutters stop. It tells the result handler to stop with message 1
                            // after dropping its queued buffers, then shuts down the executor,
                            // destroys the encryption interface, detaches the listener and quits
                            // this looper.
                            case 8:
                                RecognitionSession.this.isActive = false;
                                if (RecognitionSession.this.audioCapture != null) {
                                    RecognitionSession.this.endOfSpeech = true;
                                    RecognitionSession.this.audioCapture.release(); // 结束录音
                                    RecognitionSession.this.audioCapture = null;
                                }
                                if (RecognitionSession.this.speechSender != null) {
                                    RecognitionSession.this.endOfSpeech = true;
                                    RecognitionSession.this.finished = true;
                                    RecognitionSession.this.endSent = true;
                                    RecognitionSession.this.isRunning = false;
                                    // The stop notice goes only to an audio processor that is
                                    // still running.
                                    if (RecognitionSession.this.resultHandler != null
                                            && RecognitionSession.this.speechSender.isRunning()) {
                                        RecognitionSession.this.resultHandler.removeMessages(0);
                                        if (!RecognitionSession.this.resultHandler.hasMessages(0)) {
                                            RecognitionSession.this.resultHandler.obtainMessage(1).sendToTarget();
                                        }
                                    }
                                    RecognitionSession.this.speechSender = null;
                                }
                                if (RecognitionSession.this.executor != null) {
                                    // In WiFi mode, queued WifiUploadTask work gets up to 1 second to
                                    // finish on a separate thread. Otherwise running tasks are
                                    // interrupted at once.
                                    if (!RecognitionSession.this.isWifi) {
                                        RecognitionSession.this.executor.shutdownNow();
                                        RecognitionSession.this.executor = null;
                                    } else {
                                        new Thread() {
                                            @Override
                                            public final void run() {
                                                RecognitionSession.this.executor.shutdown();
                                                try {
                                                    RecognitionSession.this.executor.awaitTermination(1, TimeUnit.SECONDS);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                RecognitionSession.this.executor = null;
                                            }
                                        }.start();
                                    }
                                }
                                if (RecognitionSession.this.encryptInterface != null) {
                                    RecognitionSession.this.encryptInterface.destroy();
                                }
                                if (RecognitionSession.this.control.getRecognizingListener() != null) {
                                    RecognitionSession.this.control.setRecognizingListener(null);
                                }
                                // Quitting ends Looper.loop in run(), so the session thread
                                // finishes.
                                Looper.myLooper().quit();
                                break;
                            // Partial results reach the listener only when the session is not
                            // segmented. The old protocol sends a nested list, the new one a
                            // Bundle.
                            case 9:
                                if (!RecognitionSession.this.useNewProtocol) {
                                    List<List<String>> results = (List) msg.obj;
                                    if (!RecognitionSession.this.isSegmented
                                            && RecognitionSession.this.control.getRecognizingListener() != null) {
                                        RecognitionSession.this.control.getRecognizingListener()
                                                .onPartResults(results);
                                        break;
                                    }
                                } else {
                                    Bundle bundle = msg.getData();
                                    if (!RecognitionSession.this.isSegmented
                                            && RecognitionSession.this.control.getRecognizingListener() != null) {
                                        RecognitionSession.this.control.getRecognizingListener()
                                                .onPartResults4OldVersion(bundle);
                                        break;
                                    }
                                }
                                break;
                            // Reports a quiet quit with the id from arg1, then ends the session.
                            case 10:
                                int messageId = msg.arg1;
                                if (RecognitionSession.this.control.getRecognizingListener() != null) {
                                    RecognitionSession.this.control.getRecognizingListener()
                                            .onQuitQuietly(messageId);
                                }
                                RecognitionSession.this.workHandler.obtainMessage(8).sendToTarget();
                                break;
                            // obj must be a Boolean; any other type throws, and the outer catch
                            // handles it.
                            case 11:
                                boolean enabled = ((Boolean) (msg.obj)).booleanValue();
                                if (RecognitionSession.this.control.getRecognizingListener() != null) {
                                    RecognitionSession.this.control.getRecognizingListener()
                                            .onAGCEnabled(enabled);
                                }
                                break;
                            // Delivers Bundle results whatever the protocol or isRunning, then
                            // ends the session.
                            case 12:
                                RecognitionSession.this.sendOldResults(msg.getData());
                                break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // All three registrations happen before message 0 is handled, because the loop only starts
        // after them.
        control.setMainProcessHandler(workHandler);
        audioCapture.setHandler(workHandler);
        speechSender.setCallbackHandler(workHandler);
        workHandler.obtainMessage(0).sendToTarget();
        Looper.loop();
    }

    /*最终切分的语音数据,使用任务通过网络进行语音识别结果的异步获取*/
    private synchronized void handleSpeexDataForWifi(int sequenceNo, byte[] speexData) {

        SpeechLog.debug("handleReceiveSpeexDataForWifi  sequenceNo  " + sequenceNo);
        // Cuts incoming bytes into frameBytes-sized frames, normally 1500 here. Frames 1 and 2 are
        // staged in bufferedAudio and sent together as frame 1 of twice the size; each frame k
        // from 3 on is sent alone as frame k - 1. With 1500: frame 1 fills bytes 0 to 1499 and
        // nothing is sent; frame 2 fills 1500 to 2999 and 3000 bytes go out as frame 1; frame 3
        // goes out as frame 2 with 1500 bytes.
        if (!this.finished) {
            int start = 0;
            // Loops while the carried bytes plus the unread rest of speexData fill a frame; start
            // marks the first unread byte.
            while ((this.bufferedLength + speexData.length) - start >= this.frameBytes) {
                this.sequenceIndex++;
                // Past maxFrames the rest of the input is dropped and the counter is restored;
                // bufferedLength keeps its value.
                if (this.sequenceIndex > this.maxFrames) {
                    this.sequenceIndex--;
                    return;
                }

                // Reaching maxFrames makes the input count as the last piece.
                if (this.sequenceIndex == this.maxFrames && sequenceNo > 0) {
                    sequenceNo = 0 - sequenceNo;
                }

                boolean actionFlag;
                // A frame is the last only when the input is marked last and the frame ends
                // exactly at the input's end; any other remainder is handled after the loop.
                if (sequenceNo < 0 && (this.bufferedLength + speexData.length) - start == this.frameBytes) {
                    actionFlag = true;
                } else {
                    actionFlag = false;
                }

                if (actionFlag) {
                    this.finished = true;
                }

                byte[] frameBuffer;
                int copyLength;
                int frameNum;
                // From frame 3 on, each frame gets its own copy, because the uploads run later on
                // the executor while voiceBuffer is reused.
                if (this.sequenceIndex > 2) {
                    frameNum = this.sequenceIndex - 1;
                    frameBuffer = new byte[this.frameBytes];
                    // The carried partial frame comes first, followed by just enough new bytes to
                    // fill the frame.
                    System.arraycopy(this.voiceBuffer, 0, frameBuffer, 0, this.bufferedLength);
                    System.arraycopy(speexData, start, frameBuffer, this.bufferedLength, this.frameBytes - this.bufferedLength);
                    if (this.isOnlineMode) {
                        if (!this.useNewProtocol) {
                            this.executor.execute(
                                    new UploadTask(this.networkName,
                                            this.frameConfig, this.areaStr, this.userId,
                                            this.timestamp, !actionFlag ? frameNum : 0 - frameNum,
                                            this.frameBytes, this.sampleRate, this.channels,
                                            frameBuffer, false, this, 0, this.isLongDuration,
                                            this.appKey, this.secretKey));
                        } else {
                            this.executor.execute(
                                    new SpeechRequestTask(this.networkName,
                                            this.frameConfig, this.areaStr, this.userId,
                                            this.timestamp, !actionFlag ? frameNum : 0 - frameNum,
                                            this.frameBytes, this.sampleRate, this.channels,
                                            frameBuffer, false, this, 0,
                                            this.isLongSpeech, this.uploadHostNew, this.isLongDuration));
                        }
                    }
                    // The last frame is queued a second time, with flag 1 instead of 0.
                    if (actionFlag && this.isOnlineMode) {
                        if (!this.useNewProtocol) {
                            this.executor.execute(
                                    new UploadTask(this.networkName,
                                            this.frameConfig, this.areaStr, this.userId,
                                            this.timestamp, !actionFlag ? frameNum : 0 - frameNum,
                                            this.frameBytes, this.sampleRate, this.channels,
                                            frameBuffer, false, this, 1, this.isLongDuration,
                                            this.appKey, this.secretKey));
                        } else {
                            this.executor.execute(
                                    new SpeechRequestTask(this.networkName,
                                            this.frameConfig, this.areaStr, this.userId,
                                            this.timestamp, !actionFlag ? frameNum : 0 - frameNum,
                                            this.frameBytes, this.sampleRate, this.channels,
                                            frameBuffer, false, this, 1, this.isLongSpeech,
                                            this.uploadHostNew, this.isLongDuration));
                        }
                    }
                } else {
                    // Frame 2, or frame 1 when it is already the last, triggers one upload of the
                    // staged bytes as frame 1 with length sequenceIndex * frameBytes, for example
                    // 2 * 1500 = 3000. Otherwise frame 1 just waits in staging.
                    if (actionFlag || this.sequenceIndex == 2) {
                        frameNum = 1;
                        copyLength = this.sequenceIndex * this.frameBytes;
                    } else {
                        copyLength = 0;
                        frameNum = 0;
                    }
                    // Each staged frame lands at offset (sequenceIndex - 1) * frameBytes, so
                    // bufferedAudio must hold two frames.
                    System.arraycopy(this.voiceBuffer, 0, this.bufferedAudio, (this.sequenceIndex - 1) * this.frameBytes, this.bufferedLength);
                    System.arraycopy(speexData, start, this.bufferedAudio,
                            ((this.sequenceIndex - 1) * this.frameBytes) + this.bufferedLength, this.frameBytes - this.bufferedLength);
                    frameBuffer = this.bufferedAudio;
                    if (frameNum == 1) {
                        if (this.isOnlineMode) {
                            if (!this.useNewProtocol) {
                                this.executor.execute(
                                        new UploadTask(this.networkName,
                                                this.frameConfig, this.areaStr, this.userId,
                                                this.timestamp, !actionFlag ? frameNum : 0 - frameNum,
                                                copyLength, this.sampleRate, this.channels,
                                                frameBuffer, false, this, 0, this.isLongDuration,
                                                this.appKey, this.secretKey));
                            } else {
                                this.executor.execute(
                                        new SpeechRequestTask(this.networkName,
                                                this.frameConfig, this.areaStr, this.userId,
                                                this.timestamp, !actionFlag ? frameNum : 0 - frameNum,
                                                copyLength, this.sampleRate, this.channels, frameBuffer, false, this, 0,
                                                this.isLongSpeech, this.uploadHostNew, this.isLongDuration));
                            }
                        }

                        if (actionFlag && this.isOnlineMode) {
                            if (!this.useNewProtocol) {
                                this.executor.execute(
                                        new UploadTask(this.networkName,
                                                this.frameConfig, this.areaStr, this.userId,
                                                this.timestamp, !actionFlag ? frameNum : 0 - frameNum,
                                                copyLength, this.sampleRate, this.channels, frameBuffer,
                                                false, this, 1, this.isLongDuration,
                                                this.appKey, this.secretKey));
                            } else {
                                this.executor.execute(
                                        new SpeechRequestTask(this.networkName,
                                                this.frameConfig, this.areaStr, this.userId,
                                                this.timestamp, !actionFlag ? frameNum : 0 - frameNum,
                                                copyLength, this.sampleRate, this.channels, frameBuffer,
                                                false, this, 1, this.isLongSpeech,
                                                this.uploadHostNew, this.isLongDuration));
                            }
                        }
                    }
                }

                // Moves past the bytes used to fill this frame; the carry is now fully used up.
                start = (this.frameBytes - this.bufferedLength) + start;
                this.bufferedLength = 0;
            }


            // The leftover is shorter than a frame, so it fits in voiceBuffer, which
            // allocateVoiceBuffer must have created with frameBytes bytes.
            System.arraycopy(speexData, start, this.voiceBuffer, this.bufferedLength, speexData.length - start);
            this.bufferedLength += speexData.length - start;
            SpeechLog.debug("handleReceiveSpeexDataForWifi  voiceLength  " + this.bufferedLength);
            // When the last piece leaves a nonzero remainder, it is sent as a short final frame
            // and the cutter finishes. A remainder of zero sends nothing here.
            if (this.bufferedLength != 0 && sequenceNo < 0) {
                this.finished = true;

                if (this.bufferedLength > this.frameBytes) {
                    this.bufferedLength = this.frameBytes;
                }

                // The tail takes the next frame number unless the counter is already past
                // maxFrames.
                if (this.sequenceIndex <= this.maxFrames) {

                    this.sequenceIndex++;
                }

                int length;
                byte[] dataBuffer;
                // From frame 3 on, the tail goes out alone as number sequenceIndex - 1. Otherwise
                // it joins the staged bytes, and everything up to the tail is sent as frame 1. For
                // example, frame 2 with a 400-byte tail sends 1500 + 400 = 1900 bytes.
                if (this.sequenceIndex > 2) {
                    dataBuffer = new byte[this.bufferedLength];
                    System.arraycopy(this.voiceBuffer, 0, dataBuffer, 0, this.bufferedLength);
                    sequenceNo = this.sequenceIndex - 1;
                    length = this.bufferedLength;
                } else {
                    System.arraycopy(this.voiceBuffer, 0, this.bufferedAudio, (this.sequenceIndex - 1) * this.frameBytes, this.bufferedLength);
                    dataBuffer = this.bufferedAudio;
                    length = ((this.sequenceIndex - 1) * this.frameBytes) + this.bufferedLength;
                    sequenceNo = 1;
                }

                // Online mode queues the tail twice with a negative number, with flags 0 and 1;
                // offline mode sends nothing from this cutter.
                if (this.isOnlineMode) {
                    if (!this.useNewProtocol) {
                        this.executor.execute(
                                new UploadTask(this.networkName,
                                        this.frameConfig, this.areaStr, this.userId,
                                        this.timestamp, 0 - sequenceNo,
                                        length, this.sampleRate, this.channels,
                                        dataBuffer, false, this, 0, this.isLongDuration,
                                        this.appKey, this.secretKey));
                        this.executor.execute(
                                new UploadTask(this.networkName,
                                        this.frameConfig, this.areaStr, this.userId,
                                        this.timestamp, 0 - sequenceNo,
                                        length, this.sampleRate, this.channels,
                                        dataBuffer, false, this, 1, this.isLongDuration,
                                        this.appKey, this.secretKey));
                    } else {
                        this.executor.execute(
                                new SpeechRequestTask(this.networkName,
                                        this.frameConfig, this.areaStr, this.userId,
                                        this.timestamp, 0 - sequenceNo,
                                        length, this.sampleRate, this.channels,
                                        dataBuffer, false, this, 0,
                                        this.isLongSpeech, this.uploadHostNew, this.isLongDuration));
                        this.executor.execute(
                                new SpeechRequestTask(this.networkName,
                                        this.frameConfig, this.areaStr, this.userId,
                                        this.timestamp, 0 - sequenceNo,
                                        length, this.sampleRate, this.channels,
                                        dataBuffer, false, this, 1,
                                        this.isLongSpeech, this.uploadHostNew, this.isLongDuration));
                    }
                }
                this.bufferedLength = 0;
            }

        }

    }

    /**
     * Must be set before buffers arrive, or message 4 does not forward them.
     */
    public final void setResultHandler(Handler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * initComponents reads this value. Since the constructor has already run it, a new mode only
     * affects components that message 0 rebuilds.
     */
    public final void setSampleRateMode(int mode) {
        this.sampleRateMode = mode;
    }

    public final boolean isActive() {
        return this.isActive;
    }

    /**
     * Sets the flag without the listener callback or the WiFi wait that endSpeech adds.
     */
    public final void markEndOfSpeech() {
        this.endOfSpeech = true;
    }

    /**
     * Only the first call acts. It marks the end, waits 200 ms while WiFi uploads are still
     * active, then tells the listener. The wait runs on the caller's thread.
     */
    public final void endSpeech() {
        if (!this.endOfSpeech) {
            this.endOfSpeech = true;
            if (this.isWifi && this.wifiSequence >= 0) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (this.control.getRecognizingListener() != null) {
                control.getRecognizingListener().onEndOfSpeech();
            }
        }
    }

    public final boolean isEndOfSpeech() {
        return this.endOfSpeech;
    }

    /*最终切分的语音数据,完成相关配置并使用任务通过网络进行语音识别结果的异步获取*/
    private synchronized void handleSpeexData(int sequenceNo, byte[] data) {

        SpeechLog.debug("handleReceiveSpeexData  sequenceNo  " + sequenceNo);
        // Cuts incoming bytes into 3000-byte frames, using at most maxFrames - 1 frame numbers.
        // For example, with 1000 bytes carried and 5000 arriving, frame 1 is the 1000 carried plus
        // 2000 new bytes, frame 2 is the next 3000, and nothing is left. If the input was marked
        // last, frame 2 ends exactly at its end and becomes the last frame.
        if (finished) {
            return;
        }
        int copOffset = 0;
        while ((bufferedLength + data.length) - copOffset >= this.frameBytes) {
            this.sequenceIndex++;
            // Past maxFrames - 1 frames the rest of the input is dropped; bufferedLength is left
            // as it was.
            if (this.sequenceIndex > this.maxFrames - 1) {
                this.sequenceIndex--;
                return;
            }

            // The last allowed frame number makes the input count as the last piece.
            if (this.sequenceIndex == this.maxFrames - 1 && sequenceNo > 0) {
                sequenceNo = 0 - sequenceNo;
            }

            boolean isLast;
            if (sequenceNo < 0 && (this.bufferedLength + data.length) - copOffset == this.frameBytes) {
                isLast = true;
            } else {
                isLast = false;
            }

            if (isLast) {
                this.finished = true;
            }

            // Each frame gets its own copy, because the uploads run later on the executor while
            // voiceBuffer is reused.
            byte[] frameBuffer = new byte[this.frameBytes];
            System.arraycopy(this.voiceBuffer, 0, frameBuffer, 0, this.bufferedLength);
            System.arraycopy(data, copOffset, frameBuffer, this.bufferedLength, this.frameBytes - this.bufferedLength);
            if (this.isOnlineMode) { // 在线模式
                if (!this.useNewProtocol) {
                    this.executor.execute(
                            new UploadTask(this.networkName, this.frameConfig, this.areaStr, this.userId,
                                    this.timestamp, !isLast ? this.sequenceIndex : 0 - this.sequenceIndex,
                                    this.frameBytes, this.sampleRate, this.channels,
                                    frameBuffer, false, this, 0, this.isLongDuration,
                                    this.appKey, this.secretKey));
                } else {
                    this.executor.execute(
                            new SpeechRequestTask(this.networkName, this.frameConfig, this.areaStr, this.userId,
                                    this.timestamp, !isLast ? this.sequenceIndex : 0 - this.sequenceIndex,
                                    this.frameBytes, this.sampleRate, this.channels,
                                    frameBuffer, false, this, 0,
                                    this.isLongSpeech, this.uploadHostNew, this.isLongDuration));
                }
            } else if (this.isWifi && this.wifiSequence >= 0 && this.wifiSequence < this.effectiveCount) {
                this.wifiSequence++;
                if (isLast) {
                    this.wifiSequence = 0 - this.sequenceIndex;
                } else if (this.wifiSequence == this.effectiveCount) {
                    this.wifiSequence = 0 - this.effectiveCount;
                } else {
                    this.wifiSequence = this.sequenceIndex;
                }

                this.executor.execute(
                        new WifiUploadTask(this.networkName, this.timestamp,
                                this.wifiSequence, this.frameBytes,
                                frameBuffer, this.networkTimeout));

            }

            // In online mode the last frame is queued again, with flag 1.
            if (isLast && this.isOnlineMode) {
                if (!this.useNewProtocol) {
                    this.executor.execute(
                            new UploadTask(this.networkName, this.frameConfig, this.areaStr, this.userId,
                                    this.timestamp, !isLast ? this.sequenceIndex : 0 - this.sequenceIndex,
                                    this.frameBytes, this.sampleRate, this.channels,
                                    frameBuffer, false, this, 1, this.isLongDuration,
                                    this.appKey, this.secretKey));
                } else {
                    this.executor.execute(
                            new SpeechRequestTask(this.networkName, this.frameConfig, this.areaStr, this.userId,
                                    this.timestamp, !isLast ? this.sequenceIndex : 0 - this.sequenceIndex,
                                    this.frameBytes, this.sampleRate, this.channels,
                                    frameBuffer, false, this, 1,
                                    this.isLongSpeech, this.uploadHostNew, this.isLongDuration));
                }
            }

            // Moves past the bytes used to fill this frame; the carry is now fully used up.
            copOffset = (this.frameBytes - this.bufferedLength) + copOffset;
            this.bufferedLength = 0;
        }

        // Whatever does not fill a frame is carried to the next call.
        System.arraycopy(data, copOffset, this.voiceBuffer, this.bufferedLength, data.length - copOffset);
        this.bufferedLength += data.length - copOffset;
        SpeechLog.debug("handleReceiveSpeexData voiceLength  " + this.bufferedLength);
        // When the last piece leaves a nonzero remainder, it is sent as a short final frame and
        // the cutter finishes.
        if (this.bufferedLength != 0 && sequenceNo < 0) {
            this.finished = true;

            if (this.bufferedLength > this.frameBytes) {
                this.bufferedLength = this.frameBytes;
            }

            byte[] finalData;
            finalData = new byte[this.bufferedLength];
            System.arraycopy(this.voiceBuffer, 0, finalData, 0, this.bufferedLength);
            // The tail takes the next number while the counter is at most maxFrames - 1.
            if (this.sequenceIndex <= this.maxFrames - 1) {

                this.sequenceIndex++;
            }

            if (this.isOnlineMode) {
                // Here the task type is chosen by useNewProtocol, as in the full-frame branch.
                if (!this.useNewProtocol) {
                    this.executor.execute(
                            new UploadTask(this.networkName, this.frameConfig, this.areaStr, this.userId,
                                    this.timestamp, 0 - this.sequenceIndex,
                                    this.bufferedLength, this.sampleRate, this.channels,
                                    finalData, false, this, 0, this.isLongDuration,
                                    this.appKey, this.secretKey));
                    this.executor.execute(
                            new UploadTask(this.networkName, this.frameConfig, this.areaStr, this.userId,
                                    this.timestamp, 0 - this.sequenceIndex,
                                    this.bufferedLength, this.sampleRate, this.channels,
                                    finalData, false, this, 1, this.isLongDuration,
                                    this.appKey, this.secretKey));
                } else {
                    this.executor.execute(
                            new SpeechRequestTask(this.networkName, this.frameConfig, this.areaStr, this.userId,
                                    this.timestamp, 0 - this.sequenceIndex,
                                    this.bufferedLength, this.sampleRate, this.channels,
                                    finalData, false, this, 0,
                                    this.isLongSpeech, this.uploadHostNew, this.isLongDuration));
                    this.executor.execute(
                            new SpeechRequestTask(this.networkName, this.frameConfig, this.areaStr, this.userId,
                                    this.timestamp, 0 - this.sequenceIndex,
                                    this.bufferedLength, this.sampleRate, this.channels,
                                    finalData, false, this, 1,
                                    this.isLongSpeech, this.uploadHostNew, this.isLongDuration));
                }
            } else if (this.isWifi && this.wifiSequence >= 0 && this.wifiSequence < this.effectiveCount) {
                this.wifiSequence = 0 - this.sequenceIndex;
                this.executor.execute(
                        new WifiUploadTask(this.networkName, this.timestamp,
                                this.wifiSequence, this.bufferedLength,
                                finalData, this.networkTimeout));
            }
            this.bufferedLength = 0;
        }

    }

    /**
     * Hands a Bundle to the listener, if there is one, and always ends the session with message 8.
     */
    private void sendOldResults(Bundle bundle) {
        if (control.getRecognizingListener() != null) {
            control.getRecognizingListener().onResults4OldVersion(bundle);
        }
        workHandler.obtainMessage(8).sendToTarget();
    }

    /**
     * Error 6 while waiting is not reported. If pendingLength is positive and the session is
     * online, a 60-byte zero buffer is sent on its own thread as the last frame, numbered
     * -(pendingLength + 1), for example -6 for 5, and the session stays open. Every other case
     * reports the error and ends the session.
     */
    private void handleError(int errorCode) {
        if (this.isWaiting && errorCode == 6) {
            if (this.pendingLength > 0) {
                byte[] data = new byte[60];
                Arrays.fill(data, (byte) 0);
                if (this.isOnlineMode) {
                    if (!this.useNewProtocol) {
                        new Thread(
                                new UploadTask(this.networkName,
                                        this.frameConfig, this.areaStr, this.userId,
                                        this.timestamp, 0 - (this.pendingLength + 1),
                                        60, this.sampleRate, this.channels,
                                        data, true, this, 0, this.isLongDuration,
                                        this.appKey, this.secretKey)).start();
                    } else {
                        new Thread(
                                new SpeechRequestTask(this.networkName,
                                        this.frameConfig, this.areaStr, this.userId,
                                        this.timestamp, 0 - (this.pendingLength + 1),
                                        60, this.sampleRate, this.channels,
                                        data, true, this, 0,
                                        this.isLongSpeech, this.uploadHostNew, this.isLongDuration)).start();
                    }
                }
            }
        } else {
            if (control.getRecognizingListener() != null) {
                control.getRecognizingListener().onError(errorCode);
            }
            workHandler.obtainMessage(8).sendToTarget();
        }
    }

    /**
     * Maps each sample's magnitude, clamped at 20000, to a level: quadratic below 200 and
     * logarithmic above, with the two pieces meeting near 1 at 200. The mean is scaled so that
     * full-scale samples give 20: 1.1123 * 20000 - 219.7438 is 22026.2562, whose log cancels the
     * divisor. Silence gives 0, and an empty buffer divides 0 by 0 and yields NaN.
     */
    private static float computeRms(short[] buffer) {
        int length = buffer.length;
        double divisor = 20.0d / Math.log(22026.2562d);
        double sum = 0.0d;

        int iLoop = 0;
        while (iLoop < length) {
            double val = (double) Math.abs(buffer[iLoop]);
            if (val > 20000.0d) {
                val = 20000.0d;
            }

            double dbVal;
            if (val < 200.0d) {
                dbVal = val * (2.5E-5d * val);
            } else {
                dbVal = Math.log((val * 1.1123d) + -219.7438d);
            }

            sum += dbVal;
            iLoop++;
        }

        return (float) ((sum / ((double) length)) * divisor);
    }

    public final String getEncryptedResult() {
        return this.encryptedResult;
    }

    /**
     * Encrypts the stored device description with an appended id and keeps the result for
     * getEncryptedResult.
     */
    public final void encryptResult() {
        this.encryptedResult = VoiceEncryptor.encrypt(com.evrovan.speech.utils.DeviceInfo.appendRandomId(deviceInfo));
    }

    public final String getNetworkName() {
        return this.networkName;
    }

    public final String getTimestamp() {
        return this.timestamp;
    }

    public final int getMaxFrames() {
        return this.maxFrames;
    }

    /**
     * For example, effectiveCount 31 gives 61. Call this before allocateFrameBuffers, which sizes
     * its array from maxFrames.
     */
    public final void recalcMaxFrames() {
        this.maxFrames = (this.effectiveCount * 2) - 1;
    }


    public final int getEffectiveCount() {
        return this.effectiveCount;
    }

    /**
     * Switches message 5 to the short-frame cutter; allocateVoiceBuffer must run afterwards so
     * voiceBuffer matches the frame size.
     */
    public final void useShortFrames() {
        this.frameBytes = 1500;
    }

    /**
     * Must run before the first message 5, because both cutters copy into voiceBuffer.
     */
    public final void allocateVoiceBuffer() {
        this.voiceBuffer = new byte[this.frameBytes];
        Arrays.fill(this.voiceBuffer, (byte) 0);
    }

    /**
     * Returns pendingFlag, which starts at 1 and is cleared only by clearRestartCount.
     */
    public final int getRestartCount() {
        return this.pendingFlag;
    }

    public final void clearRestartCount() {
        this.pendingFlag = 0;
    }

    public final int getNetworkType() {
        return this.networkType;
    }

    public String tag;
    public int errorCode;
    public int extraValue;

    /**
     * Stores the three values in the public fields above.
     */
    public final void setTag(String tag, int errorCode, int extraValue) {
        this.tag = tag;
        this.errorCode = errorCode;
        this.extraValue = extraValue;
    }
}
