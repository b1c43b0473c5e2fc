/*
 * Handles popupShareWindow by parsing the data into ShareInfo and posting it on EventBus with the
 * task attached as its callback. No answer is sent here; a subscriber must respond through that
 * callback.
 */
package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;
import com.tencent.qqpinyin.home.model.ShareInfo;

import org.greenrobot.eventbus.EventBus;

public class PopupShareWindowHandler extends JsHandler {
    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new PopupShareWindowTask(data, callback);
    }

    @Override
    public String getName() {
        return "popupShareWindow";
    }

    public static class PopupShareWindowTask extends JsTask {
        public PopupShareWindowTask(String data, JsCallback callback) {
            super("popupShareWindow", data, callback);
        }

        @Override
        public void handle(String data) {
            ShareInfo shareInfo = ShareInfo.fromJson(data);
            // The task itself is the callback the subscriber uses to answer the page.
            shareInfo.setCallback(this);
            EventBus.getDefault().post(shareInfo);
        }
    }
}
