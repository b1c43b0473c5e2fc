/*
 * Text-cell control data: two labels, two values, two hints, font bounds, integer padding, an
 * alignment string and a font name, each filled from parsed strings by its setter. layout binds
 * the data to a GridPanel; CtrlDataFrame keeps these fields and swaps in another control.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.ctrl.GridPanel;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextItem;
import com.tencent.qqpinyin.util.AppUtils;

public class CtrlDataRect extends CtrlData implements SkinTextItem {

	private String[] labels;
	private String[] values;
	private String[] hints;
	private FloatRect fontBounds;
	private Rect padding;
	private String align;
	private String fontName;

	@Override
	public final String[] getLabels() {
		// Returns the array itself, or null until setLabels runs; getValues and getHints behave
		// the same way.
		return this.labels;
	}

	public final void setLabels(String label1, String label2) {
		this.labels = new String[] { label1, label2 };
	}

	@Override
	public final String[] getValues() {
		return this.values;
	}

	public final void setValues(String value1, String value2) {
		this.values = new String[] { value1, value2 };
	}

	@Override
	public final String[] getHints() {
		return this.hints;
	}

	public final void setHints(String hint1, String hint2) {
		this.hints = new String[] { hint1, hint2 };
	}

	@Override
	public final FloatRect getFontColor() {
		// Builds a new FloatRect from the font bounds on each call.
		return new FloatRect(this.fontBounds);
	}

	public final void setFontBounds(String top, String right, String bottom,
			String left) {
		// Values go to FloatRect in top, right, bottom, left order, as in CtrlData.setBounds;
		// Float.parseFloat throws on non-numeric text.
		this.fontBounds = new FloatRect(Float.parseFloat(top),
				Float.parseFloat(right), Float.parseFloat(bottom),
				Float.parseFloat(left));
	}

	@Override
	public final Rect getPadding() {
		// Android's Rect copy constructor gives a new rect, all zeros if setPadding never ran.
		return new Rect(this.padding);
	}

	public final void setPadding(String left, String top, String right,
			String bottom) {
		// Unlike the font bounds, padding takes Android Rect order: left, top, right, bottom.
		this.padding = new Rect(AppUtils.parseIntOrZero(left),
				AppUtils.parseIntOrZero(top),
				AppUtils.parseIntOrZero(right),
				AppUtils.parseIntOrZero(bottom));
	}

	@Override
	public final String getAlign() {
		return this.align;
	}

	public final void setAlign(String align) {
		this.align = align;
	}

	@Override
	public final String getFontName() {
		return this.fontName;
	}

	public final void setFontName(String fontName) {
		this.fontName = fontName;
	}

	@Override
	public IQSCtrl layout(IQSCtrl parent, SkinHost host) {
		GridPanel ctrl = new GridPanel(parent, host);
		ctrl.bindItem(this);
		return ctrl;
	}

}
