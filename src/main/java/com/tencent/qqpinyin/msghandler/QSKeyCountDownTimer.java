/*
 * Long-press countdown that runs its action on expiry and, when interception is on, records that
 * the press became a hold. isLongPressHold lets the caller tell a finished long press from a short
 * tap. setlongPress swaps the action and clears the hold flag, so a reused timer starts fresh.
 */
package com.tencent.qqpinyin.msghandler;

import android.os.CountDownTimer;

public class QSKeyCountDownTimer
  extends CountDownTimer
{
  IQSLongPress mLongPress;
  private boolean mIsInterceptionMsg;
  private boolean mIsLongPressHold;
  
  public QSKeyCountDownTimer(long millisInFuture, long countDownInterval, IQSLongPress longPress)
  {
    super(millisInFuture, countDownInterval);
    this.mLongPress = longPress;
    this.mIsLongPressHold = false;
    this.mIsInterceptionMsg = false;
  }
  
  public boolean isInterceptionMsg()
  {
    return this.mIsInterceptionMsg;
  }
  
  public boolean isLongPressHold()
  {
    return this.mIsLongPressHold;
  }
  
  public void onFinish()
  {
    if (this.mLongPress != null)
    {
      this.mLongPress.doExecute();
      if (this.mIsInterceptionMsg) {
        // Set only after doExecute returns, and only while interception is on.
        this.mIsLongPressHold = true;
      }
    }
  }
  
  /**
   * Not a CountDownTimer callback: callers invoke it to end the action, and it does not cancel the
   * countdown.
   */
  public void onStop()
  {
    if (this.mLongPress != null) {
      this.mLongPress.stop();
    }
  }
  
  public void onTick(long millisUntilFinished) {}
  
  public void setInterceptionMsg(boolean interceptionMsg)
  {
    this.mIsInterceptionMsg = interceptionMsg;
  }
  
  public void setLongPressHold(boolean longPressHold)
  {
    this.mIsLongPressHold = longPressHold;
  }
  
  public void setlongPress(IQSLongPress longPress)
  {
    this.mLongPress = longPress;
    this.mIsLongPressHold = false;
  }
}
