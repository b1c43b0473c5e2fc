/*
 * Builds a StaticLayout that respects maxLines on every API level. On M and above,
 * buildEllipsizedLayout uses StaticLayout.Builder directly. Below M it uses the legacy
 * constructor, which takes no maxLines, then repeatedly cuts the text at the line limit and adds
 * an ellipsis until the line count fits. It then runs reverseBrokenLines until that reports no
 * out-of-order lines. reverseBrokenLines swaps rows of the layout's private line table through
 * reflection.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.os.Build;
import android.support.v4.text.TextDirectionHeuristicCompat;
import android.support.v4.text.TextDirectionHeuristicsCompat;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;

import java.lang.reflect.Field;

/**
 * @desc StaticLayout兼容处理工具类
 */

public class StaticLayoutCompat {

    /**
     * 创建StaticLayout，兼容低版本
     */
    private static StaticLayout newStaticLayout(CharSequence text, int start, int end, android.text.TextPaint paint,
                                                int width, android.text.Layout.Alignment align, float spacingmult,
                                                float spacingadd, boolean includepad,
                                                android.text.TextUtils.TruncateAt ellipsize, int ellipsizedWidth,
                                                int maxLines, TextDirectionHeuristicCompat textDir) {
        //noinspection deprecation
        return newStaticLayout(text, start, end, paint, width, align, spacingmult, spacingadd,
                includepad, ellipsize, ellipsizedWidth);
    }

    /**
     * The eleven-argument constructor has no maxLines or text-direction parameter, so those values
     * are dropped on this path.
     */
    private static StaticLayout newStaticLayout(CharSequence text, int start, int end, android.text.TextPaint paint,
                                                int width, android.text.Layout.Alignment align, float spacingmult,
                                                float spacingadd, boolean includepad,
                                                android.text.TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
        return new StaticLayout(text, start, end, paint, width, align, spacingmult, spacingadd, includepad, ellipsize, ellipsizedWidth);
    }

