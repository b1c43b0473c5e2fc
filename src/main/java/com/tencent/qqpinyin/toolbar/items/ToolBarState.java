/*
 * Plain snapshot of the two packed toolbar values and the layout version, filled by
 * ToolBarConfig.getState.
 */
package com.tencent.qqpinyin.toolbar.items;

public class ToolBarState {
    public long slotBitsLow;
    public long slotBitsHigh;
    public int layoutVersion;
}
