/*
 * Lets the page register for back-press handling. Non-empty JSON becomes a RegisterResult that
 * carries this task as its callback and is posted on EventBus, so a subscriber can answer later.
 * Empty params get an immediate false instead.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.RegisterResult;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

import org.greenrobot.eventbus.EventBus;

//JS 方法名：jsRegisterBackpress(JSON)
//
//Android JsCall 调用名："jsRegisterBackpress"

public class JsRegisterBackpress extends JsHandler {
    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsRegisterBackpressCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsRegisterBackpress";
    }

    public static class JsRegisterBackpressCall extends JsTask {

        public JsRegisterBackpressCall(String name, JsCallback jsFunction) {
            super("jsRegisterBackpress", name, jsFunction);
        }

        @Override
        public void handle(String params) {
            // On this branch no reply is sent here; any answer must come through the attached
            // callback.
            if (!TextUtils.isEmpty(params)) {
                RegisterResult result = RegisterResult.fromJson(params);
                // The callback is set before post, because subscribers can run during the post
                // itself.
                result.setCallback(this);
                EventBus.getDefault().post(result);
            } else {
                respond(new DataEnvelope(new ValueWrapper(false)).toJson());
            }
        }
    }
}
