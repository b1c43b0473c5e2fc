// Stand-in for the Weibo open API handle; only its logger switch is used.
package com.sina.weibo.sdk.openapi;

public interface IWBAPI {
    void setLoggerEnable(boolean enable);
}
