/*
 * Collects a picture on the page's behalf. The task reads an aid from the JSON params, passes it
 * to the collect method of the provider obtained for the context, and replies true. Empty params
 * get false instead. The Context handed to the handler is passed into every task it creates,
 * because the provider lookup needs it.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.exp.api.ExpInterface;
import com.tencent.qqpinyin.home.model.AidTokenRequest;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

// 收藏图片的 JS 方法的 Android JsCall 调用名："jsCollectPicture"
//
// - 参数中取 aid
// - 返回：
//  - 参数为空：false
//  - 已收藏：true
//
public class JsCollectPicture extends JsHandler {
    /**
     * Kept for the handler's lifetime and shared with each task it creates.
     */
    private Context context;

    public JsCollectPicture(Context context) {
        this.context = context;
    }

    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsCollectPictureCall(context, id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsCollectPicture";
    }

    public static class JsCollectPictureCall extends JsTask {
        private Context context;

        public JsCollectPictureCall(Context context, String name, JsCallback jsFunction) {
            super("jsCollectPicture", name, jsFunction);
            this.context = context;
        }

        @Override
        public void handle(String params) {
            // A true reply means only that params were non-empty and collect was called. The
            // outcome of collect is not inspected.
            if (!TextUtils.isEmpty(params)) {
                // Only the aid field of the parsed request is used.
                AidTokenRequest aidTokenRequest = AidTokenRequest.fromJson(params);
                ExpInterface.ExpInterfaceProvider.getInstance(context).collect(aidTokenRequest
                        .getAid());
                respond(new DataEnvelope(new ValueWrapper(true)).toJson());
            } else {
                respond(new DataEnvelope(new ValueWrapper(false)).toJson());
            }
        }
    }
}
