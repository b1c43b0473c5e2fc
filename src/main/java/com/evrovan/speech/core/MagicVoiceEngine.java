/*
 * Records or reads voice audio, can trim leading silence with a VAD detector and can
 * Speex-compress it. It streams the audio through a MagicVoiceSender to a voice-changing service,
 * writes the returned audio to a file and reports results to one app callback. The single instance
 * is set up with chained setters; then start() creates an AppAudioRecorder, whose onStarted
 * callback opens the result file, builds the VAD and encoder, and moves state from INIT to
 * STARTED. With VAD on, captured packets go through a HandlerThread's VadHandler, which runs
 * detection until speech starts and then forwards audio; a negative packet id marks the last
 * packet and leads to sender.complete(). Call init() and setCallback() before start().
 */
package com.evrovan.speech.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evrovan.speech.auth.TokenFetchTask;
import com.evrovan.speech.domain.Tone;
import com.evrovan.speech.longasr.speex.SpeexEncoder;
import com.evrovan.speech.media.APPMediaPlayer;
import com.evrovan.speech.media.AppAudioRecorder;
import com.evrovan.speech.util.LogUtil;
import com.evrovan.speech.sogocommon.utils.SogoConstants;
import com.evrovan.speech.sogovad.IVadDetector;
import com.evrovan.speech.sogovad.SogouVadDetector;
import com.evrovan.speech.sogovad.VadDetectorCallback;
import com.evrovan.speech.sogovad.VadTip;
import com.evrovan.speech.tasks.MagicVoiceSender;
import com.evrovan.speech.tasks.RequestToneTask;
import com.evrovan.speech.utils.AppSPUtils;
import com.evrovan.speech.utils.AppUtil;
import com.evrovan.speech.utils.CommonUtil;
import com.evrovan.speech.utils.Resizer4ShortArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AppUtil.MessageReceiver so that onReceivedMsg can stop recording when message 1011
 * arrives.
 */
public class MagicVoiceEngine implements AppUtil.MessageReceiver {
    private static final String TAG = MagicVoiceEngine.class.getSimpleName();
    /**
     * Message.what for every audio packet posted to vadHandler; handleMessage never checks it, so
     * the packet id in arg1 alone decides how a message is handled.
     */
    private static final int VOICE_2_VAD_MSG_WHAT = 1024;
    /**
     * Passed to the detector as asr.vad.bos in initVadEngine; it is separate from the int bos
     * field.
     */
    private static final float BOS = 300f; // vad 的 asr.vad.bos 参数
    public static final String SDK_TAG = "sogou-com";
    /**
     * Set by init() and kept statically; createResFile and startWithOuterVoice need it, so init()
     * must run first.
     */
    private static Context context;
    /**
     * Cache subdirectory for generated result files; createResFile recreates it if it has been
     * deleted.
     */
    private static File TEMP_MAGIC_VOICE_DIR;

