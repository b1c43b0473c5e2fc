/*
 * Timer task that sends a what-1 message to the slide view's mTransAnimationHandler each time it
 * fires, moving the work onto that handler's thread.
 */
package com.tencent.qqpinyin.client;

import android.os.Message;

import java.util.TimerTask;

class OneHandManager$SlideView$1 extends TimerTask
{
  final OneHandManager$SlideView this$1;

  OneHandManager$SlideView$1(OneHandManager$SlideView paramSlideView)
  {
    this.this$1 = paramSlideView;
  }

  public void run()
  {
    Message localMessage = new Message();
    localMessage.what = 1;
    this.this$1.mTransAnimationHandler.sendMessage(localMessage);
  }
}
