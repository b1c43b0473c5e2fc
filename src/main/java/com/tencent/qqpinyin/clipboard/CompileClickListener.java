/*
 * Switches the owning dialog to its edit view on tap, first sending a settings broadcast with code
 * 74 through the dialog's context.
 */
package com.tencent.qqpinyin.clipboard;

import android.view.View;

import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;

final class CompileClickListener implements View.OnClickListener {
    final ClipEditDialog dialog;

    CompileClickListener(ClipEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SettingProcessBroadcastReceiver.sendSettingBroadcast(dialog.context, 74);
        dialog.startEditing();
    }
}
