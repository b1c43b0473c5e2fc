package com.tencent.qqpinyin.skin.interfaces;

/**
 * Implemented by IQSCtrl. It receives a typed message with two untyped payloads.
 */
public interface CtrlListener {
    int handleMessage2(int type, Object first, Object second);
}
