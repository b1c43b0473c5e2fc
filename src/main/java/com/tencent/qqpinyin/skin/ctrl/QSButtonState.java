/*
 * A two-state button control with its type fixed at 544. After the base skin data loads, state 0
 * of the skin control provides the text index and text layer offset, and state 1 provides the icon
 * index and icon offset. Each offset comes from registering that state with RenderFactory.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;
import com.tencent.qqpinyin.skin.xml.RenderFactory;

public final class QSButtonState extends QSSkinnedCtrl {
	private int iconOffset;
	private int textOffset;
	private int iconIndex;
	private int textIndex;
	private boolean hasIcon;
	private boolean hasText;

	public QSButtonState(SkinHost pManager) {
		super(pManager);
		type = 544;
	}

	public final int getTextOffset() {
		return textOffset;
	}

	public final int getIconOffset() {
		return iconOffset;
	}

	public final void setTextOffset(int offset) {
		textOffset = offset;
	}

	public final int getTextIndex() {
		return textIndex;
	}

	public final int getIconIndex() {
		return iconIndex;
	}

	@Override
	public final int getIndex() {
		return type;
	}

	@Override
	public final void loadData(SkinControl control) {
		// Loads the shared geometry and flags first; the control must have both state 0 and state
		// 1.
		super.loadData(control);
		RenderFactory f = new RenderFactory(skin);
		SkinControlState state0 = control.getState(0);
		textIndex = state0.getFlags();
		hasText = true;
		textOffset = f.registerLayer(state0);
		SkinControlState state1 = control.getState(1);
		iconIndex = state1.getFlags();
		hasIcon = true;
		iconOffset = f.registerLayer(state1);
	}
}
