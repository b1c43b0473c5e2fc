/*
 * Holds a list of custom data entries for a skin host. createList must run before the list holds
 * anything. release empties the list and drops it, so createList is needed again before the list
 * can hold entries.
 */
package com.tencent.qqpinyin.skin.core;

import com.tencent.qqpinyin.skin.interfaces.CustomDataManager;
import com.tencent.qqpinyin.skin.interfaces.IQSCustomData;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.util.ArrayList;
import java.util.List;

public final class CustomDataList
  implements CustomDataManager
{
  protected List<IQSCustomData> customDataList;
  SkinComponents host;
  
  public CustomDataList(SkinComponents host)
  {
    this.host = host;
  }
  
  public final void createList()
  {
    this.customDataList = new ArrayList();
  }
  
  public final void release()
  {
    // The list is null before createList and after an earlier release, so a repeated release does
    // nothing.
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
