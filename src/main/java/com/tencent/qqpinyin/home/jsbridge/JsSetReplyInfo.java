package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ReplyInfo;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.jsbridge.core.JsCall;
import com.tencent.qqpinyin.web.jsbridge.core.JsCallFactory;
import com.tencent.qqpinyin.web.jsbridge.core.JsFunction;

import org.greenrobot.eventbus.EventBus;

/*
App 设置可回复的评论信息的 JS 方法。

 JS 方法名：setReplyInfo(JSON)

 Android JsCall 调用名：setReplyInfo
 */
public class JsSetReplyInfo extends JsCallFactory {
    @Override
    public JsCall createCall(String id, JsFunction jsFunction) {
        return new JsSetReplyInfoCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "setReplyInfo";
    }

    public static class JsSetReplyInfoCall extends JsCall {

        public JsSetReplyInfoCall(String name, JsFunction jsFunction) {
            super("setReplyInfo", name, jsFunction);
        }

        @Override
        public void onCall(String params) {
            ReplyInfo info = ReplyInfo.fromJson(params);
            EventBus.getDefault().post(info);
            sendResponse(new DataEnvelope(new ValueWrapper("ok")).toJson3());
        }
    }
}
