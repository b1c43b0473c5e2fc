/*
 * Long-press action contract: timers call doExecute on expiry and stop to end it.
 */
package com.tencent.qqpinyin.msghandler;

public abstract interface IQSLongPress
{
  public abstract void doExecute();
  
  public abstract void stop();
}
