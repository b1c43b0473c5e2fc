/*
 * Count-down timer that builds the blur bitmap once both the candidate view and the keyboard view
 * are shown and attached to a window. If either is not, it cancels itself and schedules a new
 * attempt with the same refresh flag.
 */
package com.tencent.qqpinyin.client;

import android.os.CountDownTimer;

class OneHandManager$8 extends CountDownTimer
{
  final OneHandManager this$0;
  /**
   * Refresh flag passed unchanged either to initBlurBmp or to the retry, so a retry keeps the
   * caller's choice.
   */
  final boolean isRefresh;

  OneHandManager$8(OneHandManager paramOneHandManager, long paramLong1, long paramLong2, boolean paramBoolean)
  {
    super(paramLong1, paramLong2);
    this.this$0 = paramOneHandManager;
    this.isRefresh = paramBoolean;
  }

  public void onFinish()
  {
    // Each view is null-checked before its isShown and window-token checks, so none of these calls
    // can throw.
    if ((this.this$0.mParams.getViewManager().getCandidateView() != null) && (this.this$0.mParams.getViewManager().getKeyboardView() != null) && (this.this$0.mParams.getViewManager().getCandidateView().isShown()) && (this.this$0.mParams.getViewManager().getCandidateView().getWindowToken() != null) && (this.this$0.mParams.getViewManager().getKeyboardView().isShown()) && (this.this$0.mParams.getViewManager().getKeyboardView().getWindowToken() != null))
      this.this$0.initBlurBmp(isRefresh);
    else
    {
      // Views not attached yet: retry later
      if (this.this$0.mBlurWindowTimer != null)
      {
        this.this$0.mBlurWindowTimer.cancel();
        this.this$0.mBlurWindowTimer = null;
      }
      this.this$0.initBlurWindowLaterTimer(isRefresh);
    }
  }

  public void onTick(long paramLong)
  {
  }
}
