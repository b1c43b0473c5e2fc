package com.tencent.qqpinyin.widget;

/**
 * A screen that deletes the chosen items once the user confirms in
 * {@link DeleteConfirmBottomDialogFragment}.
 */
public interface OnDeleteConfirmListener {
    void confirmDelete();
}
