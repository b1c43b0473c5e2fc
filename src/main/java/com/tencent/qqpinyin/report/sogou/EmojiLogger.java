/*
 * Counts emoji category clicks in memory. setCate stores the current category, and each log() call
 * adds 1 to the entry for that category's id. Known categories map to ids 0 to 4, and any other
 * string, including the initial empty one, goes to id 5. For example, setCate("flower") followed
 * by two log() calls yields entry "2" with count 2. getMap returns the live map rather than a
 * copy.
 */
package com.tencent.qqpinyin.report.sogou;

import java.util.HashMap;
import java.util.Map;

public class EmojiLogger
{
  /**
   * Shared instance from getInstance, though the public constructor still allows separate
   * instances.
   */
  private static EmojiLogger logger = null;
  private Map dataMap;
  private int id;
  private String strCate;

  public EmojiLogger()
  {
    this.dataMap = new HashMap();
    this.strCate = "";
    this.id = -1;
  }

  public static EmojiLogger getInstance()
  {
    if (logger == null)
      logger = new EmojiLogger();
    return logger;
  }

  /**
   * An existing entry keeps its first name and only its count grows. The put on an existing key
   * stores the same object again.
   */
  private void log(String itemId, String name, int count)
  {
    if (this.dataMap != null)
    {
      if (this.dataMap.containsKey(itemId))
      {
        ExpressionLoggerItem item = (ExpressionLoggerItem)this.dataMap.get(itemId);
        item.count += count;
        this.dataMap.put(itemId, item);
      }
      else
      {
        ExpressionLoggerItem item = new ExpressionLoggerItem();
        item.id = itemId;
        item.name = name;
        item.count = count;
        this.dataMap.put(itemId, item);
      }
    }
  }

  public void clear()
  {
    this.dataMap.clear();
  }

  public Map getMap()
  {
    return this.dataMap;
  }

  public void log()
  {
    String name;
    StringBuilder builder;
    if (this.strCate.equals("最近"))
    {
      // id keeps the last category id that was logged.
      this.id = 0;
      name = "最近";
      builder = new StringBuilder();
      builder.append(this.id);
      log(builder.toString(), name, 1);
      return;
    }
    if (this.strCate.equals("smile"))
    {
      this.id = 1;
      name = "笑脸";
      builder = new StringBuilder();
      builder.append(this.id);
      log(builder.toString(), name, 1);
      return;
    }
    if (this.strCate.equals("flower"))
    {
      this.id = 2;
      name = "花朵";
      builder = new StringBuilder();
      builder.append(this.id);
      log(builder.toString(), name, 1);
      return;
    }
    if (this.strCate.equals("bell"))
    {
      this.id = 3;
      name = "铃铛";
      builder = new StringBuilder();
      builder.append(this.id);
      log(builder.toString(), name, 1);
      return;
    }
    if (this.strCate.equals("car"))
    {
      this.id = 4;
      name = "汽车";
      builder = new StringBuilder();
      builder.append(this.id);
      log(builder.toString(), name, 1);
      return;
    }
    this.id = 5;
    name = "符号";
    builder = new StringBuilder();
    builder.append(this.id);
    log(builder.toString(), name, 1);
  }

  public void setCate(String cate)
  {
    this.strCate = cate;
  }

  public int size()
  {
    return this.dataMap.size();
  }
}
