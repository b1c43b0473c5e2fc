/*
 * Result of QSKeyConverter.convertToKey; type starts at -1 and every path there overwrites it.
 */
package com.tencent.qqpinyin.msghandler;

public class QSKeyConverter$KeyTypeValue
{
  public int type;
  public int value;
  public Object value2;
  
  public QSKeyConverter$KeyTypeValue(QSKeyConverter converter)
  {
    this.type = -1;
  }
}