    static {
        try {
            // Puts a Conscrypt provider first in the JCA provider list so it is preferred in this
            // process; any Throwable, including a missing class, is printed and ignored so the
            // class still loads.
            Security.insertProviderAt(Conscrypt.newProvider("GmsCore_OpenSSL"), 1);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Private so the only instance is the one held by MagicVoiceEngineHolder.
     */
    private MagicVoiceEngine() {
    }

    // 参数部分
    private int bos = 3;
    private int eos = 3;
    private int maxSpeechTime = 30;
    private int maxAudioLength = 60;
    private HandlerThread handlerThread;
    private MagicVoiceEngineCallback appCallback;
    /**
     * Listeners that app_cb forwards events to; they are iterated while holding the engine's
     * monitor.
     */
    private List<MagicVoiceEngineCallback> cbs = new ArrayList<>();
    private boolean autoPlay = false;               // 是否自动播放
    private boolean isNeedVad = true;               // 是否通过Vad切除静音
    private String languageCode = "zh-cmn-Hans-CN"; // 语言
    private String speaker = "input_zhengping_dashu";// 声音
    private VoiceType responseVoiceType = VoiceType.PCM; // 返回声音类型
    /**
     * res_voice_path is the output file; once generated it stays set until reset(), so a later
     * session without reset() truncates and rewrites the same file. asrRes holds the latest
     * non-empty recognized text.
     */
    private String appid, res_voice_path = null, source_voice_path = null, asrRes, token,
            request_id, uuid;
    /**
     * The value when startMagicVoiceEngine runs decides whether speexEncoder and speex_resizer are
     * built; sendVoice and the final-packet path read it again.
     */
    private volatile boolean compress = true;
    /**
     * Set when the recorder or sender reports an error; onCaptureVoice then drops every further
     * packet until startMagicVoiceEngine clears it.
     */
    private volatile boolean isInnerStop = false; // 内部主动触发的停止
    /**
     * False while the VAD is still looking for speech; MSG_SPEECH_START sets it, creates the
     * sender, and switches onCaptureVoice and VadHandler from detection to forwarding.
     */
    private volatile boolean isFoundedValidVoice = false;//首次发现有效语音
    private float volume = 1f;
    private float pitch = 1f;

    /**
     * Frame length in shorts for the recorder and for Speex; every frame handed to the encoder is
     * this long or a multiple of it.
     */
    private int buffer_size = 1280;

    /**
     * INIT until the recorder's onStarted runs startMagicVoiceEngine; back to INIT on stop,
     * cancel, completion or error. start() acts only in INIT.
     */
    private volatile State state = State.INIT;
    /**
     * Bytes passed to sendVoice this session, two per short, capped at 1920000.
     */
    private long curLength = 0L; // 已发送录音长度

    /**
     * Static and shared by all callers; requestToneData replaces its contents and getTones returns
     * this same list.
     */
    private static List<Tone> tones = new ArrayList<>();

    private AppAudioRecorder appAudioRecorder;      // 录音器
    private IVadDetector vadDetector;
    private VadControllerThread vadControllerThread;
    /**
     * Cuts incoming audio into pieces of vadValidDataLength shorts, the frame length the detector
     * reports.
     */
    private Resizer4ShortArray vad_resizer;//切割器
    private int vadValidDataLength;//vad每次计算有效数据长度
    /**
     * Cuts audio into buffer_size frames for the encoder; the leftover is fetched with
     * getTailPackageELF on the last packet.
     */
    private Resizer4ShortArray speex_resizer;//切割器
    /**
     * Opened by createResFile; response bytes are appended until completion, error or cancel
     * closes it.
     */
    private FileOutputStream response_voice_output_stream;

    /**
     * A stop() or cancel() that arrives while state is still INIT, before the recorder has
     * started, only sets one of these flags.
     */
    private volatile boolean isOuterStop = false; //是否外部主动请求stop，用于状态同步
    private volatile boolean isOuterCancel = false; //是否外部主动请求cancel，用于状态同步

    /**
     * Created in startMagicVoiceEngine when VAD is off, on speech start when VAD is on, or in
     * startWithOuterVoice; while it is null, captured audio is not sent.
     */
    private volatile MagicVoiceSender sender;
    private SpeexEncoder speexEncoder;

    /**
     * A pkgId of zero or more marks ordinary audio from the recorder; a negative pkgId marks the
     * final packet of the recording.
     */
    private AppAudioRecorder.AudioReceiverCallback audioReceiver = new AppAudioRecorder.AudioReceiverCallback() {
        @Override
        public void onRecorderError(int error, String errDesc) {
            LogUtil.i("AudioReceiverCallback", TAG + "#onRecorderError: " + errDesc);
            // Marks an inner stop so later packets are ignored, then reports the error and shuts
            // the sender down.
            isInnerStop = true;
            state = State.INIT;

            if (appCallback != null) {
                appCallback.onError(error, errDesc);
            }

            if (sender != null) {
                sender.shutdown();
                sender = null;
            }
        }

        @Override
        public void onStarted() {
            // A stop() or cancel() made while state was INIT only set a flag. It is applied here,
            // so the recorder is cancelled instead of the engine starting. These flags are cleared
            // by reset() and by start().
            if (isOuterCancel || isOuterStop) {
                state = State.INIT;
                if (appAudioRecorder != null) {
                    appAudioRecorder.cancel();
                    appAudioRecorder = null;
                }
                if (sender != null) {
                    sender.shutdown();
                    sender = null;
                }
            } else {
                startMagicVoiceEngine();
            }
        }

        // Called for each recorder packet; after an inner stop every packet is dropped, including
        // the final one.
        @Override
        public void onCaptureVoice(short[] voice, int pkgId) {
            LogUtil.i("AudioReceiverCallback", TAG + "#onCaptureVoice pkgId: " + pkgId);
            if (isInnerStop) {
                return;
            }

            if (appCallback != null) {
                appCallback.onCaptureVoice(voice, pkgId);
            }

            // Without VAD, or before init() has created vadHandler, audio goes straight to the
            // sender.
            if (!isNeedVad || vadHandler == null) {
                if (sender != null) {
                    if (pkgId >= 0) {
                        sendVoice(voice);
                    } else {
                        // On the last packet, samples still in speex_resizer are flushed as one
                        // more frame, then the sender is completed; the sender is completed even
                        // when compression is off.
                        if (compress) {
                            Resizer4ShortArray.PackageELF packageELF = speex_resizer.getTailPackageELF();

                            byte[] ret = null;
                            if (packageELF != null && packageELF.packageData != null && packageELF.packageData.length != 0) {
                                // With buffer_size 1280, a 500-short tail is copied into a zeroed
                                // 1280-short array, so the encoder gets a full frame ending in 780
                                // samples of silence; a 1280-short tail is encoded as is.
                                if (packageELF.packageData.length % buffer_size == 0) {
                                    ret = speexEncoder.encode(packageELF.packageData);
                                } else {
                                    short[] encode_cache = new short[buffer_size];
                                    System.arraycopy(packageELF.packageData, 0, encode_cache, 0, packageELF.packageData.length);
                                    ret = speexEncoder.encode(encode_cache);
                                }
                            }

                            if (ret != null) {
                                sender.sendVoice(ret);
                            }
                        }
                        sender.complete();
                    }
                }
                return;
            }

            // Until speech is found, audio is re-cut to the detector's frame length and queued to
            // the VAD thread in order.
            if (!isFoundedValidVoice) {
                List<Resizer4ShortArray.PackageELF> packageELFS = vad_resizer.resize(voice);
                if (packageELFS != null && packageELFS.size() > 0) {
                    for (Resizer4ShortArray.PackageELF packageELF : packageELFS) {
                        Message message = Message.obtain(vadHandler, VOICE_2_VAD_MSG_WHAT);
                        message.obj = packageELF.packageData;
                        message.arg1 = packageELF.packageId;
                        vadHandler.sendMessage(message);
                    }
                }

                // On the last packet the remaining samples are zero-padded to vadValidDataLength;
                // if it were 320 and 100 samples remained, 220 zeros would follow.
                if (pkgId < 0) {
                    Resizer4ShortArray.PackageELF packageELF = vad_resizer.getTailPackageELF();
                    short[] shorts = new short[vadValidDataLength];

                    Message message = Message.obtain(vadHandler, VOICE_2_VAD_MSG_WHAT);
                    message.obj = shorts;
                    // Negating the resizer's package counter turns this into the end packet for
                    // VadHandler.
                    message.arg1 = -vad_resizer.packageId;

                    if (packageELF != null && packageELF.packageData.length != 0) {
                        System.arraycopy(packageELF.packageData, 0, shorts, 0, packageELF.packageData.length);
                    }

                    vadHandler.sendMessage(message);
                }
            } else {
                // Once speech is found, packets are queued unchanged with their own ids, so they
                // stay behind any VAD frames still waiting.
                Message message = Message.obtain(vadHandler, VOICE_2_VAD_MSG_WHAT);
                message.obj = voice;
                message.arg1 = pkgId;
                vadHandler.sendMessage(message);
            }
        }
        @Override
        public void onExternalVoiceEnd() {
            if(appCallback != null){
                appCallback.onExternalVoiceEnd();
            }
        }
    };

    private VadDetectorCallback vadDetectorCallback = new VadDetectorCallback() {
        @Override
        public void onCallback(int e, String errorMsg, Object object) {
            LogUtil.i("VadDetectorCallback", "vadDetectorCallback errorCode: " + e + " errorMsg: " + errorMsg);
            // Speech start creates the sender with the settings current at that moment; any other
            // code is only shown as a toast.
            if (e == VadTip.MSG_SPEECH_START.code) {
                isFoundedValidVoice = true;
                sender = new MagicVoiceSender(sendMagicVoiceCallback,
                        languageCode, speaker,
                        responseVoiceType, request_id, compress, volume, pitch, token, appid, uuid);
                LogUtil.toast("vad 探测到有效声音");
            } else {
                LogUtil.toast(errorMsg);
            }
        }

        @Override
        public void onVadProcessed(boolean isValid, short[] out, int outLength, long totalShortCnt, long start, Object object) {
            LogUtil.i("VadDetectorCallback", "onVadProcessed: " + isValid);
            // Detector output is ignored until speech has started; after that, every frame marked
            // valid is sent.
            if (!isFoundedValidVoice) {
                return;
            }

            if (isValid) {
                sendVoice(out);
            }
        }
    };

    private MagicVoiceSender.SendMagicVoiceCallback sendMagicVoiceCallback = new MagicVoiceSender.SendMagicVoiceCallback() {
        @Override
        public void onResponse(byte[] ret, String asrText) {
            LogUtil.i("SendMagicVoiceCallback", TAG + "#onResponse asrRes: " + asrText);

            // Empty replies do not overwrite the text already kept.
            if (!TextUtils.isEmpty(asrText)) {
                asrRes = asrText;
            }

            // Each response chunk is appended and flushed; if writing fails, the session ends with
            // -66603 and the sender is shut down.
            if (response_voice_output_stream != null && ret != null) {
                try {
                    response_voice_output_stream.write(ret, 0, ret.length);
                    response_voice_output_stream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    state = State.INIT;

                    if (appCallback != null) {
                        appCallback.onError(-66603, "IO error " + e.getMessage());
                    }
                    if (sender != null) {
                        sender.shutdown();
                        sender = null;
                    }
                }
            }
        }

        @Override
        public void onError(int error, String errDesc) {
            LogUtil.i("SendMagicVoiceCallback", TAG + "#onError: " + errDesc);
            // Sets the inner-stop flag so that packets still arriving are dropped, stops the
            // recorder, reports the error and closes the output file.
            isInnerStop = true;
            state = State.INIT;

            if (appAudioRecorder != null) {
                appAudioRecorder.stop();
                appAudioRecorder = null;
            }
            if (appCallback != null) {
                appCallback.onError(error, errDesc);
            }

            if (response_voice_output_stream != null) {
                try {
                    response_voice_output_stream.close();
                    response_voice_output_stream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCompleted() {
            LogUtil.i("SendMagicVoiceCallback", TAG + "#onCompleted res_voice_path: " + res_voice_path);

            // The state returns to INIT before the file is closed and the result is reported.
            state = State.INIT;

            if (response_voice_output_stream != null) {
                try {
                    response_voice_output_stream.close();
                    response_voice_output_stream = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (appCallback != null) {
                        appCallback.onError(-66603, "IO error " + e.getMessage());
                    }
                }
            }

            // onFinish gets the path and the last recognized text even when closing the file has
            // just failed.
            if (appCallback != null) {
                appCallback.onFinish(res_voice_path, asrRes);
            }
            if (autoPlay) {
                playAudio(res_voice_path);
            }

            // 外部输入语音时保留sender
            if (!TextUtils.isEmpty(source_voice_path)) {
                return;
            }
            // The finished sender is dropped, so the next session builds a new one.
            sender = null;
        }
    };

    /**
     * Forwards each event to every listener in cbs, holding the engine monitor while it loops.
     */
    private MagicVoiceEngineCallback app_cb = new MagicVoiceEngineCallbackWrap() {
        @Override
        public void onCaptureVoice(short[] voice, int pkgId) {
            synchronized (MagicVoiceEngine.this) {
                for (MagicVoiceEngineCallback cb : cbs) {
                    cb.onCaptureVoice(voice, pkgId);
                }
            }
        }

        @Override
        public void onError(int code, String errDesc) {
            synchronized (MagicVoiceEngine.this) {
                for (MagicVoiceEngineCallback cb : cbs) {
                    cb.onError(code, errDesc);
                }
            }
        }

        @Override
        public void anyThing(int code, String msg) {
            synchronized (MagicVoiceEngine.this) {
                for (MagicVoiceEngineCallback cb : cbs) {
                    cb.anyThing(code, msg);
                }
            }
        }

        @Override
        public void onFinish(String resVoicePath, String asrres) {
            synchronized (MagicVoiceEngine.this) {
                for (MagicVoiceEngineCallback cb : cbs) {
                    cb.onFinish(resVoicePath, asrres);
                }
            }
        }

        @Override
        public void onExternalVoiceEnd() {
            synchronized (MagicVoiceEngine.this) {
                for (MagicVoiceEngineCallback cb : cbs) {
                    cb.onExternalVoiceEnd();
                }
            }
        }
    };

    /**
     * 单例获取
     *
     * @return
     */
    public static MagicVoiceEngine getInstance() {
        // Holder idiom: the JVM builds the instance once, when MagicVoiceEngineHolder is first
        // used, and does so thread-safely.
        return MagicVoiceEngineHolder.instance;
    }

    private static class MagicVoiceEngineHolder {
        public static MagicVoiceEngine instance = new MagicVoiceEngine();
    }

    /**
     * 初始化
     */
    public synchronized void init(Context context) {
        // Stores the context statically, sets up AppUtil, creates the cache directory and starts
        // the VAD thread.
        MagicVoiceEngine.context = context;
        AppUtil.getInstance().init(context);
        makeTempDirs(context);
        initVadThread();
    }

    public synchronized MagicVoiceEngine reset() {
        // Restarts the VAD HandlerThread only if it has died.
        initVadThread();//重新启动vad线程

        state = State.INIT;
        // Clears ids, credentials and file paths, so the next session generates a new result file.
        // speaker becomes null rather than its default; languageCode, responseVoiceType, uuid,
        // appCallback and the service addresses are kept.
        asrRes = appid = token = request_id = speaker = res_voice_path = source_voice_path = null;
        isNeedVad = true;
        compress = true;
        autoPlay = isInnerStop = isFoundedValidVoice = isOuterCancel = isOuterStop = false;
        volume = pitch = 1f;

        if (speexEncoder != null) {
            // Frees the encoder; the next startMagicVoiceEngine builds a new one.
            speexEncoder.destroy();
            speexEncoder = null;
        }
        return this;
    }

    /**
     * 开始录音
     */

    public synchronized void start() {
        // Acts only from INIT. The state stays INIT until the recorder calls onStarted, so a
        // stop() or cancel() made in between only sets a flag.
        if (state == State.INIT) {
            if (appCallback == null) {
                throw new RuntimeException("appCallback == null");
            }

            // Clears the flags left by an earlier stop() or cancel(), so they do not abort this
            // recording.
            isOuterStop = isOuterCancel = false;
            appAudioRecorder = new AppAudioRecorder(source_voice_path, buffer_size, audioReceiver);
            appAudioRecorder.start();
        }
    }

    /**
     * 停止录音
     */
    public synchronized void stop() {
        // appCallback is used without a null check, so a callback must be set before stop().
        appCallback.anyThing(0, "stop ...");

        if (state == State.INIT) {
            isOuterStop = true;
            return;
        }

        // The sender is left running so it can finish with the audio already sent; only cancel()
        // shuts it down.
        if (appAudioRecorder != null) {
            appAudioRecorder.stop();
            appAudioRecorder = null;
        }
        state = State.INIT;

        LogUtil.i(TAG, "stop length: " + curLength);
    }

    /**
     * 取消录音
     */
    public synchronized void cancel() {
        // Unlike stop(), cancel() also shuts the sender down, closes the output file and deletes
        // the result file.
        appCallback.anyThing(0, "cancel ...");

        if (state == State.INIT) {
            isOuterCancel = true;
            return;
        }

        if (appAudioRecorder != null) {
            appAudioRecorder.cancel();
            appAudioRecorder = null;
        }
        state = State.INIT;

        if (sender != null) {
            sender.shutdown();
        }
        if (response_voice_output_stream != null) {
            try {
                response_voice_output_stream.close();
                response_voice_output_stream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // res_voice_path stays set after the file is deleted, so the next session without reset()
        // reuses the path.
        if (!TextUtils.isEmpty(res_voice_path)) {
            File file = new File(res_voice_path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void startMagicVoiceEngine() {
        // Runs from the recorder's onStarted callback; it sets up the session and only then
        // switches to STARTED.
        curLength = 0L;
        isInnerStop = false;
        isFoundedValidVoice = false;

        // If the file cannot be created, -66908 is reported and, when a callback exists, the
        // recorder is stopped; the state stays INIT.
        if (!createResFile()) {
            if (appCallback != null) {
                appCallback.onError(-66908, "创建文件失败 ");

                if (appAudioRecorder != null) {
                    appAudioRecorder.stop();
                    appAudioRecorder = null;
                }
            }
            return;
        }

        LogUtil.i(TAG, this.toString());

        if (isNeedVad) {
            initVadEngine();
        }

        // The encoder is kept between sessions, but the resizer is new each time, so leftovers
        // from an earlier session are dropped.
        if (compress) {
            if (speexEncoder == null) {
                speexEncoder = new SpeexEncoder();
            }
            speex_resizer = new Resizer4ShortArray(buffer_size);
        }

        // With VAD on, the sender is created later, when speech start is detected.
        if (!isNeedVad) {
            sender = new MagicVoiceSender(sendMagicVoiceCallback,
                    languageCode, speaker,
                    responseVoiceType, request_id, compress, volume, pitch, token, appid, uuid);
        }

        state = State.STARTED;
        appCallback.anyThing(0, "start ...");
    }

    public synchronized void destroy() {
        // Shuts AppUtil down and quits the looper of vadControllerThread when one exists.
        AppUtil.getInstance().destroy();
        if (vadControllerThread != null) {
            vadControllerThread.stopVadThread();
        }
    }

    private void initVadThread() {
        // A new HandlerThread and VadHandler are made only when none is running, so repeated
        // init() or reset() calls reuse the same thread and queue.
        if (handlerThread == null || !handlerThread.isAlive()) {//重新启动vad线程
            handlerThread = new HandlerThread(MagicVoiceEngine.class.getName());
            handlerThread.start();
            vadHandler = new VadHandler(handlerThread.getLooper());
        }
    }

    private synchronized void sendVoice(short[] voice) {
        // A chunk that would pass 1920000 bytes (960000 samples) is dropped and recording is
        // stopped. With 1919000 bytes already sent, a 1280-short chunk adds 2560 bytes, which
        // makes 1921560 and triggers stop().
        if (curLength + voice.length * 2 > 1920000) {
            MagicVoiceEngine.this.stop();
            return;
        }
        curLength += voice.length * 2;

        // Compressed audio is sent one encoded frame at a time, as speex_resizer produces whole
        // frames.
        if (compress) {
            List<Resizer4ShortArray.PackageELF> packageELFS = speex_resizer.resize(voice);
            if (packageELFS != null && packageELFS.size() > 0) {
                for (Resizer4ShortArray.PackageELF packageELF : packageELFS) {
                    byte[] ret = speexEncoder.encode(packageELF.packageData);
                    if (ret != null) {
                        sender.sendVoice(ret);
                    }
                }
            }
        } else {
            // Uncompressed audio is converted to bytes and sent at once.
            byte[] voiceDataBuffer = CommonUtil.shortToBytes(voice);
            sender.sendVoice(voiceDataBuffer);
        }
    }

    /**
     * Assigned by initVadThread or VadControllerThread; while it is null, onCaptureVoice sends
     * audio without VAD.
     */
    private VadHandler vadHandler;

    private void initVadEngine() {
        // Each session builds a new detector after releasing the previous one.
        if (vadDetector != null) {
            vadDetector.release(null);
            vadDetector = null;
        }

        vadDetector = new SogouVadDetector();
        vadDetector.registCallback(vadDetectorCallback);
        vadDetector.setParameter("asr.vad.bos", BOS);
        vadDetector.init(null);
        vadValidDataLength = vadDetector.getValidDataLength();

        // If the detector reports no positive frame length, vad_resizer is not rebuilt and keeps
        // its previous value.
        if (vadValidDataLength > 0) {
            vad_resizer = new Resizer4ShortArray(vadValidDataLength);
        }
    }

    private boolean createResFile() {
        try {
            // An explicit path is opened with FileOutputStream, which truncates any existing file.
            if (!TextUtils.isEmpty(res_voice_path)) {
                response_voice_output_stream = new FileOutputStream(res_voice_path);
            } else {
                // Generated names are <millis>_<request_id> plus .pcm for PCM replies and .mp3
                // otherwise; a null request_id is written as the text null.
                String extension = ".mp3";
                if (responseVoiceType == VoiceType.PCM) {
                    extension = ".pcm";
                }

                if (TEMP_MAGIC_VOICE_DIR == null || !TEMP_MAGIC_VOICE_DIR.exists()) {
                    makeTempDirs(context);
                }
                res_voice_path = new File(TEMP_MAGIC_VOICE_DIR, System.currentTimeMillis() + "_" + request_id + extension).getAbsolutePath();
                response_voice_output_stream = new FileOutputStream(res_voice_path);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取token
     *
     * @param alive_time  有效时长
     * @param appKey
     * @param appId
     * @param uuid
     * @param listener
     */
    public void getToken(final Context context, final long alive_time, final String appKey,
                         final String appId, final String uuid, final TokenFetchTask.TokenFetchListener listener) {
        // Runs TokenFetchTask on AppUtil's executor; the result comes back only through listener.
        AppUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new TokenFetchTask(context, alive_time, appKey, appId, uuid, listener).execute(null);
            }
        });
    }

    /*****************************************
     * 共有API
     ****************************************/
    public MagicVoiceEngine setLanguageCode(String languageCode) {
        // Setters store values that the next sender reads when it is created, and return this so
        // calls can be chained.
        this.languageCode = languageCode;
        return this;
    }

    public MagicVoiceEngine setSpeaker(String speaker) {
        this.speaker = speaker;
        return this;
    }

    /**
     * 设置返回音频的保存路径
     *
     * @param res_voice_path
     * @return
     */
    public MagicVoiceEngine setResVoicePath(String res_voice_path) {
        // When set, createResFile writes here instead of generating a name in the cache directory.
        this.res_voice_path = res_voice_path;
        return this;
    }

    public MagicVoiceEngine setSourceAudioPath(String source_voice_path) {
        // Passed to AppAudioRecorder by start(); a non-empty value also keeps the sender after
        // onCompleted.
        this.source_voice_path = source_voice_path;
        return this;
    }


    /**
     * @param uuid
     * @return
     */
    public MagicVoiceEngine setUUID(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * setResponseVoiceType(VoiceType.PCM)
     *
     * @param responseVoiceType
     * @return
     */
    public MagicVoiceEngine setResponseVoiceType(VoiceType responseVoiceType) {
        this.responseVoiceType = responseVoiceType;
        return this;
    }

    public MagicVoiceEngine setCallback(MagicVoiceEngineCallback callback) {
        // Required before start(), stop() and cancel().
        this.appCallback = callback;
        return this;
    }

    public MagicVoiceEngine setToken(String token) {
        this.token = token;
        return this;
    }

    public MagicVoiceEngine autoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * 进行录音前设置
     *
     * @param needVad
     * @return
     */
    public MagicVoiceEngine needVad(boolean needVad) {
        // Read in startMagicVoiceEngine and again for every captured packet.
        this.isNeedVad = needVad;
        return this;
    }

    public MagicVoiceEngine setToneUrl(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            // Empty values are ignored, so the current tone URL is kept.
            RequestToneTask.setToneUrl(ip);
        }
        return this;
    }

    /**
     * 授权服务地址
     *
     * @param ip
     * @return
     */
    public MagicVoiceEngine setAuthorityServiceIp(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            // Changes a static global that every user of SogoConstants sees; empty values are
            // ignored.
            SogoConstants.URL_CONSTANT.URL_AUTHORITY = ip;
        }
        return this;
    }

    /**
     * 授权服务端口
     *
     * @param port
     * @return
     */
    public MagicVoiceEngine setAuthorityServicePort(int port) {
        // Unlike the IP setters, the port is stored without any check.
        SogoConstants.URL_CONSTANT.AUTHORITY_PORT = port;
        return this;
    }

    /**
     * 变声服务ip地址
     *
     * @param ip
     * @return
     */
    public MagicVoiceEngine setMVServiceIp(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            SogoConstants.URL_CONSTANT.MV_SERVICE_IP = ip;
        }
        return this;
    }

    /**
     * requestId
     *
     * @param request_id
     * @return
     */
    public MagicVoiceEngine setRequestId(String request_id) {
        this.request_id = request_id;
        return this;
    }

    /**
     * 变声服务端口
     *
     * @param port
     * @return
     */
    public MagicVoiceEngine setMVServicePort(int port) {
        SogoConstants.URL_CONSTANT.MV_SERVICE_PORT = port;
        return this;
    }

    public MagicVoiceEngine enableLog(boolean enableLog) {
        LogUtil.debug = enableLog;
        return this;
    }


    /*****************************************
     * VAD相关的API
     ****************************************/

    private MagicVoiceEngine setVadBos(int bos) {
        this.bos = bos;
        return this;
    }

    private MagicVoiceEngine setVadEos(int eos) {
        this.eos = eos;
        return this;
    }

    private MagicVoiceEngine setVadMaxSpeechTime(int maxSpeechTime) {
        this.maxSpeechTime = maxSpeechTime;
        return this;
    }

    private MagicVoiceEngine setVadMaxAudioLength(int maxAudioLength) {
        this.maxAudioLength = maxAudioLength;
        return this;
    }

    /**
     * 上传的音频是否用speex压缩，默认压缩
     */
    public MagicVoiceEngine compress(boolean compress) {
        // Set before start(); the value at session start decides whether the Speex objects exist.
        this.compress = compress;
        return this;
    }

    public MagicVoiceEngine setVolume(float volume) {
        this.volume = volume;
        return this;
    }

    public MagicVoiceEngine setPitch(float pitch) {
        this.pitch = pitch;
        return this;
    }

    public MagicVoiceEngine setAppid(String appid) {
        this.appid = appid;
        return this;
    }

    public void playAudio(final String videopath) {
        AppUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Playback is started on AppUtil's executor, not on the calling thread.
                APPMediaPlayer.getInstance().play(videopath);
            }
        });
    }

    public void stopPlayer() {
        APPMediaPlayer.getInstance().stop();
    }

    /**
     * makeTempDirs
     */
    private void makeTempDirs(Context context) {
        // Builds <cache dir>/magicVoices and creates it with any missing parent directories.
        TEMP_MAGIC_VOICE_DIR = new File(context.getCacheDir() + File.separator + "magicVoices");
        if (!TEMP_MAGIC_VOICE_DIR.exists()) {
            TEMP_MAGIC_VOICE_DIR.mkdirs();
        }
    }

    /*****************************************
     * 外部输入语音相关的API
     ****************************************/

    public interface RequestToneCallback {
        /**
         * errorCode 0 comes with a List of Tone; other codes come with an error message string.
         */
        void callback(int errorCode, Object object);
    }

    public void requestToneData(final RequestToneCallback requestToneCallback) {
        RequestToneTask requestToneTask = new RequestToneTask(new RequestToneTask.RequestToneCallback() {
            @Override
            public void callback(int errorCode, String errorMsg) {
                LogUtil.i(TAG, "requestToneData errorCode: " + errorCode + " errorMsg: " + errorMsg);
                // On success the reply body arrives in errorMsg and is parsed as JSON.
                if (errorCode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(errorMsg);
                        JSONArray dataJsonArray = jsonObject.optJSONArray("data");
                        // The shared list is replaced only when a data array exists; entries that
                        // are not objects are skipped.
                        if (dataJsonArray != null) {
                            tones.clear();
                            for (int i = 0, length = dataJsonArray.length(); i < length; i++) {
                                JSONObject itemJsonObject = dataJsonArray.optJSONObject(i);
                                if (itemJsonObject != null) {
                                    Tone tone = new Tone();
                                    tone.tone = itemJsonObject.optString("id");
                                    tone.name = itemJsonObject.optString("name");
                                    tones.add(tone);
                                }
                            }
                        }

                        // The caller gets a copy. No callback fires when the list ends up empty,
                        // so a missing or empty data array with no earlier tones gets no reply.
                        if (requestToneCallback != null && tones.size() > 0) {
                            List<Tone> tmpTone = new ArrayList<>();
                            tmpTone.addAll(tones);
                            requestToneCallback.callback(0, tmpTone);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (requestToneCallback != null) {
                            requestToneCallback.callback(-1, e.getMessage());
                        }
                    }
                } else {
                    // Non-zero codes are passed on unchanged with their message.
                    if (requestToneCallback != null) {
                        requestToneCallback.callback(errorCode, errorMsg);
                    }
                }
            }
        });

        AppUtil.getInstance().execute(requestToneTask);
    }

    private void clearCacheFiles() {
        AppUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The stored time is rewritten on every call, so files are deleted only when two
                // calls are at least 30 minutes (1800000 ms) apart; calls every 20 minutes never
                // clear anything.
                long preClearTime = (Long) AppSPUtils.get("last_clear_time_key", 0L);
                if (preClearTime == 0) {
                    AppSPUtils.save("last_clear_time_key", System.currentTimeMillis());
                } else if (System.currentTimeMillis() - preClearTime >= 30 * 60 * 1000) {
                    File[] files = TEMP_MAGIC_VOICE_DIR.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            file.delete();
                        }
                    }

                    AppSPUtils.save("last_clear_time_key", System.currentTimeMillis());
                } else {
                    AppSPUtils.save("last_clear_time_key", System.currentTimeMillis());
                }
            }
        });
    }

