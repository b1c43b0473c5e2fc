/*
 * Turns a finished handwriting recognition into two notify messages, 6003 first and then 1014
 * carrying the recognized characters; the whole array is passed, not count, and start and finish
 * events are ignored.
 */
package com.tencent.qqpinyin.msghandler;

import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSTraceListener;

public class QSHWHandler
  implements IQSTraceListener
{
  private IQSNotify mNotify;
  
  public QSHWHandler(IQSParam param)
  {
    this.mNotify = param.getNotify();
  }
  
  public void onTraceFinish() {}
  
  public void onTraceReco(char[] result, int count)
  {
    this.mNotify.msgProc(6003, 3, null);
    this.mNotify.msgProc(1014, 3, result);
  }
  
  public void onTraceStart() {}
}
