/*
 * Registers the bridge name shareTo and creates a ShareToTask for each call. The task's handle
 * body is empty, so it reads no data, posts nothing and sends no answer.
 */
package com.tencent.qqpinyin.home.jsbridge;

import com.tencent.qqpinyin.web.bridge.core.JsCallback;
import com.tencent.qqpinyin.web.bridge.core.JsHandler;
import com.tencent.qqpinyin.web.bridge.core.JsTask;

public class ShareToHandler extends JsHandler {
    @Override
    public JsTask createTask(String data, JsCallback callback) {
        return new ShareToTask(data, callback);
    }

    @Override
    public String getName() {
        return "shareTo";
    }

    public static class ShareToTask extends JsTask {

        public ShareToTask(String data, JsCallback callback) {
            super("shareTo", data, callback);
        }

        @Override
        public void handle(String s) {

        }
    }
}
