/*
 * A cancel listener for the delete dialog that does nothing, so dismissing the dialog leaves the
 * skin in place.
 */
package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;

final class DeleteSkinCancelListener implements DialogInterface.OnCancelListener {
	private final BaseSkinPreviewListActivity outer;

	DeleteSkinCancelListener(final BaseSkinPreviewListActivity baseSkinPreviewListActivity) {
		outer = baseSkinPreviewListActivity;
	}

	public void onCancel(DialogInterface dialog) {
	}

}
