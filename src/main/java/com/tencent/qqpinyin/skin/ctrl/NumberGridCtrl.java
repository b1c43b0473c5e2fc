/*
 * Shows the ten digits as a row of buttons and turns button presses into committed text. The host
 * sets the view size with setViewWidth and setViewHeight before layoutItems reads them.
 * layoutItems then reuses or creates one button per digit. Each pressed button routes back through
 * handleCtrlMessage, which looks up the string for the button's key index and commits it to the
 * input engine.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.event.CenterPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.KeyMapper;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

public final class NumberGridCtrl extends DualGridCtrl
{
  protected KeyMapper keyMapper = null;
  private final int columnCount = 2;
  /**
   * This order is the order the buttons are laid out, with 0 last.
   */
  private final String[] digitLabels = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
  private float viewWidth = 0.0F;
  private float viewHeight = 0.0F;

  public NumberGridCtrl(SkinHost paramSkinHost)
  {
    super(null, paramSkinHost);
    this.keyMapper = this.skinHost.getSkinManager().getKeyMapper();
    this.layoutMode = 4;
    this.normalRect = new FloatRect();
    this.drawRect = new FloatRect();
    this.itemSize = new CenterPoint();
    this.itemGap = new CenterPoint();
    this.padding = new FloatRect();
    this.itemMargin = new CenterPoint();
    this.baseBounds = new FloatRect();
    this.minSize = new CenterPoint();
    cancelTimer();
    // Two units of horizontal gap between buttons and none vertically; layoutItems subtracts nine
    // such gaps from the span.
    this.itemGap.cx = 2;
    this.itemGap.cy = 0;
    this.styleSet = this;
  }

  public final void copyBounds(FloatRect paramFloatRect)
  {
    this.normalRect.x = paramFloatRect.x;
    this.normalRect.y = paramFloatRect.y;
    this.normalRect.width = paramFloatRect.width;
    this.normalRect.height = paramFloatRect.height;
  }

  public final void setViewWidth(float paramFloat)
  {
    this.viewWidth = paramFloat;
  }

  public final void setViewHeight(float paramFloat)
  {
    this.viewHeight = paramFloat;
  }

  @Override
  public final int handleCtrlMessage(int paramInt, Object paramObject1, Object paramObject2)
  {
    switch (paramInt)
    {
    case 1000:
      // Message 1000 only plays key feedback; nothing is committed.
      this.skinHost.getKeyFeedback().playFeedback(false, null, 5);
      break;
    case 1002:
      if (paramObject1 instanceof QSDualButtonCtrl)
      {
        // Property 1 holds the key index that layoutItems stored in the button's bounds, so the
        // mapper returns the string for that key.
        int i = ((QSDualButtonCtrl)paramObject1).getPropertyValue(1);
        String str = this.keyMapper.getStringValue(i);
        this.skinHost.getInputEngine().commitText(str);
      }
      break;
    default:
      break;
    }
    // Every message reports 0, whether it was handled or not.
    return 0;
  }

  public final void layoutItems()
  {
    // The span along the row comes from viewHeight, and the item height comes from viewWidth.
    // Example: viewHeight 300 gives 300 - 9*2 = 282, items 28 wide and a leftover of (282 - 280)/2
    // = 1 on each side. The span then becomes 300 - 2 = 298.
    this.availableWidth = ((int)(this.viewHeight - (-1 + this.digitLabels.length) * this.itemGap.cx));
    this.itemSize.cx = (this.availableWidth / this.digitLabels.length);
    // Rounds the width to the nearest unit, then leaves 2 units; for example, 40.6 gives 39.
    this.itemSize.cy = (-2 + (int)(0.5F + this.viewWidth));
    this.innerPadding.cx = ((this.availableWidth - this.itemSize.cx * this.digitLabels.length) / 2);
    this.innerPadding.cy = 1;
    this.availableWidth = ((int)(this.viewHeight - 2 * this.innerPadding.cx));
    updateContentRect();
    int i = this.digitLabels.length;
    for (int j = 0; j < i; j++)
    {
      String str = this.digitLabels[j];
      QSAbstractCtrl.Bounds localBounds = new QSAbstractCtrl.Bounds();
      // The same key index becomes both the bounds code and the single position value.
      int k = this.keyMapper.indexOfKey(str);
      localBounds.code = k;
      localBounds.kind = -1;
      localBounds.count = 1;
      localBounds.positions = new QSAbstractCtrl.Pos[localBounds.count];
      localBounds.positions[0] = new QSAbstractCtrl.Pos();
      localBounds.positions[0].type = 3;
      localBounds.positions[0].value = k;
      IQSCtrl localIQSCtrl;
      // create a new button only when the pool has none left to reuse
      if (this.poolCount <= this.itemCount)
      {
        QSDualButtonCtrl localQSDualButtonCtrl = new QSDualButtonCtrl(this, this.skinHost);
        localQSDualButtonCtrl.setPosition(0, 0);
        this.items.add(localQSDualButtonCtrl);
        localIQSCtrl = this.items.get(this.itemCount);
        attachItem(localIQSCtrl);
        // poolCount counts the buttons created and kept in items, and itemCount counts those
        // placed. A slot below poolCount is reused instead of creating a new button.
        this.poolCount = (1 + this.poolCount);
      }
      else
      {
        localIQSCtrl = this.items.get(this.itemCount);
      }
      localIQSCtrl.setText(this.skinKey);
      localIQSCtrl.setHandler(this);
      bindItem(localBounds);
      // If placement fails, itemCount stays the same, so the next digit reuses this same slot.
      if (placeItemByMode(measureItem(localBounds), false))
      {
        localIQSCtrl.setEnabled(true);
        this.itemCount = (1 + this.itemCount);
      }
    }
  }
}
