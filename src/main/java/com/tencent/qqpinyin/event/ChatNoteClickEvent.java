package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the chat note click state changes; it carries nothing beyond its type.
 */
public class ChatNoteClickEvent {
}
