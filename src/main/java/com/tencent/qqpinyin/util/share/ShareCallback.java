/*
 * Receives the outcome of one share request sent by ShareSender.
 */
package com.tencent.qqpinyin.util.share;

public interface ShareCallback {
    void onResult(boolean succeed);
}
