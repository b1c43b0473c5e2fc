package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ParsedResult;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.jsbridge.core.JsCall;
import com.tencent.qqpinyin.web.jsbridge.core.JsCallFactory;
import com.tencent.qqpinyin.web.jsbridge.core.JsFunction;

import org.greenrobot.eventbus.EventBus;

//关闭界面上的菊花图的 JS 方法。
//
//JS 方法名：jsCloseLoading(JSON)
//
//Android JsCall 调用名："jsCloseLoading"
public class JsCloseLoading extends JsCallFactory {
    @Override
    public JsCall createCall(String id, JsFunction jsFunction) {
        return new JsCloseLoadingCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsCloseLoading";
    }

    public static class JsCloseLoadingCall extends JsCall {
        public JsCloseLoadingCall(String name, JsFunction jsFunction) {
            super("jsCloseLoading", name, jsFunction);
        }

        @Override
        public void onCall(String params) {
            if (!TextUtils.isEmpty(params)) {
                ParsedResult parsedResult = ParsedResult.fromJson(params);
                EventBus.getDefault().post(parsedResult);
            }
            sendResponse(new DataEnvelope(new ValueWrapper("ok")).toJson3());
        }
    }
}
