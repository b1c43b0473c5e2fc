/*
 * Describes a brush as a name, a type, a style and an ordered list of color/ratio ranges, exposed
 * through SkinTextList. Ranges are appended in call order with duplicates kept. getRanges hands
 * out the live list, so callers also see ranges added later.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.layout.grid.SkinTextList;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.ColorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BrushProperty implements SkinTextList
{
  private String name;

  private String style;

  private String type;

  /**
   * Keeps insertion order; nothing in this class sorts or removes ranges.
   */
  private List<SkinTextList.Range> ranges = new ArrayList();

  @Override
  public final String toString()
  {
    StringBuffer buffer = new StringBuffer();
    Iterator<SkinTextList.Range> iterator = this.ranges.iterator();
    while (iterator.hasNext())
    {
      SkinTextList.Range range = iterator.next();
      // Writes one line per range, e.g. color=[255]ratio =[50] for color 255 and ratio 50.
      buffer.append("color=[" + range.color + "]" + "ratio =[" + range.ratio + "]");
      buffer.append("\n");
    }
    return "name >> " + this.name + " type >> " + this.type + " style >> " + this.style + " pointList >> " + buffer.toString();
  }

  public final void setName(String name)
  {
    this.name = name;
  }

  @Override
  public final String getType()
  {
    return this.type;
  }

  public final void setType(String type)
  {
    this.type = type;
  }

  public final void setStyle(String style)
  {
    this.style = style;
  }

  @Override
  public final List<SkinTextList.Range> getRanges()
  {
    return this.ranges;
  }

  public final void addRange(String color, String ratio)
  {
    SkinTextList.Range range = new SkinTextList.Range();
    // The color text goes through ColorUtils.parseColor and the ratio through
    // AppUtils.parseIntOrZero. The range is appended with whatever those calls return.
    range.color = ColorUtils.parseColor(color);
    range.ratio = AppUtils.parseIntOrZero(ratio);
    this.ranges.add(range);
  }

  public final void addRange(int color, String ratio)
  {
    SkinTextList.Range range = new SkinTextList.Range();
    range.color = color;
    range.ratio = AppUtils.parseIntOrZero(ratio);
    this.ranges.add(range);
  }
}
