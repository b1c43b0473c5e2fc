/*
 * Removes characters in emoji-like code point ranges from a string and reports whether any were
 * removed. Empty or null input yields an empty string and false.
 */
package com.tencent.qqpinyin.util;

import android.support.v4.util.Pair;
import android.text.TextUtils;

public class EmojiStripper {

    /**
     *  从字符串中去掉 emoji 字符
     * @return True: 表示输入字符串中包含 emoji, 字符串本身已经过滤
     */
    public static Pair<String, Boolean> stripEmoji(String input) {

        if(TextUtils.isEmpty(input)) {
            return Pair.create("", false);
        }

        boolean stripped = false;
        int count = input.codePointCount(0, input.length());
        int start = input.offsetByCodePoints(0, 0);
        // end is the char index of the last code point, so the loop walks code points and steps
        // two chars past a surrogate pair. For a😀b, count is 3 and end is 3; the emoji at index 1
        // is dropped and i jumps to 3, giving ab with true.
        int end = input.offsetByCodePoints(0, count - 1);

        StringBuilder sb = new StringBuilder(input.length());
        int i = start;
        while(i <= end) {
            final int ch = input.codePointAt(i);
            if(!isEmojiCodePoint(ch)) {
                // The char cast loses nothing, since every code point from 0x10000 up is stripped.
                sb.append((char) ch);
            } else {
                stripped = true;
            }
            i += Character.isSupplementaryCodePoint(ch) ? 2 : 1;
        }

        return Pair.create(sb.toString(), stripped);
    }

    /**
     * 判断码点是否落在 emoji 字符可能分布的范围内
     *
     * @param codePoint 待判断的码点
     */
    private static boolean isEmojiCodePoint(final int codePoint) {
        // The ranges also cover spacing and format marks, private use, variation selectors and
        // every supplementary plane, so rare CJK extension characters are removed too.
        return (codePoint >= 0x2600 && codePoint <= 0x27BF) || (codePoint == 0x303D)
                || (codePoint == 0x2049) || (codePoint == 0x203C) || (codePoint >= 0x2000 && codePoint <= 0x200F)
                || (codePoint >= 0x2028 && codePoint <= 0x202f) || (codePoint == 0x205F) || (codePoint >= 0x2065 && codePoint <= 0x206F)
                || (codePoint >= 0x2100 && codePoint <= 0x214F) || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2bff) || (codePoint >= 0x2900 && codePoint <= 0x297F)
                || (codePoint >= 0x3200 && codePoint <= 0x32FF) || (codePoint >= 0xD800 && codePoint <= 0xDFFF)
                || (codePoint >= 0xE000 && codePoint <= 0xF8FF) || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || (codePoint >= 0x10000);
    }
}
