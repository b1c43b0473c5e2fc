/*
 * Keeps one shared recorder that turns a fresh microphone take into a default voice and hands the
 * recognised text and converted file to a VoiceRecordListener. Loading the cached voices and
 * loading the voice list each set currentVoice to their first entry, so whichever non-empty result
 * arrives last wins. playDefault passes ensureReady and then starts a VoicePlayer conversion.
 * VoicePlayer reports back through the main-thread handler, which forwards errors and results to
 * the listener.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.util.MainThreadRequestCallback;
import com.tencent.qqpinyin.voice.api.model.MagicVoice;
import com.tencent.qqpinyin.voice.api.model.MagicVoiceResult;
import com.tencent.qqpinyin.voice.api.model.VoiceRecordListener;

import java.util.List;
import java.util.Map;

/**
 * MagicVoice 管理类
 */
public class OriginalVoiceRecorder {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile OriginalVoiceRecorder instance;
    private Context context;
    private VoicePlayer player;
    private MagicVoice currentVoice;
    private VoiceRecordListener listener;

    private OriginalVoiceRecorder() {
        context = AppContextHolder.getInstance().getContext();
        // handler is a field initializer, which runs before this constructor body, so it is
        // already set when the player is given it.
        player = new VoicePlayer(context, handler);
        init();
    }

    public static OriginalVoiceRecorder getInstance() {
        if (instance == null) {
            synchronized (OriginalVoiceRecorder.class) {
                if (instance == null) {
                    instance = new OriginalVoiceRecorder();
                }
            }
        }
        return instance;
    }

    private void init() {
        MagicVoiceManager.getInstance().loadVoiceCache(new MainThreadRequestCallback() {
            @Override
            public void onFailure(Object o) {
                handleException((AppException) o);
            }

            @Override
            public void onSuccess(Object o) {
                handlePair((Pair) o);
            }

            public void handlePair(Pair<List<MagicVoice>, Map<Integer, MagicVoice>> pair) {
                if (!pair.first.isEmpty()) {
                    currentVoice = pair.first.get(0);
                }
            }

            public void handleException(AppException e) {
            }
        });

        MagicVoiceManager.getInstance().loadVoiceList(new MainThreadRequestCallback() {
            @Override
            public void onFailure(Object o) {
                handleException((AppException) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleVoiceList((MagicVoiceResult) o);
            }

            // Refreshing the token here matters because the app id and key that refresh needs come
            // with the voice list; without them refresh fetches nothing.
            public void handleVoiceList(MagicVoiceResult data) {
                if (data.voices != null && !data.voices.isEmpty()) {
                    currentVoice = data.voices.get(0);
                }
                player.refresh();
            }

            public void handleException(AppException e) {
            }
        });
    }

    public void setListener(VoiceRecordListener listener) {
        this.listener = listener;
    }

    /**
     * Always records a new take (fromLastRecording is false); the result arrives later as message
     * 28 on the handler.
     */
    public void playDefault() {
        if (!ensureReady()) return;
        // The id -1 entry borrows the current voice's mark as the speaker, and an empty mark falls
        // back to the fixed one below.
        MagicVoice mv = new MagicVoice();
        mv.id = -1;
        mv.name = "原声";
        mv.mark = currentVoice.mark;
        if (TextUtils.isEmpty(mv.mark)) {
            mv.mark = "speech_peppapig_cartoon";
        }
        player.startConversion(mv, false);
    }

    /**
     * True only with a valid token and a chosen voice; otherwise it reports an error, starts
     * recovery and returns false, so the caller must try again later.
     */
    private boolean ensureReady() {
        if (!player.isReady()) {
            if (listener != null) {
                listener.onError(-7, VoicePlayer.getErrorMessage(-7, ""));
            }
            player.refresh();
            return false;
        }
        // A missing token is checked first, so an app with neither token nor voice reports only
        // -7.
        if (currentVoice != null) {
            return true;
        }

        // Error 3, then the same two loads as init; this call still returns false even if a voice
        // arrives, and the next call can succeed.
        if (listener != null) {
            listener.onError(3, "没有音色");
        }

        MagicVoiceManager.getInstance().loadVoiceCache(new MainThreadRequestCallback() {
            @Override
            public void onFailure(Object o) {
                handleException((AppException) o);
            }

            @Override
            public void onSuccess(Object o) {
                handlePair((Pair) o);
            }

            public void handlePair(Pair<List<MagicVoice>, Map<Integer, MagicVoice>> pair) {
                if (!pair.first.isEmpty()) {
                    currentVoice = pair.first.get(0);
                }
            }

            public void handleException(AppException e) {
            }
        });

        MagicVoiceManager.getInstance().loadVoiceList(new MainThreadRequestCallback() {
            @Override
            public void onFailure(Object o) {
                handleException((AppException) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleVoiceList((MagicVoiceResult) o);
            }

            public void handleVoiceList(MagicVoiceResult data) {
                if (data.voices != null && !data.voices.isEmpty()) {
                    currentVoice = data.voices.get(0);
                }
                player.refresh();
            }

            public void handleException(AppException e) {
            }
        });
        return false;
    }

    /**
     * Ends microphone input only; the conversion of what was recorded still finishes and is
     * delivered.
     */
    public void stop() {
        player.stopRecording();
    }

    /**
     * Bound to the main looper, so every listener callback runs on the main thread. Only what 2
     * and 28 reach the listener; any other code is passed over.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (listener != null) {
                        listener.onError(msg.arg1, (String) msg.obj);
                    }
                    break;
                // magicData carries the recognised text; the path comes from the player, whose
                // onFinish stored it before posting this message.
                case 28:
                    VoicePlayer.ConvertResult result = (VoicePlayer.ConvertResult) msg.obj;
                    if (listener != null) {
                        listener.onReceiveContent(result.magicData, player.getOutputPath());
                    }
                    break;
            }
        }
    };
}
