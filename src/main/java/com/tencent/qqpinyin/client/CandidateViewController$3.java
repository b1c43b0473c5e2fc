/*
 * Moves the symbol popup beneath the candidate area. Passing -1 for width and height keeps the
 * popup's current size.
 */
package com.tencent.qqpinyin.client;

import com.tencent.qqpinyin.settings.SkinManager;

final class CandidateViewController$3 implements Runnable {
	final CandidateViewController outer;

	CandidateViewController$3(CandidateViewController controller) {
		this.outer = controller;
	}

	@Override
	public final void run() {
		int[] viewLocation = new int[2];
		CandidateViewController.getAnchorLocation(outer, viewLocation);
		// With a floating keyboard, the position comes from the floating keyboard instead of the
		// anchor's screen location. Outside mode 34, the popup also drops by the controller's
		// height less the truncated candidate scale: a height of 120 with scale 1.5 adds 119.
		if (FloatingKeyboardController.isFloatingEnabled())
			if (outer.currentCtrl.getMode() == 34)
				outer.symbolPopup.update(outer.skinHost.getFloatingKeyboard().getPosition().x,
						outer.skinHost.getFloatingKeyboard().getPosition().y + outer.anchorView.getHeight(), -1, -1);
			else {
				int offset = (int) SkinManager.getInstance().getCandidateScale();
				outer.symbolPopup.update(outer.skinHost.getFloatingKeyboard().getPosition().x,
						outer.skinHost.getFloatingKeyboard().getPosition().y + outer.anchorView.getHeight()
							+ outer.getHeight() - offset, -1, -1);
			}
		else
			outer.symbolPopup.update(viewLocation[0], viewLocation[1]
					+ outer.anchorView.getHeight(), -1, -1);
	}
}
