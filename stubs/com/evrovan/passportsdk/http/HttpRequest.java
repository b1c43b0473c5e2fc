// Stand-in for the passport SDK's request to the passport server, which can't be had: the
// parameters are collected as the callers give them, and execute() answers, on the main thread,
// as a request that could not reach the server (ERR_CODE_NO_NETWORK). No call ever succeeds.
package com.evrovan.passportsdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {

    /** method value of a GET request; any other value posts. */
    public static final int METHOD_GET = 10;
    public static final int METHOD_POST = 11;

    protected final Context context;
    protected final String url;
    protected final int method;
    protected final int retryCount;
    protected final IResponseUIListener listener;
    protected final Map<String, String> params = new LinkedHashMap<String, String>();

    public HttpRequest(Context context, String url, int method, int retryCount, IResponseUIListener listener) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.retryCount = retryCount;
        this.listener = listener;
    }

    /** Replaces the parameters collected so far, keeping the map's order. */
    public void setParams(Map<String, String> params) {
        this.params.clear();
        this.params.putAll(params);
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void execute() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "passport server unreachable: " + url);
            }
        });
    }
}
