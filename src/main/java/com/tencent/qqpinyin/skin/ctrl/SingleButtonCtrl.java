package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.core.SkinTable.MaskRule;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.FontSource;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.KeyMapper;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.ctrldata.ControlListData;
import com.tencent.qqpinyin.skin.ctrldata.CtrlDataText;

/**
 * Key control that draws one button item. It keeps a key-map index and the float bounds that the
 * text is drawn into.
 */
public final class SingleButtonCtrl extends KeyCtrl
{
  protected int index;
  protected FloatRect bounds;
  int overrideValue;

  public SingleButtonCtrl(IQSCtrl paramIQSCtrl, SkinHost paramSkinHost)
  {
    super(paramIQSCtrl, paramSkinHost);
    this.index = -1;
    this.bounds = new FloatRect();
    // -1 means no override, so canHandle draws the item's own text id.
    this.overrideValue = -1;
    this.ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_BUTTON_SINGLE.value;
  }

  public final int getIndex()
  {
    return this.index;
  }

  public final FontSource findElementTarget()
  {
    // The state index is looked up once and then cached. Later calls and onPaint reuse it.
    if (this.cachedStateIndex == -1)
      this.cachedStateIndex = findStateIndex(this.stateFlags);
    ButtonItem localButtonItem = (ButtonItem)this.skin.getSkinManager().getItemTable().getItemAt(this.cachedStateIndex);
    // If no item exists for the state, there is no font source.
    if (localButtonItem == null)
      return null;
    YanRecentIO localYanRecentIO = YanRecentIO.getInstance();
    int i = localButtonItem.getTextId();
    return localYanRecentIO.getFontSource(i);
  }

  public final void setOverrideValue(int paramInt)
  {
    this.overrideValue = paramInt;
  }

  @Override
  public final void drawItem(Object paramObject, FloatRect paramFloatRect, IQSCanvas paramIQSCanvas)
  {
    // The base paint is given null, not paramObject.
    super.drawItem(null, paramFloatRect, paramIQSCanvas);
    SkinItem localSkinItem = this.skin.getSkinManager().getItemTable().getItemAt(this.cachedStateIndex);
    ButtonItem localButtonItem = (ButtonItem)localSkinItem;
    // Items without a description, or those the base class cannot draw, are drawn here
    if ((localButtonItem == null) || (TextUtils.isEmpty(localButtonItem.getDescription())) || (!super.canHandle(localButtonItem)))
      canHandle(localSkinItem);
  }

  @Override
  public final void copyScaledRect(RectF paramRectF, FloatRect paramFloatRect)
  {
    super.copyScaledRect(paramRectF, paramFloatRect);
  }

  @Override
  protected final boolean canHandle(SkinItem paramSkinItem)
  {
    ButtonItem localButtonItem = (ButtonItem)paramSkinItem;
    if (localButtonItem == null)
      return false;
    // An item with no content counts as handled, with nothing drawn.
    if (!localButtonItem.hasContent)
      return true;
    int j = localButtonItem.getTextId();
    // A value set through setOverrideValue replaces the item's own text id
    if (this.overrideValue != -1)
      j = this.overrideValue;
    int k = localButtonItem.getMode();
    // A content rect is scaled into bounds. Otherwise bounds keep their last value and the content
    // area is left in pendingArea.
    if (localButtonItem.contentRect != null)
      super.copyScaledRect(localButtonItem.contentRect, this.bounds);
    else
      this.pendingArea = localButtonItem.contentArea;
    return super.drawText(this.bounds, this.index, k, j, 0.0F);
  }

  @Override
  public final void onLayoutChanged()
  {
    // Each call shrinks bounds again, by 6 in width and 8 in height. So 100x40 becomes 94x32 after
    // one call and 88x24 after two.
    FloatRect localFloatRect = this.bounds;
    localFloatRect.width -= 6.0F;
    FloatRect localFloatRect2 = this.bounds;
    localFloatRect2.height -= 8.0F;
  }

