/*
 * Holds a named style's six StateCategory slots and fills them according to each category's id.
 * addNormalState routes "up", "down" and "disable" to normal, pressed and disabled. addOnState
 * routes the same ids to normalOn, pressedOn and focused. A null argument or any other id changes
 * nothing. A slot therefore stays null until a matching category arrives, and a later category
 * with the same id replaces it.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.layout.grid.SkinStateSet;

public final class StyleDef implements SkinStateSet
{
  private String name;

  private StateCategory disabled;

  private StateCategory focused;

  private StateCategory normal;

  private StateCategory normalOn;

  private StateCategory pressed;

  private StateCategory pressedOn;

  @Override
  public final String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\n");
    // Only the name and the normal category are printed; the other five slots are left out.
    buffer.append(this.name + "=========" + this.normal);
    buffer.append("\n");
    return buffer.toString();
  }

  public final String getName()
  {
    return this.name;
  }

  public final void setName(String name)
  {
    this.name = name;
  }

  @Override
  public final StateCategory getNormal()
  {
    return this.normal;
  }

  @Override
  public final StateCategory getPressed()
  {
    return this.pressed;
  }

  @Override
  public final StateCategory getDisabled()
  {
    return this.disabled;
  }

  @Override
  public final StateCategory getNormalOn()
  {
    return this.normalOn;
  }

  @Override
  public final StateCategory getPressedOn()
  {
    return this.pressedOn;
  }

  @Override
  public final StateCategory getFocused()
  {
    return this.focused;
  }

  public final void addNormalState(StateCategory state)
  {
    if (state != null)
    {
      if ("up".equals(state.getId()))
      {
        this.normal = state;
        return;
      }
      if ("down".equals(state.getId()))
      {
        this.pressed = state;
        return;
      }
      if ("disable".equals(state.getId()))
      {
        this.disabled = state;
        return;
      }
    }
  }

  public final void addOnState(StateCategory state)
  {
    if (state != null)
    {
      // These three checks do not return early, but the ids are distinct, so at most one slot is
      // set per call.
      if ("up".equals(state.getId()))
      {
        this.normalOn = state;
      }

      if ("down".equals(state.getId()))
      {
        this.pressedOn = state;
      }

      if ("disable".equals(state.getId()))
      {
        this.focused = state;
      }
    }
  }
}
