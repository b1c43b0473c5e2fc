/*
 * Holds one background layer's parts (a size point pair, name, metrics, a two-int offset, a region
 * list, a text style and a palette) and exposes them through the SkinLayout getters. Each field is
 * set by a plain setter and read back unchanged. The exception is offsets, which default to zero
 * when unset and can also be parsed from strings. Builders in this package fill it in, and nothing
 * here checks that any part is present, so every getter except getOffsets may return null.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.layout.grid.SkinLayout;
import com.tencent.qqpinyin.skin.layout.grid.SkinMetrics;
import com.tencent.qqpinyin.skin.layout.grid.SkinPalette;
import com.tencent.qqpinyin.skin.layout.grid.SkinPointPair;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextList;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextStyle;

public final class BackgroundLayer implements SkinLayout
{
  private SkinPalette palette;

  private String name;

  private SkinMetrics metrics;

  private int[] offsets;

  private SkinTextList regions;

  private SkinTextStyle textStyle;
  private SkinPointPair size;

  @Override
  public final SkinPointPair getSize()
  {
    return this.size;
  }

  public final void setSize(SkinPointPair size)
  {
    this.size = size;
  }

  @Override
  public final String getName()
  {
    return this.name;
  }

  public final void setName(String name)
  {
    this.name = name;
  }

  @Override
  public final SkinMetrics getMetrics()
  {
    return this.metrics;
  }

  public final void setMetrics(SkinMetrics metrics)
  {
    this.metrics = metrics;
  }

  // Falls back to a zero offset when none was set.
  @Override
  public final int[] getOffsets()
  {
    // While offsets is unset, each call makes a new {0, 0} array. Once offsets is set, the stored
    // array itself is returned, so writing to it changes this layer.
    return this.offsets == null ? new int[] { 0, 0 } : this.offsets;
  }

  public final void setOffsets(String first, String second)
  {
    // Both strings are trimmed and parsed with Integer.parseInt, so " 3" and "4 " give {3, 4}.
    // Null input throws NullPointerException and non-numeric text throws NumberFormatException;
    // there is no fallback to zero here.
    this.offsets = new int[] { Integer.parseInt(first.trim()), Integer.parseInt(second.trim()) };
  }

  public final void setOffsets(int first, int second)
  {
    this.offsets = new int[] { first, second };
  }

  @Override
  public final SkinTextStyle getTextStyle()
  {
    return this.textStyle;
  }

  public final void setTextStyle(SkinTextStyle textStyle)
  {
    this.textStyle = textStyle;
  }

  @Override
  public final SkinTextList getRegions()
  {
    return this.regions;
  }

  public final void setRegions(SkinTextList regions)
  {
    this.regions = regions;
  }

  @Override
  public final SkinPalette getPalette()
  {
    return this.palette;
  }

  public final void setPalette(SkinPalette palette)
  {
    this.palette = palette;
  }

  @Override
  public final String toString()
  {
    return "IStylePenData >>> " + this.metrics + " \n IStyleImageData >>> " + this.textStyle + " \n corner >>> " + this.offsets + " \n brush >>> " + this.regions;
  }
}
