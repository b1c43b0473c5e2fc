package com.tencent.qqpinyin.activity;

import android.view.View;

/**
 * A tap on the import result closes it, and with it the guide.
 */
final class CompleteDialogClickListener implements View.OnClickListener {
    private final GuideFutureActivity activity;

    CompleteDialogClickListener(GuideFutureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.completeDialog.dismiss();
        activity.finish();
    }
}
