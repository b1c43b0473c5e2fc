/*
 * Positive-button handler of the symbol edit dialog. It reads the dialog's text, writes it into
 * the activity's symbol list at the selected index and redraws the grid.
 */
package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.tencent.qqpinyin.settings.EditDialog;

/**
 * Replaces the selected symbol with the typed one.
 */
final class EditConfirmListener implements DialogInterface.OnClickListener {
    private final SymbolListActivity activity;
    private final EditDialog dialog;

    EditConfirmListener(SymbolListActivity activity, EditDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        String text = dialog.getInputText();
        int index = activity.selectedIndex;
        // An empty entry, or an index outside the list such as a negative one, leaves the list and
        // the grid unchanged.
        if (!TextUtils.isEmpty(text) && index >= 0 && index < activity.symbols.size()) {
            activity.symbols.set(index, text);
            activity.refreshGrid();
        }
    }
}
