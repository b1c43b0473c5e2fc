package com.tencent.qqpinyin.skinstore.fragment.callback;

/**
 * The activity holding SkinMyFragment: it shows the selection count and the skin count. Top-level
 * because SkinMyFragment implements SkinMyActivity.EditModeListener, and a host nested in the
 * fragment would make the two classes inherit from each other.
 */
public interface SkinMyHost {
	/**
	 * 更新已选择数目
	 */
	void updateCount(boolean isEdit, int hasSelect);

	void setAllChecked(boolean isChecked);

	int getSkinCount();

	void setSkinCount(int count);
}
