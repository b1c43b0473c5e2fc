/*
 * Draws a row of color cells under a text line naming the chosen color and a small swatch of it,
 * and lets the user pick a cell by touch. setColorInfo supplies the column count, colors, names
 * and starting index. calculateGridRectInfo turns the view width into the tip-line rectangle and
 * one Rect per color, and runs again on every size change. onTouchEvent maps touches onto those
 * Rects, updates mCurrColorIndex and the tip text, and reports the color to ColorSelectListener on
 * release. onDraw reads the same index and Rects to paint the tip line, the cells, their frames
 * and white arrows above and below the selected cell.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色方格选择器 1. 提供显示颜色方格数量 2. 提供颜色选择回调
 */

public class ColorGridSelectorView extends View {

	// 当前绘图对象
	private Paint mPaint;

	/**
	 * Set only when ACTION_DOWN lands in a cell or its arrow bands; MOVE and UP act only while it
	 * is true, so a gesture that starts outside the cells never changes the selection.
	 */
	private boolean mHitColorGrid;

	private int mRow;
	/**
	 * Divides the cell row width in calculateGridRectInfo, so setColorInfo must give a positive
	 * value before that runs.
	 */
	private int mColumn;

	/**
	 * -1 means nothing is selected, and onDraw then skips the swatch fill and the arrows; any
	 * other value indexes both mColors and mGridRectList.
	 */
	private int mCurrColorIndex;

	// 颜色集
	private int[] mColors;
	private String[] mColorNames;

	/**
	 * One Rect per color, in the same order as mColors; the touch hit tests and onDraw both read
	 * it.
	 */
	private List<Rect> mGridRectList = new ArrayList<Rect>();

	// 当前选择指示器部分
	// 提示文字颜色
	private int mTipTextColor = 0xffcbcbcb;

	private int mNormalGridFrameColor;

	private int mNormalGridFrameWidth;
	// 字体大小
	private int mTipTextSize;
	// 当前选择描述信息
	private String mTipText;
	// 第二段描述信息
	private String mColorText;

	private int mTipText2Size;

	private int mTipText2Color = Color.WHITE;

	// 颜色方格总高度
	private int mGridHeight;

	// 当前选择指示器总高度
	private int mSelectionInfoHeight;

	// 左右边缘间距
	private int mHorizontalMargin;

	// 与标题栏距离
	private int mTopMargin;

	// 颜色方格之间的间距
	private int mGridInterval;

	// 颜色方格与当前选择指示器的间距
	private int mCtrlInterval;

	// 当前颜色对应底标高度
	private int mIndicatorHeight;
	private int mIndicatorWidth;

	// 当前颜色选择信息区间距
	private int mSelectionColorInfoInterval;

	// 描述信息与边沿之间距离
	private int mSelectionTipTextPadding;

	// 当前颜色色块
	private int mSelectionColorInfoWidth;

	// 颜色方格宽
	private int mGridWidth;

	// 当前选择指示器绘制区域
	private Rect mSelectionInfoRect;

	// 颜色方格整体区域
	private Rect outRect;

	public ColorGridSelectorView(Context context) {
		super(context);

		init();
	}

	public ColorGridSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		// 未命中任何颜色方格
		mHitColorGrid = false;

		// 初始化颜色方格行数与列数
		mRow = 0;
		mColumn = 0;

		// 初始无选中颜色
		mCurrColorIndex = -1;

		// 颜色方格边框颜色与线宽
		mNormalGridFrameColor = 0xffb4b4b4;
		// dipToPixel rounds to the nearest pixel: at density 2.0, 21 dp gives 42.5 + 0.5 truncated
		// to 42 px, before any 0.5 bump it is 43 px.
		mNormalGridFrameWidth = dipToPixel(1);

		// 字体大小
		mTipTextSize = (int) getContext().getResources().getDisplayMetrics().density * 23;
		mTipText2Size = dipToPixel(20);

		// 当前选择指示信息
		mTipText = new String("当前设置:");
		mColorText = new String("");

