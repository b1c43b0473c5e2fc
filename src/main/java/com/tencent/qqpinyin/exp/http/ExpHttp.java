/*
 * Each public method fills a list of KeyValue parameters and hands it to send, which wraps it in a
 * RequestWrapper with the callback and queues it on the shared RequestManager. The calls return at
 * once, and results arrive only through the callback. Every request expects a ResultEntity reply.
 */
package com.tencent.qqpinyin.exp.http;

import android.content.Context;

import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.RequestHandler;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests of the expression collection: fetch one collected picture by aid, report a removal,
 * and sync the collection changed since a time.
 */
public class ExpHttp {

    private static final String BASE = "https://api.ime.example/api/exp/collect/";
    static final String FETCH_URL = BASE + "fetch";
    static final String REPORT_URL = BASE + "report";
    static final String SYNC_URL = BASE + "sync";

    public static void fetch(Context context, String aid, RequestHandler<ResultEntity> callback) throws AppException {
        // A null or empty aid throws AppException before anything is queued. report and sync make
        // no such check.
        if (aid == null || aid.length() == 0) {
            throw new AppException(AppException.ErrorType.IO, "empty aid");
        }
        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue("aid", aid));
        send(context, FETCH_URL, params, callback);
    }

    public static void report(Context context, String aid, RequestHandler<ResultEntity> callback) {
        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue("aid", aid));
        // The action parameter is always "delete".
        params.add(new KeyValue("action", "delete"));
        send(context, REPORT_URL, params, callback);
    }

    public static void sync(Context context, long lastUpdateTime, RequestHandler<ResultEntity> callback) {
        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue("lastUpdateTime", Long.valueOf(lastUpdateTime)));
        send(context, SYNC_URL, params, callback);
    }

    private static void send(Context context, String url, List<KeyValue> params, RequestHandler<ResultEntity> callback) {
        // The same wrapper shape serves all three URLs. Only the url and params differ between
        // calls.
        RequestWrapper<ResultEntity> wrapper = new RequestWrapper<ResultEntity>(context, url, params);
        wrapper.setCallback(callback);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }
}
