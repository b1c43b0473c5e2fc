/*
 * A polygon drawing element that draws a fixed list of pixel points with a pen and a brush. Both
 * are fetched by id from the item pool passed as the draw target. draw first sets a clip from the
 * effect dimensions for styleId. If the pen resolves, it applies the pen's style, color and width
 * and draws a polyline. If the brush resolves, it applies the brush's offset and strokes the same
 * points.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.Dimensions;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.ItemList;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class QSPolygon implements DrawElement {
	protected int type;
	protected int penId;
	protected int brushId;
	protected PixelPoint[] points;
	protected int pointCount;
	protected int count;
	protected int mode;
	protected int styleId;
	protected int flags;
	private SkinComponents context;

	public QSPolygon(SkinComponents context) {
		// Only context is set here. Ids, counts and points keep Java defaults (0 and null).
		this.context = context;
	}

	protected static enum QSPolygonStyle {
		QS_POLYGEN_NORMAL(0), // 普通多边形
		QS_POLYGEN_ROUND(1), // 圆角多边形
		QS_POLYGEN_COUNT(2);

		public final int value;

		QSPolygonStyle(int value) {
			this.value = value;
		}
	}

	@Override
	public int getHeight() {
		// Returns the effect style id used to look up clip dimensions.
		return this.styleId;
	}

	/**
	 * 绘制信息
	 *
	 * @param canvas 画布
	 * @param dwRect 绘制区域
	 * @param target 绘制队列
	 */
	@Override
	public boolean draw(IQSCanvas canvas, FloatRect dwRect, Object target) {
		// Null dimensions skip the clip.
		Dimensions localQSDimensions = this.context.getComponentRegistry().getFontHelper().getDimension((short) this.styleId);
		if (localQSDimensions != null) {
			canvas.setClipRect(localQSDimensions.getWidth(), localQSDimensions.getHeight(), localQSDimensions.getCount(), localQSDimensions.getSpacing());
		}

		ItemList localQSDrawItemPool = (ItemList) target;
		// Pen and brush are looked up independently, so either may be missing. Both use the first
		// pointCount entries of points.
		QSPen localQSPen = (QSPen) localQSDrawItemPool.getItem(this.penId);

		if (localQSPen != null) {
			canvas.fillColorRect(localQSPen.getStyle(), localQSPen.getColor(), localQSPen.getStrokeWidth());
			canvas.drawPolyline(points, pointCount);
		}

		QSBrush localQSBrush = (QSBrush) localQSDrawItemPool.getItem(this.brushId);
		if (localQSBrush != null) {
			canvas.setOffset(localQSBrush.getOffsetX(), localQSBrush.getOffsetY());
			canvas.strokePolyline(points, pointCount);
		}

		return true;
	}

	@Override
	public boolean equals(Object o) {
		boolean bRet = false;

		if (this == o) {
			bRet = true;
			return bRet;
		}

		if (!(o instanceof QSPolygon))
			return bRet;

		QSPolygon qsPolygon = (QSPolygon) o;
		// The scalar fields are checked first, and styleId is not compared.
		if (this.brushId != qsPolygon.brushId || this.penId != qsPolygon.penId || this.pointCount != qsPolygon.pointCount || this.count != qsPolygon.count || this.type != qsPolygon.type || this.mode != qsPolygon.mode || this.flags != qsPolygon.flags) {
			return bRet;
		} else {
			bRet = true;
		}

		// Points are compared pair by pair up to pointCount, which both sides now share. Both
		// arrays must hold at least that many points.
		for (int i = 0; i < this.pointCount; i++) {
			if (this.points[i].x != qsPolygon.points[i].x || this.points[i].y != qsPolygon.points[i].y) {
				bRet = false;
				break;
			}
		}

		return bRet;
	}

	@Override
	public int getWidth() {
		// Type code 4, the same code QSRoundRect reports.
		return 4;
	}

	@Override
	public void setPosition(float paramFloat1, float paramFloat2) {
	}

	@Override
	public void setState(int paramInt) {
	}

}
