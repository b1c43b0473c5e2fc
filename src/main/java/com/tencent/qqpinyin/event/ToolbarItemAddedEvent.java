package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the toolbar item added state changes; it carries nothing beyond its type.
 */
public class ToolbarItemAddedEvent {
}
