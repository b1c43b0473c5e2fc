/*
 * Callback that a Request carries through its lifecycle. It supplies cached data and request
 * content, parses the connection, and receives start, progress, error and result events from
 * AsyncRequestTask.
 */
package com.tencent.qqpinyin.skinstore.http;

import com.tencent.qqpinyin.data.KeyValue;

import java.net.HttpURLConnection;
import java.util.List;

public interface RequestHandler<T> {

    /**
     * 请求开始时回调
     */
    public void onStart();

    /**
     * 请求过程中有数据更新时回调
     */
    public void onProgress(int what,int current, int total);

    /**
     * 出错回调
     */
    public void onError(AppException exception);

    /**
     * 请求结束时回调；
     * data 为http返回的字符串已经转换成json之后获得的对象
     */
    public void onResult(T data);

    public void onRequestCanceled();

    public T parseResponse(HttpURLConnection conn, Request request) throws AppException;

    public T parseResponseWithProgress(HttpURLConnection conn, ProgressListener listener, Request request) throws AppException;

    /**
     * 加载缓存实体类
     */
    public IEntity loadCachedEntity() throws AppException ;

    /**
     * A non-empty list replaces the request's params before the connection opens; null or empty
     * keeps them.
     */
    public List<KeyValue> getParams();

    /**
     * 获取要post的内容
     */
    public String getPostContent();
}
