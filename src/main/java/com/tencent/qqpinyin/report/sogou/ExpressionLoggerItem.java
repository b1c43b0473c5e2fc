/*
 * Mutable record of one logged item: its id, display name and accumulated count.
 */
package com.tencent.qqpinyin.report.sogou;

public class ExpressionLoggerItem
{
  public int count = 0;
  public String id = "";
  public String name = "";
}
