/*
 * Callbacks that HttpConnection calls from its worker thread: onError with an error code or HTTP
 * status, onSuccess with a 200 response entity.
 */
package com.tencent.qqpinyin.network.transport;

import org.apache.http.HttpEntity;

public abstract interface IConnectionListener
{
  public abstract void onError(AbstractConnection connection, int errorCode);

  public abstract void onProgress(AbstractConnection connection, int progress);

  public abstract void onSuccess(AbstractConnection connection, HttpEntity entity);
}
