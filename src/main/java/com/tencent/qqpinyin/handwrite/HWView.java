/*
 * Turns touches into handwriting input. Each touch point goes to a renderer that draws the ink,
 * and is also stored as an x/y pair in pointBuffer; setData sends the unsent part of that buffer
 * to an HwRecognizeThread running on its own thread. The engine reports back through onResult,
 * onError and onInitResult. Those callbacks post messages to a main-looper UiHandler, which passes
 * candidates to the CandidateListener, shows error toasts, commits after a pause, fades the ink
 * and clears the buffer. The point counters and the flags resultReady, clearPending and
 * pendingCommit tie these steps together, and setListener must be called before the first touch
 * because a touch down calls listener.onClear. The class also builds a dialog for choosing the
 * recognition mode.
 */
package com.tencent.qqpinyin.handwrite;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.HoverHelper;
import com.tencent.qqpinyin.activity.HandwriteSettingActivity;
import com.tencent.qqpinyin.handwrite.brush.BrushEffect;
import com.tencent.qqpinyin.handwrite.brush.BrushManager;
import com.tencent.qqpinyin.handwrite.brush.ChineseBrushEffect;
import com.tencent.qqpinyin.handwrite.brush.PenBrushEffect;
import com.tencent.qqpinyin.handwrite.brush.PencilBrushEffect;
import com.tencent.qqpinyin.handwrite.brush.PlainBrushEffect;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.CandidateListener;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.CustomServiceDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HWView extends View implements OnResultListener, OnInitListener
{
  /**
   * Last touch phase recorded by onTouchEvent, or CLEAR_CANVAS after clearWriting.
   */
  protected static enum WriteStatus {
    TOUCH_DOWN, TOUCH_MOVE, TOUCH_UP, CLEAR_CANVAS, CLEAR_WORD
  };

  /**
   * IDLE at start and after clearWriting, ACTIVE from a touch down until the matching up, WAITING
   * after the up; onTouchEvent ignores moves and ups unless the state is ACTIVE.
   */
  public static enum HWState {
    HW_IDLE,
    HW_ACTIVE,
    HW_WAITING
  }

  /**
   * MODE_NONE takes the int default of 0.
   */
  public static int MODE_NONE;
  public static int MODE_NORMAL = 1;
  public static int MODE_WIDE = 2;
  public static int MODE_OVERLAP = 3;
  public static int NO_VALUE = -1;
  // Which handwriting view the input host shows: the pen overlay, the half-screen panel or the
  // touch view over the keyboard. MODE_NONE shows none.
  public static final int MODE_PEN = 1;
  public static final int MODE_PANEL = 2;
  public static final int MODE_TOUCH = 3;

  protected Rect clipRect = new Rect();
  protected SkinComponents host;
  protected Rect panelRect;
  public SkinPanelBase keyboard;
  protected int drawMode = 1;
  protected HWState state;
  protected boolean writing = false;
  protected WriteStatus writeStatus = WriteStatus.CLEAR_CANVAS;
  protected int reconginazeMode;
 
  BrushEffect brush;
  HwRenderer renderer;

  /**
   * Same count as the touchPoints array that init allocates.
   */
  private final int maxPoints = 500;
  private MotionEvent[] touchPoints;
  private String logTag = "HWView2";
  /**
   * Number of points stored in pointBuffer; each point takes two ints, so the stored data ends at
   * index ptCount << 1.
   */
  private short ptCount = 0;
  /**
   * Incremented on every touch up and sent as arg1 with each non-final page, so the recognition
   * thread receives the current stroke number; clearWriting sets it back to 0.
   */
  private int strokeId = 0;
  private CandidateListener listener;
  private boolean handwriteEnabled = false;
  private int selectedIndex = -1;
  private UiHandler messageHandler;
  private int recognizeVersion;
  CustomServiceDialog modeDialog;
  private int pendingMode;
  private Context context;
  private ResultTimer pauseTimer;
  private int waitTime;
  private int brushEffect;
  private int reconginazeTarget;
  boolean brushDirty = true;
  private int strokeLimit = 5;
  /**
   * Set when a final result, the timeout or an error ends a word; UiHandler then reports 2 rather
   * than 1 to onCandidatesChanged, and the next touch down clears it again.
   */
  private boolean clearPending;
  /**
   * 4096 ints hold 2048 points as x,y pairs; addPoint and addSpecialPoint check the count before
   * they write.
   */
  private int[] pointBuffer;
  /**
   * Index in pointBuffer of the first int not yet sent; setData moves it to the end of the data
   * after each send.
   */
  private int bufferOffset;
  /**
   * True between a touch up and the next touch down; the delayed commit message 4 acts only while
   * it is still true.
   */
  private boolean pendingCommit;
  private HwRecognizeThread processTask;
  /**
   * Squared pixel distance (30 × 30), so callers compare squared distances and need no square
   * root.
   */
  private int distanceThreshold = 30 * 30;
  HwEngineManager engine = null;
  private ArrayList<CharSequence> candidates = new ArrayList<>();
  /**
   * While true, setData sends nothing; a flush result, the timeout or an error sets it, and the
   * next touch event clears it.
   */
  private boolean resultReady = false;
  /**
   * Set false when onInitResult cannot configure the engine; the next touch down then initializes
   * the engine again.
   */
  private boolean engineOk = true;
  TextView normalItem;
  TextView overlapItem;
  TextView rowItem;
  TextView freeItem;
  TextView titleView;
  TextView settingsIcon;
  ImageView previewImage;
  int selectedBgColor = -14316547;
  int selectedTextColor = -1;
  int idleBgColor = -1;
  int idleTextColor = -12040120;
  /**
   * The list items only change pendingMode and its highlight; the mode reaches the settings and
   * the engine only when right_bt is pressed, and left_bt or a tap on the container discards it.
   */
  OnClickListener itemClickListener = new OnClickListener() {
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.left_bt:
          HWView.this.modeDialog.dismiss();
          return;
        case R.id.right_bt:
          // Saves the chosen mode under the current orientation, applies it to the engine through
          // setReconginazeMode, notifies the current panel, and then calls the onModeChanged hook.
          HWView.this.reconginazeMode = HWView.this.pendingMode;
          if (HWView.this.host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            SettingsManager.getInstance().setHwRecognizePort(HWView.this.reconginazeMode);
          } else {
            SettingsManager.getInstance().setHwRecognizeLand(HWView.this.reconginazeMode);
          }
          SettingsManager.getInstance().hasPendingWrites(1);
          HWView.this.setReconginazeMode(HWView.this.reconginazeMode);
          HWView.this.host.getThemeLoader().getCurrentPanel().handleEvent(0, 501, 2048, Integer.valueOf(0));
          HWView.this.modeDialog.dismiss();
          HWView.this.onModeChanged();
          return;
        // Modes 5, 1, 3 and 4 match the ones updateModeButtons knows how to highlight.
        case R.id.list_item_free:
          HWView.this.updateModeButtons(5);
          return;
        case R.id.list_item_normal:
          HWView.this.updateModeButtons(1);
          return;
        case R.id.list_item_overlap:
          HWView.this.updateModeButtons(3);
          return;
        case R.id.list_item_row:
          HWView.this.updateModeButtons(4);
          return;
        // Logs which orientation the settings were opened from before it closes the dialog and
        // starts the settings activity.
        case R.id.set_item:
          if (HWView.this.host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b383");
          } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b385");
          }
          HWView.this.modeDialog.dismiss();
          Intent gotoSettings = new Intent(HWView.this.context, HandwriteSettingActivity.class);
          gotoSettings.setFlags(335544320);
          HWView.this.context.startActivity(gotoSettings);
          return;
        case R.id.container:
          HWView.this.modeDialog.dismiss();
          return;
        default:
          return;
      }
    }
  };

  /**
   * Built on the main looper, so handleMessage runs on the UI thread even when the recognition
   * thread posts the message.
   */
  public class UiHandler extends Handler {
    UiHandler(Context context2) {
      super(context2.getMainLooper());
    }

    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Publishes the current candidate list; the second argument is 2 when the result ended the
        // word and 1 otherwise.
        case 0:
          HWView.this.listener.onCandidatesChanged(HWView.this.candidates, HWView.this.clearPending ? 2 : 1);
          break;
        // Codes -1 to -5 map to messages about engine initialization, mode configuration, buffer
        // reset and recognition; any other code leaves tips empty and shows no toast.
        case 1:
          String tips = "";
          switch (msg.arg1) {
            case -5:
            case -4:
              tips = "识别错误";
              break;
            case -3:
              tips = "重置缓冲区错误";
              break;
            case -2:
              tips = "配置识别模式错误";
              break;
            case -1:
              tips = "初始化识别引擎错误";
              break;
          }
          if (!tips.isEmpty()) {
            ToastUtil.makeText(HWView.this.context, tips, 0).show();
            break;
          }
          break;
        // Commit after the pause: a (-1,-1) terminator point followed by a final send. Nothing
        // happens if a new touch down has cleared pendingCommit; a touch down also removes this
        // message.
        case 4:
          if (HWView.this.pendingCommit) {
            HWView.this.addSpecialPoint(-1, -1, 3);
            HWView.this.setData(true);
            break;
          }
          break;
        case 5:
          HWView.this.startFadeAnimation();
          break;
        case 6:
          HWView.this.clearWriting();
          break;
      }
      super.handleMessage(msg);
    }
  }

  /* Resets the engine and clears the canvas when no result arrives within five seconds. */
  private class ResultTimer extends CountDownTimer {
    public ResultTimer() {
      // Interval and duration are equal, so onTick does nothing useful and only onFinish matters.
      // Every touch up restarts the timer, and onResult cancels it.
      super(5000, 5000);
    }

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
      if (HWView.this.engine != null) {
        HWView.this.engine.resetResult();
        HWView.this.clearPending = true;
        HWView.this.resultReady = true;
        HWView.this.clearWriting();
      }
    }
  }

  public HWView(Context context2, SkinComponents host2) {
    super(context2);
    init(context2, host2);
  }

  /**
   * Reads the stored settings, allocates the buffers, builds the brush and renderer, attaches this
   * view to the shared engine as its listener, and starts the recognition thread that setData
   * posts to.
   */
  private void init(Context context2, SkinComponents host2) {
    this.host = host2;
    this.context = context2;
    this.touchPoints = new MotionEvent[500];
    this.panelRect = new Rect();
    this.state = HWState.HW_IDLE;
    this.context = context2;
    SettingsManager settings = SettingsManager.getInstance();
    // The portrait recognition mode is read here whatever the current orientation; the landscape
    // value is stored only by the mode dialog.
    this.reconginazeMode = settings.getHwRecognizePort();
    this.brushEffect = settings.getHwPaintStyle();
    this.reconginazeTarget = settings.getHwRecoRange();
    this.recognizeVersion = settings.getHwChineseConversion();
    this.waitTime = settings.getHwWaitingTime();
    this.strokeLimit = 5;
    this.ptCount = 0;
    this.bufferOffset = 0;
    this.pointBuffer = new int[4096];
    this.clearPending = false;
    this.brush = BrushManager.createBrush(this.context, this.brushEffect);
    this.renderer = BrushManager.createHandwriteView(this.context, this.brush, this);
    if (this.engine == null) {
      this.engine = HwEngineManager.getInstance(context2);
      this.engine.setListener(this);
    }
    // The task is enabled before its thread starts, so it is ready for the first page that setData
    // posts.
    this.processTask = new HwRecognizeThread(this, this.engine);
    this.processTask.setEnabled(true);
    Thread thread = new Thread(this.processTask);
    thread.setName("HwProcessTask");
    thread.start();
  }

  public void releaseEngine() {
    this.engine.resetResult();
  }

  /**
   * Sizes the view to panelRect and ignores the parent's measure specs; 1×1 is used only when
   * panelRect is null.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (this.panelRect != null) {
      setMeasuredDimension(this.panelRect.width(), this.panelRect.height());
    } else {
      setMeasuredDimension(1, 1);
    }
  }

  /**
   * Action values 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE; every event is consumed,
   * including ones that are ignored.
   */
  public boolean onTouchEvent(MotionEvent event) {
    if (this.messageHandler == null) {
      this.messageHandler = new UiHandler(this.context);
    }
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction()) {
      // A touch down starts or continues writing. It cancels any running fade, clears the old
      // candidates, drops a pending commit and sends the new point.
      case 0:
        // Initialization is retried only after onInitResult has failed; the copy task is started
        // only while the engine manager reports itself idle.
        if (!this.engineOk) {
          this.engine.initializeEngine();
          if (HwEngineManager.isIdle()) {
            HwEngineManager.startCopyTask(this.context);
          }
        }
        if (this.resultReady) {
          this.resultReady = false;
        }
        cancelFadeAnimation();
        this.writeStatus = WriteStatus.TOUCH_DOWN;
        this.state = HWState.HW_ACTIVE;
        // Sent once at the start of the first stroke after a word has ended.
        if (this.clearPending) {
          this.messageHandler.obtainMessage(2).sendToTarget();
          this.clearPending = false;
        }
        this.pendingCommit = false;
        addPoint((int) x - 2, (int) y - 2, 0);
        this.listener.onClear();
        this.messageHandler.removeMessages(4);
        setData(false);
        break;
      // Records the last point, then a (-1,0) stroke terminator. Each is sent right after it is
      // added. The commit is then scheduled for waitTime ms later, unless another touch down comes
      // first.
      case 1:
        if (this.state != HWState.HW_ACTIVE) {
          return true;
        }
        if (this.resultReady) {
          this.resultReady = false;
        }
        // One timer is reused: it is restarted on each touch up, so the five seconds count from
        // the most recent stroke.
        if (this.pauseTimer == null) {
          this.pauseTimer = new ResultTimer();
        } else {
          this.pauseTimer.cancel();
        }
        this.pauseTimer.start();
        this.state = HWState.HW_WAITING;
        this.writeStatus = WriteStatus.TOUCH_UP;
        addPoint((int) x, (int) y, 1);
        setData(false);
        addSpecialPoint(-1, 0, 3);
        this.strokeId++;
        this.pendingCommit = true;
        this.messageHandler.sendEmptyMessageDelayed(4, (long) this.waitTime);
        setData(false);
        break;
      // Each move point is sent as soon as it is stored, so recognition can run while the stroke
      // is still being drawn.
      case 2:
        if (this.state != HWState.HW_ACTIVE) {
          return true;
        }
        if (this.resultReady) {
          this.resultReady = false;
        }
        this.writeStatus = WriteStatus.TOUCH_MOVE;
        addPoint((int) x, (int) y, 2);
        setData(false);
        break;
    }
    return true;
  }

  /* Passes the points collected since the last call to the recognition thread. */
  private void setData(boolean cancel) {
    if (!this.resultReady) {
      if (cancel) {
        // Example: with bufferOffset 6 and ptCount 5 this copies ints 6 to 9, which are points 3
        // and 4, and moves bufferOffset to 10.
        int[] page = Arrays.copyOfRange(this.pointBuffer, this.bufferOffset, this.ptCount << 1);
        this.bufferOffset = this.ptCount << 1;
        Message message = new Message();
        message.what = 0;
        message.obj = page;
        message.arg1 = 1;
        this.processTask.getHandler().sendMessage(message);
        // writing limits redraw requests to the first one; setWriting(false) allows the next one.
        if (!this.writing) {
          this.writing = true;
          postInvalidate();
        }
      } else if (this.ptCount > 0) {
        int[] page2 = Arrays.copyOfRange(this.pointBuffer, this.bufferOffset, this.ptCount << 1);
        this.bufferOffset = this.ptCount << 1;
        Message message2 = new Message();
        message2.what = 0;
        message2.obj = page2;
        message2.arg1 = this.strokeId;
        this.processTask.getHandler().sendMessage(message2);
        // Non-final pages request a redraw only after more than three points have been stored.
        if (this.ptCount > 3 && !this.writing) {
          this.writing = true;
          postInvalidate();
        }
      }
    }
  }

  private void sendPoint(int x, int y, int type) {
    this.renderer.addTouchPoint(x, y, type);
  }

  /**
   * The renderer always gets the point, so ink is still drawn after the buffer is full; only
   * recognition data stops.
   */
  private final void addPoint(int x, int y, int type) {
    sendPoint(x, y, type);
    // Points are stored while ptCount is at most 2045, so ordinary points fill at most 2046 slots.
    // Coordinates are stored truncated to short.
    if (this.ptCount + 2 < 2048) {
      int[] iArr = this.pointBuffer;
      int i = this.ptCount << 1;
      short s = (short) x;
      iArr[i + 0] = s;
      this.pointBuffer[i + 1] = (short) y;
      this.ptCount = (short) (this.ptCount + 1);
    }
  }

  private final void addSpecialPoint(int x, int y, int type) {
    sendPoint(x, y, type);
    // The limit here is one slot higher than in addPoint, so a terminator can still be stored
    // after ordinary points have stopped being stored.
    if (this.ptCount + 1 < 2048) {
      int[] iArr = this.pointBuffer;
      int i = this.ptCount << 1;
      short s = (short) x;
      iArr[i + 0] = s;
      this.pointBuffer[i + 1] = (short) y;
      this.ptCount = (short) (this.ptCount + 1);
    }
  }

  /**
   * Empties the point buffer and the stroke count and returns to IDLE. It asks the UI thread to
   * fade the ink, then reapplies target and mode to the engine and resets the engine's result,
   * reporting -2 or -3 if either call fails.
   */
  public void clearWriting() {
    this.writeStatus = WriteStatus.CLEAR_CANVAS;
    this.bufferOffset = 0;
    this.ptCount = 0;
    this.strokeId = 0;
    this.state = HWState.HW_IDLE;
    if (this.messageHandler == null) {
      this.messageHandler = new UiHandler(this.context);
    }
    // The fade is posted rather than started here, because clearWriting is also called from the
    // timer and from the handler.
    this.messageHandler.obtainMessage(5).sendToTarget();
    if (this.engine != null) {
      debugLog("clean result");
      if (this.engine.setTargetAndMode(this.reconginazeTarget, this.reconginazeMode) != 0) {
        notifyError(-2);
      }
      if (this.engine.resetResult() != 0) {
        notifyError(-3);
      }
    }
  }

  public void setBrushDirty(boolean dirty) {
    this.brushDirty = dirty;
  }

  public boolean isBrushDirty() {
    return this.brushDirty;
  }

  /**
   * Resizes the current brush in place: size is a percentage from 0 to 100 that moves linearly
   * from the type's typeCode toward its baseWidth. For example, 50 lands halfway between them, and
   * the result is then multiplied by screen density.
   */
  public void setBrushSize(float size, int color) {
    float newSize;
    int type = this.brush.getType();
    float dpi = getContext().getResources().getDisplayMetrics().density;
    switch (type) {
      case 1:
        newSize = ((float) ChineseBrushEffect.typeCode) + ((size / 100.0f) * (((float) ChineseBrushEffect.baseWidth) - ((float) ChineseBrushEffect.typeCode)));
        break;
      case 2:
        newSize = ((float) PenBrushEffect.typeCode) + ((size / 100.0f) * (((float) PenBrushEffect.baseWidth) - ((float) PenBrushEffect.typeCode)));
        break;
      case 3:
        newSize = ((float) PencilBrushEffect.typeCode) + ((size / 100.0f) * (((float) PencilBrushEffect.baseWidth) - ((float) PencilBrushEffect.typeCode)));
        break;
      default:
        newSize = ((float) BrushEffect.defaultEffect) + ((size / 100.0f) * (((float) PlainBrushEffect.baseWidth) - ((float) PlainBrushEffect.typeCode)));
        break;
    }
    // Converts the width to pixels and keeps it at 1 or more, so a size of 0 on a low-density
    // screen still draws.
    float newSize2 = dpi * newSize;
    if (newSize2 < 1.0f) {
      newSize2 = 1.0f;
    }
    this.brush.reloadBitmap((int) newSize2, color);
  }

  /**
   * Mode 1 turns the renderer's effect off and every other mode turns it on; the new mode is also
   * pushed to the engine together with the current target.
   */
  public void setReconginazeMode(int mode) {
    this.reconginazeMode = mode;
    if (this.reconginazeMode == 1) {
      this.renderer.setEffectEnabled(false);
    } else {
      this.renderer.setEffectEnabled(true);
    }
    if (this.engine != null && this.engine.setTargetAndMode(this.reconginazeTarget, this.reconginazeMode) != 0) {
      notifyError(-2);
    }
  }

  /**
   * Uses the same width calculation as setBrushSize, but for the given effect type. It then
   * replaces the brush and the renderer, so the old renderer and any ink it held are dropped.
   */
  public void setBrushEffectSize(int effect, float size, int color) {
    float newSize;
    this.brushEffect = effect;
    float dpi = getContext().getResources().getDisplayMetrics().density;
    switch (effect) {
      case 1:
        newSize = ((float) ChineseBrushEffect.typeCode) + ((size / 100.0f) * (((float) ChineseBrushEffect.baseWidth) - ((float) ChineseBrushEffect.typeCode)));
        break;
      case 2:
        newSize = ((float) PenBrushEffect.typeCode) + ((size / 100.0f) * (((float) PenBrushEffect.baseWidth) - ((float) PenBrushEffect.typeCode)));
        break;
      case 3:
        newSize = ((float) PencilBrushEffect.typeCode) + ((size / 100.0f) * (((float) PencilBrushEffect.baseWidth) - ((float) PencilBrushEffect.typeCode)));
        break;
      default:
        newSize = ((float) BrushEffect.defaultEffect) + ((size / 100.0f) * (((float) PlainBrushEffect.baseWidth) - ((float) PlainBrushEffect.typeCode)));
        break;
    }
    float newSize2 = dpi * newSize;
    if (newSize2 < 1.0f) {
      newSize2 = 1.0f;
    }
    this.brush = BrushManager.createBrush(this.context, this.brushEffect, (int) newSize2, color);
    this.renderer = BrushManager.createHandwriteView(this.context, this.brush, this);
    // The new renderer has no size yet, so it is given the last clip area, but only if one has
    // been set.
    if (this.clipRect.width() > 0 && this.clipRect.width() > 0) {
      setHwPanelRect(this.clipRect);
    }
  }

  public int getBrushEffect() {
    return this.brushEffect;
  }

  public void setReconginazeTarget(int target) {
    this.reconginazeTarget = target;
    // A target of 0 is replaced by a fixed default before it is passed to the engine.
    if (this.reconginazeTarget == 0) {
      this.reconginazeTarget = 1194;
    }
    if (this.engine != null && this.engine.setTargetAndMode(this.reconginazeTarget, this.reconginazeMode) != 0) {
      notifyError(-2);
    }
  }

  /**
   * Delay in milliseconds between a touch up and the commit message 4.
   */
  public void setWaitTime(int time) {
    this.waitTime = time;
  }

  public void setReconginazeVersion(int version) {
    this.recognizeVersion = version;
    if (this.engine != null) {
      // setVersion is called while the log string is built, so the call runs even though debugLog
      // discards the text.
      debugLog("setReconginazeVersion,returnValue:" + this.engine.setVersion(version));
    }
  }

  /**
   * Called on the recognition thread. An empty list changes nothing. Otherwise a new candidate
   * list replaces the old one, and a flush result ends the word.
   */
  @Override
  public void onResult(List<String> resultList, boolean flush, int maxLen) {
    this.pauseTimer.cancel();
    if (resultList.size() == 0) {
      return;
    }
    // A fresh list is assigned instead of clearing the old one, so a message 0 still waiting on
    // the UI thread reads a complete list.
    this.candidates = new ArrayList<>();
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < resultList.size(); i++) {
      result.append(resultList.get(i)).append(" ");
      this.candidates.add(resultList.get(i));
    }
    // A flush result blocks further sends through resultReady until the next touch, and it clears
    // the selection.
    if (flush) {
      this.clearPending = true;
      this.resultReady = true;
      this.selectedIndex = -1;
      // This runs on the recognition thread, so the points are cleared on the main thread, which
      // adds them.
      this.messageHandler.obtainMessage(6).sendToTarget();
    } else {
      // For a partial result, maxLen is kept as the selected index.
      this.selectedIndex = maxLen;
      this.clearPending = false;
    }
    if (this.messageHandler == null) {
      this.messageHandler = new UiHandler(this.context);
    }
    this.messageHandler.obtainMessage(0).sendToTarget();
  }

  /**
   * Applies the stored version, target and mode once the engine has finished initializing; the
   * result argument is not checked.
   */
  @Override
  public void onInitResult(int result) {
    debugLog("initializeEngine, return:" + 0 + ".");
    debugLog("setVersion, return:" + this.engine.setVersion(this.recognizeVersion) + ".");
    int ret = this.engine.setTargetAndMode(this.reconginazeTarget, this.reconginazeMode);
    debugLog("setTargetAndMode, return:" + ret + ".");
    // A configuration failure is shown as error -2, and engineOk becomes false so that the next
    // touch down initializes the engine again.
    if (ret != 0) {
      notifyError(-2);
      this.engineOk = false;
    }
  }

  /**
   * Ends the word in the same way as a flush result in onResult, clearing the points through
   * message 6, and then shows the toast for the code.
   */
  @Override
  public void onError(int errorCode) {
    this.clearPending = true;
    this.resultReady = true;
    this.selectedIndex = -1;
    this.messageHandler.obtainMessage(6).sendToTarget();
    notifyError(errorCode);
  }

  /**
   * Errors always go through the main-looper handler because they can be raised on the recognition
   * thread; the handler is created here if no touch has created it yet.
   */
  private void notifyError(int errorCode) {
    Message message = new Message();
    message.what = 1;
    message.arg1 = errorCode;
    if (this.messageHandler == null) {
      this.messageHandler = new UiHandler(this.context);
    }
    this.messageHandler.sendMessage(message);
  }

  public void setHover(HoverHelper hoverHelper) {
    if (Build.VERSION.SDK_INT >= 14 && hoverHelper != null) {
      hoverHelper.attachTouchHover(this);
    }
  }

  public boolean isHandwriteEnabled() {
    return this.handwriteEnabled;
  }

  public void setListener(CandidateListener listener2) {
    this.listener = listener2;
  }

  /**
   * Both rectangles start at 0,0 and take the panel's size; if the panel has no bounds, the
   * earlier right and bottom values stay. The renderer is not resized here.
   */
  public void setHWKeyboard(SkinPanelBase hwPanel) {
    this.keyboard = hwPanel;
    FloatRect rect = hwPanel.getPanelBounds();
    this.panelRect.top = 0;
    this.panelRect.left = 0;
    if (rect != null) {
      this.panelRect.right = (int) rect.width;
      this.panelRect.bottom = (int) rect.height;
    }
    this.clipRect.top = 0;
    this.clipRect.left = 0;
    if (rect != null) {
      this.clipRect.right = (int) rect.width;
      this.clipRect.bottom = (int) rect.height;
    }
  }

  public HWState getHWState() {
    return this.state;
  }

  public Rect getHwPanelRect() {
    return this.panelRect;
  }

  public void setHwPanelRect(Rect hwRect) {
    if (hwRect != null) {
      this.panelRect = new Rect(hwRect.left, hwRect.top, hwRect.right, hwRect.bottom);
      this.clipRect.top = 0;
      this.clipRect.left = 0;
      // The clip area runs from 0,0 to the rect's right and bottom edges, not to its width and
      // height, so any offset of the rect is included.
      this.clipRect.right = hwRect.right;
      this.clipRect.bottom = hwRect.bottom;
      this.renderer.resize(hwRect);
    }
  }

  /**
   * Places the panel just below the candidate bar it belongs to.
   */
  public void setViewXY(CandidateController cand) {
    FloatRect bounds = cand.getBounds();
    if (bounds != null) {
      setX(bounds.x);
      setY(bounds.y + bounds.height);
    }
  }

  /**
   * True for a touch outside the panel rectangle (the view's own coordinates).
   */
  public boolean isOutsideTouch(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_OUTSIDE || this.panelRect == null) {
      return true;
    }
    // Points exactly on the right or bottom edge count as inside.
    return event.getX() < 0 || event.getY() < 0 || event.getX() > this.panelRect.width()
        || event.getY() > this.panelRect.height();
  }

  /**
   * A hardware layer drawn through a paint with the night filter tints everything the view draws,
   * the renderer's ink included.
   */
  public void applyNightMode() {
    Paint paint = new Paint();
    paint.setColorFilter(NightModeFilter.getColorFilter());
    setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    invalidate();
  }

  public void clearAndRedraw() {
    clearWriting();
    // Only the writing area is redrawn.
    invalidate(this.clipRect);
  }

  public short getPtCount() {
    return this.ptCount;
  }

  /**
   * True when the diagonal of the box around the recorded points is longer than 30 px. For
   * example, a 20×25 box gives 400 + 625 = 1025, which is more than 900.
   */
  public boolean isStrokeLarge() {
    if (this.touchPoints == null || this.touchPoints.length == 0 || this.touchPoints[0] == null) {
      return false;
    }
    float maxX = this.touchPoints[0].getX();
    float minX = this.touchPoints[0].getX();
    float maxY = this.touchPoints[0].getY();
    float minY = this.touchPoints[0].getY();
    for (int i = 0; i < this.ptCount; i++) {
      if (this.touchPoints[i].getX() > maxX) {
        maxX = this.touchPoints[i].getX();
      }
      if (this.touchPoints[i].getX() < minX) {
        minX = this.touchPoints[i].getX();
      }
      if (this.touchPoints[i].getY() > maxY) {
        maxY = this.touchPoints[i].getY();
      }
      if (this.touchPoints[i].getY() < minY) {
        minY = this.touchPoints[i].getY();
      }
    }
    float dx = maxX - minX;
    float dy = maxY - minY;
    return (dx * dx) + (dy * dy) > ((float) this.distanceThreshold);
  }

  /**
   * True for a down/up pair less than 30 px apart while the renderer holds no strokes. For
   * example, dx 10 and dy 20 give 100 + 400 = 500, which is less than 900.
   */
  public boolean isSmallMove(MotionEvent down, MotionEvent up) {
    int dx = ((int) up.getX()) - ((int) down.getX());
    int dy = ((int) up.getY()) - ((int) down.getY());
    return (dx * dx) + (dy * dy) < this.distanceThreshold && !isEngineBusy();
  }

  /**
   * Shows the mode dialog over the keyboard's window and builds its icon, title and item
   * highlight; a null host2 does nothing.
   */
  public void showModeDialog(SkinComponents host2) {
    if (host2 != null) {
      View view = LayoutInflater.from(this.context).inflate(R.layout.hw_mode_dialog, null);
      View container = view.findViewById(R.id.container);
      // The dialog uses the keyboard view's window token so it can appear from the input method
      // window.
      this.modeDialog = new CustomServiceDialog(this.context, this.host.getAnimator().getKeyboardView().getWindowToken());
      this.modeDialog.setContentView(view);
      this.modeDialog.show();
      Typeface typeface = TypefaceManager.getTypeface("QSIcon");
      if (typeface == null) {
        typeface = TypefaceManager.loadTypeface("QSIcon", this.context);
      }
      this.settingsIcon = (TextView) view.findViewById(R.id.set_item);
      this.titleView = (TextView) view.findViewById(R.id.title_item);
      this.normalItem = (TextView) view.findViewById(R.id.list_item_normal);
      this.overlapItem = (TextView) view.findViewById(R.id.list_item_overlap);
      this.rowItem = (TextView) view.findViewById(R.id.list_item_row);
      this.freeItem = (TextView) view.findViewById(R.id.list_item_free);
      this.previewImage = (ImageView) view.findViewById(R.id.preview);
      TextView leftButton = (TextView) view.findViewById(R.id.left_bt);
      TextView rightButton = (TextView) view.findViewById(R.id.right_bt);
      this.settingsIcon.setTypeface(typeface);
      this.settingsIcon.setText(String.valueOf('\uee98'));
      if (this.host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        this.titleView.setText("竖屏");
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b382");
      } else {
        this.titleView.setText("横屏");
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b384");
      }
      this.settingsIcon.setOnClickListener(this.itemClickListener);
      container.setOnClickListener(this.itemClickListener);
      this.normalItem.setOnClickListener(this.itemClickListener);
      this.overlapItem.setOnClickListener(this.itemClickListener);
      this.rowItem.setOnClickListener(this.itemClickListener);
      this.freeItem.setOnClickListener(this.itemClickListener);
      leftButton.setOnClickListener(this.itemClickListener);
      rightButton.setOnClickListener(this.itemClickListener);
      container.setOnClickListener(this.itemClickListener);
      // Starts from the mode in effect, so cancelling leaves nothing changed.
      this.pendingMode = this.reconginazeMode;
      updateModeButtons(this.pendingMode);
    }
  }

  /**
   * Highlights the item for modes 1, 3, 4 or 5 and shows its preview image; any other mode leaves
   * every item unselected and the preview unchanged.
   */
  private void updateModeButtons(int mode) {
    this.pendingMode = mode;
    setItemSelected(this.normalItem, false);
    setItemSelected(this.overlapItem, false);
    setItemSelected(this.rowItem, false);
    setItemSelected(this.freeItem, false);
    if (mode == 1) {
      setItemSelected(this.normalItem, true);
      this.previewImage.setImageResource(R.drawable.hw_preview_normal);
    } else if (mode == 3) {
      setItemSelected(this.overlapItem, true);
      this.previewImage.setImageResource(R.drawable.hw_preview_overlap);
    } else if (mode == 4) {
      setItemSelected(this.rowItem, true);
      this.previewImage.setImageResource(R.drawable.hw_preview_row);
    } else if (mode == 5) {
      setItemSelected(this.freeItem, true);
      this.previewImage.setImageResource(R.drawable.hw_preview_free);
    }
  }

  /**
   * Selected items use the dialog's button background and selectedTextColor; unselected items
   * return to the idle colors.
   */
  private void setItemSelected(TextView item, boolean selected) {
    if (selected) {
      item.setBackgroundResource(R.drawable.hw_dialog_bt_bg);
      item.setTextColor(this.selectedTextColor);
      return;
    }
    item.setBackgroundColor(this.idleBgColor);
    item.setTextColor(this.idleTextColor);
  }

  public void dismissModeDialog() {
    if (this.modeDialog != null && this.modeDialog.isShowing()) {
      this.modeDialog.dismiss();
    }
  }

  /**
   * Discards its text; arguments are still evaluated, including the engine calls in the strings
   * passed to it.
   */
  private void debugLog(String str) {
  }

  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    this.renderer.draw(canvas);
  }

  /**
   * Reports whether the renderer currently holds strokes, not the state of the recognition thread.
   */
  public boolean isEngineBusy() {
    return this.renderer.hasStrokes();
  }

  /**
   * Called after a new mode has been saved and applied from the dialog.
   */
  protected void onModeChanged() {
  }

  /**
   * setData requests a redraw only while this flag is false.
   */
  public void setWriting(boolean writing2) {
    this.writing = writing2;
  }

  private ValueAnimator fadeAnimator = null;
  private final LinearInterpolator interpolator = new LinearInterpolator();

  private int animAlpha;

  /**
   * Fades the ink from alpha 255 to 0 over 300 ms, setting the renderer's alpha and redrawing on
   * each frame; a fade that is already running is cancelled and replaced.
   */
  public void startFadeAnimation() {
    if (this.fadeAnimator != null) {
      this.fadeAnimator.cancel();
      this.fadeAnimator = null;
    }
    this.fadeAnimator = ValueAnimator.ofInt(255, 0);
    this.fadeAnimator.setRepeatMode(ValueAnimator.RESTART);
    this.fadeAnimator.setRepeatCount(0);
    this.fadeAnimator.setDuration(300);
    this.fadeAnimator.setInterpolator(this.interpolator);
    this.fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator animation) {
        HWView.this.animAlpha = ((Integer) animation.getAnimatedValue()).intValue();
        HWView.this.renderer.setInkAlpha(HWView.this.animAlpha);
        HWView.this.invalidate();
      }
    });
    this.fadeAnimator.start();
  }

  /**
   * If the fade is still running, alpha goes straight to 0, so the old ink disappears instead of
   * staying half faded when a new stroke starts.
   */
  public void cancelFadeAnimation() {
    if (this.fadeAnimator != null) {
      if (this.fadeAnimator.isRunning()) {
        renderer.setInkAlpha(0);
        invalidate();
      }
      this.fadeAnimator.cancel();
      this.fadeAnimator = null;
    }
  }

  public boolean isFadeRunning() {
    return this.fadeAnimator != null && this.fadeAnimator.isRunning();
  }
}
