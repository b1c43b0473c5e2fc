package com.tencent.qqpinyin.guide;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links of the guide pages inside the guide's own view.
 */
final class GuideWebViewClient extends WebViewClient {
    private final QQPinyinHtmlGuide guide;

    GuideWebViewClient(QQPinyinHtmlGuide guide) {
        this.guide = guide;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
