/*
 * Plays an audio URL from the page with MediaPlayer. The task parses a WebLink, prepares the
 * player asynchronously, starts playback once it is prepared, and on completion sends the same
 * WebLink back and releases the player. A separate ok envelope goes out right after preparation is
 * started.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.home.model.WebLink;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

import java.io.IOException;

//App 播放语音，并在播放完成后回调页面。
//
//JS 方法名：playAudio(JSON)
//
//参数 JSON 数据内容和播放完成后回调的数据内容相同，均为 WebLink 类的结构。
//
//Android JsCall 调用名："playAudio"
//
public class JsPlayAudio extends JsHandler {
    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsPlayAudioCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "playAudio";
    }

    public static class JsPlayAudioCall extends JsTask {

        public JsPlayAudioCall(String name, JsCallback jsFunction) {
            super("playAudio", name, jsFunction);
        }

        @Override
        public void handle(String params) {
            final WebLink link = WebLink.fromJson(params);
            // An empty URL returns at once without sending any reply.
            if (TextUtils.isEmpty(link.getUrl())) {
                return;
            }
            // Each call creates its own player. It is released either on completion or when
            // setDataSource throws IOException.
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(3);
            try {
                mediaPlayer.setDataSource(link.getUrl());
                // start waits for onPrepared because prepareAsync returns before the stream is
                // ready.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.prepareAsync();
                // This listener is registered after prepareAsync, but still before playback can
                // begin, because start only runs in onPrepared.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Completion echoes the original link back in an envelope, so the page can
                        // tell which clip ended.
                        respond(new DataEnvelope(link).toJson());
                        mediaPlayer.release();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
            }

            // This ok is sent whether or not setDataSource succeeded.
            respond(new DataEnvelope(new ValueWrapper("ok")).toJson());
        }
    }
}
