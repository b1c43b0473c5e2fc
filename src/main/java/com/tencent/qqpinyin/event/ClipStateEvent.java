package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the clip state state changes; it carries nothing beyond its type.
 */
public class ClipStateEvent {
}
