/*
 * Single-button data that builds a SingleButtonCtrl and reads its texts and rects from slot 0 of
 * the base data. The label getters use the text-rect item and fall back to an empty string or a
 * zero rect when it is missing. getName and getBounds use the plain rect item and return null when
 * it is missing.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.data.api.ElementGroup;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class SingleEntrySpec extends ControlItemData implements ElementGroup {

	@Override
	public IQSCtrl createControl(IQSCtrl parent, SkinComponents skinBase) {
		SingleButtonCtrl result = new SingleButtonCtrl(parent, skinBase);
		result.load(this);
		return result;
	}

	/**
	 * 获取按钮的文本label
	 */
	public String getLabelText() {
		TextRectItem tri = getTextRectItem(0);
		return ((tri == null) ? "" : tri.text);
	}

	/**
	 * 获取按钮的文本label的Bouding
	 */
	public FloatRect getTextBounds() {
		TextRectItem tri = getTextRectItem(0);
		return (tri == null) ? new FloatRect(0.0F, 0.0F, 0.0F, 0.0F) : new FloatRect(
				tri.bounds);
	}

	public String getName() {
		RectItem ri = getRectItem(0);
		return (ri == null ? null : ri.text);
	}

	public FloatRect getBounds() {
		RectItem ri = getRectItem(0);
		return (ri == null ? null : new FloatRect(ri.bounds));
	}

}
