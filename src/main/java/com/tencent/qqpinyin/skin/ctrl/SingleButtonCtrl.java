/*
 * A single-button view control. It holds a text index resolved by name through textResolver, a
 * float text rectangle, and an optional text-id override. drawItem draws the base view and the
 * current style item, then falls back to acceptsEvent to draw text into the scaled rectangle. load
 * reads the name and bounds from a SingleEntrySpec. updateText swaps every button item of the
 * control's style rule for a copy carrying a new image, then registers the rule again.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.impl.SingleEntrySpec;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl.Bitmask;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.TextStyle;

public final class SingleButtonCtrl extends SkinCtrlView
{
  /**
   * Stays -1 until load, updateText or setIndex2 sets it; getKeyId and getMode both return it.
   */
  protected int index;
  protected FloatRect bounds;
  /**
   * -1 means no override, so acceptsEvent uses the item's own image id.
   */
  int overrideValue;

  public SingleButtonCtrl(IQSCtrl paramIQSCtrl, SkinComponents paramSkinHost)
  {
    super(paramIQSCtrl, paramSkinHost);
    this.index = -1;
    this.bounds = new FloatRect();
    this.overrideValue = -1;
    this.ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_BUTTON_SINGLE.value;
  }

  public final int getKeyId()
  {
    return this.index;
  }

  public final TextStyle findElementTarget()
  {
    // The state index is computed from stateFlags only when it is still -1, then cached for later
    // calls. The method returns null when no style item sits at that index.
    if (this.imageIndex == -1)
      this.imageIndex = findStateIndex(this.stateFlags);
    ButtonStateCtrl localButtonItem = (ButtonStateCtrl)this.styleTable.get(this.imageIndex);
    if (localButtonItem == null)
      return null;
    int i = localButtonItem.getImageId();
    return this.skinResources.getFontManager().getStyle(i);
  }

  public final void setOverrideValue(int paramInt)
  {
    this.overrideValue = paramInt;
  }

  @Override
  public final void drawItem(Object paramObject, FloatRect paramFloatRect, IQSCanvas paramIQSCanvas)
  {
    // The base class receives null instead of paramObject. Because of short-circuiting, drawBitmap
    // runs only for a non-null item whose label is non-empty. Unlike findElementTarget, this
    // method uses imageIndex as it stands.
    super.drawItem(null, paramFloatRect, paramIQSCanvas);
    LayoutItem localSkinItem = this.styleTable.get(this.imageIndex);
    ButtonStateCtrl localButtonItem = (ButtonStateCtrl)localSkinItem;
    // Items without an image, or those whose image cannot be drawn, get their text drawn here
    if ((localButtonItem == null) || (TextUtils.isEmpty(localButtonItem.getLabel())) || (!super.drawBitmap(localButtonItem)))
      acceptsEvent(localSkinItem);
  }

  @Override
  public final void computePadding(RectF paramRectF, FloatRect paramFloatRect)
  {
    super.computePadding(paramRectF, paramFloatRect);
  }

  @Override
  protected final boolean acceptsEvent(LayoutItem paramSkinItem)
  {
    ButtonStateCtrl localButtonItem = (ButtonStateCtrl)paramSkinItem;
    // The result reports whether text was handled: false for a null item, true for an invisible
    // one, otherwise whatever drawText returns.
    if (localButtonItem == null)
      return false;
    // An item with no visible label counts as handled, with nothing drawn.
    if (!localButtonItem.visible)
      return true;
    int j = localButtonItem.getImageId();
    // A value set through setOverrideValue replaces the item's own text id
    if (this.overrideValue != -1)
      j = this.overrideValue;
    // The frame index is passed to drawText with the key index and text id, at a zero offset.
    int k = localButtonItem.getFrameIndex();
    // A label rect is scaled into bounds. Otherwise bounds keep their last value.
    if (localButtonItem.clipBounds != null)
      super.computePadding(localButtonItem.clipBounds, this.bounds);
    return super.drawText(this.bounds, this.index, k, j, 0.0F);
  }

  @Override
  public final void onMoved(int paramInt1, int paramInt2)
  {
    // Both arguments are ignored. Each call shrinks the bounds again, so 100x40 becomes 94x32 and
    // then 88x24.
    FloatRect localFloatRect = this.bounds;
    localFloatRect.width -= 6.0F;
    FloatRect localFloatRect2 = this.bounds;
    localFloatRect2.height -= 8.0F;
  }

  @Override
  public final void setPosition(float paramFloat1, float paramFloat2)
  {
    // The text rectangle is scaled by the same factors before the base view repositions itself.
    if (this.bounds != null)
      scaleBounds(this.bounds, paramFloat1, paramFloat2);
    super.setPosition(paramFloat1, paramFloat2);
  }

  public final void setIndex2(int paramInt)
  {
    this.index = paramInt;
  }

  public final void updateText(String paramString1, String paramString2)
  {
    if (this.host != null)
    {
      // The key index comes from the second argument; the first argument is the image given to
      // each copied item.
      this.index = this.textResolver.getInt(paramString2);
      if (this.host != null)
      {
        // The rule found by the control's name is resolved. In each pair, the second element is an
        // item index into styleTable.
        Bitmask localMaskRule = this.styleTable.lookup(getName());
        Bitmask localMaskRule2 = this.styleTable.resolve(localMaskRule);
        if (localMaskRule2 != null)
        {
          // Replace every button item of the rule by a copy that carries the new text
          for (int i = 0; i < localMaskRule2.count; i++)
          {
            LayoutItem localSkinItem = this.styleTable.get(localMaskRule2.pairs[i][1]);
            if ((localSkinItem != null) && (localSkinItem instanceof ButtonStateCtrl))
            {
              ButtonStateCtrl localButtonItem = ButtonStateCtrl.copy((ButtonStateCtrl)localSkinItem);
              localButtonItem.setImage(paramString1);
              // The pair now points at the copy's index. Items that are not ButtonStateCtrl keep
              // their old index.
              localMaskRule2.pairs[i][1] = this.styleTable.indexOfElement(localButtonItem);
            }
          }
          if (localMaskRule2 != null)
            this.styleTable.register(localMaskRule2, getName());
        }
      }
    }
  }

  public final void setBounds(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    // These writes go into the current FloatRect object instead of replacing it.
    this.bounds.x = paramFloat1;
    this.bounds.y = paramFloat2;
    this.bounds.width = paramFloat3;
    this.bounds.height = paramFloat4;
  }

  public final Rect getTextRect()
  {
    return this.bounds.toRect();
  }

  public final void load(SingleEntrySpec paramCtrlDataText)
  {
    super.loadFromNode(paramCtrlDataText);
    String localRectItem1 = paramCtrlDataText.getName();
    // A null name is resolved as an empty string.
    this.index = this.textResolver.getInt(localRectItem1 == null ? "" : localRectItem1);
    FloatRect localRectItem2 = paramCtrlDataText.getBounds();
    // A missing rectangle becomes a zero rect, so bounds is never null after loading.
    if (localRectItem2 == null)
      this.bounds = new FloatRect(0.0F, 0.0F, 0.0F, 0.0F);
    else
      this.bounds = localRectItem2;
  }

  @Override
  public final int getMode()
  {
    return this.index;
  }

  public static void copyFields(SkinCtrlView paramKeyCtrl1, SkinCtrlView paramKeyCtrl2)
  {
    // Nothing happens unless both views are SingleButtonCtrl. Fields flow from the second argument
    // into the first: base fields, the index, and a new FloatRect built from the bounds.
    // overrideValue is not copied.
    if (((paramKeyCtrl1 instanceof SingleButtonCtrl)) && ((paramKeyCtrl2 instanceof SingleButtonCtrl)))
    {
      SkinCtrlView.copyFrom(paramKeyCtrl1, paramKeyCtrl2);
      ((SingleButtonCtrl)paramKeyCtrl1).index = ((SingleButtonCtrl)paramKeyCtrl2).index;
      ((SingleButtonCtrl)paramKeyCtrl1).bounds = new FloatRect(((SingleButtonCtrl)paramKeyCtrl2).bounds);
    }
  }

  public final SingleButtonCtrl matchName(String paramString)
  {
    // Returns this only when the string stored at the key index equals the name. A null name, no
    // string, or a mismatch gives null.
    if (paramString == null)
      return null;
    String str = this.textResolver.getStringAt(this.index);
    if ((str == null) || (!paramString.equals(str)))
      return null;
    return this;
  }
}
