/*
 * Runs a looper thread that takes raw PCM packets posted as message 0. It can apply AGC and VAD to
 * each packet, then encodes the result with Speex and posts it to the session's work handler as
 * message 5. It also sends status messages 7 and 11 to that handler. run() must be the thread's
 * body: it prepares the looper, builds workerHandler, hands it to the session through
 * setResultHandler, and queues message 3 so the AGC cache exists before audio is handled. The
 * per-packet state (AGC cache, detector, leadingSilence, voiceEnded) is touched only on that
 * thread. When VAD reports the end of speech, or message 1 arrives, the looper quits and the
 * encoder is released.
 */
package com.evrovan.speech.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrovan.speech.framework.RecognitionSession;
import com.evrovan.speech.utils.AudioSaver;
import com.evrovan.speech.utils.SpeechDetector;
import com.evrovan.speech.utils.SpeechLog;
import com.sohu.inputmethod.voice.AgcUtil;
import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;

import java.util.Arrays;

/**
 * vad: SpeechDetector
 * Agc: AgcUtil
 */
public final class AudioProcessor implements Runnable {
    // sampling rate
    private int sampleRate;
    // samples of one frame
    private int frameLength;
    // vad entity
    private SpeechDetector vadDetector;
    // vad result
    private SpeechDetector.DetectorState vadResult;
    // speex encoding class
    SpeexIMEInterface speexInterface = null;
    // session in itself
    private RecognitionSession session;
    // result handler from manager
    private Handler callbackHandler;
    // handler to self
    private Handler workerHandler;

    private boolean vadEnabled;
    private boolean agcEnabled;
    /**
     * voiceEnded latches true once VAD reports the end of speech; from then on message 0 packets
     * are ignored and shutdown via message 1 is queued.
     */
    private boolean voiceEnded;
    /**
     * is8kHz picks the 8 kHz Speex mode and is passed to every getDestSize and encodeToRaw call.
     */
    private boolean is8kHz = false;
    /**
     * silentPacket is cleared per packet and set when nothing was left to encode; together with a
     * negative part number it decides whether a placeholder last packet is sent.
     */
    private boolean silentPacket = false;
    /* stopRequest Flag */
    private boolean stopRequested = false;
    /* encode failed flag */
    private boolean encodeFailed = false;
    /* thread running flag */
    private boolean running = false;
    /**
     * Stays true until the first non-zero raw sample is seen; while true, a VAD elapsedTime of 1
     * or more is reported as message 7 with arg1 15 instead of being encoded.
     */
    private boolean leadingSilence = true;

    /**
     * Public static tuning values: the two levels are read by AgcUtil.checkAgc and mode and level
     * by AgcUtil.initAgc, so changing them affects any instance whose check or message 3 runs
     * afterwards.
     */
    public static float agcTopLevel = 60f;//AGC topLevel
    public static float agcBottomLevel = 20f;//AGC bottomLevel
    public static int agcMode = 3;
    public static int agcLevel = 4;

    /**
     * for Agc cache
     * */
    //AGC check 前需要积累的最小样本数
    private final int agcMinSamples = 8192;
    //累积首包pcm data，用于Agc check
    private short[] firstAgcBuffer;
    //Agc是否已经初始化
    private boolean agcInitialized;
    //是否需要对packet进行Agc处理
    private boolean agcApplied;
    //输出数据的最大长度
    final int maxOutputSize = 24576;
    //AGC 输出缓存大小
    final int channelCount = 1;
    /**
     * Size of the scratch buffer handed to processAgc, which reports how much of it is valid
     * through agcOutLen; with one channel it is 24576 samples.
     */
    final int agcOutputCapacity = maxOutputSize * channelCount;

