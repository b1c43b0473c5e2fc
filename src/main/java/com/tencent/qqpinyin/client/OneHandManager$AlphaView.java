/*
 * Custom view for the alpha popup: a horizontal seek bar that sets the keyboard's transparency
 * between 20% and 100%. The constructor sizes its parts from the saved resize factors and places
 * the thumb from the saved alpha. Touches move the thumb and write moveAlpha on the owner, which
 * is applied at once to the input view and to this view. The value is stored only when the popup
 * closes, and a home watcher closes the popup on a home press.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.activity.HomeListener;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.util.DensityUtil;

class OneHandManager$AlphaView extends View
{
  final OneHandManager this$0;
  /**
   * These are unscaled dp and sp defaults; resize replaces them with values scaled by the saved
   * resize factors.
   */
  private float seekbarMarginTop = DensityUtil.dip2px(OneHandManager.mContext, 26.0F);
  private float seekbarHeight = DensityUtil.dip2px(OneHandManager.mContext, 1.5F);
  /**
   * Stays 0 until resize sets it to 70% of the keyboard width.
   */
  private float seekbarWidth;
  private float textSize = DensityUtil.sp2px(OneHandManager.mContext, 18.0F);
  private float textMarginLeft = DensityUtil.dip2px(OneHandManager.mContext, 24.0F);
  private float textMarginRight = DensityUtil.dip2px(OneHandManager.mContext, 28.0F);
  private float seekbarOffset = DensityUtil.dip2px(OneHandManager.mContext, 5.0F);
  private IQSParam mParams;
  /**
   * Thumb position in pixels from the bar's left end, from 0 to seekbarWidth.
   */
  private float moveDistance;
  HomeListener mHomeWatcher;

  public OneHandManager$AlphaView(OneHandManager paramOneHandManager, Context paramContext, IQSParam paramIQSParam)
  {
    super(paramContext);
    this.this$0 = paramOneHandManager;
    this.mParams = paramIQSParam;
    // resize must run before moveDistance is computed, or seekbarWidth would still be 0.
    resize();
    // moveAlpha starts at 0 so the dismiss handler can tell whether the slider was touched.
    this.this$0.moveAlpha = 0.0F;
    // The saved alpha, in tenths from 2 to 10, maps linearly onto the bar: 6 gives (6 - 2) / 8,
    // which is half the width.
    this.moveDistance = ((ConfigSetting.getInstance().getOneHandAlpha() - 2) / 8.0F * this.seekbarWidth);
    // The panel starts at the saved alpha, so 6 becomes 0.6.
    this.this$0.setViewAlpha(this, 0.1F * ConfigSetting.getInstance().getOneHandAlpha());
    this.mHomeWatcher = new HomeListener(OneHandManager.mContext);
    this.mHomeWatcher.setOnHomePressedListener(new OneHandManager$AlphaView$1(this, paramOneHandManager));
    this.mHomeWatcher.startWatch();
  }

  private void drawBackground(Canvas paramCanvas)
  {
    Paint localPaint = new Paint();
    localPaint.setAntiAlias(true);
    localPaint.setStyle(Paint.Style.FILL);
    // Vertical gradient over the panel's full height, filling a rectangle the width of the
    // keyboard.
    localPaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, this.this$0.rectHeight, -218103809, -219813652, Shader.TileMode.CLAMP));
    paramCanvas.drawRect(new Rect(0, 0, (int)this.this$0.kvWidth, (int)this.this$0.rectHeight), localPaint);
    Paint localPaint1 = new Paint();
    localPaint1.setAntiAlias(true);
    localPaint1.setColor(-3880755);
    localPaint1.setStyle(Paint.Style.FILL);
    // Grey track, centred on the keyboard width but shifted left by seekbarOffset; the blue fill
    // drawn next covers it from its left end to moveDistance.
    paramCanvas.drawRect(new Rect((int)(this.this$0.kvWidth / 2.0F - this.seekbarWidth / 2.0F - this.seekbarOffset), (int)this.seekbarMarginTop, (int)(this.this$0.kvWidth / 2.0F + this.seekbarWidth / 2.0F - this.seekbarOffset), (int)(this.seekbarMarginTop + this.seekbarHeight)), localPaint1);
    Paint localPaint2 = new Paint();
    localPaint2.setAntiAlias(true);
    localPaint2.setColor(-13395457);
    localPaint2.setStyle(Paint.Style.FILL);
    paramCanvas.drawRect(new Rect((int)(this.this$0.kvWidth / 2.0F - this.seekbarWidth / 2.0F - this.seekbarOffset), (int)this.seekbarMarginTop, (int)(this.this$0.kvWidth / 2.0F - this.seekbarWidth / 2.0F + this.moveDistance - this.seekbarOffset), (int)(this.seekbarMarginTop + this.seekbarHeight)), localPaint2);
  }

  private void drawCircle(Canvas paramCanvas)
  {
    Paint localPaint = new Paint();
    localPaint.setAntiAlias(true);
    // The thumb bitmap is decoded and scaled again on every draw.
    Bitmap localBitmap1 = BitmapFactory.decodeResource(OneHandManager.mContext.getResources(), 2130837816);
    Matrix localMatrix = new Matrix();
    // Both factors are taken relative to 0.75, and the smaller one is kept so the thumb keeps its
    // aspect: width 0.75 and height 0.6 give 1.0 and 0.8, so 0.8 is used.
    float widthScale = ConfigSetting.getInstance().getOneHandWidthResize() / 0.75F;
    float heightScale = ConfigSetting.getInstance().getOneHandHeightResize() / 0.75F;
    // Scale the thumb by the smaller of both factors
    if (!(widthScale > heightScale))
      heightScale = widthScale;
    localMatrix.postScale(heightScale, heightScale);
    Bitmap localBitmap2 = Bitmap.createBitmap(localBitmap1, 0, 0, localBitmap1.getWidth(), localBitmap1.getHeight(), localMatrix, true);
    // Keep the thumb within the seek bar
    float circleX = this.moveDistance;
    // The centre is clamped to a third of the thumb width from either end; a 60-pixel thumb stays
    // between 20 and seekbarWidth - 20.
    if (this.moveDistance < localBitmap2.getWidth() / 3)
      circleX = localBitmap2.getWidth() / 3;
    else if (this.moveDistance >= this.seekbarWidth - localBitmap2.getWidth() / 3)
      circleX = this.seekbarWidth - localBitmap2.getWidth() / 3;
    // The thumb's centre sits at the clamped x from the track's left edge, on the track's vertical
    // middle.
    paramCanvas.drawBitmap(localBitmap2, circleX + (this.this$0.kvWidth / 2.0F - this.seekbarWidth / 2.0F - this.seekbarOffset) - localBitmap2.getWidth() / 2, this.seekbarMarginTop + this.seekbarHeight / 2.0F - localBitmap2.getHeight() / 2, localPaint);
  }

  private void drawEdgeline(Canvas paramCanvas)
  {
    Paint localPaint = new Paint();
    localPaint.setStrokeWidth(2.0F);
    localPaint.setColor(-8482911);
    localPaint.setStyle(Paint.Style.STROKE);
    // Lines sit 0.5 px inside the right and bottom edges so the 2 px border stays within the view.
    paramCanvas.drawLine(0.0F, 0.0F, 0.0F, this.this$0.rectHeight - 0.5F, localPaint);
    paramCanvas.drawLine(0.0F, -0.5F + this.this$0.rectHeight, -0.5F + this.this$0.kvWidth, -0.5F + this.this$0.rectHeight, localPaint);
    paramCanvas.drawLine(-0.5F + this.this$0.kvWidth, 0.0F, -0.5F + this.this$0.kvWidth, -0.5F + this.this$0.rectHeight, localPaint);
    paramCanvas.drawLine(0.0F, 0.0F, -0.5F + this.this$0.kvWidth, 0.0F, localPaint);
  }

  private void drawText(Canvas paramCanvas)
  {
    Paint localPaint = new Paint();
    localPaint.setAntiAlias(true);
    localPaint.setColor(-5064513);
    localPaint.setTextSize(this.textSize);
    localPaint.setTextAlign(Paint.Align.CENTER);
    Paint.FontMetrics localFontMetrics = localPaint.getFontMetrics();
    // The baseline is chosen so the label's full height is centred on the track's middle line.
    float textHeight = localFontMetrics.bottom - localFontMetrics.top;
    // The labels mark the two ends of the 20% to 100% range that the slider produces.
    paramCanvas.drawText("20%", this.textMarginLeft, this.seekbarMarginTop + this.seekbarHeight / 2.0F + textHeight / 2.0F - localFontMetrics.bottom, localPaint);
    paramCanvas.drawText("100%", this.this$0.kvWidth - this.textMarginRight, textHeight / 2.0F + (this.seekbarMarginTop + this.seekbarHeight / 2.0F) - localFontMetrics.bottom, localPaint);
  }

  private void resize()
  {
    float widthResize = ConfigSetting.getInstance().getOneHandWidthResize();
    float heightResize = ConfigSetting.getInstance().getOneHandHeightResize();
    // Vertical sizes and seekbarOffset scale by the height factor, horizontal margins by the width
    // factor.
    this.seekbarMarginTop = (DensityUtil.dip2px(OneHandManager.mContext, 26.0F) * heightResize);
    this.seekbarHeight = (DensityUtil.dip2px(OneHandManager.mContext, 1.5F) * heightResize);
    // Text uses the smaller of the two factors so that it fits in both directions.
    float textScale = heightResize;
    if (heightResize > widthResize)
      textScale = widthResize;
    this.textSize = (textScale * DensityUtil.sp2px(OneHandManager.mContext, 18.0F));
    this.textMarginLeft = (DensityUtil.dip2px(OneHandManager.mContext, 24.0F) * widthResize);
    this.textMarginRight = (DensityUtil.dip2px(OneHandManager.mContext, 28.0F) * widthResize);
    // The bar's width follows the keyboard width directly, not the resize factors.
    this.seekbarWidth = (this.this$0.kvWidth * 0.7F);
    this.seekbarOffset = (DensityUtil.dip2px(OneHandManager.mContext, 5.0F) * heightResize);
  }

  protected void onDraw(Canvas paramCanvas)
  {
    drawBackground(paramCanvas);
    drawText(paramCanvas);
    drawCircle(paramCanvas);
    drawEdgeline(paramCanvas);
  }

  /**
   * Size is fixed to the keyboard width and rectHeight; the parent's measure specs are ignored.
   */
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    setMeasuredDimension((int)this.this$0.kvWidth, (int)this.this$0.rectHeight);
  }

  /**
   * Returns true for every event, so this view keeps receiving the whole gesture.
   */
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    switch (paramMotionEvent.getAction())
    {
    // ACTION_DOWN: the thumb jumps to the touched point, clamped to the bar.
    case 0:
      // x is measured from the bar's unshifted left end, kvWidth/2 - seekbarWidth/2. With kvWidth
      // 1000 and seekbarWidth 700, a touch at 500 gives 350, below 150 gives 0 and past 850 gives
      // 700.
      if (paramMotionEvent.getX() <= this.this$0.kvWidth / 2.0F + this.seekbarWidth / 2.0F)
      {
        this.moveDistance = 0.0F;
        if (paramMotionEvent.getX() > this.this$0.kvWidth / 2.0F - this.seekbarWidth / 2.0F)
          this.moveDistance = (paramMotionEvent.getX() - (this.this$0.kvWidth / 2.0F - this.seekbarWidth / 2.0F));
      }
      else
        this.moveDistance = this.seekbarWidth;
      invalidate();
      // Map the slider position to an alpha between 0.2 and 1.0
      this.this$0.moveAlpha = (0.8F * (this.moveDistance / this.seekbarWidth) + 0.2F);
      // 350 of 700 gives 0.8 * 0.5 + 0.2 = 0.6, applied to the input view and to this panel alike.
      this.mParams.getOneHandManager().setViewAlpha(this.mParams.getViewManager().getInputView(), this.this$0.moveAlpha);
      this.this$0.setViewAlpha(this, this.this$0.moveAlpha);
      break;
    // ACTION_MOVE repeats the down handling so dragging updates the alpha live.
    case 2:
      if (paramMotionEvent.getX() <= this.this$0.kvWidth / 2.0F + this.seekbarWidth / 2.0F)
      {
        this.moveDistance = 0.0F;
        if (paramMotionEvent.getX() > this.this$0.kvWidth / 2.0F - this.seekbarWidth / 2.0F)
          this.moveDistance = (paramMotionEvent.getX() - (this.this$0.kvWidth / 2.0F - this.seekbarWidth / 2.0F));
      }
      else
        this.moveDistance = this.seekbarWidth;
      this.this$0.moveAlpha = (0.8F * (this.moveDistance / this.seekbarWidth) + 0.2F);
      this.mParams.getOneHandManager().setViewAlpha(this.mParams.getViewManager().getInputView(), this.this$0.moveAlpha);
      this.this$0.setViewAlpha(this, this.this$0.moveAlpha);
      invalidate();
      break;
    // ACTION_OUTSIDE: a touch outside the panel closes the alpha popup.
    case 4:
      OneHandManager.alphaWin.dismiss();
      break;
    default:
      break;
    }
    return true;
  }
}
