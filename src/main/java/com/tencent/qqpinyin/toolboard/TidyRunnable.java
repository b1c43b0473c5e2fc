/*
 * Runs after the delayed tab switch and starts the tidy action on the current expression tab, but
 * only when its type matches the listener's mode.
 */
package com.tencent.qqpinyin.toolboard;

import com.tencent.qqpinyin.expression.BaseExpressionController;
import com.tencent.qqpinyin.expression.ThirdFavoriteTab;
import com.tencent.qqpinyin.expression.YanFavoriteTab;

final class TidyRunnable implements Runnable {
    final TidyClickListener listener;

    TidyRunnable(TidyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Read when the runnable runs, not when it is posted, so it reflects the tab chosen by the
        // preceding performClick.
        BaseExpressionController currentTab = listener.panel.expManager.getCurrentItem();
        // Mode 1 expects a YanFavoriteTab and mode 3 a ThirdFavoriteTab. Any other mode, or a tab
        // of another type, does nothing.
        if (1 == listener.mode) {
            if (currentTab != null && currentTab instanceof YanFavoriteTab) {
                ((YanFavoriteTab)currentTab).applyAction(1, null, null);
            }
        } else if (3 == listener.mode) {
            if (currentTab != null && currentTab instanceof ThirdFavoriteTab) {
                ((ThirdFavoriteTab)currentTab).onTipsConfirm(1, null);
            }
        }
    }
}
