/*
 * A brush drawing element: draw sets the canvas offset from offsetX and offsetY, then fills the
 * given rectangle. getWidth reports the type field. QSPath and QSRoundRect read that code to tell
 * a plain brush (0) from a gradient renderer (1) before they cast. getHeight reports -1, and
 * setPosition and setState do nothing.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.SkinBase;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class QSBrush extends SkinBase implements DrawElement {
	public static enum QSBrushType {
		QS_BRUSH_SOLID(0), // 实线
		QS_BRUSH_HOLLOW(1),// 空心
		QS_BRUSH_TYPE_COUNT(2);

		public final int value;

		QSBrushType(int value) {
			this.value = value;
		}
	}

	private boolean hollow;
	protected int type;
	protected int offsetY;
	protected int offsetX;
	protected SkinComponents pattern;

	public int getOffsetY() {
		return offsetY;
	}

	public int getOffsetX() {
		return offsetX;
	}

	@Override
	public int getWidth() {
		// Returns the type code, not a size. Callers here cast to QSBrush only when this is 0.
		return this.type;
	}

	@Override
	public boolean draw(IQSCanvas paramIQSCanvas, FloatRect paramFloatRect,
			Object paramObject) {
		// The offset is applied before the fill, so the fill picks up this brush's offsets.
		paramIQSCanvas.setOffset(offsetX, offsetY);
		paramIQSCanvas.fillRect(paramFloatRect);
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof QSBrush))
			return false;

		QSBrush qsBrush = (QSBrush) o;
		// All five fields must match. The pattern is compared through its own equals.
		return hollow == qsBrush.hollow && offsetY == qsBrush.offsetY
				&& offsetX == qsBrush.offsetX && type == qsBrush.type
				&& pattern.equals(qsBrush.pattern);

	}

	@Override
	public void setPosition(float paramFloat1, float paramFloat2) {
	}

	@Override
	public void setState(int state) {
	}

	@Override
	public int getHeight() {
		return -1;
	}

}
