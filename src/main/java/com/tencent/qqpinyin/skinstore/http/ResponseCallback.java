/*
 * Defines how request code hands a response to its handler. It covers the start, success and
 * failure callbacks, reading the connection with an optional progress listener and decode flag,
 * supplying the request entity and parameters, and cancelling.
 */
package com.tencent.qqpinyin.skinstore.http;

import com.tencent.qqpinyin.data.KeyValuePair;

import java.net.HttpURLConnection;
import java.util.List;

public interface ResponseCallback<T> {

    public void onStart();

    public T readResponse(HttpURLConnection connection, boolean encode) throws AppException;

    public T readResponse(HttpURLConnection connection, ProgressListener listener, boolean encode) throws AppException;

    public IEntity getEntity() throws AppException;

    public List<KeyValuePair> getParams();

    public void onProgress(int totalSize, int currentSize, int percentage);

    public void cancel();

    public void onSuccess(T obj);

    public void onFailure(AppException exception);


}
