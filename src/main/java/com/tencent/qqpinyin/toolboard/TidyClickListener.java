/*
 * Handles the two buttons of the panel's tidy popup. Cancel only closes the popups. Tidy also
 * switches to the tab at index 1, then posts TidyRunnable with this listener's mode after a 500 ms
 * delay.
 */
package com.tencent.qqpinyin.toolboard;

import android.os.Handler;
import android.view.View;

import com.tencent.qqpinyin.R;

final class TidyClickListener implements View.OnClickListener {
    final ExpressionPanel panel;
    final int viewIndex;
    final int mode;

    TidyClickListener(ExpressionPanel panel, int mode) {
        this.panel = panel;
        // Fixed at 1 for every mode, so tidy always opens the second entry of tabViews.
        this.viewIndex = 1;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_exp_fav_cancel:
            panel.hideAllPopups();
            panel.tidyPopup.dismiss();
            break;
        case R.id.tv_exp_fav_tidy:
            panel.tidyPopup.dismiss();
            panel.hideAllPopups();
            View bottomTab = panel.tabViews.get(viewIndex);
            bottomTab.performClick();
            // The delay lets the tab click take effect before TidyRunnable reads the current item.
            // The Handler is bound to the calling thread's looper.
            new Handler().postDelayed(new TidyRunnable(this), 500L);
            break;
        default:
            break;
        }
    }
}
