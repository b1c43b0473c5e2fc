/*
 * Lets a request consume a non-cancel error; returning false passes it on to onError.
 */
package com.tencent.qqpinyin.skinstore.http;

public abstract interface ErrorHandler
{
  public abstract boolean handleError(AppException exception);
}
