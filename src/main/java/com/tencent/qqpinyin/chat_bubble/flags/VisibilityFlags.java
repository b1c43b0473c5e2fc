/*
 * Two public mutable flags, visible by default and not animated; the one-argument constructor sets
 * only visible.
 */
package com.tencent.qqpinyin.chat_bubble.flags;

public class VisibilityFlags {

    public boolean visible = true;
    public boolean animated = false;

    public VisibilityFlags() {
    }

    public VisibilityFlags(boolean visible) {
        this.visible = visible;
    }
}
