/*
 * Delayed check that shows the popup held in mHWWin over the candidate view once that view is
 * visible and attached. When it finishes, it asks showHalfHWWindowWithTimer to try again with the
 * same x and y, or shows the popup if the current keyboard's method id is 30, placing it one way
 * in portrait and another way in landscape.
 */
package com.tencent.qqpinyin.client;

import android.content.res.Configuration;
import android.os.CountDownTimer;

import com.tencent.qqpinyin.settings.ConfigSetting;

class HalfHWWindowTimer extends CountDownTimer
{
  /**
   * The requested popup position, used both for placement and for retries.
   */
  final int x;
  final int y;
  final ViewManager viewManager;

  HalfHWWindowTimer(ViewManager viewManager, long millisInFuture, long countDownInterval, int x, int y)
  {
    super(millisInFuture, countDownInterval);
    this.viewManager = viewManager;
    this.x = x;
    this.y = y;
  }

  public void onFinish()
  {
      if ((this.viewManager.mCandidateView == null)
              || (!this.viewManager.mCandidateView.isShown())
              || (!this.viewManager.mParams.getPlatform().isInputViewShown())
              || (this.viewManager.mCandidateView.getWindowToken() == null))
      {
          // Candidate view not ready yet: restart the timer and try again
          if (this.viewManager.mHWTimer != null)
          {
              // The shared timer is cancelled and the field cleared before the retry.
              this.viewManager.mHWTimer.cancel();
              this.viewManager.mHWTimer = null;
          }
          this.viewManager.showHalfHWWindowWithTimer(this.x, this.y);
      }
      else if (this.viewManager.mCurKeyboard != null
              && this.viewManager.mCurKeyboard.getMethodId() == 30)
      {
          // The orientation decides both the gravity and how x and y are applied.
          boolean isPortrait = this.viewManager.mViewContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
          if (isPortrait)
          {
              // The popup is shown only when it exists and is not already showing, so a repeat
              // call has no effect.
              if ((this.viewManager.mHWWin != null) && (!this.viewManager.mHWWin.isShowing())){
                  // With gravity 51, x is shifted by the configured left adjustment and y is used
                  // unchanged.
                  this.viewManager.mHWWin.showAtLocation(this.viewManager.mCandidateView, 51, this.x + ConfigSetting.getInstance().getAdjustLocationLeft(), this.y);
              }
          } else {
              // The same guard applies in landscape, written as an early return.
              if ((this.viewManager.mHWWin == null) || (this.viewManager.mHWWin.isShowing())){
                  return;
              }
              // With gravity 83, y is measured from the candidate height; for example, a height of
              // 120 and y of 40 give 80.
              this.viewManager.mHWWin.showAtLocation(this.viewManager.mCandidateView, 83, this.x, (int)(this.viewManager.mCandidateCtrl.getCandHeight() - this.y));
          }
      }

  }

  public void onTick(long millisUntilFinished)
  {
  }
}
