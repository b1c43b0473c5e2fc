/*
 * Draws a row-major grid of colour cells and lets the user pick one by tapping or dragging across
 * it. setColorInfo stores the colours and grid shape, and calculateGridRectInfo turns the current
 * view size into one Rect per colour; onSizeChanged also reruns it. onTouchEvent hit-tests those
 * rects to update mCurrColorIndex and notify the OnColorSelectListener. onDraw paints the cells,
 * their frames and an enlarged rounded copy of the selected cell. Layout, touch and drawing all
 * read mGridRectList and mCurrColorIndex, so the rects are rebuilt whenever the size or the
 * colours change.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PickColorSeekBar extends View {

    /**
     * Set on ACTION_DOWN only when the touch lands on a cell; move and up events change the
     * selection only while it is true, so a drag that starts outside every cell selects nothing.
     */
    private boolean mHitColorGrid;
    private int mVerticalMargin;
    private int mHorizontalMargin;
    private int mGridInterval;  //单元格与单元格之间的间隔
    private int mCtrlInterval;  //颜色方格和指示箭头之间的间隔
    private int mIndicatorHeight;  //指示箭头显示部分的高度
    private int mRow;
    private int mColumn;
    /**
     * -1 means no selection; otherwise it indexes both mColors and mGridRectList, and onDraw
     * highlights that cell.
     */
    private int mCurrColorIndex;
    private int[] mColors;
    /**
     * One Rect per colour, rebuilt by calculateGridRectInfo, where entry i is the cell for
     * mColors[i].
     */
    private List<Rect> mGridRectList;
    private OnColorSelectListener mColorSelectListener;
    private Paint mPaint;
    private int mGridHeight;
    private int mGridWidth;
    private int mIndicatorWidth;
    private int mNormalGridFrameColor;
    /**
     * Cleared on each ACTION_DOWN and set once the listener has been notified during the gesture,
     * so ACTION_UP does not report a choice that a move already reported.
     */
    private boolean isSendListener = false;

    public PickColorSeekBar(Context context) {
        super(context);
        this.mGridRectList = new ArrayList<Rect>();
        init();
    }

    public PickColorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mGridRectList = new ArrayList<Rect>();
        init();
    }

    public PickColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mGridRectList = new ArrayList<Rect>();
        init();
    }

    /**
     * Defaults to a 1x1 grid with no selection, white cell frames and 3dp margins until
     * setColorInfo supplies real values.
     */
    private void init() {
        this.mHitColorGrid = false;
        this.mRow = 1;
        this.mColumn = 1;
        this.mCurrColorIndex = -1;
        this.mNormalGridFrameColor = Color.WHITE;
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setDither(true);
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mPaint.setStrokeJoin(Paint.Join.ROUND);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mHorizontalMargin = dipToPixel(3);
        this.mVerticalMargin = dipToPixel(3);
    }

    /**
     * Copies colors element by element, so later edits to the caller's array do not reach the
     * view. It then rebuilds the cell rects from the current size and requests a redraw. Pass -1
     * as currSelectIndex for no selection; rowCount and colCount are divisors in the layout, so
     * they must not be zero.
     */
    public void setColorInfo(int rowCount, int colCount, int[] colors, int normalGridFrameColor,
                             int currSelectIndex) {
        this.mRow = rowCount;
        this.mColumn = colCount;
        this.mNormalGridFrameColor = normalGridFrameColor;
        this.mCurrColorIndex = currSelectIndex;
        this.mColors = new int[colors.length];
        for (int initIndex = 0; initIndex < colors.length; initIndex++) {
            this.mColors[initIndex] = colors[initIndex];
        }
        calculateGridRectInfo();
        invalidate();
    }

    public void setOnColorSelectListener(OnColorSelectListener l) {
        this.mColorSelectListener = l;
    }

    /**
     * Geometry is proportional to the view size. Example: 300x100 px at density 2 gives 6 px
     * margins and 15 px for both the indicator band and the gap, so cells span y 36..79 (43 px
     * high). With 5 columns and 1 row, each cell is (288 - 0) / 5 = 57 px wide.
     */
    private void calculateGridRectInfo() {
        this.mGridInterval = 0;
        this.mCtrlInterval = (int) (getHeight() * 0.15);
        this.mIndicatorHeight = (int) (getHeight() * 0.15);
        this.mGridRectList.clear();

        ///预留部分外边距(用于绘制单元格的边框)
        Rect childRect = new Rect();
        childRect.left = this.mHorizontalMargin;
        childRect.right = getWidth() - this.mHorizontalMargin;
        childRect.top = this.mVerticalMargin + this.mIndicatorHeight + this.mCtrlInterval;
        childRect.bottom = getHeight() - this.mVerticalMargin - this.mIndicatorHeight;

        // Integer division floors, so leftover pixels stay outside every cell: in the example 5 x
        // 57 = 285 of 288 px are covered, and the last 3 px hit no cell.
        int gridWidth = (childRect.width() - (this.mColumn - 1) * this.mGridInterval)
                / this.mColumn;
        this.mGridWidth = gridWidth;
        int gridHeight = (childRect.height() - (this.mRow - 1) * this.mGridInterval) / this.mRow;
        this.mGridHeight = gridHeight;

        // Cells are placed row-major: with 5 columns, index 7 lands in row 1, column 2.
        for (int initIndex = 0; initIndex < this.mColors.length; initIndex++) {
            int rowIndex = initIndex / this.mColumn;
            int colIndex = initIndex % this.mColumn;
            int leftTopX = childRect.left + colIndex * (gridWidth + this.mGridInterval);
            int leftTopY = childRect.top + rowIndex * (gridHeight + this.mGridInterval);
            Rect gridRect = new Rect(leftTopX, leftTopY, leftTopX + gridWidth, leftTopY + gridHeight);
            this.mGridRectList.add(gridRect);
        }

        this.mIndicatorWidth = (int) (this.mGridWidth * 0.6);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5
     * = 5 px.
     */
    private int dipToPixel(int dip) {
        float pixel = getContext().getResources().getDisplayMetrics().density * dip + 0.5f;
        return (int) pixel;
    }

    /**
     * Widens each cell by mIndicatorHeight above and below before testing, so a touch on the
     * indicator band beside a cell still selects it. The first matching cell wins, and -1 means no
     * hit.
     */
    private int getGridIndex(int xPos, int yPos) {
        //get the position of the grid which is hit
        int gridIndex = -1;
        for (int initIndex = 0; initIndex < this.mGridRectList.size(); initIndex++) {
            Rect drawGridRect = this.mGridRectList.get(initIndex); //真实位置点
            Rect detectGridRect = new Rect(drawGridRect);  //预估位置点
            detectGridRect.top = drawGridRect.top - this.mIndicatorHeight;
            detectGridRect.bottom = drawGridRect.bottom + this.mIndicatorHeight;
            if (detectGridRect.contains(xPos, yPos)) {
                gridIndex = initIndex;
                break;
            }
        }
        return gridIndex;
    }

    /**
     * The left edge is inclusive and the right edge exclusive, so adjacent cells never both match.
     * With several rows this returns the first-row cell for that column span.
     */
    private int getGridIndexIgnoreY(int xPos) {
        //get the position of the grid whose horizontal range contains xPos
        int gridIndex = -1;
        for (int initIndex = 0; initIndex < this.mGridRectList.size(); initIndex++) {
            Rect eachRect = this.mGridRectList.get(initIndex);
            if (xPos >= eachRect.left && xPos < eachRect.right) {
                gridIndex = initIndex;
                break;
            }
        }
        return gridIndex;
    }

    /**
     * Cell sizes depend on getWidth and getHeight, so the rects are recomputed whenever the view
     * is resized.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateGridRectInfo();
    }

    /**
     * A tap on a cell selects it on DOWN and reports it on UP. A drag reports each new cell on
     * MOVE, and UP then stays silent. Example: pressing cell 2 and dragging to cell 4 reports 3
     * and then 4; pressing and releasing on cell 2 reports 2 once, on UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float xPos = event.getX();
        float yPos = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                isSendListener = false;
                // judge the position is hit any grid or not
                int gridIndex = getGridIndex((int) xPos, (int) yPos);
                if (gridIndex != -1) {
                    this.mHitColorGrid = true;
                    this.mCurrColorIndex = gridIndex;
                    invalidate();
                } else {
                    this.mHitColorGrid = false;
                }
            }

            break;

            case MotionEvent.ACTION_MOVE: {
                if (this.mHitColorGrid) {
                    int newGridIndex = getGridIndexIgnoreY((int) xPos);
                    // The listener fires only when the column under the finger changes, not on
                    // every move event.
                    if (newGridIndex != -1 && newGridIndex != this.mCurrColorIndex) {
                        this.mCurrColorIndex = newGridIndex;

                        if (this.mColorSelectListener != null) {
                            this.mColorSelectListener.onColorSelected(
                                    this.mColors[this.mCurrColorIndex], this.mCurrColorIndex);
                            isSendListener = true;
                        }
                        invalidate();
                    }
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                if (this.mHitColorGrid) {
                    int newGridIndex = getGridIndexIgnoreY((int) xPos);
                    if (newGridIndex != -1) {
                        this.mCurrColorIndex = newGridIndex;
                        // Reports the final cell only if no move in this gesture already did;
                        // otherwise it just stores the index without calling invalidate.
                        if (this.mColorSelectListener != null && !isSendListener) {
                            this.mColorSelectListener.onColorSelected(
                                    this.mColors[this.mCurrColorIndex], this.mCurrColorIndex);
                            isSendListener = true;
                        }
                    }
                }
            }
            break;

            default:
                break;
        }
        // Consumes every action, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int initIndex;

        //draw the color of each gird
        this.mPaint.setStyle(Paint.Style.FILL);
        for (initIndex = 0; initIndex < this.mColors.length; initIndex++) {
            Rect eachRect = this.mGridRectList.get(initIndex);
            this.mPaint.setColor(this.mColors[initIndex]);
            canvas.drawRect(eachRect, this.mPaint);
        }

        //draw frame for normal grid
        for (initIndex = 0; initIndex < this.mColors.length; initIndex++) {
            this.mPaint.setStyle(Paint.Style.STROKE);
            this.mPaint.setColor(this.mNormalGridFrameColor);
            this.mPaint.setStrokeWidth(2);
            Rect eachRect = this.mGridRectList.get(initIndex);
            canvas.drawRect(eachRect, this.mPaint);
        }
        //draw frame and the indicator of the current selected grid
        if (this.mCurrColorIndex != -1) {
            //draw indicator
            this.mPaint.setStyle(Paint.Style.FILL);
            this.mPaint.setColor(Color.WHITE);
            this.mPaint.setStrokeWidth(1);
            Rect rectIndicate = this.mGridRectList.get(this.mCurrColorIndex);
            int height = (rectIndicate.bottom - rectIndicate.top);
            RectF rectF = new RectF(rectIndicate);
            rectF.top = rectIndicate.top - height / 2;
            rectF.bottom = rectIndicate.bottom + height / 2;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mColors[this.mCurrColorIndex]);
            canvas.drawRoundRect(rectF, 5, 5, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mNormalGridFrameColor);
            mPaint.setStrokeWidth(2);
            canvas.drawRoundRect(rectF, 5, 5, mPaint);
        }
    }

    /**
     * Receives the chosen colour value and its index into the colour array passed to setColorInfo.
     */
    public interface OnColorSelectListener {
        public void onColorSelected(int color, int index);
    }
}
