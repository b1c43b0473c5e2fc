/*
 * Dismiss listener for the slide window. It clears the window's references and, on old platforms,
 * schedules the window to open again.
 */
package com.tencent.qqpinyin.client;

import android.os.Build;
import android.os.Message;
import android.widget.PopupWindow;

class OneHandManager$5
  implements PopupWindow.OnDismissListener
{
  final OneHandManager this$0;

  OneHandManager$5(OneHandManager paramOneHandManager)
  {
    this.this$0 = paramOneHandManager;
  }

  public void onDismiss()
  {
    // Below API level 11, unless isHide was set for this dismissal, a what-1 message goes to
    // mOneHandHandler after 80 ms.
    if ((Build.VERSION.SDK_INT < 11) && (!OneHandManager.isHide))
    {
      Message localMessage = new Message();
      localMessage.what = 1;
      this.this$0.mOneHandHandler.sendMessageDelayed(localMessage, 80L);
    }
    // isHide is reset here, so it applies to one dismissal only.
    OneHandManager.isHide = false;
    if (this.this$0.mSlideView != null)
      this.this$0.mSlideView.stopTransAnimationTimerTask();
    // With both references nulled, the next open has to build a new slide view and window.
    this.this$0.mSlideView = null;
    OneHandManager.mSlideWin = null;
  }
}
