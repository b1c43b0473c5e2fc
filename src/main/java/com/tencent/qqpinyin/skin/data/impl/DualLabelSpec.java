/*
 * Key data with two text-and-rect slots read from the ControlItemData base: slot 0 feeds the label
 * and label icon, and slot 1 feeds the display text and display icon. It builds a DualButtonCtrl
 * that loads its settings from this spec.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.data.api.KeyElement;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class DualLabelSpec extends ControlItemData implements KeyElement {

	@Override
	public IQSCtrl createControl(IQSCtrl parent, SkinComponents skinBase) {
		DualButtonCtrl result = new DualButtonCtrl(parent, skinBase);
		result.loadFromConfig(this);
		return result;
	}

	@Override
	public String getLabel() {
		return getText(0);
	}

	@Override
	public FloatRect getLabelIcon() {
		return getRect(0);
	}

	@Override
	public String getDisplayText() {
		return getText(1);
	}

	@Override
	public FloatRect getDisplayIcon() {
		return getRect(1);
	}
	
	@Override
	public boolean isVisible() {
		return  super.isVisible();
	}

	/**
	 * A slot with no RectItem stays null in the two-element result, so callers must check each
	 * entry.
	 */
	@Override
	public String[] getSymbols() {
		String[] result = { null, null };
		
		for (int i = 0; i < 2; ++i) {
			RectItem ri = getRectItem(i);
			if (ri != null) {
				result[i] = ri.text;
			}
		}

		return result;
	}

	/**
	 * Each slot that is present yields a new FloatRect built from its bounds; a missing slot stays
	 * null.
	 */
	@Override
	public FloatRect[] getSymbolIcons() {
		FloatRect[] result = {null, null};

		for (int i = 0; i < 2; ++i) {
			RectItem ri = getRectItem(i);
			if (ri != null) {
				result[i] = new FloatRect(ri.bounds);
			}
		}

		return result;
	}

}
