/*
 * Handles the two buttons of the tip popup. Both buttons detach the controller. Confirming also
 * closes the tip and marks the ExpItem held in the button's tag as selected in the search panel,
 * if a tag is present.
 */
package com.tencent.qqpinyin.client;

import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.thirdexp.ExpItem;

final class CandidateViewController$18 implements View.OnClickListener {
	final CandidateViewController outer;

	CandidateViewController$18(CandidateViewController controller) {
		this.outer = controller;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_tips_ok:
			outer.onDetach();
			outer.dismissTipPopup();
			ExpItem item = (ExpItem) view.getTag();
			if (item != null)
				outer.expSearchPanel.markSelected(item);
			break;
		case R.id.tv_tips_cancel:
			outer.onDetach();
			break;
		}
	}
}
