/*
 * Holds a list of custom renders that starts empty. onTick empties the list and sets it to null,
 * so every later onTick does nothing.
 */
package com.tencent.qqpinyin.skin.core;

import com.tencent.qqpinyin.skin.interfaces.CustomRenderManager;
import com.tencent.qqpinyin.skin.interfaces.IQSCustomRender;

import java.util.ArrayList;
import java.util.List;

public final class CustomRenderList
  implements CustomRenderManager
{
  protected List<IQSCustomRender> customRenders = new ArrayList();
  
  @Override
  public final void onTick()
  {
    if (this.customRenders != null)
    {
      this.customRenders.clear();
      this.customRenders = null;
    }
  }
}
