package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.LinkInfo;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.jsbridge.core.JsCall;
import com.tencent.qqpinyin.web.jsbridge.core.JsCallFactory;
import com.tencent.qqpinyin.web.jsbridge.core.JsFunction;

import org.greenrobot.eventbus.EventBus;

//JS 方法名：jsFinish(JSON)
//
//Android JsCall 调用名："jsFinish"
public class JsFinish extends JsCallFactory {

    @Override
    public JsCall createCall(String id, JsFunction jsFunction) {
        return new JsFinishCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsFinish";
    }

    public static class JsFinishCall extends JsCall {

        public JsFinishCall(String name, JsFunction jsFunction) {
            super("jsFinish", name, jsFunction);
        }

        @Override
        public void onCall(String params) {
            if (!TextUtils.isEmpty(params)) {
                LinkInfo info = LinkInfo.fromJson(params);
                EventBus.getDefault().post(info);
            }
            sendResponse(new DataEnvelope(new ValueWrapper("ok")).toJson3());
        }
    }
}
