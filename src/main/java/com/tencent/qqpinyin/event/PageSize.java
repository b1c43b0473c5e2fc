/*
 * Immutable width and height pair. The static defaults are shared process-wide and start at 0, 0
 * and 1.
 */
package com.tencent.qqpinyin.event;

public class PageSize {
    public final int width;
    public final int height;

    public PageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static int defaultWidth = 0;

    public static int defaultHeight = 0;

    public static int defaultScale = 1;
}
