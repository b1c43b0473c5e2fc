/*
 * Routes clicks in the expression search bar. Tapping the bar or the frame enters search mode with
 * the text saved in the input's tag, or empty text if there is none. Cancel hides the bar, clears
 * the input, leaves search mode and refreshes candidates.
 */
package com.tencent.qqpinyin.client;

import android.view.View;

import com.tencent.qqpinyin.R;

final class CandidateViewController$4 implements View.OnClickListener {
	final CandidateViewController outer;

	CandidateViewController$4(CandidateViewController controller) {
		this.outer = controller;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_exp_search_bar:
		case R.id.fl_exp_search_frame:
			Object inputObj = outer.searchInput.getTag();
			String input = inputObj == null ? "" : (String) inputObj;
			outer.setSearchMode(true, input);
			break;
		case R.id.tv_exp_search_cancel:
			outer.searchBar.setVisibility(View.GONE);
			outer.searchInput.setText("");
			outer.setSearchMode(false, "");
			outer.refreshCandidates();
			break;
		case R.id.tv_exp_search_clear:
			outer.searchBar.setVisibility(View.GONE);
			outer.searchInput.setText("");
			// Clear keeps search mode. During an active search it empties the search box and
			// reruns the search with empty text; otherwise it re-enters search mode with no text
			// and refreshes candidates.
			if (outer.expSearchPanel.isSearching()) {
				outer.searchBox.setText("");
				CandidateViewController.applySearchText(outer, "");
			} else {
				outer.setSearchMode(true, "");
				outer.refreshCandidates();
			}
			break;
		}
	}
}
