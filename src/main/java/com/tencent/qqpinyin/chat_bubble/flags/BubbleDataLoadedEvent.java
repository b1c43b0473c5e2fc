/*
 * Declares no members; an instance carries no data beyond its type.
 */
package com.tencent.qqpinyin.chat_bubble.flags;

public class BubbleDataLoadedEvent {
}
