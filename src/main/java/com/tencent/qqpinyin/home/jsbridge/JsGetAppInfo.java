/*
 * Answers getAppInfo with a bare JSON object holding a platform and a version. It is built with
 * org.json and is not wrapped in the DataEnvelope that most other bridge calls use. Params are
 * ignored, and the values are constants.
 */
package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

//App 向 H5 提供 [platform, version] 的数据。
//
//JS 方法名：getAppInfo()
//
//JS 获取返回数据为：{"platform":"android", "version":"8.7.13"}
//
//Android JsCall 调用名："getAppInfo"

public class JsGetAppInfo extends JsHandler {
    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsGetAppInfoCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "getAppInfo";
    }

    public static class JsGetAppInfoCall extends JsTask {

        public JsGetAppInfoCall(String name, JsCallback jsFunction) {
            super("getAppInfo", name, jsFunction);
        }

        @Override
        public void handle(String params) {
            JSONObject resultJson = new JSONObject();
            // With a non-null key and string values, org.json put does not throw. Even if it did,
            // the object built so far would still be sent.
            try {
                resultJson.put("platform", "android");
                resultJson.put("version", "8.7.13");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The raw object string is the reply, so the page reads platform and version at the
            // top level rather than inside an envelope.
            respond(resultJson.toString());
        }
    }
}
