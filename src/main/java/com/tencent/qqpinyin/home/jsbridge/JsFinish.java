/*
 * Bridge handler for jsFinish. Each task turns non-empty page JSON into a LinkInfo and posts it on
 * the default EventBus. Acting on that link is left to subscribers. The page always receives an ok
 * envelope, even when params are empty.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.LinkInfo;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

import org.greenrobot.eventbus.EventBus;

//JS 方法名：jsFinish(JSON)
//
//Android JsCall 调用名："jsFinish"
public class JsFinish extends JsHandler {

    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsFinishCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsFinish";
    }

    public static class JsFinishCall extends JsTask {

        public JsFinishCall(String name, JsCallback jsFunction) {
            // The fixed action name is passed first. The caller's task id arrives as name.
            super("jsFinish", name, jsFunction);
        }

        @Override
        public void handle(String params) {
            // Empty params post nothing, but the reply below is still sent.
            if (!TextUtils.isEmpty(params)) {
                LinkInfo info = LinkInfo.fromJson(params);
                EventBus.getDefault().post(info);
            }
            respond(new DataEnvelope(new ValueWrapper("ok")).toJson());
        }
    }
}
