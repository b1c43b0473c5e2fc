/*
 * Runnable that marks a blur pass as running by setting isBlurRun, then sends a what-4 message to
 * mOneHandHandler 250 ms later.
 */
package com.tencent.qqpinyin.client;

import android.os.Message;

class OneHandManager$7
  implements Runnable
{
  final OneHandManager this$0;

  OneHandManager$7(OneHandManager paramOneHandManager)
  {
    this.this$0 = paramOneHandManager;
  }

  public void run()
  {
    this.this$0.isBlurRun = true;
    Message localMessage = new Message();
    localMessage.what = 4;
    this.this$0.mOneHandHandler.sendMessageDelayed(localMessage, 250L);
  }
}
