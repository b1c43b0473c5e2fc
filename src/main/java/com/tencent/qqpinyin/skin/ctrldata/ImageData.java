/*
 * Image settings for a control: a face name, a draw type, a source rect and an alpha, set by the
 * parser and read through SkinTextStyle, while the bounds, size and padding getters return fixed
 * values.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextStyle;
import com.tencent.qqpinyin.util.AppUtils;

/**
 * 图片
 *
 */
public final class ImageData implements SkinTextStyle {

	// face / drawType / sourceRect / alpha
	private String face;
	private FloatRect sourceRect;
	private String drawType;
	/**
	 * Stays -1 until setAlpha is called; getAlpha returns it unchanged.
	 */
	private int alpha = -1;

	@Override
	public String toString() {
		return "name >> " + face + " ## drawType >> " + drawType
				+ " ## sourceRect >> " + sourceRect;
	}

	@Override
	public final String getFace() {
		return this.face;
	}

	public final void setFace(String face) {
		this.face = face;
	}

	public final void setDrawType(String type) {
		this.drawType = type;
	}

	@Override
	public final FloatRect getColor() {
		return new FloatRect(this.sourceRect);
	}

	public final void setSourceRect(String left, String top, String right,
			String bottom) {
		// Arguments arrive left, top, right, bottom, unlike CtrlData.setBounds, and each is parsed
		// as an int before FloatRect receives it.
		this.sourceRect = new FloatRect(AppUtils.parseIntOrZero(left),
				AppUtils.parseIntOrZero(top),
				AppUtils.parseIntOrZero(right),
				AppUtils.parseIntOrZero(bottom));
	}

	@Override
	public Rect getBounds() {
		return null;
	}

	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public Rect getPadding() {
		// A new empty Rect on each call, so callers never share one instance.
		return new Rect();
	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	public final void setAlpha(int alpha) {
		this.alpha = alpha;
	}
}
