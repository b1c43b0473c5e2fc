/*
 * Resizes the children of a RadioGroup to the keyboard's current scale while measuring, covering
 * fixed sizes, margins, padding, GridView spacing and text size. onMeasure reads the
 * floating-keyboard flag and calls scaleChildren before the group's own measure, so the edited
 * layout params take effect in that same pass. scaleChildren gets each child's factors from
 * ScreenScaler.computeScale, using scaleCache to remember what that child already received, and
 * passes them to applyScale and scaleText. Both of those multiply the child's current values, so
 * skipping all-ones factors is what keeps repeated measures from compounding.
 */
package com.tencent.qqpinyin.screenstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.qqpinyin.client.FloatingKeyboardController;

import java.util.HashMap;

/**
 * 类扩展，屏幕样式
 */

public class QQRadioGroup extends RadioGroup {
    private Context context;
    // 布局缩放
    private boolean scaleEnabled = true;
    // 是否已经缩放过一次
    private boolean laidOut = false;
    //是否为手机竖屏模式
    private boolean portraitMode = false;

    public QQRadioGroup(Context context)
    {
        super(context);

        laidOut = false;
        this.context = context;
    }

    public QQRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        laidOut = false;
        this.context = context;
    }


    /**
     * Holds, per child, the absolute scale last applied, and computeScale writes it; a child not
     * yet in the map counts as never scaled, so its first factors are the full scale.
     */
    private HashMap<View, float[]> scaleCache = new HashMap<View, float[]>();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (scaleEnabled){
            // computeScale treats true here as portrait whatever the device orientation, so a
            // floating keyboard keeps width and height unswapped.
            portraitMode = FloatingKeyboardController.isFloatingEnabled();
            scaleChildren();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    public void scaleChildren()
    {
        CharSequence tag = this.getContentDescription();

        int n = getChildCount();
        for (int i = 0; i < n; i++)
        {
            View child = getChildAt(i);

            // Index 0 is the width factor, 1 the height factor and 2 the smaller of the two. Each
            // is relative to this child's previous pass, e.g. 0.8 the first time, then 1 while the
            // scale stays.
            // GONE children are skipped unless this group's own content description is TAG_SCALE.
            // They are skipped before computeScale, which records the scale as applied.
            if ((!ScreenScaler.TAG_SCALE.equals(tag) && (child.getVisibility() == GONE))
            )
            {
                continue;
            }

            float[] scales = ScreenScaler.computeScale(child, scaleCache, portraitMode);

            // 如果没有变化
            if (scales[0] == 1 && scales[1] == 1 && scales[2] == 1)
                continue;

            applyScale(child, scales);

            // 处理字体大小
            scaleText(child, scales);

        }
        laidOut = true;
    }

    /**
     * Only fixed sizes are scaled; MATCH_PARENT and WRAP_CONTENT pass through. Width uses the
     * width factor, or the smaller factor for a child described as ratioscale, while noscale or
     * noscaleX keep it; height works the same way with noscaleY. E.g. width 100 with factors 0.8
     * and 0.75 gives 80, or 75 under ratioscale.
     */
    public void applyScale(View child, float[] scales) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        float wratio = scales[0];
        float hratio = scales[1];
        float ratio = scales[2];
        CharSequence tag = child.getContentDescription();

        // width
        if (lp.width != LayoutParams.MATCH_PARENT && lp.width != LayoutParams.WRAP_CONTENT) {
            int toWidth;

            if (ScreenScaler.TAG_NOSCALE.equals(tag) || ScreenScaler.TAG_NOSCALE_X.equals(tag)) {
                toWidth = lp.width;
            } else {
                if (ScreenScaler.TAG_RATIO_SCALE.equals(tag))
                    toWidth = (int) (lp.width * ratio);
                else
                    toWidth = (int) (lp.width * wratio);
            }

            // A result truncated to 0 leaves the old value, so a 1px width at 0.8 stays 1 rather
            // than vanishing.
            if (toWidth != 0) {
                lp.width = toWidth;
            }
        }

        // height
        if (lp.height != LayoutParams.MATCH_PARENT && lp.height != LayoutParams.WRAP_CONTENT) {
            int toHeight;

            if (ScreenScaler.TAG_NOSCALE.equals(tag) || ScreenScaler.TAG_NOSCALE_Y.equals(tag)) {
                toHeight = lp.height;
            } else {
                if (ScreenScaler.TAG_RATIO_SCALE.equals(tag))
                    toHeight = (int) (lp.height * ratio);
                else
                    toHeight = (int) (lp.height * hratio);
            }

            if (toHeight != 0)
                lp.height = toHeight;
        }

        // border
        int toLeftMargin = (int) (lp.leftMargin * wratio);
        // Margins ignore the description tags; a margin of 3 at 0.3 truncates to 0 and so keeps 3.
        if (toLeftMargin != 0)
            lp.leftMargin = toLeftMargin;
        int toRightMargin = (int) (lp.rightMargin * wratio);
        if (toRightMargin != 0)
            lp.rightMargin = toRightMargin;

        int toBottomMargin = (int) (lp.bottomMargin * hratio);
        if (toBottomMargin != 0)
            lp.bottomMargin = toBottomMargin;
        int toTopMargin = (int) (lp.topMargin * hratio);
        if (toTopMargin != 0)
            lp.topMargin = toTopMargin;

        // Padding has no zero guard: each side is truncated and may drop to 0, e.g. 2 at 0.4.
        child.setPadding((int) (child.getPaddingLeft() * wratio),
                (int) (child.getPaddingTop() * hratio),
                (int) (child.getPaddingRight() * wratio),
                (int) (child.getPaddingBottom() * hratio));

        // 按比例缩放GridView间距
        if (child instanceof GridView)
            ScreenScaler.scaleGridSpacing((GridView) child, wratio, hratio);
    }

    /**
     * Multiplies the TextView's current pixel size by the smaller factor whatever the child's
     * tags, e.g. 40px at 0.8 becomes 32px; other views are left alone.
     */
    public void scaleText(View child, float[] scales) {
        double toPx = scales[2];
        double toPt = toPx;
        if (child instanceof TextView) {
            TextView textView = (TextView) child;
            // 是否需要处理marginBottom??
            // 二者的单位是不是都是像素，如果是不知道传入dimens.xml的单位如果是inch、dp或者其他单位，结果会不会和上面的不一样
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (toPt * textView.getTextSize()));
        }
    }
}
