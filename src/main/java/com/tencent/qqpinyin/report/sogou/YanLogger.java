package com.tencent.qqpinyin.report.sogou;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts kaomoji (yan) category uses in memory. The yan board sets the category shown, and each
 * committed kaomoji adds one use to it; the entries are sent under "yan".
 */
public class YanLogger
{
  private static YanLogger logger = null;
  private Map dataMap = new HashMap();
  private String strCate = "";

  public static YanLogger getInstance()
  {
    if (logger == null)
      logger = new YanLogger();
    return logger;
  }

  /**
   * Records one use of the current category, keyed by the category label.
   */
  public void log()
  {
    ExpressionLoggerItem item = (ExpressionLoggerItem)this.dataMap.get(this.strCate);
    if (item == null)
    {
      item = new ExpressionLoggerItem();
      item.id = this.strCate;
      item.name = this.strCate;
      this.dataMap.put(this.strCate, item);
    }
    item.count += 1;
  }

  public void clear()
  {
    this.dataMap.clear();
  }

  public Map getMap()
  {
    return this.dataMap;
  }

  public void setCate(String cate)
  {
    this.strCate = (cate == null) ? "" : cate;
  }
}
