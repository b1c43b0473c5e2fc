/*
 * Drives a long-dictation session from recorded audio to text. Frames arrive in onData and are
 * posted to a private handler thread that runs voice activity detection. Each detected segment is
 * encoded by the SpeexEncoder and handed to a RequestDispatcher, which chunks and sends it. Server
 * replies return through onResult on sender threads, where the JSON is parsed. The text then goes
 * straight to the RecognitionCallback or, when asrType is 1, is merged by TextMerger and sent for
 * translation on a separate pool. A state machine guarded by this object's monitor turns repeated
 * start or stop calls into no-ops, and stop is final because start refuses the stopped state.
 */
package com.evrovan.speech.longasr.api.impl;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.evrovan.speech.longasr.api.RecognitionCallback;
import com.evrovan.speech.longasr.audio.AudioListener;
import com.evrovan.speech.longasr.audio.AudioSourceController;
import com.evrovan.speech.longasr.d.TextMerger;
import com.evrovan.speech.longasr.request.LongAsrResponse;
import com.evrovan.speech.longasr.request.RequestDispatcher;
import com.evrovan.speech.longasr.request.RequestPacket;
import com.evrovan.speech.longasr.request.RequestSender;
import com.evrovan.speech.longasr.request.ResponseListener;
import com.evrovan.speech.longasr.request.RetryingRequestSender;
import com.evrovan.speech.longasr.speex.SpeexEncoder;
import com.evrovan.speech.longasr.vad.SpectralVad;
import com.evrovan.speech.longasr.vad.VadFrameProcessor;
import com.evrovan.speech.longasr.vad.VadListener;
import com.evrovan.speech.longasr.vad.VadVoiceDetector;
import com.evrovan.speech.longasr.vad.SpeechPolicies.SpeechThresholdPolicy;
import com.evrovan.speech.translate.RetryStrategy;
import com.evrovan.speech.translate.TranslationCallback;
import com.evrovan.speech.translate.TranslationService;
import com.evrovan.speech.translate.TranslationStrategy;
import com.evrovan.speech.translate.HttpTranslator;
import com.evrovan.speech.utils.SpeechLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DictationProcessManager implements AudioListener, ResponseListener, VadListener {

    final String tag = "DictationProcessManager";

    /**
     * The what code of handler messages that carry one recorded frame; it is the only message this
     * class posts or handles.
     */
    private static final int DATA = 1;

    /**
     * Held atomically because it is read from several threads (the PreProcess handler thread, the
     * dispatcher's sender threads, the translation pool) while setListener may replace it; each
     * callback reads it once into a local.
     */
    private final AtomicReference<RecognitionCallback> listenerRef = new AtomicReference<>(null);
    private final AudioSourceController audioSource;
    private final SpeexEncoder speexEncoder;
    private final VadFrameProcessor vadDetector;
    private final RequestSender requestSender;

    /**
     * Runs translation tasks for the asrType 1 path on eight fixed threads and is shut down in
     * release.
     */
    private ExecutorService executor = null;

    /**
     * Created on the first start and kept afterwards; volatile so threads other than the one
     * calling start see the assigned instance.
     */
    private volatile RequestDispatcher dispatcher;
    /**
     * Bound to the PreProcess thread's looper; onData posts every frame to it, so it must exist
     * before recording begins.
     */
    private volatile Handler handler;

    private Context context;

    private int sessionType;
    private TranslationStrategy strategy;
    private TranslationService translator;

    /**
     * Sequence of translated partial results within a sentence, restarted at 0 after each final
     * result; both counters change only inside synchronized (this).
     */
    private int seqCounter = 0;
    /**
     * Sequence of final results, which only grows for the life of this object.
     */
    private int finalSeqCounter = 0;

    private static final int STATE_IDLE = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_STOPPED = 3;

    /**
     * IDLE until the first start, then STARTED; stop moves any other state to STOPPED, which start
     * will not leave; it is written only under this monitor.
     */
    private int status = STATE_IDLE;

    /**
     * The value 1 selects the TextMerger and translation path in onResult; any other value
     * forwards recognition text unchanged.
     */
    private int asrType = 0;

    public DictationProcessManager(long appID, android.content.Context context, int asrType) {
        this.context = context;
        this.audioSource = new AudioSourceController();
        this.executor = Executors.newFixedThreadPool(8);

        speexEncoder = new SpeexEncoder();

        final SpeechThresholdPolicy policy = new SpeechThresholdPolicy();

        // One device model gets a voice threshold of 55 and every other model gets 50.
        double voiceThreshold = TextUtils.equals(Build.MODEL, "Nexus 4") ? 55 : 50;
        SpectralVad spectralVad = new SpectralVad(voiceThreshold);
        // 0 > 0 is false, so vadTail is 120 * 1000 = 120000.
        long vadTail = 0 > 0 ? 0 : 120 * 1000;
        // max(400, 10240) is 10240, so bufferSize is 10240 + 20480 = 30720.
        int bufferSize = Math.max(400, 10240) + 20480;

        // The detector receives 30720 + 14160 = 44880 as its larger size and 30720 alongside it.
        vadDetector = new VadVoiceDetector(spectralVad, vadTail, bufferSize + 14160, bufferSize, policy);

        this.asrType = asrType;
        // Clears TextMerger's merge state before a merging session begins.
        if(asrType == 1){
            TextMerger.reset();
        }
        if (this.asrType == 1) {
            // RetryingRequestSender makes at most two attempts per packet through the wrapped
            // RecognitionSender.
            requestSender = new RetryingRequestSender(new RecognitionSender(appID, "https://asr.example/index.lt", context.getApplicationContext(),
                    this.asrType));
        } else {
            requestSender = new RetryingRequestSender(new RecognitionSender(appID, "https://asr.example/index.lt", context.getApplicationContext(),
                    this.asrType));
        }
    }

    /**
     * Stops recording if the object is collected without stop; the thread and the pools are freed
     * only by release.
     */
    @Override
    protected void finalize() throws Throwable {
        stop();
        super.finalize();
    }

    public void setListener(RecognitionCallback cb) {
        listenerRef.set(cb);
    }

    /**
     * The first call from IDLE creates the PreProcess thread, its handler and the dispatcher, then
     * records with true; a call from PAUSED only resumes recording with false. Calls while STARTED
     * or STOPPED return at once, and only the state change is held under the monitor.
     */
    public void start() {

        SpeechLog.debug("DictationProcessManager#start(), mStatus:" + status);
        boolean firstStart;
        synchronized (this) {
            if (status == STATE_STARTED || status == STATE_STOPPED) {
                return;
            }

            firstStart = status == STATE_IDLE;

            status = STATE_STARTED;
        }
        SpeechLog.debug("DictationProcessManager # start(),firstStart:" + firstStart);
        if (firstStart) {
            final PreProcessThread preProcessThread = new PreProcessThread();
            // The thread is started before getLooper, which blocks until the looper exists and
            // returns null for an unstarted thread.
            preProcessThread.start();
            // Assigned before startRecording so that the first onData finds a handler to post to.
            handler = new Handler(preProcessThread.getLooper(), preProcessThread);

            if (dispatcher == null) {
                dispatcher = new RequestDispatcher(requestSender);
            }

            // The listener is added before recording starts so that callbacks for the first frames
            // reach this object.
            audioSource.addListener(this);
            audioSource.startRecording(true);
        } else {
            audioSource.startRecording(false);
        }
    }

    /**
     * The first call from any state other than STOPPED switches to STOPPED and stops recording;
     * every later call does nothing.
     */
    public void stop() {
        boolean needStop = false;
        synchronized (this) {
            if (status == STATE_IDLE || status == STATE_STARTED || status == STATE_PAUSED) {
                status = STATE_STOPPED;
                needStop = true;
            }
        }
        if(needStop) {
            audioSource.stopRecording();
        }
    }

    /**
     * Tears down in order: stop recording, detach from the audio source, drop queued frames and
     * quit the PreProcess looper, then stop the dispatcher with shutdownNow and the translation
     * pool with shutdown, which still lets queued translations run.
     */
    public void release() {
        stop();

        /*
         * 退出线程和其他
         */
        if (audioSource != null) {
            audioSource.removeListener(this);
        }
        if (handler != null) {
            handler.removeMessages(DATA);
            handler.getLooper().quit();
        }
        if (dispatcher != null) {
            dispatcher.shutdown();
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void onStart() {
        final RecognitionCallback cb = listenerRef.get();
        if (cb != null) {
            cb.onRecordStart();
        }
    }

    /**
     * Posts the frame to the PreProcess thread for VAD, then reports the raw frame and a volume
     * level to the callback on the calling thread.
     */
    @Override
    public void onData(Object data, int status) {
        final short[] rawAudio = (short[]) data;
        // The same array goes to the PreProcess thread and to feedAudio with no copy made here.
        final Message msg = handler.obtainMessage(DATA);
        msg.obj = rawAudio;
        // arg1 carries the recorder status, and handleMessage turns its bit 1 into the VAD start
        // flag.
        msg.arg1 = status;
        handler.sendMessage(msg);

        final RecognitionCallback cb = listenerRef.get();
        if (cb != null) {
            cb.feedAudio(rawAudio);
            // Per-sample values after clamping to 20000: 100 gives 0.000025 × 100² = 0.25, and
            // 1000 gives ln(1112.3 − 219.7438) ≈ 6.79; at 200 both pieces are about 1, since
            // 0.000025 × 40000 = 1 and ln(2.7162) ≈ 0.999.
            double volumeSum = 0;
            for (short audio : rawAudio) {
                double abs = Math.abs(audio);
                if (abs > 20000)
                    abs = 20000;
                // quadratic below 200, logarithmic above
                double logVolume;
                if (abs < 200) {
                    logVolume = 0.000025 * abs * abs;
                } else {
                    logVolume = 1.1123 * abs - 219.7438;
                    logVolume = Math.log(logVolume);
                }
                volumeSum += logVolume;
            }
            // Dividing by the frame length averages the values, so the level does not grow with
            // frame size before scaling for setVolume.
            final float dbVolume = (float) (volumeSum / rawAudio.length * (20 / Math.log(22026.2562)));
            cb.setVolume(dbVolume);
        }
    }

    @Override
    public void onStatus(int status) {
        final RecognitionCallback cb = listenerRef.get();
        if (cb != null) {
            cb.setState(status);
        }
    }

    /**
     * VAD status bits: 1 begins a sentence, 2 ends speech, 4 marks the final segment. The segment
     * start goes to submit as its timestamp and the end as its orderId. When encode returns null,
     * submit gets null data of size 0, writes nothing and still flushes if the end bit is set.
     */
    @Override
    public void onSegment(short[] pcm, int status, long start, long end) {
        boolean isBegin = (status & 1) != 0;
        boolean isSpeechEnd = (status & 2) != 0;
        boolean isFinal = (status & 4) != 0;

        byte[] encodedPcm = speexEncoder.encode(pcm);
        int wants = encodedPcm == null ? 0 : encodedPcm.length;

        dispatcher.submit(this, start, end, encodedPcm,
                wants, isBegin, isSpeechEnd, isFinal);
    }

    @Override
    public void onSpeechStart() {
        final RecognitionCallback cb = listenerRef.get();
        if (cb != null) {
            cb.onSpeechBegin();
        }
    }

    /**
     * A VAD error reaches the callback as error code -30000.
     */
    @Override
    public void onError() {
        final RecognitionCallback cb = listenerRef.get();
        if (cb != null) {
            cb.setErrorCode(-30000);
        }
    }

    /**
     * Receives translation outcomes for the asrType 1 path; a Request2 with domain 0 goes to
     * onTranslatedText and any other domain goes to onPartial with the target flag.
     */
    private final TranslationCallback resultCallback = new TranslationCallback() {
        @Override
        public void onFailure(int errorCode, int errorType) {
            RecognitionCallback cb = listenerRef.get();
            cb.setErrorCode(errorCode);
        }
        @Override
        public void onSuccess(TranslationService.Request2 req, String result, boolean isTargetResult) {
            RecognitionCallback cb = listenerRef.get();
            if (req.domain == 0) {
                cb.onTranslatedText(result);
            } else {
                cb.onPartial(result, isTargetResult);
            }
        }
    };
    /**
     * Runs on a dispatcher pool thread for each successful packet. Cache entries are only logged
     * and counted, and the text of the first result element goes to translation (asrType 1) or
     * straight to the callback. Any exception while parsing or routing is reported as -20000, and
     * the method always returns true.
     */
    @Override
    public boolean onResult(RequestPacket request, String json) {
        RecognitionCallback cb = listenerRef.get();

        try {
            JSONObject root = new JSONObject(json);

            final long token = root.optLong("token");
            final int msgStatus = root.optInt("status");
            final String message = root.optString("message");

            JSONArray jaCacheResult = root.optJSONArray("cache_results");
            List<LongAsrResponse> cacheResults = new ArrayList<LongAsrResponse>();
            // Only result[0].vs[0].s is read from each cache entry, and entries whose text is
            // empty are skipped.
            if (jaCacheResult != null && jaCacheResult.length() != 0) {
                LongAsrResponse mCacheResult;
                SpeechLog.error("cache_results.length:" + jaCacheResult.length());
                for (int i = 0; i < jaCacheResult.length(); i++) {
                    JSONObject jsonObject = jaCacheResult.optJSONObject(i);
                    if (jsonObject != null) {
                        JSONArray jaResult = jsonObject.optJSONArray("result");
                        if (jaResult != null && jaResult.length() > 0) {
                            JSONObject result = jaResult.optJSONObject(0);
                            if (result != null) {
                                int bFrame = result.optInt("b_frame");
                                int eFrame = result.optInt("e_frame");
                                int type = result.optInt("type");
                                JSONArray jaVs = result.optJSONArray("vs");
                                if (jaVs != null && jaVs.length() > 0) {
                                    JSONObject vsResult = jaVs.optJSONObject(0);
                                    String regResult = vsResult.optString("s");
                                    if (TextUtils.isEmpty(regResult)) {
                                        continue;
                                    }
                                    // Frames become token-relative offsets by times 160 plus
                                    // token.
                                    mCacheResult = new LongAsrResponse(bFrame, eFrame, type, regResult, token, bFrame * 160 + token, eFrame * 160 + token);
                                    cacheResults.add(mCacheResult);
                                }

                            }
                        }
                    }
                }

            }

            // Only logs the collected entries; below, cacheResults is used only for its size.
            checkCacheResult(cacheResults);

            // only the first element of "result" is used
            int type = 0;
            String rawResult = "";
            long beginFrame = 0, endFrame = 0;

            JSONArray jaResult = root.optJSONArray("result");
            if (jaResult != null && jaResult.length() > 0) {
                JSONObject result = jaResult.optJSONObject(0);
                if (result != null) {
                    beginFrame = result.optInt("b_frame");
                    endFrame = result.optInt("e_frame");

                    type = result.optInt("type");
                    JSONArray jaVs = result.optJSONArray("vs");
                    // Takes the first non-empty s among the vs entries; if every entry is empty,
                    // rawResult stays empty.
                    for (int i = 0; i < jaVs.length(); i++) {
                        JSONObject vsResult = jaVs.optJSONObject(i);
                        if (vsResult != null) {
                            rawResult = vsResult.optString("s");
                            if(!TextUtils.isEmpty(rawResult)){
                                break;
                            }
                        }
                    }
                }
            }


            // Type 1 merges as a finished sentence and then clears TextMerger; type 0 merges as a
            // partial; any other type leaves part empty.
            if(asrType == 1){
                String part = "";
                if(type == 1){
                    part = TextMerger.mergeResult(rawResult, true);
                    TextMerger.reset();
                }
                if(type == 0){
                    part = TextMerger.mergeResult(rawResult, false);
                }
                if(part.length() > 0){
                    // A new translator and RetryStrategy are built for every non-empty merged
                    // text, with the current milliseconds as request id; the fields keep only the
                    // latest.
                    String requestId = String.valueOf(System.currentTimeMillis());
                    sessionType = 1;
                    translator = new HttpTranslator.Builder(sessionType, context, requestId).build();
                    strategy = new RetryStrategy(translator);
                    final TranslationStrategy taskStrategy = strategy;
                    final int segmentType = type;
                    final String text = part;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            int seq;
                            // Example: partials take 0, 1, 2, the next final takes finalSeqCounter
                            // and resets partials so the following partial is 0 again. Numbers are
                            // drawn when a task runs on one of the eight threads, not when it is
                            // queued.
                            synchronized (DictationProcessManager.this) {
                                if (segmentType == 0) {
                                    seq = seqCounter++;
                                } else {
                                    seq = finalSeqCounter++;
                                    seqCounter = 0;
                                }
                            }
                            taskStrategy.execute(
                                    new TranslationService.Request2(text,
                                            segmentType, token,
                                            seq),
                                    resultCallback, request.isFinal());
                        }
                    });
                }else{
                    // When merging gives no text, the callback is released only if this reply
                    // belongs to the final packet.
                    if(cb != null){
                        if(request.isFinal()){
                            cb.release();
                        }
                    }
                }

            }else {
                if(type == 0){ //中间结果
                    if (!TextUtils.isEmpty(rawResult)) {
                        // Partial text from the packet that closes a segment (flag 2) is not
                        // shown.
                        if (!request.isLast()) {
                            if (cb != null) {
                                request.getPartSeq();
                                cb.onText(rawResult);
                            }
                        }
                    }
                }else { //结束时候的缓存
                    // A non-partial reply is delivered when it has text or any cache entry, even
                    // with empty rawResult; otherwise the callback is released.
                    if ((!TextUtils.isEmpty(rawResult) || cacheResults.size() > 0)) {
                        if (cb != null) {
                            cb.onResult(rawResult, request.isFinal());
                        }
                    } else {
                        if (cb != null) {
                            cb.release();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cb != null) {
                request.isFinal();
                cb.setErrorCode(-20000);
            }
        }

        return true;
    }

    /**
     * Joins each entry's toString into one debug line; a null or empty list logs nothing.
     */
    private static void checkCacheResult(List<LongAsrResponse> cacheResults) {
        StringBuilder cacheBuilder = new StringBuilder();
        if (cacheResults == null || cacheResults.size() == 0) {
            return;
        }
        for (int i = 0; i < cacheResults.size(); i++) {
            cacheBuilder.append(String.valueOf(cacheResults.get(i)));
        }
        SpeechLog.debug("checkCacheResult:" + cacheBuilder.toString());
    }

    /**
     * Called once a packet's send attempts have all failed, and reported as -40000 whatever the
     * packet.
     */
    @Override
    public void onError(RequestPacket request) {
        final RecognitionCallback cb = listenerRef.get();
        if (cb != null) {
            request.isFinal();
            cb.setErrorCode(-40000);
        }
    }

    /**
     * A handler thread named PreProcess that is also its own handler callback, so VAD processes
     * frames in posting order on one thread, with this manager as its listener.
     */
    private final class PreProcessThread extends HandlerThread implements Handler.Callback {

        public PreProcessThread() {
            super("PreProcess");
        }

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == DATA) {
                final int status = msg.arg1;
                final short[] rawAudio = (short[]) msg.obj;

                int startFlag = (status & 1) != 0 ? 1 : 0;
                vadDetector.processFrame(rawAudio, startFlag, DictationProcessManager.this);

            }
            // Returning true marks every message, DATA or not, as handled.
            return true;
        }
    }
}
