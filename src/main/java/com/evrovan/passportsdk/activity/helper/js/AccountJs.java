/*
 * Exposes two account calls to WebView JavaScript, passing each raw JSON string unchanged to the
 * matching JsBridge method.
 */
package com.evrovan.passportsdk.activity.helper.js;

import android.webkit.JavascriptInterface;

public class AccountJs {

    JsBridge bridge;

    public AccountJs(JsBridge bridge){
        this.bridge = bridge;
    }

    @JavascriptInterface
    public void addPhoto(String jsonData) {
        // With no bridge, the call is silently dropped.
        if (bridge != null) {
            bridge.account_addPhoto(jsonData);
        }
    }

    @JavascriptInterface
    public void bindThird(String jsonData) {
        if (bridge != null) {
            bridge.account_bindThird(jsonData);
        }
    }
}
