/*
 * Maps key to the value paired with its closest covering mask in a MaskRule, or -1 when none
 * matches.
 */
package com.tencent.qqpinyin.util;

import com.tencent.qqpinyin.skin.core.SkinTable.MaskRule;

public final class LookupUtils {

    public static int findTableValue(MaskRule maskRule, int key) {
        int value = -1;
        if (maskRule != null) {
            int matchKey = -1;
            int minDiff = Integer.MAX_VALUE;
            for (int i = 0; i < maskRule.count; ++i) {
                int diff = key ^ maskRule.masks[i][0];
                // Holds when key contains every mask bit, and the smallest diff wins, so key 13
                // picks mask 12 over 5.
                if (diff + maskRule.masks[i][0] == key && diff < minDiff) {
                    matchKey = i;
                    minDiff = diff;
                }
            }
            if (minDiff != Integer.MAX_VALUE) {
                value = maskRule.masks[matchKey][1];
            }
        }
        return value;
    }

}
