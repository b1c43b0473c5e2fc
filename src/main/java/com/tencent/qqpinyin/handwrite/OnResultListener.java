/*
 * Receives candidate lists with a finished flag and the message's arg1 tag, or error code -5 when
 * the engine rejects a point.
 */
package com.tencent.qqpinyin.handwrite;

import java.util.List;

public interface OnResultListener {
    void onResult(List<String> result, boolean finished, int arg);

    void onError(int errCode);
}
