/*
 * Applies the same child scaling as the radio group variant, for a RelativeLayout that subclasses
 * build on: each measure pass first rescales direct children from ScreenScaler factors cached per
 * child, then measures with the edited params. getScaleFactors is the one source of those factors,
 * so a subclass may override it. A child whose content description is scaleX takes a separate
 * path: the horizontalScaling flag is raised around its applyScale call, which then sizes both
 * dimensions from the width factor with rounding.
 */
package com.tencent.qqpinyin.screenstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.client.FloatingKeyboardController;

import java.util.HashMap;

/**
 * 类扩展，屏幕样式
 */

public class QQRelativeLayout extends RelativeLayout {
    private Context context;
    // 布局缩放
    private boolean scaleEnabled = true;
    // 是否已经缩放过一次
    protected boolean laidOut = false;
    //是否为手机竖屏模式
    private boolean portraitMode = false;

    public QQRelativeLayout(Context context)
    {
        super(context);

        laidOut = false;
        this.context = context;

    }

    public QQRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        laidOut = false;
        this.context = context;
    }


    private HashMap<View, float[]> scaleCache = new HashMap<View, float[]>();
    /**
     * True only while applyScale runs for a child described as scaleX; cleared right after so the
     * next child takes the tag-based path.
     */
    private boolean horizontalScaling = false;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (scaleEnabled){
            // Passed to computeScale as its float-mode flag, which keeps axes unswapped in
            // landscape.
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

            // GONE children are skipped unless this layout's own content description is TAG_SCALE.
            // They are skipped before getScaleFactors, which records the scale as applied.
            if ((!ScreenScaler.TAG_SCALE.equals(tag) && (child.getVisibility() == GONE))
                )
            {
                continue;
            }

            float[] scales = getScaleFactors(child);

            // 如果没有变化
            if (scales[0] == 1 && scales[1] == 1 && scales[2] == 1)
                continue;

            // The literal string scaleX, not one of ScreenScaler's tags, selects this path; the
            // flag must be reset after the call or later children would also be sized by width.
            if ("scaleX".equals(child.getContentDescription())){
                horizontalScaling = true;
                applyScale(child, scales);
                horizontalScaling = false;
            } else {
                applyScale(child, scales);
            }

            // 处理字体大小
            scaleText(child, scales);
        }
        laidOut = true;
    }

    /**
     * Returns width, height and smaller-scale factors relative to what this child last received,
     * and updates scaleCache to the new absolute scale; a child seen for the first time gets the
     * full scale, e.g. 0.8.
     */
    public float[] getScaleFactors(View child) {
        return ScreenScaler.computeScale(child, scaleCache, portraitMode);
    }

    /**
     * Fixed sizes only; MATCH_PARENT and WRAP_CONTENT are kept. Under horizontalScaling both width
     * and height use the width factor rounded to nearest and tags are ignored, e.g. 50x40 at 0.85
     * becomes 43x34; otherwise noscale, noscaleX or noscaleY keep a side, ratioscale uses the
     * smaller factor and the rest use the axis factor, truncated.
     */
    public void applyScale(View child, float[] scales) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        float wratio = scales[0];
        float hratio = scales[1];
        float ratio = scales[2];
        CharSequence tag = child.getContentDescription();

        // width
        if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT && lp.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            int toWidth;

            if (horizontalScaling) {
                toWidth = (int) (lp.width * wratio + 0.5);
            } else if (ScreenScaler.TAG_NOSCALE.equals(tag) || ScreenScaler.TAG_NOSCALE_X.equals(tag)) {
                toWidth = lp.width;
            } else {
                if (ScreenScaler.TAG_RATIO_SCALE.equals(tag))
                    toWidth = (int) (lp.width * ratio);
                else
                    toWidth = (int) (lp.width * wratio);
            }

            // A result of 0 keeps the previous size, so truncation never collapses a fixed side to
            // nothing.
            if (toWidth != 0) {
                lp.width = toWidth;
            }
        }

        // height
        if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            int toHeight;

            if (horizontalScaling) {
                toHeight = (int) (lp.height * wratio + 0.5);
            } else if (ScreenScaler.TAG_NOSCALE.equals(tag) || ScreenScaler.TAG_NOSCALE_Y.equals(tag)) {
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
        // Margins follow the width or height factor whatever the tags, and keep their value if
        // truncation gives 0.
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

        child.setPadding((int) (child.getPaddingLeft() * wratio),
                (int) (child.getPaddingTop() * hratio),
                (int) (child.getPaddingRight() * wratio),
                (int) (child.getPaddingBottom() * hratio));

        // 按比例缩放GridView间距
        if (child instanceof GridView)
            ScreenScaler.scaleGridSpacing((GridView) child, wratio, hratio);
    }

    /**
     * Resizes text by the smaller factor in pixels, e.g. 30px at 0.9 gives 27px; since it
     * multiplies the current size, a second call with the same factors compounds.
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
