/*
 * Callback receiving the group position and skin name of a clicked expanded menu.
 */
package com.tencent.qqpinyin.widget.expand;

public interface ExpandMenuOnClickListener {
    void onClickExpandMenu(int groupPos, String skinName);
}
