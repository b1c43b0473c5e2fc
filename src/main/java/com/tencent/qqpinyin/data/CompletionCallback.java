/*
 * Single-method callback interface; onComplete takes no arguments and returns nothing.
 */
package com.tencent.qqpinyin.data;

public interface CompletionCallback {
    void onComplete();
}
