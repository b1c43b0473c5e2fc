/*
 * Exposes this module's pingback header through the router path "/app/IPingbackInterface": getHead
 * returns the parameter string from SogouRequestBuilder.buildParams, and initContext only stores
 * the context.
 */
package com.tencent.qqpinyin.api.pingback;

import android.content.Context;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.app.api.pingback.PingbackInterface;
import com.tencent.qqpinyin.report.sogou.SogouRequestBuilder;

@RouterSchema("/app/IPingbackInterface")
public class PingbackInterfaceImpl implements PingbackInterface {

    private Context mContext;
    @Override
    public void initContext(Context context) {
        mContext = context;
    }

    @Override
    public String getHead() {
        return SogouRequestBuilder.buildParams();
    }
}
