/*
 * Connects two speech recognizers to a Handler and turns each of their callbacks into a Handler
 * Message with a numeric what code. A CoreControl session handles short utterances. A
 * DictationProcessManager handles long text. The codes are 9 for speech or recording start, 7 for
 * volume, 5 for partial text, 1 for final text, 4 for end of input, 2 for errors (code under
 * "ERROR"), 8 on connect and 23 after a WAV file is written. Call setParams, then
 * startRecognition, which picks the path from the params and the voice-area setting. stop ends
 * listening from state 1, and cancel tears down from state 2. Captured PCM builds up in
 * audioBuffer. When no text came back and isRetryAllowed holds, a timer or an error writes that
 * audio to a WAV file.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;

import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.listener.OutsideCallListener;
import com.evrovan.speech.longasr.api.RecognitionCallback;
import com.evrovan.speech.longasr.api.impl.DictationProcessManager;
import com.evrovan.speech.utils.FileOperator;
import com.evrovan.speech.utils.SpeechDetector;
import com.evrovan.speech.utils.WavUtil;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteOrder;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class CoreVoiceClient implements OutsideCallListener, RecognitionCallback, SpeechEngine {
    private static String TAG;
    public static String tmpWavPath;
    public static String sdcardTmpWavPath;
    /**
     * Read from the settings each time the short path starts and passed into CoreControl; true
     * until then.
     */
    private static boolean saveAudio;
    private boolean isAutoStop = true;
    private boolean isContinuous = true;
    private boolean isCorrectError = false;
    private boolean isLongText;
    private Handler handler;
    /**
     * Set to 1 when listening starts, 2 after stop or end of speech, 0 after a final result or
     * cancel, and 3 after an error; stop acts only in state 1 and cancel only in state 2.
     */
    private int state = 0;
    /**
     * Latest short-path hypothesis, cleared at each speech onset; isRetryAllowed requires it to be
     * empty.
     */
    private String recognizedText = "";
    private int inputMode;
    /**
     * Long-path text: committedText accumulates each segment from onPartial/onResult, partialText
     * holds the latest segment.
     */
    private String committedText;
    private String partialText;
    String logDir;
    String longTextWavPath;
    /**
     * Snapshot of audioBuffer taken before the buffer is reset; writeWavFile reads it on a
     * background thread.
     */
    private byte[] audioData;
    /**
     * Recreated by every startRecognition; cancelSilenceTimer nulls it, which also makes
     * isRetryAllowed false for the rest of the session.
     */
    CountDownTimer silenceTimer;
    String textToCorrect = "";
    final long timeoutMs = 120000L;
    final int idleSampleRate = 0;
    /**
     * Counts setErrorCode reports; onRecordStart resets it to 0.
     */
    int retryCount = 0;
    /**
     * isFinalized makes the end-of-input message 4 go out once per long session; isCancelled
     * blocks later long-path callbacks from reaching the handler.
     */
    private boolean isFinalized = false;
    private boolean isCancelled = false;
    /**
     * Holds 16-bit PCM as little-endian byte pairs; appending stops once it exceeds 5242880 bytes
     * (about 163 s of 16 kHz mono at 32000 bytes/s).
     */
    private final ByteArrayOutputStream audioBuffer = new ByteArrayOutputStream();
    private CoreControl coreControl;
    DictationProcessManager longAsrClient;
    /**
     * Recording cap in seconds; onBeginningOfSpeech turns it into maxSamples.
     */
    private int maxSeconds = 60;
    private int recordedSamples = 0;
    private int maxSamples = -1;
    /**
     * targetSampleRate is the rate the recognizer wants, realSampleRate the rate the recorder
     * delivers, wavSampleRate the rate written into the WAV header; -1 means not yet known.
     */
    private int targetSampleRate;
    private int realSampleRate;
    private int wavSampleRate;
    private int channelCount;
    /**
     * Set while writeWavFile runs so a second call (timer and error path together) returns at
     * once.
     */
    private boolean isWritingWav;
    private Context context;

    public CoreVoiceClient(Context context, Handler handler) {
        this.targetSampleRate = 16000;
        this.realSampleRate = -1;
        this.wavSampleRate = -1;
        this.channelCount = 1;
        this.isWritingWav = false;
        this.context = context;
        this.handler = handler;
        // Builds the log directory from external storage plus a resource path; longTextWavPath
        // sits inside it.
        this.logDir = Environment.getExternalStorageDirectory() + this.context.getResources().getString(R.string.sdcard_log_path) + "/";
        this.longTextWavPath = this.logDir + "longtexttest.wav";
        com.evrovan.speech.utils.AudioSaver.init(null);
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
    }

    @Override
    public final void onBeginningOfSpeech() {
        // Each -1 is a "not yet known" marker that startRecognition sets again, so these values are worked
        // out once per session at the first speech onset.
        if(this.realSampleRate == -1) {
            this.realSampleRate = this.coreControl.getRealSampleRate();
        }
        if(this.maxSamples == -1) {
            // Example: 16000 Hz × 60 s × 1 channel gives a cap of 960000 samples.
            this.maxSamples = this.realSampleRate * this.maxSeconds * this.channelCount;
        }
        if(this.wavSampleRate == -1) {
            // When the device records at 8000 Hz but 16000 is wanted, the saved audio really is
            // 8000 Hz, so the header uses the real rate; otherwise the target rate.
            if(this.realSampleRate == 8000 && this.targetSampleRate == 16000) {
                this.wavSampleRate = this.realSampleRate;
            }
            else {
                this.wavSampleRate = this.targetSampleRate;
            }
        }
        // Clears audio from before the onset so the buffer and the text start empty for this
        // utterance.
        this.audioBuffer.reset();
        this.recognizedText = "";
        this.handler.obtainMessage(9).sendToTarget();
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
        this.handler.obtainMessage(7, Float.valueOf(rmsdB)).sendToTarget();
    }

    @Override
    public final void onBufferReceived(short[] samples) {
        if(samples!=null && samples.length!=0) {
            // Past the 5 MiB limit the buffer is left as is and new samples are dropped.
            if(this.audioBuffer.size()>5242880) {
                return;
            }
            // With two channels, each mono sample is written twice so the data is interleaved
            // left/right.
            if(this.channelCount==2) {
                short[]temp = new short[samples.length*2];
                int idx;
                for(idx=0; idx < samples.length; ++idx) {
                    temp[idx*2]=samples[idx];
                    temp[idx*2+1]=samples[idx];
                }
                samples = temp;
            }
            // Truncates the buffer to the remaining room: with maxSamples 960000 and 959000
            // already counted, a 2048-sample buffer is cut to 1000; after that temp has length 0
            // and nothing is written.
            if(this.recordedSamples+samples.length>this.maxSamples) {
                short[]temp=new short[this.maxSamples-this.recordedSamples];
                for(int i=0; i < temp.length; ++i) {
                    temp[i]=samples[i];
                }
                samples=temp;
                // the cap is reached, later buffers are dropped
                this.recordedSamples+=temp.length;
            }
            else {
                this.recordedSamples+=samples.length;
            }
            // Recorder at 16000 Hz but target 8000 Hz: adjacent pairs are averaged, halving the
            // rate, so 320 samples become 160. An odd-length buffer fails the size check in
            // averageStereoPairs and nothing is written.
            if(this.targetSampleRate==8000 && this.realSampleRate==16000) {
                short[] temp = new short[samples.length/2];
                if(this.averageStereoPairs(samples, temp)==0) {
                    int i;
                    for(i=0; i < temp.length; ++i) {
                        short sample = temp[i];
                        try {
                            // Low byte first, then high byte, so the buffer is little-endian
                            // 16-bit PCM.
                            this.audioBuffer.write(((byte)(sample & 0xFF)));
                            this.audioBuffer.write(((byte)(sample >> 8 & 0xFF)));
                        }
                        catch(Exception unused_ex) {
                        }
                    }
                }
                // Returns so the un-halved samples are not written as well.
                return;
            }

            int i;
            short sample;
            for(i=0; i < samples.length; ++i) {
                sample=samples[i];
                try {
                    this.audioBuffer.write(((byte)(sample & 0xFF)));
                    this.audioBuffer.write(((byte)(sample >> 8 & 0xFF)));
                }
                catch(Exception unused_ex) {
                }
            }
        }
    }

    @Override
    public final void onEndOfSpeech() {
        this.state = 2;
        this.handler.obtainMessage(4).sendToTarget();
        // The snapshot and the retry check must both come before the reset, because isRetryAllowed
        // requires a non-empty buffer.
        this.audioData = this.audioBuffer.toByteArray();
        if(this.isRetryAllowed()) {
            this.silenceTimer.start();
        }
        this.audioBuffer.reset();
    }

    @Override
    public final void onPartResults4OldVersion(Bundle results) {
        // Old-style callbacks send the results Bundle with arg1 0; list-based callbacks send a
        // String with arg1 1, so the receiver tells the two formats apart by arg1.
        Message msg = this.handler.obtainMessage(5);
        msg.arg1 = 0;
        msg.setData(results);
        msg.sendToTarget();
    }

    @Override
    public final void onResults4OldVersion(Bundle results) {
        this.state = 0;
        // The core session is destroyed before the final message goes out.
        this.destroyCore();
        boolean errCorrection = results.getBoolean("is_error_correction", false);
        Message msg = this.handler.obtainMessage(1);
        msg.arg1 = 0;
        msg.setData(results);
        msg.sendToTarget();
    }

    @Override
    public final void onPartResults(List<List<String>> results) {
        // Takes the first hypothesis of the first result list; an empty outer or inner list throws
        // IndexOutOfBoundsException.
        this.recognizedText = results.get(0).get(0);
        Message msg = this.handler.obtainMessage(5);
        msg.arg1 = 1;
        msg.obj = this.recognizedText;
        msg.sendToTarget();
    }

    @Override
    public final void onResults(List<List<String>> results) {
        this.recognizedText = results.get(0).get(0);
        // A real result arrived, so the timer is cancelled and the audio is not written out as a
        // WAV.
        this.cancelSilenceTimer();
        this.state = 0;
        Message msg = this.handler.obtainMessage(1);
        msg.arg1 = 1;
        msg.obj = this.recognizedText;
        msg.sendToTarget();
    }

    @Override
    public final void onQuitQuietly(int errorCode) {
        // Quits like an error, but never takes the WAV retry path.
        this.state = 3;
        this.destroyCore();
        this.sendError(errorCode);
        this.cancelSilenceTimer();
    }

    @Override
    public final void onError(int errorCode) {
        this.state = 3;
        // In input mode 1, error 4 with no text recognized yet is reported as error 6.
        if(this.inputMode==1 && errorCode==4 && this.recognizedText.isEmpty()) {
            errorCode=6;
        }

        // Must run before cancelSilenceTimer: isRetryAllowed needs silenceTimer to be non-null.
        boolean retry = (errorCode==8 || errorCode==4) && this.isRetryAllowed();
        this.cancelSilenceTimer();
        if(retry) {
            this.audioData=this.audioBuffer.toByteArray();
            this.audioBuffer.reset();
            // state is 3 here, so cancel only clears the buffer; writeWavFile stops the recognizer
            // itself before writing.
            this.cancel();
            new Thread() {
                public final void run() {
                    CoreVoiceClient.this.writeWavFile(CoreVoiceClient.this.audioData);
                }
            }.start();
        }
        else {
            // No retry: the session is torn down and the error code goes to the handler as message
            // 2.
            this.destroyCore();
            this.sendError(errorCode);
        }
    }

    @Override
    public final void onClientChoose(int index, int result) {
    }

    @Override
    public final void onClientClick(int index) {
    }

    @Override
    public final void onClientUpdate(int index, int result) {
    }

    @Override
    public final void onAGCEnabled(boolean enabled) {
    }

    @Override
    public final void startRecognition() {
        // Resets the per-session markers so onBeginningOfSpeech works them out again for this
        // session.
        this.recordedSamples = 0;
        this.maxSamples = -1;
        this.realSampleRate = -1;
        this.wavSampleRate = -1;
        // One-shot 3-second timer with ignored 1-second ticks; when it runs out, the latest audio
        // snapshot is written on a new thread so file I/O stays off the callback thread.
        this.silenceTimer = new CountDownTimer(3000, 1000) {
            public final void onTick(long millisUntilFinished) {
            }

            public final void onFinish() {
                new Thread() {
                    public final void run() {
                        CoreVoiceClient.this.writeWavFile(CoreVoiceClient.this.audioData);
                    }
                }.start();
            }
        };
        int voiceMode = SettingsManager.getInstance().getVoiceArea2();
        // Voice areas 1, 2 and 4 always take the short path, whatever setParams requested.
        if(voiceMode == 1 || voiceMode == 2 || voiceMode == 4) {
            this.isLongText = false;
        }

        this.inputMode = voiceMode;
        // Long path: mode 0 and mode 3 each create a client with a different third argument; for
        // any other mode no client is started, though state is still 1.
        if(this.isLongText && !this.isCorrectError) {
            this.state = 1;
            if(voiceMode == 0) {
                this.longAsrClient = new DictationProcessManager(System.currentTimeMillis(), this.context, 0);
                this.longAsrClient.setListener(this);
                this.longAsrClient.start();
            }
            else if(voiceMode == 3) {
                this.longAsrClient = new DictationProcessManager(System.currentTimeMillis(), this.context, 1);
                this.longAsrClient.setListener(this);
                this.longAsrClient.start();
            }

            // Both accumulators start empty so onText and onPartial build only this session's
            // text.
            this.partialText = "";
            this.committedText = "";
        }
        else {
            try {
                CoreVoiceClient.saveAudio = SettingsManager.getInstance().isVoiceWhisper();
                String pkgname = ExpressionInputController.getEditorInfo().packageName;
                int imeOptions = ExpressionInputController.getEditorInfo().imeOptions & 1073742079;
                int inputType = ExpressionInputController.getEditorInfo().inputType;
                // Turns the input type into one code: for the text class (1), a listed variation
                // replaces it (email address, 32, gives 32); classes 0, 2, 3 and 4 stay as they
                // are; any other class becomes 0.
                int inputClass = inputType & InputType.TYPE_MASK_CLASS;
                int variation = inputType & InputType.TYPE_MASK_VARIATION;
                switch (inputClass)
                {
                case 0:
                case 2:
                case 3:
                case 4:
                    break;
                case 1:
                    switch (variation)
                    {
                    case 16:
                    case 32:
                    case 48:
                    case 64:
                    case 80:
                    case 96:
                    case 112:
                    case 128:
                    case 144:
                    case 160:
                    case 176:
                    case 192:
                    case 208:
                    case 224:
                        inputClass = variation;
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    inputClass = 0;
                    break;
                }

                String logPathStr = StorageUtils.getRootPath() + this.context.getResources().getString(R.string.sdcard_log_path) + "/";

                this.coreControl = new CoreControl(voiceMode, 5, 0, 1, 0, 0, 0, 0, 2, "", this.context, this.isAutoStop, logPathStr, 
                    this.isContinuous, true, 60, "http://speech.evrovan.com/index.cgi", "gbk", CoreVoiceClient.saveAudio, this.isCorrectError);
                // The listener is registered and state set to 1 before listening starts, so early
                // callbacks reach this object in the right state.
                this.coreControl.setRecognizingListener(this);
                this.state = 1;
                this.coreControl.setEditorInfo(pkgname, imeOptions, inputClass);
                this.coreControl.startListening(this.isCorrectError, this.textToCorrect);
            }
            catch(Exception e)
            {
                // Any exception while reading editor info or building the session is reported as
                // error 9.
                this.sendError(9);

            }
        }
    }

    @Override
    public final void stop() {
        if(this.state==1) {
            this.state = 2;
            // Short path: stopListening only asks the core to stop; the final text or error still
            // arrives through the callbacks.
            if(!this.isLongText) {
                if(this.coreControl != null) {
                    this.coreControl.stopListening();
                }
                return;
            }
            if (this.longAsrClient != null) {
                this.longAsrClient.stop();
                // isFinalized makes sure the end-of-input message goes out once, even if stop,
                // setState or finishLongAsr also run.
                if (!this.isFinalized) {
                    this.handler.obtainMessage(4).sendToTarget();
                    this.isFinalized = true;
                    if (this.isRetryAllowed()) {
                        this.silenceTimer.start();
                    }
                }
            }
        }
    }

    @Override
    public final void cancel() {
        // The buffer is always cleared; the rest runs only when the session is in state 2.
        this.audioBuffer.reset();
        if(this.state==2) {
            this.state = 0;
            this.cancelSilenceTimer();
            if(!this.isLongText) {
                this.stopCoreRecognition();
                return;
            }
            this.finishLongAsr();
        }
    }

    /**
     * Stops and releases the long-path client and sets isCancelled, so every callback that checks
     * it does nothing from then on; message 4 is sent unless it went out already.
     */
    private void finishLongAsr() {
        if(this.longAsrClient != null) {
            this.longAsrClient.stop();
            this.longAsrClient.release();
            this.isCancelled = true;
            if(!this.isFinalized) {
                this.handler.obtainMessage(4).sendToTarget();
                this.isFinalized = true;
            }
        }
    }

    private void stopCoreRecognition() {
        if(this.coreControl != null) {
            this.destroyCore();
        }
    }

    /**
     * Synchronized and null-checked because both callbacks and the WAV thread call it; a second
     * call does nothing.
     */
    private synchronized void destroyCore() {
        if(this.coreControl != null) {
            this.coreControl.destroy();
            this.coreControl = null;
        }
    }

    /**
     * Nulling the timer after cancelling keeps later isRetryAllowed checks false and prevents a
     * second cancel.
     */
    private synchronized void cancelSilenceTimer() {
        if(this.silenceTimer != null) {
            this.silenceTimer.cancel();
            this.silenceTimer = null;
        }
    }

    @Override
    public final void connect(Handler handler) {
        this.handler = handler;
        this.handler.obtainMessage(8).sendToTarget();
    }

    @Override
    public final void setParams(Bundle params) {
        // A null Bundle restores the same defaults the keyed lookups below fall back to.
        if(params == null) {
            this.isAutoStop = true;
            this.isContinuous = true;
            this.isCorrectError = false;
            this.isLongText = false;
            SpeechDetector.setDurationThreshold(5.0);
            SpeechDetector.setEnergyThreshold(2.0);
            this.textToCorrect = "";
            return;
        }

        this.isAutoStop = params.getBoolean("isAutoStop", true);
        this.isContinuous = params.getBoolean("isContinuous", true);
        this.isCorrectError = params.getBoolean("isCorrectError", false);
        // Bundle.getString returns null when the key is absent, so textToCorrect can be null here.
        this.textToCorrect = params.getString("TextNeedCorrect");
        this.isLongText = params.getBoolean("isLongText", false);
        // BeginWaitTime (default 5 s) sets the duration threshold and EndWaitTime (default 2 s)
        // the energy threshold.
        double beginWaitSeconds = params.getDouble("BeginWaitTime", 5);
        double endWaitSeconds = params.getDouble("EndWaitTime", 2);
        SpeechDetector.setDurationThreshold(beginWaitSeconds);
        SpeechDetector.setEnergyThreshold(endWaitSeconds);
    }

    @Override
    public void loadModel() {
    }

    /**
     * Writes the contacts as recognizer word lists: one name per line into names, one number per
     * line into phones, and "name:number,number" per line into list.
     */
    public static void generateContacts(java.util.Map<String, String[]> contacts, StringBuilder names,
                                        StringBuilder phones, StringBuilder list) {
        for (java.util.Map.Entry<String, String[]> entry : contacts.entrySet()) {
            names.append(entry.getKey()).append('\n');
            list.append(entry.getKey()).append(':');
            String[] numbers = entry.getValue();
            // A null number array gives a bare "name:" line. Example: {"Ann": ["1","2"]} gives
            // names "Ann\n", phones "1\n2\n", list "Ann:1,2\n".
            for (int i = 0; numbers != null && i < numbers.length; i++) {
                phones.append(numbers[i]).append('\n');
                list.append(i == 0 ? "" : ",").append(numbers[i]);
            }
            list.append('\n');
        }
    }

    /**
     * Maps an error code to a fixed user-facing string: codes 1, 2 and 11–14 share one string, 3
     * and 15 another, 4 and 8 another, and unlisted codes fall to the default.
     */
    public static String getErrorMessage(int errorCode) {
        String res;
        switch(errorCode) {
            case 0: {
                res = "\u8BF7\u957F\u6309\u8BF4\u8BDD";
                break;
            }
            case 1:
            case 2:
            case 11:
            case 12:
            case 13:
            case 14: {
                res = "\u7F51\u7EDC\u8FDE\u63A5\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC";
                break;
            }
            case 3:
            case 15: {
                res = "\u97F3\u9891\u95EE\u9898\uFF0C\u8BF7\u5F00\u542F\u5F55\u97F3\u6743\u9650";
                break;
            }
            case 4:
            case 8: {
                res = "\u670D\u52A1\u5668\u7E41\u5FD9,\u8BF7\u91CD\u8BD5";
                break;
            }
            case 6: {
                res = "\u672A\u68C0\u6D4B\u5230\u58F0\u97F3";
                break;
            }
            case 7: {
                res = "\u65E0\u5339\u914D\u7ED3\u679C";
                break;
            }
            case 9: {
                res = "\u6743\u9650\u53D7\u9650\uFF0C\u8BF7\u5F00\u542F\u5F55\u97F3\u6743\u9650";
                break;
            }
            default: {
                res = "\u672A\u77E5\u9519\u8BEF\uFF0C\u8BF7\u5F00\u542F\u5F55\u97F3\u6743\u9650";
                break;
            }
        }

        return res;
    }

    public static int mapErrorCode(int errorCode, int mode) {
        // Starts at 4, so code 0 maps to 4, as do code 6 in mode 3 and code 7 in mode 3.
        int res = 4;
        switch(errorCode) {
            case 0: {
                break;
            }
            case 1:
            case 2:
            case 11:
            case 12:
            case 13:
            case 14: {
                res = 11;
                break;
            }
            case 3: {
                res = 16;
                break;
            }
            case 4:
            case 8: {
                res = 14;
                break;
            }
            case 6: {
                // Code 6 maps to 12 in mode 2, to 10 in modes other than 2 and 3, and stays 4 in
                // mode 3.
                if(mode == 2) {
                    res = 12;
                }
                else if(mode != 3) {
                    res = 10;
                }
                break;
            }
            case 7: {
                if(mode != 3) {
                    res = 12;
                }
                break;
            }
            case 9: {
                res = 15;
                break;
            }
            // Unlisted codes, 15 among them, map to 10.
            default: {
                res = 10;
                break;
            }
        }

        return res;
    }

    @Override
    public final void disconnect() {
        // Only the timer is cancelled; a running recognizer is left alone.
        this.cancelSilenceTimer();
    }

    /**
     * Null or empty results come back unchanged. Other results are trimmed and then shaped by
     * mode; modes other than 0, 1 and 3 only trim.
     */
    public static String formatResult(String previousText, String resultText, int mode) {
        String newRes;
        if(resultText != null && resultText.length() != 0) {
            newRes = resultText.trim();
            switch(mode) {
                case 0: {
                    // When either editor check returns true, one trailing '.' or '。' is dropped.
                    if((ExpressionInputController.isWeixinEditor() || ExpressionInputController.isQqEditor()) && newRes.substring(newRes.length() - 1).matches("[.\u3002]")) {
                        newRes = newRes.substring(0, newRes.length() - 1);
                    }

                    // Adds a comma when the previous text doesn't end in punctuation: with
                    // previous "hello" and result "world", voice area 0 gives "，world", other
                    // areas ",world".
                    if(previousText.length() <= 0 || previousText.substring(previousText.length() - 1).matches("[`~!@#$%^&*(+=|{\':;\',\\[\\].</?~\uFF01@#\uFFE5%\u2026&;*\uFF08\u2014\u2014+|{\u3010\u2018\uFF1B\uFF1A\u201D\u201C\u2019\u3002\uFF0C\u3001\uFF1F|-]")) {
                    }
                    else {
                        int voiceType = SettingsManager.getInstance().getVoiceArea2();
                        if(voiceType == 0 || voiceType == 1 || voiceType == 4) {
                            newRes = '\uFF0C' + newRes;
                        }
                        else {
                            newRes = ',' + newRes;
                        }
                    }
                    break;
                }
                case 1: {
                    // Mode 1 drops a single trailing punctuation character from the class.
                    if(newRes.substring(newRes.length() - 1).matches("[`~!@#$%^&*(+=|{\':;\',\\[\\].</?~\uFF01@#\uFFE5%\u2026&;*\uFF08\u2014\u2014+|{\u3010\u2018\uFF1B\uFF1A\u201D\u201C\u2019\u3002\uFF0C\u3001\uFF1F|-]")) {
                        newRes = newRes.substring(0, newRes.length() - 1);
                    }
                    break;
                }
                case 3: {
                    String regEx = "[`~!@#$%^&*()+=|{}\':;\',\\[\\].<>/?~\uFF01@#\uFFE5%\u2026&;*\uFF08\uFF09\u2014\u2014+|{}\u3010\u3011\u2018\uFF1B\uFF1A\u201D\u201C\u2019\u3002\uFF0C\u3001\uFF1F|-]+";
                    // Each run of punctuation becomes one space and a trailing space is ensured:
                    // "a,b." becomes "a b ".
                    newRes = newRes.replaceAll(regEx, " ");
                    if(!newRes.endsWith(" ")) {
                        newRes = newRes + " ";
                    }
                    break;
                }
            }
        }
        else {
            newRes = resultText;
        }

        return newRes;
    }

    @Override
    public final void onRecordStart() {
        // Long-path session start: clears the finalize and cancel flags and the buffer, sends
        // message 9 and zeroes retryCount.
        this.state = 1;
        this.isFinalized = false;
        this.isCancelled = false;
        this.audioBuffer.reset();
        this.handler.obtainMessage(9).sendToTarget();
        this.retryCount = 0;
    }

    @Override
    public final void release() {
        // Only after finalization: with no committed text it reports error 7. Otherwise it emits
        // the final result with an empty tail, and mode 3 uses onPartial.
        if(!this.isCancelled) {
            if(this.isFinalized) {
                if(this.committedText.isEmpty()) {
                    this.sendError(7);
                    this.cancelSilenceTimer();
                }
                else {
                    if (this.inputMode == 3) {
                        this.onPartial("", true);
                    } else {
                        this.onResult("", true);
                    }
                }
            }
        }
    }

    @Override
    public final void setVolume(float volume) {
        // Forwarded as message 7, the same as onRmsChanged.
        this.handler.obtainMessage(7, Float.valueOf(volume)).sendToTarget();
    }

    @Override
    public final void setErrorCode(int errorCode) {
        if(!this.isCancelled) {
            ++this.retryCount;
            this.state = 3;
            // isFinalized is set before finishLongAsr so that it doesn't also send end-of-input
            // message 4.
            this.isFinalized = true;
            int retVal;
            // -30000 becomes 6; -20000 or -40000 becomes 1; any other value becomes -1.
            if(errorCode == -30000) {
                retVal = 6;
            }
            else if(errorCode != -20000 && errorCode != -40000) {
                retVal = -1;
            }
            else {
                retVal = 1;
            }

            this.sendError(retVal);
            this.cancelSilenceTimer();
            this.finishLongAsr();
        }
    }

    @Override
    public final void onTranslatedText(String text) {
        if(!this.isCancelled) {
            // Shows committed text plus the current segment without committing it.
            this.partialText = text;
            Message msg = this.handler.obtainMessage(5);
            msg.arg1 = 1;
            msg.obj = this.committedText + this.partialText;
            msg.sendToTarget();
        }
    }

    @Override
    public final void onText(String text) {
        // partialText is updated even after cancellation; an empty segment sends nothing and
        // leaves the timer running.
        this.partialText = text;
        if(!this.isCancelled && !this.partialText.isEmpty()) {
            this.cancelSilenceTimer();
            Message msg = this.handler.obtainMessage(5);
            msg.arg1 = 1;
            // Example: committed "hello " and segment "wor" display as "hello wor".
            msg.obj = this.committedText + this.partialText;
            msg.sendToTarget();
        }
    }

    @Override
    public final void onPartial(String text, boolean isFinal) {
        if(!this.isCancelled) {
            this.partialText = text;
            // Appends the segment; a non-empty total goes out as message 5, or as final message 1
            // when isFinal, and an empty final total is error 7.
            this.committedText += this.partialText;
            if(this.committedText.isEmpty()) {
                if(isFinal) {
                    this.sendError(7);
                    this.cancelSilenceTimer();
                }
            }
            else {
                this.cancelSilenceTimer();
                if(isFinal) {
                    this.state = 0;
                    Message msg = this.handler.obtainMessage(1);
                    msg.arg1 = 1;
                    msg.obj = this.committedText;
                    msg.sendToTarget();
                }
                else {
                    Message msg = this.handler.obtainMessage(5);
                    msg.arg1 = 1;
                    msg.obj = this.committedText;
                    msg.sendToTarget();
                }
            }
        }
    }

    @Override
    public final void onResult(String text, boolean isFinal) {
        this.partialText = text;
        // Unlike onPartial(String, boolean), the segment is added even after the session is cancelled.
        // Only the messages are held back.
        this.committedText += this.partialText;
        if(!this.isCancelled) {
            if(this.committedText.isEmpty()) {
                if(isFinal) {
                    this.sendError(7);
                    this.cancelSilenceTimer();
                }
            }
            else {
                this.cancelSilenceTimer();
                if(isFinal) {
                    this.state = 0;
                    Message msg = this.handler.obtainMessage(1);
                    msg.arg1 = 1;
                    msg.obj = this.committedText;
                    msg.sendToTarget();
                }
                else {
                    Message msg = this.handler.obtainMessage(5);
                    msg.arg1 = 1;
                    msg.obj = this.committedText;
                    msg.sendToTarget();
                }
            }
        }
    }

    @Override
    public final void feedAudio(short[] samples) {
        if(samples == null || samples.length == 0) {
            return;
        }
        if(this.audioBuffer.size() > 5242880) {
            return;
        }
        int length = samples.length;
        int idx;
        for(idx = 0; idx < length; ++idx) {
            int sample = samples[idx];
            try {
                this.audioBuffer.write(((byte)(sample & 0xFF)));
                this.audioBuffer.write(((byte)(sample >> 8 & 0xFF)));
            }
            catch(Exception unused_ex) {
            }
        }
    }

    @Override
    public final void onSpeechBegin() {
        if(!this.isCancelled) {
            if(this.isFinalized) {
                if(this.committedText.isEmpty()) {
                    // Same flow as release(), but an empty session is reported as error 6, not 7.
                    this.sendError(6);
                    this.cancelSilenceTimer();
                }
                else {
                    if (this.inputMode == 3) {
                        this.onPartial("", true);
                    } else {
                        this.onResult("", true);
                    }
                }
            }
        }
    }

    @Override
    public final void setState(int result) {
        if(!this.isCancelled) {
            // Snapshot before the reset, which isRetryAllowed also needs non-empty for the timer
            // check.
            this.audioData = this.audioBuffer.toByteArray();
            // A non-zero result is reported as error 3; zero starts the retry timer once, only if
            // not yet finalized.
            if(result != 0) {
                this.sendError(3);
                this.cancelSilenceTimer();
            }
            else if(!this.isFinalized && this.isRetryAllowed()) {
                this.silenceTimer.start();
            }
            this.audioBuffer.reset();

            this.isFinalized = true;
        }
    }

    private boolean isRetryAllowed() {
        boolean res;
        // True only while the timer exists, no short-path text has arrived, error correction is
        // off, audio is buffered, input mode is 0, and an offline service or plugin model is
        // present.
        if(this.silenceTimer != null && this.recognizedText.isEmpty() && !this.isCorrectError && this.audioBuffer.size() != 0 && (this.inputMode == 0) && (SpeechEngineManager.offlineServiceInstalled || SpeechEngineManager.pluginModelPresent)) {
            res = true;
        }
        else {
            res = false;
        }

        return res;
    }

    /**
     * Requires target to be exactly half of source; otherwise returns -1 and writes nothing.
     * Integer division truncates toward zero: (3+4)/2 = 3, (-3+-4)/2 = -3.
     */
    private synchronized int averageStereoPairs(short[] source, short[] target) {
        int res;
        if(source != null && source.length != 0 && (target != null) && target.length * 2 == source.length) {
            int i;
            for(i = 0; i < target.length; ++i) {
                target[i] = ((short)((source[i * 2] + source[i * 2 + 1]) / 2));
            }

            res = 0;
        }
        else {
            res = -1;
        }

        return res;
    }

    private void sendError(int errorCode) {
        // Errors reach the handler as message 2 with the code under the "ERROR" key.
        Message msg = this.handler.obtainMessage(2);
        Bundle bundle = new Bundle();
        bundle.putInt("ERROR", errorCode);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    public final void writeWavFile(byte[] data) {
        if(this.isWritingWav) {
            return;
        }
        // The active recognizer is stopped before its audio is written.
        if(this.isLongText) {
            this.finishLongAsr();
        }
        else {
            this.stopCoreRecognition();
        }

        this.isWritingWav = true;
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b569", 1);
        FileOutputStream ous = null;
        // Any existing file or directory at the path is deleted and replaced by a fresh empty
        // file.
        FileOperator.createDirectory(CoreVoiceClient.tmpWavPath, true, false);

        File file = new File(CoreVoiceClient.tmpWavPath);
        try {
            if(!file.exists()) {
                file.createNewFile();
            }
            else {
                if(file.isFile()) {
                    FileOperator.deleteFile(file);
                }
                else {
                    FileOperator.deleteDir(file);
                }

                file.createNewFile();
            }

            ous = new FileOutputStream(file);
            // Header rate and channel count come from this session's settings; the data bytes are
            // already little-endian PCM.
            WavUtil.constructWav(ous, ByteOrder.nativeOrder(), data, this.wavSampleRate, this.channelCount);
            ous.flush();
            ous.close();

            // Message 23 goes out only on success; on failure the stream is closed and nothing is
            // sent.
            this.handler.obtainMessage(23).sendToTarget();
        }
        catch(Exception e) {
            e.printStackTrace();
            if(ous != null) {
                try {
                    ous.close();
                }
                catch(Exception ee) {
                    ee.printStackTrace();
                }
            }
        }

        // Cleared on both success and failure, so a later write can run.
        this.isWritingWav = false;
    }

    static {
        CoreVoiceClient.TAG = "VoiceClient";
        // Both WAV paths sit under the same log folder: one under the storage helper's root, one
        // under external storage.
        CoreVoiceClient.tmpWavPath = StorageUtils.getRootPath() + "/Tencent/QQInput/Log/voice_tmp.wav";
        CoreVoiceClient.sdcardTmpWavPath = Environment.getExternalStorageDirectory() + "/Tencent/QQInput/Log/voice_tmp.wav";
        CoreVoiceClient.saveAudio = true;
    }


}
