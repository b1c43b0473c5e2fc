/*
 * Holds the render items of a layout, addressed by list index. indexOfItem both finds and
 * registers items; since items are only appended, indexes stay stable until clearItems.
 * setItemOffset passes each item the ratio between the new scale and the previous one.
 */
package com.tencent.qqpinyin.skin.core;

import com.tencent.qqpinyin.skin.interfaces.RenderItem;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinRenderTable;

import java.util.ArrayList;
import java.util.List;

public final class RenderElementList
  implements SkinRenderTable
{
  private List<RenderItem> elements = new ArrayList();
  private float scaleX = 1.0F;
  private float scaleY = 1.0F;
  private int version = 0;
  private SkinHost host;
  
  public RenderElementList(SkinHost host)
  {
    this.host = host;
  }
  
  @Override
  public final RenderItem getItemAt(int index)
  {
    // -1 and any index at or past the end give null.
    if ((index < this.elements.size()) && (index != -1)) {
      return (RenderItem)this.elements.get(index);
    }
    return null;
  }
  
  @Override
  public final void setItemOffset(float x, float y)
  {
    // The ratio is taken against the previous scale: going from 1.0 to 1.5 passes 1.5, then going
    // to 0.75 passes 0.5. Changes under 1 percent on both axes are ignored and not stored.
    float scaleX = x / this.scaleX;
    float scaleY = y / this.scaleY;
    if ((Math.abs(scaleX - 1.0F) < 0.01D) && (Math.abs(scaleY - 1.0F) < 0.01D)) {
      return;
    }
    this.scaleX = x;
    this.scaleY = y;
    int len = this.elements.size();
    for (int i = 0; i < len; i++)
    {
      RenderItem item = (RenderItem)this.elements.get(i);
      item.setPosition(scaleX, scaleY);
    }
  }
  
  @Override
  public final int indexOfItem(RenderItem item)
  {
    int len = this.elements.size();
    for (int i = 0; i < len; i++)
    {
      RenderItem drawable = (RenderItem)this.elements.get(i);
      // A match needs equal priority as well as equals. With no match the item is appended and its
      // new index is returned.
      if ((drawable.getPriority() == item.getPriority()) && (drawable.equals(item))) {
        return i;
      }
    }
    this.elements.add(item);
    return this.elements.size() - 1;
  }
  
  @Override
  public final void clearItems()
  {
    if (this.elements != null)
    {
      this.elements.clear();
      // The list is null after this call.
      this.elements = null;
    }
  }
}
