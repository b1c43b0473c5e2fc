/*
 * Creates one contact-info and one user-dictionary long-press action per param and returns the
 * same instances on every call. hideAll casts them back to their concrete types, which holds
 * because the constructor assigns exactly those.
 */
package com.tencent.qqpinyin.msghandler;

import com.tencent.qqpinyin.skin.interfaces.IQSLongPressMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

public class QSLongPressMgr
  implements IQSLongPressMgr
{
  private IQSLongPress mContactLongPress = null;
  private IQSLongPress mEditUserDictItemLongPress = null;
  
  public QSLongPressMgr(IQSParam param)
  {
    this.mContactLongPress = new QSShowContactInfoLongPress(param);
    this.mEditUserDictItemLongPress = new QSEditUserDictItemLongPress(param);
  }
  
  public IQSLongPress getEditUserDictItemLongPress()
  {
    return this.mEditUserDictItemLongPress;
  }
  
  public IQSLongPress getShowContactInfoLongPress()
  {
    return this.mContactLongPress;
  }
  
  public void hideAll()
  {
    ((QSShowContactInfoLongPress)this.mContactLongPress).hide();
    ((QSEditUserDictItemLongPress)this.mEditUserDictItemLongPress).hide();
  }
}