  @Override
  public final void setPosition(float paramFloat1, float paramFloat2)
  {
    // bounds is null until the constructor assigns it, so a call made before then only moves the
    // base control.
    if (this.bounds != null)
      offsetRect(this.bounds, paramFloat1, paramFloat2);
    super.setPosition(paramFloat1, paramFloat2);
  }

  public final void setIndex(int paramInt)
  {
    this.index = paramInt;
  }

  /**
   * Maps the key name to index, then gives new text to every button item of the rule that follows
   * this control's named rule.
   */
  public final void updateText(String paramString1, String paramString2)
  {
    if (this.skin != null)
    {
      this.index = this.skin.getSkinManager().getKeyMapper().indexOfKey(paramString2);
      if (this.skin != null)
      {
        MaskRule localMaskRule = this.skin.getSkinManager().getItemTable().getItemByName(getName());
        MaskRule localMaskRule2 = this.skin.getSkinManager().getItemTable().getNextItem(localMaskRule);
        if (localMaskRule2 != null)
        {
          // Replace every button item of the rule by a copy that carries the new text
          for (int i = 0; i < localMaskRule2.count; i++)
          {
            SkinItem localSkinItem = this.skin.getSkinManager().getItemTable().getItemAt(localMaskRule2.masks[i][1]);
            if ((localSkinItem != null) && (localSkinItem instanceof ButtonItem))
            {
              // The copy is edited so the item already in the table keeps its text. The copy's
              // table index replaces the old one in the mask.
              ButtonItem localButtonItem = ButtonItem.copyOf((ButtonItem)localSkinItem);
              localButtonItem.setText(paramString1);
              localMaskRule2.masks[i][1] = this.skin.getSkinManager().getItemTable().indexOfItem(localButtonItem);
            }
          }
          if (localMaskRule2 != null)
            this.skin.getSkinManager().getItemTable().setItemName(localMaskRule2, getName());
        }
      }
    }
  }

  public final void setBounds(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    this.bounds.x = paramFloat1;
    this.bounds.y = paramFloat2;
    this.bounds.width = paramFloat3;
    this.bounds.height = paramFloat4;
  }

  public final Rect getRect2()
  {
    return this.bounds.toRect();
  }

  public final void loadData(CtrlDataText paramCtrlDataText)
  {
    super.loadData(paramCtrlDataText);
    KeyMapper localKeyMapper = this.skin.getSkinManager().getKeyMapper();
    ControlListData.RectItem localRectItem1 = paramCtrlDataText.getItem(0);
    // A missing first item is looked up as an empty key name and leaves zero bounds.
    this.index = localKeyMapper.indexOfKey(localRectItem1 == null ? "" : localRectItem1.name);
    ControlListData.RectItem localRectItem2 = paramCtrlDataText.getItem(0);
    if (localRectItem2 == null)
      this.bounds = new FloatRect(0.0F, 0.0F, 0.0F, 0.0F);
    else
      this.bounds = new FloatRect(localRectItem2.rect);
  }

  @Override
  public final int getDefaultIndex()
  {
    return this.index;
  }

  /**
   * Copies from the second control into the first, and only when both are SingleButtonCtrl.
   * Otherwise nothing changes.
   */
  public static void copyFields(KeyCtrl paramKeyCtrl1, KeyCtrl paramKeyCtrl2)
  {
    if (((paramKeyCtrl1 instanceof SingleButtonCtrl)) && ((paramKeyCtrl2 instanceof SingleButtonCtrl)))
    {
      KeyCtrl.copyFrom(paramKeyCtrl1, paramKeyCtrl2);
      ((SingleButtonCtrl)paramKeyCtrl1).index = ((SingleButtonCtrl)paramKeyCtrl2).index;
      ((SingleButtonCtrl)paramKeyCtrl1).bounds = new FloatRect(((SingleButtonCtrl)paramKeyCtrl2).bounds);
    }
  }

  /**
   * Returns this control only when the key name for its index equals the given name. Null input or
   * no key name gives null.
   */
  public final SingleButtonCtrl matchName(String paramString)
  {
    if (paramString == null)
      return null;
    String str = YanRecentBaseView.getKeyName(this.index);
    if ((str == null) || (!paramString.equals(str)))
      return null;
    return this;
  }
}
