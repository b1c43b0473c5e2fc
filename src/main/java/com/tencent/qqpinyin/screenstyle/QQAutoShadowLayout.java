/*
 * Rescales each visible child to the screen just before the superclass measures.
 * ScreenScaler.computeScale takes the child, the shared mScale map and whether the floating
 * keyboard forces portrait, and returns width, height and text factors. scaleChild writes those
 * factors into the child's params and text size in place.
 */
package com.tencent.qqpinyin.screenstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.widget.AutoShadowLayout;

import java.util.HashMap;

/**
 * AutoShadowLayout whose children are scaled to the screen like the other QQ layouts: fixed sizes
 * and margins by the screen factors (unless tagged noscale), text by the ratio factor.
 */
public class QQAutoShadowLayout extends AutoShadowLayout {
    /**
     * Per-child state kept across measure passes; this layout only hands it to computeScale.
     */
    private HashMap<View, float[]> mScale = new HashMap<View, float[]>();

    public QQAutoShadowLayout(Context context) {
        super(context);
    }

    public QQAutoShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean forcePortrait = FloatingKeyboardController.isFloatingEnabled();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are skipped before computeScale, which records the scale as applied.
            if (child.getVisibility() == GONE) {
                continue;
            }
            float[] scale = ScreenScaler.computeScale(child, mScale, forcePortrait);
            // An all-ones triple would change nothing, so the child is left untouched.
            if (scale[0] == 1f && scale[1] == 1f && scale[2] == 1f) {
                continue;
            }
            scaleChild(child, scale);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void scaleChild(View child, float[] scale) {
        // Children must carry MarginLayoutParams, or this cast throws ClassCastException.
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        CharSequence tag = child.getContentDescription();
        boolean noScale = ScreenScaler.TAG_NOSCALE.equals(tag);
        // Only fixed sizes scale, so MATCH_PARENT, WRAP_CONTENT and 0 stay; the floor of 1 stops a
        // tiny size truncating away, e.g. 1 * 0.5 gives 1, not 0.
        if (lp.width > 0 && !noScale && !ScreenScaler.TAG_NOSCALE_X.equals(tag)) {
            lp.width = Math.max(1, (int) (lp.width * scale[0]));
        }
        if (lp.height > 0 && !noScale && !ScreenScaler.TAG_NOSCALE_Y.equals(tag)) {
            lp.height = Math.max(1, (int) (lp.height * scale[1]));
        }
        // Margins scale even on noscale children and truncate toward zero, e.g. 15 * 0.9 = 13.5
        // becomes 13.
        lp.leftMargin = (int) (lp.leftMargin * scale[0]);
        lp.rightMargin = (int) (lp.rightMargin * scale[0]);
        lp.topMargin = (int) (lp.topMargin * scale[1]);
        lp.bottomMargin = (int) (lp.bottomMargin * scale[1]);
        if (child instanceof TextView) {
            TextView text = (TextView) child;
            // getTextSize is in pixels, so setting the result in px keeps the unit: 30px with
            // factor 1.2 becomes 36px.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scale[2]);
        }
    }
}
