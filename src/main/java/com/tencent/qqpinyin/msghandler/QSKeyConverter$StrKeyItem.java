/*
 * Name-to-code pair in QSKeyConverter's lookup tables; calcSize counts one serialized record as
 * two int-sized slots.
 */
package com.tencent.qqpinyin.msghandler;

import com.tencent.qqpinyin.util.TranslateFactory;

class QSKeyConverter$StrKeyItem
{
  public static int calcSize()
  {
    return TranslateFactory.getIntOrBoolLen() * 2;
  }
  
  public String keyStr;
  int keyValue;
  
  public QSKeyConverter$StrKeyItem(String keyStr, int keyValue)
  {
    this.keyStr = keyStr;
    this.keyValue = keyValue;
  }
}
