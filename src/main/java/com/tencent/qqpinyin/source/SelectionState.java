/*
 * Mutable pair of a selected index and a flag for whether selection is active; it starts at index
 * 0 with selection off.
 */
package com.tencent.qqpinyin.source;

/**
 * 表示当前是否有选中项，及选中项的下标
 *
 */
public class SelectionState {

    public int index = 0;
    public boolean enabled = false;
}
