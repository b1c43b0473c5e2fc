/*
 * Handles jsShowKeyboard by posting an EmptyHolder event on EventBus and answering ok. The call's
 * data is not read; showing the keyboard is left to whatever subscribes to EmptyHolder.
 */
package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.EmptyHolder;
import com.tencent.qqpinyin.home.model.ValueWrapper;

import org.greenrobot.eventbus.EventBus;

public class JsShowKeyboardHandler extends JsHandler {
    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new JsShowKeyboardTask(data, callback);
    }

    @Override
    public String getName() {
        return "jsShowKeyboard";
    }

    public static class JsShowKeyboardTask extends JsTask {
        public JsShowKeyboardTask(String data, JsCallback callback) {
            super("jsShowKeyboard", data, callback);
        }

        /**
         * Answers ok right after the post, so the page is not told whether any subscriber acted.
         */
        @Override
        public void handle(String s) {
            EventBus.getDefault().post(new EmptyHolder());
            DataEnvelope<ValueWrapper<String>> respData = new DataEnvelope<>(new ValueWrapper("ok"));
            respond(respData.toJson());
        }
    }
}
