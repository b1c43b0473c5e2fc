// Stand-in for the Weibo open API factory. The handle logs nothing, so its switch changes nothing.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

public class WBAPIFactory {

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void setLoggerEnable(boolean enable) {
            }
        };
    }
}
