/*
 * Rescales sizes, padding, margins, minimum sizes, grid spacing, bubble arrows and text sizes
 * across a view tree. It maps a fixed 1080x1920 design to the current screen size reported by
 * ScreenInfo. Each pass recurses through ViewGroup children and marks every view it handles with a
 * tag under the pass's own resource id, skipping marked views so values are not multiplied twice.
 * Horizontal values use the width ratio; vertical ones use the width ratio when the flag is true
 * and the height ratio otherwise. clearAutoLayoutTags removes the marks so a tree can be processed
 * again.
 */
package com.tencent.qqpinyin.skinstore.widge.dimen;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleStyle;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.PaddedBubbleView;

import java.lang.reflect.Field;

public class AutoLayoutScaler {
    private static final CharSequence SCALE_TAG = "scale";
    private static final CharSequence NO_SCALE_TAG = "noscale";
    private static final CharSequence NO_SCALE_X_TAG = "noscaleX"; // 不缩放X;
    private static final CharSequence NO_SCALE_Y_TAG = "noscaleY"; // 不缩放Y;

    public AutoLayoutScaler() {}

    /**
     * With true on every pass, all values except text size follow the width ratio, so shapes keep
     * their design proportions.
     */
    public static void applyScale(View layout) {
        applySize(layout, true);
        applyPadding(layout, true);
        applyMargin(layout, true);
        applyMinSize(layout, true);
    }

