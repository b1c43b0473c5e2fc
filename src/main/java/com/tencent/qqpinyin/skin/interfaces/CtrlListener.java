/*
 * Single callback that takes a message type and two untyped arguments and returns an int.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface CtrlListener {
    int handleCtrlMessage(int type, Object first, Object second);
}
