/*
 * Holds one parallel entry per skin state for a control: a code, a resolved render value and a
 * visibility flag. The arrays are filled either by loadControl, which reads every state of a
 * SkinControl, or by copyFrom, which duplicates another instance. The getters hand out the
 * internal arrays, so callers share this control's state.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;
import com.tencent.qqpinyin.skin.xml.RenderFactory;

public final class ArrayStateCtrl extends QSSkinnedCtrl
{
  /**
   * codes, values and visible are parallel arrays indexed by state position; after loadControl or
   * copyFrom their lengths match count.
   */
  private int[] codes;
  private int[] values;
  private boolean[] visible;
  private int count;

  /**
   * The source's three arrays must be non-null. Fresh arrays are built so later edits to the
   * source do not change this copy. The base-class fields are copied last.
   */
  public final void copyFrom(ArrayStateCtrl paramArrayStateCtrl)
  {
    if (paramArrayStateCtrl == null)
      return;
    this.codes = new int[paramArrayStateCtrl.codes.length];
    for (int i = 0; i < paramArrayStateCtrl.codes.length; i++)
      this.codes[i] = paramArrayStateCtrl.codes[i];
    this.values = new int[paramArrayStateCtrl.values.length];
    for (int i = 0; i < paramArrayStateCtrl.values.length; i++)
      this.values[i] = paramArrayStateCtrl.values[i];
    this.visible = new boolean[paramArrayStateCtrl.visible.length];
    for (int i = 0; i < paramArrayStateCtrl.visible.length; i++)
      this.visible[i] = paramArrayStateCtrl.visible[i];
    this.count = paramArrayStateCtrl.count;
    super.copyFrom(paramArrayStateCtrl);
  }

  /**
   * Copies only the codes. The values, visible and count fields keep their old sizes, so the
   * caller must pass an array of matching length.
   */
  public final void setCodes(int[] paramArrayOfInt)
  {
    this.codes = new int[paramArrayOfInt.length];
    for (int i = 0; i < paramArrayOfInt.length; i++)
      this.codes[i] = paramArrayOfInt[i];
  }

  public ArrayStateCtrl(SkinHost paramSkinHost)
  {
    super(paramSkinHost);
    this.itemType = 560;
  }

  public final int[] getCodes()
  {
    return this.codes;
  }

  public final int[] getValues()
  {
    return this.values;
  }

  @Override
  public final int getItemType()
  {
    return this.itemType;
  }

  /**
   * Allocates all three arrays at the state count and marks every state visible. A control with
   * zero states leaves empty arrays.
   */
  @Override
  public final void loadControl(SkinControl paramSkinControl)
  {
    super.loadControl(paramSkinControl);
    RenderFactory localRenderFactory = new RenderFactory(this.skin);
    this.count = paramSkinControl.getStateCount();
    this.codes = new int[this.count];
    this.visible = new boolean[this.count];
    this.values = new int[this.count];
    for (int i = 0; i < this.count; i++)
    {
      SkinControlState localSkinControlState = paramSkinControl.getState(i);
      this.codes[i] = localSkinControlState.getCode();
      this.visible[i] = true;
      this.values[i] = localRenderFactory.resolve(localSkinControlState);
    }
  }
}
