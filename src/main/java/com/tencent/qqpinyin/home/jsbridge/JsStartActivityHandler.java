/*
 * Opens an app screen named by the page through RouterBus, under the name jsStartActivity. The
 * task reads the route host from the data and sends the editor route through login, phone-binding
 * and blacklist interceptors. It opens other routes directly and skips two routes. The full raw
 * data goes to the screen as param, along with from_js set to true, and the page gets ok back in
 * every case.
 */
package com.tencent.qqpinyin.home.jsbridge;

import android.content.Context;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.home.model.DataEnvelope;
import com.tencent.qqpinyin.home.model.ResponseWrapper;
import com.tencent.qqpinyin.home.model.ValueWrapper;

public class JsStartActivityHandler extends JsHandler{

    private Context context;

    public JsStartActivityHandler(Context context){
        this.context = context;
    }

    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new JsStartActivityTask(data, callback, context);
    }

    @Override
    public String getName() {
        return "jsStartActivity";
    }

    public static class JsStartActivityTask extends JsTask {
        private Context context;
        public JsStartActivityTask(String data, JsCallback callback, Context context) {
            super("jsStartActivity", data, callback);
            this.context = context;
        }

        @Override
        public void handle(String data) {
            ResponseWrapper jsCall = JsonUtils.fromJsonOrNew(data, ResponseWrapper.class);
            if ("home://EditorActivity".equals(jsCall.getHost()))
            {
                // Only the editor route gets interceptors, added in this order: login, phone
                // binding, blacklist.
                RouterBus.getInstance()
                        .build(jsCall.getHost())
                        .addInterceptor("/interceptor/LoginInterceptor")
                        .addInterceptor("/interceptor/BindPhoneInterceptor")
                        .addInterceptor("/interceptor/blacklist")
                        .with("param", data)
                        .with("from_js", true)
                        .navigation(context);
            }
            // user profile and friend pages are not opened from here
            else if(!"home://UserInfoOtherActivity".equals(jsCall.getHost()) && !"home://FriendActivity".equals(jsCall.getHost())) {
                RouterBus.getInstance()
                        .build(jsCall.getHost())
                        .with("param", data)
                        .with("from_js", true)
                     .navigation(context);
            }
            // Sent whether the route was opened or skipped, so ok does not mean a screen appeared.
            DataEnvelope<ValueWrapper<String>> respData = new DataEnvelope<>(new ValueWrapper("ok"));
            respond(respData.toJson());
        }
    }
}
