/*
 * Handles a click on a search tag. When the device is offline and the tag has text, it shows a
 * short toast and stops. Otherwise it sizes the search popup to the tag container, searches with
 * the tag's text, and reports one of four event codes chosen by the expression-search setting and
 * the item's flag.
 */
package com.tencent.qqpinyin.client;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictCatalogClient;
import com.tencent.qqpinyin.report.sogou.ReportManager;
import com.tencent.qqpinyin.settings.SettingsManager;

final class CandidateViewController$20 implements View.OnClickListener {
	final CandidateViewController outer;

	CandidateViewController$20(CandidateViewController controller) {
		this.outer = controller;
	}

	@Override
	public final void onClick(View tagView) {
		com.tencent.qqpinyin.expression.DouTuManager.SearchTagItem tagItem = (com.tencent.qqpinyin.expression.DouTuManager.SearchTagItem) tagView
				.getTag();
		// A view without a tag searches with an empty string and skips reporting. Because the
		// offline check needs non-empty text, this path runs even without a network.
		String s = tagItem == null ? "" : tagItem.text;
		if (!DictCatalogClient
				.isNetworkConnected(outer.skinHost.getContext())
				&& !TextUtils.isEmpty(s)) {
			Toast.makeText(outer.skinHost.getContext(), R.string.exp_search_net_error, 0).show();
		} else {
			int tagWidth = outer.searchTagContainer.getWidth();
			int searchHeight = CandidateViewController.getSearchHeight(outer);

			outer.searchPopup.setWidth(tagWidth);
			outer.searchPopup.setHeight(searchHeight);
			CandidateViewController.applySearchText(outer, s);
			if (tagItem != null) {
				if (SettingsManager.getInstance().isExpSearch())
					ReportManager.getInstance().report(
							tagItem.flagged ? "b418" : "b417");
				else
					ReportManager.getInstance().report(
							tagItem.flagged ? "b378" : "b373");
			}
		}
	}
}
