/*
 * Declares one callback that receives the chosen QuickPhraseWordDetail.
 */
package com.tencent.qqpinyin.skinstore.fragment.callback;

import com.tencent.qqpinyin.skinstore.bean.QuickPhraseWordDetail;

public interface QuickPhraseWordListener {
	void onWordSelected(QuickPhraseWordDetail word);
}
