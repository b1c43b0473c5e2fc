package com.evrovan.passportsdk.http;

import android.content.Context;

import com.evrovan.passportsdk.IResponseUIListener;

/**
 * A passport request whose parameters go encrypted when encrypt is set (Configs.isEncrypt()).
 */
public class PassportRequest extends HttpRequest {

    protected final boolean encrypt;

    public PassportRequest(Context context, String url, int method, int retryCount, boolean encrypt, IResponseUIListener listener) {
        super(context, url, method, retryCount, listener);
        this.encrypt = encrypt;
    }
}
