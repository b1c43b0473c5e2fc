/*
 * One-way flag: once markSet is called it stays set.
 */
package com.tencent.qqpinyin.event;

public final class ToolbarChangedFlag {
    private boolean set = false;

    public void markSet() {
        set = true;
    }

    public boolean isSet() {
        return set;
    }
}
