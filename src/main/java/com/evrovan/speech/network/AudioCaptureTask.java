/*
 * Captures microphone audio on a worker thread and streams it to the session's work handler as
 * short[] sample arrays in message 4. The constructor probes the network through DeviceInfo, sets
 * the session's tag, timeout mode and buffers, and picks a sample rate. run() then calls
 * initRecorder(), starts the static AudioRecord and sends start messages. It loops on reads until
 * the session reports end of speech, the duration limit is reached or a read fails. Errors go out
 * through notifyError as message 7, with arg1 3 and the negative code in arg2.
 */
package com.evrovan.speech.network;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evrovan.speech.framework.RecognitionSession;
import com.evrovan.speech.utils.ErrorLogHelper;
import com.evrovan.speech.utils.SpeechLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * 录音任务类。
 *
 */
public class AudioCaptureTask implements Runnable {

    private int channelConfig;
    private int sampleRate;
    private int audioFormat;
    /**
     * Buffer size in bytes as passed to AudioRecord; initRecorder raises it to at least 4096 and,
     * when the network isn't checked, rounds it up to a whole multiple of sampleRate*4/100.
     */
    private int minBufferSize;

    // Original buffer, fill by audioRecord.read(android)
    private short[] audioBuffer;

    /**
     * Static, so a single recorder is shared by all instances; run() holds the class lock while
     * using it, and releaseRecorder() sets it to null after releasing it.
     */
    private static AudioRecord recorder;
    /**
     * Holds the value returned by AudioRecord.read into a short array, so it counts shorts, not
     * bytes.
     */
    private int bytesRead;

    private RecognitionSession session;
    private Handler handler;

    private DeviceInfo network;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    private Context context;
    /**
     * Mode 1 forces netCode 2 (8000 Hz) and mode 2 forces netCode 3 (16000 Hz); any other value
     * uses the network generation when checkNetwork is set.
     */
    private int mode;

    /**
     * Set in initRecorder when mono was requested but the recorder was opened in stereo; run()
     * then averages each left/right pair into one sample.
     */
    private boolean downmixStereo;
    /**
     * Copy of useNetwork; when false, the network isn't probed, the session tag is "unknown", and
     * initRecorder may turn on regrouping of reads through pendingBuffer.
     */
    private boolean checkNetwork;
    /**
     * run() ends the session once the samples sent reach maxDuration * sampleRate, for example
     * 160000 for a value of 10 at 16000 Hz.
     */
    private int maxDuration;

    /**
     * Holds samples between reads so that each message carries exactly pendingBuffer.length
     * samples; pendingLength counts the valid samples at its start, and usePending is set only
     * when initRecorder had to round the buffer size up.
     */
    private short[] pendingBuffer;
    private int pendingLength;
    private boolean usePending;

    // init result
    private int initResult = 0;

    // device specific
    private String deviceModel;
    /**
     * Matched as a substring of the lowercased Build.MODEL; devices that match skip the
     * stereo-capture attempt in initRecorder.
     */
    private String excludedModel;

    // test mode, play audio file
    private boolean testMode = false;

