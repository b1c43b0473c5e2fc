/*
 * Runnable that, when run, calls openOrUpdateWin on the abnormity manager reached through the
 * owning OneHandManager's parameters.
 */
package com.tencent.qqpinyin.client;

class OneHandManager$1
  implements Runnable
{
  final OneHandManager this$0;

  OneHandManager$1(OneHandManager paramOneHandManager)
  {
    this.this$0 = paramOneHandManager;
  }

  public void run()
  {
    this.this$0.mParams.getAbnormityManager().openOrUpdateWin();
  }
}
