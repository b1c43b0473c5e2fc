/*
 * Stores a font description parsed from strings and maps it onto the generic SkinControlState
 * getters. getX gives the text size, getY the weight divided by 1000, isVisible the italic flag
 * and getFlags the color. Callers reading through the interface must know this mapping, because
 * the getter names do not follow the fields.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;
import com.tencent.qqpinyin.skin.layout.grid.SkinPalette;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.ColorUtils;

public final class FontProperty implements SkinControlState
{
  private SkinPalette skin;

  private boolean italic;

  private String name;

  private int textSize;

  private int textWeight;

  private int color;

  @Override
  public final String toString()
  {
    return "font >> " + this.name + " ## textSize >> " + this.textSize + " ## textWeight >> " + this.textWeight + " ## italic >> " + this.italic + " ## color >> " + this.color + " ## IStyleShadowData >> " + this.skin;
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
  public final int getX()
  {
    return this.textSize;
  }

  public final void setTextSize(String s)
  {
    // Null or empty text gives 0. Any other text is trimmed and parsed, so non-numeric input
    // throws NumberFormatException.
    if (TextUtils.isEmpty(s))
      this.textSize = 0;
    else
      this.textSize = Integer.parseInt(s.trim());
  }

  // The stored weight is scaled by 1000.
  @Override
  public final int getY()
  {
    // This is integer division: a weight of 2500 gives 2, and any weight under 1000, such as 700,
    // gives 0.
    return this.textWeight / 1000;
  }

  public final void setTextWeight(String s)
  {
    this.textWeight = AppUtils.parseIntOrZero(s);
  }

  @Override
  public final boolean isVisible()
  {
    return this.italic;
  }

  public final void setItalic(String s)
  {
    // Only text that trims to exactly "true" sets italic; "TRUE" or "yes" leave it false.
    if (TextUtils.isEmpty(s))
      this.italic = false;
    else
      this.italic = "true".equals(s.trim());
  }

  @Override
  public final SkinPalette getSkin()
  {
    return this.skin;
  }

  public final void setSkin(SkinPalette skin)
  {
    this.skin = skin;
  }

  @Override
  public final int getFlags()
  {
    return this.color;
  }

  public final void setColor(String s)
  {
    this.color = ColorUtils.parseColor(s);
  }

  public final void setColor(int color)
  {
    this.color = color;
  }
}