    /**
     * Opens the Speex encoder and builds the detector but starts no processing; the thread that
     * runs run() does the work, and its message 1 handler closes what is opened here.
     */
    public AudioProcessor(int model_type, RecognitionSession session, boolean vadEnabled, boolean agcEnabled) {
        super();
        this.session = session;
        callbackHandler = this.session.getWorkHandler();
        this.vadEnabled = vadEnabled;

        speexInterface = SpeexIMEInterface.getInterface();

        // set sample rate and frame size by detector type
        if (model_type == 0) {
            // model_type 0 selects 8 kHz and any other value 16 kHz; the 20 ms frame length set
            // below is then 160 or 320 samples, used as the readSegment size.
            sampleRate = 8000;
        } else {
            sampleRate = 16000;
        }
        // samples of one frame
        frameLength = (int) (sampleRate * 0.02);

        voiceEnded = false;

        /* create SpeechDetector */
        this.session.getEffectiveCount();
        boolean isForward = this.session.isLocal();
        // The detector works on 25 ms windows stepped by 10 ms, e.g. 400 and 160 samples at 16
        // kHz; its last argument is taken from session.isLocal().
        vadDetector = new SpeechDetector(sampleRate,
                                         (int) (sampleRate * 0.025),// detector frame length
                                         (int) (sampleRate * 0.01),// detector frame offset
                                         isForward);

        speexInterface.open(4, 0, 7, 1);

        // DSP mode 0 goes with 8 kHz and 1 with 16 kHz, matching the is8kHz flag used when
        // encoding.
        int speexMode = 1;
        if (8000 == sampleRate) {
            speexMode = 0;
            is8kHz = true;
        }
        speexInterface.dspOpen(speexMode);
        running = false;
        this.agcEnabled = agcEnabled;
    }

