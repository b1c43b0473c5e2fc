/*
 * A single callback, onTick, that takes no arguments and returns nothing.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface TickListener {
    void onTick();
}
