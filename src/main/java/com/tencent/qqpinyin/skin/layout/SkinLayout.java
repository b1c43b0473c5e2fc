/*
 * Contract for a resizable skin layout that exposes its bitmaps keyed by string.
 */
package com.tencent.qqpinyin.skin.layout;

import java.util.Map;

public abstract interface SkinLayout
{
  public abstract void resize(int paramInt1, int paramInt2);
  
  public abstract Map<String, ?> getBitmaps();
}
