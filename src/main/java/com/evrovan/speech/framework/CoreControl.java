/*
 * Runs speech recognition sessions. The constructor fixes every setting, and startListening checks
 * the network and test mode, then runs a new RecognitionSession on a thread named VoiceMP.
 * stopListening, stopRecordTask and cancelListening act on that session through its state calls or
 * its work handler (message 3), and destroy sends message 8. Audio pushed in through
 * feedExAudioData, as shorts or as native-order bytes, always keeps its last 60 samples buffered
 * until the final call. Each chunk is numbered and posted to the session as message 4. The
 * listener must be set before startListening, because its error paths call it directly.
 */
package com.evrovan.speech.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evrovan.speech.network.DeviceInfo;
import com.evrovan.speech.listener.OutsideCallListener;
import com.evrovan.speech.utils.ErrorLogConfig;
import com.evrovan.speech.utils.SpeechLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Front end for one recognizer. It holds the configuration, starts a RecognitionSession on its own
 * thread for each startListening call, and forwards fed audio to that task's handler as message 4.
 */
public class CoreControl {

    private Handler mainProcessHandler;
    private OutsideCallListener recognizingListener;
    private RecognitionSession recognitionTask;
    private int mode;
    private int sampleRate;
    private int channelCount;
    private int encoding;
    private int frameSize;
    private int timeoutMs;
    private int silenceTimeout;
    private int speechTimeout;
    private int retryCount;
    private String language;
    private Context context;

    private boolean offlineMode;
    private String clientId;
    private String clientSecret;

    private boolean vadEnabled = true;
    private boolean keepAudio = false;

    /**
     * Count of feed calls since startListening, sent as arg1 of message 4; it is made negative on
     * the last call to mark the end.
     */
    private int audioSequenceNo;
    /**
     * Number of trailing samples takeAudioChunk holds back until the last call.
     */
    private final int chunkSize = 60;
    private boolean bufferEnabled = true;
    /**
     * Size of pendingSamples. One call may add at most 15000 minus the samples still held (at most
     * 60), or System.arraycopy throws.
     */
    private final int bufferCapacity = 15000;
    private short[] pendingSamples;
    private int pendingCount;

    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    /**
     * Seconds, passed to each RecognitionSession; set from mode in the constructor, or from
     * timeLimit when VAD is off.
     */
    private int maxRecordingTime = 60;
    private boolean enablePunctuation;
    private boolean enableTranslation;
    private int realSampleRate = 16000;

    /**
     * Codes delivered through OutsideCallListener.onError; within this class only
     * ERROR_NETWORK_UNAVAILABLE and ERROR_ILLEGAL_ARGUMENT are raised, both by startListening.
     */
    public static final int ERROR_NETWORK_TIMEOUT = 1;
    public static final int ERROR_PREPROCESS = 10;
    public static final int ERROR_NETWORK_STATUS_CODE = 2;
    public static final int ERROR_AUDIO = 3;
    public static final int ERROR_RECOGNIZER_BUSY = 8;
    public static final int ERROR_SERVER = 4;
    public static final int ERROR_NO_MATCH = 7;
    public static final int ERROR_SPEECH_TIMEOUT = 6;
    public static final int ERROR_NETWORK_UNAVAILABLE = 11;
    public static final int ERROR_CLIENT = 5;
    public static final int ERROR_WORDS_TOO_SHORT = 17;
    public static final int ERROR_ILLEGAL_ARGUMENT = 18;

    public static final int ERROR_NETWORK_CONN = 14;
    public static final int ERROR_NETWORK_IO = 13;
    public static final int ERROR_NETWORK_PROTOCOL = 12;
    public static final int ERROR_AUDIO_FORBIDDEN = 15;
    public static final int ERROR_NO_ASR_RESULT_FOR_TRANSLATION = 16;
    public static final int ERROR_INSUFFICIENT_PERMISSIONS = 9;

    public int getMaxRecordingTime() {
        return maxRecordingTime;
    }

    public int getRealSampleRate() {
        return realSampleRate;
    }

    public void setRealSampleRate(int sR) {
        realSampleRate = sR;
    }

    public OutsideCallListener getRecognizingListener() {
        return recognizingListener;
    }


    public void setRecognizingListener(OutsideCallListener recognizingListener) {
        this.recognizingListener = recognizingListener;
    }

