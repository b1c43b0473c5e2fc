/*
 * Passes the dialog's original item to the callback on tap; without a callback nothing happens,
 * and the dialog is not dismissed.
 */
package com.tencent.qqpinyin.clipboard;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
    final ClipEditDialog dialog;

    DeleteClickListener(ClipEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.callback != null) {
            dialog.callback.onDeleteConfirmed(dialog.item);
        }
    }
}
