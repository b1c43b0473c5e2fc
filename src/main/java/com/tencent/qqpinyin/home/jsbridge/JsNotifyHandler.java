/*
 * Forwards a JsNotify call from page script to the app as a sticky ScriptCall event on EventBus.
 * The task parses the data, posts it and answers true; empty data posts nothing but still answers
 * true.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ScriptCall;
import com.tencent.qqpinyin.home.model.ValueWrapper;

import org.greenrobot.eventbus.EventBus;

public class JsNotifyHandler extends JsHandler {
    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new JsNotifyTask(data, callback);
    }

    @Override
    public String getName() {
        // Unlike the other handler names in this package, this one begins with a capital J.
        return "JsNotify";
    }

    public static class JsNotifyTask extends JsTask {
        public JsNotifyTask(String data, JsCallback callback) {
            super("JsNotify", data, callback);
        }

        @Override
        public void handle(String data) {
            if (!TextUtils.isEmpty(data)) {
                ScriptCall scriptCall = JsonUtils.fromJsonOrNew(data, ScriptCall.class);
                // Sticky: EventBus keeps the latest ScriptCall, so a subscriber that registers
                // later still receives it.
                EventBus.getDefault().postSticky(scriptCall);
            }
            DataEnvelope<ValueWrapper<Boolean>> respData = new DataEnvelope<>(new ValueWrapper<>(true));
            respond(respData.toJson());
        }
    }
}
