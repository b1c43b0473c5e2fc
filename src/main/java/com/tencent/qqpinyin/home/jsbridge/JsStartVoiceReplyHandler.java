/*
 * Handles jsStartVoiceReply by parsing the data into a PidRequest and posting it on EventBus with
 * the task attached as its callback. No answer is sent here: any answer must come from a
 * subscriber through that callback, and empty data leaves the call unanswered.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.home.model.PidRequest;

import org.greenrobot.eventbus.EventBus;

public class JsStartVoiceReplyHandler extends JsHandler {
    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new JsStartVoiceReplyTask(data, callback);
    }

    @Override
    public String getName() {
        return "jsStartVoiceReply";
    }

    public static class JsStartVoiceReplyTask extends JsTask {
        public JsStartVoiceReplyTask(String data, JsCallback callback) {
            super("jsStartVoiceReply", data, callback);
        }

        @Override
        public void handle(String data) {
            if (!TextUtils.isEmpty(data)) {
                PidRequest pidRequest = PidRequest.fromJson(data);
                // Handing over the task is what lets the subscriber respond later.
                pidRequest.setCallback(this);
                EventBus.getDefault().post(pidRequest);
            }
        }
    }
}
