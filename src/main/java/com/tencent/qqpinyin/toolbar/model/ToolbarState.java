/*
 * Snapshot of the saved base and extended slot values plus the show type, filled by
 * ToolbarManager.getSettingsState.
 */
package com.tencent.qqpinyin.toolbar.model;

public final class ToolbarState {

    public long mask1;
    public long mask2;
    public int index;
}
