/*
 * Draws a line-shaped control by finding a drawable through the element registry. The control's
 * name picks a mask rule, the rule points at an IndexedCtrl, and that control's level indexes the
 * item list. loadConfig fills the name id, tag and box from a Component. layout places the box
 * inside the parent, setPosition scales it, and findChildByName matches only this control itself.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.data.api.Component;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl.Bitmask;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.QSCanvas;

public final class LineCtrl extends AbstractCtrl
{
  public LineCtrl(IQSCtrl paramIQSCtrl, SkinComponents paramSkinHost)
  {
    this.ctrlType = ((short)IQSCtrl.QSCtrlType.QS_CTRL_LINE.value);
    // Shown and enabled here; loadConfig later resets the flags to shown only.
    this.flags = (IQSCtrl.ShowCtrl.QS_PROP_SHOW.value | IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value);
    this.parent = paramIQSCtrl;
    this.canvas = new QSCanvas();
    this.host = paramSkinHost;
  }

  /**
   * Returns quietly if the name has no mask rule, if there is no canvas, or if the item list has
   * nothing at the level. Drawing goes to this control's own canvas and not to the canvas passed
   * in.
   */
  @Override
  public final void drawItem(Object paramObject, FloatRect paramFloatRect, IQSCanvas paramIQSCanvas)
  {
    super.drawItem(null, paramFloatRect, paramIQSCanvas);
    Bitmask localMaskRule = this.host.getComponentRegistry().getElementRegistry().lookup(getName());
    if (localMaskRule == null)
      return;
    // The mask rule's pair [0][1] must hold an IndexedCtrl.
    int i = ((IndexedCtrl)this.host.getComponentRegistry().getElementRegistry().get(localMaskRule.pairs[0][1])).getLevel();
    if (this.canvas == null)
      return;
    DrawElement localDrawable2 = this.host.getComponentRegistry().getItemList().getItem(i);
    if (localDrawable2 == null)
      return;
    int j = localDrawable2.getWidth();
    // The control's alpha is passed to the element as its state before drawing.
    localDrawable2.setState(this.alpha);
    // An element width of 6 makes the draw use the image manager; any other width uses the item
    // list.
    if (j == 6)
      localDrawable2.draw(this.canvas, paramFloatRect, this.host.getComponentRegistry().getImageManager());
    else
      localDrawable2.draw(this.canvas, paramFloatRect, this.host.getComponentRegistry().getItemList());
  }

  public final void loadConfig(Component paramSkinMarker)
  {
    // nameId is the store's integer for the tag; findChildByName later reads the name string back
    // at that id.
    this.nameId = this.host.getComponentRegistry().getKeyValueStore().getInt(paramSkinMarker.getTag());
    this.tag = paramSkinMarker.getTag();
    this.drawRect = paramSkinMarker.getIcon();
    this.flags = IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
    setName(paramSkinMarker.getDescription());
  }

  @Override
  public final void layout()
  {
    super.layout();
    // The frame is the line box shifted by the parent's content origin, or the line box unchanged
    // when there is no parent.
    FloatRect.copy(this.normalRect, this.drawRect);
    if (this.parent == null)
      return;
    // Example: a drawRect at (5, 5) inside a parent whose content origin is (100, 40) gives a
    // normalRect at (105, 45).
    this.normalRect.x = (this.parent.getContentRect().x + this.normalRect.x);
    this.normalRect.y = (this.parent.getContentRect().y + this.normalRect.y);
  }

  @Override
  public final void setPosition(float paramFloat1, float paramFloat2)
  {
    super.setPosition(paramFloat1, paramFloat2);
    // drawRect is scaled too; otherwise the next layout would copy the old position back.
    scaleBounds(this.drawRect, paramFloat1, paramFloat2);
    scaleBounds(this.normalRect, paramFloat1, paramFloat2);
  }

  /**
   * Returns this control only when the stored name at nameId equals the argument. A null argument,
   * a missing stored name or a mismatch all return null.
   */
  @Override
  public final IQSCtrl findChildByName(String paramString)
  {
    LineCtrl localLineCtrl = this;
    if (paramString == null)
    {
      localLineCtrl = null;
    }
    else
    {
      String str = this.host.getComponentRegistry().getKeyValueStore().getStringAt(this.nameId);
      if ((str == null) || (!paramString.equals(str)))
        localLineCtrl = null;
    }
    return localLineCtrl;
  }
}
