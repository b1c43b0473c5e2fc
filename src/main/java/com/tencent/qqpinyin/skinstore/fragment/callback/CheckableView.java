/*
 * Declares reading and setting one boolean checked state.
 */
package com.tencent.qqpinyin.skinstore.fragment.callback;

public interface CheckableView {
	boolean isChecked();

	void setChecked(boolean checked);
}
