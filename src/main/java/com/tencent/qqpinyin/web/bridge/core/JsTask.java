package com.tencent.qqpinyin.web.bridge.core;

import android.webkit.WebView;

import com.tencent.qqpinyin.base.web.callback.SoundConfig;

/**
 * One call from page JavaScript: {@link #handle(String)} gets the call's JSON data and answers the
 * page with {@link #respond(String)}, at once or later (an event's subscriber may answer for it).
 * A task made outside a bridge (no callback) does its work and answers nobody.
 */
public abstract class JsTask implements SoundConfig, Runnable {

    private final String name;
    private final String data;
    private final JsCallback callback;

    public JsTask(String name, String data, JsCallback callback) {
        this.name = name;
        this.data = data;
        this.callback = callback;
    }

    public abstract void handle(String data);

    /**
     * True when the answer comes after handle returns (from a worker thread or an event), so the
     * bridge does not wait for it and the page gets it through its callback function.
     */
    public boolean isAsync() {
        return false;
    }

    public String getName() {
        return name;
    }

    @Override
    public void run() {
        handle(data);
    }

    @Override
    public void respond(String result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public WebView getWebView() {
        return callback == null ? null : callback.getWebView();
    }
}
