package com.tencent.qqpinyin.skinstore.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;

/**
 * Unit conversions between dp, sp and pixels, and the scaling of view trees laid out for the
 * 1080x1920 design (done by AutoLayoutScaler). The forms without a Context use the system
 * display metrics.
 */
public class DensityUtils {

    private static DisplayMetrics metrics(Context context) {
        if (context == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Adding 0.5 rounds positive results to the nearest pixel: 3dp at density 1.5 gives 5px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(null, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(int dp) {
        return dp2px(null, dp);
    }

    /**
     * The exact value, without rounding to whole pixels.
     */
    public static float dipToPx(Context context, float dp) {
        return dp * metrics(context).density;
    }

    /**
     * Uses scaledDensity, so the user's font scale applies.
     */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    /**
     * A length of the 1080-pixel-wide design, in pixels of the current screen width.
     */
    public static int scale(int designPx) {
        return AutoLayoutScaler.scaleWidth(designPx);
    }

    /**
     * Scales the sizes, paddings, margins and text of a view tree from the design to this screen.
     * Each view is scaled once, however often this is called.
     */
    public static void adaptView(View view) {
        if (view != null) {
            AutoLayoutScaler.applyScale(view);
        }
    }

    public static void autoScale(View view) {
        adaptView(view);
    }

    public static void scaleView(View view) {
        adaptView(view);
    }

    public static void adjustViews(View view) {
        adaptView(view);
    }

    /**
     * Scales the text size of a single TextView from the design to this screen.
     */
    public static void adapt(TextView textView) {
        AutoLayoutScaler.applyTextSize(textView);
    }

    public static void autoScaleText(TextView textView) {
        AutoLayoutScaler.applyTextSize(textView);
    }

    /**
     * The status bar's height from the system dimension, or 0 where the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
