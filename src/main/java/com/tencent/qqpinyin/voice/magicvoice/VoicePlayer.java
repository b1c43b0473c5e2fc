package com.tencent.qqpinyin.voice.magicvoice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.evrovan.speech.auth.TokenFetchTask;
import com.evrovan.speech.auth.v1.CreateTokenResponse;
import com.evrovan.speech.core.MagicVoiceEngine;
import com.evrovan.speech.core.MagicVoiceEngineCallback;
import com.evrovan.speech.core.VoiceType;
import com.evrovan.speech.utils.CommonUtil;
import com.evrovan.speech.utils.WavUtil;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.Md5HexUtil;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.voice.api.VoiceSharedPrefs;
import com.tencent.qqpinyin.voice.api.model.MagicVoice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the user's voice and has MagicVoiceEngine turn it into the chosen magic voice, reporting
 * to the owner's Handler: what 2 (arg1 error code, obj message), 7 (obj Float loudness in dB) and
 * 28 (obj ConvertResult). The raw recording is kept, so the same take can be converted again into
 * another voice. play(String, Runnable) plays any of these clips.
 */
public class VoicePlayer implements MagicVoiceEngineCallback {
    private static final int MSG_ERROR = 2;
    private static final int MSG_VOLUME = 7;
    private static final int MSG_CONVERTED = 28;
    private static final int ERROR_NOT_READY = -7;
    /** Lifetime asked for a service token, in seconds. */
    private static final long TOKEN_ALIVE_SECONDS = 24 * 60 * 60;
    /** 16 kHz, 16-bit mono: 32 bytes per millisecond. */
    private static final int BYTES_PER_MS = 32;

    /**
     * One finished conversion: the voice it was made with, the recording it was made from and the
     * text recognised in that recording.
     */
    public static class ConvertResult {
        public int voiceId;
        public String magicId;
        public String magicData;
    }

    private final Context context;
    private final Handler handler;
    private volatile boolean processing;
    private volatile boolean updating;
    private MagicVoice currentVoice;
    private String recordPath;
    private String outputPath;
    private String md5;
    private long duration;
    private FileOutputStream recordOut;

