/*
 * A line-path drawing element for a key. applyParams resolves pen, gradient-brush and effect ids
 * through a StyleResolver and stores two endpoints. draw first applies the effect dimensions from
 * the font helper, then strokes or gradient-fills a path according to the brush's type code. After
 * that it sets pen attributes, fills the same path and draws a child element, looking each one up
 * in the item pool passed as the target. When both stored points are zero, the path is the
 * rectangle's outline. Otherwise it is a line between the two points, moved to the rectangle's
 * snapped origin.
 */
package com.tencent.qqpinyin.skin.render;

import android.graphics.Path;

import com.tencent.qqpinyin.skin.data.api.Geometry;
import com.tencent.qqpinyin.skin.data.api.KeyInfo;
import com.tencent.qqpinyin.skin.loader.StyleResolver;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.SkinBase;
import com.tencent.qqpinyin.skin.interfaces.Dimensions;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.ItemList;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.util.Arrays;

public class QSPath extends SkinBase implements DrawElement {
	protected static enum QS_PATH_TYPE {
		EQSPathLine(0), // 线性 0
		EQSPathBezier(1);// 贝塞尔曲线 1

		public final int value;

		QS_PATH_TYPE(int value) {
			this.value = value;
		}
	}

	protected int pointCount;
	protected int styleId;
	protected int brushId;
	protected int penId;
	protected int[] segmentTypes;
	protected int extraId;
	protected float[][] points;
	protected int type;

	/**
	 * Leaves context null and type 0, so draw and applyParams need the public constructor.
	 */
	QSPath() {
		path = new Path();
		styleId = -1;
		brushId = -1;
		penId = -1;
		extraId = -1;
		childId = -1;
	}

	protected int childId;

	/**
	 * 上下文
	 */
	protected SkinComponents context;

	/**
	 * 路径
	 */
	Path path;

	public QSPath(SkinComponents context) {
		this.path = new Path();
		this.styleId = -1;
		this.brushId = -1;
		this.penId = -1;
		this.extraId = -1;
		this.childId = -1;
		// Type 8 matches the code getWidth returns.
		this.type = 8;
		this.context = context;

	}

	@Override
	public int getHeight() {
		// Returns the effect style id registered in applyParams, or -1 until then.
		return this.styleId;
	}

	/**
	 * 设置样式Id、画刷Id、画笔Id以及端点坐标
	 * 
	 * @param keyInfo
	 */
	public void applyParams(KeyInfo keyInfo) {
		// A new resolver is made on each call. The ids it returns are later looked up in the item
		// pool that draw receives.
		StyleResolver registry = new StyleResolver(this.context);
		Geometry p = keyInfo.getPositions();
		this.penId = registry.registerPen(keyInfo.getTextStyle());
		this.brushId = registry.registerGradient(keyInfo.getShape()); // 形状
																	// 画刷
		this.styleId = registry.registerEffect(keyInfo.getSkinInfo());
		// 坐标存储
		this.setEndpoints(p);
	}

	/**
	 * 设置路径的开始和结束坐标
	 * 
	 * @param endpoints
	 *            设置端点
	 */
	public void setEndpoints(Geometry endpoints) {
		// Exactly one segment joins the two stored points, and it is always a straight line.
		pointCount = 1;
		this.segmentTypes = new int[pointCount];

		for (int i = 0; i < pointCount; i++) {
			this.segmentTypes[i] = QS_PATH_TYPE.EQSPathLine.value;
		}
		// Row 0 holds the geometry size and row 1 its offset. buildPath uses them as start and end
		// points relative to the draw rectangle.
		this.points = new float[2][2];
		this.points[0][0] = endpoints.getSize().x;
		this.points[0][1] = endpoints.getSize().y;

		this.points[1][0] = endpoints.getOffset().x;
		this.points[1][1] = endpoints.getOffset().y;
	}

