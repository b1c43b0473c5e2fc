/*
 * Computes the scale factors the QQ layouts apply to their children, plus a screen size class and
 * GridView spacing helpers. computeScale turns the skin's width and height scale, taken through
 * getScreenScale, into factors relative to what a view last received, using a cache map owned by
 * the calling layout. getScreenScale, getScaleWidth and getMinScale all start from
 * ImeSkinController.scaleWidth and scaleHeight and, when DisplayModeHelper reports the landscape
 * flag without a floating keyboard, multiply in the ratios from getWidthRatio, getHeightRatio or
 * getMinRatio.
 */
package com.tencent.qqpinyin.screenstyle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 生成布局时，将子控件和子控件下的字都等比例缩小。
 */
public class ScreenScaler {
    private static ScreenScaler instance = null;
    /**
     * Matched against content descriptions: scale, on a parent, keeps GONE children in scaling;
     * noscale, noscaleX, noscaleY and ratioscale, on a child, steer how applyScale sizes it.
     */
    public static final CharSequence TAG_SCALE = "scale";
    public static final CharSequence TAG_NOSCALE = "noscale";
    public static final CharSequence TAG_NOSCALE_X = "noscaleX";
    public static final CharSequence TAG_NOSCALE_Y = "noscaleY";
    public static final CharSequence TAG_RATIO_SCALE = "ratioscale";
    public static final CharSequence TAG_NOPADDING = "nopadding";
    /**
     * The display density (1.0 at 160 dpi); the system's until init reads the given context's.
     */
    private static float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;

    /**
     * Created on the first call and reused after that.
     */
    public static ScreenScaler getInstance() {
        if (instance == null)
            instance = new ScreenScaler();

        return instance;
    }

    /**
     * As the field is static, getDensity returns this value to every caller from then on.
     */
    public void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static float getDensity() {
        return density;
    }

    /**
     * Converts the size from ScreenAspectChecker to dp (pixels * 160 / densityDpi, truncated),
     * swaps so width is the shorter side, then picks the first class whose two minimums both hold.
     * E.g. 1080x1920 at 480 dpi is 360x640 dp; large needs width 480, so the result is normal.
     */
    public ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int[] screenSizes = ScreenAspectChecker.getScreenSize(context, true);

        int widthPixels = screenSizes[0];
        int heightPixels = screenSizes[1];
        int width = widthPixels * 160 / metrics.densityDpi;
        int height = heightPixels * 160 / metrics.densityDpi;

        if (width > height) {
            // XOR swap, valid here because width and height are separate variables.
            width = width ^ height;
            height = height ^ width;
            width = width ^ height;
        }

