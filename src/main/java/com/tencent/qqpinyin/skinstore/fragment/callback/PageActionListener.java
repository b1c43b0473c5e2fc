/*
 * Declares callbacks for selecting by index or for cancelling.
 */
package com.tencent.qqpinyin.skinstore.fragment.callback;

public interface PageActionListener {
	void onSelect(int index);
	void onCancel();
}
