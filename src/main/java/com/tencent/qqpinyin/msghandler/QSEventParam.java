/*
 * Mutable event record whose fields callers set directly; both object slots start non-null and
 * extraFlag starts at -1.
 */
package com.tencent.qqpinyin.msghandler;

public class QSEventParam
{
  public int extraFlag;
  public Object lParam;
  public int nEvent;
  public int nKey;
  public Object wParam;
  
  public QSEventParam()
  {
    this.nEvent = 0;
    this.nKey = 0;
    this.wParam = new Object();
    this.lParam = new Object();
    this.extraFlag = -1;
  }
}
