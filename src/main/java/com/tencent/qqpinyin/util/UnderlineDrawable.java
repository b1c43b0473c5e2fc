/*
 * Draws one horizontal line centered along the bottom of its bounds, in the constructor's color,
 * tinted by the night-mode color filter each time it is drawn.
 */
package com.tencent.qqpinyin.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

public final class UnderlineDrawable extends Drawable
{
  private Paint paint;
  private float ratio;
  private float strokeWidth;

  public UnderlineDrawable(int paramInt)
  {
    Paint localPaint = new Paint();
    this.paint = localPaint;
    this.ratio = 0.65F;
    // The stroke is 4 units scaled by the skin height factor.
    this.strokeWidth = (4.0F * ImeSkinController.scaleHeight);
    this.paint.setColor(paramInt);
    this.paint.setStrokeWidth(this.strokeWidth);
  }

  public final void draw(Canvas paramCanvas)
  {
    Rect localRect = getBounds();
    this.paint.setAntiAlias(true);
    this.paint.setStyle(Paint.Style.FILL);
    int i = localRect.width();
    int j = localRect.height();
    // The line covers ratio of the width and is centered: a width of 200 gives an inset of 35 on
    // each side, so x runs from 35 to 165.
    float f1 = i * (1.0F - this.ratio) / 2.0F;
    this.paint.setColorFilter(NightMode.getColorFilter());
    float f2 = f1;
    // Raising y by half the stroke keeps the line's full thickness inside the bounds.
    float f3 = j - this.strokeWidth / 2.0F;
    float f4 = i - f1;
    float f5 = j - this.strokeWidth / 2.0F;
    paramCanvas.drawLine(f2, f3, f4, f5, this.paint);
  }

  public final int getOpacity()
  {
    // 0 is PixelFormat.UNKNOWN.
    return 0;
  }

  public final void setAlpha(int paramInt)
  {
  }

  /**
   * Caller-supplied filters are not stored; draw always applies the night-mode filter.
   */
  public final void setColorFilter(ColorFilter paramColorFilter)
  {
  }
}