    public CoreControl(int mode, int sampleRate, int channelCount, int encoding, int frameSize
            , int timeoutMs, int silenceTimeout, int speechTimeout, int retryCount, String language, Context context,
            boolean enablePunctuation, String logDir, boolean enableTranslation, boolean vadEnabled, int timeLimit, String clientId
            , final String clientSecret, boolean offlineMode, boolean keepAudio) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.mode = mode;
        // Modes 1 and 2 allow 30 seconds; 0, 3, 4, 123 and any other mode keep 60.
        switch (mode) {
            case 0:
                maxRecordingTime = 60;
                break;
            case 1:
                maxRecordingTime = 30;
                break;
            case 2:
                maxRecordingTime = 30;
                break;
            case 3:
                maxRecordingTime = 60;
                break;
            case 4:
            case 123:
                maxRecordingTime = 60;
            default:
                break;
        }
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
        this.frameSize = frameSize;
        this.timeoutMs = timeoutMs;
        this.silenceTimeout = silenceTimeout;
        this.speechTimeout = speechTimeout;
        this.retryCount = retryCount;
        this.language = language;
        this.context = context;
        this.offlineMode = offlineMode;
        this.keepAudio = keepAudio;
        if (bufferEnabled) {
            pendingSamples = new short[bufferCapacity];
            pendingCount = 0;
        }

        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Log setup is shared static state and runs only once; if logDir does not yield a
        // directory, the user sees a toast and construction goes on.
        if(ErrorLogConfig.errFileDir == null) ErrorLogConfig.init(logDir,context.getPackageName());

        if(ErrorLogConfig.errFileDir == null){
            Toast.makeText(context,"Please set network_audio_err_file_dir",Toast.LENGTH_SHORT).show();
        }

