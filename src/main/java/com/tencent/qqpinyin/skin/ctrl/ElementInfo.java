/*
 * Describes one skin element by the indices the RenderFactory hands back. loadFromData registers
 * the control's layout and, if a first state exists, that state's layer, and it records the
 * state's flags. setLabel maps a non-empty label to a key index through the key mapper. The
 * getters expose these indices, and getCount returns the layout index.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;
import com.tencent.qqpinyin.skin.xml.RenderFactory;

public final class ElementInfo
  implements SkinItem
{
  private int typeId = 256;
  private int textId;
  private int styleId;
  private int colorId;
  /**
   * Both stay -1 until loadFromData assigns them, and extraId is reset to -1 on every load.
   */
  private int resourceId = -1;
  private int extraId = -1;
  private boolean hasStyle;
  private Rect bounds;
  private SkinHost owner;

  public ElementInfo(SkinHost paramSkinHost)
  {
    this.owner = paramSkinHost;
  }

  public final int getStyleId()
  {
    return this.styleId;
  }

  public final int getColorId()
  {
    return this.colorId;
  }

  @Override
  public final int getCount()
  {
    return this.resourceId;
  }

  public final int getExtraId()
  {
    return this.extraId;
  }

  @Override
  public final int getIndex()
  {
    return 256;
  }

  public final void loadFromData(SkinControl paramSkinControl)
  {
    RenderFactory localRenderFactory = new RenderFactory(this.owner);
    this.resourceId = localRenderFactory.registerLayout(paramSkinControl.getLayout());
    this.extraId = -1;
    SkinControlState localSkinControlState = paramSkinControl.getState(0);
    // When state 0 is absent, styleId, colorId and hasStyle keep whatever values they held before.
    if (localSkinControlState != null)
    {
      this.styleId = localSkinControlState.getFlags();
      this.hasStyle = true;
      this.colorId = localRenderFactory.registerLayer(localSkinControlState);
    }
    Rect localRect = paramSkinControl.getBounds();
    // A missing rect becomes an empty Rect, so getBounds is non-null after any load; before the
    // first load it returns null.
    if (localRect == null)
    {
      this.bounds = new Rect();
      return;
    }
    this.bounds = localRect;
  }

  @Override
  public final void setLabel(String paramString)
  {
    // Null or empty labels leave textId unchanged.
    if (!TextUtils.isEmpty(paramString))
    {
      this.textId = this.owner.getSkinManager().getKeyMapper().indexOfKey(paramString);
    }
  }

  @Override
  public final Rect getBounds()
  {
    return this.bounds;
  }
}
