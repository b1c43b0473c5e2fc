package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;

/**
 * Backing out of the import result closes the guide as well.
 */
final class CompleteDialogCancelListener implements DialogInterface.OnCancelListener {
    private final GuideFutureActivity activity;

    CompleteDialogCancelListener(GuideFutureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
