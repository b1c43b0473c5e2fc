/*
 * Web client for the skin detail page's WebView. It drives the activity's loading view from the
 * page start and finish callbacks, so the indicator follows each navigation, including links
 * loaded through shouldOverrideUrlLoading.
 */
package com.tencent.qqpinyin.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the detail page and shows the loading view while a page loads.
 */
final class DetailWebViewClient extends WebViewClient {
    private final SkinDetailedActivity activity;

    DetailWebViewClient(SkinDetailedActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL in the same view and returning true keeps the navigation here instead of
        // handing it to another app. Each such load fires onPageStarted again.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loadingView.setVisibility(View.GONE);
    }
}