    public VoicePlayer(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    /**
     * Message for an error code; a non-empty message is kept as it is.
     */
    public static String getErrorMessage(int code, String message) {
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        switch (code) {
            case 2:
                return "无网络";
            case 5:
                return "超时";
            case 6:
                return "服务器异常";
            case 7:
                return "IO异常";
            case ERROR_NOT_READY:
                return "变声服务未就绪";
            default:
                return "变声失败";
        }
    }

    public void sendError(int code, String message) {
        handler.obtainMessage(MSG_ERROR, code, 0, getErrorMessage(code, message)).sendToTarget();
    }

    /**
     * True while the service token is valid and the app id and key it was issued for are known.
     */
    public boolean isReady() {
        VoiceSharedPrefs prefs = VoiceSharedPrefs.getInstance(context);
        return !TextUtils.isEmpty(prefs.getMagicVoiceToken())
                && prefs.getMagicVoiceExp() > System.currentTimeMillis()
                && !TextUtils.isEmpty(prefs.getMagicVoiceAppId());
    }

    public boolean isUpdating() {
        return updating;
    }

    public boolean isProcessing() {
        return processing;
    }

    /**
     * Fetches a token unless a valid one is stored or a fetch is running.
     */
    public void prepare() {
        if (!isReady() && !updating) {
            refresh();
        }
    }

    /**
     * Fetches a new service token in the background and stores it with its expiry. Without an app
     * id and key (they come with the voice list) nothing is fetched.
     */
    public void refresh() {
        final VoiceSharedPrefs prefs = VoiceSharedPrefs.getInstance(context);
        final String appId = prefs.getMagicVoiceAppId();
        final String appKey = prefs.getMagicVoiceAppKey();
        if (updating || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return;
        }
        updating = true;
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                new TokenFetchTask(context, TOKEN_ALIVE_SECONDS, appKey, appId, CommonUtil.getUUID(),
                        new TokenFetchTask.TokenFetchListener() {
                            @Override
                            public void onTokenFetchSucc(CreateTokenResponse response) {
                                prefs.setMagicVoiceToken(response.getToken());
                                prefs.setMagicVoiceExp(response.hasEndTime()
                                        ? response.getEndTime().getSeconds() * 1000L
                                        : System.currentTimeMillis() + TOKEN_ALIVE_SECONDS * 1000L);
                                updating = false;
                            }

                            @Override
                            public void onTokenFetchFailed(String errMsg) {
                                updating = false;
                            }
                        }).execute(null);
            }
        });
    }

    /**
     * Converts into the given voice: a new recording from the microphone, or with fromLastRecording
     * the recording of the previous call. The result arrives as message 28.
     */
    public void startConversion(MagicVoice voice, boolean fromLastRecording) {
        if (processing) {
            return;
        }
        if (!isReady()) {
            sendError(ERROR_NOT_READY, "");
            refresh();
            return;
        }
        VoiceSharedPrefs prefs = VoiceSharedPrefs.getInstance(context);
        FileUtils.createDirectory(StorageUtil.getVoiceCacheDir());
        long now = System.currentTimeMillis();
        currentVoice = voice;
        outputPath = StorageUtil.getVoiceCacheDir() + "magic_" + voice.id + "_" + now + ".pcm";
        md5 = null;
        duration = 0;
        MagicVoiceEngine engine = MagicVoiceEngine.getInstance().reset()
                .setCallback(this)
                .setToken(prefs.getMagicVoiceToken())
                .setAppid(prefs.getMagicVoiceAppId())
                .setUUID(CommonUtil.getUUID())
                .setRequestId(CommonUtil.getUUID())
                .setSpeaker(voice.mark)
                .setResponseVoiceType(VoiceType.PCM)
                .setResVoicePath(outputPath);
        if (fromLastRecording && FileUtils.existsNonEmpty(recordPath)) {
            engine.setSourceAudioPath(recordPath);
        } else {
            recordPath = StorageUtil.getVoiceCacheDir() + "record_" + now + ".pcm";
            try {
                recordOut = new FileOutputStream(recordPath);
            } catch (IOException e) {
                sendError(7, "");
                return;
            }
        }
        processing = true;
        engine.start();
    }

    /**
     * Ends the recording; the conversion of what was recorded still completes.
     */
    public void stopRecording() {
        if (processing) {
            MagicVoiceEngine.getInstance().stop();
        }
    }

    /**
     * Drops the running recording or conversion without a result.
     */
    public void stop() {
        if (processing) {
            processing = false;
            MagicVoiceEngine.getInstance().cancel();
            closeRecording();
        }
    }

    public void resetState() {
        recordPath = null;
        outputPath = null;
        md5 = null;
        duration = 0;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Length of the converted clip in milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    @Override
    public void onCaptureVoice(short[] voice, int pkgId) {
        if (!processing) {
            return;
        }
        if (recordOut != null && voice.length > 0) {
            byte[] bytes = new byte[voice.length * 2];
            for (int i = 0; i < voice.length; i++) {
                bytes[2 * i] = (byte) voice[i];
                bytes[2 * i + 1] = (byte) (voice[i] >> 8);
            }
            try {
                recordOut.write(bytes);
            } catch (IOException e) {
                closeRecording();
            }
        }
        if (pkgId < 0) {
            closeRecording();
        } else {
            handler.obtainMessage(MSG_VOLUME, (float) WavUtil.getVoiceDecibel(voice)).sendToTarget();
        }
    }

    @Override
    public void onError(int code, String errDesc) {
        if (!processing) {
            return;
        }
        processing = false;
        closeRecording();
        sendError(code, errDesc);
    }

    @Override
    public void anyThing(int code, String msg) {
    }

    @Override
    public void onFinish(String resVoicePath, String asrRes) {
        if (!processing) {
            return;
        }
        processing = false;
        closeRecording();
        outputPath = resVoicePath;
        duration = new File(resVoicePath).length() / BYTES_PER_MS;
        md5 = Md5HexUtil.fileMd5(resVoicePath);
        ConvertResult result = new ConvertResult();
        result.voiceId = currentVoice.id;
        result.magicId = new File(recordPath).getName();
        result.magicData = asrRes;
        handler.obtainMessage(MSG_CONVERTED, result).sendToTarget();
    }

    @Override
    public void onExternalVoiceEnd() {
    }

    private synchronized void closeRecording() {
        if (recordOut != null) {
            try {
                recordOut.close();
            } catch (IOException ignored) {
            }
            recordOut = null;
        }
    }

    /**
     * Plays a clip in the background: raw 16 kHz mono PCM for ".pcm" files, any other file through
     * MediaPlayer. Cancelling the task stops it; onDone runs on the main thread once it stopped.
     */
    public static AsyncTask play(String path, Runnable onDone) {
        PlayTask task = new PlayTask(path, onDone);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    private static class PlayTask extends AsyncTask<Void, Void, Void> {
        private final String path;
        private final Runnable onDone;

        PlayTask(String path, Runnable onDone) {
            this.path = path;
            this.onDone = onDone;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!FileUtils.existsNonEmpty(path)) {
                return null;
            }
            try {
                if (path.endsWith(".pcm")) {
                    playPcm();
                } else {
                    playMedia();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private void playPcm() throws IOException {
            int minSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
            FileInputStream in = new FileInputStream(path);
            try {
                track.play();
                byte[] buffer = new byte[minSize];
                int n;
                while (!isCancelled() && (n = in.read(buffer)) > 0) {
                    track.write(buffer, 0, n);
                }
            } finally {
                in.close();
                track.stop();
                track.release();
            }
        }

        private void playMedia() throws IOException, InterruptedException {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.prepare();
                player.start();
                while (!isCancelled() && player.isPlaying()) {
                    Thread.sleep(50);
                }
                player.stop();
            } finally {
                player.release();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (onDone != null) {
                onDone.run();
            }
        }

        @Override
        protected void onCancelled() {
            if (onDone != null) {
                onDone.run();
            }
        }
    }
}