    public static void applyMinSize(View layout, boolean scaled) {
        // The mark is set before the minimums are read, so if reflection fails the view stays
        // marked and its children are not visited by this pass.
        if (layout.getTag(R.id.id_tag_autolayout_min_height_width) != null) {
            return;
        }
        layout.setTag(R.id.id_tag_autolayout_min_height_width, "Just Identify");
        int minWidth, minHeight;
        // Below API 16 the private fields are read by reflection, because the public getters are
        // missing; a null from either read ends this subtree.
        if (Build.VERSION.SDK_INT < 16) {
            Integer minw, minh;
            minw = getMinWidth(layout);
            minh = getMinHeight(layout);
            if (minw == null || minh == null) {
                return;
            }
            minWidth = minw.intValue();
            minHeight = minh.intValue();
        } else {
            minWidth = layout.getMinimumWidth();
            minHeight = layout.getMinimumHeight();
        }
        // True uses the width ratio for both minimums, false the height ratio for both. Example:
        // min width 90 with false on a 2400-high screen gives 216000/1920 = 112.5, which rounds to
        // 113.
        int newWidth = scaled ? scaleWidth(minWidth) : scaleHeight(minWidth);
        int newHeight = scaled ? scaleWidth(minHeight) : scaleHeight(minHeight);
        layout.setMinimumWidth(newWidth);
        layout.setMinimumHeight(newHeight);

        if (layout instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) layout;
            for (int i = 0, N = vg.getChildCount(); i < N; i++) {
                View vChild = vg.getChildAt(i);
                applyMinSize(vChild, scaled);
            }
        }
    }

    /**
     * Reflective read of View's private mMinWidth; on any exception it prints the trace and
     * returns null.
     */
    public static Integer getMinWidth(View view) {
        Integer ret = null;
        try {
            Class<?> viewClass = Class.forName("android.view.View");
            if (viewClass == null) {
                return ret;
            }
            Field minWidthField = viewClass.getDeclaredField("mMinWidth");
            if (minWidthField == null) {
                return ret;
            }
            minWidthField.setAccessible(true);
            ret = (Integer) minWidthField.get(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Reflective read of View's private mMinHeight, with the same null-on-failure rule.
     */
    public static Integer getMinHeight(View view) {
        Integer ret = null;
        try {
            Class<?> viewClass = Class.forName("android.view.View");
            if (viewClass == null) {
                return ret;
            }
            Field minWidthField = viewClass.getDeclaredField("mMinHeight");
            if (minWidthField == null) {
                return ret;
            }
            minWidthField.setAccessible(true);
            ret = (Integer) minWidthField.get(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Apply margins.
     */
    public static void applyMargin(View layout, boolean adaptive) {
        // The mark keeps a second call from scaling margins that have already been scaled.
        if (layout.getTag(R.id.id_tag_autolayout_margin) != null) {
            return;
        }
        layout.setTag(R.id.id_tag_autolayout_margin, "Just Identify");

        // Params without margins are left alone, but the children are still visited below.
        if (layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            if (p != null) {
                // Left and right use the width ratio; top and bottom use the width ratio only when
                // adaptive is true.
                p.leftMargin = scaleWidth(p.leftMargin);
                p.topMargin = adaptive ? scaleWidth(p.topMargin) : scaleHeight(p.topMargin);
                p.rightMargin = scaleWidth(p.rightMargin);
                p.bottomMargin = adaptive ? scaleWidth(p.bottomMargin) : scaleHeight(p.bottomMargin);
            }
        }

        if (layout instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) layout;
            for (int i = 0, n = group.getChildCount(); i < n; i++) {
                View child = group.getChildAt(i);
                applyMargin(child, adaptive);
            }
        }
    }

    public static void applyPadding(View layout, boolean adaptive) {
        if (layout.getTag(R.id.id_tag_autolayout_padding) != null) {
            return;
        }
        layout.setTag(R.id.id_tag_autolayout_padding, "Just Identify");
        int left = layout.getPaddingLeft(), top = layout.getPaddingTop(), right = layout
                .getPaddingRight(), bottom = layout.getPaddingBottom();

        // PaddedBubbleView supplies its values through its getSuperPadding getters, and those are
        // what get rescaled.
        if (layout instanceof PaddedBubbleView) {
            PaddedBubbleView p = (PaddedBubbleView) layout;
            left = p.getSuperPaddingLeft();
            top = p.getSuperPaddingTop();
            right = p.getSuperPaddingRight();
            bottom = p.getSuperPaddingBottom();
        }
        left = scaleWidth(left);
        top = adaptive ? scaleWidth(top) : scaleHeight(top);
        right = scaleWidth(right);
        bottom = adaptive ? scaleWidth(bottom) : scaleHeight(bottom);

        // Arrow sizes lose any fraction through the int cast before scaling; padding is set
        // through BubbleStyle's own setter.
        if (layout instanceof BubbleStyle) {
            BubbleStyle style = (BubbleStyle) layout;
            float h = style.getArrowHeight(), w = style.getArrowWidth();
            h = adaptive ? scaleWidth((int) h) : scaleHeight((int) h);
            w = scaleWidth((int) w);
            style.setArrowHeight(h);
            style.setArrowWidth(w);
            style.setPadding(left, top, right, bottom);
        } else {
            layout.setPadding(left, top, right, bottom);
        }

        // Spacing is handled in this pass, so it shares the padding mark and is scaled at most
        // once.
        if (layout instanceof GridView) {
            applyGridSpacing((GridView) layout, adaptive);
        }

        if (layout instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) layout;
            for (int i = 0, n = group.getChildCount(); i < n; i++) {
                View view = group.getChildAt(i);
                applyPadding(view, adaptive);
            }
        }
    }

    public static void applySize(View layout, boolean adaptive) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();

        // Returns before marking, so a view without layout params and its whole subtree stay
        // unscaled and can be handled by a later call.
        if (lp == null) {
            return;
        }
        if (layout.getTag(R.id.id_tag_autolayout_size) != null) {
            return;
        }
        layout.setTag(R.id.id_tag_autolayout_size, "Just Identify");

        // "noscale" skips this view's own size but still recurses, "noscaleX" scales only the
        // height, "noscaleY" only the width, and anything else scales both.
        CharSequence tag = layout.getContentDescription();

        if (!NO_SCALE_TAG.equals(tag)) {
            if (NO_SCALE_X_TAG.equals(tag)) {
                // 不缩放X;
                if (lp.height > 0) {
                    lp.height = adaptive ? scaleWidth(lp.height) : scaleHeight(lp.height);
                }
            } else if (NO_SCALE_Y_TAG.equals(tag)) {
                // 不缩放Y;
                if (lp.width > 0) {
                    lp.width = scaleWidth(lp.width);
                }
            } else {
                // Only positive sizes change; MATCH_PARENT, WRAP_CONTENT and 0 are kept.
                if (lp.width > 0) {
                    lp.width = scaleWidth(lp.width);
                }
                if (lp.height > 0) {
                    lp.height = adaptive ? scaleWidth(lp.height) : scaleHeight(lp.height);
                }
            }
        }

        // Leaf TextViews get their text scaled here, so text scaling depends on this pass reaching
        // them.
        if (layout instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) layout;
            for (int i = 0, n = group.getChildCount(); i < n; i++) {
                View view = group.getChildAt(i);
                applySize(view, adaptive);
            }
        } else if (layout instanceof TextView) {
            // check text size
            applyTextSize(layout);
        }
    }

    /**
     * Exact quotient when the division is even, otherwise rounded half up. Example: screen 1440,
     * dimension 31, denominator 1080 gives 44640/1080 = 41.33, plus 0.5, truncated to 41.
     */
    public static int scaleDimension(float dimension, int denominator) {
        int curWidth = ScreenInfo.getInstance().getScreenWidth();

        float target = curWidth * dimension;
        if (target % denominator == 0) {
            return (int) (target / denominator);
        } else {
            return (int) (target * 1.0f / denominator + 0.5f);
        }
    }

    /**
     * Example: 30 on a 1440-wide screen gives 43200/1080 = exactly 40.
     */
    public static int scaleWidth(float dimension) {
        return scaleDimension(dimension, 1080);
    }

    /**
     * Height ratio against 1920 in int arithmetic. Example: 50 on a 2400-high screen gives
     * 120000/1920 = 62.5, returned as 63.
     */
    public static int scaleHeight(int dimension) {
        int curWidth = ScreenInfo.getInstance().getScreenHeight();
        int designWidth = 1920;

        int target = curWidth * dimension;

        /** The same with scaleWidth(). */
        if (target % designWidth == 0) {
            return target / designWidth;
        } else
            return (int) (target * 1.0f / designWidth + 0.5f);
    }

    /**
     * Scales the text size of a TextView by the smaller of the height and
     * width ratios against the 1080x1920 design size.
     */
    public static void applyTextSize(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            if (view.getTag(R.id.id_tag_autolayout_textSize) != null) {
                return;
            }
            view.setTag(R.id.id_tag_autolayout_textSize, "Just Identify");

            // Example: on 1440x2560 both ratios are 1.333, so 30 px text becomes 40 px; on
            // 1080x2400 the width ratio 1.0 is smaller and the text stays as it is.
            double ratioh = 1f / 1920 * ScreenInfo.getInstance().getScreenHeight();
            double ratiow = 1f / 1080 * ScreenInfo.getInstance().getScreenWidth();
            double ratio = Math.min(ratioh, ratiow);
            TextView tv = (TextView) view;
            // The size is read and written in px so that no density conversion is applied on the
            // way back.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ratio * tv.getTextSize()));
        }
    }

    // Grid spacing.
    private static void applyGridSpacing(GridView grid, boolean adaptive) {
        // Horizontal spacing uses the width ratio; vertical spacing follows the flag.
        int horizonSpacing = getHorizontalSpacing(grid);
        int verticalSpacing = getVerticalSpacing(grid);
        horizonSpacing = scaleWidth(horizonSpacing);
        verticalSpacing = adaptive ? scaleWidth(verticalSpacing) : scaleHeight(verticalSpacing);
        grid.setHorizontalSpacing(horizonSpacing);
        grid.setVerticalSpacing(verticalSpacing);
    }

    /**
     * Public getter from API 16; below that the private field is read reflectively, with 0 on
     * failure.
     */
    public static int getHorizontalSpacing(GridView grid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return getHorizontalSpacingApi16(grid);
        }

        return readRequestedHorizontalSpacing(grid);
    }

    public static int getVerticalSpacing(GridView grid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return getVerticalSpacingApi16(grid);
        }

        return readVerticalSpacing(grid);
    }

    private static int readRequestedHorizontalSpacing(GridView grid) {
        return readIntField(grid, "mRequestedHorizontalSpacing");
    }

    private static int getHorizontalSpacingApi16(GridView grid) {
        return grid.getRequestedHorizontalSpacing();
    }

    private static int readVerticalSpacing(GridView grid) {
        return readIntField(grid, "mVerticalSpacing");
    }

    private static int getVerticalSpacingApi16(GridView grid) {
        return grid.getVerticalSpacing();
    }

    /**
     * Only fields declared on obj's own runtime class are found; inherited ones throw
     * NoSuchFieldException, which is printed, and 0 is returned.
     */
    private static int readIntField(Object obj, String fieldName) {
        int value = 0;

        try {
            Class<?> cls = obj.getClass();
            Field f = cls.getDeclaredField(fieldName);
            f.setAccessible(true);
            value = f.getInt(obj);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        }
        return value;
    }

    /**
     * Clears all five pass marks on the view and every descendant. The next apply call then scales
     * whatever values are current, so geometry that was already scaled and not reset is multiplied
     * a second time.
     */
    public static void clearAutoLayoutTags(View layout) {
        layout.setTag(R.id.id_tag_autolayout_size, null);
        layout.setTag(R.id.id_tag_autolayout_padding, null);
        layout.setTag(R.id.id_tag_autolayout_margin, null);
        layout.setTag(R.id.id_tag_autolayout_textSize, null);
        layout.setTag(R.id.id_tag_autolayout_min_height_width, null);
        if (layout instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) layout;
            for (int i = 0, n = vg.getChildCount(); i < n; i++) {
                clearAutoLayoutTags(vg.getChildAt(i));
            }
        }
    }
}
