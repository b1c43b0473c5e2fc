/*
 * Draws a row of small page-indicator bars, one per page reported by the adapter. The row is
 * centered across mView and sits at the bottom of the mPageIndex view's height. The bar at
 * mPagePos, set through setPagePos, gets the selected color, and the others get the unselected
 * color. Colors come from night or day resources, and the six-argument constructor lets callers
 * replace the day-skin colors. Bar size and spacing scale with the smaller of QSInputMgr's
 * factors.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;

public class PageIndexDrawable extends Drawable {

    private View mView = null;
    private PagerAdapter mAdapter = null;
    /**
     * Defaults to 0 and is not range-checked; a position outside the adapter's range leaves every
     * bar unselected.
     */
    private int mPagePos;
    private TextView mPageIndex = null;
    private Context mContext = null;
    private Paint mPainter = new Paint();

    // for tooltip
    private Paint mLinePainter = new Paint();
    private int mNormalColor;
    private int mSelectedColor;
    /**
     * Set only by the six-argument constructor, and consulted only in the day-skin branch; the
     * night skin always uses resource colors.
     */
    private boolean mIsCustomColor = false;

    public PageIndexDrawable(View view, TextView pageIndex, PagerAdapter adapter, Context context) {
        this.mView = view;
        this.mPageIndex = pageIndex;
        this.mContext = context;
        this.mAdapter = adapter;
    }

    public PageIndexDrawable(View view, TextView pageIndex, PagerAdapter adapter,
            Context context, int normalColor, int selectedColor) {
        this.mView = view;
        this.mPageIndex = pageIndex;
        this.mContext = context;
        this.mAdapter = adapter;
        this.mNormalColor = normalColor;
        this.mSelectedColor = selectedColor;
        mIsCustomColor = true;
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int arg0) {
    }

    @Override
    public void setColorFilter(ColorFilter arg0) {
    }

    @Override
    public void draw(Canvas canvas) {
        float factor = Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
        float radio = 1;
        // leftSize is the bar height, oneSize the bar width and Spacing the gap between bars, all
        // in scaled pixels.
        float leftSize = 4.5f * factor;
        float oneSize = 18 * factor;
        float Spacing = 9 * factor;

        float startX = 0;
        float startY = 0;
        float endX = 0;
        float endY = 0;

        int total = mAdapter.getCount();
        // With no pages nothing is drawn.
        if (total > 0) {
            int viewWidth = mView.getWidth();
            // The row's total width is total bars plus total - 1 gaps, and the leftover width is
            // split evenly on both sides. Example: width 300, factor 1 and 3 pages give 3 * 18 + 2
            // * 9 = 72, so startX = 114 and the bars start at 114, 141 and 168.
            startX = (viewWidth - (total * oneSize) - (total - 1) * Spacing) / 2.0f;
            // The bars occupy the bottom leftSize pixels of mPageIndex's height.
            startY = mPageIndex.getHeight() - leftSize;
            endX = startX + oneSize;
            endY = mPageIndex.getHeight();
            mPainter.setAntiAlias(true);
            mPainter.setStyle(Paint.Style.FILL);

            mLinePainter.setAntiAlias(true);

            int color = 0;
            // for tooltip
            int laserColor = 0;
            int lineColor = 0;
            for (int i = 0; i < total; i++) {

                // The skin is checked on each iteration, so a skin change takes effect on the next
                // draw.
                if (ToolboardConst.isNightSkin()) {
                    if (i == mPagePos) {
                        color = mContext.getResources().getColor(R.color.default_night_index_sel);
                        // for tooltip
                        laserColor = mContext.getResources().getColor(
                                R.color.default_night_laser_backgroung_sel);
                        lineColor = mContext.getResources().getColor(
                                R.color.default_night_line_color_sel);

                    } else {
                        color = mContext.getResources().getColor(
                                R.color.default_night_index_unsel);
                        // for tooltip
                        laserColor = mContext.getResources().getColor(
                                R.color.default_night_laser_backgroung_unsel);
                        lineColor = mContext.getResources().getColor(
                                R.color.default_night_line_color_unsel);
                    }
                } else {
                    if (i == mPagePos) {
                        color = mContext.getResources().getColor(R.color.default_index_sel);

                        // for tooltip
                        laserColor = mContext.getResources().getColor(
                                R.color.default_laser_backgroung_sel);
                        lineColor = mContext.getResources().getColor(R.color.default_line_color_sel);
                        // Custom colors replace the resource colors for the selected bar here; for
                        // unselected bars only the fill color is replaced.
                        if (mIsCustomColor) {
                            color = mSelectedColor;
                            lineColor = mSelectedColor;
                        }

                    } else {
                        color = mContext.getResources().getColor(R.color.default_index_unsel);
                        // for tooltip
                        laserColor = mContext.getResources().getColor(
                                R.color.default_laser_backgroung_unsel);
                        lineColor = mContext.getResources().getColor(R.color.default_line_color_unsel);
                        if (mIsCustomColor) {
                            color = mNormalColor;
                        }
                    }
                }

                mPainter.setColor(color);

                // for tooltip
                mLinePainter.setColor(lineColor);

                // Each bar is shifted right by i widths plus i gaps from the first bar's span.
                RectF rectF = new RectF(i * (oneSize + Spacing) + startX, startY, i * (oneSize + Spacing) + endX, endY);
                canvas.drawRoundRect(rectF, radio, radio, mPainter);
            }
        }

    }

    /**
     * Only stores the index; the highlight moves on the next draw.
     */
    public void setPagePos(int pos) {
        mPagePos = pos;
    }

}
