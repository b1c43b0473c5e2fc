package com.tencent.qqpinyin.quickphrase;

/**
 * Implemented by the activity that shows QuickPhraseBottomDialogFragment.
 */
public interface QuickPhraseActionListener {

    /** The user chose "delete all" in the bottom sheet. */
    void onDeleteAll();
}
