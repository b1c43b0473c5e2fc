/*
 * Works on ARGB colour ints and builds state-based colours: it parses hex strings, finds the main
 * colour of a bitmap area, mixes and re-alphas colours, and builds ColorStateList and
 * StateListDrawable selectors for pressed, selected, enabled and checked looks. Finding the main
 * colour takes three steps: findDominantColor samples pixels, addToCluster puts each one into a
 * group by rgbDistance, and the biggest group is then averaged. Many public methods are one-line
 * aliases that forward to a single implementation, so a change to that implementation reaches
 * every alias.
 */
package com.tencent.qqpinyin.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ColorBlendUtils {

    /**
     * Returns Integer.MIN_VALUE for null input or for text that Color.parseColor rejects;
     * otherwise the text must be #RRGGBB or #AARRGGBB once the '#' is added.
     */
    public static int parseHexColor(String hexColor) {
        if (hexColor == null) {
            return Integer.MIN_VALUE;
        }
        // Only space characters are removed, so "FF 00 FF" becomes "FF00FF".
        String color = hexColor.replaceAll(" ", "");
        // The check ignores case, so both "0x" and "0X" prefixes are stripped, e.g. "0x80FF0000"
        // becomes "80FF0000".
        if (color.toLowerCase().startsWith("0x")) {
            color = color.substring(2);
        }
        // A '#' is always prepended, so input must not bring its own; "#FF0000" would become
        // "##FF0000", which parseColor rejects.
        color = "#" + color;
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * 取图片中主色调
     *
     * @param bitmap          要分析的图片
     * @param cohereThreshold 色调聚合阈值（阈值越大，色彩范围越大（相似））
     */
    public static int findDominantColor(Bitmap bitmap, Rect rect, int cohereThreshold) {
        // Each key is the first colour that opened a group, and its list holds every colour in the
        // group, the key included.
        HashMap<RgbColor, ArrayList<RgbColor>> coherePools = new HashMap<RgbColor, ArrayList<RgbColor>>();
        // With no rect, the whole bitmap is scanned. With a rect, left and top are inclusive and
        // right and bottom exclusive, and the rect must lie inside the bitmap, since getPixel
        // throws for coordinates outside it.
        int maxX = bitmap.getWidth();
        int minX = 0;
        int maxY = bitmap.getHeight();
        int minY = 0;
        if (rect != null) {
            maxX = rect.right;
            maxY = rect.bottom;
            minX = rect.left;
            minY = rect.top;
        }
        // 按行（列）扫描，遇到颜色即取，间隔2
        int alphaThreshold = 100;
        // Every second row from minY and every second column from minX + 1 are sampled; a 4x4 area
        // at the origin samples only (1,0), (3,0), (1,2) and (3,2).
        for (int i = minY; i < maxY; i += 2) {
            for (int j = minX + 1; j < maxX; j += 2) {
                int p = bitmap.getPixel(j, i);
                // 不接受透明度小于100的颜色
                if (Color.alpha(p) >= alphaThreshold) {
                    addToCluster(coherePools,
                            new RgbColor(Color.red(p), Color.green(p), Color.blue(p)), cohereThreshold);
                }
            }
        }
        // If no sampled pixel was opaque enough (or the area was empty), the result is opaque
        // black.
        if (coherePools.isEmpty()) {
            return Color.BLACK;
        }
        // 选出最大子集
        ArrayList<RgbColor> maxCluster = null;
        // The biggest group wins. On a tie, the group met first in HashMap iteration wins, and
        // because RgbColor keeps identity hashing that order is not fixed.
        for (Map.Entry<RgbColor, ArrayList<RgbColor>> clusterColors : coherePools.entrySet()) {
            if (maxCluster == null) {
                maxCluster = clusterColors.getValue();
            }
            if (maxCluster.size() < clusterColors.getValue().size()) {
                maxCluster = clusterColors.getValue();
            }
        }
        // 求平均
        int r = 0, green = 0, b = 0;
        // The average is taken over all members, not the key, and integer division truncates: red
        // values 10 and 11 average to 10.
        for (RgbColor color : maxCluster) {
            r += color.red;
            green += color.green;
            b += color.blue;
        }
        return Color.rgb(r / maxCluster.size(), green / maxCluster.size(),
                b / maxCluster.size());
    }

    /**
     * 欧拉距离聚合，结果放置在HashMap的VALUE中
     *
     * @param cohereThreshold 色调聚合阈值（阈值越大，色彩范围越大（相似）） 1=完全一致
     */
    private static void addToCluster(HashMap<RgbColor, ArrayList<RgbColor>> pools, RgbColor color,
                                     int cohereThreshold) {
        // A colour joins the first group whose key (its first colour, not its average) is closer
        // than the threshold. With several such groups, iteration order decides which one. The
        // strict < means a threshold of 1 merges only identical colours, and a threshold of 0 or
        // less never merges.
        boolean merged = false;
        for (Map.Entry<RgbColor, ArrayList<RgbColor>> clusterColors : pools.entrySet()) {
            double dist = rgbDistance(clusterColors.getKey(), color);
            if (dist < cohereThreshold) {
                clusterColors.getValue().add(color);
                merged = true;
                break;
            }
        }
        if (!merged) {
            ArrayList<RgbColor> cluster = new ArrayList<RgbColor>();
            cluster.add(color);
            pools.put(color, cluster);
        }
    }

    /**
     * There is no equals or hashCode, so two instances with equal channels are separate HashMap
     * keys.
     */
    private static class RgbColor {
        public int red;
        public int green;
        public int blue;

        public RgbColor(int r, int g, int b) {
            red = r;
            green = g;
            blue = b;
        }

    }

    /**
     * 欧拉距离，计算两种颜色之间的相似度（忽略alpha）
     */
    private static double rgbDistance(RgbColor color1, RgbColor color2) {

        // This is the Euclidean distance in RGB, from 0 up to about 441.7 for black against white;
        // (0,0,0) against (3,4,0) gives 5.
        int r1 = color1.red;
        int g1 = color1.green;
        int b1 = color1.blue;
        int r2 = color2.red;
        int g2 = color2.green;
        int b2 = color2.blue;
        int temp1 = r1 - r2;
        int temp2 = g1 - g2;
        int temp3 = b1 - b2;
        return Math.sqrt(temp1 * temp1 + temp2 * temp2 + temp3 * temp3);
    }

    /**
     * This is the same distance for packed colour ints; alpha is ignored.
     */
    public static double colorDistance(int color1, int color2) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        int temp1 = r1 - r2;
        int temp2 = g1 - g2;
        int temp3 = b1 - b2;
        return Math.sqrt(temp1 * temp1 + temp2 * temp2 + temp3 * temp3);
    }

    public static int getDominantColor(Bitmap bitmap, Rect rect) {
        // 色彩聚合范围,越大越容易聚合到一个色系
        return ColorBlendUtils.findDominantColor(bitmap, rect, 32);
    }

    /**
     * 将一个颜色值解析成HSV（色环）值（不含alpha）
     *
     * @return float数组，0-2为H，S，V的分量值
     */
    public static float[] rgbToHsv(int color) {
        // Alpha is dropped; Color.RGBToHSV fills hue in 0..360 and saturation and value in 0..1.
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        float[] hsv = new float[3];
        // 三个数值为Hue飽和度 (Saturation亮度 (Value
        Color.RGBToHSV(r, g, b, hsv);
        return hsv;
    }

    /**
     * 生成一个点击颜色状态选择器（带点击态颜色）
     *
     * @param normalColor  正常状态颜色值
     * @param pressedColor 点击状态颜色值
     */
    public static ColorStateList createPressedColorStateList(int normalColor, int pressedColor) {
        // The order here correlates with the order used to specify color states
        // in colors[].
        int[][] states = new int[2][];

        // This uses the same first-match rule as any ColorStateList: pressed is tested first, and
        // the empty set catches everything else.
        states[0] = new int[]{android.R.attr.state_pressed};

        /*
         * The last state should always have no attributes specified. This state
         * serves as the default state if all the states don't apply to the
         * current View state.
         */
        states[1] = new int[]{};
        // Each colour lines up by index with states, so pressedColor must come first to match
        // state_pressed.
        final int[] colors = new int[]{pressedColor, normalColor};
        return new ColorStateList(states, colors);
    }

    /**
     * 生成一个点击Drawable选择器（带点击按下drawable）
     *
     * @param normalDrawable  正常状态drawable
     * @param pressedDrawable 点击状态drawable
     */
    public static StateListDrawable createPressedSelector(Drawable normalDrawable,
                                                          Drawable pressedDrawable) {
        // The selected state shows the same pressed drawable instance, and the empty state goes
        // last because a StateListDrawable takes the first matching entry.
        StateListDrawable mStateListDrawable = new StateListDrawable();
        mStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        mStateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
        mStateListDrawable.addState(new int[]{}, normalDrawable);
        return mStateListDrawable;
    }

    /**
     * 生成一个选中Drawable选择器（带选中drawable）
     *
     * @param normalColor   正常状态color
     * @param selectedColor 选中状态color
     */
    public static StateListDrawable createColorSelector(int normalColor, int selectedColor) {
        // There is no pressed state here; only selection changes the colour.
        StateListDrawable mStateListDrawable = new StateListDrawable();
        mStateListDrawable.addState(new int[]{android.R.attr.state_selected},
                new ColorDrawable(selectedColor));
        mStateListDrawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return mStateListDrawable;
    }

    /**
     * 生成一个点击选择器（带点击按下drawable）
     *
     * @param normalColor  正常状态颜色值
     * @param pressedColor 点击状态颜色值
     */
    public static StateListDrawable createSelectorFromColors(int normalColor, int pressedColor) {
        // New ColorDrawables are built on every call, so selectors never share drawables.
        return createPressedSelector(new ColorDrawable(normalColor), new ColorDrawable(pressedColor));
    }

    /**
     * 取两个颜色的平均值
     */
    public static int averageColor(int color1, int color2) {
        // Each channel, alpha included, is averaged and truncated: opaque black and opaque white
        // give alpha 255 and 127 for red, green and blue.
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int a1 = Color.alpha(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        return Color.argb((a1 + Color.alpha(color2)) / 2, (r1 + r2) / 2, (g1 + g2) / 2, (b1 + b2) / 2);
    }

    public static int setAlpha(int color, int alpha) {
        // Values outside 0..255 throw instead of spilling into the RGB bits.
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Only the alpha byte is replaced: setAlpha(0xFF123456, 0x80) gives 0x80123456.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    public static int multiplyAlpha(int color, float alphaRatio) {
        // Alpha is scaled and rounded: a ratio of 0.5 on alpha 255 gives 128, since 127.5 rounds
        // up.
        return Color.argb(
                Math.round(Color.alpha(color) * alphaRatio),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    /**
     * color1 is drawn over color2 using standard source-over. Example: 0x80FF0000 over 0xFF0000FF
     * gives alpha 255, red 128 and blue 127.
     */
    public static int blendColors(int color1, int color2) {
        final int ratio = Color.alpha(color2);
        final int a1 = Color.alpha(color1);
        final int finalAlpha = blendAlpha(a1, ratio);

        return Color.argb(
                finalAlpha,
                blendChannel(Color.red(color1), a1, Color.red(color2), ratio, finalAlpha),
                blendChannel(Color.green(color1), a1, Color.green(color2), ratio, finalAlpha),
                blendChannel(Color.blue(color1), a1, Color.blue(color2), ratio, finalAlpha));
    }

    private static int blendAlpha(int a1, int a2) {
        // Combined coverage: a1 = 128 over a2 = 0 gives 255 - 255 * 127 / 255 = 128.
        return 255 - (255 - a2) * (255 - a1) / 255;
    }

    private static int blendChannel(int c1, int a1, int c2, int a2, int finalA) {
        // When both colours are fully transparent, finalA is 0; returning 0 avoids dividing by
        // zero.
        if (finalA == 0) {
            return 0;
        }
        // color1's channel is weighted by its own alpha, and color2's by its alpha times what
        // color1 leaves uncovered, then divided by the combined alpha. All values stay below about
        // 16.6 million, so int does not overflow.
        return (255 * c1 * a1 + c2 * a2 * (255 - a1)) / (255 * finalA);
    }

    public static ColorStateList createEnabledColorStateList(int enabledColor, int disabledColor) {
        int[][] states = new int[3][];

        states[0] = new int[]{android.R.attr.state_enabled};
        states[1] = new int[]{-android.R.attr.state_enabled};
        states[2] = new int[]{};
        // The empty fallback gives enabledColor, and the disabled state gets disabledColor.
        int[] colors = new int[]{enabledColor, disabledColor, enabledColor};
        return new ColorStateList(states, colors);
    }

    public static ColorStateList createSelectedColorStateList(int selectedColor,
                                                              int unselectedColor) {
        int[][] states = new int[3][];

        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{-android.R.attr.state_selected};
        states[2] = new int[]{};
        // The fallback uses unselectedColor, matching the explicit not-selected entry.
        int[] colors = new int[]{selectedColor, unselectedColor, unselectedColor};
        return new ColorStateList(states, colors);
    }

    public static ColorStateList createSelectedEnabledColorStateList(int selectedEnabledColor,
                                                                     int unselectedColor, int selectedDisableColor) {
        int[][] states = new int[4][];

        states[0] = new int[]{android.R.attr.state_selected, android.R.attr.state_enabled};
        states[1] = new int[]{-android.R.attr.state_enabled};
        states[2] = new int[]{-android.R.attr.state_selected};
        states[3] = new int[]{};
        // The entries are tested in order. Because the not-enabled entry comes before the
        // not-selected entry, a disabled view gets selectedDisableColor even when it is not
        // selected.
        int[] colors = new int[]{selectedEnabledColor, selectedDisableColor, unselectedColor,
                unselectedColor};
        return new ColorStateList(states, colors);
    }

    public static ColorStateList createEnabledPressedColorStateList(int enabledColor,
                                                                    int enablePressedColor, int disabledColor) {
        int[][] states = new int[3][];

        states[0] = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        states[1] = new int[]{-android.R.attr.state_enabled};
        states[2] = new int[]{};
        // Only the enabled-and-pressed state gets enablePressedColor; a view that is enabled but
        // not pressed falls through to enabledColor.
        int[] colors = new int[]{enablePressedColor, disabledColor, enabledColor};
        return new ColorStateList(states, colors);
    }

    /** The colour with its alpha set to alpha (0..1) of fully opaque. */
    public static int withAlpha(int color, float alpha) {
        // The ratio is clamped to 0..1, then scaled and rounded: 0.5 gives alpha 128, so
        // 0xFF112233 becomes 0x80112233.
        return (color & 0x00ffffff) | (Math.round(Math.max(0f, Math.min(1f, alpha)) * 255) << 24);
    }

    public static int adjustAlpha(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static ColorStateList createPressedColorList(int normalColor, int pressedColor) {
        return createPressedColorStateList(normalColor, pressedColor);
    }

    public static ColorStateList createEnabledPressedColorList(int enabledColor, int pressedColor, int disabledColor) {
        return createEnabledPressedColorStateList(enabledColor, pressedColor, disabledColor);
    }

    /** selectedColor while selected, pressedColor while pressed, else normalColor. */
    public static ColorStateList createSelectorColorStateList(int selectedColor, int pressedColor, int normalColor) {
        // Selected is tested before pressed, so a selected view that is pressed still shows
        // selectedColor.
        int[][] states = {{android.R.attr.state_selected}, {android.R.attr.state_pressed}, {}};
        return new ColorStateList(states, new int[]{selectedColor, pressedColor, normalColor});
    }

    public static int withAlphaValue(int color, int alpha) {
        return setAlpha(color, alpha);
    }

    public static int applyAlpha(int color, float alphaRatio) {
        return multiplyAlpha(color, alphaRatio);
    }

    public static int adjustColor(int color, float alphaRatio) {
        return multiplyAlpha(color, alphaRatio);
    }

    /**
     * The arguments pass straight through, so overlay becomes color1 and is drawn over base.
     */
    public static int blendColor(int overlay, int base) {
        return blendColors(overlay, base);
    }

    public static int blend(int overlay, int base) {
        return blendColors(overlay, base);
    }

    public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
        return createPressedColorStateList(normalColor, pressedColor);
    }

    public static ColorStateList createStateColor(int normalColor, int pressedColor) {
        return createPressedColorStateList(normalColor, pressedColor);
    }

    public static ColorStateList createSelectedColorList(int selectedColor, int unselectedColor) {
        return createSelectedColorStateList(selectedColor, unselectedColor);
    }

    /** checkedColor while checked, else normalColor. */
    public static ColorStateList createCheckedColorStateList(int checkedColor, int normalColor) {
        // A checked state is tested first; any other state falls back to normalColor.
        int[][] states = {{android.R.attr.state_checked}, {}};
        return new ColorStateList(states, new int[]{checkedColor, normalColor});
    }

    public static ColorStateList createTripleStateColorList(int selectedColor, int pressedColor, int normalColor) {
        return createSelectorColorStateList(selectedColor, pressedColor, normalColor);
    }

    public static int compositeOver(int backgroundColor, int targetColor) {
        // targetColor is drawn over backgroundColor using doubles, and each result channel is
        // truncated to an int. The background weight (srcC) is its leftover coverage divided by
        // the combined alpha. If both colours are fully transparent, 0/0 gives NaN, which casts to
        // 0, so the result is 0.
        double srcA = ((double) ((targetColor >> 24) & 0xFF)) / 255;

        double dstA = ((double) ((backgroundColor >> 24) & 0xFF)) / 255 * (1 - srcA);

        double finalA = srcA + dstA;

        double srcC = dstA / finalA;

        double dstC = srcA / finalA;

        int finalB = ((int) (((float) ((backgroundColor >> 0) & 0xFF)) * srcC
                + ((float) ((targetColor >> 0) & 0xFF)) * dstC) & 0xFF) << 0;
        int finalG = ((int) (((float) ((backgroundColor >> 8) & 0xFF)) * srcC
                + ((float) ((targetColor >> 8) & 0xFF)) * dstC) & 0xFF) << 8;
        int finalR = ((int) (((float) ((backgroundColor >> 16) & 0xFF)) * srcC
                + ((float) ((targetColor >> 16) & 0xFF)) * dstC) & 0xFF) << 16;
        // Combined alpha 1.0 gives 255. For 0x80FF0000 over opaque blue, the result is opaque with
        // red about 128 and blue about 127.
        int finalA2 = ((int) (finalA * 255) & 0xFF) << 24;

        return finalA2 | finalR | finalG | finalB;
    }
}