    /**
     * The session must not be null, since its work handler is read here; its tag and timeout mode
     * are set before its frame size, maximum frame count and buffers, and its sample-rate mode is
     * set last from the chosen rate.
     */
    public AudioCaptureTask(int mode, TelephonyManager telephonyManager,
                            boolean mono, RecognitionSession session, ConnectivityManager conMgr,
                            Context context, boolean useNetwork, int maxDuration) throws IllegalArgumentException {

        this.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        this.sampleRate = 16000;
        this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        this.initResult = 0;
        this.downmixStereo = false;
        this.checkNetwork = true;
        this.maxDuration = 0;
        this.pendingBuffer = null;
        this.pendingLength = 0;
        this.usePending = false;
        this.deviceModel = "";
        this.excludedModel = "nexus";
        this.testMode = false;

        this.mode = mode;
        this.telephonyManager = telephonyManager;
        this.connectivityManager = conMgr;
        this.context = context;
        network = new DeviceInfo(this.telephonyManager, this.connectivityManager, context);
        this.session = session;
        handler = session.getWorkHandler();
        deviceModel = Build.MODEL;
        // The model name is lowercased with a fixed locale, so the excludedModel substring test
        // doesn't depend on the device's language settings.
        if (deviceModel == null) {
            deviceModel = "";
        } else {
            deviceModel = deviceModel.toLowerCase(Locale.UK);
        }

        checkNetwork = useNetwork;
        this.maxDuration = maxDuration;

        // Only a false mono switches to stereo capture; otherwise the config stays mono, and
        // initRecorder may still record in stereo and downmix.
        if (!mono) {
            channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        }

        // netCode stays 0 when the network isn't checked, and 0 maps to 16000 Hz below.
        int netCode = 0;
        if (this.mode == 1) {
            netCode = 2;
        } else if (this.mode == 2) {
            netCode = 3;
        } else {
            if (checkNetwork) {
                netCode = network.getNetworkGeneration();
            }
        }

        if (this.checkNetwork) {
            String netname = network.getNetworkName();
            this.session.setSessionTag(netname);
            // -1: unknown, 0: wifi, 1/2/3: mobile network classes
            int timeoutMode = -1;
            // The name maps "wifi" to 0 and "mobile-N" to a class chosen from N: "mobile-13" gives
            // 3, "mobile-8" gives 2 and "mobile-1" gives 1; null, empty, "unknown" and any other
            // name leave -1.
            if (netname != null) {
                int length = netname.length();
                if (length != 0 && !netname.equals("unknown")) {
                    if (netname.equals("wifi")) {
                        timeoutMode = 0;
                    } else if (length > 7 && netname.substring(0, 7).equals("mobile-")) {
                        // A suffix that isn't a decimal number makes parseInt throw
                        // NumberFormatException, which leaves the constructor as a subtype of
                        // IllegalArgumentException.
                        switch (Integer.parseInt(netname.substring(7, netname.length()), 10)) {
                            case 3:
                            case 5:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 12:
                            case 14:
                            case 15:
                                timeoutMode = 2;
                                break;
                            case 13:
                                timeoutMode = 3;
                                break;
                            default:
                                timeoutMode = 1;
                                break;
                        }
                    }
                }
            }
            this.session.setTimeoutByMode(timeoutMode);
        } else {
            this.session.setSessionTag("unknown");
            this.session.setTimeoutByMode(-1);
        }

        this.session.useShortFrames();

        this.session.recalcMaxFrames();

        this.session.allocateVoiceBuffer();
        this.session.allocateFrameBuffers();

        // Only netCode 0, 2, 3 and 4 yield a rate; any other value gives 0, which makes
        // initRecorder fail with -102 before it creates a recorder.
        int rate;
        switch (netCode) {
            case 0:
                rate = 16000;
                break;
            case 2:
                rate = 8000;
                break;
            case 3:
            case 4:
                rate = 16000;
                break;
            default:
                rate = 0;
                break;
        }
        this.sampleRate = rate;
        // A rate of 0 leaves the session's sample-rate mode unchanged.
        if (this.sampleRate == 16000) {
            this.session.setSampleRateMode(1);
        } else if (this.sampleRate == 8000) {
            this.session.setSampleRateMode(0);
        }
    }

    /**
     * Replaces the handler taken from the session; a null handler makes run() stop after the first
     * read, and notifyError then sends nothing.
     */
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Stops the shared recorder only if it is recording, releases it in the finally block even
     * when stop() throws IllegalStateException, and then clears the static field so that a later
     * call does nothing.
     */
    private static void releaseRecorder() {
        if (recorder != null) {
            try {
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                recorder.release();
            }
            recorder = null;
        }
    }

