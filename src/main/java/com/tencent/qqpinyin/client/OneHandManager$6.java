/*
 * Count-down timer that, when it ends, updates the slide window once the candidate view is shown
 * and attached to a window and the input view is visible. Otherwise it cancels itself and calls
 * showWindowWithTimer to try again.
 */
package com.tencent.qqpinyin.client;

import android.os.CountDownTimer;

class OneHandManager$6 extends CountDownTimer
{
  final OneHandManager this$0;

  OneHandManager$6(OneHandManager paramOneHandManager, long paramLong1, long paramLong2)
  {
    super(paramLong1, paramLong2);
    this.this$0 = paramOneHandManager;
  }

  public void onFinish()
  {
    // The null check comes first so the isShown and getWindowToken calls cannot throw.
    if ((this.this$0.mParams.getViewManager().getCandidateView() != null) && (this.this$0.mParams.getViewManager().getCandidateView().isShown()) && (this.this$0.mParams.getPlatform().isInputViewShown()) && (this.this$0.mParams.getViewManager().getCandidateView().getWindowToken() != null))
      this.this$0.updateSlideWin();
    else
    {
      // Candidate view not attached yet: retry later
      if (this.this$0.mSlideTimer != null)
      {
        this.this$0.mSlideTimer.cancel();
        this.this$0.mSlideTimer = null;
      }
      this.this$0.showWindowWithTimer();
    }
  }

  /**
   * Empty, because only the end of the countdown is used.
   */
  public void onTick(long paramLong)
  {
  }
}
