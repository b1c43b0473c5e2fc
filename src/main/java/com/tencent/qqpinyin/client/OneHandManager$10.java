/*
 * Timer task that clears the owner's mTimerRunning flag, then sends a what-1 message to mHandler
 * so the follow-up work runs on that handler's looper thread instead of the timer thread.
 */
package com.tencent.qqpinyin.client;

import android.os.Message;

import java.util.TimerTask;

class OneHandManager$10 extends TimerTask
{
  final OneHandManager this$0;

  OneHandManager$10(OneHandManager paramOneHandManager)
  {
    this.this$0 = paramOneHandManager;
  }

  public void run()
  {
    this.this$0.mTimerRunning = false;
    Message localMessage = new Message();
    localMessage.what = 1;
    this.this$0.mHandler.sendMessage(localMessage);
  }
}
