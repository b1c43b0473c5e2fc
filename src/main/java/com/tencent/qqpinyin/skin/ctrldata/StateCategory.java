/*
 * Represents one control state, such as up or down, as an id, an optional background SkinLayout
 * and an ordered list of SkinControlState items. It implements SkinControl, but only the id,
 * layout, state lookup and state count carry data. The bounds and position methods return fixed
 * values: an empty Rect, nulls, zeros, true for visible and enabled, and false for pressed.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;
import com.tencent.qqpinyin.skin.layout.grid.SkinLayout;

import java.util.ArrayList;
import java.util.List;

public final class StateCategory implements SkinControl
{
  private String id;

  private SkinLayout layout;

  /**
   * setStates replaces this list wholesale. The list object passed there is kept, not copied, so
   * later changes to it show up here, and addState appends to it.
   */
  private List<SkinControlState> states = new ArrayList();

  public StateCategory()
  {
  }

  public StateCategory(String id)
  {
    this.id = id;
  }

  @Override
  public final String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\n");
    buffer.append(this.id);
    buffer.append("\n");
    buffer.append(this.layout);
    buffer.append("\n");
    buffer.append(this.states);
    return buffer.toString();
  }

  @Override
  public final String getId()
  {
    return this.id;
  }

  public final void setId(String id)
  {
    this.id = id;
  }

  @Override
  public final SkinLayout getLayout()
  {
    return this.layout;
  }

  public final void setLayout(SkinLayout layout)
  {
    this.layout = layout;
  }

  @Override
  public final SkinControlState getState(int i)
  {
    // An index at or past the count returns null; for example, with two states getState(2) is
    // null. A negative index reaches List.get and throws IndexOutOfBoundsException.
    return i >= getType() ? null : this.states.get(i);
  }

  public final void setStates(List<SkinControlState> states)
  {
    this.states = states;
  }

  public final void addState(SkinControlState state)
  {
    this.states.add(state);
  }

  // Number of stored states.
  @Override
  public final int getType()
  {
    return this.states.size();
  }

  @Override
  public final Rect getBounds()
  {
    return new Rect();
  }

  @Override
  public final String getIconName()
  {
    return null;
  }

  @Override
  public final int getWidth()
  {
    return 0;
  }

  @Override
  public final int getHeight()
  {
    return 0;
  }

  @Override
  public final boolean isVisible()
  {
    return true;
  }

  @Override
  public final RectF getPressedBounds()
  {
    return null;
  }

  @Override
  public final int getX()
  {
    return 0;
  }

  @Override
  public final int getY()
  {
    return 0;
  }

  @Override
  public final boolean isEnabled()
  {
    return true;
  }

  @Override
  public final RectF getMarginBounds()
  {
    return null;
  }

  @Override
  public final RectF getTextBounds()
  {
    return null;
  }

  @Override
  public final boolean isPressed()
  {
    return false;
  }
}
