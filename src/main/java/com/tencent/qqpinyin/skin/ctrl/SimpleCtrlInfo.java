/*
 * Keeps the render id, bounds and key index for one skin item of type 256, loaded from a
 * SkinControl. The drawable id comes from the control's default state, and the bounds from its
 * rect.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.xml.RenderFactory;

public final class SimpleCtrlInfo
  implements SkinItem
{
  protected int nameIndex;
  protected int drawableId;
  private SkinHost skin;
  private Rect bounds;
  protected int itemType;

  public SimpleCtrlInfo(SkinHost paramSkinHost)
  {
    this.skin = paramSkinHost;
    this.itemType = 256;
  }

  @Override
  public final int getItemType()
  {
    return this.itemType;
  }

  @Override
  public final int getDrawableId()
  {
    return this.drawableId;
  }

  /**
   * Resets nameIndex to -1, so setName has to be called after loadControl or its index is lost.
   */
  public final void loadControl(SkinControl paramSkinControl)
  {
    this.drawableId = new RenderFactory(this.skin).resolve(paramSkinControl.getDefaultState());
    this.bounds = paramSkinControl.getRect();
    this.nameIndex = -1;
  }

  /**
   * A null or empty name leaves nameIndex as it is, which is -1 after loadControl.
   */
  @Override
  public final void setName(String paramString)
  {
    if (!TextUtils.isEmpty(paramString))
      this.nameIndex = this.skin.getCtrlManager().getKeyMapper().indexOfKey(paramString);
  }

  /**
   * Returns the SkinControl's rect object as stored in loadControl, or null before loadControl
   * runs.
   */
  @Override
  public final Rect getBounds()
  {
    return this.bounds;
  }
}
