/*
 * Dismisses the owning dialog on tap, the same as the cancel listener, and calls no callback.
 */
package com.tencent.qqpinyin.clipboard;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final ClipEditDialog dialog;

    CloseClickListener(ClipEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