    /**
     * The thread reads audio data and do vad detect, then writes data to RecognitionSession.
     */
    @Override
    public final void run() {

        // running is set before the looper starts; the handler returns early for every message
        // while it is false, which turns anything still queued after message 1 into a no-op.
        running = true;
        // Looper.prepare() has to come before the Handler is built, since the Handler binds to
        // this thread's looper.
        Looper.prepare();
        workerHandler = new Handler(Looper.myLooper()) {

            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);

                try {
                    if (!running) {
                        return;
                    }
                    switch (msg.what) {

                        case 0: {
                            // Once VAD has reported the end, any packet still reaching the handler
                            // is dropped.
                            if (voiceEnded) {
                                break;
                            }

                            // get data and partNo
                            short[] rawdata = (short[]) msg.obj;
                            int partNo = msg.arg1;

                            SpeechLog.debugWithTag("xq", "preprocess, partNo:" + partNo + ",rawdata.len:" + rawdata.length);

                            int dataSize = -1;
                            // vad encoded data
                            byte[] enc2data = null;
                            // vad tuned data
                            short[] vadtunneddata = null;
                            // Per-packet outcome flags are cleared so only this packet's results
                            // decide which message is sent below.
                            silentPacket = false;
                            stopRequested = false;
                            encodeFailed = false;
                            short[] agcprocess = null;

                            // A null or empty packet skips AGC, VAD and encoding, leaving enc2data
                            // null.
                            if (rawdata != null && rawdata.length != 0) {
                                //进行agc处理,第一包的packId为1
                                if (agcEnabled) {
                                    agcprocess = rawdata;
                                    SpeechLog.debug("perform agcProcess, packId:" + partNo + ",rawdata.len:" + rawdata.length);
                                    // Until the AGC check has run, packets are appended to
                                    // firstAgcBuffer and none is emitted; with 3200-sample packets
                                    // the cache holds 3200, then 6400 (both below 8192, so both
                                    // packets go silent), and the third brings it to 9600 and runs
                                    // the check on all 9600 samples.
                                    if (!agcInitialized) {
                                        //如果还没有达到最小输入样本长度
                                        int oldlen = firstAgcBuffer.length;
                                        int newBufLen = oldlen + rawdata.length;
                                        firstAgcBuffer = Arrays.copyOf(firstAgcBuffer, newBufLen);
                                        System.arraycopy(rawdata, 0, firstAgcBuffer, oldlen, rawdata.length);
                                        if (newBufLen < agcMinSamples)
                                            agcprocess = null;
                                        else {
                                            //第一包Agc check结果
                                            int[] doAGC = new int[1];
                                            // checkAgc writes its verdict into doAGC[0]: 1 turns
                                            // AGC on until the next message 3, any other value
                                            // leaves the audio untouched, and either way the
                                            // decision is reported as message 11.
                                            AgcUtil.checkAgc(firstAgcBuffer, newBufLen, agcTopLevel, agcBottomLevel, doAGC);
                                            SpeechLog.error("AGC # check packet info, mFirstAgcPackBuffer.length:"
                                                   + firstAgcBuffer.length + ",doAGC[0]:" + doAGC[0]);
                                            agcInitialized = true;
                                            if (doAGC[0] == 1) {
                                                //第一包Agc处理
                                                partNo=1;
                                                agcApplied =true;//表示当前packet有被agc处理过
                                                agcprocess = firstAgcBuffer;
                                                notifyAgcState(true);
                                            }
                                            else{
                                                // Without AGC the whole cache is still passed on, so
                                                // audio held back while waiting for the check
                                                // reaches VAD and the encoder.
                                                agcprocess = firstAgcBuffer;
                                                notifyAgcState(false);
                                            }
                                        }
                                    }
                                    if (agcInitialized) {
                                        // With AGC on, every packet (the merged cache the first
                                        // time, each raw packet after) goes through processAgc,
                                        // and its output is copied into a new array trimmed to
                                        // agcOutLen[0]; a negative return sends status -2 and the
                                        // packet becomes silent.
                                        if (agcApplied) {
                                            int agcOutLen[] = new int[1];
                                            //agc初始化之后每次都需要处理当前packet，需要复制agcdata
                                            short agcdata[] = new short[agcOutputCapacity];
                                            if (AgcUtil.processAgc(partNo, agcprocess, agcprocess.length, agcdata, agcOutLen) < 0) {
                                                notifyError(-2);//agc process failed
                                                agcprocess = null;
                                            } else{
                                                agcprocess = new short[agcOutLen[0]];
                                                System.arraycopy(agcdata, 0, agcprocess, 0, agcprocess.length);
                                            }

                                        }
                                    }
                                    else {//尚未完成AGC check
                                        // Reached while the cache is still below agcMinSamples, so
                                        // this packet produces nothing yet.
                                        agcprocess = null;
                                    }
                                    if (agcprocess != null && agcprocess.length > 0) {
                                        AudioSaver.save("agc", "agc", agcprocess);
                                    }
                                }else{//不进行AGC处理
                                    agcprocess = rawdata;
                                }

                                // without vad the agc output is encoded directly
                                vadtunneddata = agcprocess;
                                // With VAD off the AGC output (or raw packet) is encoded as is;
                                // with VAD on the detector buffers input and only what it releases
                                // is encoded.
                                if (vadEnabled) {
                                    SpeechLog.debugWithTag("vad", "vad(), rawdata.len:" + (agcprocess == null ? 0 : agcprocess.length));
                                    if (agcprocess != null) {
                                        int dataLength = agcprocess.length;
                                        // finished ends the utterance: the session's restart count
                                        // is cleared and endSpeech() is called before this packet
                                        // is encoded.
                                        vadResult = vadDetector.feed(agcprocess, dataLength);
                                        voiceEnded = vadResult.finished;//vad检测到音频缓冲区尾部是静音

                                        SpeechLog.debugWithTag("vad", "voiceEnded  " + voiceEnded);

                                        // vad done, restart count need reset
                                        if (voiceEnded) {
                                            session.clearRestartCount();
                                            session.endSpeech();
                                        }

                                        // Three outcomes: a rejected utterance sends message 7
                                        // with arg1 6; an elapsedTime of at least 1 while no
                                        // non-zero sample has been seen sends message 7 with arg1
                                        // 15; both encode nothing, and otherwise
                                        // readSegment(frameLength) yields the buffered audio to
                                        // encode. Status messages go out only while the session is
                                        // active.
                                        if (vadResult.rejected) {
                                            SpeechLog.error("wavVadDetectorRes.m_quit_silently");
                                            // send silent-break status to result handler
                                            if (callbackHandler != null) {
                                                if (session != null && session.isActive()) {
                                                    Message msgSilent = callbackHandler.obtainMessage(7);
                                                    msgSilent.arg1 = 6;
                                                    msgSilent.sendToTarget();
                                                }
                                            }
                                            vadtunneddata = null;
                                        } else if(vadResult.elapsedTime >= 1 && leadingSilence) {
                                            //in case that noise input but no speaking
                                            if (callbackHandler != null) {
                                                if(session != null && session.isActive()) {
                                                    Message msgNoSpeech = callbackHandler.obtainMessage(7);
                                                    msgNoSpeech.arg1 = 15;
                                                    msgNoSpeech.sendToTarget();
                                                }
                                            }
                                            vadtunneddata = null;
                                        } else {
                                            // read data from vad-processing
                                            vadtunneddata = vadDetector.readSegment(frameLength);
                                        }
                                    }
                                }

                                // A null result (AGC still caching, AGC failure, VAD rejection or
                                // no VAD output) makes the packet silent rather than failed.
                                if (vadtunneddata == null) {
                                    // nothing to encode, mark as silent packet
                                    silentPacket = true;
                                } else {
                                    AudioSaver.save("vad", "vad", vadtunneddata);

                                    // encode the tunned data to speex
                                    dataSize = vadtunneddata.length;
                                    if (vadtunneddata != null && dataSize != 0) {
                                        // get capacity of speex dest buffer
                                        int capacity = speexInterface.getDestSize(is8kHz, dataSize);
                                        enc2data = new byte[capacity];
                                        speexInterface.encodeToRaw(vadtunneddata, enc2data, is8kHz);
                                    }

                                    if (enc2data == null) {
                                        // encode failed, send failed msg.
                                        encodeFailed = true;
                                    }
                                }
                            }

                            // The leading-silence test runs after VAD, so non-zero samples in this
                            // packet only change the no-speech check from the next packet on.
                            if (leadingSilence) {
                                for (int i = 0; i < rawdata.length; i++) {
                                    if (rawdata[i] != 0) {
                                        leadingSilence = false;
                                        break;
                                    }
                                }
                            }

                            if (enc2data == null) {
                                SpeechLog.debugWithTag("xq", "speexdata == null");
                            }

                            // Encoded data goes out as message 5 only while the session is active;
                            // arg1 is the incoming part number, not the partNo rewritten for AGC.
                            if (enc2data != null && callbackHandler != null) {
                                if (session != null && session.isActive()) {

                                    // send encode data to speex queue
                                    Message callbackMsg = callbackHandler.obtainMessage(5);
                                    callbackMsg.obj = enc2data;
                                    callbackMsg.arg1 = msg.arg1;

                                    // set last packet number, the number is negative sign.
                                    if (callbackMsg.arg1 > 0) {
                                        // A positive part number is negated when this packet ended
                                        // the speech, e.g. part 7 goes out as -7, marking it as
                                        // the last packet.
                                        if (voiceEnded) {
                                            SpeechLog.debugWithTag("xq", "voiceEnded == voiceEnded" + voiceEnded);
                                            callbackMsg.arg1 = -1 * callbackMsg.arg1;
                                        }
                                    }
                                    callbackMsg.sendToTarget();
                                }
                            }
                            // the last packet, handling result queue
                            else if (silentPacket && msg.arg1 < 0) {
                                SpeechLog.debug("handleSilentLastPacket");
                                // A packet the caller marked as last (negative arg1) that yielded
                                // no audio still sends message 5, with a one-byte placeholder
                                // carrying that negative number.
                                int packetNum = msg.arg1;

                                Message msgTmp = callbackHandler.obtainMessage(5);
                                byte[] tmp = new byte[1];
                                msgTmp.obj = tmp;

                                msgTmp.arg1 = packetNum;
                                if (msgTmp.arg1 > 0) {
                                    if (voiceEnded) {
                                        msgTmp.arg1 = -1 * msgTmp.arg1;
                                    }
                                }
                                msgTmp.sendToTarget();

                            } else if (stopRequested) {
                                // tell main thread to send stop flag
                                notifyError(4);
                            } else if (encodeFailed) {
                                // Reached when there was audio to encode but no encoded array came
                                // back; status 4 is reported.
                                notifyError(4);
                            }
                            if (voiceEnded) {
                                // Pending packets are discarded and message 1 is queued, so the
                                // thread shuts down after the end of speech.
                                workerHandler.removeMessages(0);
                                workerHandler.obtainMessage(1).sendToTarget();
                            }
                            break;
                        }

                        case 1: {
                            // get current thread's looper and invoke quit(), so the looper will finish.
                            Looper.myLooper().quit();
                            // quit() lets this message finish; clearing running makes anything
                            // dequeued before the loop stops a no-op, then the encoder is closed
                            // with dspClose before destroy and references are dropped.
                            running = false;

                            vadDetector = null;
                            vadResult = null;
                            speexInterface.dspClose();
                            speexInterface.destroy();
                            speexInterface = null;

                            // remove session workerhandler
                            session.setResultHandler((Handler) null);
                            session = null;
                            callbackHandler = null;
                            workerHandler = null;
                            break;
                        }

                        case 3: {
                            //初始化AGC 模块
                            if (AgcUtil.initAgc(agcMode, agcLevel) < 0) {
                                // A negative initAgc result reports status -1 and leaves
                                // firstAgcBuffer unset.
                                notifyError(-1);
                            }
                            else{
                                //初始化firstAgcBuffer为0长度
                                firstAgcBuffer = new short[0];
                                // A successful init resets the cache to empty, so the first-packet
                                // check starts over.
                                agcInitialized = false;
                                agcApplied = false;
                            }
                            break;
                        }

                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while handling a message is printed and swallowed, so the
                    // looper keeps serving later packets.
                    e.printStackTrace();
                }

            }// end of handleMessage
        };

