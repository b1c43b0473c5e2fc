/*
 * Static helpers that turn ini values into lists, arrays and rects, and that pick random values
 * from a configured lower-inclusive, upper-exclusive pair.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析类
 */
public class BubbleParser {

    /**
     * Reads image_1, image_2, ... from the given section until the first empty key; returns an
     * empty list when image_1 is absent.
     */
    public static List<BubbleRegion> parseImages(String section, IniEditor config) {
        List<BubbleRegion> list = new ArrayList<BubbleRegion>();
        int num = 1;
        String key;
        String name;
        while (true) {
            key = "image_" + num;
            name = config.get(section, key);
            if (TextUtils.isEmpty(name)) {
                break;
            }
            list.add(new BubbleRegion(name));
            num++;
        }
        return list;
    }

    /**
     * Returns null for an empty value. Otherwise each comma part becomes an int, with non-numbers
     * becoming 0, so "1,x,3" gives [1, 0, 3] and "5" gives [5].
     */
    public static int[] parseIntArray(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        int[] output;
        String[] arrStr;
        if (value.contains(",")) {
            arrStr = value.split(",");
            output = new int[arrStr.length];
            for (int index = 0; index < output.length; index++) {
                output[index] = UiUtils.parseIntOrZero(arrStr[index]);
            }
        } else {
            output = new int[1];
            output[0] = UiUtils.parseIntOrZero(value);
        }
        return output;
    }

    /**
     * Same rules as parseIntArray, producing floats.
     */
    public static float[] parseFloatArray(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        float[] output;
        String[] arrStr;
        if (value.contains(",")) {
            arrStr = value.split(",");
            output = new float[arrStr.length];
            for (int index = 0; index < output.length; index++) {
                output[index] = UiUtils.parseFloatOrZero(arrStr[index]);
            }
        } else {
            output = new float[1];
            output[0] = UiUtils.parseFloatOrZero(value);
        }
        return output;
    }

    /**
     * Empty input gives an all-zero Rect. Otherwise four comma-separated parts are required, read
     * as left, top, right, bottom.
     */
    public static Rect parseRect(String value) {
        if (TextUtils.isEmpty(value)) {
            return new Rect();
        }

        String[] arrStr = value.split(",");
        Rect result = new Rect();
        result.left = UiUtils.parseIntOrDefault(arrStr[0], 0);
        result.top = UiUtils.parseIntOrDefault(arrStr[1], 0);
        result.right = UiUtils.parseIntOrDefault(arrStr[2], 0);
        result.bottom = UiUtils.parseIntOrDefault(arrStr[3], 0);
        return result;
    }

    /**
     * Truncates a value in [0, maxExclusive), so 5 yields 0 to 4.
     */
    public static int randomBelow(int maxExclusive) {
        return (int) (Math.random() * maxExclusive);
    }

    /**
     * Null or empty input gives 0, and a single entry is returned unchanged. With two or more
     * entries, only the first two are used, as a lower-inclusive, upper-exclusive range: [10, 20]
     * gives 10 to 19.
     */
    public static int randomInRange(int[] values) {
        if ((values == null) || (values.length == 0)) {
            return 0;
        }
        if (values.length == 1) {
            return values[0];
        }
        int lower = values[0];
        int upperBound = values[1] - lower;
        return (int) (Math.random() * upperBound) + lower;
    }

    /**
     * Float form of randomInRange; [1.0, 2.0] gives a value from 1.0 up to but not including 2.0.
     */
    public static float randomInRangeFloat(float[] values) {
        if ((values == null) || (values.length == 0)) {
            return 0.0f;
        }
        if (values.length == 1) {
            return values[0];
        }
        float lower = values[0];
        float rangeSpan = values[1] - lower;
        return (float) (Math.random() * rangeSpan) + lower;
    }
}
