/*
 * Supplies the WebViewContainer instances that WebViewPool fills its idle list with.
 */
package com.tencent.qqpinyin.home.webview;

public interface WebViewFactory {
    WebViewContainer createSgWebView();
}
