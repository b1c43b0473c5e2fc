package com.tencent.qqpinyin.clipboard;

/**
 * Decides which copied texts the clipboard keeps: blank copies (only spaces or line breaks) are
 * left out.
 */
public class ClipboardFilter {

    public static boolean isFiltered(String text) {
        return ClipEditDialog.isBlank(text);
    }
}
