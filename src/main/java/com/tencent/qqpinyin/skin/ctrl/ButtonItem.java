/*
 * A skinned button control that keeps a mode value and an index into the skin's render table for
 * its text style. loadFromData fills both from the first state of a SkinControl and sets the
 * loaded flag. setText replaces the style index with one for a restyled copy. copyOf clones an
 * instance.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.render.FontStyle;
import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;
import com.tencent.qqpinyin.skin.xml.RenderFactory;

public final class ButtonItem extends QSSkinnedCtrl
{
  private int mode;
  private int textId2;
  private boolean loaded;

  public ButtonItem(SkinHost paramSkinHost)
  {
    super(paramSkinHost);
    this.type = 528;
  }

  /**
   * Returns null for null input. Otherwise it builds a new instance on the same skin host and
   * copies the loaded flag, size, mode, text style index and type. Any other inherited fields keep
   * their constructor values.
   */
  public static ButtonItem copyOf(ButtonItem paramButtonItem)
  {
    if (paramButtonItem == null)
      return null;
    ButtonItem localButtonItem = new ButtonItem(paramButtonItem.skin);
    localButtonItem.loaded = paramButtonItem.loaded;
    localButtonItem.width = paramButtonItem.width;
    localButtonItem.height = paramButtonItem.height;
    localButtonItem.mode = paramButtonItem.mode;
    localButtonItem.textId2 = paramButtonItem.textId2;
    localButtonItem.type = paramButtonItem.type;
    return localButtonItem;
  }

  public final void setMode(int paramInt)
  {
    this.mode = paramInt;
  }

  public final int getMode()
  {
    return this.mode;
  }

  public final int getTextId()
  {
    return this.textId2;
  }

  public final void setText(String paramString)
  {
    // The typeface is set on the copy made by FontStyle.copyOf, not on the entry read from the
    // table. textId2 then takes whatever index the render table reports for that changed copy.
    FontStyle localFontStyle = FontStyle.copyOf((FontStyle)this.skin.getSkinManager().getRenderTable().getRenderAt(this.textId2));
    localFontStyle.setTypeface(paramString);
    this.textId2 = this.skin.getSkinManager().getRenderTable().indexOfRender(localFontStyle);
  }

  public final void setTextId(int paramInt)
  {
    this.textId2 = paramInt;
  }

  @Override
  public final int getIndex()
  {
    return this.type;
  }

  @Override
  public final void loadFromData(SkinControl paramSkinControl)
  {
    // The base class loads first, then state 0 supplies the mode flags and, through registerLayer,
    // the text style index.
    super.loadFromData(paramSkinControl);
    RenderFactory localRenderFactory = new RenderFactory(this.skin);
    SkinControlState localSkinControlState = paramSkinControl.getState(0);
    this.mode = localSkinControlState.getFlags();
    this.loaded = true;
    this.textId2 = localRenderFactory.registerLayer(localSkinControlState);
  }
}
