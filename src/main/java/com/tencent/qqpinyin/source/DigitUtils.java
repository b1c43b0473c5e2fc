/*
 * Tests whether a code point is an ASCII digit '0' to '9'; digits from other scripts return false.
 */
package com.tencent.qqpinyin.source;

/**
 * 数字工具
 * 用于判断值是否是数字
 *
 */
public class DigitUtils {

    public static boolean isDigit(int value) {
        return value >= '0' && value <= '9';
    }


}
