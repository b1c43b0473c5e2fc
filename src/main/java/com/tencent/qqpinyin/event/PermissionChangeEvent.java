package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the permission change state changes; it carries nothing beyond its type.
 */
public class PermissionChangeEvent {
}
