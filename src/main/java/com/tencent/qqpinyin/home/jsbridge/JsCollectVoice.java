/*
 * Collects a voice item on the page's behalf. The task parses the JSON params, takes the aid,
 * calls collect on the voice collection provider obtained for the context, and replies true. Empty
 * params get false. The handler's Context is passed into every task it creates, because the
 * provider lookup needs it.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.AidTokenResponse;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.voice.api.VoiceCollectionInterface;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

// 收藏语音的 JS 方法的 Android JsCall 调用名："jsCollectVoice"
//
// - 参数中取 aid
// - 返回：
//  - 参数为空：false
//  - 已收藏：true
//
public class JsCollectVoice extends JsHandler {
    /**
     * Kept for the handler's lifetime and shared with each task it creates.
     */
    private Context context;

    public JsCollectVoice(Context context) {
        this.context = context;
    }

    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsCollectVoiceCall(context, id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsCollectVoice";
    }

    public static class JsCollectVoiceCall extends JsTask {
        private Context context;

        public JsCollectVoiceCall(Context context, String name, JsCallback jsFunction) {
            super("jsCollectVoice", name, jsFunction);
            this.context = context;
        }

        @Override
        public void handle(String params) {
            // A true reply means only that params were non-empty and collect was called. The
            // result of collect is not checked.
            if (!TextUtils.isEmpty(params)) {
                // Only the aid field of the parsed object is used here.
                AidTokenResponse aidTokenResponse = AidTokenResponse.fromJson(params);
                VoiceCollectionInterface.VoiceCollectionProvider.getInstance(context).collect
                        (aidTokenResponse.getAid());
                respond(new DataEnvelope(new ValueWrapper(true)).toJson());
            } else {
                respond(new DataEnvelope(new ValueWrapper(false)).toJson());
            }
        }
    }
}