        // The session gets workerHandler here and posts packets to it; message 3 is queued right
        // after, and Looper.loop() then blocks this thread until case 1 quits it.
        session.setResultHandler(workerHandler);
        workerHandler.obtainMessage(3).sendToTarget();
        Looper.loop();
    }

    /**
     * Replaces the receiver of messages 5, 7 and 11, which starts as the session's work handler.
     */
    public final void setCallbackHandler(Handler handler) {
        this.callbackHandler = handler;
    }

    /**
     * True from the start of run() until message 1 is handled.
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * Sends message 7 with arg1 10 and the status in arg2 (-1 AGC init, -2 AGC processing, 4
     * encoding), only while the session is active.
     */
    private void notifyError(int status) {
        if (callbackHandler != null) {
            if (session != null && session.isActive()) {
                Message msg = callbackHandler.obtainMessage(7);
                msg.arg1 = 10;
                msg.arg2 = status;
                msg.sendToTarget();
            }
        }
    }

    private void notifyAgcState(boolean applied){
        if (callbackHandler != null) {
            if (session != null && session.isActive()) {
                // Message 11 carries the AGC decision boxed as a Boolean in obj.
                Message msg = callbackHandler.obtainMessage(11, applied);

                msg.sendToTarget();
            }
        }
    }
}// end of class AudioProcessor