	/**
	 * 绘制信息
	 *
	 * @param canvas 画布
	 * @param paramFloatRect 绘制区域
	 * @param paramObject 绘制队列
	 */
	@Override
	public boolean draw(IQSCanvas canvas, FloatRect paramFloatRect,
			Object paramObject) {

		// 边界裁剪
		Dimensions dimensions = this.context.getComponentRegistry().getFontHelper()
				.getDimension((short) this.styleId);
		// Null means there are no effect dimensions for this style id, and drawing continues
		// without them.
		if (dimensions != null) {
			canvas.drawLine(dimensions.getWidth(), dimensions.getHeight(),
					dimensions.getCount(), dimensions.getSpacing());
		}

		// 笔属性
		ItemList paramQSDrawItemPool = (ItemList) paramObject;
		// The target must be an ItemList. Any id that resolves to null skips that stage.
		DrawElement drawElement = paramQSDrawItemPool.getItem(this.brushId);
		// 画笔 线或填充
		Path path1 = buildPath(paramFloatRect);

		// Code 0 is a plain brush: apply its offset and draw the path. Code 1 is a gradient
		// renderer: draw the bounds path instead, once for the primary gradient and once for the
		// secondary, each only when both its codes and weights are present.
		if (drawElement != null) {
			if (drawElement.getWidth() == 0) {
				QSBrush localQSBrush = (QSBrush) drawElement;
				if (localQSBrush != null) {
					canvas.setOffset(localQSBrush.getOffsetX(),
							localQSBrush.getOffsetY());
					canvas.drawPath(path1);
				}
			} else if (drawElement.getWidth() == 1) {
				GroupedRenderer localQSLineShapeGlow = (GroupedRenderer) drawElement;
				if (localQSLineShapeGlow != null) {
					// buildBoundsPath changes the rectangle further. Example: x=3.2, y=10.7, 40x3
					// becomes x=3, y=10.5 after buildPath, then x=3.5, y=10.5, height 0.5 here.
					// The pen fill and the child draw below see this altered path and rectangle.
					path1 = buildBoundsPath(paramFloatRect);
					if (localQSLineShapeGlow.getPrimaryCodes() != null
							&& localQSLineShapeGlow.getPrimaryWeights() != null) {
						canvas.drawGradientPath(path1, paramFloatRect, localQSLineShapeGlow.getPrimaryCodes(),
										localQSLineShapeGlow.getPrimaryWeights());
					}
					if (localQSLineShapeGlow.getSecondaryCodes() != null
							&& localQSLineShapeGlow.getSecondaryWeights() != null) {
						canvas.drawGradientPath(path1, paramFloatRect, localQSLineShapeGlow.getSecondaryCodes(),
										localQSLineShapeGlow.getSecondaryWeights());
					}
				}
			}
		}

		// The pen's style, color and alpha go to the canvas before path1 is filled. path1 is the
		// bounds path if the gradient branch ran; otherwise it is the buildPath result.
		QSPen localQSPen = (QSPen) paramQSDrawItemPool.getItem(this.penId);
		if (localQSPen != null) {
			canvas.drawLine(localQSPen.getStyle(), localQSPen.getColor(), 0, localQSPen.getAlpha());
			canvas.fillPath(path1);
		}

		DrawElement localQSDIPChildrenList = paramQSDrawItemPool.getItem(this.childId);
		if (localQSDIPChildrenList != null){
			// Children get the registry's own item list as their target, not the pool passed in.
			localQSDIPChildrenList.draw(canvas, paramFloatRect, this.context.getComponentRegistry().getItemList());
		}
		return true;
	}

	@Override
	public boolean equals(Object o) {
		boolean bRet = false;
		boolean bEqual = true;

		if (this == o)
			return bEqual;
		if (!(o instanceof QSPath))
			return bRet;

		QSPath qsPath = (QSPath) o;
		// styleId, extraId, childId and type take no part in equality.
		if (this.brushId != qsPath.brushId
				|| this.pointCount != qsPath.pointCount
				|| this.penId != qsPath.penId
				|| !Arrays.equals(this.segmentTypes, qsPath.segmentTypes)
				|| !Arrays.deepEquals(this.points, qsPath.points)) {
			return bRet;
		}
		return bEqual;
	}

	@Override
	public void setPosition(float paramFloat1, float paramFloat2) {
		// Multiplies each point's x by the first factor and y by the second, so repeated calls
		// compound. It needs setEndpoints to have filled points first.
		for (int x = 0; x < points.length; x++) {
			points[x][0] *= paramFloat1;
			points[x][1] *= paramFloat2;
		}
	}

	protected Path buildPath(FloatRect pos) {

		// path is a field reset on each call. A returned path stays valid only until the next
		// buildPath.
		path.reset();
		// The origin is truncated to whole pixels, and the caller's rectangle is changed in place.
		int intLEFT = (int) pos.x;
		pos.x = intLEFT;
		int intTOP = (int) pos.y;
		pos.y = intTOP;

		// 排列的时候修正坐标：
		if (pos.width > pos.height) {
			float floatLEFT = 0.5f;
			pos.y += floatLEFT;
		} else if (pos.width < pos.height) {
			float floatLEFT = 0.5f;
			pos.x += floatLEFT;
		}

		// 按端点坐标画线
		if (!isDegenerate()) {
			// Traces out from point 0 to point 1 and back, then moves the whole path to the
			// rectangle origin.
			path.moveTo(points[0][0], points[0][1]);
			path.lineTo(points[1][0], points[1][1]);
			path.lineTo(points[1][0], points[1][1]);
			path.lineTo(points[0][0], points[0][1]);
			path.offset(pos.x, pos.y);
		}
		// 全线
		else {
			// All-zero endpoints fall back to the rectangle outline. For a 40x1 rect at (3,10.5)
			// that is (3,10.5), (43,10.5), (43,11.5), (3,11.5).
			path.moveTo(pos.x, pos.y);
			path.lineTo(pos.x + pos.width, pos.y);
			path.lineTo(pos.x + pos.width, pos.y + pos.height);
			path.lineTo(pos.x, pos.y + pos.height);
		}

		return path;
	}

	/**
	 * True only when both stored points are exactly (0,0).
	 */
	private boolean isDegenerate() {
		return points[0][0] == 0 && points[0][1] == 0 && points[1][0] == 0
				&& points[1][1] == 0;
	}

	/**
	 * Collapses the thin side to 0.5, moves the origin to the pixel centre and changes pos in
	 * place. Unlike buildPath, it returns a new Path on each call.
	 */
	protected Path buildBoundsPath(FloatRect pos) {

		if (pos.width > pos.height) {
			pos.height = 0.5f;
		} else if (pos.width < pos.height) {
			pos.width = 0.5f;
		}

		Path path = new Path();
		int intLEFT = (int) pos.x;
		pos.x = intLEFT + 0.5f;
		int intTOP = (int) pos.y;
		pos.y = intTOP + 0.5f;

		path.moveTo(pos.x, pos.y);

		path.lineTo(pos.x + pos.width, pos.y);

		path.lineTo(pos.x + pos.width, pos.y + pos.height);

		path.lineTo(pos.x, pos.y + pos.height);

		return path;
	}

	@Override
	public int getWidth() {
		// Type code 8 marks a path element.
		return 8;
	}

	@Override
	public void setState(int paramInt) {
	}
}
