/*
 * Rescales sizes, padding, margins, minimum sizes, grid spacing, bubble arrows and text sizes
 * across a whole view tree. It maps design units to the current screen using the screen and design
 * dimensions held by ScreenInfo. Each apply pass recurses through ViewGroup children. Before
 * changing a view, each pass marks it with a tag under the pass's own resource id and skips views
 * already marked, so calling it again on the same tree does not multiply values twice. Sizes,
 * padding, margins and grid spacing scale horizontal values by the width ratio, and vertical
 * values by the width ratio when the flag is true or by the height ratio when it is false. Minimum
 * sizes use one ratio for both axes.
 */
package com.tencent.qqpinyin.skinstore.widge.dimen;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleStyle;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.PaddedBubbleView;

import java.lang.reflect.Field;

public class AutoLayoutResolver {
    private static final CharSequence SCALE_TAG = "scale";
    private static final CharSequence NO_SCALE_TAG = "noscale";
    private static final CharSequence NO_SCALE_X_TAG = "noscaleX"; // 不缩放X;
    private static final CharSequence NO_SCALE_Y_TAG = "noscaleY"; // 不缩放Y;

    public AutoLayoutResolver() {}

    /**
     * When FoldDeviceDetector reports the device as folded, the four passes run with the caller's
     * flag, so false scales vertical values by the height ratio. Otherwise the flag is ignored and
     * applyScaled uses the width ratio throughout.
     */
    public static void applyAdaptive(View layout, boolean adaptive) {
        if (FoldDeviceDetector.isFolded(layout.getContext())) {
            applySize(layout, adaptive);
            applyPadding(layout, adaptive);
            applyMargin(layout, adaptive);
            applyMinSize(layout, adaptive);
        } else {
            applyScaled(layout);
        }
    }

    /**
     * Values are still rescaled here: horizontal ones by the width ratio, vertical ones and both
     * minimum sizes by the height ratio.
     */
    public static void applyUnscaled(View layout) {
        applySize(layout, false);
        applyPadding(layout, false);
        applyMargin(layout, false);
        applyMinSize(layout, false);
    }

    /**
     * True on every pass makes all values except text size follow the width ratio, so shapes keep
     * their design proportions.
     */
    public static void applyScaled(View layout) {
        applySize(layout, true);
        applyPadding(layout, true);
        applyMargin(layout, true);
        applyMinSize(layout, true);
    }

