/*
 * Callback contract for reporting whether a loading operation is currently running.
 */
package com.tencent.qqpinyin.clipboard;

public abstract interface LoadingStateListener {
    void onLoadingChanged(boolean loading);
}
