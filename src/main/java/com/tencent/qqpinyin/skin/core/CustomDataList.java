package com.tencent.qqpinyin.skin.core;

import com.tencent.qqpinyin.skin.interfaces.CustomDataManager;
import com.tencent.qqpinyin.skin.interfaces.IQSCustomData;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is null until createList and null again after release, so release may be called
 * repeatedly.
 */
public final class CustomDataList
  implements CustomDataManager
{
  protected List<IQSCustomData> customDataList;
  SkinHost host;
  
  public CustomDataList(SkinHost host)
  {
    this.host = host;
  }
  
  /**
   * For ImeSkinController, whose components are no SkinHost; host stays null.
   */
  public CustomDataList(SkinComponents components)
  {
  }
  
  public final void createList()
  {
    this.customDataList = new ArrayList();
  }
  
  public final void release()
  {
    if (this.customDataList != null)
    {
      for (int i = 0; i < this.customDataList.size(); i++) {
        this.customDataList.get(i);
      }
      this.customDataList.clear();
      this.customDataList = null;
    }
  }
}
