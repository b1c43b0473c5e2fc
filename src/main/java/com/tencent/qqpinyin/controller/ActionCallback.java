/*
 * Common contract for the key actions here: timers and hosts call onTrigger, while cancel and
 * reset mean whatever each implementation makes them mean.
 */
package com.tencent.qqpinyin.controller;

/**
 * 按键动作回调接口
 */
public interface ActionCallback {

    void onTrigger();

    void cancel();

    void reset();

}
