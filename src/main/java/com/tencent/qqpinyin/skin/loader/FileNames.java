/*
 * Constant file names for fold layouts. KeyboardUtils implements this interface so it can use them
 * unqualified, and its getFoldFile indexes the arrays by a display mode value.
 */
package com.tencent.qqpinyin.skin.loader;

public interface FileNames {
    /**
     * Three-entry lists are ordered 0 merge, 1 split digit then char, 2 split char then digit, so
     * an index must stay within 0..2.
     */
    static final String[] enFoldMerge = new String[] {
        "en_9_fold_merge.xml",
        "en_9_fold_split_digit_char.xml",
        "en_9_fold_split_char_digit.xml",
    };
    static final String[] pyFoldMerge = new String[] {
            "py_9_fold_merge.xml",
            "py_9_fold_split_digit_char.xml",
            "py_9_fold_split_char_digit.xml",
    };
    static final String[] bhFoldMerge = new String[] {
            "bh_fold_merge.xml",
            "bh_fold_split_digit_char.xml",
            "bh_fold_split_char_digit.xml",
    };

    /**
     * Two-entry lists are ordered 0 merge, 1 split, so only indexes 0 and 1 are valid.
     */
    static final String[] en26FoldMerge = new String[] {
            "en_26_fold_merge.xml",
            "en_26_fold_split.xml",
    };
    static final String[] py26FoldMerge = new String[] {
            "py_26_fold_merge.xml",
            "py_26_fold_split.xml",
    };
    static final String[] wubiFoldMerge = new String[] {
            "wubi_fold_merge.xml",
            "wubi_fold_split.xml",
    };
    static final String[] shuangpinFoldMerge = new String[] {
            "shuangpin_fold_merge.xml",
            "shuangpin_fold_split.xml",
    };
    /**
     * The suffix lists follow the same order as the three-entry and two-entry file lists.
     */
    static final String[] splitSuffixes = new String[] {
            "_m",
            "_s_d_c",
            "_s_c_d",
    };
    static final String[] foldSuffixes = new String[] {
            "_m",
            "_s",
    };

}
