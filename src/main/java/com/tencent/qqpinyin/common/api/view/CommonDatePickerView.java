/*
 * Shows a vertical wheel of strings, with the selected entry drawn large and dark at the centre
 * and its neighbours smaller and greyer above and below. Touch moves feed mMoveLen, which drawData
 * turns into a ratio that offsets every row and blends size and color between the centre row and
 * the neighbour moving toward it. In loop mode the list itself is rotated so the selection stays
 * in place; otherwise mCurrentSelected moves and stops at the ends. On release a Timer posts ticks
 * to updateHandler, which steps whole rows until at most half a row is left and then notifies the
 * OnSelectListener. onMeasure must run before anything is drawn, since it scales all spacings and
 * sizes from the view height.
 */
package com.tencent.qqpinyin.common.api.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommonDatePickerView extends View {
    public static final float SPEED = 10;
    /**
     * 选中项的索引
     */
    private int mCurrentSelected;
    /**
     * 选择项的数据列表
     */
    private List<String> mDataList;

    private Timer timer;
    private UpdateTask mTask;
    private Paint mPaint, nPaint;//选中项和非选中项的画笔
    private int mViewHeight;
    private int mViewWidth;
    /**
     * Y of the previous touch event, so each move computes only the change since that event.
     */
    private float mLastDownY;
    // 滑动的距离
    private float mMoveLen = 0;
    // 手指抬起时的滑动距离
    private float mUpDistance;
    // 是否已完成测量。
    private boolean isInit = false;
    private OnSelectListener mSelectListener;

    private Context context;

    // 手指抬起时的时间
    private long lastTime;

    //是否可以滚动
    private boolean canScroll = true;
    //设置select item距离前一个item的间隔，初始值与下面的标准值相同
    float center_margin = 27.5f;
    /**
     * Starting values only; onMeasure overwrites them from the view height.
     */
    float unSelect_item_distance = 101f;
    float selectHeight = 120f;
    private float mMaxTextSize = 80;
    private float mMinTextSize = 40;
    private float mMaxTextAlpha = 255;
    private float mMinTextAlpha = 120;
    private int mainTextColor = 0xff3c4048;
    private int subTextColor = 0xff969ca6;
    private String unitStr = "";

    /**
     * When true, moves rotate mDataList; when false, mCurrentSelected moves instead and the first
     * and last entries are hard stops.
     */
    private boolean loop = true;

    public CommonDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Reference values for a 524-pixel-high view; onMeasure scales each of them linearly to the
     * real height.
     */
    float STAND_CENTER_MARGIN = 27.5f; //selectItem距离后面一个item的距离

    float STAND_UNSELECT_ITEM_DISTANCE = 101f; //两个非选中项的距离

    float STAND_HEIGHT = 524f; //datePicker的标准高度

    float STAND_SELECT_HEIGHT = 120;//选中项的标准高度

    float STAND_SELECT_TEXTSIZE = 54;
    float STAND_UNSELECT_TEXTSIZE = 48;

    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }

    private void performSelect() {
        // Reads the entry at mCurrentSelected, so it reports whatever sits at that index after any
        // rotation.
        if (mSelectListener != null) mSelectListener.onSelected(mDataList.get(mCurrentSelected));
    }

    /**
     * 设置数据
     *
     * @param dataList 数据列表
     */
    public void setData(List<String> dataList) {
        mDataList = dataList;
        // For 12 entries this starts at index 3. The caller's list is kept as is and later rotated
        // in place, so in loop mode it must support remove and add.
        mCurrentSelected = dataList.size() / 4;//初始显示四分之一处的项
        invalidate();
    }

    public void setSelected(int selected) {
        mCurrentSelected = selected;
        if (loop) {
            // In loop mode the list is rotated until the chosen entry sits at index size/2,
            // leaving equal rows on both sides. For 10 entries and selected 7, distance is -2: two
            // head-to-tail moves carry the entry from index 7 to 5, and mCurrentSelected follows
            // it to 5.
            int distance = mDataList.size() / 2 - mCurrentSelected;
            if (distance < 0) {
                for (int i = 0; i < -distance; i++) {
                    moveHeadToTail();
                    mCurrentSelected--;
                }
            } else if (distance > 0) {
                for (int i = 0; i < distance; i++) {
                    moveTailToHead();
                    mCurrentSelected++;
                }
            }
        }

        invalidate();
    }

    /**
     * 选择选中的item的index
     */
    public void setSelected(String mSelectItem) {
        // Matches with equals; the first equal entry wins, and with no match nothing changes.
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).equals(mSelectItem)) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * 把第一条移动到最后。
     */
    private void moveHeadToTail() {
        // Both rotation helpers act only in loop mode; with loop off they do nothing and callers
        // adjust mCurrentSelected themselves.
        if (loop) {
            String head = mDataList.get(0);
            mDataList.remove(0);
            mDataList.add(head);
        }
    }

    /**
     * 把最后一条移动到最前。
     */
    private void moveTailToHead() {
        if (loop) {
            String tail = mDataList.get(mDataList.size() - 1);
            mDataList.remove(mDataList.size() - 1);
            mDataList.add(0, tail);
        }
    }

    public interface OnSelectListener {
        void onSelected(String selected);
    }

    // 测量View大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();

        //按照标准高度设置控件大小
        center_margin = (mViewHeight / STAND_HEIGHT) * STAND_CENTER_MARGIN;
        unSelect_item_distance = (mViewHeight / STAND_HEIGHT) * STAND_UNSELECT_ITEM_DISTANCE;
        mMaxTextSize = (mViewHeight / STAND_HEIGHT) * STAND_SELECT_TEXTSIZE;
        mMinTextSize = (mViewHeight / STAND_HEIGHT) * STAND_UNSELECT_TEXTSIZE;
        selectHeight = (mViewHeight / STAND_HEIGHT) * STAND_SELECT_HEIGHT;

        // drawData depends on the scaled values, so onDraw paints nothing until the first measure
        // sets this flag.
        isInit = true;
        invalidate();
    }

    private void init() {
        timer = new Timer();
        mDataList = new ArrayList<String>();

        // mPaint draws only the centre entry and nPaint every other row, so per-row size and color
        // changes on nPaint never disturb the centre text.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mainTextColor);

        nPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        nPaint.setStyle(Paint.Style.FILL);
        nPaint.setTextAlign(Paint.Align.CENTER);
        nPaint.setColor(subTextColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops pending ticks from reaching updateHandler after the view leaves the
        // window. A cancelled Timer cannot be scheduled again, hence the null here and the new
        // Timer on attach.
        mTask = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInit) drawData(canvas);
    }

    /**
     * 画数据
     */
    private void drawData(Canvas canvas) {
        // ratio is the drag offset in half-rows. With selectHeight 120, a drag of 30 gives 0.5:
        // the centre text is then halfway between the min and max sizes and shifted by half of
        // center_margin plus one row distance.
        float ratio = mMoveLen / (selectHeight / 2);
        if (Math.abs(ratio) > 1) {
            ratio = 1;
        }
        float textSize = mMinTextSize + (mMaxTextSize - mMinTextSize) * (1 - Math.abs(ratio));


        // At ratio 0 getColor returns mainTextColor and at 1 subTextColor, so the centre text
        // greys as it is dragged away.
        int x = getColor(subTextColor, mainTextColor, Math.abs(ratio));

        mPaint.setTextSize(textSize);
        mPaint.setColor(x);

        // text居中绘制，注意baseline的计算才能达到居中
        float x1 = (float) (mViewWidth / 2.0);

        float y1 = (float) (mViewHeight / 2.0 + (center_margin + unSelect_item_distance) * ratio);
        // 注意baseline的计算才能达到真正的居中。
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        // Font top is negative and bottom positive, so subtracting their mean places the glyphs'
        // vertical middle at y1.
        float baseline = (float) (y1 - (fmi.bottom / 2.0 + fmi.top / 2.0));

        // 画选项
        canvas.drawText(mDataList.get(mCurrentSelected) + unitStr, x1, baseline, mPaint);

        // 画上面的选项
        for (int i = 1; (mCurrentSelected - i) >= 0; i++) {
            drawOtherText(canvas, i, -1, ratio);
        }

        // 画下面的选项
        for (int i = 1; (mCurrentSelected + i) < mDataList.size(); i++) {
            drawOtherText(canvas, i, 1, ratio);
        }
    }

    /**
     * 画目标上下index距离mCurrentSelected的选项
     *
     * @param indexDistance 与mCurrentSelected的距离，从1开始
     * @param symbol        -1代表上面的选项，1代表下面的选项
     */
    private void drawOtherText(Canvas canvas, int indexDistance, int symbol, float ratio) {

        float moveY;

        // moveY is the row's offset from the view centre. Rows are unSelect_item_distance apart,
        // and the gap next to the centre row is larger by center_margin. At ratio 0 the first row
        // below sits at center_margin plus one distance and the second at twice the distance plus
        // center_margin. The ratio term then slides the rows by up to one distance.
        if (symbol > 0) {

            if (ratio > 0) {

                moveY = (unSelect_item_distance * (indexDistance - 1) + center_margin + unSelect_item_distance + unSelect_item_distance * ratio);

            } else {

                if (indexDistance > 1) {

                    moveY = (unSelect_item_distance * indexDistance + center_margin + unSelect_item_distance * ratio);

                } else {

                    moveY = (unSelect_item_distance * (indexDistance - 1)
                            + (center_margin + unSelect_item_distance) * (1 + ratio));

                }

            }

        } else {

            if (ratio > 0) {

                if (indexDistance > 1) {

                    moveY = -(unSelect_item_distance * indexDistance + center_margin - unSelect_item_distance * ratio);

                } else {

                    moveY = -((1 - ratio) * (center_margin + unSelect_item_distance) + unSelect_item_distance * (indexDistance - 1));

                }

            } else {

                moveY = -((center_margin + unSelect_item_distance - unSelect_item_distance * ratio) + unSelect_item_distance * (indexDistance - 1));

            }


        }

        float textSize = mMinTextSize;
        int textColor = subTextColor;
        // Only the neighbour moving toward the centre (the row above on a downward drag, the row
        // below on an upward one) grows and darkens; every farther row keeps the minimum size and
        // subTextColor.
        if (indexDistance == 1) {

            // 紧邻选中项且正在向选中位置移动的选项，字体大小和颜色按滑动比例插值
            if ((ratio > 0 && symbol == -1) || (ratio < 0 && symbol == 1)) {
                textSize = mMinTextSize + (mMaxTextSize - mMinTextSize) * Math.abs(ratio);
                // The colors are passed in the opposite order to drawData, so this row darkens as
                // |ratio| grows while the centre row greys.
                textColor = getColor(mainTextColor, subTextColor, Math.abs(ratio));
            }
        }
        nPaint.setColor(textColor);

        nPaint.setTextSize(textSize);


        float y2 = (float) (mViewHeight / 2.0 + moveY);

        // 注意baseline的计算才能达到真正的居中。
        Paint.FontMetricsInt fmi = nPaint.getFontMetricsInt();
        float baseline = (float) (y2 - (fmi.bottom / 2.0 + fmi.top / 2.0));

        // symbol times indexDistance is the index offset: -1 with distance 2 draws the entry two
        // above the selection.
        canvas.drawText(mDataList.get(mCurrentSelected + symbol *
                indexDistance) + unitStr, (float) (mViewWidth / 2.0), baseline, nPaint);
    }

    /**
     * 抛物线
     *
     * @param zero 零点坐标
     * @param x    偏移量
     */
    private float parabola(float zero, float x) {
        float f = (float) (1 - Math.pow(x / zero, 2));
        return f < 0 ? 0 : f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps this view as the target for the rest of the
        // gesture, so MOVE and UP keep arriving.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                doDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                doMove(event.getY());
                mLastDownY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                doMove(event.getY());
                mLastDownY = event.getY();
                invalidate();
                // The final movement is applied before doUp, so no distance is lost before
                // settling starts.
                doUp();
                break;
        }
        return true;
    }

    private void doDown(MotionEvent event) {
        // A new touch stops any settle animation in progress, so the drag continues from the
        // current row.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        mLastDownY = event.getY();
    }

    private void doMove(float y) {
        float dy = y - mLastDownY;
        // A step that would push the offset to a full view height or beyond is dropped, keeping
        // mMoveLen within the view.
        if (Math.abs(mMoveLen + dy) < mViewHeight) {
            mMoveLen += dy;
        }
        // Passing half a row changes the selection. With selectHeight 120 and mMoveLen 70, the
        // list rotates one step (or the index moves when not looping) and mMoveLen becomes 10.
        if (mMoveLen > selectHeight / 2) {

            // When not looping, the first entry stops downward row changes, while the offset
            // itself can still grow.
            if (!loop && mCurrentSelected == 0) {
                return;
            }
            if (!loop) {
                mCurrentSelected--;
            }
            moveTailToHead();
            mMoveLen = mMoveLen - selectHeight / 2;

        } else if (mMoveLen < -selectHeight / 2) {

            // This end check runs in both modes: when the selection is the last index, upward drag
            // stops changing rows.
            if (mCurrentSelected == mDataList.size() - 1) {
                return;
            }

            if (!loop) {
                mCurrentSelected++;
            }

            moveHeadToTail();
            mMoveLen = mMoveLen + selectHeight / 2;
        }
    }

    /**
     * 手指抬起时, y轴的滑动
     */
    private void doUp() {
        // A near-zero offset means the finger lifted right on a row, so no animation runs and the
        // listener is not called.
        if (Math.abs(mMoveLen) < 0.0001) {
            mMoveLen = 0;
            return;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        // The leftover offset moves into mUpDistance and mMoveLen resets, so rows are drawn
        // centred while the ticks work off the remainder.
        mUpDistance = mMoveLen;
        mMoveLen = 0;
        lastTime = System.currentTimeMillis();
        mTask = new UpdateTask(updateHandler);
        // Ticks arrive every 100 ms on the timer thread; UpdateTask only posts a message, so all
        // list and field changes happen in updateHandler.
        timer.schedule(mTask, 0, 100);
    }

    class UpdateTask extends TimerTask {
        Handler handler;

        public UpdateTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }

    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setUnitStr(String unitStr) {
        this.unitStr = unitStr;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With scrolling off this returns false without dispatching, so onTouchEvent never runs
        // for any event.
        return canScroll && super.dispatchTouchEvent(event);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the view, so the list
     * changes and invalidate calls below run on that thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // After 10 seconds the task is cancelled. This tick still runs, but the select branch
            // below then finds mTask null and skips the listener.
            if (System.currentTimeMillis() - lastTime > 10000L) {
                if (mTask != null) {
                    mTask.cancel();
                    mTask = null;
                }
            }

            // Each tick removes one whole row from mUpDistance until at most half a row is left.
            // From 200 with selectHeight 120: one rotation leaves 80, another leaves -40, and the
            // next tick stops and reports the selection.
            if (Math.abs(mUpDistance) <= selectHeight / 2) {
                mMoveLen = 0;
                mUpDistance = 0;

                if (mTask != null) {
                    mTask.cancel();
                    mTask = null;
                    performSelect();
                }
            } else if (mUpDistance > selectHeight / 2) {
                // At a non-loop end the tick only redraws and returns without reducing
                // mUpDistance, so ticks continue until the 10-second cutoff.
                if (!loop && mCurrentSelected == 0) {
                    invalidate();
                    return;
                }

                if (!loop) {
                    mCurrentSelected--;
                }

                moveTailToHead();
                mUpDistance = mUpDistance - selectHeight;

            } else {
                if (!loop && mCurrentSelected == mDataList.size() - 1) {

                    invalidate();
                    return;
                }

                if (!loop) {
                    mCurrentSelected++;
                }


                moveHeadToTail();
                mUpDistance = mUpDistance + selectHeight;

            }

            invalidate();
        }
    };

    public void setIsLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Same index as performSelect, so mid-drag it returns the row currently counted as selected.
     */
    public String getCurrentSelected() {
        return mDataList.get(mCurrentSelected);
    }

    /**
     * 功能描述：根据fraction值来计算当前的颜色。
     *
     * @param startColor 开始颜色。
     * @param endColor   结束颜色。
     * @param fraction   插值因子。
     */
    public int getColor(int startColor, int endColor, float fraction) {
        // Both alphas are 255, so cA is always 255 and only red, green and blue are blended.
        int sA = 255;
        int sR = Color.red(startColor);
        int sG = Color.green(startColor);
        int sB = Color.blue(startColor);

        int eA = 255;
        int eR = Color.red(endColor);
        int eG = Color.green(endColor);
        int eB = Color.blue(endColor);

        int cA = (int) (sA + ((sA - eA) * fraction));
        // Each channel is end plus (start minus end) times fraction: fraction 0 yields endColor, 1
        // yields startColor, and 0.5 between a start of 60 and an end of 150 gives 105.
        int cR = eR + (int) ((sR - eR) * fraction);
        int cG = eG + (int) ((sG - eG) * fraction);
        int cB = eB + (int) ((sB - eB) * fraction);
        return Color.argb(cA, cR, cG, cB);
    }
}
