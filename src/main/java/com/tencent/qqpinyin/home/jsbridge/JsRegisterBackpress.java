package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.RegisterResult;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.jsbridge.core.JsCall;
import com.tencent.qqpinyin.web.jsbridge.core.JsCallFactory;
import com.tencent.qqpinyin.web.jsbridge.core.JsFunction;

import org.greenrobot.eventbus.EventBus;

//JS 方法名：jsRegisterBackpress(JSON)
//
//Android JsCall 调用名："jsRegisterBackpress"

public class JsRegisterBackpress extends JsCallFactory {
    @Override
    public JsCall createCall(String id, JsFunction jsFunction) {
        return new JsRegisterBackpressCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsRegisterBackpress";
    }

    public static class JsRegisterBackpressCall extends JsCall {

        public JsRegisterBackpressCall(String name, JsFunction jsFunction) {
            super("jsRegisterBackpress", name, jsFunction);
        }

        @Override
        public void onCall(String params) {
            if (!TextUtils.isEmpty(params)) {
                RegisterResult result = RegisterResult.fromJson(params);
                result.setCallback(this);
                EventBus.getDefault().post(result);
            } else {
                sendResponse(new DataEnvelope(new ValueWrapper(false)).toJson3());
            }
        }
    }
}
