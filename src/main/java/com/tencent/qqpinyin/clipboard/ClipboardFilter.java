package com.tencent.qqpinyin.clipboard;

/**
 * Decides which copied texts the clipboard keeps: blank texts and texts that cannot be synced are
 * left out.
 */
public class ClipboardFilter {

    public static boolean isFiltered(String text) {
        return ClipEditDialog.isBlank(text) || FullScreenLocalClipFragment.hasInvalidXmlChar(text);
    }
}
