/*
 * Countdown that runs a long-press action once the full delay elapses; ticks are ignored, so only
 * expiry matters.
 */
package com.tencent.qqpinyin.msghandler;

import android.os.CountDownTimer;

public class QSButtonTimer
  extends CountDownTimer
{
  private boolean mFinish;
  private IQSLongPress mLongPress;
  
  public QSButtonTimer(long millisInFuture, long countDownInterval, IQSLongPress longPress)
  {
    super(millisInFuture, countDownInterval);
    this.mLongPress = longPress;
  }
  
  public void onFinish()
  {
    this.mLongPress.doExecute();
  }
  
  public void onTick(long millisUntilFinished) {}
}
