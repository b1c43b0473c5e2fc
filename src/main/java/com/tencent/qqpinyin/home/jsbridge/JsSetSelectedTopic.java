package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.TopicInfo;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.jsbridge.core.JsCall;
import com.tencent.qqpinyin.web.jsbridge.core.JsCallFactory;
import com.tencent.qqpinyin.web.jsbridge.core.JsFunction;

import org.greenrobot.eventbus.EventBus;

// JS 方法名：setSelectedTopic(JSON)
//
// JSON 数据结构详见 TopicInfo
//
// Android JsCall 调用名："setSelectedTopic"
//
public class JsSetSelectedTopic extends JsCallFactory {
    @Override
    public JsCall createCall(String id, JsFunction jsFunction) {
        return new JsSetSelectedTopicCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "setSelectedTopic";
    }

    public static class JsSetSelectedTopicCall extends JsCall {

        public JsSetSelectedTopicCall(String name, JsFunction jsFunction) {
            super("setSelectedTopic", name, jsFunction);
        }

        @Override
        public void onCall(String params) {
            TopicInfo info = TopicInfo.fromJson(params);
            EventBus.getDefault().post(info);
            sendResponse(new DataEnvelope(new ValueWrapper("ok")).toJson3());
        }
    }
}
