/*
 * Draws the background behind the cloud candidate strip, a horizontal row that holds the tip view
 * and the candidate scroll view. The manager supplies the style, scale and state. onMeasure makes
 * the tip view remeasure before the row measures. onDraw paints one of two things: when the
 * default skin is active, a fill with a rounded top-left corner and a stroke, both taken from the
 * style's colors and radius; otherwise the skin's top and bottom layers followed by an alpha wipe.
 * Nothing is drawn without a style, at zero size, or while the state is DOWNING.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.toolboard.BoardSwitches;

public class CloudCandLayout extends LinearLayout {
	private int width = 0;
	private int height = 0;
	private CloudCandView scrollView = null;
	private CloudTipView tipView = null;
	private CloudCandStyle style = null;
	private IQSCanvas canvas = null;
	private SkinComponents host = null;
	private CloudTipView.STATE state = CloudTipView.STATE.NONE;
	private Paint fillPaint = null;
	private Paint strokePaint = null;
	private float scale = 1.0f;
	/**
	 * Pixels added to the drawn width, reset on each measure to 8 times the skin width factor; a
	 * factor of 1.5 gives 12.
	 */
	int extraWidth = 0;

	public CloudCandLayout(Context context, SkinComponents host) {
		super(context);
		this.host = host;
		setWillNotDraw(false);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setCloudCandStyle(CloudCandStyle style) {
		this.style = style;
	}

	/**
	 * EXP and ALTERNATIVE are stored as DOWNED, the same folding the tip view applies, so the
	 * background is still drawn in those states.
	 */
	public void setState(CloudTipView.STATE state) {
		if (state == CloudTipView.STATE.EXP || CloudTipView.STATE.ALTERNATIVE == state) {
			this.state = CloudTipView.STATE.DOWNED;
		} else {
			this.state = state;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		extraWidth = (int) (8 * ImeSkinController.scaleWidth);
		// The tip view's size depends on its tip rectangle and state, which change without a
		// layout request of their own, so it is forced to remeasure before the row measures its
		// children.
		tipView.forceLayout();
		tipView.measure(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * onDraw overwrites these width and height fields with the drawn size, so after a draw the
	 * getters return the last drawn size rather than the value set here.
	 */
	public void setBaseWidth(int width) {
		this.width = width;
	}

	public void setBaseHeight(int height) {
		this.height = height;
	}

	public int getBaseWidth() {
		return this.width;
	}

	public int getBaseHeight() {
		return this.height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (style == null) {
			return;
		}

		// The drawn width is larger than the view width by extraWidth, so the fill's right edge
		// and the top stroke run past the measured bounds.
		width = getWidth() + extraWidth;
		height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		if(state == CloudTipView.STATE.DOWNING){
			return;
		}
		
		if (BoardSwitches.defaultSkinActive) {
			// Paints are rebuilt on every draw, so changes to color, night-mode filter or floating
			// alpha take effect without a separate refresh.
			initPaints();
			drawFill(canvas);
			drawStroke(canvas);
		} else {
			this.canvas = new QSCanvas(canvas);

			FloatRect drawBounds = new FloatRect(0, 0, width, height);

			// A layer id of -1 means the style has no such layer. The top layer is drawn first, so
			// the bottom layer paints over it.
			int topLayerId = style.getTopLayerId();
			if (topLayerId != -1) {
				drawLayer(topLayerId, drawBounds);
			}
			int bottomLayerId = style.getBottomLayerId();
			if (bottomLayerId != -1) {
				drawLayer(bottomLayerId, drawBounds);
			}
			// 抹掉叠加的alpha
			canvas.drawColor(Color.argb(255 - FloatingKeyboardController.getAlphaValue(), 0, 0, 0),
					PorterDuff.Mode.DST_OUT);
		}
	}

	/**
	 * Builds a closed outline starting just below the top-left corner: down the left edge, along
	 * the bottom, up the right edge and back along the top to (radius, 0). A 90-degree arc from
	 * 180 degrees then joins that point to (0, radius). With a style radius of 10 and a scale of
	 * 0.8, the corner radius is 8 and the arc box is 16 by 16.
	 */
	private void drawFill(Canvas canvas) {
		Path borderPath = new Path();
		float radius = style.getRadius() * scale;

		borderPath.moveTo(0, radius);
		borderPath.lineTo(0, height);
		borderPath.lineTo(width, height);

		borderPath.lineTo(width, 0);
		borderPath.lineTo(radius, 0);
		borderPath.addArc(new RectF(0, 0, radius * 2, radius * 2), 180, 90);
		borderPath.close();
		canvas.drawPath(borderPath, fillPaint);
	}

	/**
	 * Strokes only the left edge, the top edge and the corner arc; the right and bottom edges are
	 * left open.
	 */
	private void drawStroke(Canvas canvas) {
		float radius = style.getRadius() * scale;

		Path leftPath = new Path();
		leftPath.moveTo(0, radius);
		leftPath.lineTo(0, height);
		canvas.drawPath(leftPath, strokePaint);

		Path topPath = new Path();
		topPath.moveTo(radius, 0);
		topPath.lineTo(width, 0);
		canvas.drawPath(topPath, strokePaint);

		// 圆弧用较细的线宽绘制，之后恢复
		strokePaint.setStrokeWidth(1);
		canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), 180, 90, false, strokePaint);
		// Restores the 1.5 width that initPaints gives the stroke paint.
		strokePaint.setStrokeWidth(1.5f);
	}

	public void setScale(float scaleX, float scaleY) {
		// Keeps the smaller factor so the corner stays circular; scales of 1.2 and 0.9 give 0.9.
		scale = scaleX > scaleY ? scaleY : scaleX;
	}

	private void initPaints() {
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(style.getStrokeColor());
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1.5f);
		//根据夜间模式设置使用不用的filter
		strokePaint.setColorFilter(NightModeFilter.getColorFilter());

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(style.getFillColor());
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColorFilter(NightModeFilter.getColorFilter());

		// 按设置调整填充透明度
		if (FloatingKeyboardController.isFloatingEnabled()) {
			// In floating mode, the one-hand alpha setting, a fraction, scales the fill's opacity;
			// 0.6 gives 153.
			float alpha = SettingsManager.getInstance().getOneHandAlpha();
			fillPaint.setAlpha((int) (255 * alpha));
		}
	}

	/**
	 * Looks up the element by id in the item list and returns false when there is none; otherwise
	 * it returns the draw result. The value from getWidth is used as a kind code: 6 draws with the
	 * bitmap cache, 4 draws as a round rect with the fixed color 0xD8000000, and anything else
	 * draws against the element registry. It uses the canvas wrapper created in onDraw, so it only
	 * works after that assignment.
	 */
	protected boolean drawLayer(int layerId, FloatRect bounds) {
		DrawElement element = host.getComponentRegistry().getItemList().getItem(layerId);
		if (element == null) {
			return false;
		}
		int type = element.getWidth();
		element.setState(255);

		if (type == 6) {
			return element.draw(canvas, bounds, host.getComponentRegistry().getBitmapCache());
		}
		if (type == 4) {
			return ((QSRoundRect) element).drawWithAlpha(canvas, bounds, host.getComponentRegistry().getElementRegistry(),
					0xD8000000);
		} else {
			return element.draw(canvas, bounds, host.getComponentRegistry().getElementRegistry());
		}
	}

	public void setScrollView(CloudCandView scrollView) {
		this.scrollView = scrollView;
	}

	public void setTipView(CloudTipView tipView) {
		this.tipView = tipView;
	}
}
