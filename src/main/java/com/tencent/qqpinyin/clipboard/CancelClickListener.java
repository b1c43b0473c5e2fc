/*
 * Dismisses the owning edit dialog on tap, so no edited item is built and no callback runs.
 */
package com.tencent.qqpinyin.clipboard;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final ClipEditDialog dialog;

    CancelClickListener(ClipEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
