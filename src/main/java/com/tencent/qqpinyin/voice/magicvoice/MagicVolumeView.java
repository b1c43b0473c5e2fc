/*
 * Draws a one-minute recording display: rounded volume bars and a pill-shaped time track that
 * slides right as time passes, or, in an alternate mode, a row of dots with three slots sweeping
 * across them. onLayout must run first to set centerY, the dot row and the thumb. startCountdown
 * runs a 60 s CountDownTimer for the warning and finish callbacks, plus a ValueAnimator that moves
 * the track and updates the time label. addVolume turns decibel readings into bar rectangles.
 * startScrolling switches onDraw to dot mode, and stop switches it back and halts the countdown.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class MagicVolumeView extends View {

  float unitSize, barWidth, barGap, cornerRadius, centerY, barMaxHeight, dotSize;

  int startColor, endColor;

  Paint basePaint = new Paint(), textPaint = new Paint(), barPaint = new Paint();

  /**
   * Upper bound on stored bars; addVolume trims the history to fewer than this before each insert.
   */
  private final int maxSamples = 52;

  ArrayList<Float> volumeHistory = new ArrayList<>();
  /**
   * Guards volumeHistory and sampleRects, which addVolume changes and drawHistory reads, so the
   * two lists stay the same length.
   */
  Object lock = new Object();
  ArrayList<RectF> sampleRects = new ArrayList<>();

  Paint thumbPaint = new Paint(), trackPaint = new Paint(), highlightPaint = new Paint();
  RectF trackRect = new RectF(), highlightRect = new RectF(), thumbRect = new RectF();
  float scrollOffset = 0;
  float thumbHeight, dotSlideHeight;
  ArrayList<RectF> dotRects = new ArrayList<>(), dotSlots = new ArrayList<>();
  boolean scrolling = false;

  /**
   * Static, so the elapsed time of the latest countdown is shared across instances; each 80 ms
   * tick updates it.
   */
  public static long elapsedMillis = 0;

  ArrayList<Float> sampleHistory = new ArrayList<>();
  Rect tempRect = new Rect(), dirtyRect = new Rect(), tempBounds = new Rect();

  ValueAnimator scrollAnimator;

  public MagicVolumeView(Context context) {
    super(context);
    this.context = context;
    applySkin();
  }

  public MagicVolumeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    applySkin();
  }

  public MagicVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applySkin();
  }

  public void applySkin() {
    ToolboardSkin toolboardSkin = SkinManager.getInstance().getToolboardConfig();
    setLayerType(LAYER_TYPE_HARDWARE, null);

    // Every size scales from unitSize, two thirds of the smaller skin scale; a scale of 1.5 gives
    // a unit of 1, so bars are 6 wide with 12 between them.
    unitSize = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight) * 2f / 3f;
    barMaxHeight = 18 * unitSize;
    barWidth = 6 * unitSize;
    barGap = 12 * unitSize;
    cornerRadius = 3 * unitSize;
    dotSlideHeight = 24 * unitSize;
    dotSize = 9 * unitSize;

    highlightRect.set(0, 0, 84 * unitSize, 42 * unitSize);
    trackRect.set(0, 0, 96 * unitSize, 54 * unitSize);
    scrollOffset = 0;
    thumbHeight = 6 * unitSize;

    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(30 * unitSize);
    textPaint.setColor(toolboardSkin.getSecondaryTextColor());
    for (int i = 0; i < 3; i++) {
      dotSlots.add(new RectF(0, 0, barWidth, dotSlideHeight));
    }
    barPaint.setColor(toolboardSkin.getAccentColor());
    barPaint.setAntiAlias(true);
    thumbPaint.setColor(toolboardSkin.getAccentColor());
    thumbPaint.setAntiAlias(true);
    
    startColor = toolboardSkin.getMagicVoiceGradientStartColor();
    endColor = toolboardSkin.getAccentColor();
    trackPaint.setColor(toolboardSkin.getLineColor());
    trackPaint.setAntiAlias(true);
    Shader shader = new LinearGradient(0, 0, trackRect.width(), 0, startColor, endColor, Shader.TileMode.CLAMP);
    highlightPaint.setShader(shader);
  }

  Context context;
  CountDownTimer countDownTimer;

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Geometry is rebuilt only when the size or position changed.
    if (!changed) return;
    getWidth();
    getWidth();
    centerY = getHeight() / 2;

    // A top of 0 marks a rectangle that has not been centred yet; once it is placed, later layouts
    // leave its position alone.
    if (trackRect.top == 0) {
      trackRect.offsetTo(0, getHeight() / 2f - trackRect.height() / 2f);
    }
    if (highlightRect.top == 0) {
      highlightRect.offsetTo(6 * unitSize,
          getHeight() / 2f - highlightRect.height() / 2f);
    }
    dotRects.clear();
    float distance = barWidth + barGap;
    // Number of dots that fit across the width; 360 px with 18 px per dot gives 20.
    int dotCount = (int) (getWidth() / distance);
    for (int i = 0; i < dotCount; i++) {
      dotRects.add(new RectF(i * distance, centerY - dotSize / 2f, i * distance + barWidth,
          centerY + dotSize / 2f));
    }
    // The thumb spans from the track's right edge to the view's right edge; the animator later
    // moves only its left edge.
    thumbRect.set(trackRect.right, centerY - thumbHeight / 2f, getWidth(), centerY + thumbHeight / 2f);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (scrolling) {
      drawDots(canvas);
    } else {
      drawHistory(canvas);
      drawTrack(canvas);
    }
  }

  @Override
  public void invalidate(Rect dirty) {
    dirtyRect.union(dirty);
    super.invalidate(dirty);
  }

  public void setCallbacks(Runnable finshRunnable, Runnable warningRunnable) {
    // warningRunnable 在剩余不足10s时调用
    finishCallback = finshRunnable;
    warningCallback = warningRunnable;
  }

  boolean warningShown;
  Runnable warningCallback, finishCallback;
  String timeText = "0:00";
  ValueAnimator animator = null;
  LinearInterpolator interpolator = new LinearInterpolator();
  DecimalFormat timeFormat = new DecimalFormat("00");
  Date date = new Date();
  long startTimeMillis;

  public void startCountdown() {
    volumeHistory.clear();
    sampleRects.clear();
    // Ticks every 80 ms for a 60-second limit and redraws on each tick.
    countDownTimer = new CountDownTimer(60 * 1000L, 80) {
      @Override
      public void onTick(long millisUntilFinished) {
        // warningShown makes the warning run once per countdown, on the first tick with under 10 s
        // left.
        if (!warningShown && millisUntilFinished < 10 * 1000L) {
          warningShown = true;
          warningCallback.run();
        }
        elapsedMillis = 60 * 1000 - millisUntilFinished;
        invalidate();
      }

      @Override
      public void onFinish() {
        invalidate();
        if (finishCallback != null) {
          finishCallback.run();
        }
      }
    };
    countDownTimer.start();

    startTimeMillis = System.currentTimeMillis();
    if (animator != null) {
      animator.cancel();
    }
    // Animates the seconds from 0 to 60 on a linear interpolator, so position and label advance at
    // constant speed alongside the countdown.
    animator = ValueAnimator.ofFloat(0, 60);
    animator.setRepeatCount(0);
    animator.setDuration(60 * 1000L);
    animator.setInterpolator(interpolator);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float seconds = (Float) animation.getAnimatedValue();
        // Maps 0–60 s onto 0 up to the width minus the track width, so the track ends flush with
        // the right edge; width 600 and track 96 at 30 s give 30 × 504 / 60 = 252.
        Float offset = seconds * (getWidth() - trackRect.width()) / 60f;
        trackRect.offsetTo(offset, centerY - trackRect.height() / 2f);
        highlightRect.offsetTo(trackRect.left + 6 * unitSize, highlightRect.top);
        thumbRect.left = trackRect.right - 6 * unitSize;
        scrollOffset = offset;
        if (seconds < 60) {
          // Seconds are formatted to two digits, so 7.2 becomes 0:07.
          timeText = "0:" + timeFormat.format(seconds);
        } else {
          timeText = "1:00";
        }
        invalidate();
      }
    });
    animator.start();
    warningShown = false;
  }

  public void addVolume(float vol) {
    int level = volumeToLevel(vol);
    // Readings that arrive before layout are dropped, because centerY is set only in onLayout.
    if (getWidth() <= 0) return;
    float safesy = centerY;
    long time = (System.currentTimeMillis() - startTimeMillis) / 80;
    synchronized (lock) {
      // The oldest bars are removed from the end, so with 52 stored one is dropped and the newest
      // goes in at index 0.
      while (volumeHistory.size() >= maxSamples) {
        volumeHistory.remove(volumeHistory.size() - 1);
        sampleRects.remove(sampleRects.size() - 1);
      }
      volumeHistory.add(0, (float) level);
      int size = volumeHistory.size();
      // Bar height is level tenths of barMaxHeight, centred on centerY, so level 10 is ten times as
      // tall as level 1.
      RectF rect = new RectF(0, safesy - barMaxHeight * level / 10f / 2f, barWidth,
          safesy + level * barMaxHeight / 10f / 2f);
      sampleRects.add(0, rect);
    }
  }
  /**
   * 缩放基准, [40 - 90] 分贝的声音范围
   *
   * @param vol 声音,分贝
   * @return 声音level
   */
  public int volumeToLevel(float vol) {
    if (vol <= 40) return 1;
    if (vol >= 90) return 10;
    // Maps 40–90 dB linearly onto 0–10 and rounds up, so 63 dB gives 4.6 and then 5, and 40.1 dB
    // gives 1.
    double level = (vol - 40) / 50f * (10);
    int result = (int) Math.ceil(level);
    return result;
  }
  private void drawHistory(Canvas canvas) {
    float distance = barWidth + barGap;
    // Draws only up to the column the track has reached; a scrollOffset of 100 with 18 per column
    // gives lastLine 5, so indices 0 to 5.
    int lastLine = (int) (scrollOffset / distance);
    synchronized (lock) {
      for (int i = 0; i < sampleRects.size() - 1; i++) {
        if (i > lastLine) break;
        RectF rect = sampleRects.get(i);
        // Positions are reassigned every frame because each insert at index 0 shifts every older
        // bar one column to the right.
        rect.offsetTo(i * distance, rect.top);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, barPaint);
      }
    }
  }

  private void drawTrack(Canvas canvas) {
    canvas.drawRoundRect(trackRect, trackRect.height() / 2f, trackRect.height() / 2f, trackPaint);
    canvas.drawRoundRect(highlightRect, highlightRect.height() / 2f, highlightRect.height() / 2f,
        highlightPaint);
    canvas.drawRoundRect(thumbRect, thumbHeight / 2, thumbHeight / 2, thumbPaint);
    float x = (trackRect.left + trackRect.right) / 2f;
    // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until the
    // glyphs centre on the track.
    float y = (trackRect.top + trackRect.bottom) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
    canvas.drawText(timeText, x, y, textPaint);
  }

  public void startScrolling() {
    if (scrollAnimator != null) {
      scrollAnimator.cancel();
    }
    // Three slots are drawn from dotOffset onward, so the highest offset is the dot count minus
    // three, which keeps the last slot over the last dot.
    int end = dotRects.size() - 3;
    scrollAnimator = ValueAnimator.ofInt(0, end);
    // REVERSE mode with 60 repeats sweeps the slots back and forth at 600 ms per pass, then stops.
    scrollAnimator.setRepeatCount(60);
    scrollAnimator.setRepeatMode(ValueAnimator.REVERSE);
    scrollAnimator.setDuration(600);
    scrollAnimator.setInterpolator(interpolator);
    scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        dotOffset = (Integer) animation.getAnimatedValue();
        invalidate();
      }
    });
    scrollAnimator.start();
    scrolling = true;
  }

  /**
   * Returns drawing to bars and track; a cancelled CountDownTimer does not call onFinish, so
   * finishCallback does not run.
   */
  public void stop() {
    scrolling = false;
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    if (animator != null) {
      animator.cancel();
    }
  }

  private void drawDots(Canvas canvas) {
    for (RectF rect : dotRects) {
      canvas.drawRoundRect(rect, cornerRadius, cornerRadius, barPaint);
    }
    for (int i = 0; i < dotSlots.size(); i++) {
      RectF slot = dotSlots.get(i);
      // Slot i sits over dot dotOffset + i at x = (barWidth + barGap) × (dotOffset + i), centred
      // vertically and taller than the dots.
      slot.offsetTo((barWidth + barGap) * (dotOffset + i), centerY - dotSlideHeight / 2f);
      canvas.drawRoundRect(slot, cornerRadius, cornerRadius, barPaint);
    }
  }

  int dotOffset = 0;

}
