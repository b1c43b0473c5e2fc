/*
 * When the popup closes, this releases the expression search panel. It then ends expression search
 * only if the current control is in mode 34 and no symbol popup is showing.
 */
package com.tencent.qqpinyin.client;

import android.widget.PopupWindow;

final class CandidateViewController$12 implements PopupWindow.OnDismissListener {
	final CandidateViewController outer;

	CandidateViewController$12(CandidateViewController controller) {
		this.outer = controller;
	}

	@Override
	public final void onDismiss() {
		outer.expSearchPanel.release();
		if (outer.currentCtrl != null
				&& outer.currentCtrl.getMode() == 34
				&& (outer.symbolPopup == null || !outer.symbolPopup.isShowing()))
			outer.finishExpSearch();
	}
}
