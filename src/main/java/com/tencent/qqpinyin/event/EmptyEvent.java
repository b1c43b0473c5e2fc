/*
 * Holds no state, so any two instances are interchangeable; only the type matters.
 */
package com.tencent.qqpinyin.event;

/**
 * 不携带数据的事件
 */
public class EmptyEvent {
    public EmptyEvent() {
    }
}