		// 整体元素大小、间距
		mGridHeight = dipToPixel(21);
		mSelectionInfoHeight = dipToPixel(20);
		mHorizontalMargin = dipToPixel(24);
		mTopMargin = dipToPixel(14);
		mGridInterval = 0;
		mCtrlInterval = dipToPixel(6);
		mIndicatorHeight = dipToPixel(12);
		mSelectionColorInfoInterval = dipToPixel(8);
		mSelectionTipTextPadding = 0;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		mPaint.setStyle(Style.FILL);
		mPaint.setStrokeJoin(Join.ROUND);
		mPaint.setStrokeCap(Cap.ROUND);
	}

	/**
	 * 向View内设置颜色信息，方法反复调用
	 * 
	 * @param row
	 *            颜色方格行数
	 * @param column
	 *            颜色方格列数
	 * @param colors
	 *            颜色集
	 * @param names
	 *            颜色名称集
	 * @param currIndex
	 *            当前应该选中的颜色索引
	 */
	public void setColorInfo(int row, int column, int[] colors, String[] names, int currIndex) {
		// Grid rects are rebuilt in onSizeChanged, and also here once the view has been laid out,
		// so row, column and color count set here reach the layout.
		mRow = row;
		mColumn = column;
		mCurrColorIndex = currIndex;

		mColors = new int[colors.length];
		mColorNames = names;
		for (int i = 0; i < colors.length; i++) {
			mColors[i] = colors[i];
		}
		// The tip text is rebuilt from the new index before any redraw can show it.
		refreshTips();
		if (mSelectionInfoRect != null) {
			calculateGridRectInfo();
		}
	}

	public void setColorSelectListener(ColorSelectListener colorSelectListener) {
		this.mColorSelectListener = colorSelectListener;
	}

	/**
	 * 更新文字提示信息
	 */
	private void refreshTips() {
		// An index of -1 or one past the end of the names leaves mColorText as it was, so the text
		// from the earlier selection stays on screen.
		if (mCurrColorIndex > -1 && mCurrColorIndex < mColorNames.length) {
			mColorText = " " + mColorNames[mCurrColorIndex];
		}
	}

	/**
	 * 计算各绘制区域与颜色方格位置
	 */
	private void calculateGridRectInfo() {
		// 当前颜色色块宽度视整体宽度而定
		mSelectionColorInfoWidth = (int) (getWidth() * 0.15);

		// Cleared before refilling, so repeated runs after size changes or new color sets hold
		// exactly one Rect per current color.
		mGridRectList.clear();

		// Replacing this field also makes it non-null, which setColorInfo checks to tell that
		// layout has already happened.
		mSelectionInfoRect = new Rect();

		outRect = new Rect();

		// 计算总颜色方格间距
		int totalGridInterval = mGridInterval;

		// 当前颜色选择指示器绘制区域
		mSelectionInfoRect.left = mHorizontalMargin;
		mSelectionInfoRect.right = getWidth() - mHorizontalMargin;
		mSelectionInfoRect.top = mTopMargin;
		mSelectionInfoRect.bottom = mSelectionInfoRect.top + mSelectionInfoHeight;

		outRect.left = mHorizontalMargin;
		outRect.right = getWidth() - mHorizontalMargin;
		// The cell row starts below the tip line, the control gap and one indicator height, which
		// leaves room for the upward arrow drawn above the cells.
		outRect.top = mSelectionInfoRect.bottom + mCtrlInterval + mIndicatorHeight;
		outRect.bottom = outRect.top + mGridHeight;

		// Worked example: width 1000 px and margins of 48 px give 904 px; with 8 columns and a
		// zero interval each cell is 904 / 8 = 113 px wide.
		mGridWidth = (outRect.width() - (mColumn - 1) * totalGridInterval) / mColumn;

		// 保存颜色方格绘制区域
		for (int i = 0; i < mColors.length; i++) {
			// Index 10 with 8 columns lands in row 1, column 2.
			int row = i / mColumn;
			int col = i % mColumn;

			int left = outRect.left + col * (mGridWidth + mGridInterval);
			// 此处注意存在向上绘制的底标
			int top = outRect.top + row * (mGridInterval + mGridWidth);

			// Each row below the first is shifted down by mGridWidth plus the interval, while each
			// cell is mGridHeight tall.
			Rect targetRect = new Rect(left, top, mGridWidth + left, mGridHeight + top);
			mGridRectList.add(targetRect);
		}

		// The arrow base is 60% of a cell width; a 113 px cell gives 67 px.
		mIndicatorWidth = (int) (mGridWidth * 0.6);
	}

	private int dipToPixel(int dip) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (scale * dip + 0.5f);
	}
	/**
	 * Returns the first cell whose Rect, stretched by mIndicatorHeight above and below, contains
	 * the point, or -1; the stretch makes taps on the arrow bands select that cell.
	 */
	private int getGridIndex(int x, int y) {
		for (int i = 0; i < mGridRectList.size(); i++) {
			Rect currentRect = mGridRectList.get(i);

			// 针对向上的底标，渲染不变，但是有效点击区域由该区变为原区域到该区向上向下各自indicator高
			Rect colorRect = new Rect(currentRect);

			colorRect.top = currentRect.top - mIndicatorHeight;
			colorRect.bottom = currentRect.bottom + mIndicatorHeight;

			if (colorRect.contains(x, y)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Matches on x alone, left edge inclusive and right edge exclusive, so a drag can leave the
	 * row vertically and still move the selection; returns -1 left of, right of or between cells.
	 */
	private int getGridIndexIgnoreY(int x) {
		for (int i = 0; i < mGridRectList.size(); i++) {
			Rect currentRect = mGridRectList.get(i);

			Rect colorRect = new Rect(currentRect);

			if (x >= colorRect.left && x < colorRect.right) {
				return i;
			}
		}

		return -1;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Rebuilding here keeps the cell Rects in step with the current width.
		calculateGridRectInfo();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		final float touchPointOffX = event.getX();
		final float touchPointOffY = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int gridDownIndex = getGridIndex((int) touchPointOffX, (int) touchPointOffY);
			// A hit selects and redraws at once; a miss clears mHitColorGrid so the rest of the
			// gesture is ignored.
			if (gridDownIndex != -1) {
				mHitColorGrid = true;
				mCurrColorIndex = gridDownIndex;
				refreshTips();
				invalidate();
			} else {
				mHitColorGrid = false;
			}

			break;

		case MotionEvent.ACTION_MOVE:
			if (mHitColorGrid) {
				int gridMoveIndex = getGridIndexIgnoreY((int) touchPointOffX);
				if (gridMoveIndex != -1) {
					// A redraw happens only when the pointer crosses into a different cell.
					if (gridMoveIndex != mCurrColorIndex) {
						mCurrColorIndex = gridMoveIndex;
						refreshTips();
						invalidate();
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (mHitColorGrid) {
				// The release point is tried with the full hit test first and then by x alone; if
				// both miss, the index from the last DOWN or MOVE stays, and that cell's color is
				// reported.
				int gridUpIndex = getGridIndex((int) touchPointOffX, (int) touchPointOffY);
				if (gridUpIndex == -1) {
					gridUpIndex = getGridIndexIgnoreY((int) touchPointOffX);
				}
				if (gridUpIndex != -1) {
					mCurrColorIndex = gridUpIndex;
				}
				if (null != mColorSelectListener) {
					mColorSelectListener.onColorSelected(mColors[mCurrColorIndex]);
				}
			}
			break;
		}

		// 处理反馈
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 绘制当前选择指示器
		int tmpTitleWidth = 0;

		int tipTextOffset = mSelectionInfoRect.left + mSelectionTipTextPadding;
		int tipTextOffsetY = mSelectionInfoRect.top;

		mPaint.setTextSize(mTipTextSize);
		mPaint.setColor(mTipTextColor);
		mPaint.setTextAlign(Align.LEFT);
		mPaint.setStyle(Style.FILL);

		// 打印当前选择区第一段描述信息
		int baseline = (int) (mSelectionInfoRect.top + (mSelectionInfoRect.height() - mPaint.getTextSize()) / 2.0f - mPaint.ascent());
		// Centers the text box in the tip rectangle; ascent is negative, so subtracting it moves
		// the baseline down from the box top by the font's ascent.
		tipTextOffsetY = baseline;
		canvas.drawText(mTipText, tipTextOffset, tipTextOffsetY, mPaint);
		// 保存一下第一段描述的尺寸
		tmpTitleWidth = (int) mPaint.measureText(mTipText);

		// 打印当前选择区第二段描述信息
		mPaint.setColor(mTipText2Color);
		mPaint.setTextSize(mTipText2Size);
		// The second text starts where the first ended, and the swatch then starts after the
		// second text plus mSelectionColorInfoInterval.
		tipTextOffset += tmpTitleWidth;
		tipTextOffsetY = (int) (mSelectionInfoRect.top + (mSelectionInfoRect.height() - mPaint.getTextSize()) / 2.0f - mPaint.ascent());
		canvas.drawText(mColorText, tipTextOffset, tipTextOffsetY, mPaint);
		int mColorTextWidth = (int) mPaint.measureText(mColorText);

		// 计算当前选择指示区域占用的空间
		tipTextOffset += mColorTextWidth + mSelectionColorInfoInterval;
		// 打印当前选择小色块
		Rect colorRect = new Rect();
		colorRect.left = tipTextOffset;
		colorRect.top = mSelectionInfoRect.top;
		colorRect.right = tipTextOffset + mSelectionColorInfoWidth;
		colorRect.bottom = mSelectionInfoRect.bottom;

		// The swatch is filled only when a color is selected, but its frame below is drawn either
		// way.
		if (mCurrColorIndex != -1) {
			mPaint.setColor(mColors[mCurrColorIndex]);
			canvas.drawRect(colorRect, mPaint);
		}

		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(mNormalGridFrameColor);
		mPaint.setStrokeWidth(mNormalGridFrameWidth);
		canvas.drawRect(colorRect, mPaint);

		// 遍历各个方格进行绘制
		for (int i = 0; i < mColors.length; i++) {
			// All cells are filled first and framed in a second pass, so a frame's stroke lies
			// over the fills of neighbouring cells instead of under them.
			final Rect tmpRect = mGridRectList.get(i);

			mPaint.setStyle(Style.FILL);
			mPaint.setColor(mColors[i]);

			canvas.drawRect(tmpRect, mPaint);
		}

		// 绘制颜色方格的框
		for (int i = 0; i < mColors.length; i++) {
			mPaint.setStyle(Style.STROKE);
			mPaint.setColor(mNormalGridFrameColor);
			mPaint.setStrokeWidth(mNormalGridFrameWidth);
			canvas.drawRect(mGridRectList.get(i), mPaint);
		}

		if (mCurrColorIndex != -1) {
			mPaint.setStyle(Style.FILL);
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(1);

			// 针对当前选择颜色，绘制上下颜色箭头
			Rect currColorRect = mGridRectList.get(mCurrColorIndex);
			// Each triangle has its apex on the cell edge and its base mIndicatorHeight away,
			// centered on the cell: the upper one points down onto the top edge, the lower one
			// points up onto the bottom edge.
			Path p = new Path();

			// 箭头三个顶点
			Point[] points = new Point[3];
			for (int i = 0; i < points.length; i++) {
				points[i] = new Point();
			}

			// 上面
			points[0].x = currColorRect.left + currColorRect.width() / 2 - mIndicatorWidth / 2;
			points[0].y = currColorRect.top - mIndicatorHeight;

			points[1].x = points[0].x + mIndicatorWidth;
			points[1].y = points[0].y;

			points[2].x = points[0].x + mIndicatorWidth / 2;
			points[2].y = currColorRect.top;

			p.moveTo(points[0].x, points[0].y);
			p.lineTo(points[1].x, points[1].y);
			p.lineTo(points[2].x, points[2].y);
			p.lineTo(points[0].x, points[0].y);
			p.close();

			canvas.drawPath(p, mPaint);

			// 下面
			points[0].x = currColorRect.left + currColorRect.width() / 2 - mIndicatorWidth / 2;
			points[0].y = currColorRect.bottom + mIndicatorHeight;

			points[1].x = points[0].x + mIndicatorWidth;
			points[1].y = points[0].y;

			points[2].x = points[0].x + mIndicatorWidth / 2;
			points[2].y = currColorRect.bottom;

			// The lower triangle is added to the same Path without a reset, so this drawPath
			// paints the upper triangle again together with the lower one.
			p.moveTo(points[0].x, points[0].y);
			p.lineTo(points[1].x, points[1].y);
			p.lineTo(points[2].x, points[2].y);
			p.lineTo(points[0].x, points[0].y);
			p.close();

			canvas.drawPath(p, mPaint);
		}
	}

	/**
	 * Null until setColorSelectListener is called; ACTION_UP checks for null before notifying.
	 */
	private ColorSelectListener mColorSelectListener;

	/**
	 * Receives the color value itself, not its index.
	 */
	public interface ColorSelectListener {
		public void onColorSelected(int finalColor);
	}
}
