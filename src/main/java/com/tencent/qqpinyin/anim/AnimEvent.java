package com.tencent.qqpinyin.anim;

/**
 * Posted on the EventBus when the skin animation should play once (the input view starts it).
 */
public class AnimEvent {
}
