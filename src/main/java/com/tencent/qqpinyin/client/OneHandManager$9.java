/*
 * Handler that dispatches messages by their what code. Code 1 opens the slide window, 2 updates
 * the composition view, 3 dismisses the toolboard and reinitialises, 4 applies the blur bitmap,
 * and 6 moves or saves the floating icon. Other codes are ignored.
 */
package com.tencent.qqpinyin.client;

import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.toolboard.ToolboardManager;

class OneHandManager$9 extends Handler
{
  final OneHandManager this$0;

  OneHandManager$9(OneHandManager paramOneHandManager)
  {
    this.this$0 = paramOneHandManager;
  }

  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 1:
      // Nothing happens when the window is already showing.
      if (!OneHandManager.isWindowShow())
      {
        this.this$0.openSlideWin();
        // If the window still did not open while method id 34 is active, the full HW window is
        // hidden and initialised again.
        if ((!OneHandManager.isWindowShow()) && (this.this$0.mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34))
        {
          this.this$0.mParams.getViewManager().hideFullHWWin();
          this.this$0.mParams.getViewManager().fullHWWinInit();
        }
      }
      break;
    case 2:
      this.this$0.mParams.getViewManager().updateComp(this.this$0.mParams.getComposeMgr().getActiveCompose());
      break;
    case 3:
      ToolboardManager.dismissBoard();
      this.this$0.init();
      break;
    case 4:
      this.this$0.setBlurBmp();
      // The blur-running flag is cleared only after the bitmap has been set.
      this.this$0.isBlurRun = false;
      break;
    case 6:
      // Guards against a missing parameter set, keyboard manager or keyboard, which would make the
      // method-id checks throw.
      if ((this.this$0.mParams != null) && (this.this$0.mParams.getKeyboardMgr() != null) && (this.this$0.mParams.getKeyboardMgr().getCurrentKeyboard() != null))
      {
        // arg1 1 only repositions the slide window, and its break skips saving the icon position.
        if (paramMessage.arg1 == 1)
        {
          this.this$0.updateSlideWinLocation();
          if (this.this$0.mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 30)
            this.this$0.mParams.getViewManager().addHWView(this.this$0.mParams.getKeyboardMgr().getCurrentKeyboard());
          break;
        }
        // arg1 4 snaps the icon to the right screen edge, 3 to the left one
        if (paramMessage.arg1 == 4)
          this.this$0.mIconLocation.x = ((int)(this.this$0.screenWidth - 0.2F * this.this$0.kvWidth));
        else if (paramMessage.arg1 == 3)
          this.this$0.mIconLocation.x = 0;
        // Other arg1 values keep the current x but still save both coordinates. For example, with
        // screenWidth 1080 and kvWidth 1000, arg1 4 sets x to 880, which leaves room for the
        // icon's 200-pixel width.
        ConfigSetting.getInstance().setOneHandIconX(this.this$0.mIconLocation.x);
        ConfigSetting.getInstance().setOneHandIconY(this.this$0.mIconLocation.y);
        ConfigSetting.getInstance().writeBack();
        // The window is placed at the saved spot and sized to a fifth of the keyboard view's width
        // and height.
        if (OneHandManager.mSlideWin != null)
          OneHandManager.mSlideWin.update(this.this$0.mIconLocation.x, this.this$0.mIconLocation.y, (int)(0.2F * this.this$0.kvWidth), (int)(0.2F * this.this$0.kvHeight));
        // Method id 30 drops the HW view here, whereas the arg1 1 path adds it.
        if (this.this$0.mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 30)
          this.this$0.mParams.getViewManager().removeHWView();
      }
      break;
    default:
      break;
    }
  }
}
