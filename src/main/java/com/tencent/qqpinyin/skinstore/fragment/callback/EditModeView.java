package com.tencent.qqpinyin.skinstore.fragment.callback;

/**
 * Host of an edit-mode page: counts, title updates, page switching and closing.
 */
public interface EditModeView {

	void gotoOtherPage(int type);

	void calcTotalCount(int count);

	void changeTextState(boolean isSelected, int count);

	int getCheckedCount();

	void changeOtherFragmentEditState(boolean state);

	/**
	 * Tells the other pages that the skin in use changed.
	 */
	void changeOtherFragmentSkinUsed();

	void updateTitle(int resId, int count);

	void closePage();
}
