package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the editor extra state changes; it carries nothing beyond its type.
 */
public class EditorExtraEvent {
}