    //启动外部输入
    private void startWithOuterVoice() {
        // A fresh request id names the result file and is also used as the uuid; the appid is read
        // from the manifest metadata.
        request_id = CommonUtil.getUUID();
        boolean isCreate = createResFile();
        // Unlike startMagicVoiceEngine, a file failure here throws instead of being reported to
        // the callback.
        if (!isCreate) {
            throw new RuntimeException("make file error");
        }
        appid = CommonUtil.getApplicationMetaData(context, "com.evrovan.speech.common-appID");
        sender = new MagicVoiceSender(sendMagicVoiceCallback,
                languageCode, speaker,
                responseVoiceType, request_id, compress, volume, pitch, this.token, appid, request_id);
    }

    //往sender塞数据
    private void offerVoice(byte[] data) {
        // Does nothing while no sender exists, which complete() below also does.
        if (sender != null) {
            sender.sendVoice(data);
        }
    }

    //声音塞完以后完结sender
    private void complete() {
        if (sender != null) {
            sender.complete();
        }
    }

    public List<Tone> getTones() {
        // Returns the shared list itself, which a later requestToneData clears and refills.
        return tones;
    }

    @Override
    public void onReceivedMsg(Message message) {
        // Message 1011, logged as MAX_TIME_MSG, stops recording the same way a caller's stop()
        // does.
        if (message.what == 1011) {
            LogUtil.i(TAG, "onReceivedMsg MAX_TIME_MSG");
            LogUtil.i("cccczzzz", "onReceivedMsg stop");
            MagicVoiceEngine.this.stop();
        }
    }

