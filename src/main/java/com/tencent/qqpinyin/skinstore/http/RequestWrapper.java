/*
 * Adapts the BaseRequest interface onto a wrapped Request, forwarding each setter to the Request
 * field or method it maps to. getRequest exposes the configured Request so it can be submitted,
 * for example through RequestManager.addRequest.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.content.Context;

import com.tencent.qqpinyin.data.KeyValue;

import java.util.List;

public class RequestWrapper<T> extends BaseRequest<T> {
    private Request<T> request;

    /**
     * params may be null, which the encrypted path treats as an empty list.
     */
    public RequestWrapper(Context context, String url, List<KeyValue> params) {
        super(context);
        request = new Request<T>(context, url);
        request.params = params;
    }

    public RequestWrapper(Context context, String url, List<KeyValue> params, Request.RequestMethod method) {
        super(context);
        request = new Request<T>(context, method, url);
        request.params = params;
    }

    public void setPostContent(String content) {
        request.postContent = content;
    }

    public Request<T> getRequest() {
        return request;
    }

    @Override
    public void setCharset(String charset) {
        // The charset is kept on both objects; the Request copy is the one the encrypted path
        // passes to RequestEncoder.encodeUrl.
        super.setCharset(charset);
        request.setCharset(charset);
    }

    /**
     * This sets retryEnabled, which makes buildParamString TEA-encode the POST parameters.
     */
    public void setCacheEnabled(boolean enabled) {
        request.setRetryEnabled(enabled);
    }

    public void setCacheName(String cacheName) {
        request.cacheName = cacheName;
    }

    public void setTag(String tag) {
        request.setTag(tag);
    }

    public void setBackground(boolean isBackground) {
        request.cancel(isBackground);
    }

    public void setCallback(RequestHandler<T> callback) {
        request.setCallback(callback);
    }

    public void setEncryptedPost(boolean encryptedPost) {
        request.setPostParams(encryptedPost);
    }

    public void setSilent(boolean silent) {
        request.setEncodeParams(silent);
    }

    public void notifyProgress(int connectTimeout,int readTimeout) {
        request.setTimeouts(connectTimeout,readTimeout);
    }

}
