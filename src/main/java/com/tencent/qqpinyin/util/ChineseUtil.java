package com.tencent.qqpinyin.util;

/**
 * Character class checks: Chinese (CJK ideographs), digits, punctuation.
 */
public final class ChineseUtil {

    private ChineseUtil() {
    }

    /** A CJK unified ideograph, from the basic block or its extension A. */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    public static boolean isChineseChar(char c) {
        return isChinese(c);
    }

    /** The text holds at least one Chinese character. */
    public static boolean isChinese(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isChinese(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChineseText(CharSequence text) {
        return isChinese(text);
    }

    /** Every character is Chinese, and there is at least one. */
    public static boolean isAllChinese(CharSequence text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isChinese(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Holds something other than blanks. */
    public static boolean hasText(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    /** Only the digits 0-9, at least one of them. */
    public static boolean isDigitsOnly(CharSequence text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** A single punctuation mark, ASCII or full-width. */
    public static boolean isPunctuation(CharSequence text) {
        if (text == null || text.length() != 1) {
            return false;
        }
        int type = Character.getType(text.charAt(0));
        return type == Character.CONNECTOR_PUNCTUATION || type == Character.DASH_PUNCTUATION
                || type == Character.START_PUNCTUATION || type == Character.END_PUNCTUATION
                || type == Character.INITIAL_QUOTE_PUNCTUATION || type == Character.FINAL_QUOTE_PUNCTUATION
                || type == Character.OTHER_PUNCTUATION;
    }
}
