/*
 * Wraps a Request so it can either be handed to the shared RequestManager queue or run on the
 * calling thread. Builder creates the Request with a UTF-8 charset and the URL as its tag,
 * collects key/value params and a callback, and build() copies the params into the request.
 * executeSync opens the connection and lets the request's callback parse the response, so a
 * callback must be set first.
 */
package com.tencent.qqpinyin.request;

import android.content.Context;
import android.util.Log;

import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestHandler;
import com.tencent.qqpinyin.skinstore.http.RequestManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class HttpTask<T>  {

    private Request<T> request;

    public HttpTask(Request<T> request) {
        this.request = request;
    }

    public void enqueue() {
        RequestManager.getInstance().addRequest(request);
    }

    public T executeSync() throws AppException {
        // Blocks the calling thread, and request.callback is dereferenced with no null check, so
        // setCallback is required.
        HttpURLConnection connection = HttpConnector.openConnection(request, null);
        T t = request.callback.parseResponse(connection, request);

        Log.d("http", "syncRequest: " + t);
        return t;
    }

    public static class Builder<T> {
        private Request<T> request;
        private List<KeyValue> params = new ArrayList<KeyValue>();
        /**
         * No method here assigns files, so build() always passes null.
         */
        private ArrayList<FileEntity> files = null;
        private Context context;

        public Builder(Context context, String url, Request.RequestMethod method) {
            this.context = context;
            request = new Request<T>(context, method, url);
            request.setCharset("UTF-8");
            request.setTag(url);
        }

        public static Builder create(Context context, String url) {
            return new Builder(context, url);
        }

        public static Builder create(Context context, String url, Request.RequestMethod method) {
            return new Builder(context, url, method);
        }

        public Builder(Context context, String url) {
            // When no method is given, the default is ENCRYPT_WALL.
            this(context, url, Request.RequestMethod.ENCRYPT_WALL);
        }

        public Builder addParam(String key, Object value) {
            params.add(new KeyValue(key, value));
            return this;
        }

        public Builder setCallback(RequestHandler<T> callback) {
            request.setCallback(callback);
            return this;
        }

        public HttpTask build() {
            // build() assigns the live params list rather than a copy, so params added after build
            // would also reach the request.
            request.params = params;
            request.files = files;

            return new HttpTask(request);
        }
    }
}
