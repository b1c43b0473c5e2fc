/*
 * Pairs a WebView with a SoundConfig callback and the inherited token, held through plain getters
 * and setters.
 */
package com.tencent.qqpinyin.home.model;

import android.webkit.WebView;

import com.tencent.qqpinyin.base.web.callback.SoundConfig;

public class WebViewHolder extends BaseModel {
    private WebView webView;

    private SoundConfig callback;

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public SoundConfig getCallback() {
        return callback;
    }

    public void setCallback(SoundConfig callback) {
        this.callback = callback;
    }
}
