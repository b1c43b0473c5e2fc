/*
 * Draws a horizontal row of small rounded bars as a voice volume indicator, with taller animated
 * bar groups painted over them. onLayout spaces the bar centres symmetrically about the middle of
 * the view and builds the resting rectangles. startWaveLoop, startRandomBursts and spawnBars add
 * groups to barGroups; animateGrow and then animateShrink scale each group's drawn rectangles up
 * and back down, removing the group at the end. The overridden invalidate(Rect) collects dirty
 * areas so that onDraw can clip the animated layer. The start methods index barCenters, so layout
 * must have run first.
 */
package com.tencent.qqpinyin.voice;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.tencent.qqpinyin.screenstyle.ScreenScaler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VolumeView
  extends View
{
  int barCount;
  float barWidth;
  float cornerRadius;
  float barGap;
  Paint fillPaint = new Paint();
  Paint strokePaint = new Paint();
  float barHeight;
  ArrayList<Float> barCenters = new ArrayList();
  ArrayList<Float> initialCenters = new ArrayList();
  ArrayList<RectF> barRects = new ArrayList();
  ArrayList<RectF> initialBarRects = new ArrayList();
  RectF bounds = new RectF();
  
  float centerY;
  float centerX;
  Context context;
  float waveAmplitude;
  float waveExtent;
  float wavePeriod;
  float amplitudeScale;
  float highlightHeight;
  private final long animationKey = 10001L;
  HashMap<Long, ValueAnimator> runningAnimators = new HashMap();
  ValueAnimator loopAnimator;
  LinearInterpolator linearInterpolator = new LinearInterpolator();
  private final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
  /**
   * Each value pairs target rectangles (first) with the rectangles actually drawn (second). Grow
   * and shrink rewrite only second's top and bottom, deriving them from first's heights.
   */
  HashMap<Long, Pair<ArrayList<RectF>, ArrayList<RectF>>> barGroups = new HashMap();
  float unitScale;
  /**
   * previousDirtyRect keeps the last frame's dirty area. dirtyRect collects areas passed to
   * invalidate(Rect) since the last draw. clipRect is the union of both, used while drawing.
   */
  Rect previousDirtyRect = new Rect();
  Rect dirtyRect = new Rect();
  Rect clipRect = new Rect();
  boolean touched = false;
  
  public VolumeView(Context context)
  {
    super(context);
    this.context = context;
    initDimensions(0);
  }
  
  public VolumeView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    initDimensions(0);
  }
  
  public VolumeView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initDimensions(0);
  }
  
  public void setColor(int color)
  {
    this.fillPaint.setColor(color);
  }
  
  /**
   * Every size derives from unitScale, two thirds of ScreenScaler.getMinScale(). For example, a
   * min scale of 1.5 gives unitScale 1: bars 6 wide, 9 tall and 12 apart, so centres sit 18 apart.
   */
  public void initDimensions(int color)
  {
    // Type 2 is View.LAYER_TYPE_HARDWARE, so the view draws through a hardware layer.
    setLayerType(2, null);
    this.unitScale = (2.0F * ScreenScaler.getMinScale() / 3.0F);
    this.barWidth = (this.unitScale * 6.0F);
    this.cornerRadius = (this.unitScale * 3.0F);
    this.barGap = (this.unitScale * 12.0F);
    this.barHeight = (this.unitScale * 9.0F);
    this.waveExtent = (180.0F * this.unitScale);
    this.amplitudeScale = (18.0F * this.unitScale);
    this.highlightHeight = (24.0F * this.unitScale);
    
    this.waveAmplitude = (this.waveExtent / 2.0F);
    // The default wave period spans forty bar spacings, 720 when unitScale is 1. spawnBars
    // overwrites both wave fields per call, and the new values persist.
    this.wavePeriod = (40.0F * (this.barWidth + this.barGap));
    
    // -65536 is opaque red as an ARGB int. It stays the bar colour until setColor replaces it.
    this.fillPaint.setColor(-65536);
    this.fillPaint.setAntiAlias(true);
    this.fillPaint.setStyle(Paint.Style.FILL);
    
    this.strokePaint.setColor(-65536);
    this.strokePaint.setAntiAlias(true);
    this.strokePaint.setStyle(Paint.Style.FILL);
    this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
    this.strokePaint.setStrokeWidth(this.barWidth);
  }
  
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Without a size change the existing centres and rectangles are kept.
    if (!changed) {
      return;
    }
    // The count is truncated. For example, a width of 200 with spacing 18 gives 11 bars.
    this.barCount = ((int)(getWidth() / (this.barWidth + this.barGap)));
    
    this.barCenters.clear();
    this.barRects.clear();
    this.initialBarRects.clear();
    this.initialCenters.clear();
    this.centerY = (getHeight() / 2);
    this.centerX = (getWidth() / 2);
    
    int barNum = this.barCount;
    int patchSize = barNum % 2;
    int pairCount = barNum / 2;
    // With an even count, the two innermost bars straddle centerX at ±(gap/2 + width/2), which is
    // ±9 with unitScale 1. Inserting at index 0 prepends left-side centres, so the list stays
    // ordered left to right.
    float pairIndex; if (patchSize == 0)
    {
      for (pairIndex = 0.0F; pairIndex < pairCount; pairIndex += 1.0F)
      {
        this.barCenters.add(0, Float.valueOf(this.centerX - this.barGap / 2.0F - this.barWidth / 2.0F - (this.barGap + this.barWidth) * pairIndex));
        
        this.barCenters.add(Float.valueOf(this.centerX + this.barGap / 2.0F + this.barWidth / 2.0F + (this.barGap + this.barWidth) * pairIndex));
      }
    }
    else
    {
      // With an odd count, one bar sits exactly on centerX and each pair steps out a further
      // spacing. For example, 11 bars put centres at centerX ±18, ±36 … ±90.
      this.barCenters.add(Float.valueOf(this.centerX));
      for (pairIndex = 0.0F; pairIndex < pairCount; pairIndex += 1.0F)
      {
        this.barCenters.add(0, Float.valueOf(this.centerX - this.barWidth - this.barGap - (this.barGap + this.barWidth) * pairIndex));
        
        this.barCenters.add(Float.valueOf(this.centerX + this.barWidth + this.barGap + (this.barGap + this.barWidth) * pairIndex));
      }
    }
    
    for (float centerX : this.barCenters)
    {
      RectF rect = new RectF(centerX - this.barWidth / 2.0F, this.centerY - this.barHeight / 2.0F, centerX + this.barWidth / 2.0F, this.centerY + this.barHeight / 2.0F);
      
      this.barRects.add(rect);
    }
    
    // These bounds cover the full width but only the resting bar height. drawBaseBars uses them as
    // its layer bounds.
    this.bounds.set(0.0F, this.centerY - this.barHeight / 2.0F, getWidth(), this.centerY + this.barHeight / 2.0F);
    
    // The initial lists receive the same RectF objects, not copies.
    this.initialCenters.addAll(this.barCenters);
    this.initialBarRects.addAll(this.barRects);
  }
  
  // Half-height of a bar at the given horizontal offset, following a sine wave.
  private double waveY(float xOffset)
  {
    // For example, at offset 0, sin(π) is 0, so the result is waveAmplitude. A quarter period
    // later, sin(3π/2) is -1 and the result drops to barHeight.
    return this.waveAmplitude + (this.waveAmplitude - this.barHeight) * 
      Math.sin(Math.PI * 2.0D / this.wavePeriod * xOffset + Math.PI);
  }
  
  public void cancelAnimations()
  {
    // The loop group lives under the fixed key 10001, so it is removed together with the loop
    // animator.
    if (this.loopAnimator != null) {
      this.loopAnimator.cancel();
      if (this.barGroups.get(Long.valueOf(10001L)) != null) {
        this.barGroups.remove(Long.valueOf(10001L));
      }
    }
    Iterator itr = this.runningAnimators.entrySet().iterator();
    while (itr.hasNext())
    {
      Map.Entry entry = (Map.Entry)itr.next();
      long key = ((Long)entry.getKey()).longValue();
      ValueAnimator value = (ValueAnimator)entry.getValue();
      if (value != null) {
        value.cancel();
      }
      this.barGroups.remove(Long.valueOf(key));
      // Removing through the iterator lets the map shrink while it is being walked. Removing
      // through the map here would throw ConcurrentModificationException.
      itr.remove();
    }
    invalidate();
  }
  
  /**
   * Builds three highlight-height bars and slides them together across the row by moving their
   * middle index. bars and strokes are the same list, so the drawn rectangles are the highlight
   * bars themselves, with no grow step.
   */
  public void startWaveLoop()
  {
    int centerX = getWidth() / 2;
    float centerY = getHeight() / 2;
    float doubleHH = this.highlightHeight / 2.0F;
    float unit = this.barWidth / 2.0F;
    float secondW = this.barHeight;
    
    final ArrayList<RectF> bars = new ArrayList();
    for (int i = 0; i < 3; i++)
    {
      RectF animatingRect = new RectF(this.barCenters.get(i) + 0.0F - unit, centerY - doubleHH, this.barCenters.get(i) + 0.0F + unit, centerY + doubleHH);
      bars.add(animatingRect);
    }
    final ArrayList<RectF> strokes = bars;
    final Pair<ArrayList<RectF>, ArrayList<RectF>> pair = new Pair(bars, strokes);
    this.barGroups.put(Long.valueOf(10001L), pair);
    // The old loop is cancelled before the field is reassigned. Otherwise it would keep running
    // with no reference left to stop it.
    if (this.loopAnimator != null) {
      this.loopAnimator.cancel();
    }

    // The range 1 to size-2 keeps the neighbours at index-1 and index+1 inside barCenters, which
    // requires at least three bars. Repeat mode 2 (REVERSE) bounces the trio back and forth, 600
    // ms per pass, for 61 passes.
    this.loopAnimator = ValueAnimator.ofInt(new int[] { 1, this.barCenters.size() - 2 });
    this.loopAnimator.setRepeatCount(60);
    this.loopAnimator.setRepeatMode(2);
    this.loopAnimator.setDuration(600L);
    this.loopAnimator.setInterpolator(this.linearInterpolator);
    this.loopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      public void onAnimationUpdate(ValueAnimator animation)
      {
        Integer value = (Integer)animation.getAnimatedValue();
        
        float newCenterX = VolumeView.this.barCenters.get(value.intValue());
        bars.get(1).left = (newCenterX - VolumeView.this.barWidth / 2.0F);
        bars.get(1).right = (newCenterX + VolumeView.this.barWidth / 2.0F);
        float left_newCenterX = VolumeView.this.barCenters.get(value.intValue() - 1);
        bars.get(0).left = (left_newCenterX - VolumeView.this.barWidth / 2.0F);
        bars.get(0).right = (left_newCenterX + VolumeView.this.barWidth / 2.0F);
        float right_newCenterX = VolumeView.this.barCenters.get(value.intValue() + 1);
        bars.get(2).left = (right_newCenterX - VolumeView.this.barWidth / 2.0F);
        bars.get(2).right = (right_newCenterX + VolumeView.this.barWidth / 2.0F);
        
        // Only the horizontal position changes, so the dirty band covers the full width at the
        // highlight's height.
        Rect dirtyRect = new Rect();
        dirtyRect.left = 0;
        dirtyRect.right = VolumeView.this.getWidth();
        dirtyRect.top = 
          ((int)Math.floor(bars.get(0).top));
        dirtyRect.bottom = 
          ((int)Math.ceil(bars.get(0).bottom));
        VolumeView.this.invalidate(dirtyRect);
      }
    });
    this.loopAnimator.start();
  }
  
  public void startRandomBursts()
  {
    int centerX = getWidth() / 2;
    float centerY = getHeight() / 2;
    
    // Math.random() lies in [0,1), so numBars is 1 or 2.
    int numBars = (int)(1.0D + Math.random() * 2.0D);
    float halfHeight = this.highlightHeight / 2.0F;
    float halfWidth = this.barWidth / 2.0F;
    
    float radius = this.barHeight / 2.0F;
    
    // The key is the bar index, so a later burst on the same bar replaces its group.
    int n = (int)(Math.random() * this.barCenters.size());
    for (int i = 0; i < numBars; i++)
    {
      ArrayList<RectF> bars = new ArrayList();
      ArrayList<RectF> strokes = new ArrayList();
      
      float cx = this.barCenters.get(n);
      bars.add(new RectF(cx + 0.0F - halfWidth, centerY - halfHeight, cx + 0.0F + halfWidth, centerY + halfHeight));
      // The stroke starts at resting height. animateGrow then recomputes it from zero up to the
      // highlight height.
      strokes.add(new RectF(cx + 0.0F - halfWidth, centerY - this.barHeight / 2.0F, cx + 0.0F + halfWidth, centerY + radius));
      Pair<ArrayList<RectF>, ArrayList<RectF>> pair = new Pair(bars, strokes);
      this.barGroups.put(Long.valueOf(n), pair);
      animateGrow(n);
    }
  }
  
  public void spawnBars(int num)
  {
    float centerY = getHeight() / 2;
    int centerX = getWidth() / 2;
    
    int startIndex;
    // For fewer than five extra bars, the start lands in an outer quarter of the row. For example,
    // with barCount 20, middle is drawn in [0,10), and anything above 5 is shifted by 10 into
    // (15,20). Larger groups start in the middle half, [5,15).
    if (num < 5)
    {
      float middle = this.barCount * (float)Math.random() / 2.0F;
      if (middle > this.barCount / 4.0F) {
        middle += this.barCount * 2 / 4.0F;
      }
      startIndex = Math.round(middle);
    }
    else
    {
      float middle = this.barCount * (float)Math.random() / 2.0F + this.barCount / 4.0F;
      startIndex = Math.round(middle);
    }
    // Rounding can reach barCount, one past the last index, so the index is clamped into range.
    if (startIndex >= this.barCenters.size()) {
      startIndex = this.barCenters.size() - 1;
    }
    if (startIndex < 0) {
      startIndex = 0;
    }
    float startX = this.barCenters.get(startIndex);
    
    // For example, with num 2 and unitScale 1, the period becomes 4·(24+18)=168 and the amplitude
    // 18. The centre bar is then 36 tall, its neighbours about 24.8, and the outer pair about
    // 18.4.
    this.wavePeriod = (4.0F * (this.barGap * num + this.barWidth * (num + 1)));
    this.waveAmplitude = (this.amplitudeScale * num / 2.0F);
    
    ArrayList<RectF> bars = new ArrayList();
    ArrayList<RectF> strokes = new ArrayList();
    
    float off0 = (float)waveY(0.0F);
    float barHalfWidth = this.barWidth / 2.0F;
    float barHalfHeight = this.barHeight / 2.0F;
    
    bars.add(new RectF(0.0F + startX - barHalfWidth, centerY - off0, 0.0F + startX + barHalfWidth, centerY + off0));
    
    strokes.add(new RectF(0.0F + startX - barHalfWidth, centerY - this.barHeight / 2.0F, 0.0F + startX + barHalfWidth, centerY + barHalfHeight));
    
    // The group holds 2·num+1 bars centred on startX at bar spacing. Near an edge, some of them
    // can fall outside the view.
    for (int b = 1; b <= num; b++)
    {
      float off = (float)waveY(b * (this.barWidth + this.barGap));
      
      bars.add(new RectF(b * (this.barWidth + this.barGap) + startX - barHalfWidth, centerY - off, b * (this.barWidth + this.barGap) + startX + barHalfWidth, centerY + off));
      
      bars.add(0, new RectF(-b * (this.barWidth + this.barGap) + startX - barHalfWidth, centerY - off, -b * (this.barWidth + this.barGap) + startX + barHalfWidth, centerY + off));
      
      strokes.add(new RectF(b * (this.barWidth + this.barGap) + startX - barHalfWidth, centerY - barHalfHeight, b * (this.barWidth + this.barGap) + startX + barHalfWidth, centerY + barHalfHeight));
      
      strokes.add(0, new RectF(-b * (this.barWidth + this.barGap) + startX - barHalfWidth, centerY - barHalfHeight, -b * (this.barWidth + this.barGap) + startX + barHalfWidth, centerY + barHalfHeight));
    }
    
    final Pair<ArrayList<RectF>, ArrayList<RectF>> pair = new Pair(bars, strokes);
    // The key is the current time in milliseconds. Two calls within the same millisecond share a
    // key, and the later group replaces the earlier one.
    final Long key = Long.valueOf(System.currentTimeMillis());
    
    this.barGroups.put(key, pair);
    animateGrow(key.longValue());
  }
  
  /**
   * Scales each drawn rectangle linearly over 200 ms from zero to its target height, centred on
   * centerY. On the final frame it hands the key to animateShrink. A key with no group is ignored.
   */
  public void animateGrow(final long key)
  {
    final Pair<ArrayList<RectF>, ArrayList<RectF>> pair = this.barGroups.get(Long.valueOf(key));
    if (pair == null) {
      return;
    }
    ValueAnimator animator = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
    // The animator is recorded so that cancelAnimations can stop it.
    this.runningAnimators.put(Long.valueOf(key), animator);
    animator.setRepeatCount(0);
    animator.setDuration(200L);
    animator.setInterpolator(this.linearInterpolator);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      public void onAnimationUpdate(ValueAnimator animation)
      {
        Float value = (Float)animation.getAnimatedValue();
        
        ArrayList<RectF> bars = pair.first;
        ArrayList<RectF> strokes = pair.second;
        for (int i = 0; i < bars.size(); i++)
        {
          strokes.get(i).top = (VolumeView.this.centerY - bars.get(i).height() * value.floatValue() / 2.0F);
          
          strokes.get(i).bottom = (VolumeView.this.centerY + bars.get(i).height() * value.floatValue() / 2.0F);
        }
        Rect dirtyRect = new Rect();
        // The dirty height comes from the middle bar, which is the tallest in a spawnBars group
        // because the wave peaks at offset 0.
        int mid = bars.size() / 2;
        if (mid >= bars.size()) {
          mid = bars.size() - 1;
        }
        dirtyRect.left = ((int)bars.get(0).left);
        dirtyRect.right = 
          ((int)Math.ceil(bars.get(bars.size() - 1).right));
        dirtyRect.top = 
          ((int)Math.floor(bars.get(mid).top));
        dirtyRect.bottom = 
          ((int)Math.ceil(bars.get(mid).bottom));
        VolumeView.this.invalidate(dirtyRect);
        // The linear animator's last frame reports exactly 1, which is the point where the grow
        // phase ends and the shrink phase begins.
        if (value.floatValue() == 1.0F)
        {
          VolumeView.this.runningAnimators.remove(Long.valueOf(key));
          VolumeView.this.animateShrink(key);
        }
      }
    });
    animator.start();
  }
  
  /**
   * Reverses the grow over 150 ms with an accelerating curve. On the value-0 frame it removes the
   * group and invalidates its area, so the last drawn rectangles are painted over.
   */
  public void animateShrink(final long key)
  {
    final Pair<ArrayList<RectF>, ArrayList<RectF>> pair = this.barGroups.get(Long.valueOf(key));
    if (pair == null) {
      return;
    }
    ValueAnimator animator = ValueAnimator.ofFloat(new float[] { 1.0F, 0.0F });
    this.runningAnimators.put(Long.valueOf(key), animator);
    animator.setRepeatCount(0);
    animator.setDuration(150L);
    animator.setInterpolator(this.accelerateInterpolator);
    
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      public void onAnimationUpdate(ValueAnimator animation)
      {
        Float value = (Float)animation.getAnimatedValue();
        
        final ArrayList<RectF> bars = pair.first;
        ArrayList<RectF> strokes = pair.second;
        if (value.floatValue() == 0.0F)
        {
          // The group is removed before the redraw request, so the next draw no longer paints it.
          VolumeView.this.barGroups.remove(Long.valueOf(key));
          
          int mid = Math.round(bars.size() / 2.0F);
          if (mid >= bars.size()) {
            mid = bars.size() - 1;
          }
          Rect dirtyRect = new Rect();
          dirtyRect.left = 
            ((int)bars.get(0).left);
          dirtyRect.right = 
            ((int)Math.ceil(bars.get(bars.size() - 1).right));
          dirtyRect.top = 
            ((int)Math.floor(bars.get(mid).top));
          dirtyRect.bottom = 
            ((int)Math.ceil(bars.get(mid).bottom));
          VolumeView.this.invalidate(dirtyRect);
          return;
        }
        for (int i = 0; i < bars.size(); i++)
        {
          strokes.get(i).top = (VolumeView.this.centerY - bars.get(i).height() * value.floatValue() / 2.0F);
          
          strokes.get(i).bottom = (VolumeView.this.centerY + bars.get(i).height() * value.floatValue() / 2.0F);
        }
        int mid = bars.size() / 2;
        if (mid >= bars.size()) {
          mid = bars.size() - 1;
        }
        Rect dirtyRect = new Rect();
        dirtyRect.left = 
          ((int)Math.floor(bars.get(0).left));
        dirtyRect.right = 
          ((int)Math.ceil(bars.get(bars.size() - 1).right));
        dirtyRect.top = 
          ((int)Math.floor(bars.get(mid).top));
        dirtyRect.bottom = 
          ((int)Math.ceil(bars.get(mid).bottom));
        VolumeView.this.invalidate(dirtyRect);
      }
      
    });
    animator.start();
  }
  
  /**
   * Dirty areas accumulate between draws. Rect.union simply copies the argument when dirtyRect is
   * empty.
   */
  public void invalidate(Rect dirty)
  {
    this.dirtyRect.union(dirty);
    
    super.invalidate(dirty);
  }
  
  /**
   * The resting bars are always drawn, underneath any animated groups. On API 21 and later they
   * are drawn into a layer limited to bounds.
   */
  private void drawBaseBars(Canvas canvas)
  {
    if (Build.VERSION.SDK_INT >= 21) {
      canvas.saveLayer(this.bounds, this.fillPaint);
    }
    for (RectF bar : this.initialBarRects) {
      canvas.drawRoundRect(bar, this.cornerRadius, this.cornerRadius, this.fillPaint);
    }
    if (Build.VERSION.SDK_INT >= 21) {
      canvas.restore();
    }
  }
  
  private void drawAnimatedBars(Canvas canvas)
  {
    // Only dirty areas requested through invalidate(Rect) clip this layer. Any other redraw leaves
    // dirtyRect empty and paints every group unclipped.
    boolean clip = !this.dirtyRect.isEmpty();
    if (clip)
    {
      this.clipRect.union(this.dirtyRect);
      // Adding the previous frame's area lets space a moving bar has just left get repainted.
      this.clipRect.union(this.previousDirtyRect);
      
      canvas.save();
      canvas.clipRect(this.clipRect);
    }
    for (Map.Entry<Long, Pair<ArrayList<RectF>, ArrayList<RectF>>> entry : this.barGroups.entrySet())
    {
      Pair<ArrayList<RectF>, ArrayList<RectF>> pair = entry.getValue();
      if (pair != null) {
        for (RectF bar : pair.second) {
          canvas.drawRoundRect(bar, this.cornerRadius, this.cornerRadius, this.fillPaint);
        }
      }
    }
    if (clip)
    {
      canvas.restore();
      // The current area becomes the next frame's previous area, and both accumulators are reset.
      this.previousDirtyRect.set(this.dirtyRect);
      this.dirtyRect.setEmpty();
      this.clipRect.setEmpty();
    }
  }
  
  protected void onDraw(Canvas canvas)
  {
    drawBaseBars(canvas);
    drawAnimatedBars(canvas);
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    // Action 0 is ACTION_DOWN. It marks the view touched and requests a full redraw, while the
    // return value still comes from View's own handling.
    if (event.getAction() == 0)
    {
      this.touched = true;
      invalidate();
    }
    return super.onTouchEvent(event);
  }
}
