/*
 * Forwards the page's close-loading request. Non-empty JSON becomes a ParsedResult, which is
 * posted on the default EventBus. Whatever the indicator does is up to subscribers. The task
 * itself only forwards the data and then acknowledges with an ok envelope.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ParsedResult;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

import org.greenrobot.eventbus.EventBus;

//关闭界面上的菊花图的 JS 方法。
//
//JS 方法名：jsCloseLoading(JSON)
//
//Android JsCall 调用名："jsCloseLoading"
public class JsCloseLoading extends JsHandler {
    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsCloseLoadingCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsCloseLoading";
    }

    public static class JsCloseLoadingCall extends JsTask {
        public JsCloseLoadingCall(String name, JsCallback jsFunction) {
            super("jsCloseLoading", name, jsFunction);
        }

        @Override
        public void handle(String params) {
            // An empty params string posts nothing, but the ok response below still runs.
            if (!TextUtils.isEmpty(params)) {
                ParsedResult parsedResult = ParsedResult.fromJson(params);
                EventBus.getDefault().post(parsedResult);
            }
            // The ok reply goes out right after post returns, whatever the subscribers do with the
            // result.
            respond(new DataEnvelope(new ValueWrapper("ok")).toJson());
        }
    }
}
