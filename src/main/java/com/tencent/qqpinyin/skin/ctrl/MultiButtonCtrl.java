package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.layout.grid.SkinImagePanel;

/**
 * Button that draws several states, each in its own rect with its own string index.
 */
public final class MultiButtonCtrl extends QSButtonCtrl
{
  protected int count;
  protected FloatRect[] rects;
  protected int[] indices;

  public MultiButtonCtrl(IQSCtrl paramIQSCtrl, SkinHost paramSkinHost)
  {
    super(paramIQSCtrl, paramSkinHost);
    this.ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_BUTTON_MULTIPLY.value;
  }

  @Override
  public final void setPosition(float paramFloat1, float paramFloat2)
  {
    // rects must be set by loadButton or setRects first. They are shifted before the base position
    // moves.
    if (this.rects.length > 0)
      for (int i = 0; i < this.rects.length; i++)
        offsetRect(this.rects[i], paramFloat1, paramFloat2);
    super.setPosition(paramFloat1, paramFloat2);
  }

  @Override
  public final void onPaint(Object paramObject, FloatRect paramFloatRect, IQSCanvas paramIQSCanvas)
  {
    super.onPaint(null, paramFloatRect, paramIQSCanvas);
    SkinItem localSkinItem = this.skinHost.getCtrlManager().getSkinTable().getItem(this.stateId);
    try
    {
      ArrayStateCtrl localArrayStateCtrl = (ArrayStateCtrl)localSkinItem;
      // states with text are drawn by the base class first
      if ((localArrayStateCtrl != null) && (!TextUtils.isEmpty(localArrayStateCtrl.getText())) ? !super.drawStates(localArrayStateCtrl) : true)
        drawStates(localSkinItem);
    }
    catch (Exception localException)
    {
      // Any failure while drawing is printed and swallowed, so the paint pass carries on.
      localException.printStackTrace();
    }
  }

  @Override
  protected final boolean drawStates(SkinItem paramSkinItem)
  {
    boolean bool = false;
    ArrayStateCtrl localArrayStateCtrl = (ArrayStateCtrl)paramSkinItem;
    if ((localArrayStateCtrl != null) && ((localArrayStateCtrl.hasPrimary) || (localArrayStateCtrl.hasSecondary)))
    {
      int[] arrayOfInt = localArrayStateCtrl.getCodes();
      int[] localObject = localArrayStateCtrl.getValues();
      if ((arrayOfInt != null) && (localObject != null))
      {
        // rects[0] holds the primary state and rects[2] the secondary; rects[1] is derived from
        // them below.
        if (localArrayStateCtrl.primaryRect != null)
        {
          FloatRect localFloatRect = this.rects[0];
          super.copyScaledRect(localArrayStateCtrl.primaryRect, localFloatRect);
        }
        if (localArrayStateCtrl.secondaryRect != null)
        {
          FloatRect localFloatRect = this.rects[2];
          this.rects[1] = new FloatRect();
          super.copyScaledRect(localArrayStateCtrl.secondaryRect, localFloatRect);
        }
        if ((localArrayStateCtrl.primaryRect != null) && (localArrayStateCtrl.secondaryRect != null))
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
          // Half-size rect sitting right above the secondary, e.g. secondary (40, 10, 30, 20)
          // gives (40, 0, 15, 10).
          FloatRect localFloatRect3 = new FloatRect();
          localFloatRect3.x = localFloatRect2.x;
          localFloatRect3.y = (localFloatRect2.y - localFloatRect2.height / 2.0F);
          localFloatRect3.height = (localFloatRect2.height / 2.0F);
          localFloatRect3.width = (localFloatRect2.width / 2.0F);
          arrayOfFloatRect[1] = localFloatRect3;
        }
        // rects, indices, codes and values must all hold at least count entries.
        for (int i = 0; i < this.count; i++)
          drawState(this.rects[i], this.indices[i], arrayOfInt[i], localObject[i], 0.0F);
        bool = true;
      }
    }
    return bool;
  }

  @Override
  public final void copyScaledRect(RectF paramRectF, FloatRect paramFloatRect)
  {
    super.copyScaledRect(paramRectF, paramFloatRect);
  }

  public final int[] getIndices()
  {
    return this.indices;
  }

  public final void loadButton(SkinImagePanel paramSkinImagePanel)
  {
    super.loadButton(paramSkinImagePanel);
    // count comes from the panel and indices from its state names, one string index per name.
    this.count = paramSkinImagePanel.getStateCount();
    String[] arrayOfString = paramSkinImagePanel.getStateNames();
    int[] arrayOfInt = new int[arrayOfString.length];
    for (int i = 0; i < arrayOfString.length; i++)
      arrayOfInt[i] = this.skinHost.getCtrlManager().getStrings().getIndex(arrayOfString[i]);
    this.indices = arrayOfInt;
    this.rects = paramSkinImagePanel.getStateRects();
  }

  public final void copyFrom(QSButtonCtrl paramQSButtonCtrl)
  {
    QSButtonCtrl.copy(this, paramQSButtonCtrl);
  }

  public final void resetCount()
  {
    // Three matches the primary, derived and secondary rects.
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
