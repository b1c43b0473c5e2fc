package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.core.SkinTable;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.Drawable2;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinMarker;
import com.tencent.qqpinyin.skin.platform.QSCanvas;

/**
 * Control that stretches one skin drawable over a rect, the line box, placed relative to the
 * parent frame.
 */
public final class LineCtrl extends QSAbstractCtrl
{
  public LineCtrl(IQSCtrl paramIQSCtrl, SkinHost paramSkinHost)
  {
    this.ctrlType = ((short)IQSCtrl.QSCtrlType.QS_CTRL_LINE.value);
    // Shown and enabled here; loadLine later resets the flags to shown only.
    this.showFlags = (IQSCtrl.ShowCtrl.QS_PROP_SHOW.value | IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value);
    this.parent = paramIQSCtrl;
    this.canvas = new QSCanvas();
    this.skinHost = paramSkinHost;
    this.skinNode = this.skinHost.getSkinNode();
  }

  @Override
  public final void drawItem(Object paramObject, FloatRect paramFloatRect, IQSCanvas paramIQSCanvas)
  {
    super.drawItem(null, paramFloatRect, paramIQSCanvas);
    SkinTable.MaskRule localMaskRule = this.skinHost.getCtrlManager().getSkinTable().getMaskRule(getSkinKey());
    if (localMaskRule == null)
      return;
    // The mask rule's cell [0][1] must hold an IndexedCtrlInfo.
    int i = ((IndexedCtrlInfo)this.skinHost.getCtrlManager().getSkinTable().getItem(localMaskRule.cells[0][1])).getDrawableId();
    if (this.canvas == null)
      return;
    Drawable2 localDrawable2 = this.skinHost.getCtrlManager().getDrawables().getDrawable(i);
    if (localDrawable2 == null)
      return;
    int j = localDrawable2.getType();
    localDrawable2.setAlpha(this.alpha);
    // Type 6 drawables draw from the image set, all others from the drawable collection; alpha is
    // applied first.
    if (j == 6)
      localDrawable2.draw(this.canvas, paramFloatRect, this.skinHost.getCtrlManager().getImageSet());
    else
      localDrawable2.draw(this.canvas, paramFloatRect, this.skinHost.getCtrlManager().getDrawables());
  }

  public final void loadLine(SkinMarker paramSkinMarker)
  {
    // The name is kept both as a string and as a string-table index; findChildByName compares
    // through the index.
    this.nameIndex = this.skinHost.getCtrlManager().getStrings().getIndex(paramSkinMarker.getName());
    this.name = paramSkinMarker.getName();
    this.lineBox = paramSkinMarker.getRect();
    this.showFlags = IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
    setSkinKey(paramSkinMarker.getSkinKey());
  }

  @Override
  public final void updateFrame()
  {
    super.updateFrame();
    // The frame is the line box shifted by the parent's frame origin, or the line box unchanged
    // when there is no parent.
    FloatRect.copy(this.frameRect, this.lineBox);
    if (this.parent == null)
      return;
    this.frameRect.x = (this.parent.getFrame().x + this.frameRect.x);
    this.frameRect.y = (this.parent.getFrame().y + this.frameRect.y);
  }

  @Override
  public final void setPosition(float paramFloat1, float paramFloat2)
  {
    super.setPosition(paramFloat1, paramFloat2);
    // lineBox is shifted too; otherwise the next updateFrame would copy the old position back.
    offsetRect(this.lineBox, paramFloat1, paramFloat2);
    offsetRect(this.frameRect, paramFloat1, paramFloat2);
  }

  @Override
  public final IQSCtrl findChildByName(String paramString)
  {
    LineCtrl localLineCtrl = this;
    // Returns this control only on an exact name match; a null name gives null and no children are
    // searched.
    if (paramString == null)
    {
      localLineCtrl = null;
    }
    else
    {
      String str = this.skinHost.getCtrlManager().getStrings().getString(this.nameIndex);
      if ((str == null) || (!paramString.equals(str)))
        localLineCtrl = null;
    }
    return localLineCtrl;
  }
}
