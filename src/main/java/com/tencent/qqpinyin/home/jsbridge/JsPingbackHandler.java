/*
 * Passes pingback key-value pairs from page script to the app's remote service under the name
 * jsPingback. The task parses the JSON data with Gson into a map of strings, hands the map to
 * jsPingback on the remote service and answers ok. Empty data returns early and no answer is sent.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ValueWrapper;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;

import java.util.Map;

public class JsPingbackHandler extends JsHandler {

    private Context context;

    public JsPingbackHandler(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return JsPingbackTask.NAME;
    }

    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new JsPingbackTask(context, data, callback);
    }

    public static class JsPingbackTask extends JsTask {

        /**
         * Read by getName and by the task constructor, so the handler and its tasks carry the same
         * name.
         */
        public static String NAME = "jsPingback";
        private Context context;

        public JsPingbackTask(Context context, String data,JsCallback jsCallback) {
            super(NAME, data, jsCallback);
            this.context = context;
        }

        @Override
        public void handle(String data) {
            if(TextUtils.isEmpty(data)) {
                return;
            }
            Gson gson = new Gson();
            // Example: {"page":"home","act":"click"} becomes a two-entry map. The TypeToken keeps
            // the generic map type that a plain class literal would lose.
            Map<String, String> pingbackData = gson.fromJson(data, new TypeToken<Map<String, String >>(){}.getType());
            RemoteServiceProxy.getInstance(context).getRemoteService().jsPingback(pingbackData);
            // Sent only after jsPingback returns on the calling thread.
            DataEnvelope<ValueWrapper<String>> respData = new DataEnvelope<>(new ValueWrapper("ok"));
            respond(respData.toJson());
        }

    }


}
