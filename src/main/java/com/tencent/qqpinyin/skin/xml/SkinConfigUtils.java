/*
 * Static helpers that build a size point from a two-string array, map a layout file name to the
 * portrait or land directory, and test the full-width flag bit.
 */
package com.tencent.qqpinyin.skin.xml;

import com.tencent.qqpinyin.skin.event.CenterPoint;
import com.tencent.qqpinyin.util.AppUtils;

public final class SkinConfigUtils
{

    public static CenterPoint createSize(String vals[])
    {
        if (vals == null)
        {
            return new CenterPoint();
        } else
        {
            // A non-null array must hold at least two elements, width first and then height.
            int w = AppUtils.parseIntOrZero(vals[0]);
            int h = AppUtils.parseIntOrZero(vals[1]);
            return new CenterPoint(w, h);
        }
    }

    public static String getLayoutPath(String pathName, boolean full)
    {
        return full ? "skin_configer/config_qqxml/land/" + pathName
            : "skin_configer/config_qqxml/portrait/" + pathName;
    }

    public static boolean hasFullWidth(int flags)
    {
        // Bit 0x20000 is the flag that BaseConfiger tests to choose the land directory and the
        // full-width image name.
        return (0x20000 & flags) != 0;
    }
}
