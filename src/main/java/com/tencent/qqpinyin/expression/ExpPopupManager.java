/*
 * Dismisses the shared static popup window when one exists and is currently showing.
 */
package com.tencent.qqpinyin.expression;

import android.widget.PopupWindow;

import com.tencent.qqpinyin.widget.gifview.GifView;

public final class ExpPopupManager {

	private static PopupWindow popup = null;
	private float scale = 1.23f;

	GifView gifView = null;

	public static void dismissPopup() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

}
