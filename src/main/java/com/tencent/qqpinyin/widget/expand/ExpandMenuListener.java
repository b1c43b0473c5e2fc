/*
 * Receives item taps from ExpandMenuView: the view's index and the tapped title text.
 */
package com.tencent.qqpinyin.widget.expand;

public interface ExpandMenuListener {
	void onClickExpandMenu(int index, String title);
}
