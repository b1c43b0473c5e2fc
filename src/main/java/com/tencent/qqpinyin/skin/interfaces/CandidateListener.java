/*
 * Receives a new candidate list with its current index, or a clear.
 */
package com.tencent.qqpinyin.skin.interfaces;

import java.util.List;

public interface CandidateListener {
	public void onCandidatesChanged(List<CharSequence> candList, int curIndex);
	public void onClear();
}
