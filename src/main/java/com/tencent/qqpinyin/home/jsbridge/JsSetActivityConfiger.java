/*
 * Applies screen styling supplied by the page. The params are parsed into a ThemeConfig (toolbar
 * color, theme number, transparency), posted on the default EventBus, and answered with ok. Empty
 * params are not filtered out here; how they are handled is left to ThemeConfig.fromJson.
 */
package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.home.event.ThemeConfig;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

import org.greenrobot.eventbus.EventBus;

// App 设置上下文配置的 JS 方法。
//
// JS 方法名：setActivityConfiger(JSON)
//
// Android JsCall 调用名：setActivityConfiger
//
public class JsSetActivityConfiger extends JsHandler {
    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsSetActivityConfigerCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "setActivityConfiger";
    }

    public static class JsSetActivityConfigerCall extends JsTask {

        public JsSetActivityConfigerCall(String name, JsCallback jsFunction) {
            super("setActivityConfiger", name, jsFunction);
        }

        @Override
        public void handle(String params) {
            // When Gson fills a new instance, any field missing from the JSON keeps its
            // ThemeConfig default.
            ThemeConfig config = ThemeConfig.fromJson(params);
            EventBus.getDefault().post(config);
            // The ok reply follows the post, so it does not report whether any subscriber applied
            // the config.
            respond(new DataEnvelope(new ValueWrapper("ok")).toJson());
        }
    }
}
