/*
 * Home-button callback for the alpha view: a short press and a long press both hide the alpha
 * window and stop the view's home watcher.
 */
package com.tencent.qqpinyin.client;

import com.tencent.qqpinyin.activity.HomeListener$OnHomePressedListener;

class OneHandManager$AlphaView$1
  implements HomeListener$OnHomePressedListener
{
  final OneHandManager$AlphaView this$1;
  final OneHandManager val$this$0;

  OneHandManager$AlphaView$1(OneHandManager$AlphaView paramAlphaView, OneHandManager paramOneHandManager)
  {
    this.this$1 = paramAlphaView;
    this.val$this$0 = paramOneHandManager;
  }

  public void onHomeLongPressed()
  {
    OneHandManager.hideAlphaWin();
    // This stop pairs with the startWatch call in the alpha view's constructor.
    this.this$1.mHomeWatcher.stopWatch();
  }

  public void onHomePressed()
  {
    OneHandManager.hideAlphaWin();
    this.this$1.mHomeWatcher.stopWatch();
  }
}
