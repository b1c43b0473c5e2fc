/*
 * Replies to getAppVersionCode with a fixed version code wrapped in the usual envelope. Params are
 * ignored.
 */
package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

//App 向 H5 提供 [versionCode] 的数据，
//
//JS 方法名：getAppVersionCode() versionCode:6287
//
//Android JsCall 调用名："getAppVersionCode"

public class JsGetAppVersionCode extends JsHandler {
    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsGetAppVersionCodeCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "getAppVersionCode";
    }

    public static class JsGetAppVersionCodeCall extends JsTask {

        public JsGetAppVersionCodeCall(String name, JsCallback jsFunction) {
            super("getAppVersionCode", name, jsFunction);
        }

        @Override
        public void handle(String params) {
            // The code is sent as the string "6287", not as a number, so page code receives a
            // string value.
            respond(new DataEnvelope(new ValueWrapper("6287")).toJson());
        }
    }
}
