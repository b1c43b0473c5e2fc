/*
 * Declares callbacks for a loaded category detail, a tab chosen by position, going back and
 * refreshing.
 */
package com.tencent.qqpinyin.skinstore.fragment.callback;

import com.tencent.qqpinyin.skinstore.bean.QuickPhraseCategoryDetail;

public interface QuickPhraseCategoryListener {
	void onCategoryLoaded(QuickPhraseCategoryDetail detail);
	void onTabSelected(int position);
	void onBack();

	void onRefresh();
}
