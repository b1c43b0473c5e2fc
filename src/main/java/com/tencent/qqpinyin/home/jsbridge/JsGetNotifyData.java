/*
 * Fetches notification data asynchronously. The task parses the params into a WebViewHolder,
 * attaches its own web view and itself as the callback, and posts the holder as a sticky EventBus
 * event. Because the post is sticky, a subscriber that registers later still receives it. The
 * reply then comes through the attached callback. Only empty params are answered directly, with an
 * empty object.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.WebViewHolder;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.common.view.JsonUtils;

import org.greenrobot.eventbus.EventBus;

public class JsGetNotifyData extends JsHandler {
    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsGetNotifyDataCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsGetNotifyData";
    }

    public static class JsGetNotifyDataCall extends JsTask {

        public JsGetNotifyDataCall(String name, JsCallback jsFunction) {
            super("jsGetNotifyData", name, jsFunction);
        }

        @Override
        public void handle(String params) {
            if (!TextUtils.isEmpty(params)) {
                WebViewHolder webViewHolder = JsonUtils.fromJsonOrNew(params, WebViewHolder.class);
                // Both attachments must be in place before posting, because subscribers can run
                // inside postSticky.
                webViewHolder.setWebView(getWebView());
                webViewHolder.setCallback(this);
                // A sticky post keeps the latest holder in EventBus until it is removed, so a
                // subscriber registered after this call still gets it.
                EventBus.getDefault().postSticky(webViewHolder);
            } else {
                respond("{}");
            }
        }

        @Override
        public boolean isAsync() {
            // 由于 EventBus 异步返回数据
            return true;
        }
    }
}
