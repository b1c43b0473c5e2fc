/*
 * Dismiss listener for the alpha popup. It stores the slider's alpha in the settings. It then
 * reopens the slide window and refreshes the HW views under the same conditions as the resize
 * popup's listener.
 */
package com.tencent.qqpinyin.client;

import android.widget.PopupWindow;

import com.tencent.qqpinyin.settings.ConfigSetting;

class OneHandManager$3
  implements PopupWindow.OnDismissListener
{
  final OneHandManager this$0;

  OneHandManager$3(OneHandManager paramOneHandManager)
  {
    this.this$0 = paramOneHandManager;
  }

  public void onDismiss()
  {
    // Persist the alpha chosen on the slider, if it was moved
    if (this.this$0.moveAlpha != 0.0F)
    {
      // Stored as tenths: a moveAlpha of 0.6 rounds to 6. Zero means the slider was never touched,
      // since it never yields less than 0.2.
      ConfigSetting.getInstance().setOneHandAlpha(Math.round(10.0F * this.this$0.moveAlpha));
      // Only a stored value of exactly 9 is flagged as the default alpha; any other value clears
      // the flag.
      if (Math.round(10.0F * this.this$0.moveAlpha) == 9)
        ConfigSetting.getInstance().setDefaultOneHandAlpha(true);
      else
        ConfigSetting.getInstance().setDefaultOneHandAlpha(false);
    }
    if ((OneHandManager.isOpen) && (!this.this$0.mParams.getViewManager().isFullHWWinShow()))
      this.this$0.openSlideWin();
    // Only method ids 34 and 30 need a view refresh here; other keyboards are left as they are.
    if ((this.this$0.mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34) && (this.this$0.mParams.getViewManager().isFullHWWinAlive()) && (!this.this$0.mParams.getViewManager().isFullHWWinShow()))
      this.this$0.mParams.getViewManager().fullHWWinInit();
    else if ((this.this$0.mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 30) && (!this.this$0.mParams.getViewManager().isFullHWWinAlive()))
    {
      this.this$0.mParams.getViewManager().removeHWView();
      this.this$0.mParams.getViewManager().addHWView(this.this$0.mParams.getKeyboardMgr().getCurrentKeyboard());
    }
  }
}
