/*
 * Panel data built from parsed text: three pairs of strings, a padding rectangle, item bounds, a
 * title and a subtitle. Setters take raw strings and build the stored objects, and the getters
 * expose them under the Panel interface's names. createControl turns the spec into a GridCtrl
 * styled from it.
 */
package com.tencent.qqpinyin.skin.data.impl;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.ctrl.GridCtrl;
import com.tencent.qqpinyin.skin.data.api.Panel;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.UiUtils;

public class ItemSpec extends BaseControlData implements Panel {
	private String[] normalTexts;
	private String[] pressedTexts;
	private String[] disabledTexts;
	private FloatRect padding;
	private Rect bounds2;
	private String label;
	private String tooltip;

	/**
	 * Returns the normal pair; getHints returns the pressed pair and getValues the disabled pair.
	 * Each pair is null until its setter runs, and the arrays are returned as stored.
	 */
	@Override
	public String[] getNames() {
		return normalTexts;
	}

	public void setNormalTexts(String name1, String name2) {
		normalTexts = new String[] { name1, name2 };
	}

	@Override
	public String[] getHints() {
		return pressedTexts;
	}

	public void setPressedTexts(String hint1, String hint2) {
		pressedTexts = new String[] { hint1, hint2 };
	}

	@Override
	public String[] getValues() {
		return disabledTexts;
	}

	public void setDisabledTexts(String value1, String value2) {
		disabledTexts = new String[] { value1, value2 };
	}

	@Override
	public FloatRect getPadding() {
		return new FloatRect(padding);
	}

	/**
	 * Uses Float.parseFloat, so null text throws NullPointerException and malformed text throws
	 * NumberFormatException; setItemBounds parses through UiUtils instead.
	 */
	public void setPadding(String first, String second, String third,
			String fourth) {
		padding = new FloatRect(Float.parseFloat(first),
				Float.parseFloat(second), Float.parseFloat(third),
				Float.parseFloat(fourth));
	}

	/**
	 * Returns a new android.graphics.Rect copied from bounds2, so callers cannot change the stored
	 * bounds through it.
	 */
	@Override
	public Rect getBounds() {
		return new Rect(bounds2);
	}

	/**
	 * Each string goes through UiUtils.parseIntOrZero, and the results fill the Rect as left, top,
	 * right and bottom.
	 */
	public void setItemBounds(String first, String second, String third,
			String fourth) {
		bounds2 = new Rect(UiUtils.parseIntOrZero(first),
				UiUtils.parseIntOrZero(second), UiUtils.parseIntOrZero(third),
				UiUtils.parseIntOrZero(fourth));
	}

	@Override
	public String getTitle() {
		return label;
	}

	public void setLabel(String l) {
		label = l;
	}

	@Override
	public String getSubtitle() {
		return tooltip;
	}

	public void setTooltip(String t) {
		tooltip = t;
	}

	@Override
	public IQSCtrl createControl(IQSCtrl parent, SkinComponents skinBase) {
		GridCtrl result = new GridCtrl(parent, skinBase);
		result.applyStyle(this);
		return result;
	}

}
