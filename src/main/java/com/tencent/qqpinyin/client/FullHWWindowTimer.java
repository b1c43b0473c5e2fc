/*
 * Delayed check that shows the popup held in mfullHWWin only once the keyboard and candidate views
 * are visible and attached to a window. When the countdown ends, onFinish either asks
 * showHWWindowWithTimer to try again with the same x and y, or, when the current keyboard's method
 * id is 34, places the popup by one-hand mode and screen orientation. It reads and clears the
 * mHWTimer field it shares with ViewManager, and onTick has no work.
 */
package com.tencent.qqpinyin.client;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.view.Gravity;

import com.tencent.qqpinyin.skin.platform.QSInputMgr;

class FullHWWindowTimer extends CountDownTimer {
    /**
     * Kept only so a retry can pass the same coordinates back to showHWWindowWithTimer.
     */
    final int x;
    final int y;
    final ViewManager viewManager;

    FullHWWindowTimer(ViewManager viewManager, long millisInFuture,
                      long countDownInterval, int x, int y) {
        super(millisInFuture, countDownInterval);
        this.viewManager = viewManager;
        this.x = x;
        this.y = y;
    }

    public void onFinish() {
        int[] pos = new int[2];
        if ((this.viewManager.mKeyboardView == null) || (!this.viewManager.mKeyboardView.isShown())
                || (!this.viewManager.mParams.getPlatform().isInputViewShown())
                || (this.viewManager.mKeyboardView.getWindowToken() == null)
                || (this.viewManager.mCandidateView.getWindowToken() == null)) {
            // Views not attached yet: restart the timer and try again
            if (this.viewManager.mHWTimer != null) {
                // The pending timer is cancelled and the field cleared before the retry, so the
                // retry starts from an empty mHWTimer slot.
                this.viewManager.mHWTimer.cancel();
                this.viewManager.mHWTimer = null;
            }
            this.viewManager.showHWWindowWithTimer(this.x, this.y);

        } else if ((this.viewManager.mCurKeyboard != null)
                && (this.viewManager.mCurKeyboard.getMethodId() == 34)) {
            // The handwriting button state is set before the popup is placed.
            this.viewManager.setHWBtnShow();
            this.viewManager.mKeyboardView.getLocationInWindow(pos);

            // The visible display frame of the keyboard view feeds the portrait vertical offset
            // below.
            Rect frame = new Rect();
            this.viewManager.mParams.getViewManager().getKeyboardView().getWindowVisibleDisplayFrame(frame);

            // In one-hand mode the popup is pinned to the candidate view's top-left corner with no
            // offset.
            if (OneHandManager.getIsOpen()) {

                this.viewManager.mfullHWWin.showAtLocation(this.viewManager.mParams
                                .getViewManager().getCandidateView(), Gravity.TOP
                                | Gravity.LEFT, 0, 0);
            } else if (this.viewManager.mViewContext.getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the popup is anchored to the bottom-left of the keyboard view.
                this.viewManager.mfullHWWin.showAtLocation(this.viewManager.mParams
                                .getViewManager().getKeyboardView(),
                        Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            } else {// 竖屏
                // The y offset is (1 + mFULLHWHScale) * candidate height - visible frame height;
                // for example, a scale of 0.5, a candidate height of 100 and a frame height of
                // 1000 give 150 - 1000 = -850.
                this.viewManager.mfullHWWin.showAtLocation(this.viewManager.mParams
                                .getViewManager().getCandidateView(), Gravity.TOP
                                | Gravity.LEFT, 0,
                        (int) ((1.0F + QSInputMgr.mFULLHWHScale)
                                * this.viewManager.mCandidateCtrl.getCandHeight() - frame
                                .height()));

            }
        }
    }

    public void onTick(long millisUntilFinished) {
    }
}
