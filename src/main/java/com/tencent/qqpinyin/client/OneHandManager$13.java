/*
 * Key listener that hides the one-hand window on any key and returns true, so the key event is
 * consumed and goes no further.
 */
package com.tencent.qqpinyin.client;

import android.view.KeyEvent;
import android.view.View;

class OneHandManager$13
  implements View.OnKeyListener
{
  final OneHandManager this$0;

  OneHandManager$13(OneHandManager paramOneHandManager)
  {
    this.this$0 = paramOneHandManager;
  }

  public boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
  {
    OneHandManager.hideWindow();
    return true;
  }
}
