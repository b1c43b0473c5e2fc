package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the game moba switch state changes; it carries nothing beyond its type.
 */
public class GameMobaSwitchEvent {
}
