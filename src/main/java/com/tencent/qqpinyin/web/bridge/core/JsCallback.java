package com.tencent.qqpinyin.web.bridge.core;

import android.webkit.WebView;

/**
 * The way back to the page for one call: while {@link JsBridge#invoke} still waits for a
 * synchronous task, the first answer is kept and becomes invoke's return value; any other answer
 * calls the page's callback function (the name the page passed) with the URL-encoded JSON.
 */
public class JsCallback {

    private final JsBridge bridge;
    private final String function;
    private boolean collecting;
    private String result;

    public JsCallback(JsBridge bridge, String function) {
        this.bridge = bridge;
        this.function = function;
    }

    public WebView getWebView() {
        return bridge.getWebView();
    }

    public void onResult(String json) {
        synchronized (this) {
            if (collecting && result == null) {
                result = json == null ? "" : json;
                return;
            }
        }
        bridge.callJavascript(function, json);
    }

    synchronized void startCollecting() {
        collecting = true;
    }

    /**
     * Ends the synchronous wait: returns the answer given meanwhile ("" if none); later answers go
     * to the page's callback function.
     */
    synchronized String finishCollecting() {
        collecting = false;
        String r = result;
        result = null;
        return r == null ? "" : r;
    }
}
