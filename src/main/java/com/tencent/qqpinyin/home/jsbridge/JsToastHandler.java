/*
 * Handles jsToast by posting the parsed ToastInfo on EventBus and answering ok. Before posting,
 * the task overwrites the display text with the current page URL.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ToastInfo;
import com.tencent.qqpinyin.home.model.ValueWrapper;

import org.greenrobot.eventbus.EventBus;

public class JsToastHandler extends JsHandler {
    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new JsToastTask(data, callback);
    }

    @Override
    public String getName() {
        return "jsToast";
    }

    public static class JsToastTask extends JsTask {
        public JsToastTask(String data, JsCallback callback) {
            super("jsToast", data, callback);
        }

        @Override
        public void handle(String data) {
            if (!TextUtils.isEmpty(data)) {
                ToastInfo toastInfo = JsonUtils.fromJsonOrNew(data, ToastInfo.class);
                // Replaces any text that came from the page: the WebView's current URL when one is
                // attached, otherwise an empty string.
                toastInfo.setDisplayText(getWebView() == null ? "" : getWebView().getUrl());
                EventBus.getDefault().post(toastInfo);
            }
            // Sent even for empty data, when nothing is posted.
            DataEnvelope<ValueWrapper<String>> respData = new DataEnvelope<>(new ValueWrapper("ok"));
            respond(respData.toJson());
        }
    }
}
