/*
 * Confirm handler of the add-symbol dialog: input that is neither null nor empty goes at the end
 * of the activity's symbol list and the grid is redrawn. Other input closes the dialog without any
 * change.
 */
package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.tencent.qqpinyin.settings.EditDialog;

/**
 * Adds the typed symbol at the end of the list.
 */
final class AddConfirmListener implements DialogInterface.OnClickListener {
    private final SymbolListActivity activity;
    private final EditDialog dialog;

    AddConfirmListener(SymbolListActivity activity, EditDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        String text = dialog.getInputText();
        if (!TextUtils.isEmpty(text)) {
            activity.symbols.add(text);
            activity.refreshGrid();
        }
    }
}
