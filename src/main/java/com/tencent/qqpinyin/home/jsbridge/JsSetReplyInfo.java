/*
 * Passes reply-target comment details from the page to the app. The params are parsed into a
 * ReplyInfo, posted on the default EventBus for subscribers, and then acknowledged with an ok
 * envelope.
 */
package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ReplyInfo;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

import org.greenrobot.eventbus.EventBus;

/*
App 设置可回复的评论信息的 JS 方法。

 JS 方法名：setReplyInfo(JSON)

 Android JsCall 调用名：setReplyInfo
 */
public class JsSetReplyInfo extends JsHandler {
    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsSetReplyInfoCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "setReplyInfo";
    }

    public static class JsSetReplyInfoCall extends JsTask {

        public JsSetReplyInfoCall(String name, JsCallback jsFunction) {
            super("setReplyInfo", name, jsFunction);
        }

        @Override
        public void handle(String params) {
            // The params are parsed without an emptiness check, unlike several sibling handlers;
            // the result is handed to ReplyInfo.fromJson.
            ReplyInfo info = ReplyInfo.fromJson(params);
            // post can deliver to subscribers before the ok below is sent.
            EventBus.getDefault().post(info);
            respond(new DataEnvelope(new ValueWrapper("ok")).toJson());
        }
    }
}
