package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.UrlInfo;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.jsbridge.core.JsCall;
import com.tencent.qqpinyin.web.jsbridge.core.JsCallFactory;
import com.tencent.qqpinyin.web.jsbridge.core.JsFunction;

import org.greenrobot.eventbus.EventBus;

//JS 方法名：jsBack(JSON)
//
//Android JsCall 调用名："jsBack"
public class JsBack extends JsCallFactory {
    @Override
    public JsCall createCall(String id, JsFunction jsFunction) {
        return new JsBackCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsBack";
    }

    public static class JsBackCall extends JsCall {
        public JsBackCall(String name, JsFunction jsFunction) {
            super("jsBack", name, jsFunction);
        }

        @Override
        public void onCall(String params) {
            if (!TextUtils.isEmpty(params)) {
                UrlInfo urlInfo = UrlInfo.fromJson(params);
                EventBus.getDefault().post(urlInfo);
            }
            sendResponse(new DataEnvelope(new ValueWrapper("ok")).toJson3());
        }
    }
}
