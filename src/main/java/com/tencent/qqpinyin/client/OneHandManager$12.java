/*
 * Dismiss listener for the popup that holds the resize view. On close it allows moving again,
 * resets and saves the resize view, and restores the slide window. It then refreshes the HW views
 * for certain keyboards and restarts the transition animation timer.
 */
package com.tencent.qqpinyin.client;

import android.widget.PopupWindow;

class OneHandManager$12
  implements PopupWindow.OnDismissListener
{
  final OneHandManager this$0;

  OneHandManager$12(OneHandManager paramOneHandManager)
  {
    this.this$0 = paramOneHandManager;
  }

  public void onDismiss()
  {
    this.this$0.isAllowToMove = true;
    // Setting the direction to outside before save means no edge or corner stays selected once the
    // popup is gone.
    this.this$0.mOneHandResizeView.mPointDirection = OneHandManager$PointDirection.outside;
    this.this$0.mOneHandResizeView.save();
    // The slide window only comes back while one-hand mode is open and the full HW window is not
    // showing.
    if ((OneHandManager.isOpen) && (!this.this$0.mParams.getViewManager().isFullHWWinShow()))
      this.this$0.openSlideWin();
    // Method id 34 with a live but hidden full HW window re-initialises that window; method id 30
    // with no live full HW window re-adds the HW view; any other keyboard is left alone.
    if ((this.this$0.mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34) && (this.this$0.mParams.getViewManager().isFullHWWinAlive()) && (!this.this$0.mParams.getViewManager().isFullHWWinShow()))
      this.this$0.mParams.getViewManager().fullHWWinInit();
    else if ((this.this$0.mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 30) && (!this.this$0.mParams.getViewManager().isFullHWWinAlive()))
    {
      this.this$0.mParams.getViewManager().removeHWView();
      this.this$0.mParams.getViewManager().addHWView(this.this$0.mParams.getKeyboardMgr().getCurrentKeyboard());
    }
    this.this$0.startTransAnimationTimerTask();
  }
}
