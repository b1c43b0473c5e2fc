/*
 * Declares callbacks for toggling edit mode and checking all items.
 */
package com.tencent.qqpinyin.skinstore.fragment.callback;

public interface EditModeListener {
	void setEditable(boolean editable);
	void setAllChecked(boolean checked);
}
