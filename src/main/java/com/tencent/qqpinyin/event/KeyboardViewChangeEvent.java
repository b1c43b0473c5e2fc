package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the keyboard view change state changes; it carries nothing beyond its type.
 */
public class KeyboardViewChangeEvent {
}
