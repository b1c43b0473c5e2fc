package com.tencent.qqpinyin.home.jsbridge;

import android.text.TextUtils;

import com.tencent.qqpinyin.home.model.WebViewHolder;
import com.tencent.qqpinyin.web.jsbridge.core.JsCall;
import com.tencent.qqpinyin.web.jsbridge.core.JsCallFactory;
import com.tencent.qqpinyin.web.jsbridge.core.JsFunction;
import com.tencent.qqpinyin.common.view.JsonUtils;

import org.greenrobot.eventbus.EventBus;

public class JsGetNotifyData extends JsCallFactory {
    @Override
    public JsCall createCall(String id, JsFunction jsFunction) {
        return new JsGetNotifyDataCall(id, jsFunction);
    }

    @Override
    public String getName() {
        return "jsGetNotifyData";
    }

    public static class JsGetNotifyDataCall extends JsCall {

        public JsGetNotifyDataCall(String name, JsFunction jsFunction) {
            super("jsGetNotifyData", name, jsFunction);
        }

        @Override
        public void onCall(String params) {
            if (!TextUtils.isEmpty(params)) {
                WebViewHolder webViewHolder = JsonUtils.fromJson(params, WebViewHolder.class);
                webViewHolder.setWebView(getWebView());
                webViewHolder.setCallback(this);
                EventBus.getDefault().postSticky(webViewHolder);
            } else {
                sendResponse("{}");
            }
        }

        @Override
        public boolean isAsync() {
            // 由于 EventBus 异步返回数据
            return true;
        }
    }
}
