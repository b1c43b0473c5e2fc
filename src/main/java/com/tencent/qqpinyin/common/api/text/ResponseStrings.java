package com.tencent.qqpinyin.common.api.text;

/**
 * Server reply texts made ready to show: a missing value or a literal "null" becomes "", and
 * surrounding white space is dropped.
 */
public final class ResponseStrings {

    private ResponseStrings() {
    }

    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim();
        return "null".equalsIgnoreCase(trimmed) ? "" : trimmed;
    }
}
