/*
 * Receives HwEngineManager's classifier initialization code, which is -1 before the engine is set
 * up.
 */
package com.tencent.qqpinyin.handwrite;

public interface OnInitListener {
    void onInitResult(int ret);
}