    private class VadHandler extends Handler {
        public VadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 is the packet id; a negative id marks the final packet.
            int pkgId = msg.arg1;
            // While speech is still being sought, frames go to the detector; reaching the end
            // packet without speech reports -66906.
            if (!isFoundedValidVoice) {//正在vad中
                if (pkgId >= 0) {
                    if (vadDetector != null) {
                        vadDetector.detect((short[]) msg.obj, ((short[]) msg.obj).length, null);
                    }
                } else {
                    if (appCallback != null) {
                        appCallback.onError(-66906, "一直未检测到有效声音 ");
                    }
                }
            } else if (pkgId < 0) {
                // After speech has started, the end packet completes the sender and every other
                // packet is sent.
                MagicVoiceEngine.this.sender.complete();
            } else {
                MagicVoiceEngine.this.sendVoice((short[]) msg.obj);
            }
        }
    }

    /**
     * Builds its own Looper and points vadHandler at it; stopVadThread quits that looper, which
     * ends run().
     */
    private class VadControllerThread extends Thread {
        private boolean isAlive;
        private Looper looper;

        public VadControllerThread() {
            this.isAlive = false;
        }

        @Override
        public void run() {
            Looper.prepare();
            looper = Looper.myLooper();
            vadHandler = new VadHandler(looper);
            isAlive = true;
            Looper.loop();
            isAlive = false;
        }

        public boolean isVadThreadAlive() {
            return isAlive;
        }

        public void stopVadThread() {
            if (looper != null) {
                looper.quit();
            }
        }
    }

    /**
     * INIT means idle or waiting for the recorder to start; STARTED means the recorder is running
     * and the session is set up.
     */
    private enum State {
        INIT,
        STARTED
    }

    @Override
    public String toString() {
        // Logged by startMagicVoiceEngine to record each session's settings.
        return "MagicVoiceEngine{" +
                "autoPlay=" + autoPlay +
                ", isNeedVad=" + isNeedVad +
                ", languageCode='" + languageCode + '\'' +
                ", speaker='" + speaker + '\'' +
                ", responseVoiceType=" + responseVoiceType +
                ", compress=" + compress +
                ", request_id='" + request_id + '\'' +
                ", volume=" + volume +
                ", pitch=" + pitch +
                '}';
    }
}
