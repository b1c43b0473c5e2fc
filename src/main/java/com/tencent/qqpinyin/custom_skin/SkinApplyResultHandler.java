/*
 * Finishes the editor activity when the background skin switch reports back: message 1 also sets
 * result code 1 for the caller, message 2 finishes without setting a result, and any other code is
 * ignored.
 */
package com.tencent.qqpinyin.custom_skin;

import android.os.Handler;
import android.os.Message;

final class SkinApplyResultHandler extends Handler {
	final CustomColorfulSkinPreviewActivity activity;

	SkinApplyResultHandler(CustomColorfulSkinPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.setResult(1);
			activity.finish();
		} else if (msg.what == 2) {
			activity.finish();
		}
	}
}
