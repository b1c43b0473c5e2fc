package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the emoji mode content request state changes; it carries nothing beyond its type.
 */
public class EmojiModeContentRequestEvent {
}
