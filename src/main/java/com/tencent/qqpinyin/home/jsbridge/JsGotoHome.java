/*
 * Sends the user back to the home activity from a page. The task reads an optional param string as
 * the topic, routes to the home activity with the clear-top flag, a fixed index and that topic,
 * and replies ok. Navigation happens whether or not the params parse.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

// 回首页/话题的 JS 方法的 Android JsCall 调用名："jsGotoHome"
//   - 参数格式：{"param" : "..."}，param 作为 topic 传给首页
public class JsGotoHome extends JsHandler {
    /**
     * Kept by the handler and passed to each task, because the router needs it to start
     * navigation.
     */
    private Context context;

    public JsGotoHome(Context context) {
        this.context = context;
    }

    @Override
    public JsTask createTask(String id, JsCallback jsFunction) {
        return new JsGotoHomeCall(context, id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsGotoHome";
    }

    public static class JsGotoHomeCall extends JsTask {

        private Context context;

        public JsGotoHomeCall(Context context, String name, JsCallback jsFunction) {
            super("jsGotoHome", name, jsFunction);
            this.context = context;
        }

        @Override
        public void handle(String params) {
            // Starts empty, so missing, empty or unparsable params still navigate, just with an
            // empty topic.
            String topic = "";
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject json = new JSONObject(params);
                    // getString throws when param is absent, and the catch leaves topic as the
                    // empty default.
                    topic = json.getString("param");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing home instance instead
            // of stacking a new one on top.
            RouterBus.getInstance()
                    .build("home://HomeActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .with("key_index", 4)
                    .with("topic", topic)
                    .navigation(context);
            // The reply is sent once navigation is requested, not when it finishes.
            respond(new DataEnvelope(new ValueWrapper("ok")).toJson());
        }
    }
}
