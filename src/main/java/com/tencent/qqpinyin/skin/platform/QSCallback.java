/*
 * Implements IQSCallback by returning null from all five hook getters, so any caller that asks for
 * one of these hooks gets no object back.
 */
package com.tencent.qqpinyin.skin.platform;

import com.tencent.qqpinyin.skin.interfaces.IQSCallback;

public class QSCallback implements IQSCallback {

    @Override
    public Object getpfnGetItemWidth() {
        return null;
    }

    @Override
    public Object getpfnGetWindowWidth() {
        return null;
    }

    @Override
    public Object getpfnIsPaintAbleString() {
        return null;
    }

    @Override
    public Object getpfnVKToEK() {
        return null;
    }

    @Override
    public Object getpfnVKToOp() {
        return null;
    }
}
