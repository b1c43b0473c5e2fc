/*
 * Bridge handler for jsBack. The handler only creates tasks. Each task turns non-empty page JSON
 * into a UrlInfo and posts it on the default EventBus for subscribers. It then always answers the
 * page with an ok envelope.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.UrlInfo;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

import org.greenrobot.eventbus.EventBus;

//JS 方法名：jsBack(JSON)
//
//Android JsCall 调用名："jsBack"
public class JsBack extends JsHandler {
    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsBackCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsBack";
    }

    public static class JsBackCall extends JsTask {
        public JsBackCall(String name, JsCallback jsFunction) {
            // The fixed action name is passed first. The caller's task id arrives here under the
            // parameter name.
            super("jsBack", name, jsFunction);
        }

        @Override
        public void handle(String params) {
            // Empty params skip the post, but the page still gets ok, so its callback always
            // resolves.
            if (!TextUtils.isEmpty(params)) {
                UrlInfo urlInfo = UrlInfo.fromJson(params);
                EventBus.getDefault().post(urlInfo);
            }
            respond(new DataEnvelope(new ValueWrapper("ok")).toJson());
        }
    }
}
