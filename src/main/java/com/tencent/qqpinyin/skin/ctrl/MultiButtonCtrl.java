/*
 * Button control that draws several text labels, each in its own rectangle. loadConfig supplies
 * the label string indices and their rectangles. When drawing, the current style-table entry is
 * cast to FrameSequenceCtrl and its codes and values feed one drawText call per label.
 * acceptsEvent first adjusts rects 0 to 2 from the state's clip and press bounds, then draws the
 * labels.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.api.LabelElement;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public final class MultiButtonCtrl extends SkinCtrlView
{
  /**
   * count is the number of labels drawn; it must not exceed the lengths of rects, indices, codes
   * or values.
   */
  protected int count;
  protected FloatRect[] rects;
  protected int[] indices;

  public MultiButtonCtrl(IQSCtrl paramIQSCtrl, SkinComponents paramSkinHost)
  {
    super(paramIQSCtrl, paramSkinHost);
    this.ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_BUTTON_MULTIPLY.value;
  }

  @Override
  public final void setPosition(float paramFloat1, float paramFloat2)
  {
    // rects must be set by loadConfig or setRects first. They are shifted before the base position
    // moves.
    if (this.rects.length > 0)
      for (int i = 0; i < this.rects.length; i++)
        scaleBounds(this.rects[i], paramFloat1, paramFloat2);
    super.setPosition(paramFloat1, paramFloat2);
  }

  @Override
  public final void drawItem(Object paramObject, FloatRect paramFloatRect, IQSCanvas paramIQSCanvas)
  {
    super.drawItem(null, paramFloatRect, paramIQSCanvas);
    // imageIndex selects the current state's entry in styleTable.
    LayoutItem localSkinItem = this.styleTable.get(this.imageIndex);
    try
    {
      FrameSequenceCtrl localArrayStateCtrl = (FrameSequenceCtrl)localSkinItem;
      // states with an image are drawn by the base class first
      if ((localArrayStateCtrl != null) && (!TextUtils.isEmpty(localArrayStateCtrl.getLabel())) ? !super.drawBitmap(localArrayStateCtrl) : true)
        acceptsEvent(localSkinItem);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Returns true only when the state is visible or enabled and has both codes and values arrays.
   * At least three rects are needed whenever clip or press bounds are set.
   */
  @Override
  protected final boolean acceptsEvent(LayoutItem paramSkinItem)
  {
    boolean bool = false;
    FrameSequenceCtrl localArrayStateCtrl = (FrameSequenceCtrl)paramSkinItem;
    if ((localArrayStateCtrl != null) && ((localArrayStateCtrl.visible) || (localArrayStateCtrl.enabled)))
    {
      int[] arrayOfInt = localArrayStateCtrl.getCodes();
      int[] localObject = localArrayStateCtrl.getValues();
      if ((arrayOfInt != null) && (localObject != null))
      {
        if (localArrayStateCtrl.clipBounds != null)
        {
          FloatRect localFloatRect = this.rects[0];
          super.computePadding(localArrayStateCtrl.clipBounds, localFloatRect);
        }
        if (localArrayStateCtrl.pressBounds != null)
        {
          FloatRect localFloatRect = this.rects[2];
          this.rects[1] = new FloatRect();
          super.computePadding(localArrayStateCtrl.pressBounds, localFloatRect);
        }
        // Example: rect0 at x 10, width 40, and rect2 at x 35 give an overlap of 15, which is over
        // 10, so rect2.x becomes 50, flush with rect0's right edge. Rect1 is then rebuilt above
        // rect2 at half its width and height. With rect2 at y 20, height 30, width 24, rect1
        // becomes (50, 5, 12, 15).
        if ((localArrayStateCtrl.clipBounds != null) && (localArrayStateCtrl.pressBounds != null))
        {
          FloatRect[] arrayOfFloatRect = this.rects;
          FloatRect localFloatRect1 = arrayOfFloatRect[0];
          FloatRect localFloatRect2 = arrayOfFloatRect[2];
          // keep the second rect from overlapping more than a quarter of the first
          if (localFloatRect1.x + localFloatRect1.width - localFloatRect2.x > localFloatRect1.width / 4.0F)
          {
            float f5 = localFloatRect1.x;
            localFloatRect2.x = (localFloatRect1.width + f5);
          }
          FloatRect localFloatRect3 = new FloatRect();
          localFloatRect3.x = localFloatRect2.x;
          localFloatRect3.y = (localFloatRect2.y - localFloatRect2.height / 2.0F);
          localFloatRect3.height = (localFloatRect2.height / 2.0F);
          localFloatRect3.width = (localFloatRect2.width / 2.0F);
          arrayOfFloatRect[1] = localFloatRect3;
        }
        // Label i uses string index indices[i] together with codes[i] and values[i] from the
        // state.
        for (int i = 0; i < this.count; i++)
          drawText(this.rects[i], this.indices[i], arrayOfInt[i], localObject[i], 0.0F);
        bool = true;
      }
    }
    return bool;
  }

  @Override
  public final void computePadding(RectF paramRectF, FloatRect paramFloatRect)
  {
    super.computePadding(paramRectF, paramFloatRect);
  }

  public final int[] getIndices()
  {
    return this.indices;
  }

  /**
   * The rects come straight from the element and are not copied, so a later setPosition also
   * scales the element's icons.
   */
  public final void loadConfig(LabelElement paramSkinImagePanel)
  {
    super.loadFromNode(paramSkinImagePanel);
    // count comes from the element and indices from its labels, one string index per label.
    String[] arrayOfString = paramSkinImagePanel.getLabels();
    this.count = arrayOfString.length;
    int[] arrayOfInt = new int[arrayOfString.length];
    for (int i = 0; i < arrayOfString.length; i++)
      arrayOfInt[i] = this.textResolver.getInt(arrayOfString[i]);
    this.indices = arrayOfInt;
    this.rects = paramSkinImagePanel.getLabelIcons();
  }

  public final void copyFrom(SkinCtrlView paramQSButtonCtrl)
  {
    SkinCtrlView.copyFrom(this, paramQSButtonCtrl);
  }

  /**
   * Sets the label count to three, one label for each of rects 0, 1 and 2.
   */
  public final void resetCount()
  {
    this.count = 3;
  }

  public final void setIndices(int[] paramArrayOfInt)
  {
    this.indices = paramArrayOfInt;
  }

  public final void setRects(FloatRect[] paramArrayOfFloatRect)
  {
    this.rects = paramArrayOfFloatRect;
  }

  public final FloatRect[] getRects()
  {
    return this.rects;
  }
}
