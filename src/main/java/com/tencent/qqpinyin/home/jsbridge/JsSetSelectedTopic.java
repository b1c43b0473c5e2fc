/*
 * Passes the topic chosen on the page to the app. The params are parsed into a TopicInfo, posted
 * on the default EventBus, and then acknowledged with an ok envelope.
 */
package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.TopicInfo;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

import org.greenrobot.eventbus.EventBus;

// JS 方法名：setSelectedTopic(JSON)
//
// JSON 数据结构详见 TopicInfo
//
// Android JsCall 调用名："setSelectedTopic"
//
public class JsSetSelectedTopic extends JsHandler {
    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsSetSelectedTopicCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "setSelectedTopic";
    }

    public static class JsSetSelectedTopicCall extends JsTask {

        public JsSetSelectedTopicCall(String name, JsCallback jsFunction) {
            super("setSelectedTopic", name, jsFunction);
        }

        @Override
        public void handle(String params) {
            // There is no emptiness check here; whatever params arrive are handed to
            // TopicInfo.fromJson.
            TopicInfo info = TopicInfo.fromJson(params);
            EventBus.getDefault().post(info);
            // The page gets ok as soon as the post returns, whether or not any subscriber acted on
            // the topic.
            respond(new DataEnvelope(new ValueWrapper("ok")).toJson());
        }
    }
}
