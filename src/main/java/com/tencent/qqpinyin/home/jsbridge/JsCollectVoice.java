package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.AidTokenResponse;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.voice.api.VoiceCollectionInterface;
import com.tencent.qqpinyin.web.jsbridge.core.JsCall;
import com.tencent.qqpinyin.web.jsbridge.core.JsCallFactory;
import com.tencent.qqpinyin.web.jsbridge.core.JsFunction;

// 收藏语音的 JS 方法的 Android JsCall 调用名："jsCollectVoice"
//
// - 参数中取 aid
// - 返回：
//  - 参数为空：false
//  - 已收藏：true
//
public class JsCollectVoice extends JsCallFactory {
    private Context context;

    public JsCollectVoice(Context context) {
        this.context = context;
    }

    @Override
    public JsCall createCall(String id, JsFunction jsFunction) {
        return new JsCollectVoiceCall(context, id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsCollectVoice";
    }

    public static class JsCollectVoiceCall extends JsCall {
        private Context context;

        public JsCollectVoiceCall(Context context, String name, JsFunction jsFunction) {
            super("jsCollectVoice", name, jsFunction);
            this.context = context;
        }

        @Override
        public void onCall(String params) {
            if (!TextUtils.isEmpty(params)) {
                AidTokenResponse aidTokenResponse = AidTokenResponse.fromJson(params);
                VoiceCollectionInterface.VoiceCollectionProvider.getInstance(context).collect
                        (aidTokenResponse.getAid());
                sendResponse(new DataEnvelope(new ValueWrapper(true)).toJson3());
            } else {
                sendResponse(new DataEnvelope(new ValueWrapper(false)).toJson3());
            }
        }
    }
}
