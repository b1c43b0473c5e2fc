/*
 * Rescales its children before every measure pass, covering sizes, margins, padding, grid spacing
 * and text. onMeasure reads the floating-keyboard flag into isForcePortrait and calls scale. For
 * each child, scale gets three factors (x, y, and a combined one for text and ratio sizing) from
 * ScreenScaler.computeScale, using the per-child map mScale. Children whose three factors are all
 * 1 are skipped; the rest go through scaleChildView and scaleTextSize. Content-description strings
 * defined by ScreenScaler pick per-child rules.
 */
package com.tencent.qqpinyin.screenstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qqpinyin.client.FloatingKeyboardController;

import java.util.HashMap;

public class QQFrameLayout extends FrameLayout {

    private Context mContext;

	/**
	 * Nothing here sets this false, so onMeasure scales on every pass.
	 */
	private boolean autoScale = true;
	private boolean isHaveScale = false;
    private boolean isForcePortrait = false;

    /**
     * Passed to computeScale on every call and keyed by child view; it belongs to this layout
     * alone.
     */
    private HashMap<View, float[]> mScale = new HashMap<View, float[]>();

    public QQFrameLayout(Context context) {
        super(context);
        this.isHaveScale = false;
        mContext = context;
    }

    public QQFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isHaveScale = false;
        mContext = context;
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (autoScale) {
            // Read on each measure, so a change in floating mode takes effect on the next pass.
            isForcePortrait = FloatingKeyboardController.isFloatingEnabled();
            scale();
		}
		// Scaling comes first so children are measured with the updated parameters.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    // 缩放各个控件
    public void scale() {
        // When this layout's description is TAG_SCALE, GONE children are scaled too.
        CharSequence tag = this.getContentDescription();
        int count = this.getChildCount();
        for (int i = 0;i < count;i++) {
            View view = this.getChildAt(i);
            // Skipped before computeScale, which records the scale as applied.
            if (!ScreenScaler.TAG_SCALE.equals(tag) && view.getVisibility() == GONE) {
                continue;
            }
            float[] scale = ScreenScaler.computeScale(view, mScale, isForcePortrait);
            // Factors of exactly 1 mean no change, so no parameters, padding or text size are
            // written.
            if (scale[0] == 1f && scale[1] == 1f && scale[2] == 1f) {
                continue;
            }
            scaleChildView(view, scale);
            scaleTextSize(view, scale);
        }
        isHaveScale = true;
    }

    // 缩放控件
    public void scaleChildView(View child, float[] scale) {
        // FrameLayout.LayoutParams extends MarginLayoutParams, so this cast holds for children
        // this layout creates.
        MarginLayoutParams childLP = (MarginLayoutParams) child.getLayoutParams();
        float scaleX = scale[0];
        float scaleY = scale[1];
        float scaleXY = scale[2];

        CharSequence childTag = child.getContentDescription();
        int childWidth = childLP.width;
        int childHeight = childLP.height;
        int scaleChildWidth = 0;
        int scaleChildHeight = 0;

        // FILL_PARENT and WRAP_CONTENT are flags, not sizes, and are left alone. NOSCALE and
        // NOSCALE_X keep the width, RATIO_SCALE uses the combined factor, and anything else uses
        // x. Example: width 100 at x 1.5 gives 150; under RATIO_SCALE with a combined factor of
        // 0.8 it gives 80.
        if (childWidth != LayoutParams.FILL_PARENT && childWidth != LayoutParams.WRAP_CONTENT) {
            if (ScreenScaler.TAG_NOSCALE.equals(childTag) || ScreenScaler.TAG_NOSCALE_X.equals(childTag)) {
                scaleChildWidth = childWidth;
			} else if (ScreenScaler.TAG_RATIO_SCALE.equals(childTag)) {
				scaleChildWidth = (int) (childWidth * scaleXY);
            } else {
                scaleChildWidth = (int) (childWidth * scaleX);
            }
            // A result truncated to 0 is not written, e.g. 1 × 0.5 keeps the old width of 1.
            if (scaleChildWidth != 0) {
                childLP.width = scaleChildWidth;
            }
        }

        if (childHeight != LayoutParams.FILL_PARENT && childHeight != LayoutParams.WRAP_CONTENT) {
            if (ScreenScaler.TAG_NOSCALE.equals(childTag) || ScreenScaler.TAG_NOSCALE_Y.equals(childTag)) {
                scaleChildHeight = childHeight;
			} else if (ScreenScaler.TAG_RATIO_SCALE.equals(childTag)) {
				scaleChildHeight = (int) (childHeight * scaleXY);
            } else {
                scaleChildHeight = (int) (childHeight * scaleY);
            }
            if (scaleChildHeight != 0) {
                childLP.height = scaleChildHeight;
            }
        }

        int scaleChildLeftMargin = 0;
        int scaleChildRightMargin = 0;
        int scaleChildBottomMargin = 0;
        int scaleChildTopMargin = 0;

        // Margins ignore tags, using x horizontally and y vertically; zero results keep the old
        // margin, as with sizes.
        scaleChildLeftMargin = (int) (childLP.leftMargin * scaleX);
        if (scaleChildLeftMargin != 0) {
            childLP.leftMargin = scaleChildLeftMargin;
        }

        scaleChildRightMargin = (int) (childLP.rightMargin * scaleX);
        if (scaleChildRightMargin != 0) {
            childLP.rightMargin = scaleChildRightMargin;
        }

        scaleChildBottomMargin = (int) (childLP.bottomMargin * scaleY);
        if (scaleChildBottomMargin != 0) {
            childLP.bottomMargin = scaleChildBottomMargin;
        }

        scaleChildTopMargin = (int) (childLP.topMargin * scaleY);
        if (scaleChildTopMargin != 0) {
            childLP.topMargin = scaleChildTopMargin;
        }

        // Padding ignores tags and is always written, even when truncated to 0, e.g. 1 × 0.6
        // becomes 0.
        int scalePaddingLeft = (int) (child.getPaddingLeft() * scaleX);
        int scalePaddingTop = (int) (child.getPaddingTop() * scaleY);
        int scalePaddingRight = (int) (child.getPaddingRight() * scaleX);
        int scalePaddingBottom = (int) (child.getPaddingBottom() * scaleY);

        child.setPadding(scalePaddingLeft, scalePaddingTop, scalePaddingRight, scalePaddingBottom);

        if (child instanceof GridView) {
            // Spacing between grid cells is scaled separately by ScreenScaler with the same x and
            // y.
            ScreenScaler.scaleGridSpacing((GridView) child, scaleX, scaleY);
        }
    }

    // 按比例缩放文字
    public void scaleTextSize(View child, float[] scale) {
        // Every TextView subclass is scaled by the combined factor whatever its tag. getTextSize
        // returns pixels, so setting in PX keeps units matched: 30px at 1.2 becomes 36px.
        double scaleFactor = (double) scale[2];
        if (child instanceof TextView) {
            TextView text = (TextView) child;
            float textSize = text.getTextSize();
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scaleFactor * textSize));
        }
    }
}
