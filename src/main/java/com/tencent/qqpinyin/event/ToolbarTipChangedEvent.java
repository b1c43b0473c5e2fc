package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the toolbar tip changed state changes; it carries nothing beyond its type.
 */
public class ToolbarTipChangedEvent {
}
