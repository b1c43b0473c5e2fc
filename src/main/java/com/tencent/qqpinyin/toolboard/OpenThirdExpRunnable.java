/*
 * Opens the third-party expression list activity, using the panel's context.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Intent;

import com.tencent.qqpinyin.activity.ThirdExpListActivity;

final class OpenThirdExpRunnable implements Runnable {
    final ExpressionPanel panel;

    OpenThirdExpRunnable(ExpressionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        Intent intent = new Intent(panel.context, ThirdExpListActivity.class);
        // NEW_TASK lets startActivity work from a non-Activity context, and CLEAR_TOP reuses an
        // existing ThirdExpListActivity by finishing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        panel.context.startActivity(intent);
    }
}
