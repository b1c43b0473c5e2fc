/*
 * Handler that ignores the message's contents: any message delivered to it makes the owning
 * OneHandManager call openResizeWindow.
 */
package com.tencent.qqpinyin.client;

import android.os.Handler;
import android.os.Message;

class OneHandManager$11 extends Handler
{
  final OneHandManager this$0;

  OneHandManager$11(OneHandManager paramOneHandManager)
  {
    this.this$0 = paramOneHandManager;
  }

  public void handleMessage(Message paramMessage)
  {
    this.this$0.openResizeWindow();
  }
}
