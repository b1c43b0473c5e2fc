/*
 * Keeps a named pair of Android Points, which can be set from ints or from strings parsed through
 * AppUtils.parseIntOrZero. Each setter builds a new Point, and both points stay null until set.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import android.graphics.Point;

import com.tencent.qqpinyin.skin.layout.grid.SkinPointPair;
import com.tencent.qqpinyin.util.AppUtils;

public final class PathDataProperty implements SkinPointPair
{
  private String name;

  private Point first;

  private Point second;

  public final void setName(String name)
  {
    this.name = name;
  }

  @Override
  public final Point getFirst()
  {
    return this.first;
  }

  public final void setFirst(String x, String y)
  {
    // x and y are parsed by separate calls, so setFirst("5", "7") yields Point(5, 7).
    this.first = new Point(AppUtils.parseIntOrZero(x), AppUtils.parseIntOrZero(y));
  }

  public final void setFirst(int x, int y)
  {
    this.first = new Point(x, y);
  }

  public final void setSecond(int x, int y)
  {
    this.second = new Point(x, y);
  }

  @Override
  public final Point getSecond()
  {
    return this.second;
  }

  public final void setSecond(String x, String y)
  {
    this.second = new Point(AppUtils.parseIntOrZero(x), AppUtils.parseIntOrZero(y));
  }
}
