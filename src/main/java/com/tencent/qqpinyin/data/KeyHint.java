/*
 * Carries a hint's text and its bounds rectangle, plus public highlighted and selected flags that
 * callers set directly.
 */
package com.tencent.qqpinyin.data;

import android.graphics.RectF;

public class KeyHint {
	private String text;
	private RectF bounds;
	
	public boolean highlighted;
	public boolean selected;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public RectF getBounds() {
		return bounds;
	}
	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}
}
