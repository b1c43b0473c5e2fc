/*
 * Turns a hex color string, with or without a 0x prefix, into an Android ARGB int through
 * Color.parseColor.
 */
package com.tencent.qqpinyin.util;

import android.graphics.Color;

public class ColorUtil {
    public static int parserHex(String hexnum) {
        int color = 0x00000000;
        String color_str = null;

        if (hexnum != null) {
            if (hexnum.toLowerCase().startsWith("0x")) {
                color_str = hexnum.substring(2);
            } else {
                color_str = hexnum;
            }

            try {
                // "0xFF0000" becomes "#FF0000", giving 0xFFFF0000; null or unparsable input leaves
                // 0.
                color = Color.parseColor("#" + color_str);
            } catch (Exception e) {
            }
        }

        return color;
    }
}
