/*
 * Draws a resize frame over the floating keyboard and turns touches on it into a new keyboard size
 * and position, stored in SettingsManager separately for portrait and landscape. initLayout reads
 * the visible window frame and the stored width and height ratios, then builds boundsRect, the
 * handle sizes and the resize limits. onTouchEvent picks a grip on ACTION_DOWN and sends
 * incremental deltas through applyDrag into the four drag methods on ACTION_MOVE; on ACTION_UP it
 * persists the result through saveSize, which rebuilds the layout. The drag methods record in
 * edgeFlags which sides reached a limit, and onDraw reads activeHandle and edgeFlags to recolor
 * edges and handles. Two buttons at the centre of the frame either restore the default ratios or
 * end the drag for transparency adjustment.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import com.tencent.qqpinyin.client.FloatingKeyboardController.SnapEdge;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.BoardManager;

final class ResizeOverlayView extends View {
	/**
	 * baseWidth and baseHeight are the full-size reference that the stored ratios multiply:
	 * baseWidth is always the visible frame width, and baseHeight is the skin keyboard height for
	 * the current orientation.
	 */
	private float baseWidth; // 基准宽度
	private float baseHeight;// 基准高度
	/**
	 * Current keyboard cell size in pixels, base size times stored ratio; corner drags also keep
	 * this width to height proportion.
	 */
	private float cellWidth;// 宽度
	private float cellHeight;// 高度
	/**
	 * Size of the visible window frame; also the measured size of this view and the outer clamp
	 * for side drags.
	 */
	private float frameWidth;// 区域宽度
	private float frameHeight;// 区域高度
	/**
	 * Resize limits, set in initLayout from the ratio fields below; widths always come from
	 * frameWidth, heights from baseHeight in portrait and from frameHeight in landscape.
	 */
	private float maxWidth;// 最大宽度
	private float minWidth;// 最小宽度
	private float maxHeight;// 最大高度
	private float minHeight;// 最小高度
	/**
	 * Reference size for the two central buttons: in portrait 0.75 of the base width and height,
	 * in landscape half the width and the full base height.
	 */
	private float grabWidth;// 按钮区域基准宽度
	private float grabHeight;// 按钮区域基准高度
	/**
	 * Handle metrics, all scaled in initLayout by the orientation-dependent screen side over
	 * ImeSkinController.designHeight.
	 */
	private float gripLongSide; // 左右边长度
	private float gripShortSide; // 左右边宽度
	private float gripThickness; // 边中点手柄长度
	private float cornerLength;// 拐角处长度
	private float cornerThickness;// 拐角某一边宽度
	private float cornerRadius;// 拐角处等圆半径

	/**
	 * Starting values only; initLayout overwrites all four for the current orientation before any
	 * limit is computed from them.
	 */
	private float maxWidthRatio = (float) 0.9;// 左右边界最大比率
	private float minWidthRatio = (float) 0.4;// 左右边界最小比率
	private float maxHeightRatio = (float) 0.9;// 上下边界最大比率
	private float minHeightRatio = (float) 0.5;// 上下边界最小比率

	/**
	 * Set on ACTION_DOWN when the touch starts inside a button, cleared once the pointer leaves it
	 * or travels too far, and checked on ACTION_UP so only a tap that stays on the button fires
	 * it.
	 */
	private boolean restorePressed = false;// 恢复默认大小是否被按下
	public boolean alphaPressed = false; // 透明度是否被按下

	/**
	 * Grip taken on ACTION_DOWN and routed by applyDrag; outside means nothing is grabbed, and kv
	 * means the touch landed inside the keyboard body but on no grip.
	 */
	FloatingKeyboardController.SnapEdge activeHandle = FloatingKeyboardController.SnapEdge.outside;

	/**
	 * Becomes true once the pointer has travelled at least 5 px from the ACTION_DOWN point; a kv
	 * touch that ends without it is treated as a tap.
	 */
	private boolean moved = false;// 是否发生过移动

	// 横屏模式下 默认宽度/高度
	private float landscapeDefaultWidth = (float) 0.5;
	/**
	 * Ratios written by the restore action; the landscape default height of 1.0 keeps the full
	 * base height.
	 */
	private float landscapeDefaultHeight = (float) 1.0;

	// 竖屏模式下 默认宽度/高度
	private float portraitDefaultWidth = (float) 0.75;
	private float portraitDefaultHeight = (float) 0.75;

	/**
	 * Bit set of sides at a limit: 0x001 left, 0x010 right, 0x100 top, 0x1000 bottom. Each drag
	 * method sets its own bit when it clamps and clears its own hex digit otherwise, so the four
	 * sides never disturb each other.
	 */
	private int edgeFlags = 0x00; // 边界
	private boolean dirty = false;

	// 颜色
	int normalColor = 0xFFF4F4F4; // 普通槽
	int activeColor = 0xFF63D4F6; // 拖动中
	int selectedColor = 0xFFEF4343; // 到达边界

	/**
	 * Smallest allowed top of boundsRect, taken from the current font's topInset in initLayout.
	 */
	private float topLimit = 0.0f;// 上限

	private SkinHost host;
	private Context context;// 上下文

	/**
	 * Visible area of the host window; hasNavBar is set when its bottom differs from the display
	 * height.
	 */
	private Rect visibleFrame = new Rect();
	private boolean hasNavBar = false; // 底部是否有导航栏

	// 上次触摸位置
	private IntPoint lastTouch = new IntPoint(0, 0);

	/**
	 * Copy of the ACTION_DOWN event, used on ACTION_MOVE to measure total travel for the tap
	 * tests; MotionEvent.obtain gives a copy that stays valid after the delivered event is
	 * recycled.
	 */
	private MotionEvent downEvent = null; // 按下时的事件

	/**
	 * Frame being edited, in this view's coordinates; syncRectFromHost rebuilds it from the host
	 * position and cell size, and the drag methods change it directly during a drag.
	 */
	private RectF boundsRect = new RectF();

	/**
	 * initLayout runs here, so the host's view, font and layout managers and its candidate display
	 * must already be available when the view is built.
	 */
	public ResizeOverlayView(Context ctx, SkinHost host) {
		super(ctx);
		this.host = host;
		this.context = ctx;
		initLayout();
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		// Reads the visible area of the host root view; a bottom that differs from the display
		// height marks a navigation bar.
		host.getViewManager().getRootView().getWindowVisibleDisplayFrame(visibleFrame);
		if (visibleFrame.bottom != context.getResources().getDisplayMetrics().heightPixels) {
			hasNavBar = true;
		}
		frameWidth = visibleFrame.width();
		frameHeight = visibleFrame.height();

		// length is the screen side that scales the handle sizes: the frame width in portrait, the
		// frame height in landscape.
		int orientation = context.getResources().getConfiguration().orientation;
		// 拉伸基准长度
		float length;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			this.baseHeight = ImeSkinController.portraitHeight;
			this.baseWidth = frameWidth;

			// Stored ratios times the base size give the keyboard size, e.g. a base width of 1080
			// and a ratio of 0.75 give an 810 px wide cell.
			this.cellWidth = baseWidth * SettingsManager.getInstance().getOneHandPortWidth();
			this.cellHeight = baseHeight * SettingsManager.getInstance().getOneHandPortHeight();

			this.grabWidth = baseWidth * 0.75f;
			this.grabHeight = baseHeight * 0.75f;
			length = frameWidth;
		} else {
			// 横屏
			this.baseHeight = ImeSkinController.landscapeHeight;
			this.baseWidth = frameWidth;

			this.cellWidth = baseWidth * SettingsManager.getInstance().getOneHandLandWidth();
			this.cellHeight = baseHeight * SettingsManager.getInstance().getOneHandLandHeight();

			this.grabWidth = baseWidth * 0.5f;
			this.grabHeight = baseHeight * 1;
			length = frameHeight;
		}

		// Read on every initLayout, so a font change is picked up after the next save.
		topLimit = host.getFontManager().getCurrentFont().getMetrics().topInset;

		// Layout type 30 gets a cell 1.165 times taller, which ACTION_UP divides back out before
		// storing the height ratio; type 34 derives the height from the view manager's cell height
		// instead of the stored ratio.
		if (host.getLayoutManager().getCurrentLayout().getLayoutType() == 30) {
			cellHeight *= 1.165f;
		} else if (host.getLayoutManager().getCurrentLayout().getLayoutType() == 34) {
			cellHeight = host.getViewManager().getLayoutMetrics().getCellHeight() * (ImeSkinController.designDensity + 1.0f);
		}
		// Must come after cellWidth and cellHeight are final, since the frame is host position
		// plus cell size.
		syncRectFromHost();
		edgeFlags = 0;

		// Handle sizes scale with the screen side: if length equals
		// ImeSkinController.designHeight, the midpoint grip is 63 px long, the corner arms are 49
		// px by 9 px and the rounding radius is 3 px.
		gripLongSide = 60 * length / ImeSkinController.designHeight;
		gripShortSide = 60 * length / ImeSkinController.designHeight;

		gripThickness = 63 * length / ImeSkinController.designHeight;
		cornerLength = 49 * length / ImeSkinController.designHeight;
		cornerThickness = 9 * length / ImeSkinController.designHeight;
		cornerRadius = length * 3 / ImeSkinController.designHeight;

		// Limits are recomputed per orientation; for example a 1080 px wide portrait frame allows
		// widths from 669.6 to 972 px.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			maxWidthRatio = (float) 0.9;
			minWidthRatio = (float) 0.62;
			maxHeightRatio = (float) 0.9;
			minHeightRatio = (float) 0.5;

			maxWidth = frameWidth * maxWidthRatio;
			minWidth = frameWidth * minWidthRatio;
			maxHeight = baseHeight * maxHeightRatio;
			minHeight = baseHeight * minHeightRatio;

		} else {
			// 横屏
			maxWidthRatio = (float) 0.9;
			minWidthRatio = (float) 0.4;
			maxHeightRatio = (float) 0.74;
			minHeightRatio = (float) 0.54;

			maxWidth = frameWidth * maxWidthRatio;
			minWidth = frameWidth * minWidthRatio;
			maxHeight = frameHeight * maxHeightRatio;
			minHeight = frameHeight * minHeightRatio;

		}

	}

	/**
	 * Paints in layers: a translucent fill, the two buttons, the whole frame in normalColor, then
	 * activeColor over the grabbed part while it is free, then selectedColor over sides at a
	 * limit. Paints are created on each call and each carries the night-mode color filter.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		int pressedColor = 0xFF4D5B6F;
		// 背景
		Paint paintBg = new Paint();
		// The fill covers only boundsRect, not the whole view, so the area outside the keyboard
		// stays clear.
		paintBg.setColor(0x4C192131);
		paintBg.setStyle(Paint.Style.FILL);
		paintBg.setColorFilter(NightMode.getColorFilter());
		canvas.drawRect(boundsRect, paintBg);

		// 绘制恢复默认
		Paint grabPaint = new Paint();
		grabPaint.setAntiAlias(true);
		grabPaint.setColorFilter(NightMode.getColorFilter());

		// Button corner radius and outline width scale with the smaller of
		// ImeSkinController.scaleWidth and scaleHeight.
		float rx = 10 * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);

		// Label size is a sixth of the button width: a 270 px button gives 45 px text. Both labels
		// use the same size because the two buttons share one width.
		int tSize = (int) (this.restoreButtonRect().width()) / 6;
		String txt1 = "\u6062\u590d\u9ed8\u8ba4";
		String txt2 = "\u900f\u660e\u5ea6\u8c03\u8282";

		// Each button is filled first, with the darker pressed color while its flag is set, then
		// outlined with a translucent white stroke on top of the fill.
		grabPaint.setColor(restorePressed ? pressedColor : 0xFF30425A);
		grabPaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(this.restoreButtonRect(), rx, rx, grabPaint);

		grabPaint.setColor(0x66FFFFFF);
		grabPaint.setStyle(Paint.Style.STROKE);
		grabPaint.setStrokeWidth(4 * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight));
		canvas.drawRoundRect(this.restoreButtonRect(), rx, rx, grabPaint);

		grabPaint.setStyle(Paint.Style.FILL);
		grabPaint.setColor(0xFFFFFFFF);
		grabPaint.setStrokeWidth(1);
		grabPaint.setTextSize(tSize);
		float textWidth = grabPaint.measureText(txt1);

		grabPaint.setTextAlign(Paint.Align.LEFT);
		// ascent is negative, so top + (height - textSize) / 2 - ascent places the baseline so the
		// text box sits vertically centred; the x offset centres the label by its measured width.
		int ty = (int) (this.restoreButtonRect().top + (this.restoreButtonRect().height() - grabPaint.getTextSize()) / 2 - grabPaint.ascent());
		canvas.drawText(txt1, (this.restoreButtonRect().width() - textWidth) / 2.0f + this.restoreButtonRect().left, ty, grabPaint);

		grabPaint.setColor(alphaPressed ? pressedColor : 0xFF30425A);
		grabPaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(this.alphaButtonRect(), rx, rx, grabPaint);

		grabPaint.setColor(0x66FFFFFF);
		grabPaint.setStyle(Paint.Style.STROKE);
		grabPaint.setStrokeWidth(4 * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight));
		canvas.drawRoundRect(this.alphaButtonRect(), rx, rx, grabPaint);
		grabPaint.setStyle(Paint.Style.FILL);
		grabPaint.setColor(0xFFFFFFFF);
		grabPaint.setStrokeWidth(1);
		grabPaint.setTextSize(tSize);
		textWidth = grabPaint.measureText(txt2);

		grabPaint.setTextAlign(Paint.Align.LEFT);
		int ty2 = (int) (this.alphaButtonRect().top + (this.alphaButtonRect().height() - grabPaint.getTextSize()) / 2 - grabPaint.ascent());
		canvas.drawText(txt2, (this.alphaButtonRect().width() - textWidth) / 2.0f + this.alphaButtonRect().left, ty2, grabPaint);

		// 绘制上固定边框
		this.drawEdge(canvas, this.normalColor, SnapEdge.top);
		this.drawEdge(canvas, this.normalColor, SnapEdge.right);
		this.drawEdge(canvas, this.normalColor, SnapEdge.left);
		this.drawEdge(canvas, this.normalColor, SnapEdge.bottom);

		// 绘制上固定槽
		this.drawHandle(canvas, this.normalColor, SnapEdge.top);
		this.drawHandle(canvas, this.normalColor, SnapEdge.left);
		this.drawHandle(canvas, this.normalColor, SnapEdge.right);
		this.drawHandle(canvas, this.normalColor, SnapEdge.bottom);

		// 绘制上固定拐角
		this.drawHandle(canvas, this.normalColor, SnapEdge.leftop);
		this.drawHandle(canvas, this.normalColor, SnapEdge.rightop);
		this.drawHandle(canvas, this.normalColor, SnapEdge.rightbottom);
		this.drawHandle(canvas, this.normalColor, SnapEdge.leftbottom);

		// 绘制动态拐角
		if (activeHandle != SnapEdge.outside && activeHandle != SnapEdge.kv) {

			if (activeHandle == SnapEdge.rightop && (edgeFlags & (0x110)) == 0x00) {

				drawEdge(canvas, activeColor, SnapEdge.top);
				drawEdge(canvas, activeColor, SnapEdge.left);
				drawEdge(canvas, activeColor, SnapEdge.right);
				drawEdge(canvas, activeColor, SnapEdge.bottom);

				drawHandle(canvas, activeColor, SnapEdge.top);
				drawHandle(canvas, activeColor, SnapEdge.left);
				drawHandle(canvas, activeColor, SnapEdge.right);
				drawHandle(canvas, activeColor, SnapEdge.bottom);

				drawHandle(canvas, activeColor, SnapEdge.leftop);
				drawHandle(canvas, activeColor, SnapEdge.rightop);
				drawHandle(canvas, activeColor, SnapEdge.leftbottom);
				drawHandle(canvas, activeColor, SnapEdge.rightbottom);

			} else if (activeHandle == SnapEdge.leftop && (edgeFlags & (0x101)) == 0x00) {

				drawEdge(canvas, activeColor, SnapEdge.top);
				drawEdge(canvas, activeColor, SnapEdge.left);
				drawEdge(canvas, activeColor, SnapEdge.right);
				drawEdge(canvas, activeColor, SnapEdge.bottom);

				drawHandle(canvas, activeColor, SnapEdge.top);
				drawHandle(canvas, activeColor, SnapEdge.left);
				drawHandle(canvas, activeColor, SnapEdge.right);
				drawHandle(canvas, activeColor, SnapEdge.bottom);

				drawHandle(canvas, activeColor, SnapEdge.leftop);
				drawHandle(canvas, activeColor, SnapEdge.rightop);
				drawHandle(canvas, activeColor, SnapEdge.leftbottom);
				drawHandle(canvas, activeColor, SnapEdge.rightbottom);

			} else if (activeHandle == SnapEdge.leftbottom && (edgeFlags & (0x1001)) == 0x00) {
				drawEdge(canvas, activeColor, SnapEdge.top);
				drawEdge(canvas, activeColor, SnapEdge.left);
				drawEdge(canvas, activeColor, SnapEdge.right);
				drawEdge(canvas, activeColor, SnapEdge.bottom);

				drawHandle(canvas, activeColor, SnapEdge.top);
				drawHandle(canvas, activeColor, SnapEdge.left);
				drawHandle(canvas, activeColor, SnapEdge.right);
				drawHandle(canvas, activeColor, SnapEdge.bottom);

				drawHandle(canvas, activeColor, SnapEdge.leftop);
				drawHandle(canvas, activeColor, SnapEdge.rightop);
				drawHandle(canvas, activeColor, SnapEdge.leftbottom);
				drawHandle(canvas, activeColor, SnapEdge.rightbottom);

			} else if (activeHandle == SnapEdge.rightbottom && (edgeFlags & (0x1010)) == 0x00) {
				drawEdge(canvas, activeColor, SnapEdge.top);
				drawEdge(canvas, activeColor, SnapEdge.left);
				drawEdge(canvas, activeColor, SnapEdge.right);
				drawEdge(canvas, activeColor, SnapEdge.bottom);

				drawHandle(canvas, activeColor, SnapEdge.top);
				drawHandle(canvas, activeColor, SnapEdge.left);
				drawHandle(canvas, activeColor, SnapEdge.right);
				drawHandle(canvas, activeColor, SnapEdge.bottom);

				drawHandle(canvas, activeColor, SnapEdge.leftop);
				drawHandle(canvas, activeColor, SnapEdge.rightop);
				drawHandle(canvas, activeColor, SnapEdge.leftbottom);
				drawHandle(canvas, activeColor, SnapEdge.rightbottom);

			} else if (activeHandle == SnapEdge.top && (edgeFlags & (0x100)) == 0x00) {
				drawEdge(canvas, activeColor, SnapEdge.top);
				drawEdge(canvas, activeColor, SnapEdge.right);
				drawEdge(canvas, activeColor, SnapEdge.left);

				drawHandle(canvas, activeColor, SnapEdge.top);
				drawHandle(canvas, activeColor, SnapEdge.left);
				drawHandle(canvas, activeColor, SnapEdge.right);

				drawHandle(canvas, activeColor, SnapEdge.leftop);
				drawHandle(canvas, activeColor, SnapEdge.rightop);
			} else if (activeHandle == SnapEdge.left && (edgeFlags & (0x001)) == 0x00) {
				drawEdge(canvas, activeColor, SnapEdge.top);
				drawEdge(canvas, activeColor, SnapEdge.bottom);
				drawEdge(canvas, activeColor, SnapEdge.left);

				drawHandle(canvas, activeColor, SnapEdge.top);
				drawHandle(canvas, activeColor, SnapEdge.left);
				drawHandle(canvas, activeColor, SnapEdge.bottom);

				drawHandle(canvas, activeColor, SnapEdge.leftop);
				drawHandle(canvas, activeColor, SnapEdge.leftbottom);

			} else if (activeHandle == SnapEdge.right && (edgeFlags & (0x010)) == 0x00) {
				drawEdge(canvas, activeColor, SnapEdge.top);
				drawEdge(canvas, activeColor, SnapEdge.right);
				drawEdge(canvas, activeColor, SnapEdge.bottom);

				drawHandle(canvas, activeColor, SnapEdge.top);
				drawHandle(canvas, activeColor, SnapEdge.right);
				drawHandle(canvas, activeColor, SnapEdge.bottom);

				drawHandle(canvas, activeColor, SnapEdge.rightbottom);
				drawHandle(canvas, activeColor, SnapEdge.rightop);
			} else if (activeHandle == SnapEdge.bottom && (edgeFlags & (0x1000)) == 0x00) {
				drawEdge(canvas, activeColor, SnapEdge.bottom);
				drawEdge(canvas, activeColor, SnapEdge.right);
				drawEdge(canvas, activeColor, SnapEdge.left);

				drawHandle(canvas, activeColor, SnapEdge.bottom);
				drawHandle(canvas, activeColor, SnapEdge.left);
				drawHandle(canvas, activeColor, SnapEdge.right);

				drawHandle(canvas, activeColor, SnapEdge.leftbottom);
				drawHandle(canvas, activeColor, SnapEdge.rightbottom);

			}
		}

		// 绘制边界
		if (activeHandle == SnapEdge.rightop && (edgeFlags & (0x110)) != 0x00) {
			drawEdge(canvas, this.selectedColor, SnapEdge.top);
			drawEdge(canvas, this.selectedColor, SnapEdge.left);
			drawEdge(canvas, this.selectedColor, SnapEdge.right);
			drawEdge(canvas, this.selectedColor, SnapEdge.bottom);

			drawHandle(canvas, this.selectedColor, SnapEdge.top);
			drawHandle(canvas, this.selectedColor, SnapEdge.left);
			drawHandle(canvas, this.selectedColor, SnapEdge.right);
			drawHandle(canvas, this.selectedColor, SnapEdge.bottom);

			drawHandle(canvas, this.selectedColor, SnapEdge.leftop);
			drawHandle(canvas, this.selectedColor, SnapEdge.rightop);
			drawHandle(canvas, this.selectedColor, SnapEdge.leftbottom);
			drawHandle(canvas, this.selectedColor, SnapEdge.rightbottom);

		} else if (activeHandle == SnapEdge.leftop && (edgeFlags & (0x101)) != 0x00) {
			drawEdge(canvas, this.selectedColor, SnapEdge.top);
			drawEdge(canvas, this.selectedColor, SnapEdge.left);
			drawEdge(canvas, this.selectedColor, SnapEdge.right);
			drawEdge(canvas, this.selectedColor, SnapEdge.bottom);

			drawHandle(canvas, this.selectedColor, SnapEdge.top);
			drawHandle(canvas, this.selectedColor, SnapEdge.left);
			drawHandle(canvas, this.selectedColor, SnapEdge.right);
			drawHandle(canvas, this.selectedColor, SnapEdge.bottom);

			drawHandle(canvas, this.selectedColor, SnapEdge.leftop);
			drawHandle(canvas, this.selectedColor, SnapEdge.rightop);
			drawHandle(canvas, this.selectedColor, SnapEdge.leftbottom);
			drawHandle(canvas, this.selectedColor, SnapEdge.rightbottom);

		} else if (activeHandle == SnapEdge.leftbottom && (edgeFlags & (0x1001)) != 0x00) {

			drawEdge(canvas, this.selectedColor, SnapEdge.top);
			drawEdge(canvas, this.selectedColor, SnapEdge.left);
			drawEdge(canvas, this.selectedColor, SnapEdge.right);
			drawEdge(canvas, this.selectedColor, SnapEdge.bottom);

			drawHandle(canvas, this.selectedColor, SnapEdge.top);
			drawHandle(canvas, this.selectedColor, SnapEdge.left);
			drawHandle(canvas, this.selectedColor, SnapEdge.right);
			drawHandle(canvas, this.selectedColor, SnapEdge.bottom);

			drawHandle(canvas, this.selectedColor, SnapEdge.leftop);
			drawHandle(canvas, this.selectedColor, SnapEdge.rightop);
			drawHandle(canvas, this.selectedColor, SnapEdge.leftbottom);
			drawHandle(canvas, this.selectedColor, SnapEdge.rightbottom);

		} else if (activeHandle == SnapEdge.rightbottom && (edgeFlags & (0x1010)) != 0x00) {

			drawEdge(canvas, this.selectedColor, SnapEdge.top);
			drawEdge(canvas, this.selectedColor, SnapEdge.left);
			drawEdge(canvas, this.selectedColor, SnapEdge.right);
			drawEdge(canvas, this.selectedColor, SnapEdge.bottom);

			drawHandle(canvas, this.selectedColor, SnapEdge.top);
			drawHandle(canvas, this.selectedColor, SnapEdge.left);
			drawHandle(canvas, this.selectedColor, SnapEdge.right);
			drawHandle(canvas, this.selectedColor, SnapEdge.bottom);

			drawHandle(canvas, this.selectedColor, SnapEdge.leftop);
			drawHandle(canvas, this.selectedColor, SnapEdge.rightop);
			drawHandle(canvas, this.selectedColor, SnapEdge.leftbottom);
			drawHandle(canvas, this.selectedColor, SnapEdge.rightbottom);

		} else if (activeHandle == SnapEdge.top && (edgeFlags & (0x100)) != 0x00) {
			drawEdge(canvas, this.selectedColor, SnapEdge.top);
			drawEdge(canvas, this.selectedColor, SnapEdge.right);
			drawEdge(canvas, this.selectedColor, SnapEdge.left);

			drawHandle(canvas, this.selectedColor, SnapEdge.top);
			drawHandle(canvas, this.selectedColor, SnapEdge.left);
			drawHandle(canvas, this.selectedColor, SnapEdge.right);

			drawHandle(canvas, this.selectedColor, SnapEdge.leftop);
			drawHandle(canvas, this.selectedColor, SnapEdge.rightop);

		} else if (activeHandle == SnapEdge.left && (edgeFlags & (0x001)) != 0x00) {
			drawEdge(canvas, this.selectedColor, SnapEdge.top);
			drawEdge(canvas, this.selectedColor, SnapEdge.bottom);
			drawEdge(canvas, this.selectedColor, SnapEdge.left);

			drawHandle(canvas, this.selectedColor, SnapEdge.top);
			drawHandle(canvas, this.selectedColor, SnapEdge.left);
			drawHandle(canvas, this.selectedColor, SnapEdge.bottom);

			drawHandle(canvas, this.selectedColor, SnapEdge.leftop);
			drawHandle(canvas, this.selectedColor, SnapEdge.leftbottom);

		} else if (activeHandle == SnapEdge.right && (edgeFlags & (0x010)) != 0x00) {
			drawEdge(canvas, this.selectedColor, SnapEdge.top);
			drawEdge(canvas, this.selectedColor, SnapEdge.right);
			drawEdge(canvas, this.selectedColor, SnapEdge.bottom);

			drawHandle(canvas, this.selectedColor, SnapEdge.top);
			drawHandle(canvas, this.selectedColor, SnapEdge.right);
			drawHandle(canvas, this.selectedColor, SnapEdge.bottom);

			drawHandle(canvas, this.selectedColor, SnapEdge.rightbottom);
			drawHandle(canvas, this.selectedColor, SnapEdge.rightop);
		} else if (activeHandle == SnapEdge.bottom && (edgeFlags & (0x1000)) != 0x00) {
			drawEdge(canvas, this.selectedColor, SnapEdge.bottom);
			drawEdge(canvas, this.selectedColor, SnapEdge.right);
			drawEdge(canvas, this.selectedColor, SnapEdge.left);

			drawHandle(canvas, this.selectedColor, SnapEdge.bottom);
			drawHandle(canvas, this.selectedColor, SnapEdge.left);
			drawHandle(canvas, this.selectedColor, SnapEdge.right);

			drawHandle(canvas, this.selectedColor, SnapEdge.leftbottom);
			drawHandle(canvas, this.selectedColor, SnapEdge.rightbottom);

		} else if ((edgeFlags & (0x1000)) != 0x00 && (edgeFlags & (0x001)) != 0x00) {
			// 左下
			drawEdge(canvas, this.selectedColor, SnapEdge.bottom);
			drawHandle(canvas, this.selectedColor, SnapEdge.bottom);
			drawEdge(canvas, this.selectedColor, SnapEdge.left);
			drawHandle(canvas, this.selectedColor, SnapEdge.left);

			drawHandle(canvas, this.selectedColor, SnapEdge.leftbottom);

		} else if ((edgeFlags & (0x1000)) != 0x00 && (edgeFlags & (0x010)) != 0x00) {
			// 右下
			drawEdge(canvas, this.selectedColor, SnapEdge.bottom);
			drawHandle(canvas, this.selectedColor, SnapEdge.bottom);
			drawEdge(canvas, this.selectedColor, SnapEdge.right);
			drawHandle(canvas, this.selectedColor, SnapEdge.right);

			drawHandle(canvas, this.selectedColor, SnapEdge.rightbottom);

		} else if ((edgeFlags & (0x100)) != 0x00 && (edgeFlags & (0x010)) != 0x00) {
			// 右上
			drawEdge(canvas, this.selectedColor, SnapEdge.top);
			drawHandle(canvas, this.selectedColor, SnapEdge.top);
			drawEdge(canvas, this.selectedColor, SnapEdge.right);
			drawHandle(canvas, this.selectedColor, SnapEdge.right);
			drawHandle(canvas, this.selectedColor, SnapEdge.rightop);

		} else if ((edgeFlags & (0x100)) != 0x00 && (edgeFlags & (0x001)) != 0x00) {
			// 左上
			drawEdge(canvas, this.selectedColor, SnapEdge.top);
			drawHandle(canvas, this.selectedColor, SnapEdge.top);
			drawEdge(canvas, this.selectedColor, SnapEdge.left);
			drawHandle(canvas, this.selectedColor, SnapEdge.left);
			drawHandle(canvas, this.selectedColor, SnapEdge.leftop);

		} else if ((edgeFlags & (0x001)) != 0x00) {
			drawEdge(canvas, this.selectedColor, SnapEdge.left);
			drawHandle(canvas, this.selectedColor, SnapEdge.left);
		} else if ((edgeFlags & (0x010)) != 0x00) {
			drawEdge(canvas, this.selectedColor, SnapEdge.right);
			drawHandle(canvas, this.selectedColor, SnapEdge.right);
		} else if ((edgeFlags & (0x100)) != 0x00) {
			drawEdge(canvas, this.selectedColor, SnapEdge.top);
			drawHandle(canvas, this.selectedColor, SnapEdge.top);
		} else if ((edgeFlags & (0x1000)) != 0x00) {
			drawEdge(canvas, this.selectedColor, SnapEdge.bottom);
			drawHandle(canvas, this.selectedColor, SnapEdge.bottom);
		}

	}

	// 绘制边中点手柄和拐角
	private void drawHandle(Canvas canvas, int color, SnapEdge pos) {
		// Builds all eight handle shapes from boundsRect on every call and fills only the one
		// named by pos; outside and kv reach the default case and draw nothing. Radii arrays
		// follow Path.addRoundRect order: top-left, top-right, bottom-right, bottom-left, each as
		// an x,y pair.
		RectF bounds = boundsRect;

		Paint fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(color);
		fillPaint.setColorFilter(NightMode.getColorFilter());

		// Midpoint grips are gripThickness long and cornerThickness deep, centred on their side
		// and rounded only on the corners facing inward; the top grip therefore rounds its bottom
		// corners.
		Path topPath = new Path();
		topPath.addRoundRect(
				new RectF(bounds.left + bounds.width() / 2 - gripThickness / 2, bounds.top, bounds.left + bounds.width() / 2 + gripThickness / 2,
						bounds.top + cornerThickness),
				new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius }, Path.Direction.CCW);
		Path leftPath = new Path();
		leftPath.addRoundRect(new RectF(bounds.left, bounds.top + bounds.height() / 2 - gripThickness / 2, bounds.left + cornerThickness,
				bounds.top + bounds.height() / 2 + gripThickness / 2), new float[] { 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 },
				Path.Direction.CCW);

		Path rightPath = new Path();
		rightPath.addRoundRect(
				new RectF(bounds.right - cornerThickness, bounds.top + bounds.height() / 2 - gripThickness / 2, bounds.right,
						bounds.top + bounds.height() / 2 + gripThickness / 2),
				new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius }, Path.Direction.CCW);
		Path bottomPath = new Path();
		bottomPath.addRoundRect(
				new RectF(bounds.left + bounds.width() / 2 - gripThickness / 2, bounds.bottom - cornerThickness, bounds.left + bounds.width() / 2
						+ gripThickness / 2, bounds.bottom),
				new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 }, Path.Direction.CCW);
		// Each corner is three rectangles: a horizontal and a vertical arm of cornerLength by
		// cornerThickness starting from the same corner, plus a small square of cornerThickness +
		// cornerRadius / 2 that fills the inner joint.
		Path leftTopPath = new Path();
		leftTopPath.addRoundRect(new RectF(bounds.left, bounds.top, bounds.left + cornerLength, bounds.top + cornerThickness), new float[] { 0, 0, 0, 0,
				cornerRadius, cornerRadius, 0, 0 }, Path.Direction.CCW);

		leftTopPath.addRoundRect(new RectF(bounds.left, bounds.top, bounds.left + cornerThickness, bounds.top + cornerLength), new float[] { 0, 0, 0, 0,
				cornerRadius, cornerRadius, 0, 0 }, Path.Direction.CCW);

		leftTopPath.addRoundRect(
				new RectF(bounds.left, bounds.top, bounds.left + cornerThickness + cornerRadius / 2, bounds.top + cornerThickness + cornerRadius / 2),
				new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0 }, Path.Direction.CCW);

		Path rightTopPath = new Path();
		rightTopPath.addRoundRect(new RectF(bounds.right - cornerLength, bounds.top, bounds.right, bounds.top + cornerThickness), new float[] { 0, 0, 0, 0,
				0, 0, cornerRadius, cornerRadius }, Path.Direction.CCW);

		rightTopPath.addRoundRect(new RectF(bounds.right - cornerThickness, bounds.top, bounds.right, bounds.top + cornerLength), new float[] { 0, 0, 0, 0,
				0, 0, cornerRadius, cornerRadius }, Path.Direction.CCW);

		rightTopPath.addRoundRect(
				new RectF(bounds.right - cornerThickness - cornerRadius / 2, bounds.top, bounds.right, bounds.top + cornerThickness + cornerRadius / 2),
				new float[] { 0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius }, Path.Direction.CCW);

		Path leftBottomPath = new Path();
		leftBottomPath.addRoundRect(new RectF(bounds.left, bounds.bottom - cornerThickness, bounds.left + cornerLength, bounds.bottom), new float[] {
				0, 0, cornerRadius, cornerRadius, 0, 0, 0, 0 }, Path.Direction.CCW);

		leftBottomPath.addRoundRect(new RectF(bounds.left, bounds.bottom - cornerLength, bounds.left + cornerThickness, bounds.bottom), new float[] {
				0, 0, cornerRadius, cornerRadius, 0, 0, 0, 0 }, Path.Direction.CCW);

		leftBottomPath.addRoundRect(
				new RectF(bounds.left, bounds.bottom - cornerThickness - cornerRadius / 2, bounds.left + cornerThickness + cornerRadius / 2, bounds.bottom),
				new float[] { 0, 0, cornerRadius, cornerRadius, 0, 0, 0, 0 }, Path.Direction.CCW);

		Path rightBottomPath = new Path();
		rightBottomPath.addRoundRect(new RectF(bounds.right - cornerLength, bounds.bottom - cornerThickness, bounds.right, bounds.bottom), new float[] {
				cornerRadius, cornerRadius, 0, 0, 0, 0, 0, 0 }, Path.Direction.CCW);

		rightBottomPath.addRoundRect(new RectF(bounds.right - cornerThickness, bounds.bottom - cornerLength, bounds.right, bounds.bottom), new float[] {
				cornerRadius, cornerRadius, 0, 0, 0, 0, 0, 0 }, Path.Direction.CCW);

		rightBottomPath.addRoundRect(
				new RectF(bounds.right - cornerThickness - cornerRadius / 2, bounds.bottom - cornerThickness - cornerRadius / 2, bounds.right, bounds.bottom),
				new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, 0, 0 }, Path.Direction.CCW);
		switch (pos) {
		case left:
			canvas.drawPath(leftPath, fillPaint);
			break;
		case right:
			canvas.drawPath(rightPath, fillPaint);
			break;
		case top:
			canvas.drawPath(topPath, fillPaint);
			break;
		case bottom:
			canvas.drawPath(bottomPath, fillPaint);
			break;
		case leftop:
			canvas.drawPath(leftTopPath, fillPaint);
			break;
		case rightop:
			canvas.drawPath(rightTopPath, fillPaint);
			break;
		case leftbottom:
			canvas.drawPath(leftBottomPath, fillPaint);
			break;
		case rightbottom:
			canvas.drawPath(rightBottomPath, fillPaint);
			break;
		default:
			break;
		}

	}

	// 绘制虚线边框
	private void drawEdge(Canvas canvas, int color, SnapEdge pos) {
		// Draws one side as a 2 px dashed line (10 on, 10 off, phase 1), inset by 1 px so the
		// stroke stays inside boundsRect; corners, outside and kv draw nothing.
		RectF frame = boundsRect;

		Paint strokePaint = new Paint();
		strokePaint.setColor(color);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
		PathEffect pathEffect = new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1);
		strokePaint.setPathEffect(pathEffect);
		strokePaint.setColorFilter(NightMode.getColorFilter());

		switch (pos) {
		case left:
			canvas.drawLine(frame.left + 1, frame.top, frame.left + 1, frame.bottom, strokePaint);
			break;
		case right:
			canvas.drawLine(frame.right - 1, frame.top, frame.right - 1, frame.bottom, strokePaint);
			break;
		case top:
			canvas.drawLine(frame.left, frame.top + 1, frame.right, frame.top + 1, strokePaint);
			break;
		case bottom:
			canvas.drawLine(frame.left, frame.bottom - 1, frame.right, frame.bottom - 1, strokePaint);
			break;
		default:
			break;
		}
	}

	/**
	 * Always measures to the visible frame size and ignores the parent's specs, so the view covers
	 * the whole area the keyboard can be dragged within.
	 */
	@Override
	protected final void onMeasure(int wSpec, int hSpec) {
		setMeasuredDimension((int) frameWidth, (int) frameHeight);
	}

	/**
	 * Always consumes the event. Deltas are measured in raw screen coordinates from lastTouch,
	 * which advances after each move, so every ACTION_MOVE applies only the step since the
	 * previous event; hit tests use view-local getX and getY against boundsRect.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		// 实时更新位置
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// Copy kept for distance checks on later moves.
			this.downEvent = MotionEvent.obtain(event);
			this.moved = false;
			// beginDrag is called on every down, including taps on the buttons; the transparency
			// tap later calls cancelDrag and the restore tap calls commitPosition.
			this.host.getCandidateDisplay().beginDrag();
			lastTouch.x = (int) event.getRawX();
			lastTouch.y = (int) event.getRawY();
			// A touch outside both keyboard and grips dismisses the handwrite popup and resets
			// lastTouch to 0,0, so a later delta is measured from the origin.
			if (this.isOutsideTouch(event)) {
				FloatingKeyboardController.dismissHandwritePopup(false);
				lastTouch = new IntPoint(0, 0);
			}

			// Both flags are reset first so a press left over from an earlier gesture cannot fire;
			// the two button rectangles lie on opposite sides of the centre and never overlap, so
			// at most one becomes true.
			this.restorePressed = false;
			this.alphaPressed = false;
			if (this.isRestoreHit(event)) {
				this.restorePressed = true;
			}
			if (this.isAlphaHit(event)) {
				this.alphaPressed = true;
			}

			// Grips are tried corners first, then sides, and where hit boxes overlap the first
			// match wins. A touch inside the keyboard on no grip becomes kv; a touch outside
			// leaves activeHandle unchanged.
			if (this.isTopLeftCornerHit(event)) {
				activeHandle = SnapEdge.leftop;
				break;
			}
			if (this.isTopRightCornerHit(event)) {
				activeHandle = SnapEdge.rightop;
				break;
			}
			if (this.isBottomLeftCornerHit(event)) {
				activeHandle = SnapEdge.leftbottom;
				break;
			}
			if (this.isBottomRightCornerHit(event)) {
				activeHandle = SnapEdge.rightbottom;
				break;
			}
			if (this.isLeftGripHit(event)) {
				activeHandle = SnapEdge.left;
				break;
			}
			if (this.isRightGripHit(event)) {
				activeHandle = SnapEdge.right;
				break;
			}
			if (this.isTopGripHit(event)) {
				activeHandle = SnapEdge.top;
				break;
			}
			if (this.isBottomGripHit(event)) {
				activeHandle = SnapEdge.bottom;
				break;
			}
			if (!this.isOutsideTouch(event)) {
				activeHandle = SnapEdge.kv;
				break;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Final step since the last move, applied below to a resize before saving.
			float dx = event.getRawX() - lastTouch.x;
			float dy = event.getRawY() - lastTouch.y;

			lastTouch.x = (int) event.getRawX();
			lastTouch.y = (int) event.getRawY();
			// A bitwise and with zero clears every limit bit before the release is handled.
			edgeFlags = 0x00 & edgeFlags;

			// 恢复默认
			if (this.restorePressed && this.isRestoreHit(event)) {
				if (this.boundsRect.top > this.frameHeight) {// 超出可见区域时贴到底部
					this.host.getCandidateDisplay().setPosition((int) (this.boundsRect.left), (int) this.frameHeight);
				} else {
					this.host.getCandidateDisplay().setPosition((int) (this.boundsRect.left), (int) (this.boundsRect.top));
				}

				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// 竖屏
					saveSize(portraitDefaultWidth, portraitDefaultHeight);
				} else {
					// 横屏
					saveSize(landscapeDefaultWidth, landscapeDefaultHeight);
				}
				this.host.getCandidateDisplay().commitPosition();

				this.restorePressed = false;
				activeHandle = SnapEdge.outside;

				FloatingKeyboardController.dismissHandwritePopup(false);
				break;
			} else if (this.alphaPressed && this.isAlphaHit(event)) {
				this.restorePressed = false;
				activeHandle = SnapEdge.outside;

				FloatingKeyboardController.dismissHandwritePopup(false);
				this.host.getCandidateDisplay().cancelDrag();
				break;
			}

			this.restorePressed = false;
			this.alphaPressed = false;

			// Body touches and ungrabbed touches do not resize. A kv touch that never moved counts
			// as a tap: it drops the grip, dismisses the handwrite popup and forgets the down
			// event.
			if (activeHandle == SnapEdge.outside || activeHandle == SnapEdge.kv) {
				// 仅仅移动位置

				if (!this.moved) {
					if (activeHandle == SnapEdge.kv) {
						activeHandle = SnapEdge.outside;
						FloatingKeyboardController.dismissHandwritePopup(false);

						this.downEvent = null;
					}
					break;
				}

			} else {
				// 计算偏量

				this.applyDrag(dx, dy);
				edgeFlags = 0x000 & edgeFlags;
				float wf = Math.round(boundsRect.width() / (float) baseWidth * 100f) / 100f;
				float hf = Math.round(boundsRect.height() / (host.getLayoutManager().getCurrentLayout().getLayoutType() == 30 ? 1.165f : 1f)
						/ (float) baseHeight * 100f) / 100f;

				// store cell size ratios
				this.host.getCandidateDisplay().setPosition((int) (this.boundsRect.left), (int) (this.boundsRect.top));
				saveSize(wf, hf);

				// Dropping the grip after saving stops onDraw from using activeColor on the next
				// redraw.
				activeHandle = SnapEdge.outside;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {

			float dx = event.getRawX() - lastTouch.x;
			float dy = event.getRawY() - lastTouch.y;

			// While a side is at its limit, the drag continues only while the pointer is still
			// over that grip, so a finger that overshoots must come back onto the grip before the
			// frame follows again.
			if (activeHandle == SnapEdge.left) {
				if ((edgeFlags & (0x001)) == 0x00) {
					this.applyDrag(dx, dy);
				} else if (this.isLeftGripHit(event)) {
					this.applyDrag(dx, dy);
				}
			} else if (activeHandle == SnapEdge.right) {
				if ((edgeFlags & (0x010)) == 0x00) {
					this.applyDrag(dx, dy);
				} else if (this.isRightGripHit(event)) {
					this.applyDrag(dx, dy);
				}
			} else if (activeHandle == SnapEdge.top) {
				if ((edgeFlags & (0x100)) == 0x00) {
					this.applyDrag(dx, dy);
				} else if (this.isTopGripHit(event)) {
					this.applyDrag(dx, dy);
				}
			} else if (activeHandle == SnapEdge.bottom) {
				if ((edgeFlags & (0x1000)) == 0x00) {
					this.applyDrag(dx, dy);
				} else if (this.isBottomGripHit(event)) {
					this.applyDrag(dx, dy);
				}
			} else if (activeHandle == SnapEdge.leftop) {
				if ((edgeFlags & (0x101)) == 0x00) {
					this.applyDrag(dx, dy);
				} else if (this.isTopLeftCornerHit(event)) {
					this.applyDrag(dx, dy);
				}
			} else if (activeHandle == SnapEdge.rightop) {
				if ((edgeFlags & (0x110)) == 0x00) {
					this.applyDrag(dx, dy);
				} else if (this.isTopRightCornerHit(event)) {
					this.applyDrag(dx, dy);
				}
			} else if (activeHandle == SnapEdge.leftbottom) {
				if ((edgeFlags & (0x1001)) == 0x00) {
					this.applyDrag(dx, dy);
				} else if (this.isBottomLeftCornerHit(event)) {
					this.applyDrag(dx, dy);
				}
			} else if (activeHandle == SnapEdge.rightbottom) {
				if ((edgeFlags & (0x1010)) == 0x00) {
					this.applyDrag(dx, dy);
				} else if (this.isBottomRightCornerHit(event)) {
					this.applyDrag(dx, dy);
				}
			}

			// lastTouch advances on every move, even when no drag was applied, or the next delta
			// would include the skipped motion.
			lastTouch.x = (int) event.getRawX();
			lastTouch.y = (int) event.getRawY();

			// Leaving a button releases its press at once, even if the pointer comes back later in
			// the same gesture.
			if (this.restorePressed && !this.isRestoreHit(event)) {
				this.restorePressed = false;
			}
			if (this.alphaPressed && !this.isAlphaHit(event)) {
				this.alphaPressed = false;
			}

			// 移动过远则取消按下
			if (this.restorePressed && (!this.isRestoreHit(event)
					|| (event.getRawX() - downEvent.getRawX()) * (event.getRawX() - downEvent.getRawX()) + (event.getRawY() - downEvent.getRawY())
							* (event.getRawY() - downEvent.getRawY()) >= (this.restoreButtonRect().width() / 5 * this.restoreButtonRect().width()) / 5)) {
				this.restorePressed = false;
			}
			if (this.alphaPressed && (!this.isAlphaHit(event)
					|| (event.getRawX() - downEvent.getRawX()) * (event.getRawX() - downEvent.getRawX()) + (event.getRawY() - downEvent.getRawY())
							* (event.getRawY() - downEvent.getRawY()) >= (this.alphaButtonRect().width() / 5 * this.alphaButtonRect().width()) / 5)) {
				this.alphaPressed = false;
			}

			// A squared distance of 25 means 5 px of travel from the down point marks the touch as
			// moved.
			if ((event.getRawX() - downEvent.getRawX()) * (event.getRawX() - downEvent.getRawX()) + (event.getRawY() - downEvent.getRawY())
					* (event.getRawY() - downEvent.getRawY()) >= 25) {
				this.moved = true;
			}
			break;
		}
		default:
			break;
		}

		// 显示手写的时候处理手写的事件
		if (activeHandle == SnapEdge.kv && FloatingKeyboardController.isHandwritePopupShowing()) {

			this.host.getCandidateDisplay().dispatchTouch(event);
			this.syncRectFromHost();

			// bounds
			if (this.boundsRect.left <= 0) {
				edgeFlags |= (0x001);
			} else if (this.boundsRect.right >= this.frameWidth - 1) {
				edgeFlags |= (0x010);
			} else {
				edgeFlags &= ~(0x00ff);
			}

			if (this.boundsRect.top <= this.topLimit) {
				edgeFlags |= (0x100);
			} else if (this.boundsRect.bottom >= this.frameHeight - 1) {
				edgeFlags |= (0x1000);
			} else {
				edgeFlags &= ~(0xff00);
			}

			invalidate();

			// Bits are dropped on release so the next redraw shows no limit colors.
			if (action == MotionEvent.ACTION_UP) {
				edgeFlags = 0x0000 & edgeFlags;
			}

		}

		// Down alone is not redrawn here; every other action repaints.
		if (action != MotionEvent.ACTION_DOWN) {
			invalidate();
		}
		return true;

	}

	/**
	 * Sides pass one axis straight to their drag method. Corners clamp dx so the frame stays on
	 * screen and within the width limits, derive the matching height change from the cell
	 * proportion, clamp that against the height limits, move the horizontal side, then move the
	 * vertical side so the height equals width * cellHeight / cellWidth.
	 */
	private void applyDrag(float dx, float dy) {

		switch (activeHandle) {
		case left:
			this.dragLeft(dx);
			break;
		case right:
			this.dragRight(dx);
			break;
		case top:
			this.dragTop(dy);
			break;
		case bottom:
			this.dragBottom(dy);
			break;
		case leftop:

			if (boundsRect.left + dx < 0) {
				dx = -boundsRect.left;
			}
			if (boundsRect.width() - dx >= frameWidth) {
				dx = boundsRect.width() - frameWidth;
			}
			if (boundsRect.width() - dx <= minWidth) {
				dx = boundsRect.width() - minWidth;
			}
			// Example: with a cell of 800 x 400, dx of 20 gives dy1 of 10; the left edge moving
			// right by 20 narrows the frame, so the top comes down by 10.
			float dy1 = (float) ((float) cellHeight * dx / cellWidth);
			if (boundsRect.height() - dy1 >= maxHeight) {
				dy1 = boundsRect.height() - maxHeight;
				dx = (float) ((float) cellWidth * dy1 / cellHeight);
			}
			if (boundsRect.height() - dy1 <= minHeight) {
				dx = (float) ((boundsRect.height() - minHeight) * cellWidth / cellHeight);
			}
			dragLeft(dx);
			// The top is recomputed from the resulting width rather than from dy1, so a clamp
			// inside dragLeft still leaves the proportion exact: width 700 with an 800 x 400 cell
			// wants height 350, so a 400 px tall frame gets dragTop(50).
			dragTop(boundsRect.height() - (boundsRect.width() * cellHeight / cellWidth));
			break;
		case rightop:
			// The right edge grows the frame for positive dx; the height change has the same sign
			// and is taken from the top.
			if (boundsRect.right + dx >= frameWidth) {
				dx = frameWidth - boundsRect.right;
			}
			if (boundsRect.width() + dx <= minWidth) {
				dx = minWidth - boundsRect.width();
			}
			float dy2 = (float) ((float) cellHeight * dx / cellWidth);
			if (boundsRect.height() + dy2 >= maxHeight) {
				dy2 = maxHeight - boundsRect.height();
				dx = (float) ((float) cellWidth * dy2 / cellHeight);
			}
			if (boundsRect.height() + dy2 <= minHeight) {
				dx = (float) ((minHeight - boundsRect.height()) * cellWidth / cellHeight);
			}
			dragRight(dx);
			dragTop(boundsRect.height() - (boundsRect.width() * cellHeight / cellWidth));
			break;

		case leftbottom:
			if (boundsRect.left + dx < 0) {
				dx = -boundsRect.left;
			}
			if (boundsRect.width() - dx >= frameWidth) {
				dx = boundsRect.width() - frameWidth;
			}
			if (boundsRect.width() - dx <= minWidth) {
				dx = boundsRect.width() - minWidth;
			}
			// Moving the left edge left (negative dx) widens the frame, so the bottom grows by -dx
			// times the cell proportion.
			float dy5 = (float) (-dx * cellHeight / cellWidth);
			if (boundsRect.height() + dy5 >= maxHeight) {
				dy5 = maxHeight - boundsRect.height();
				dx = (float) (-dy5 * cellWidth / cellHeight);
			}
			if (boundsRect.height() + dy5 <= minHeight) {
				dx = (float) (-(minHeight - boundsRect.height()) * cellWidth / cellHeight);
			}
			dragLeft(dx);
			dragBottom(-boundsRect.height() + boundsRect.width() * cellHeight / cellWidth);
			break;
		case rightbottom:
			if (boundsRect.right + dx >= frameWidth) {
				dx = frameWidth - boundsRect.right;
			}
			if (boundsRect.width() + dx <= minWidth) {
				dx = minWidth - boundsRect.width();
			}
			float dy7 = (float) ((float) cellHeight * dx / cellWidth);
			if (boundsRect.height() + dy7 >= maxHeight) {
				dy7 = maxHeight - boundsRect.height();
				dx = (float) ((float) cellWidth * dy7 / cellHeight);
			}
			if (boundsRect.height() + dy7 <= minHeight) {
				dx = (float) ((minHeight - boundsRect.height()) * cellWidth / cellHeight);
			}
			dragRight(dx);
			dragBottom(-boundsRect.height() + boundsRect.width() * cellHeight / cellWidth);
			break;
		default:
			break;
		}

	}

	/**
	 * Moves the bottom by dA, then clamps at the first broken limit in order: screen bottom at
	 * frameHeight - 1, max height, min height. A clamp sets 0x1000, otherwise the bottom digit is
	 * cleared. Example: top 100, maxHeight 500 and a bottom moved to 650 end at 600.
	 */
	private void dragBottom(float dA) {
		boundsRect.bottom += dA;
		if (boundsRect.bottom >= frameHeight - 1) {
			boundsRect.bottom = frameHeight - 1;
			edgeFlags |= (0x1000);
		} else if (boundsRect.height() >= maxHeight) {
			boundsRect.bottom = boundsRect.top + maxHeight;
			edgeFlags |= (0x1000);
		} else if (boundsRect.height() <= minHeight) {
			boundsRect.bottom = boundsRect.top + minHeight;
			edgeFlags |= (0x1000);
		} else {
			edgeFlags &= ~(0xf000);
		}
	}

	/**
	 * Same scheme for the top against topLimit and the height limits, setting 0x100 on a clamp and
	 * clearing it otherwise.
	 */
	private void dragTop(float dA) {
		boundsRect.top += dA;
		if (boundsRect.top <= this.topLimit) {
			boundsRect.top = this.topLimit;
			edgeFlags |= (0x100);
		} else if (boundsRect.top < this.topLimit) {
			boundsRect.top = this.topLimit;
		} else if (boundsRect.height() >= maxHeight) {
			boundsRect.top = boundsRect.bottom - maxHeight;
			edgeFlags |= (0x100);
		} else if (boundsRect.height() <= minHeight) {
			boundsRect.top = boundsRect.bottom - minHeight;
			edgeFlags |= (0x100);
		} else {
			edgeFlags &= ~(0xf00);
		}
	}

	/**
	 * The right side snaps to frameWidth once within 1 px of it, then the width limits apply;
	 * 0x010 marks a clamp.
	 */
	private void dragRight(float dA) {
		boundsRect.right += dA;
		if (boundsRect.right >= frameWidth - 1) {
			boundsRect.right = frameWidth;
			edgeFlags |= (0x010);
		} else if (boundsRect.width() >= maxWidth) {
			boundsRect.right = boundsRect.left + maxWidth;
			edgeFlags |= (0x010);
		} else if (boundsRect.width() <= minWidth) {
			boundsRect.right = boundsRect.left + minWidth;
			edgeFlags |= (0x010);
		} else {
			edgeFlags &= ~(0x00f0);
		}
	}

	/**
	 * The left side snaps to 0 within 2 px, and the width limits apply with a 2 px margin: a width
	 * of at least maxWidth - 2 becomes maxWidth, at most minWidth + 2 becomes minWidth; 0x001
	 * marks a clamp.
	 */
	private void dragLeft(float dA) {
		boundsRect.left += dA;
		if (boundsRect.left <= 2) {
			boundsRect.left = 0;
			edgeFlags |= (0x001);
		} else if (boundsRect.width() >= maxWidth - 2) {
			boundsRect.left = boundsRect.right - maxWidth;
			edgeFlags |= (0x001);
		} else if (boundsRect.width() <= minWidth + 2) {
			boundsRect.left = boundsRect.right - minWidth;
			edgeFlags |= (0x001);
		} else {
			edgeFlags &= ~(0x000f);
		}
	}

	// 判定是不是能放弃手写出来
	private boolean isOutsideTouch(MotionEvent event) {
		// Compares the raw point with a box starting at the candidate display position, as wide as
		// the root view and as tall as the root view plus the toolbar; points on its border count
		// as outside. A point on any grip or corner is never outside, even beyond that box.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		if ((x <= this.host.getCandidateDisplay().getPosition().x
				|| x >= this.host.getCandidateDisplay().getPosition().x + this.host.getViewManager().getRootView().getWidth()
				|| y <= this.host.getCandidateDisplay().getPosition().y || y >= this.host.getCandidateDisplay().getPosition().y
				+ this.host.getViewManager().getRootView().getHeight() + this.host.getViewManager().getToolbarView().getHeight()) && !this.isLeftGripHit(event)
				&& !this.isRightGripHit(event) && !this.isTopGripHit(event) && !this.isBottomGripHit(event) && !this.isTopLeftCornerHit(event)
				&& !this.isTopRightCornerHit(event) && !this.isBottomLeftCornerHit(event) && !this.isBottomRightCornerHit(event)) {
			return true;
		}

		return false;
	}

	/**
	 * Rebuilds boundsRect as host position plus cell size, discarding any drag change that has not
	 * yet been saved.
	 */
	private void syncRectFromHost() {
		boundsRect.left = this.host.getCandidateDisplay().getPosition().x;
		boundsRect.right = this.host.getCandidateDisplay().getPosition().x + cellWidth;
		float frmBottom = this.frameHeight;
		visibleFrame.height();
		boundsRect.top = this.host.getCandidateDisplay().getPosition().y;
		boundsRect.bottom = this.host.getCandidateDisplay().getPosition().y + cellHeight;
	}

	// 恢复默认按钮框
	private RectF restoreButtonRect() {
		// A third of grabWidth wide and 0.14 of grabHeight tall, centred horizontally, with its
		// top 0.08 grabHeight below the frame centre; e.g. grabWidth 810 gives a 270 px wide
		// button. It is recomputed from boundsRect on each call, so it follows the frame.
		RectF bounds = boundsRect;
		RectF frame = new RectF();
		frame.left = bounds.left + bounds.width() / 2 - 0.33333333333f * grabWidth / 2;
		frame.right = frame.left + 0.33333333333f * grabWidth;
		frame.top = bounds.top + bounds.height() / 2 + 0.08f * grabHeight;
		frame.bottom = frame.top + 0.7f * grabHeight / 5f;
		return frame;
	}

	// 透明度调节框
	private RectF alphaButtonRect() {
		// Mirror of the restore button above the centre, its bottom 0.08 grabHeight above it.
		RectF bounds = boundsRect;
		RectF frame = new RectF();
		frame.left = bounds.left + bounds.width() / 2 - 0.33333333333f * grabWidth / 2;
		frame.right = frame.left + 0.33333333333f * grabWidth;
		frame.bottom = bounds.top + bounds.height() / 2 - 0.08f * grabHeight;
		frame.top = frame.bottom - 0.7f * grabHeight / 5f;

		return frame;
	}

	/**
	 * Hit tests truncate view-local coordinates to int before the containment check.
	 */
	private boolean isRestoreHit(MotionEvent event) {
		return this.restoreButtonRect().contains((int) event.getX(), (int) event.getY());
	}

	private boolean isAlphaHit(MotionEvent event) {
		return this.alphaButtonRect().contains((int) event.getX(), (int) event.getY());
	}

	// 左边
	private boolean isLeftGripHit(MotionEvent event) {
		// The side hit box is larger than the drawn grip: 2 * cornerLength across the edge and 2 *
		// gripThickness along it, centred on the side's midpoint.
		RectF bounds = boundsRect;
		RectF frame = new RectF();
		frame.left = (bounds.left - cornerLength);
		frame.top = (bounds.top + bounds.height() / 2 - gripThickness);
		frame.right = (bounds.left + cornerLength);
		frame.bottom = (bounds.top + bounds.height() / 2 + gripThickness);
		return frame.contains((int) event.getX(), (int) event.getY());
	}

	// 右边
	private boolean isRightGripHit(MotionEvent event) {
		RectF bounds = boundsRect;
		RectF frame = new RectF();
		frame.left = (bounds.right - cornerLength);
		frame.top = (bounds.top + bounds.height() / 2 - gripThickness);
		frame.right = (bounds.right + cornerLength);
		frame.bottom = (bounds.top + bounds.height() / 2 + gripThickness);
		return frame.contains((int) event.getX(), (int) event.getY());
	}

	// 下边
	private boolean isBottomGripHit(MotionEvent event) {
		RectF bounds = boundsRect;
		RectF frame = new RectF();
		frame.left = (bounds.left + bounds.width() / 2 - gripThickness);
		frame.top = (bounds.bottom - cornerLength);
		frame.right = (bounds.left + bounds.width() / 2 + gripThickness);
		frame.bottom = (bounds.bottom + cornerLength);
		return frame.contains((int) event.getX(), (int) event.getY());
	}

	// 上边
	private boolean isTopGripHit(MotionEvent event) {
		RectF bounds = boundsRect;
		RectF frame = new RectF();
		frame.left = (bounds.left + bounds.width() / 2 - gripThickness);
		frame.top = (bounds.top - cornerLength);
		frame.right = (bounds.left + bounds.width() / 2 + gripThickness);
		frame.bottom = (bounds.top + cornerLength);
		return frame.contains((int) event.getX(), (int) event.getY());
	}

	// 左上
	private boolean isTopLeftCornerHit(MotionEvent event) {
		// A corner hit box reaches cornerLength outside the corner and 1.5 * cornerLength inside
		// it along both axes.
		RectF bounds = boundsRect;
		RectF frame = new RectF();
		frame.left = (bounds.left - cornerLength);
		frame.top = (bounds.top - cornerLength);
		frame.right = (bounds.left + cornerLength * 3 / 2);
		frame.bottom = (bounds.top + cornerLength * 3 / 2);
		return frame.contains((int) event.getX(), (int) event.getY());
	}

	// 右上
	private boolean isTopRightCornerHit(MotionEvent event) {
		RectF bounds = boundsRect;
		RectF frame = new RectF();
		frame.left = (bounds.right - cornerLength * 3 / 2);
		frame.top = (bounds.top - cornerLength);
		frame.right = (bounds.right + cornerLength);
		frame.bottom = (bounds.top + cornerLength * 3 / 2);
		return frame.contains((int) event.getX(), (int) event.getY());
	}

	// 左下
	private boolean isBottomLeftCornerHit(MotionEvent event) {
		RectF bounds = boundsRect;
		RectF frame = new RectF();
		frame.left = (bounds.left - cornerLength);
		frame.top = (bounds.bottom - cornerLength * 3 / 2);
		frame.right = (bounds.left + cornerLength * 3 / 2);
		frame.bottom = (bounds.bottom + cornerLength);
		return frame.contains((int) event.getX(), (int) event.getY());
	}

	// 右下
	private boolean isBottomRightCornerHit(MotionEvent event) {
		RectF bounds = boundsRect;
		RectF frame = new RectF();
		frame.left = (bounds.right - cornerLength * 3 / 2);
		frame.top = (bounds.bottom - cornerLength * 3 / 2);
		frame.right = (bounds.right + cornerLength);
		frame.bottom = (bounds.bottom + cornerLength);
		return frame.contains((int) event.getX(), (int) event.getY());
	}

	/**
	 * 保存大小
	 */
	private void saveSize(float widthRatio, float heightRatio) {

		// Writes the ratios and the truncated position for the current orientation, then refreshes
		// dependents and calls initLayout, which reads the new ratios back to size boundsRect; the
		// settings writes must come before it.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			SettingsManager.getInstance().setOneHandPortWidth(widthRatio);
			SettingsManager.getInstance().setOneHandPortHeight(heightRatio);

			SettingsManager.getInstance().setOneHandPortX((int) boundsRect.left);
			SettingsManager.getInstance().setOneHandPortY((int) boundsRect.top);
		} else {
			// 横屏
			SettingsManager.getInstance().setOneHandLandWidth(widthRatio);
			SettingsManager.getInstance().setOneHandLandHeight(heightRatio);

			SettingsManager.getInstance().setOneHandLandX((int) boundsRect.left);
			SettingsManager.getInstance().setOneHandLandY((int) boundsRect.top);

		}
		// initDictCategories runs after each stored change in this view, in savePosition as well.
		SettingsManager.getInstance().initDictCategories();

		BoardManager.clearCache();
		this.host.getExpressionManager().refresh();
		this.host.getCandidateDisplay().refreshDisplay();
		// initLayout also resets edgeFlags, so limit colors disappear after a save.
		this.initLayout();
		this.syncRectFromHost();
		invalidate();
	}

	/**
	 * 保存位置
	 */
	public final void savePosition() {
		// Stores only the current top-left of boundsRect for the orientation; unlike saveSize it
		// leaves the size, the layout and the frame untouched.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			SettingsManager.getInstance().setOneHandPortX((int) boundsRect.left);
			SettingsManager.getInstance().setOneHandPortY((int) boundsRect.top);
		} else {
			// 横屏
			SettingsManager.getInstance().setOneHandLandX((int) boundsRect.left);
			SettingsManager.getInstance().setOneHandLandY((int) boundsRect.top);

		}
		SettingsManager.getInstance().initDictCategories();
	}

}
