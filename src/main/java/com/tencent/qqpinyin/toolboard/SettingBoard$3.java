/*
 * Handles a tap on a setting item: in set-to-top mode it toggles that board's toolbar button,
 * otherwise it opens the board mapped from the current page and the tapped view id.
 */
package com.tencent.qqpinyin.toolboard;

import android.view.View;

class SettingBoard$3 implements View.OnClickListener {
    final SettingBoard this$0;

    SettingBoard$3(SettingBoard settingboard) {
        this.this$0 = settingboard;
    }

    public void onClick(View v) {
        if (this.this$0.sIsToSet) {
            this.this$0.setToTop(v);
            return;
        }
        // Leaving through an item clears the manager's setting-board flag and shows the candidate
        // close button again.
        if (ToolboardManager.isSettingBoard()) {
            ToolboardManager.setSettingBoard(false);
            this.this$0.mQSParam.getViewManager().getCandidateCtrl().setCloseBtnShow(true);
            this.this$0.mQSParam.getViewManager().getCandidateView().invalidate();
        }
        if (this.this$0.toolbarView != null) {
            this.this$0.toolbarView.setSelectedColor();
            this.this$0.toolbarView.updateSelectedColor(this.this$0.getBoardId(this.this$0.mPagePos, v.getId()));
        }
        this.this$0.mToolboardManager.switchBoard(this.this$0.getBoardId(this.this$0.mPagePos, v.getId()));
    }
}