        if (height >= 960 && width >= 720)
            return ScreenSize.xlarge;
        else if (height >= 640 && width >= 480)
            return ScreenSize.large;
        else if (height >= 470 && width >= 320)
            return ScreenSize.normal;
        else if (height >= 426 && width >= 320)
            return ScreenSize.small;
        else
            return ScreenSize.small;
    }

    /**
     * 当GridView的SpacingMode属性为固定时，GridView在非HORIZONTAL时横向Spacing值读不出来
     */
    public static void scaleGridSpacing(GridView grid, float ratioX, float ratioY) {

        // getRequestedHorizontalSpacing exists only from API 16, so older versions read the fields
        // by reflection; either way a value that scales to 0 or less is not set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getHorizontalSpacingApi16Scaled(grid, ratioX, ratioY);
        } else {
            scaleGridSpacingLegacy(grid, ratioX, ratioY);
        }
    }

    private static void scaleGridSpacingLegacy(GridView grid, float ratioX, float ratioY) {

        String MEMBER_hSpacing = "mRequestedHorizontalSpacing";
        int hSpacing = (int) (getIntField(grid, MEMBER_hSpacing) * ratioX);
        String MEMBER_vSpacing = "mVerticalSpacing";
        int vSpacing = (int) (getIntField(grid, MEMBER_vSpacing) * ratioY);

        if (hSpacing > 0)
            grid.setHorizontalSpacing(hSpacing);
        if (vSpacing > 0)
            grid.setVerticalSpacing(vSpacing);
    }

    @SuppressLint("NewApi")
    private static void getHorizontalSpacingApi16Scaled(GridView grid, float ratioX, float ratioY) {

        int hSpacing = (int) (grid.getRequestedHorizontalSpacing() * ratioX);
        int vSpacing = (int) (grid.getVerticalSpacing() * ratioY);

        if (hSpacing > 0)
            grid.setHorizontalSpacing(hSpacing);
        if (vSpacing > 0)
            grid.setVerticalSpacing(vSpacing);
    }

    public static int getHorizontalSpacing(GridView grid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return getHorizontalSpacingApi16(grid);
        } else {
            return getHorizontalSpacingLegacy(grid);
        }
    }

    public static int getVerticalSpacing(GridView grid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return getVerticalSpacingApi16(grid);
        } else {
            return getVerticalSpacingLegacy(grid);
        }
    }

    private static int getHorizontalSpacingLegacy(GridView grid) {
        String MEMBER_hSpacing = "mRequestedHorizontalSpacing";
        return getIntField(grid, MEMBER_hSpacing);
    }

    @SuppressLint("NewApi")
    private static int getHorizontalSpacingApi16(GridView grid) {
        return grid.getRequestedHorizontalSpacing();
    }

    private static int getVerticalSpacingLegacy(GridView grid) {
        String MEMBER_vSpacing = "mVerticalSpacing";
        return getIntField(grid, MEMBER_vSpacing);
    }

    @SuppressLint("NewApi")
    private static int getVerticalSpacingApi16(GridView grid) {
        return grid.getVerticalSpacing();
    }

    /**
     * getDeclaredField searches only the object's own runtime class; any failure prints the stack
     * trace and returns 0, which the scaling callers treat as nothing to set.
     */
    private static int getIntField(Object obj, String member) {
        try {
            Field field = obj.getClass().getDeclaredField(member);
            field.setAccessible(true);
            return field.getInt(obj);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 计算布局变化
     *
     * @param floatMode  是否是手机浮动模式
     */
    public static float[] computeScale(View view, HashMap<View, float[]> scaleCache, boolean floatMode) {
        // The context only supplies the orientation: a landscape configuration swaps the screen
        // scale's x and y unless floatMode is set, while the smaller factor ignores the swap.
        Context context = AppContext.getActiveContext();
        float[] scale = scaleCache.get(view);
        if (scale == null) {
            scale = new float[]{0f, 0f, 0f};
            scaleCache.put(view, scale);
        }

        PointF ip = getScreenScale();

        float tmpWidth = ip.x;
        float tmpHeight = ip.y;

        int orientation = context.getResources().getConfiguration().orientation;
        boolean isPortrait = floatMode || orientation != Configuration.ORIENTATION_LANDSCAPE;

        if (!isPortrait) {
            tmpWidth = ip.y;
            tmpHeight = ip.x;
        }

        float prevWidth = scale[0];
        float prevHeight = scale[1];
        float prevRatio = scale[2];

        // h carries the width factor and w the height factor, each the new scale over the cached
        // one, or the new scale itself when the cache holds 0. E.g. scale 0.8x0.9 first gives 0.8,
        // 0.9, 0.8, and unchanged afterwards 1, 1, 1; if it stays 0.8x0.9 and the configuration
        // turns landscape, it gives 0.9/0.8 = 1.125, 0.8/0.9 ≈ 0.889 and ratio 1.
        float w = prevHeight == 0f ? tmpHeight : (tmpHeight / prevHeight);
        float h = prevWidth == 0f ? tmpWidth : (tmpWidth / prevWidth);

        float curRatio = prevRatio == 0f ? (float) Math.min(ip.x, ip.y) : ((float) Math.min(ip.x, ip.y) / prevRatio);

        // The cache keeps absolute values so the next call can divide by them; storing the
        // returned factors here would break that division.
        scale[0] = tmpWidth;
        scale[1] = tmpHeight;
        scale[2] = (float) Math.min(ip.x, ip.y);

        return new float[]{h, w, curRatio};
    }

    /**
     * 屏幕缩放的比例
     */
    public static PointF getScreenScale() {
        float s1 = 1f;
        float s2 = 1f;

        // The skin scale is returned unchanged unless the landscape flag is on and the keyboard is
        // not floating; in that case each axis is multiplied by its ratio.
        if (DisplayModeHelper.isLandscapeFlag() && !FloatingKeyboardController.isFloatingEnabled()) {
            s1 = ImeSkinController.scaleWidth * getWidthRatio();
            s2 = ImeSkinController.scaleHeight * getHeightRatio();
            return new PointF(s1, s2);
        }
        return new PointF(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
    }

    /**
     * 按键宽度缩放比
     */
    public static float getScaleWidth() {
        if (DisplayModeHelper.isLandscapeFlag() && !FloatingKeyboardController.isFloatingEnabled()) {
            return ImeSkinController.scaleWidth * getWidthRatio();
        }
        return ImeSkinController.scaleWidth;
    }

    /**
     * 按键高宽最小的缩放比
     */
    public static float getMinScale() {
        // Takes the smaller skin scale first, then applies getMinRatio in the same landscape,
        // non-floating case.
        float s2 = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
        if (DisplayModeHelper.isLandscapeFlag() && !FloatingKeyboardController.isFloatingEnabled()) {
            return s2 * getMinRatio();
        }
        return s2;
    }

    /**
     * 拆分宽度比重
     */
    public static float getWidthRatio() {
        // Chooses by DisplayModeHelper.isLandscape, a different method from the isLandscapeFlag
        // that the callers check.
        return DisplayModeHelper.isLandscape() ? 0.5266599F : 0.5F;
    }

    /**
     * 拆分高度比重
     *
     * @return 横屏下返回 0.78816813F，否则 0.5F
     */
    public static float getHeightRatio() {
        return DisplayModeHelper.isLandscape() ? 0.78816813F : 0.5F;
    }

    /**
     * 显示适配模式下特键高宽最小的缩放比
     *
     * @return 横屏下返回 0.78816813F，否则 0.5F
     */
    public static float getMinRatio() {
        return DisplayModeHelper.isLandscape() ? 0.78816813F : 0.5F;
    }
}
