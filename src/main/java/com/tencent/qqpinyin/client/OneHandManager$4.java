/*
 * Count-down timer that, when it ends, sets up the one-hand layout, but only once the keyboard
 * view is shown and attached to a window and the input view is visible. Otherwise it cancels and
 * forgets itself and calls showWindowLaterTimer to try again.
 */
package com.tencent.qqpinyin.client;

import android.os.CountDownTimer;

class OneHandManager$4 extends CountDownTimer
{
  final OneHandManager this$0;

  OneHandManager$4(OneHandManager paramOneHandManager, long paramLong1, long paramLong2)
  {
    super(paramLong1, paramLong2);
    this.this$0 = paramOneHandManager;
  }

  public void onFinish()
  {
    // The keyboard view is null-checked first, so the isShown and getWindowToken calls after it
    // cannot throw.
    if ((this.this$0.mParams.getViewManager().getKeyboardView() != null) && (this.this$0.mParams.getViewManager().getKeyboardView().isShown()) && (this.this$0.mParams.getPlatform().isInputViewShown()) && (this.this$0.mParams.getViewManager().getKeyboardView().getWindowToken() != null))
    {
      this.this$0.mParams.getAbnormityManager().initOneHandAbnormity();
      this.this$0.mParams.getViewManager().getInputView().update();
      this.this$0.initialize();
    }
    else
    {
      // Keyboard view not attached yet: retry later
      if (this.this$0.mWindowTimer != null)
      {
        // The timer is cancelled and its reference cleared before the retry is scheduled.
        this.this$0.mWindowTimer.cancel();
        this.this$0.mWindowTimer = null;
      }
      this.this$0.showWindowLaterTimer();
    }
  }

  /**
   * Ticks are ignored; only the end of the countdown matters.
   */
  public void onTick(long paramLong)
  {
  }
}