    /**
     * Returns 0 on success or a negative code: -102 for no sample rate, -103 when no buffer size
     * is available even at 8000 Hz, -100 when the recorder won't initialize, and -104 on
     * IllegalArgumentException. It releases any previous recorder first, and it may lower
     * sampleRate from 16000 to 8000 and set the session's sample-rate mode to match.
     */
    private int initRecorder() {
        releaseRecorder();
        int res = 0;
        if (this.sampleRate == 0) {
            return -102;
        }
        try {
            // For a mono request on a device whose model doesn't contain excludedModel, a valid
            // stereo buffer size selects stereo capture with downmixing; otherwise the size is
            // queried for the configured channel mask.
            if (this.channelConfig == AudioFormat.CHANNEL_IN_MONO && !deviceModel.contains(excludedModel)) {
                this.minBufferSize =
                        AudioRecord.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_IN_STEREO,
                                this.audioFormat);
                if (this.minBufferSize > 0) {
                    downmixStereo = true;
                } else {
                    this.minBufferSize =
                            AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
                }
            } else {
                this.minBufferSize =
                        AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
            }
            // getMinBufferSize returns a non-positive value for unsupported parameters; at 16000
            // Hz, one retry is made at 8000 Hz with channelConfig before giving up with -103.
            if (this.minBufferSize <= 0) {
                if (this.sampleRate == 16000) {
                    this.sampleRate = 8000;
                    this.session.setSampleRateMode(0);
                    this.minBufferSize =
                            AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
                    if (this.minBufferSize <= 0) {
                        return -103;
                    }
                } else {
                    return -103;
                }
            }
            // Sets a floor of 4096 bytes, so a reported size of 1280 becomes 4096.
            if (this.minBufferSize < 4096) {
                this.minBufferSize = 4096;
            }
            // Stereo capture gets twice the bytes, so it holds as many frames as mono would; if
            // that recorder doesn't initialize, a mono recorder replaces it and downmixing is
            // turned off.
            if (downmixStereo) {
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate,
                        AudioFormat.CHANNEL_IN_STEREO, this.audioFormat, this.minBufferSize * 2);
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    releaseRecorder();
                    recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, this.channelConfig,
                            this.audioFormat, this.minBufferSize);
                    downmixStereo = false;
                }
            } else {
                recorder =
                        new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, this.channelConfig,
                                this.audioFormat, this.minBufferSize);
            }
            // A recorder that is still uninitialized at 16000 Hz gets one more attempt at 8000 Hz
            // with the same buffer size.
            if (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                if (this.sampleRate == 16000) {
                    releaseRecorder();
                    this.sampleRate = 8000;
                    this.session.setSampleRateMode(0);
                    recorder =
                            new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, this.channelConfig,
                                    this.audioFormat, this.minBufferSize);
                    if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                        return -100;
                    }
                } else {
                    return -100;
                }
            }
            // Without network checks, the buffer is rounded up to whole blocks of sampleRate*4/100
            // bytes. At 16000 Hz a block is 640, so 4096 gives 6 blocks with 256 left over, is
            // rounded up to 7 blocks = 4480 bytes, and pendingBuffer gets 2240 shorts. When the
            // size already divides evenly, usePending stays false.
            if (!checkNetwork) {
                int sampleInFrame = this.sampleRate * 4 / 100;
                int frames = this.minBufferSize / sampleInFrame;
                if (this.minBufferSize % sampleInFrame != 0) {
                    frames += 1;
                    this.minBufferSize = frames * sampleInFrame;
                    pendingBuffer = new short[this.minBufferSize / 2];
                    usePending = true;
                }
            }
            // audioBuffer is sized in shorts: minBufferSize/2 for 16-bit mono, or minBufferSize
            // for stereo, which matches the doubled stereo byte size.
            if (downmixStereo) {
                audioBuffer = new short[this.minBufferSize];
            } else {
                audioBuffer = new short[this.minBufferSize / 2];
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            res = -104;
        }
        return res;
    }

    /**
     * The whole run holds the class lock, so two tasks never set up or read the shared static
     * recorder at the same time; a second task waits until the first has left its loop.
     */
    @Override
    public void run() {
        // Init audio recorder
        synchronized (AudioCaptureTask.class) {
            if (!testMode) {
                initResult = initRecorder();
                // An init failure is reported and the recorder released only when a handler
                // exists.
                if (initResult != 0 && handler != null) {
                    notifyError(initResult);
                    releaseRecorder();
                    return;
                }
                if (recorder != null) {
                    try {
                        // startRecording() can throw IllegalStateException, which is reported as
                        // -101 after the recorder is released.
                        recorder.startRecording();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        notifyError(-101);
                        releaseRecorder();
                        return;
                    }
                    // Start messages go out only while the session is active; if speech has
                    // already ended, message 7 is sent instead of 1 and, below, message 7 with
                    // arg1 17 instead of 2.
                    if (handler != null && session != null && session.isActive()) {
                        if (session.isEndOfSpeech()) {
                            handler.obtainMessage(7).sendToTarget();
                        } else {
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }

                    int numFrames = 0;
                    int totalRead = 0;

                    SpeechLog.debug("AudioTask sendBeginingMsg");
                    if (handler != null && session != null && session.isActive()) {
                        if (session.isEndOfSpeech()) {
                            SpeechLog.debug(String.format("AudioTask, myMainProcess.getVoiceEnd() is true, on beginning of speech"));
                            handler.obtainMessage(7, 17, -1)
                                    .sendToTarget();
                        } else {
                            handler.obtainMessage(2).sendToTarget();
                        }
                    }

                    // Each pass reads up to audioBuffer.length shorts, blocking until data is
                    // available.
                    while (session != null && audioBuffer != null && !session.isEndOfSpeech() && recorder != null) {
                        bytesRead = recorder.read(audioBuffer, 0, audioBuffer.length);
                        // A read count that is zero, negative (an AudioRecord error code) or
                        // larger than the buffer ends capture with -105.
                        if (audioBuffer == null || bytesRead <= 0 || bytesRead > audioBuffer.length) {
                            if (recorder != null) {
                                notifyError(-105);
                            }
                            break;
                        }

                        short[] voiceToSend = null;
                        // Here the read count is in interleaved shorts, so each left/right pair is
                        // averaged into one sample: 4096 shorts read give 2048 mono samples. The
                        // sum is formed in int, so it can't overflow before it is halved.
                        if (downmixStereo) {
                            // Down mixing
                            int voiceLength = bytesRead / 2;
                            voiceToSend = new short[voiceLength];
                            int voiceIndex = 0;
                            for (int i = 0; i < bytesRead; i += 2) {
                                voiceToSend[voiceIndex++] = (short) ((audioBuffer[i] + audioBuffer[i + 1]) / 2);
                            }
                        } else {
                            // The samples are copied into a fresh array because audioBuffer is
                            // refilled by the next read while the handler thread may still hold
                            // the message.
                            voiceToSend = new short[bytesRead];
                            System.arraycopy(audioBuffer, 0, voiceToSend, 0, bytesRead);
                        }
                        // numFrames counts every read, including reads held back in pendingBuffer,
                        // and is sent as arg1.
                        numFrames++;
                        if (handler == null) {
                            break;
                        } else {
                            Message msg = handler.obtainMessage(4);
                            msg.arg1 = numFrames;
                            // Without regrouping, each read is sent as it is, and totalRead grows
                            // by the number of mono samples.
                            if (!usePending) {
                                msg.obj = voiceToSend;
                                if (downmixStereo) {
                                    totalRead += bytesRead / 2;
                                } else {
                                    totalRead += bytesRead;
                                }
                            } else {

                                // When the held samples plus this read fill pendingBuffer, exactly
                                // pendingBuffer.length samples are sent and the rest is carried
                                // over. With 2240-short blocks, 2000 held and 2000 read, 240 new
                                // samples complete the block and the remaining 1760 move to the
                                // start of pendingBuffer.
                                if (pendingLength + voiceToSend.length >= pendingBuffer.length) {
                                    int needLength = pendingBuffer.length - pendingLength;
                                    short[] curPending = new short[pendingBuffer.length];
                                    System.arraycopy(pendingBuffer, 0, curPending, 0, pendingLength);
                                    System.arraycopy(voiceToSend, 0, curPending, pendingLength, needLength);
                                    pendingLength = pendingLength + voiceToSend.length - pendingBuffer.length;
                                    System.arraycopy(voiceToSend, needLength, pendingBuffer, 0, pendingLength);
                                    msg.obj = curPending;
                                    totalRead += curPending.length;
                                } else {
                                    // A read that doesn't fill the block is only stored, with no
                                    // message sent, unless speech has already ended.
                                    if (!session.isEndOfSpeech()) {
                                        System.arraycopy(voiceToSend, 0, pendingBuffer,
                                                pendingLength, voiceToSend.length);
                                        pendingLength += voiceToSend.length;
                                        continue;
                                    } else {
                                        // flush the pending samples together with the last read
                                        long arrayLength = pendingLength + voiceToSend.length;
                                        // The final message can be shorter than a block.
                                        short[] voiceArray = new short[(int) arrayLength];
                                        System.arraycopy(pendingBuffer, 0, voiceArray, 0, pendingLength);
                                        System.arraycopy(voiceToSend, 0, voiceArray, pendingLength, voiceToSend.length);

                                        pendingLength = 0;

                                        msg.obj = voiceArray;
                                        totalRead += voiceArray.length;
                                    }
                                }
                            }

                            if (session == null) {
                                break;
                            }
                            // Once totalRead reaches the limit, the session is ended and this
                            // message is sent as the last frame, with a negative arg1.
                            if (totalRead >= maxDuration * sampleRate && session.isActive()) {
                                session.endSpeech();
                                msg.arg1 = -msg.arg1;
                                msg.sendToTarget();
                                break;
                            }
                            if (session.isEndOfSpeech() && session.isActive()) {
                                // negative frame number marks the last frame
                                msg.arg1 = msg.arg1 > 0 ? -msg.arg1 : msg.arg1;
                                msg.sendToTarget();
                                break;
                            }
                            // While the session is inactive, frames are dropped, but the loop
                            // keeps reading until end of speech.
                            if (session.isActive()) {
                                msg.sendToTarget();
                            }
                        }
                    }

                    // After the loop, the shared recorder is released and the session and handler
                    // are cleared, so no later message from this task reaches them.
                    releaseRecorder();
                    session = null;
                    handler = null;
                } else if (session != null && session.isActive()) {
                    notifyError(-106);
                }
            } else {
                // test on local
                int testFrames = 0;
                // Test mode reads a bundled WAV asset after skipping its 44-byte header, converts
                // each chunk of up to 4096 bytes in native byte order, and sends it as message 4
                // every 200 ms, with no last-frame marking.
                try {
                    InputStream in = context.getAssets().open("audio/raw_17.wav");
                    byte[] voiceToSend = new byte[4096];
                    int length = 0;
                    // skip the wav header
                    in.skip(44);
                    while ((length = in.read(voiceToSend)) != -1) {
                        byte[] buffer = new byte[length];
                        System.arraycopy(voiceToSend, 0, buffer, 0, length);
                        short[] voice = new short[buffer.length / 2];
                        ByteBuffer.wrap(buffer).order(ByteOrder.nativeOrder()).asShortBuffer().get(voice);

                        Message msg = handler.obtainMessage(4);
                        msg.arg1 = ++testFrames;
                        msg.obj = voice;
                        msg.sendToTarget();

                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 析构函数
     */
    public final void release() {
        // Drops only the telephony manager and the network helper; the recorder is released by
        // run() itself.
        telephonyManager = null;
        network = null;
    }

    // deal with error
    private void notifyError(int code) {
        // Writes the code to the error log with the session's network name and timestamp, then
        // sends it as message 7; nothing is logged or sent when the handler is missing or the
        // session is inactive.
        if (handler != null && session != null && session.isActive()) {
            Message msg = handler.obtainMessage(7);
            msg.arg1 = 3;
            msg.arg2 = code;
            int action = msg.arg1;
            int state = msg.arg2;
            ErrorLogHelper.writeLog(ErrorLogHelper.LOG_FILE, action, session.getNetworkName(), session
                    .getTimestamp(), 0, "audioErrorCode=" + state);
            msg.sendToTarget();
        }
    }
}