    /**
     * Below M, textDir, breakStrategy, hyphenationFrequency, justificationMode and the indent
     * arrays are not applied; only maxLines is emulated, by the trimming loop.
     */
    public static StaticLayout buildEllipsizedLayout(CharSequence text, int start, int end, android.text.TextPaint paint,
                                                     int width, android.text.Layout.Alignment align, float spacingmult,
                                                     float spacingadd, boolean includepad,
                                                     android.text.TextUtils.TruncateAt ellipsize, int ellipsizedWidth,
                                                     int maxLines, TextDirectionHeuristicCompat textDir, int breakStrategy,
                                                     int hyphenationFrequency, int justificationMode,
                                                     int[] leftIndents, int[] rightIndents) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Note that setLineSpacing takes (add, mult), the reverse of this method's parameter
            // order.
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, start, end, paint, width)
                    .setAlignment(align)
                    .setLineSpacing(spacingadd, spacingmult)
                    .setIncludePad(includepad)
                    .setEllipsize(ellipsize)
                    .setEllipsizedWidth(ellipsizedWidth)
                    .setMaxLines(maxLines)
                    .setTextDirection(toFrameworkDirection(textDir))
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .setIndents(leftIndents, rightIndents);

            // StaticLayout.Builder gains setJustificationMode only from O, so on M and N the value
            // is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setJustificationMode(justificationMode);
            }
            return builder.build();
        }

        StaticLayout tempLayout = newStaticLayout(text, start, end, paint, width, align, spacingmult, spacingadd,
                includepad, ellipsize, ellipsizedWidth, maxLines, textDir);

        // Older versions ignore maxLines, so cut the text down manually.
        if (maxLines > 0) {
            // Example: with maxLines 2 and a four-line layout, getLineStart(2) is the start of
            // line three. The text is cut there, trailing spaces are dropped, and it is laid out
            // again; the loop repeats while the shorter text still wraps past two lines.
            while (tempLayout.getLineCount() > maxLines) {
                int brokenEllipsizeEnd = tempLayout.getLineStart(maxLines);

                // If we aren't being broken, give up and move on
                if (brokenEllipsizeEnd >= end) {
                    // A cut point at or past end cannot shorten the text, so this exit keeps the
                    // loop from repeating forever.
                    break;
                }

                // Don't include any trailing space at the last line
                while (brokenEllipsizeEnd > start && Character.isSpace(text.charAt(brokenEllipsizeEnd - 1))) {
                    // Backs over characters accepted by Character.isSpace (space, tab, newline,
                    // form feed, carriage return), so the ellipsis follows the last visible
                    // character.
                    brokenEllipsizeEnd -= 1;
                }
                // Ellipsize the line that the breaker wants us to break at
                tempLayout =  newStaticLayout(text, start, brokenEllipsizeEnd, paint, width,
                        align, spacingmult, spacingadd, includepad, ellipsize, ellipsizedWidth, maxLines, textDir);
                int newLineCount = tempLayout.getLineCount();
                // If the trimmed layout still fills maxLines and the framework put no ellipsis on
                // the last allowed line, " …" is appended to the cut text, which is then laid out
                // from index 0.
                if (newLineCount >= maxLines &&
                        (tempLayout.getEllipsisCount(maxLines - 1) == 0)) {
                    CharSequence temp = text.subSequence(start, brokenEllipsizeEnd) + " …";
                    tempLayout = newStaticLayout(temp, 0, temp.length(), paint, width,
                            align, spacingmult, spacingadd, includepad, ellipsize, ellipsizedWidth,
                            maxLines, textDir);
                }
                // Shrinking end makes the next pass, and the guard above, measure against the
                // shortened text.
                end = brokenEllipsizeEnd;
            }
        }

        // Each pass swaps at most one out-of-order pair. The loop ends when a pass finds none or
        // reflection fails.
        while (!reverseBrokenLines(tempLayout)) {
            // Repeat until finished.
        }

        return tempLayout;
    }

    public static boolean reverseBrokenLines(StaticLayout layout) {
        boolean finished = true;
        int firstLineX = layout.getLineStart(0);

        for (int ii = 0, ll = layout.getLineCount(); ii < ll; ++ii) {
            int end = layout.getLineEnd(ii);
            if (end < firstLineX) {
                try {
                    // A line ends before the previous one: swap its entries in the internal
                    // mLines array with those of the next line.
                    Field mCol = StaticLayout.class.getDeclaredField("mLines");
                    mCol.setAccessible(true);

                    Field mCols = StaticLayout.class.getDeclaredField("mColumns");
                    mCols.setAccessible(true);

                    int[] columns = (int[]) mCol.get(layout);
                    int mColumns = mCols.getInt(layout);

                    for (int columnId = 0; columnId < mColumns; columnId++) {
                        int first = columnId + (ii * mColumns);
                        int second = first + mColumns;
                        swapInts(columns, first, second);
                    }
                } catch (Exception e) {
                    // Any reflection failure returns true, so the caller's repeat loop stops
                    // instead of spinning.
                    return true;
                }
                finished = false;
                break;
            }
            firstLineX = end;
        }
        return finished;
    }

    private static void swapInts(int[] array, int index1, int index2) {
        int temp = array[index1];
        array[index1] = array[index2];
        array[index2] = temp;
    }

    private static TextDirectionHeuristic toFrameworkDirection(TextDirectionHeuristicCompat direction) {
        // Matched by identity against the compat constants; any other instance, including null,
        // maps to FIRSTSTRONG_LTR.
        if (direction == TextDirectionHeuristicsCompat.LTR) {
            return TextDirectionHeuristics.LTR;
        } else if (direction == TextDirectionHeuristicsCompat.RTL) {
            return TextDirectionHeuristics.RTL;
        } else if (direction == TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR) {
            return TextDirectionHeuristics.FIRSTSTRONG_LTR;
        } else if (direction == TextDirectionHeuristicsCompat.FIRSTSTRONG_RTL) {
            return TextDirectionHeuristics.FIRSTSTRONG_RTL;
        } else if (direction == TextDirectionHeuristicsCompat.ANYRTL_LTR) {
            return TextDirectionHeuristics.ANYRTL_LTR;
        } else if (direction == TextDirectionHeuristicsCompat.LOCALE) {
            return TextDirectionHeuristics.LOCALE;
        } else {
            // Default/unknown direction; use the Android default
            return TextDirectionHeuristics.FIRSTSTRONG_LTR;
        }
    }
}
