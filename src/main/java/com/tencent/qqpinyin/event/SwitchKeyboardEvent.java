package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the switch keyboard state changes; it carries nothing beyond its type.
 */
public class SwitchKeyboardEvent {
}
