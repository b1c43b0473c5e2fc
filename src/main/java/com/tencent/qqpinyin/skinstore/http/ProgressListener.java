/*
 * Receives current-of-total progress; AsyncRequestTask tags request writing as kind 1 and response
 * reading as kind 2.
 */
package com.tencent.qqpinyin.skinstore.http;

public abstract interface ProgressListener
{
  public abstract void onProgressUpdate(int current, int total);
}
