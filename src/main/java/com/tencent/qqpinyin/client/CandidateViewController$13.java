/*
 * Polls for a size change, ticking every 500 ms over a 2 second window. Each tick compares the
 * multi panel's bounds with the display area minus the status bar. On the first mismatch it calls
 * onToolbarChanged once and cancels, so later ticks never repeat the call.
 */
package com.tencent.qqpinyin.client;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.CountDownTimer;

import com.tencent.qqpinyin.skinstore.widge.helper.screen.ScreenSizeHelper;

final class CandidateViewController$13 extends CountDownTimer {
	final CandidateViewController controller;

	CandidateViewController$13(CandidateViewController controller) {
		super(2000L, 500L);
		this.controller = controller;
	}

	@Override
	public final void onTick(long l) {
		int statusBarHeight = controller.skinHost.getScreenInfo().getStatusBarHeight();
		Point displaySize = new Point();
		int[] displayMetrics = ScreenSizeHelper.getScreenSize(controller.skinHost.getContext(), false);
		displaySize.x = displayMetrics[0];
		displaySize.y = displayMetrics[1];
		// The target excludes the status bar: a 1080x2340 display with a 66 px bar gives a
		// 1080x2274 rect, and either dimension differing counts as a change.
		Rect screenRect = new Rect(0, 0, displaySize.x, displaySize.y - statusBarHeight);
		if (controller.multiPanel != null
				&& (controller.multiPanel.getBounds().height() != screenRect.height() || controller.multiPanel
						.getBounds().width() != screenRect.width())) {
			controller.onToolbarChanged();
			cancel();
		}
	}

	@Override
	public final void onFinish() {
	}
}