    public static void applyMinSize(View layout, boolean scaled) {
        // The mark is set before the reads below, so a view whose minimums cannot be read stays
        // marked and this pass does not go on to its children.
        if (layout.getTag(R.id.id_tag_autolayout_min_height_width) != null) {
            return;
        }
        layout.setTag(R.id.id_tag_autolayout_min_height_width, "Just Identify");
        int minWidth, minHeight;
        // Below API 16 View has no public minimum-size getters, so the private fields are read by
        // reflection; a null from either read ends the pass for this subtree.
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
        // Both axes use the same ratio. Example: min height 100 with scaled true on a 1440-wide
        // screen with design width 1080 gives 144000/1080 = 133.3, which rounds to 133.
        int newWidth = scaled ? scaleHeight(minWidth) : scaleHeightInt(minWidth);
        int newHeight = scaled ? scaleHeight(minHeight) : scaleHeightInt(minHeight);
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
     * Reads View's private mMinWidth by reflection. Any exception is printed and null is returned,
     * which makes applyMinSize skip the view.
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
     * Same as getMinWidth, but reads the private mMinHeight field.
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
     * Scales all margins on x and y.
     */
    public static void applyScaledMargin(View layout) {
        applyMargin(layout, true);
    }
    /**
     * Apply margins.
     */
    public static void applyMargin(View layout, boolean adaptive) {
        // Without this mark a second call would multiply the margins by the ratio again.
        if (layout.getTag(R.id.id_tag_autolayout_margin) != null) {
            return;
        }
        layout.setTag(R.id.id_tag_autolayout_margin, "Just Identify");

        // Views whose params carry no margins keep their own values, but the recursion below still
        // reaches their children.
        if (layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            if (p != null) {
                // Left and right always use the width ratio; top and bottom follow the flag.
                p.leftMargin = scaleHeight(p.leftMargin);
                p.topMargin = adaptive ? scaleHeight(p.topMargin) : scaleHeightInt(p.topMargin);
                p.rightMargin = scaleHeight(p.rightMargin);
                p.bottomMargin = adaptive ? scaleHeight(p.bottomMargin) : scaleHeightInt(p.bottomMargin);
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

        // For PaddedBubbleView the values come from its getSuperPadding getters rather than
        // getPadding, and those are the ones rescaled and written back.
        if (layout instanceof PaddedBubbleView) {
            PaddedBubbleView p = (PaddedBubbleView) layout;
            left = p.getSuperPaddingLeft();
            top = p.getSuperPaddingTop();
            right = p.getSuperPaddingRight();
            bottom = p.getSuperPaddingBottom();
        }
        left = scaleHeight(left);
        top = adaptive ? scaleHeight(top) : scaleHeightInt(top);
        right = scaleHeight(right);
        bottom = adaptive ? scaleHeight(bottom) : scaleHeightInt(bottom);

        // Arrow sizes are cast to int before scaling, so any fraction is dropped. Padding goes
        // through the BubbleStyle setPadding instead of View.setPadding.
        if (layout instanceof BubbleStyle) {
            BubbleStyle style = (BubbleStyle) layout;
            float h = style.getArrowHeight(), w = style.getArrowWidth();
            h = adaptive ? scaleHeight((int) h) : scaleHeightInt((int) h);
            w = scaleHeight((int) w);
            style.setArrowHeight(h);
            style.setArrowWidth(w);
            style.setPadding(left, top, right, bottom);
        } else {
            layout.setPadding(left, top, right, bottom);
        }

        // Grid spacing is scaled inside the padding pass, so the padding mark also keeps it from
        // being scaled twice.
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

        // A view without layout params returns before it is marked. Neither it nor its children
        // are handled now, and a later call can still scale it.
        if (lp == null) {
            return;
        }
        if (layout.getTag(R.id.id_tag_autolayout_size) != null) {
            return;
        }
        layout.setTag(R.id.id_tag_autolayout_size, "Just Identify");
        
        // The content description acts as a switch. "noscale" keeps this view's size but still
        // visits its children, "noscaleX" scales only the height, "noscaleY" only the width, and
        // any other value scales both.
        CharSequence tag = layout.getContentDescription();
        if (!NO_SCALE_TAG.equals(tag)) {
            if (NO_SCALE_X_TAG.equals(tag)) {
                // 不缩放X;
                if (lp.height > 0) {
                    lp.height = adaptive ? scaleHeight(lp.height) : scaleHeightInt(lp.height);
                }
            } else if (NO_SCALE_Y_TAG.equals(tag)) {
                // 不缩放Y;
                if (lp.width > 0) {
                    lp.width = scaleHeight(lp.width);
                }
            } else {
                // Only positive sizes are scaled; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 pass
                // through unchanged.
                if (lp.width > 0) {
                    lp.width = scaleHeight(lp.width);
                }
                if (lp.height > 0) {
                    lp.height = adaptive ? scaleHeight(lp.height) : scaleHeightInt(lp.height);
                }
            }
        }

        // Text size is reached only through this pass, for TextViews that are not ViewGroups, so a
        // TextView without layout params keeps its text size.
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
     * Width ratio with truncation and no rounding. Example: 30 on a 1440-wide screen with design
     * width 1080 gives 43200/1080 = 40; 25 gives 33.3, truncated to 33.
     */
    public static int scaleWidth(float dimension) {
        return (int) (dimension * ScreenInfo.getInstance().getScreenWidth() / ScreenInfo.getInstance().getDesignWidth());
    }

    /**
     * Multiplies by the current screen width. It returns the exact quotient when the division is
     * even, otherwise it rounds half up. Example: screen 720, dimension 25, denominator 1080 gives
     * 18000/1080 = 16.67, plus 0.5, truncated to 17. The denominator must be nonzero.
     */
    public static int scaleDimension(float dimension, int denominator) {
        int curWidth = ScreenInfo.getInstance().getScreenWidth();

        float target = curWidth * dimension;
        if (target % denominator == 0) {
            return (int) (target / denominator);
        } else
            return (int) (target * 1.0f / denominator + 0.5f);
    }
    
    // use width
    public static int scaleHeight(float dimension) {
        // Example: with design width 1080 on a 1080-wide screen every value maps to itself, since
        // the product always divides evenly.
        return scaleDimension(dimension, ScreenInfo.getInstance().getDesignWidth());
    }

    /**
     * Height ratio in int arithmetic, rounded half up when the division is not exact. Example: 50
     * on a 2400-high screen with design height 1920 gives 120000/1920 = 62.5, returned as 63.
     */
    public static int scaleHeightInt(int dimension) {
        int curWidth = ScreenInfo.getInstance().getScreenHeight();
        int designWidth = ScreenInfo.getInstance().getDesignHeight();

        int target = curWidth * dimension;

        /** The same with scaleWidth(). */
        if (target % designWidth == 0) {
            return target / designWidth;
        } else
            return (int) (target * 1.0f / designWidth + 0.5f);
    }

    /**
     * Scales the text size of a TextView by the smaller of the height and
     * width ratios against the design size.
     */
    public static void applyTextSize(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            // The mark stops a repeated call from resizing the text again.
            if (view.getTag(R.id.id_tag_autolayout_textSize) != null) {
                return;
            }
            view.setTag(R.id.id_tag_autolayout_textSize, "Just Identify");
            int designH = ScreenInfo.getInstance().getDesignHeight(), designW = ScreenInfo.getInstance().getDesignWidth();
            // 1f makes each ratio fractional. Example: design 1080x1920 on a 1080x2400 screen
            // gives height ratio 1.25 and width ratio 1.0, so the smaller, 1.0, leaves the text as
            // it is.
            double ratioh = 1f / designH * ScreenInfo.getInstance().getScreenHeight();
            double ratiow = 1f / designW * ScreenInfo.getInstance().getScreenWidth();
            double ratio = Math.min(ratioh, ratiow);
            TextView tv = (TextView) view;
            // getTextSize returns pixels, so the result is written back in px; the default sp unit
            // would convert it by density again.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ratio * tv.getTextSize()));
        }
    }

    // Grid spacing.
    private static void applyGridSpacing(GridView grid, boolean adaptive) {
        // Horizontal spacing always uses the width ratio; vertical spacing follows the flag, as
        // for top and bottom padding.
        int horizonSpacing = getHorizontalSpacing(grid);
        int verticalSpacing = getVerticalSpacing(grid);
        horizonSpacing = scaleHeight(horizonSpacing);
        verticalSpacing = adaptive ? scaleHeight(verticalSpacing) : scaleHeightInt(verticalSpacing);
        grid.setHorizontalSpacing(horizonSpacing);
        grid.setVerticalSpacing(verticalSpacing);
    }

    /**
     * From API 16 GridView has public getters; earlier versions read the private field by
     * reflection and get 0 if that fails.
     */
    public static int getHorizontalSpacing(GridView grid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return getHorizontalSpacingApi16(grid);
        }

        return readRequestedHorizontalSpacing(grid);
    }

    /**
     * Same split as getHorizontalSpacing, reading mVerticalSpacing below API 16.
     */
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
     * getDeclaredField searches only the runtime class of obj, not its superclasses. If the field
     * is not declared directly there, the exception is printed and 0 is returned, so the spacing
     * is then set to a scaled 0.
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
}
