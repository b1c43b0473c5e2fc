/*
 * Runs one Request off the main thread and reports back through the request's RequestHandler
 * callback. The background step returns a cached entity when the callback supplies one; otherwise
 * it opens the connection through HttpConnector and lets the callback parse it. Failures travel as
 * AppException values in the result rather than as thrown exceptions, and onResultPosted sends
 * them to the error callbacks. Whether the task finishes or is cancelled, its tag is then dropped
 * from RequestManager.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.List;

import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.util.CollectionUtils;

public class AsyncRequestTask<T extends IEntity> extends HttpAsyncTask {

    /**
     * The callback must be set before execution: only fetchEntity checks it for null, and the
     * other phases call it directly.
     */
    private Request<T> request;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        request.callback.onStart();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchEntity(params);
    }


    @Override
    protected void onPostExecute(Object result) {
        onResultPosted((IEntity) result);
    }

    /**
     * A non-null cached entity skips the network. An AppException thrown by the cache loader
     * becomes the result itself, so it reaches the error path without any request being made.
     * Callback params and post content replace the request's own only when non-empty, so an empty
     * list leaves request.params unchanged.
     */
    protected IEntity fetchEntity(Object... params) {
        IEntity entity = null;
        if (request.callback != null) {
            // 先从缓存拿数据
            try {
                entity = request.callback.loadCachedEntity();
            } catch (AppException e1) {
                e1.printStackTrace();
                entity = e1;
                return entity;
            }
            if (entity != null) {
                // 缓存有数据
                return entity;
            }
            List<KeyValue> params2 = request.callback.getParams();
            if (CollectionUtils.isNotEmpty(params2))
                request.params = params2;
            String postContent = request.callback.getPostContent();
            if (!TextUtils.isEmpty(postContent))
                request.postContent = postContent;
        }

        entity = executeRequest(0);

        return entity;
    }

    /**
     * The connection is disconnected in finally as soon as parsing returns, so the callback must
     * read the whole response inside parseResponse. Only AppException is turned into a result;
     * other exceptions escape the background step.
     */
    private IEntity executeRequest(int what) {
        IEntity entity = null;
        HttpURLConnection conn = null;
        // Progress listeners are attached only when request.fromCache is true; otherwise nothing
        // is published and plain parseResponse is used.
        try {

            // progress kind 1: writing the request body
            conn = HttpConnector.openConnection(request, !request.fromCache ? null : new ProgressListener() {

                @Override
                public void onProgressUpdate(int current, int total) {
                    publishProgress(new Integer[]{1, current, total});
                }
            });
            // progress kind 2: reading the response
            entity = request.fromCache ? request.callback.parseResponseWithProgress(conn, new ProgressListener() {

                @Override
                public void onProgressUpdate(int current, int total) {
                    publishProgress(new Integer[]{2, current, total});
                }
            }, request) : request.callback.parseResponse(conn, request);
            return entity;

        } catch (AppException e1) {
            e1.printStackTrace();
            return e1;
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * progress[0] is the kind (1 for the request body, 2 for the response), followed by current
     * and total, in the order onProgress expects.
     */
    protected void onProgressPublished(Integer... progress) {
        super.onProgressUpdate(progress);
        request.callback.onProgress(progress[0], progress[1], progress[2]);
    }

    protected void onResultPosted(IEntity entity) {
        super.onPostExecute(entity);

        // Exceptions from the callbacks are logged and swallowed, so the finally block still
        // removes the tag.
        try {
            // A CANCEL error always goes straight to onError. Any other error goes first to
            // request.listener, and onError runs only when there is no listener or it returns
            // false.
            if (entity instanceof AppException) {
                if (((AppException) entity).type == AppException.ErrorType.CANCEL) {
                    request.callback.onError((AppException) entity);
                } else if (request.listener != null) {
                    boolean handle = request.listener.handleError((AppException) entity);
                    if (!handle) {
                        request.callback.onError((AppException) entity);
                    }
                } else {
                    request.callback.onError((AppException) entity);
                }
            } else {
                ((RequestHandler) request.callback).onResult(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            RequestManager.getInstance().removeTag(request.tag);
        }
    }

    public AsyncRequestTask(Request<T> request) {
        this.request = request;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            // Cancellation reaches the callback as onError with a CANCEL AppException.
            request.callback.onError(new AppException(AppException.ErrorType.CANCEL, "cancel"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            RequestManager.getInstance().removeTag(request.tag);
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onProgressPublished((Integer[]) values);
    }

}
