package com.tencent.qqpinyin.event;

/**
 * Posted sticky on the event bus to have the toolbar show its "unfold" bubble tip.
 */
public class EventTagB {
}
