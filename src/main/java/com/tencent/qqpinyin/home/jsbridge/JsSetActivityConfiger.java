package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.home.event.ThemeConfig;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.jsbridge.core.JsCall;
import com.tencent.qqpinyin.web.jsbridge.core.JsCallFactory;
import com.tencent.qqpinyin.web.jsbridge.core.JsFunction;

import org.greenrobot.eventbus.EventBus;

// App 设置上下文配置的 JS 方法。
//
// JS 方法名：setActivityConfiger(JSON)
//
// Android JsCall 调用名：setActivityConfiger
//
public class JsSetActivityConfiger extends JsCallFactory {
    @Override
    public JsCall createCall(String id, JsFunction jsFunction) {
        return new JsSetActivityConfigerCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "setActivityConfiger";
    }

    public static class JsSetActivityConfigerCall extends JsCall {

        public JsSetActivityConfigerCall(String name, JsFunction jsFunction) {
            super("setActivityConfiger", name, jsFunction);
        }

        @Override
        public void onCall(String params) {
            ThemeConfig config = ThemeConfig.fromJson(params);
            EventBus.getDefault().post(config);
            sendResponse(new DataEnvelope(new ValueWrapper("ok")).toJson3());
        }
    }
}
