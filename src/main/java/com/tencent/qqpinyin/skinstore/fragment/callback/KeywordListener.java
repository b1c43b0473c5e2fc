/*
 * Declares one callback that receives a changed keyword string.
 */
package com.tencent.qqpinyin.skinstore.fragment.callback;

public interface KeywordListener {
	void onKeywordChanged(String keyword);
}
