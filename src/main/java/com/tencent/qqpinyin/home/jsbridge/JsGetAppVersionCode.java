package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.jsbridge.core.JsCall;
import com.tencent.qqpinyin.web.jsbridge.core.JsCallFactory;
import com.tencent.qqpinyin.web.jsbridge.core.JsFunction;

//App 向 H5 提供 [versionCode] 的数据，
//
//JS 方法名：getAppVersionCode() versionCode:6287
//
//Android JsCall 调用名："getAppVersionCode"

public class JsGetAppVersionCode extends JsCallFactory {
    @Override
    public JsCall createCall(String id, JsFunction jsFunction) {
        return new JsGetAppVersionCodeCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "getAppVersionCode";
    }

    public static class JsGetAppVersionCodeCall extends JsCall {

        public JsGetAppVersionCodeCall(String name, JsFunction jsFunction) {
            super("getAppVersionCode", name, jsFunction);
        }

        @Override
        public void onCall(String params) {
            sendResponse(new DataEnvelope(new ValueWrapper("6287")).toJson3());
        }
    }
}
