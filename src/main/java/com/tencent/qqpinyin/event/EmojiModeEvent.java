package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the emoji mode state changes; it carries nothing beyond its type.
 */
public class EmojiModeEvent {
}
