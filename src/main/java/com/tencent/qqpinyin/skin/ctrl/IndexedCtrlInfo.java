/*
 * Keeps the render id and key index for one skin item of type 1280, and resolves the drawable id
 * from the control's default state. Until loadControl runs, the drawable id stays at -1.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.xml.RenderFactory;

public final class IndexedCtrlInfo
  implements SkinItem
{
  protected int nameIndex;
  private Rect bounds;
  protected SkinHost skin;
  protected int itemType;
  protected int drawableId;

  /**
   * drawableId starts at -1 so that getDrawableId reports no drawable before loadControl.
   */
  public IndexedCtrlInfo(SkinHost paramSkinHost)
  {
    this.skin = paramSkinHost;
    this.itemType = 1280;
    this.drawableId = -1;
  }

  public final void loadControl(SkinControl paramSkinControl)
  {
    this.drawableId = new RenderFactory(this.skin).resolve(paramSkinControl.getDefaultState());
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
   * A null or empty name leaves nameIndex unchanged; otherwise the key mapper supplies its index.
   */
  @Override
  public final void setName(String paramString)
  {
    if (!TextUtils.isEmpty(paramString))
      this.nameIndex = this.skin.getCtrlManager().getKeyMapper().indexOfKey(paramString);
  }

  @Override
  public final Rect getBounds()
  {
    return this.bounds;
  }
}
