package com.tencent.qqpinyin.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.R;

/**
 * Result of the contact import started from the guide (see ContactImportTask): arg1 -1 and -2
 * are progress; anything else ends the import, and a positive arg2 (the imported count) means
 * it succeeded.
 */
final class ImportContactHandler extends Handler {
    private final GuideFutureActivity activity;

    ImportContactHandler(GuideFutureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == -1 || msg.arg1 == -2 || activity.isFinishing()) {
            return;
        }
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        boolean success = msg.arg1 > 0 && msg.arg2 > 0;
        GuideFutureActivity.showImportCompleteDialog(activity, success
                ? R.drawable.guide_import_contact_success : R.drawable.guide_import_contact_fail);
    }
}