        this.enablePunctuation = enablePunctuation;
        this.enableTranslation = enableTranslation;
        this.vadEnabled = vadEnabled;
        // Without VAD nothing ends the recording by detecting silence, so the caller's timeLimit
        // becomes the cap.
        if (!vadEnabled) {
            maxRecordingTime = timeLimit;
        }
    }

    //进行录音，停止录音
    public void stopListening() {
        if (recognitionTask != null) {
            recognitionTask.endSpeech();
        }

    }

    //停止录音识别
    public void stopRecordTask() {
        if(recognitionTask != null){
            recognitionTask.markEndOfSpeech();
        }
    }

    //取消录音识别
    public void cancelListening() {
        // Nothing to cancel unless a session exists, has a handler and is still active.
        if (recognitionTask == null || recognitionTask.getWorkHandler() == null
                || !recognitionTask.isActive()) {
            return;
        }

        if (!recognitionTask.isEndOfSpeech()) { //先通知录音线程停止录音
            recognitionTask.endSpeech();
            try {
                // Blocks the calling thread for one second so the recording thread can stop before
                // the cancel message arrives; the state is checked again afterwards because the
                // session may have finished meanwhile.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (recognitionTask != null && recognitionTask.getWorkHandler() != null && recognitionTask.isActive()) {
            recognitionTask.getWorkHandler().obtainMessage(3).sendToTarget();
        }
        return;
    }

    //设置mainProcessHandler
    public void setMainProcessHandler(Handler mainProcessHandler) {
        this.mainProcessHandler = mainProcessHandler;
    }

    //开始录音识别
    public void startListening(boolean test, String recognitionId) {
        // The network check runs only when VAD is on; the listener receives the error and no
        // session is created.
        if (vadEnabled && !DeviceInfo.isNetworkConnected(connectivityManager)) {
            recognizingListener.onError(CoreControl.ERROR_NETWORK_UNAVAILABLE);
            return;
        }

        // Test runs are allowed only in mode 0.
        if (test && mode != 0) {
            recognizingListener.onError(ERROR_ILLEGAL_ARGUMENT);
            return;
        }
        // Each session starts numbering its audio from 1 again.
        audioSequenceNo = 0;
        this.recognitionTask = new RecognitionSession(this,
                this.mode, this.sampleRate, this.channelCount, this.encoding,
                this.frameSize, this.timeoutMs, this.silenceTimeout,
                this.speechTimeout, this.retryCount, this.language,
                this.context, this.telephonyManager, this.connectivityManager, this.enablePunctuation, enableTranslation, vadEnabled, maxRecordingTime,
                test, recognitionId, clientId, clientSecret, offlineMode, keepAudio);
        // Passes the editor info recorded by setEditorInfo, so it must be set before this call to
        // reach the new session.
        this.recognitionTask.setTag(mPackageName, this.mActionType, this.mInputType);
        try {
            Thread recognitionTaskThread = new Thread(recognitionTask);
            recognitionTaskThread.setName("VoiceMP");
            recognitionTaskThread.start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Editor info kept here so every new session can be tagged with it.
     */
    public String mPackageName = "";
    public int mActionType = 0;
    public int mInputType = 0;

    //记录当前编辑的
    public void setEditorInfo(String packageName, int actionType, int inputType) {
        mPackageName = packageName;
        mActionType = actionType;
        mInputType = inputType;
        // Also updates a running session right away.
        if (this.recognitionTask != null) {
            this.recognitionTask.setTag(mPackageName, this.mActionType, this.mInputType);
        }
    }

    //销毁，设置为null
    public void destroy() {
        if (this.recognitionTask != null && this.recognitionTask.getWorkHandler() != null
                && this.recognitionTask.isActive()) {
            // Drops queued audio and commands so the destroy message (8) is the next one handled.
            this.recognitionTask.getWorkHandler().removeCallbacksAndMessages(null); // 清除消息队列
            this.recognitionTask.getWorkHandler()
                    .obtainMessage(8)
                    .sendToTarget();
        }
        // Once these are null, the feed methods return early and the stop and cancel calls do
        // nothing.
        this.recognitionTask = null;
        this.mainProcessHandler = null;

        this.telephonyManager = null;
    }

    //音频数据的处理，没有要发送的，准备后面的数据，或者最后一块数据
    private short[] takeAudioChunk(short[] data, boolean last) {
        short[] ret = null;
        // Appends the new samples after those held back from earlier calls.
        System.arraycopy(data, 0, pendingSamples, pendingCount, data.length);
        pendingCount += data.length;
        if (!last) {
            if (pendingCount >= chunkSize) {
                //除了最后chunkSize个数据，其余的都输出
                int remain = pendingCount - chunkSize;

                ret = new short[remain];
                System.arraycopy(pendingSamples, 0, ret, 0, remain);

                //前面移动把后面的数据放到前面
                System.arraycopy(pendingSamples, remain, pendingSamples, 0, pendingCount - remain);
                pendingCount -= remain;
            }
        } else {
            ret = new short[pendingCount];
            System.arraycopy(pendingSamples, 0, ret, 0, pendingCount);
            pendingCount = 0;
        }
        return ret;
    }

    //音频数据的处理
    public synchronized void feedExAudioData(short[] data) {
        feedExAudioData(data, false);
    }

    //音频数据的处理
    public synchronized void feedExAudioData(short[] data, boolean last) {
        if (data == null || data.length == 0 || recognitionTask == null
                || recognitionTask.getWorkHandler() == null || !recognitionTask.isActive()) {
            return;
        }

        audioSequenceNo++;
        // Example: if the fifth call is the last, its chunk carries -5, which tells the session
        // this is the final audio.
        if (last) {
            if (audioSequenceNo > 0) {
                audioSequenceNo = -audioSequenceNo;
            }
            SpeechLog
                    .debug("feed last audio chip, sequence no:"
                            + audioSequenceNo);
        }

        short[] handedData = takeAudioChunk(data, last);
        // Small non-last inputs are only buffered; the sequence number still advanced, so the next
        // posted chunk skips a number.
        if (handedData == null || handedData.length == 0) {
            return;
        }

        SpeechLog
                .debug("handleReceiveExaAudioData, before handled data.len:"
                        + data.length
                        + ",isLast:"
                        + last
                        + ",after handled, data.len:"
                        + handedData.length);

        SpeechLog
                .debug(String
                        .format("CoreControl#feedAudioData, exSn:%d, isLast:%b, len:%d",
                                audioSequenceNo, last, data.length));

        // The session thread receives the samples in obj and the sequence number in arg1; arg2 is
        // always -1.
        recognitionTask
                .getWorkHandler()
                .obtainMessage(4,
                        audioSequenceNo, -1, handedData).sendToTarget();
    }

    //语音识别的处理
    public synchronized void feedExAudioData(byte[] data) {
        if (data == null || data.length <= 1) {
            return;
        }
        // Each pair of bytes becomes one sample in the device's byte order; an odd trailing byte
        // is dropped, so 7 bytes give 3 samples. This path never marks the last chunk.
        short[] audio = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()).asShortBuffer()
                .get(audio);
        feedExAudioData(audio);
    }

}
