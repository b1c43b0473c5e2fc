/*
 * Turns a jsNotifyClientUpdate call from the page into EventBus events for the rest of the client,
 * chosen by the numeric type in the data. Types 1000 and 1001 post a ThemeAlpha, 1002 posts a
 * sticky EmptyPayload built from the nested data, and other types post nothing. The page gets true
 * back in every case, including empty data.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.home.event.ThemeAlpha;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.EmptyPayload;
import com.tencent.qqpinyin.home.model.TypedData;
import com.tencent.qqpinyin.home.model.ValueWrapper;

import org.greenrobot.eventbus.EventBus;

/**
 * 客户端更新
 */
public class JsNotifyClientUpdateHandler extends JsHandler {
    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new JsNotifyClientUpdateTask(data, callback);
    }

    @Override
    public String getName() {
        return "jsNotifyClientUpdate";
    }


    public static class JsNotifyClientUpdateTask extends JsTask {
        public JsNotifyClientUpdateTask(String data, JsCallback callback) {
            super("jsNotifyClientUpdate", data, callback);
        }

        @Override
        public void handle(String data) {
            if (!TextUtils.isEmpty(data)) {
                TypedData typedData = JsonUtils.fromJsonOrNew(data, TypedData.class);
                // Example: {"type":1001} posts a ThemeAlpha whose alpha is 1001, because the type
                // number itself is stored as the alpha value.
                switch (typedData.getType()) {
                    case 1000:
                    case 1001:
                        ThemeAlpha alpha = new ThemeAlpha();
                        alpha.setAlpha(typedData.getType());
                        EventBus.getDefault().post(alpha);
                        break;
                    case 1002:
                        // The nested data is turned back into text with toString and parsed again
                        // as EmptyPayload; without nested data nothing is posted.
                        if(typedData.getData() != null) {
                            EmptyPayload wxMsg = JsonUtils.fromJsonOrNew(typedData.getData().toString(), EmptyPayload.class);
                            // Sticky, so EventBus keeps it and also delivers it to subscribers
                            // that register after the post.
                            EventBus.getDefault().postSticky(wxMsg);
                        }
                        break;
                }
            }
            DataEnvelope<ValueWrapper<Boolean>> respData = new DataEnvelope<>(new ValueWrapper<>(true));
            respond(respData.toJson());
        }
    }

}
