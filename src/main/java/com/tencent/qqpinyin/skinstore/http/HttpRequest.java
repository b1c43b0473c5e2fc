/*
 * Collects a URL, params, tag, cache flag and handler, and build copies them into a new Request. A
 * ResponseCallback is wrapped so the Request can drive it, and params of either item type are
 * converted to KeyValue lists. Setter calls made after build do not reach the built Request.
 */
package com.tencent.qqpinyin.skinstore.http;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.data.KeyValuePair;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a GET Request for a URL and its params (KeyValue or KeyValuePair items), for
 * RequestManager to run. A ResponseCallback is bridged to the Request's RequestHandler.
 */
public class HttpRequest<T> {

    private String url;
    private final List<?> params;
    private String tag;
    private boolean useCache;
    private RequestHandler<T> callback;

    /**
     * The tag starts as the URL, so a request built without setTag shares its tag with any other
     * request to the same URL.
     */
    public HttpRequest(String url, List<?> params) {
        this.url = url;
        this.params = params;
        this.tag = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** Without the cache the request is sent with "Cache-Control: no-cache". */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /** The handler's result type may differ from the request's, as the Request runs it untyped. */
    @SuppressWarnings("unchecked")
    public void setCallback(RequestHandler<?> callback) {
        this.callback = (RequestHandler<T>) callback;
    }

    @SuppressWarnings("unchecked")
    public void setCallback(ResponseCallback<?> callback) {
        // A null callback clears the handler rather than wrapping null, because the bridge
        // forwards each call straight to its callback without a check.
        this.callback = callback == null ? null : new CallbackBridge<T>((ResponseCallback<T>) callback);
    }

    public Request<T> build() {
        // The Request is bound to the application context, whatever context the caller has.
        Request<T> request = new Request<T>(QQPYInputMethodApplication.getApplictionContext(), url);
        request.params = toKeyValues(params);
        request.setTag(tag);
        request.setCallback(callback);
        // Only this step reads the flag: with the cache on, the Cache-Control header already on
        // the Request is dropped.
        if (useCache) {
            request.headers.remove("Cache-Control");
        }
        return request;
    }

    /**
     * A null list gives null rather than an empty list; null items and items of other types are
     * skipped silently, so [KeyValue, KeyValuePair, String] yields two KeyValues.
     */
    static List<KeyValue> toKeyValues(List<?> items) {
        if (items == null) {
            return null;
        }
        List<KeyValue> result = new ArrayList<KeyValue>(items.size());
        for (Object item : items) {
            if (item instanceof KeyValue) {
                result.add((KeyValue) item);
            } else if (item instanceof KeyValuePair) {
                KeyValuePair pair = (KeyValuePair) item;
                result.add(new KeyValue(pair.getKey(), pair.getValue()));
            }
        }
        return result;
    }

    /** Runs a ResponseCallback as the Request's handler. */
    private static final class CallbackBridge<T> implements RequestHandler<T> {
        private final ResponseCallback<T> callback;

        CallbackBridge(ResponseCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
            callback.onStart();
        }

        @Override
        public void onProgress(int what, int current, int total) {
            // The callback gets total, current and percent, in that order, and what is dropped.
            // The long product keeps large byte counts from overflowing: 30,000,000 of 60,000,000
            // gives 50, where an int product would wrap. A total of 0 gives 0 instead of dividing
            // by zero.
            callback.onProgress(total, current, total > 0 ? (int) (current * 100L / total) : 0);
        }

        @Override
        public void onError(AppException exception) {
            callback.onFailure(exception);
        }

        @Override
        public void onResult(T data) {
            callback.onSuccess(data);
        }

        @Override
        public void onRequestCanceled() {
            callback.cancel();
        }

        @Override
        public T parseResponse(HttpURLConnection conn, Request request) throws AppException {
            // Reading the body is left to the callback, with the request's retry flag passed
            // along.
            return callback.readResponse(conn, request.retryEnabled);
        }

        @Override
        public T parseResponseWithProgress(HttpURLConnection conn, ProgressListener listener, Request request) throws AppException {
            return callback.readResponse(conn, listener, request.retryEnabled);
        }

        @Override
        public IEntity loadCachedEntity() throws AppException {
            return callback.getEntity();
        }

        @Override
        public List<KeyValue> getParams() {
            return toKeyValues(callback.getParams());
        }

        @Override
        public String getPostContent() {
            return null;
        }
    }
}
