package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the toolbar's tool list (the board config) has been loaded or changed.
 */
public class ToolsDataChangeEvent {
}
