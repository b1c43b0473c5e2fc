/*
 * Key listener that hides the alpha window on any key but returns false, so the event still
 * reaches other handlers.
 */
package com.tencent.qqpinyin.client;

import android.view.KeyEvent;
import android.view.View;

class OneHandManager$2
  implements View.OnKeyListener
{
  final OneHandManager this$0;

  OneHandManager$2(OneHandManager paramOneHandManager)
  {
    this.this$0 = paramOneHandManager;
  }

  public boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
  {
    OneHandManager.hideAlphaWin();
    return false;
  }
}
