/*
 * Draws the composing-text strip and turns touches on it into caret moves. It works in two modes.
 * In normal mode the text is drawn on one line into a cache bitmap sized to the text, with a
 * capped width and an optional pen icon. In edit mode the text is enlarged, wrapped over at most
 * five lines, and shown with a blinking caret, a draggable caret arrow and a back button.
 * setComposeInfo stores the text, the cursor and the caret and marks the cache dirty. draw then
 * calls update to rebuild the bitmap, crops it to m_ScreenRect and paints the overlays. ctrlProc
 * maps touches to caret positions using the per-character layout that drawCompEditText records,
 * and reports them through m_pNotify as key events.
 */
package com.tencent.qqpinyin.compose;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import com.tencent.qqpinyin.skin.common.QSStylePool$StyleSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.msghandler.QSEventParam;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.common.QSStylePool;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSStaticTextCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSStaticTextStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCompose;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSFont;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSRenderPool;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.CellSize;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.qstypedef.QSSize;
import com.tencent.qqpinyin.skin.render.QSFont;
import com.tencent.qqpinyin.skin.render.QSGradientBrush;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps m_ClientRect and m_ScreenRect sized to whatever the latest cache build drew, so the
 * container can read the current size through getScreenRect and getUpdateFlag.
 */
public class QSComposeCtrl extends IQSCompose
{
  private static final String TAG = "QSComposeCtrl";
  private final String FOCUS_COMPOSE_FOCUS_ID = "text_focus";
  private final String FOCUS_COMPOSE_NORMAL_ID = "text_nomal";
  /**
   * drawRender passes this same value when it draws round-rect renders.
   */
  private final int BACKGROUND_ALPHA_COLOR = -671088640;
  /**
   * Source of every pool, manager and the notify sink; init replaces the instance given to the
   * constructor.
   */
  protected IQSParam m_pQSParam;
  /**
   * One Integer per laid-out character in edit mode, indexed by character position: the x just
   * past that character and its trailing gap. Caret lookups read it, so it must be rebuilt before
   * any of them.
   */
  private List mCompCharInfo;
  /**
   * One ComposeLineInfo per wrapped edit line, holding inclusive start and end character indices;
   * drawCompEditText lays out at most five.
   */
  private List mCompLineInfo;
  protected boolean m_bCursorVisible = true;
  protected boolean m_bEditMode = false;
  /**
   * Makes update rebuild the cache once after the mode flips, even when the text itself did not
   * change.
   */
  private boolean m_bEditModeChanged = false;
  /**
   * Set when the drawn height changes or the mode flips; exposed by getUpdateFlag and cleared only
   * by resetUpdateFlag.
   */
  protected boolean m_bNeedUpdate = true;
  protected QSCtrl m_pParentCtrl;
  protected IQSCompose.IQSComposeObserver m_pObserver;
  /**
   * Split point of the text: characters before it are drawn in the focus style and measured with
   * the focus font, the rest in the normal style.
   */
  protected long m_nCursorPos = 0L;
  protected int m_nTypeId;
  protected int m_nStyleId;
  protected int m_nFocusStyleId;
  /**
   * Position relative to the parent; the width and height are overwritten after every cache build.
   */
  protected FloatRect m_ClientRect;
  /**
   * Same size as m_ClientRect, but x and y include the parent's screen offset, set in init; draw
   * paints the cropped cache at this position.
   */
  protected FloatRect m_ScreenRect;
  /**
   * Starts at 13; init then adds the style's left margin, and only half of its right margin to
   * m_nRightMargin.
   */
  protected float m_nLeftMargin = 13.0F;
  protected float m_nRightMargin = 13.0F;
  /**
   * Filled only by loadFromBuf.
   */
  protected int m_nCursorWidth;
  /**
   * The five pen metrics below are derived in drawNormalCache from the icon font height, and all
   * are zero whenever the pen hint is not shown.
   */
  protected int m_nPenBgStrLeftMargin;
  protected int m_nPenBgStrRightMargin;
  protected int m_nPenBgWidth;
  protected int m_nPenHeightMargin;
  protected int m_nPenWidthMargin;
  /**
   * Caret bar width in edit mode, scaled by resize together with the spacing fields.
   */
  protected float mCaretWidth;
  /**
   * Gap after an ordinary letter; getEditSpace chooses between this and the separator gap.
   */
  private float m_nEditSpaceLetters = 5.0F;
  private float m_nEditSpaceSeparator = 6.0F;
  private float m_nEditSpaceEdge = 2.0F;
  /**
   * The edit line and rect margins below are scaled by resize's horizontal factor, like the letter
   * gaps.
   */
  float m_nEditLineMarginTop = 6.0F;
  float m_nEditLineMarginBottom = 22.0F;
  private float m_nEditRectMarginTop = 20.0F;
  private float m_nEditRectMarginBottom = 40.0F;
  protected int m_nTopMargin = 0;
  protected int m_nBottomMargin = 0;
  protected IQSFont mCommonFont = null;
  protected IQSFont mFocusFont = null;
  /**
   * Height of one edit line, computed in drawEditCache; getLineRect, getBackRect and
   * locateEditCaret all depend on it, so the edit cache must be built before them.
   */
  private int nEditLineHeight;
  protected int m_nBackTextWidth = 0;
  /**
   * Blink phase toggled by the runnable; draw paints the caret bar only while it is true.
   */
  protected boolean mDrawLine = false;
  /**
   * Wraps cacheCanvas, which is rebound to each newly created cache bitmap, so every cache drawing
   * goes into the current bitmap.
   */
  protected IQSCanvas m_pQSCanvas;
  private final int COMPOSE_MARGIN_LEFT = 13;
  private final int COMPOSE_MARGIN_RIGHT = 13;
  private final int COMPOSE_CARET_WIDTH = 3;
  /**
   * The literal 5 used in drawEditCache, getLineRect and getBackRect is this same line limit.
   */
  private final int COMPOSE_LINE_NUM = 5;
  private final int COMPOSE_SPACE_LETTER_WIDTH = 5;
  private final int COMPOSE_SPACE_SEPARATOR_WIDTH = 6;
  private final int COMPOSE_SPACE_EDGE_WIDTH = 2;
  private final int COMPOSE_EDIT_LINE_MARGINTOP = 6;
  private final int COMPOSE_EDIT_LINE_MARGINBOTTOM = 22;
  private final int COMPOSE_EDIT_RECT_MARGINTOP = 20;
  private final int COMPOSE_EDIT_RECT_MARGINBOTTOM = 40;
  private final float COMPOSE_EDIT_SCALE_TEXT_SIZE = 1.3F;
  private final int FONT_COMMON = 0;
  private final int FONT_FOCUS = 1;
  /**
   * Icon glyphs drawn with the "QSIcon" typeface: the back button, the pen background and the pen
   * foreground.
   */
  private final String mBackStr = "\uee26";
  private final String mPenBgStr = "\uee28";
  private final String mPenForgStr = "\uee27";
  /**
   * Recycled and recreated on every cache rebuild, in either mode.
   */
  private Bitmap cacheBitmap = null;
  /**
   * A fresh crop of cacheBitmap is made on every draw; the previous one is recycled first.
   */
  private Bitmap cacheResultBitmap = null;
  /**
   * Decoded lazily on first use and kept from then on.
   */
  private Bitmap cacheBackButtonBitmap = null;
  private Canvas cacheCanvas = null;
  private FloatRect backButtonRect = new FloatRect();
  private FloatRect penButtonRect = new FloatRect();
  /**
   * Set each time drawCaretArrow runs and hit-tested on press in ctrlProc, so it stays empty until
   * the arrow has been drawn once.
   */
  private FloatRect caretArrowRect = new FloatRect();
  protected IQSCanvas m_pQSResultCanvas = null;
  /**
   * The string last drawn in normal mode, which may be an ellipsized tail; locateNormalCaret
   * measures this rather than the full text.
   */
  private String mNormalShowStr = "";
  /**
   * Set by setComposeInfo and cleared by update after the cache has been rebuilt.
   */
  private boolean m_bCacheChanged = false;
  /**
   * Set by setComposeInfo in edit mode; cleared only when updateCaretInfo finds a valid position.
   */
  private boolean m_bCaretChanged = false;
  /**
   * True from a press on the caret arrow until event code 3; while true, every event drags the
   * caret.
   */
  private boolean isPressCaretArrow = false;
  /**
   * Loaded from the config in init; the first entry into edit mode clears it and saves it.
   */
  private boolean isShowPenHint = true;
  /**
   * View of the last draw target; the blink runnable invalidates regions of it.
   */
  View mCompView = null;
  protected Typeface mFace;
  private Context mContext = QQPYInputMethodApplication.getApplictionContext();
  protected IQSFont mFont;
  /**
   * Scale for edit-mode fonts; getEditFont multiplies height, original height and weight by it.
   */
  private float mEditSize = 1.3F;
  private int mTextColor = -16777216;
  /**
   * pressPt is the touch point at the arrow press; pressOffsetPt is the caret centre at that
   * moment. A drag moves the caret by the touch delta from this pair.
   */
  QSPoint pressPt = new QSPoint();
  QSPoint pressOffsetPt = new QSPoint();
  /**
   * Holds one of the AREA_ values; ctrlProc compares it against the literals 0, 1 and 2.
   */
  int nClickArea = 0;
  final int AREA_CARET_ARROW = 0;
  final int AREA_BACK = 1;
  final int AREA_TEXT = 2;
  /**
   * Normal-mode geometry: the text area, the background area, and the area including the pen
   * margins, which sets the bitmap size.
   */
  private FloatRect cacheNormalTextRect = new FloatRect();
  private FloatRect cacheNormalRect = new FloatRect();
  private FloatRect cacheNormalPenRect = new FloatRect();
  /**
   * A Handler built with no argument uses the constructing thread's Looper, so the blink runnable
   * runs on that thread.
   */
  Handler handler = new Handler();
  // Blinks the caret and its arrow while in edit mode.
  private Runnable runnable = new Runnable() {
    // The caret is invalidated, then the arrow area under it. With the default margins f1 = 22 + 6
    // = 28, so the arrow area is about 32 px wide (28 / 1.73 each side) and 28 px tall below the
    // caret's bottom edge.
    public void run() {
      if ((QSComposeCtrl.this.mCompView != null) && (QSComposeCtrl.this.mCaretInfo.isValid())) {
        Rect rect = new Rect();
        rect.left = ((int)QSComposeCtrl.this.mCaretInfo.mCaretRect.x);
        rect.right = ((int)(QSComposeCtrl.this.mCaretInfo.mCaretRect.x + QSComposeCtrl.this.mCaretInfo.mCaretRect.width));
        rect.top = ((int)QSComposeCtrl.this.mCaretInfo.mCaretRect.y);
        rect.bottom = ((int)(QSComposeCtrl.this.mCaretInfo.mCaretRect.y + QSComposeCtrl.this.mCaretInfo.mCaretRect.height));
        QSComposeCtrl.this.mCompView.invalidate(rect);

        float f1 = QSComposeCtrl.this.m_nEditLineMarginBottom + QSComposeCtrl.this.m_nEditLineMarginTop;
        float f2 = QSComposeCtrl.this.mCaretInfo.mCaretRect.x + QSComposeCtrl.this.mCaretInfo.mCaretRect.width / 2.0F;
        float f3 = QSComposeCtrl.this.mCaretInfo.mCaretRect.y + QSComposeCtrl.this.mCaretInfo.mCaretRect.height;
        rect.left = ((int)(f2 - f1 / 1.73F));
        rect.right = ((int)(f2 + f1 / 1.73F));
        rect.top = ((int)f3);
        rect.bottom = ((int)(f1 + f3));
        QSComposeCtrl.this.mCompView.invalidate(rect);
      }
      // The phase flips even when there is no view, so the next draw still alternates.
      QSComposeCtrl.this.mDrawLine = (!QSComposeCtrl.this.mDrawLine);

      // Without edit mode the runnable removes itself; otherwise it reposts itself every 500 ms.
      if (!QSComposeCtrl.this.m_bEditMode)
        QSComposeCtrl.this.handler.removeCallbacks(this);
      else
        QSComposeCtrl.this.handler.postDelayed(this, 500L);
    }
  };
  /**
   * Never null after the constructor, because setComposeInfo ignores a null string.
   */
  protected String m_pComposeText;
  /**
   * Caret position last given by setComposeInfo; draw compares it with mCaretInfo.mCaretPos to
   * re-sync the laid-out caret.
   */
  protected long m_nCaretPos;
  /**
   * Copy of the client rect taken in init and scaled by resize; normal mode never makes the strip
   * shorter than its height.
   */
  protected FloatRect m_InitClientRect;
  public static final String ASS_COMPOSE_ID = "all_all_all_compose";
  /**
   * mCaretInfo is the caret being drawn; mLastCaretInfo is the last one reported. ctrlProc
   * compares the two to decide whether to notify.
   */
  protected ComposeCaretInfo mCaretInfo;
  protected ComposeCaretInfo mLastCaretInfo;

  /**
   * Binds the QSCanvas wrapper once to a single Canvas that is reused for every cache bitmap. The
   * rects stay null until init runs.
   */
  public QSComposeCtrl(IQSParam paramIQSParam)
  {
    this.m_pQSParam = paramIQSParam;
    this.m_bCursorVisible = true;
    this.m_nCursorPos = 0L;
    this.m_nLeftMargin = 13.0F;
    this.m_nRightMargin = 13.0F;
    this.m_nEditSpaceLetters = 5.0F;
    this.m_nEditSpaceSeparator = 6.0F;
    this.m_nEditSpaceEdge = 2.0F;
    this.m_nEditLineMarginTop = 6.0F;
    this.m_nEditLineMarginBottom = 22.0F;
    this.m_nEditRectMarginTop = 20.0F;
    this.m_nEditRectMarginBottom = 40.0F;
    this.m_nTopMargin = 0;
    this.m_nBottomMargin = 0;
    this.m_pQSCanvas = new QSCanvas();
    this.cacheCanvas = new Canvas();
    if (this.m_pQSCanvas.getCanvas() != this.cacheCanvas) {
      this.m_pQSCanvas.bindCanvas(this.cacheCanvas);
    }
    this.m_pNotify = this.m_pQSParam.getNotify();
    this.mCompCharInfo = new ArrayList();
    this.mCompLineInfo = new ArrayList();

    this.mCaretInfo = new ComposeCaretInfo();
    this.mLastCaretInfo = new ComposeCaretInfo();
    this.mCaretWidth = 3.0F;
    this.m_pComposeText = "";
    this.m_nCursorPos = 0L;
    this.m_nCaretPos = 0L;
  }

  /**
   * Draws the back button into the cache canvas. The bitmap is scaled to the rect height, keeps
   * its aspect ratio and is right-aligned, and the back glyph is drawn over it in the icon font.
   */
  private void drawCompBackText() {
    updateStyleById(this.m_nStyleId);
    if (this.cacheBackButtonBitmap == null)
      this.cacheBackButtonBitmap = BitmapFactory.decodeResource(this.mContext.getResources(), 2130837768);

    FloatRect localQSRect = getBackRect();
    // Width follows the aspect ratio: a 60x40 bitmap in an 88-high rect gets 132 wide; x then
    // moves so the right edge stays where it was.
    float f = this.cacheBackButtonBitmap.getWidth() * 1.0F / this.cacheBackButtonBitmap.getHeight() * localQSRect.height;
    localQSRect.x = (localQSRect.x + localQSRect.width - f);
    localQSRect.width = f;

    this.m_pQSCanvas.drawBitmap(localQSRect.x, localQSRect.y, localQSRect.width, localQSRect.height, this.cacheBackButtonBitmap);

    Typeface localTypeface = this.m_pQSParam.getPoolMgr().getFontPool().getTypeface("QSIcon");
    this.m_pQSCanvas.setFont(getBackFont(getFont(0)), localTypeface);
    this.m_pQSCanvas.setTypeface("QSIcon", localTypeface);
    this.m_pQSCanvas.drawText("\uee26", localQSRect);
  }

  /**
   * Same as the version above, but draws onto the given canvas; draw uses this one in edit mode to
   * paint over the cropped cache.
   */
  private void drawCompBackText(IQSCanvas paramIQSCanvas) {
    updateStyleById(this.m_nStyleId, paramIQSCanvas);
    if (this.cacheBackButtonBitmap == null)
      this.cacheBackButtonBitmap = BitmapFactory.decodeResource(this.mContext.getResources(), 2130837768);

    FloatRect localQSRect = getBackRect();

    float f = this.cacheBackButtonBitmap.getWidth() * 1.0F / this.cacheBackButtonBitmap.getHeight() * localQSRect.height;
    localQSRect.x = (localQSRect.x + localQSRect.width - f);
    localQSRect.width = f;

    paramIQSCanvas.drawBitmap(localQSRect.x, localQSRect.y, localQSRect.width, localQSRect.height, this.cacheBackButtonBitmap);

    Typeface localTypeface = this.m_pQSParam.getPoolMgr().getFontPool().getTypeface("QSIcon");
    paramIQSCanvas.setFont(getBackFont(getFont(0)), localTypeface);
    paramIQSCanvas.setTypeface("QSIcon", localTypeface);
    paramIQSCanvas.drawText("\uee26", localQSRect);
  }

  /**
   * Draws the normal-mode text into cacheNormalTextRect and records the string actually shown in
   * mNormalShowStr. Empty text draws nothing.
   */
  private void drawCompNormalText()
  {
    updateStyleById(this.m_nStyleId);
    if ((this.m_pComposeText == null) || (this.m_pComposeText.length() <= 0)) {
      return;
    }
    // The width cap that drawNormalCache also uses, so equality below means the text was clamped.
    // Example: screen 1080 and no pen gives 137 * 1080 / 288 = 513.75, cast to 513.
    int i = (int)(137 * getScreenWidth() / 288.0F) - this.m_nPenBgWidth - this.m_nPenBgStrRightMargin;
    if (this.cacheNormalTextRect.width == i - this.m_nLeftMargin - this.m_nRightMargin)
    {
      // Text reached the maximum width: show its tail behind an ellipsis.
      int j = this.m_pComposeText.length();
      // Drops characters from the front until "..." plus the tail fits. The first fit is drawn; if
      // none fits, nothing is drawn and mNormalShowStr keeps its old value.
      for (int k = 1; k < j; k++) {
        String ellipsized = "..." + this.m_pComposeText.substring(k);
        if (this.m_pQSCanvas.measureTextLayout(ellipsized, null).width > this.cacheNormalTextRect.width)
        {
          continue;
        }

        this.m_pQSCanvas.drawTextScaled(ellipsized, this.cacheNormalTextRect, 1.0F);
        this.mNormalShowStr = ellipsized;

        return;
      }
      return;
    }

    String headText;
    // The cursor must not exceed the text length, or substring throws.
    if (this.m_nCursorPos > 0L) {
      headText = this.m_pComposeText.substring(0, (int)this.m_nCursorPos);
      String tailText = this.m_pComposeText.substring((int)this.m_nCursorPos);
      updateStyleById(this.m_nFocusStyleId);
      // Head and tail are drawn as pairs, with the head passed as the first argument when the tail
      // is drawn in the normal style.
      this.m_pQSCanvas.drawTextPair(null, headText, this.cacheNormalTextRect);
      updateStyleById(this.m_nStyleId);
      this.m_pQSCanvas.drawTextPair(headText, tailText, this.cacheNormalTextRect);
    }
    else {
      headText = this.m_pComposeText;
      this.m_pQSCanvas.drawText(headText, this.cacheNormalTextRect);
    }
    this.mNormalShowStr = this.m_pComposeText;
  }

  /**
   * Draws the pen icon beside the normal text on the given canvas. A NullPointerException anywhere
   * in the keyboard or engine chain skips the icon.
   */
  private void drawCompPen(IQSCanvas paramIQSCanvas)
  {
    int i = 0;
    short s = 0;
    long l = 1L;
    try {
      i = this.m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId();
      s = this.m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext().GetInfoContext().mTempMode;
      l = this.m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext().GetInfoContext().mFlag;
    }
    catch (NullPointerException localNullPointerException) {
      return;
    }

    // Same condition drawNormalCache uses to reserve the pen margins: method id 2 or 3, temp mode
    // 1, flag bit 4 clear, and the hint enabled.
    if (((i != 2) && (i != 3)) || (s != 1) || ((l & 4L) != 0L) || (!this.isShowPenHint))
      return;
    FloatRect penRect = getPenRect();
    Typeface localTypeface = this.m_pQSParam.getPoolMgr().getFontPool().getTypeface("QSIcon");
    paramIQSCanvas.setFont(getBackFont(getFont(0)), localTypeface);
    paramIQSCanvas.setTypeface("QSIcon", localTypeface);

    IQSStyle localIQSStyle = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(this.m_nStyleId);
    // The background glyph gets the first color of the style's gradient brush, through
    // setFontSize, the same call updateStyleById uses for the text color. It is drawn
    // m_nPenBgStrLeftMargin to the left of the pen rect.
    if ((localIQSStyle != null) && ((localIQSStyle instanceof QSStaticTextStyle))) {
      int j = ((QSStaticTextStyle)localIQSStyle).getBkgId();
      IQSRenderPool localIQSRenderPool = this.m_pQSParam.getPoolMgr().getRenderPool();
      IQSRender bkgRender = localIQSRenderPool.getRenderById(j);
      if ((bkgRender instanceof QSRoundRect)) {
        IQSRender brushRender = localIQSRenderPool.getRenderById(((QSRoundRect)bkgRender).getBrushId());
        if ((brushRender instanceof QSGradientBrush)) {
          paramIQSCanvas.setFontSize(((QSGradientBrush)brushRender).getColorInfor()[0]);
        }
      }
      FloatRect penBgRect = getPenRect();

      penBgRect.x = (penRect.x - this.m_nPenBgStrLeftMargin);
      paramIQSCanvas.drawTextPair(null, "\uee28", penBgRect);
    }

    // Restores the normal style and icon font before the foreground glyph, since the background
    // step changed the color.
    updateStyleById(this.m_nStyleId, paramIQSCanvas);
    paramIQSCanvas.setFont(getBackFont(getFont(0)), localTypeface);
    paramIQSCanvas.setTypeface("QSIcon", localTypeface);

    paramIQSCanvas.drawTextPair(null, "\uee27", penRect);
  }

  private void drawEditCache() {
    // The edit line height is the scaled text height plus all line margins. For example, 40 + 6 +
    // 22 = 68 with zero top and bottom margins. The bitmap is the screen width by five lines plus
    // the rect margins, 400 high here.
    this.nEditLineHeight = ((int)(getComposeTextSize(Boolean.valueOf(true)).cy + this.m_nTopMargin + this.m_nBottomMargin + this.m_nEditLineMarginTop + this.m_nEditLineMarginBottom));
    // The bitmap is as wide as the screen and always five lines tall; drawCompEditText later
    // shrinks m_ScreenRect to the lines used, and draw crops to that.
    int i = getScreenWidth();
    int j = (int)(this.nEditLineHeight * 5 + this.m_nEditRectMarginTop + this.m_nEditRectMarginBottom);

    if (this.cacheBitmap != null) {
      this.cacheBitmap.recycle();
      this.cacheBitmap = null;
    }

    this.cacheBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
    this.cacheCanvas.setBitmap(this.cacheBitmap);

    drawBackground(new FloatRect(0.0F, 0.0F, i, j));

    drawCompEditText();
  }

  /**
   * Builds the normal-mode cache and sizes the control's rects from it. Empty text returns early,
   * leaving the previous bitmap and rects as they were.
   */
  private void drawNormalCache() {
    if ((this.m_pComposeText == null) || (this.m_pComposeText.length() == 0))
      return;

    // Unlike drawCompPen, the keyboard and engine are null-checked here; they default to -1 and 0,
    // which fail the pen condition.
    int i = -1;
    if (this.m_pQSParam.getKeyboardMgr().getCurrentKeyboard() != null) {
      i = this.m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId();
    }
    short s = -1;
    long l = 0L;
    IQSEngine localIQSEngine = this.m_pQSParam.getEngineMgr().getCurrentEngine();
    if (localIQSEngine != null) {
      s = localIQSEngine.getIMContext().GetInfoContext().mTempMode;
      l = localIQSEngine.getIMContext().GetInfoContext().mFlag;
    }

    // Reserve room for the pen hint icon only when it is going to be shown.
    if (((i == 2) || (i == 3)) && (s == 1) && ((l & 4L) == 0L) && (this.isShowPenHint))
    {
      // Pen metrics come from the icon font height. Example: height 40 gives a width margin of 40,
      // a height margin of 20, a background width of ceil(40 / 8 * 4) = 20, a left margin of 15
      // and a right margin of 10.
      IQSFont localIQSFont = getBackFont(getFont(0));
      this.m_nPenWidthMargin = ((int)localIQSFont.getHeight());
      this.m_nPenHeightMargin = ((int)(localIQSFont.getHeight() / 2.0F));
      this.m_nPenBgWidth = ((int)Math.ceil(this.m_nPenWidthMargin / 8.0D * 4.0D));
      this.m_nPenBgStrLeftMargin = ((int)Math.ceil(this.m_nPenWidthMargin / 8.0D * 3.0D));
      this.m_nPenBgStrRightMargin = ((int)Math.ceil(this.m_nPenWidthMargin / 8.0D * 2.0D));
    }
    else
    {
      this.m_nPenHeightMargin = 0;
      this.m_nPenWidthMargin = 0;
      this.m_nPenBgWidth = 0;
      this.m_nPenBgStrLeftMargin = 0;
      this.m_nPenBgStrRightMargin = 0;
    }

    // Measured at normal size, with the focus font before the cursor and the common font after it.
    QSSize localQSSize = getComposeTextSize(Boolean.valueOf(false));

    int j = (int)(137 * getScreenWidth() / 288.0F) - this.m_nPenBgWidth - this.m_nPenBgStrRightMargin;

    this.cacheNormalRect.x = 0.0F;
    // The background starts m_nPenHeightMargin down, which leaves room above it for the pen icon.
    this.cacheNormalRect.y = this.m_nPenHeightMargin;

    this.cacheNormalRect.width = (localQSSize.cx + this.m_nLeftMargin + this.m_nRightMargin);
    // Width is the text plus margins, capped at j. Example: text 600 wide with cap 513 gives 513.
    this.cacheNormalRect.width = (this.cacheNormalRect.width < j ? this.cacheNormalRect.width : j);

    this.cacheNormalRect.height = (localQSSize.cy + this.m_nTopMargin + this.m_nBottomMargin);
    // Never shorter than the client height from init.
    this.cacheNormalRect.height = (this.cacheNormalRect.height > this.m_InitClientRect.height ? this.cacheNormalRect.height : this.m_InitClientRect.height);


    this.cacheNormalPenRect.x = 0.0F;
    this.cacheNormalPenRect.y = 0.0F;
    // The bitmap is sized to this rect, which adds the pen margins to the background rect.
    this.cacheNormalPenRect.width = (this.cacheNormalRect.width + this.m_nPenWidthMargin);
    this.cacheNormalPenRect.height = (this.cacheNormalRect.height + this.m_nPenHeightMargin);

    this.cacheNormalTextRect.x = this.m_nLeftMargin;
    this.cacheNormalTextRect.y = (this.m_nTopMargin + this.m_nPenHeightMargin);
    this.cacheNormalTextRect.width = (this.cacheNormalRect.width - this.m_nLeftMargin - this.m_nRightMargin);
    this.cacheNormalTextRect.height = (this.cacheNormalRect.height - this.m_nTopMargin - this.m_nBottomMargin);


    if (this.cacheBitmap != null) {
      this.cacheBitmap.recycle();
      this.cacheBitmap = null;
    }

    this.cacheBitmap = Bitmap.createBitmap((int)this.cacheNormalPenRect.width, (int)this.cacheNormalPenRect.height, Bitmap.Config.ARGB_8888);
    this.cacheCanvas.setBitmap(this.cacheBitmap);

    // Widened only after the bitmap was created, so the background extends under the pen glyph
    // while the bitmap size stays the same; getPenRect then uses this widened width as its x.
    this.cacheNormalRect.width += (this.m_nPenWidthMargin != 0 ? this.m_nPenBgWidth : 0);
    drawBackground(this.cacheNormalRect);

    drawCompNormalText();

    // A height change means the container has to lay the strip out again.
    if (this.cacheNormalPenRect.height != this.m_ScreenRect.height) {
      this.m_bNeedUpdate = true;
    }

    // Client and screen sizes follow the bitmap, so draw crops the whole bitmap.
    this.m_ScreenRect.width = (this.m_ClientRect.width = this.cacheNormalPenRect.width);
    this.m_ScreenRect.height = (this.m_ClientRect.height = this.cacheNormalPenRect.height);
  }

  /**
   * Returns a clone, so the pooled font is left untouched; every factor is 1.0, so the clone has
   * the same size. Null in gives null out, and any other type than QSFont fails the cast.
   */
  private QSFont getBackFont(IQSFont paramIQSFont)
  {
    if (paramIQSFont == null) {
      return null;
    }

    QSFont localQSFont = QSFont.clone((QSFont)paramIQSFont);
    localQSFont.setHeight(1.0F * localQSFont.getHeight());
    localQSFont.setOrigialHeight(1.0F * localQSFont.getOrigialHeight());

    localQSFont.setWeight(1.0F * localQSFont.getWeight());

    return localQSFont;
  }

  /**
   * Square back-button area at the top right of the edit strip, with side nEditLineHeight plus
   * half the bottom rect margin. Example: 68 + 20 = 88, at x = 1080 - 88 = 992. Returns null once
   * mCompLineInfo holds six or more entries.
   */
  private FloatRect getBackRect() {
    if (this.mCompLineInfo.size() - 1 >= 5) {
      return null;
    }

    // Recomputed on every call into the shared backButtonRect, so changes callers make to it do
    // not last to the next call.
    this.m_nBackTextWidth = ((int)(this.nEditLineHeight + this.m_nEditRectMarginBottom / 2.0F));
    this.backButtonRect.x = (getScreenWidth() - this.m_nBackTextWidth);
    this.backButtonRect.y = this.m_nTopMargin;
    this.backButtonRect.width = this.m_nBackTextWidth;
    this.backButtonRect.height = this.m_nBackTextWidth;

    return this.backButtonRect;
  }

  /**
   * Builds the arrow shape hanging under the caret. paramFloat1 is the body height and paramFloat2
   * its width.
   */
  private Path getCaretArrowPath(float paramFloat1, float paramFloat2)
  {
    float f1 = this.mCaretInfo.mCaretRect.x + this.mCaretInfo.mCaretRect.width / 2.0F;
    float f2 = this.mCaretInfo.mCaretRect.y + this.mCaretInfo.mCaretRect.height;

    Path localPath = new Path();
    // A circle of radius 4 centred 5.656 below the caret bottom; its -45° point lies at 2.828 on
    // each axis, which is where the side lines start.
    RectF localRectF1 = new RectF(f1 - 4.0F, f2 + 1.656F, 4.0F + f1, f2 + 9.656F);
    // Rounded body from paramFloat2 / 2 below the caret to paramFloat1 further down, padded by
    // 1.172 (4 - 2.828) on every side. With both 28: from 14 to 42 below, about 30.3 wide.
    RectF localRectF2 = new RectF(f1 - paramFloat2 / 2.0F - 1.172F, f2 + paramFloat2 / 2.0F - 1.172F, f1 + paramFloat2 / 2.0F + 1.172F, f2 + paramFloat2 / 2.0F + paramFloat1 + 1.172F);

    localPath.arcTo(localRectF1, -45.0F, -135.0F);
    localPath.moveTo(f1 - 2.828F, f2 + 2.828F);
    localPath.lineTo(f1 - paramFloat2 / 2.0F, f2 + paramFloat2 / 2.0F);
    localPath.lineTo(paramFloat2 / 2.0F + f1, f2 + paramFloat2 / 2.0F);
    localPath.lineTo(f1 + 2.828F, f2 + 2.828F);
    localPath.addRoundRect(localRectF2, new float[] { 4.0F, 4.0F, 4.0F, 4.0F, 4.0F, 4.0F, 4.0F, 4.0F }, Path.Direction.CCW);
    localPath.close();
    return localPath;
  }

  /**
   * Returns the text's total width and its tallest height. The part after the cursor is measured
   * with the common font and the part before it with the focus font; true selects the edit-scaled
   * copies.
   */
  private QSSize getComposeTextSize(Boolean paramBoolean) {
    String beforeCursor;
    String afterCursor;
    if (this.m_nCursorPos > 0L) {
      beforeCursor = this.m_pComposeText.substring(0, (int)this.m_nCursorPos);
      afterCursor = this.m_pComposeText.substring((int)this.m_nCursorPos);
    }
    else {
      beforeCursor = "";
      afterCursor = this.m_pComposeText;
    }

    // Sets the cache canvas font and color first, because measureTextLayout measures through that
    // canvas.
    updateStyleById(this.m_nStyleId);
    IQSFont commonFont;
    IQSFont focusFont;
    if (paramBoolean.booleanValue())
    {
      commonFont = getEditFont(getFont(0));
      focusFont = getEditFont(getFont(1));
    }
    else
    {
      commonFont = getFont(0);
      focusFont = getFont(1);
    }
    QSSize localQSSize = new QSSize(0, 0);

    CellSize afterSize = this.m_pQSCanvas.measureTextLayout(afterCursor, commonFont);

    localQSSize.cx += afterSize.width;
    localQSSize.cy += afterSize.height;

    CellSize beforeSize = this.m_pQSCanvas.measureTextLayout(beforeCursor, focusFont);
    localQSSize.cx += beforeSize.width;

    // Height is the larger of the two parts; widths add up.
    localQSSize.cy = (localQSSize.cy > beforeSize.height ? localQSSize.cy : beforeSize.height);

    return localQSSize;
  }

  /**
   * Converts a text position into a caret rect using the current edit layout. Positions outside
   * 0..length return null. When a position has no recorded character x, the result keeps mCaretPos
   * -1 and is invalid.
   */
  private ComposeCaretInfo getEditCaretInfo(int paramInt) {
    ComposeCaretInfo localComposeCaretInfo = new ComposeCaretInfo();

    if ((paramInt > this.m_pComposeText.length()) || (paramInt < 0)) {
      localComposeCaretInfo = null;

      return localComposeCaretInfo;
    }

    int i = 0;
    if (paramInt != 0) {
      i = -1;
      for (int j = 0; j < this.mCompLineInfo.size(); j++) {
        if (paramInt - 1 > ((ComposeLineInfo)this.mCompLineInfo.get(j)).nEndIndex)
          continue;
        i = j;

        break;
      }

    }

    // With no matching line, the position lies past the laid-out text, for example text cut off at
    // five lines.
    if (i == -1) {
      return null;
    }

    FloatRect localQSRect = getLineRect(i);

    if (paramInt == 0)
      localComposeCaretInfo.mCaretRect.x = localQSRect.x;
    else if ((this.mCompCharInfo.size() > 0) && (paramInt - 1 < this.mCompCharInfo.size()))
      localComposeCaretInfo.mCaretRect.x = (((Integer)this.mCompCharInfo.get(paramInt - 1)).intValue() - this.m_nEditSpaceEdge / 2.0F);
    else {
      return localComposeCaretInfo;
    }

    localComposeCaretInfo.mCaretRect.y = localQSRect.y;
    localComposeCaretInfo.mCaretRect.width = this.mCaretWidth;
    localComposeCaretInfo.mCaretRect.height = localQSRect.height;
    localComposeCaretInfo.mCaretPos = paramInt;

    return localComposeCaretInfo;
  }

  /**
   * Clone scaled by mEditSize: a height of 30 becomes 39, and the original height and weight scale
   * the same way.
   */
  private QSFont getEditFont(IQSFont paramIQSFont)
  {
    if (paramIQSFont == null) {
      return null;
    }

    QSFont localQSFont = QSFont.clone((QSFont)paramIQSFont);
    float f = this.mEditSize;
    localQSFont.setHeight(localQSFont.getHeight() * f);
    localQSFont.setOrigialHeight(localQSFont.getOrigialHeight() * f);

    localQSFont.setWeight(f * localQSFont.getWeight());

    return localQSFont;
  }

  /**
   * Gap after character paramInt in edit layout. It is the separator width when this character or
   * the next is an apostrophe, the letter width otherwise, and 0 past the end. Example "ni'hao":
   * index 1 gives 6, index 2 gives 6, index 3 gives 5.
   */
  private float getEditSpace(int paramInt) {
    if ((this.m_pComposeText == null) || (this.m_pComposeText.length() <= 0) || (paramInt >= this.m_pComposeText.length()))
    {
      return 0.0F;
    }

    if ((paramInt < this.m_pComposeText.length()) && (("" + this.m_pComposeText.charAt(paramInt)).equals("'")))
      return this.m_nEditSpaceSeparator;
    if (((paramInt + 1 < this.m_pComposeText.length()) && (("" + this.m_pComposeText.charAt(paramInt + 1)).equals("'")))) {
      return this.m_nEditSpaceSeparator;
    }
    return this.m_nEditSpaceLetters;
  }

  /**
   * 0 selects the common font from m_nStyleId, 1 the focus font from m_nFocusStyleId, and any
   * other value gives null. Each font is looked up once and cached for the life of the object,
   * even if the style ids change later.
   */
  private IQSFont getFont(int paramInt)
  {
    if (paramInt == 0) {
      int i = this.m_nStyleId;

      if (this.mCommonFont == null) {
        IQSStyle localIQSStyle = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(i);
        if ((localIQSStyle != null) && ((localIQSStyle instanceof QSStaticTextStyle))) {
          QSStaticTextStyle localQSStaticTextStyle = (QSStaticTextStyle)localIQSStyle;
          this.mCommonFont = this.m_pQSParam.getPoolMgr().getFontPool().getFontById(localQSStaticTextStyle.getTextFont());
        }

      }

      return this.mCommonFont;
    }if (paramInt == 1) {
      int j = this.m_nFocusStyleId;

      if (this.mFocusFont == null) {
        IQSStyle localIQSStyle = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(j);
        if ((localIQSStyle != null) && ((localIQSStyle instanceof QSStaticTextStyle))) {
          QSStaticTextStyle localQSStaticTextStyle = (QSStaticTextStyle)localIQSStyle;
          this.mFocusFont = this.m_pQSParam.getPoolMgr().getFontPool().getFontById(localQSStaticTextStyle.getTextFont());
        }

      }

      return this.mFocusFont;
    }

    return null;
  }

  private FloatRect getLineRect(int paramInt)
  {
    if (paramInt >= 5) {
      return null;
    }

    FloatRect lineRect = new FloatRect();
    FloatRect textRect = new FloatRect();
    lineRect.x = 0.0F;
    lineRect.y = (0 + this.nEditLineHeight * paramInt + this.m_nEditRectMarginTop);
    lineRect.width = getScreenWidth();
    lineRect.height = this.nEditLineHeight;

    textRect.x = (lineRect.x + this.m_nLeftMargin);
    textRect.y = (lineRect.y + this.m_nTopMargin + this.m_nEditLineMarginTop);
    if (paramInt == 0) {
      textRect.width = (lineRect.width - this.m_nLeftMargin - this.m_nRightMargin - getBackRect().width);
    }
    else {
      textRect.width = (lineRect.width - this.m_nLeftMargin - this.m_nRightMargin);
    }

    textRect.height = (lineRect.height - this.m_nTopMargin - this.m_nBottomMargin - this.m_nEditLineMarginTop - this.m_nEditLineMarginBottom);

    return textRect;
  }

  /**
   * Square of side m_nPenWidthMargin at the right end of the widened normal background; the shared
   * penButtonRect is returned.
   */
  private FloatRect getPenRect()
  {
    this.penButtonRect.x = this.cacheNormalRect.width;
    this.penButtonRect.y = 0.0F;
    this.penButtonRect.width = this.m_nPenWidthMargin;
    this.penButtonRect.height = this.m_nPenWidthMargin;

    return this.penButtonRect;
  }

  /**
   * Returns the platform width, scaled by the one-hand or the adjust-width ratio only when the
   * hardware keyboard is hidden (2) and the orientation is portrait (1). Example: 1080 * 0.9 =
   * 972.
   */
  private int getScreenWidth() {
    int i = this.m_pQSParam.getPlatform().getScreenWidth();
    Context localContext = QQPYInputMethodApplication.getApplictionContext();

    int j = localContext.getResources().getConfiguration().hardKeyboardHidden;
    int k = localContext.getResources().getConfiguration().orientation;

    if ((j == 2) && (k == 2)) {
      i = i;
    }
    else if (j == 2) {
      if (k == 1)
      {
        if (OneHandManager.getIsOpen())
          i = (int)(this.m_pQSParam.getPlatform().getScreenWidth() * ConfigSetting.getInstance().getOneHandWidthResize());
        else
          i = (int)(this.m_pQSParam.getPlatform().getScreenWidth() * ConfigSetting.getInstance().getAdjustWidthResize());
      }
    }
    return i;
  }

  private QSSize getTextSize(String paramString, IQSFont paramIQSFont)
  {
    CellSize localCellSize = this.m_pQSCanvas.measureTextLayout(paramString, paramIQSFont);
    return new QSSize(localCellSize.width, localCellSize.height);
  }

  /**
   * Maps a touch point to a caret in edit mode. Mode 0 is used while dragging the arrow, mode 2
   * for a tap, and any other mode returns an invalid caret.
   */
  private ComposeCaretInfo locateEditCaret(QSPoint paramQSPoint, int paramInt) {
    ComposeCaretInfo localComposeCaretInfo = new ComposeCaretInfo();

    // The touch x is moved right by half an edge gap before it is compared with character
    // boundaries.
    int j = (int)(paramQSPoint.x + this.m_nEditSpaceEdge / 2.0F);
    int k = 0;
    switch (paramInt)
    {
    case 0:
      if ((paramQSPoint.y < this.m_ClientRect.y) || (paramQSPoint.y > this.m_ClientRect.y + this.m_ClientRect.height))
      {
        if (paramQSPoint.y < this.m_ClientRect.y)
          k = 0;
        else
          k = this.mCompLineInfo.size() - 1;
      }
      else {
        float f = paramQSPoint.y - (this.m_ClientRect.y + this.m_nEditRectMarginTop);

        if (f < 0.0F)
          k = 0;
        else if ((f < 0.0F) || (f > this.m_ClientRect.height - this.m_nEditRectMarginTop - this.m_nEditRectMarginBottom))
          k = this.mCompLineInfo.size() - 1;
        else {
          k = (int)(f / this.nEditLineHeight);
        }
      }

      break;
    case 1:
    default:
      return localComposeCaretInfo;
    case 2:
      k = -1;
      for (int m = 0; m < this.mCompLineInfo.size(); m++) {
        if (this.mCompLineInfo.size() == 1) {
          k = 0;
          break;
        }

        float f1 = this.nEditLineHeight - (this.m_nBottomMargin + this.m_nEditLineMarginBottom + this.m_nTopMargin + this.m_nEditLineMarginTop);
        float f2;
        float f3;
        if (m == 0)
        {
          f2 = this.m_ClientRect.y;
          f3 = this.m_ClientRect.y + this.m_nEditRectMarginTop + (this.m_nTopMargin + this.m_nEditLineMarginTop) + f1;

          f3 += (this.nEditLineHeight - f1) * 0.9F;
        }
        else if (m == this.mCompLineInfo.size() - 1)
        {
          f2 = this.m_ClientRect.y + this.m_nEditRectMarginTop + this.nEditLineHeight * (m - 1) + (this.m_nTopMargin + this.m_nEditLineMarginTop) + f1 + (this.nEditLineHeight - f1) * 0.9F;

          f3 = this.m_ClientRect.y + this.m_ClientRect.height;
        }
        else
        {
          f2 = this.m_ClientRect.y + this.m_nEditRectMarginTop + this.nEditLineHeight * (m - 1) + (this.m_nTopMargin + this.m_nEditLineMarginTop) + f1 + (this.nEditLineHeight - f1) * 0.9F;

          f3 = this.m_ClientRect.y + this.m_nEditRectMarginTop + this.nEditLineHeight * m + (this.m_nTopMargin + this.m_nEditLineMarginTop) + f1;

          f3 += (this.nEditLineHeight - f1) * 0.9F;
        }

        if ((paramQSPoint.y >= f2) && (paramQSPoint.y <= f3)) {
          k = m;
          break;
        }
      }

      if (k == -1) {
        return localComposeCaretInfo;
      }

    }

    // Mode 0 can compute a line index past the laid-out lines, so it is clamped to the last one.
    if (k > this.mCompLineInfo.size() - 1) {
      k = this.mCompLineInfo.size() - 1;
    }

    FloatRect localQSRect = getLineRect(k);

    int n = -1;
    int onPrevLine = 0;
    if ((localQSRect.x <= paramQSPoint.x) && (paramQSPoint.x <= localQSRect.x + localQSRect.width))
    {
      // The caret goes after the first character whose recorded right x exceeds the touch, which
      // is the character under the finger; past every boundary it goes to the line end.
      for (int charIndex = ((ComposeLineInfo)this.mCompLineInfo.get(k)).nStartIndex; charIndex <= ((ComposeLineInfo)this.mCompLineInfo.get(k)).nEndIndex; charIndex++) {
        if (((Integer)this.mCompCharInfo.get(charIndex)).intValue() <= j) {
          continue;
        }
        n = charIndex + 1;

        break;
      }

      if (n == -1)
        n = ((ComposeLineInfo)this.mCompLineInfo.get(k)).nEndIndex + 1; 
    }
    else 
    if (paramQSPoint.x < localQSRect.x) {
	  if (k == 0) {
        n = 0;
      }
      else {
        // Touching left of a wrapped line puts the caret at the end of the previous line, and onPrevLine
        // switches the caret rect to that line.
        n = ((ComposeLineInfo)this.mCompLineInfo.get(k - 1)).nEndIndex + 1;

        onPrevLine = 1;
      }
    }
    else if (paramQSPoint.x > localQSRect.x + localQSRect.width)
    {
      n = ((ComposeLineInfo)this.mCompLineInfo.get(k)).nEndIndex + 1;
    }

    if (onPrevLine != 0) {
      localQSRect = getLineRect(k - 1);
    }

    if (n == 0) {
      localComposeCaretInfo.mCaretRect.x = localQSRect.x;
    } else {
      // Centres the caret in the gap after character n - 1. Example: boundary 80 and gap 5 give x
      // 77.5.
      localComposeCaretInfo.mCaretRect.x = (((Integer)this.mCompCharInfo.get(n - 1)).intValue() - getEditSpace(n - 1) / 2.0F);
    }
    localComposeCaretInfo.mCaretRect.y = localQSRect.y;
    localComposeCaretInfo.mCaretRect.width = this.mCaretWidth;
    localComposeCaretInfo.mCaretRect.height = localQSRect.height;
    localComposeCaretInfo.mCaretPos = n;

    return localComposeCaretInfo;
  }

  /**
   * Returns the caret index for a normal-mode touch, or -1 outside the text area. It finds the
   * longest prefix of the shown string that is no wider than the touch offset.
   */
  private int locateNormalCaret(QSPoint paramQSPoint) {
    if (this.cacheNormalTextRect.containsPoint(paramQSPoint.x, paramQSPoint.y)) {
      int i = -1;

      int k = this.mNormalShowStr.length();
      for (int j = k; j > 0; j--) {
        String str = this.mNormalShowStr.substring(0, j);
        QSSize localQSSize = getTextSize(str, null);

        if (localQSSize.cx > paramQSPoint.x - this.cacheNormalTextRect.x) {
          continue;
        }
        i = j;
        break;
      }

      // For an ellipsized display, the index is counted from the end. Example: text length 20,
      // shown "...abcdefgh" (11), prefix 5 gives 20 - (11 - 5) = 14.
      if (!this.m_pComposeText.equals(this.mNormalShowStr)) {
        i = this.m_pComposeText.length() - (this.mNormalShowStr.length() - i);
      }

      return i;
    }

    return -1;
  }

  private void updateCache() {
    if (this.m_bEditMode)
      drawEditCache();
    else
      drawNormalCache();
  }

  /**
   * Moves the laid-out caret to m_nCaretPos. Both the current and the last caret are updated, so
   * ctrlProc does not report this move as a change. An invalid lookup leaves m_bCaretChanged set,
   * so update retries on the next draw.
   */
  private void updateCaretInfo()
  {
    ComposeCaretInfo localComposeCaretInfo = getEditCaretInfo((int)this.m_nCaretPos);

    if ((localComposeCaretInfo != null) && (localComposeCaretInfo.isValid()))
    {
      this.mCaretInfo.copy(localComposeCaretInfo);

      this.mLastCaretInfo.copy(this.mCaretInfo);

      this.m_bCaretChanged = false;
    }
  }

  /**
   * Applies a style's font (edit-scaled in edit mode) and text color to the cache canvas, records
   * the color in mTextColor, and passes the style id to the cloud candidate manager. A missing or
   * non-text style falls back to the same color as mTextColor's default.
   */
  private void updateStyleById(int paramInt) {
    IQSStyle localIQSStyle = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(paramInt);
    this.m_pQSParam.getCloudCandMgr().setIconColor(paramInt);

    if ((localIQSStyle != null) && ((localIQSStyle instanceof QSStaticTextStyle))) {
      QSStaticTextStyle localQSStaticTextStyle = (QSStaticTextStyle)localIQSStyle;

      this.mFont = this.m_pQSParam.getPoolMgr().getFontPool().getFontById(localQSStaticTextStyle.getTextFont());
      if (this.mFont != null) {
        this.mFace = this.m_pQSParam.getPoolMgr().getFontPool().getTypeface(this.mFont.getTypefaceName());

        if (this.m_bEditMode)
          this.m_pQSCanvas.setFont(getEditFont(this.mFont), this.mFace);
        else {
          this.m_pQSCanvas.setFont(this.mFont, this.mFace);
        }
      }
      this.m_pQSCanvas.setFontSize(localQSStaticTextStyle.getTextColor());
      this.mTextColor = localQSStaticTextStyle.getTextColor();
    } else {
      this.m_pQSCanvas.setFontSize(-16777216);
    }
  }

  /**
   * Same as the version above, but for the given canvas, and without the cloud candidate call.
   */
  private void updateStyleById(int paramInt, IQSCanvas paramIQSCanvas) {
    IQSStyle localIQSStyle = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(paramInt);

    if ((localIQSStyle != null) && ((localIQSStyle instanceof QSStaticTextStyle))) {
      QSStaticTextStyle localQSStaticTextStyle = (QSStaticTextStyle)localIQSStyle;

      this.mFont = this.m_pQSParam.getPoolMgr().getFontPool().getFontById(localQSStaticTextStyle.getTextFont());
      if (this.mFont != null) {
        this.mFace = this.m_pQSParam.getPoolMgr().getFontPool().getTypeface(this.mFont.getTypefaceName());

        if (this.m_bEditMode)
          paramIQSCanvas.setFont(getEditFont(this.mFont), this.mFace);
        else {
          paramIQSCanvas.setFont(this.mFont, this.mFace);
        }
      }
      paramIQSCanvas.setFontSize(localQSStaticTextStyle.getTextColor());
      this.mTextColor = localQSStaticTextStyle.getTextColor();
    } else {
      paramIQSCanvas.setFontSize(-16777216);
    }
  }

  /**
   * One rect and seven int fields: the exact amount loadFromBuf reads.
   */
  public int calcSize()
  {
    return TranslateFactory.getQSRectLen() + 7 * TranslateFactory.getIntOrBoolLen();
  }

  /**
   * Handles a touch whose point arrives as paramObject; paramInt2 is the event code. Code 1
   * records press state, code 3 ends an arrow drag, code 2 changes nothing. A resolved caret
   * position is sent as event 2, key 147, through m_pNotify. Always returns 0.
   */
  public int ctrlProc(int paramInt1, int paramInt2, int paramInt3, Object paramObject)
  {

    int m = 0;
    int n = -1;
    Object caretInfo = new ComposeCaretInfo();
    int shouldNotify = 1;
    QSPoint localQSPoint = (QSPoint)paramObject;
    switch (paramInt2)
    {
    case 1:
      // A press on the arrow saves the drag origin only once per drag. A press elsewhere is a text
      // tap when a layout exists, and the back rect overrides both.
      if (this.caretArrowRect.containsPoint(localQSPoint.x, localQSPoint.y))
      {
        if (!this.isPressCaretArrow)
        {
          this.pressPt.x = localQSPoint.x;
          this.pressPt.y = localQSPoint.y;
          this.pressOffsetPt.x = (int)(this.mCaretInfo.mCaretRect.x + this.mCaretInfo.mCaretRect.width / 2.0F);
          this.pressOffsetPt.y = (int)(this.mCaretInfo.mCaretRect.y + this.mCaretInfo.mCaretRect.height / 2.0F);
        }

        this.isPressCaretArrow = true;
        this.nClickArea = 0;
      } else if (this.mCompLineInfo.size() > 0)
        this.nClickArea = 2;
      if (getBackRect().containsPoint(localQSPoint.x, localQSPoint.y))
        this.nClickArea = 1;
      break;
    // Cleared before the edit-mode branch, so a release after a drag is not handled as a drag.
    case 3:
      this.isPressCaretArrow = false;
      break;
    case 2:
    }

    if (this.m_bEditMode)
    {
      // Leaving edit mode needs both the press and the release on the back button.
      if ((getBackRect().containsPoint(localQSPoint.x, localQSPoint.y)) && (this.nClickArea == 1))
      {
        if (paramInt2 == 3) m = 1;
      } else {
    	  if (this.isPressCaretArrow)
    	  {
    		  // Drag the caret by its arrow, keeping the initial touch offset.
    		  QSPoint dragPoint = new QSPoint();
    		  dragPoint.x = (this.pressOffsetPt.x + (localQSPoint.x - this.pressPt.x));
    		  dragPoint.y = (this.pressOffsetPt.y + (localQSPoint.y - this.pressPt.y));
    		  caretInfo = locateEditCaret(dragPoint, 0);
    	  } else if (paramInt2 == 1) {
    		  if (this.nClickArea == 2) {
    			  caretInfo = locateEditCaret(localQSPoint, 2);
    		  }
    	  }else{
    		  // In edit mode, events that are neither a drag nor a text press end here without
    		  // notifying.
    		  return 0;
    	  }
      }
    }
    else if (paramInt2 == 3) {
      n = locateNormalCaret((QSPoint)paramObject);
    }

    CloudCandManager localCloudCandManager = this.m_pQSParam.getCloudCandMgr();
    if (this.m_bEditMode) {
      // Leaving edit mode shows the cloud layout again unless it is extended, and reports the
      // caret at the text end.
      if (m != 0)
      {
        this.m_bEditMode = false;

        if (!localCloudCandManager.isExtended()) {
          localCloudCandManager.setLayoutHidden(false);
        }
        this.m_bEditModeChanged = true;

        this.m_bNeedUpdate = true;

        n = this.m_pComposeText.length();
      }
      else
      {
        // Invalid results, such as an ignored tap, keep the current caret.
        if (((ComposeCaretInfo)caretInfo).isValid()) {
          this.mCaretInfo.copy((ComposeCaretInfo)caretInfo);
        }
        // Repeated taps at the text end still notify; other positions notify only when the caret
        // actually moved.
        if ((!this.mCaretInfo.equal(this.mLastCaretInfo)) || ((this.m_pComposeText != null) && (this.m_pComposeText.length() == this.mCaretInfo.mCaretPos)))
        {
          this.mLastCaretInfo.copy(this.mCaretInfo);

          n = this.mCaretInfo.mCaretPos;
        }
        else
        {
          shouldNotify = 0;
        }
      }
    }
    else {
      int j = this.m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId();
      short s = this.m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext().GetInfoContext().mTempMode;
      long l = this.m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext().GetInfoContext().mFlag;
      // Enters edit mode only when the same condition as the pen icon holds and the tap hit the
      // text.
      if (((j != 2) && (j != 3)) || (s != 1) || ((l & 4L) != 0L) || (n < 0))
      {
        shouldNotify = 0;
      } else {
        this.m_bEditMode = true;

        if (!localCloudCandManager.isExtended()) {
          localCloudCandManager.setLayoutHidden(true);
        }
        this.m_bEditModeChanged = true;

        this.m_bNeedUpdate = true;

        DataLogger.getInstance().log(DataLogger.INLINE_EDITMODE_CLICK);

        // The pen hint is cleared and saved on the first entry, so it stays hidden from then on.
        if (this.isShowPenHint) {
          this.isShowPenHint = false;

          ConfigSetting.getInstance().setComposePenHint(this.isShowPenHint);
          ConfigSetting.getInstance().commit(1);
        }
      }
    }

    if ((shouldNotify != 0) && (this.m_pNotify != null)) {
      QSEventParam localIQSEventParam = new QSEventParam();
      localIQSEventParam.nEvent = 2;
      localIQSEventParam.nKey = 147;
      localIQSEventParam.wParam = n;
      localIQSEventParam.lParam = 0;
      this.m_pNotify.msgProc(1014, 2, localIQSEventParam);
    }

    return 0;
  }

  /**
   * Rebuilds the cache when dirty, then paints the part of it that m_ScreenRect covers at the
   * screen position. In edit mode the caret, the arrow and the back button are drawn over it;
   * otherwise the pen icon is.
   */
  public void draw(Object paramObject, FloatRect paramQSRect, IQSCanvas paramIQSCanvas)
  {
    this.m_pQSResultCanvas = paramIQSCanvas;
    this.mCompView = this.m_pQSResultCanvas.getView();

    update();

    if (this.cacheResultBitmap != null) {
      this.cacheResultBitmap.recycle();
      this.cacheResultBitmap = null;
    }

    // The crop size comes from m_ScreenRect, which the last cache build set to fit inside
    // cacheBitmap.
    this.cacheResultBitmap = Bitmap.createBitmap(this.cacheBitmap, 0, 0, (int)this.m_ScreenRect.width, (int)this.m_ScreenRect.height);
    this.m_pQSResultCanvas.drawBitmap(this.m_ScreenRect.x, this.m_ScreenRect.y, this.m_ScreenRect.width, this.m_ScreenRect.height, this.cacheResultBitmap);

    if (this.m_bEditMode) {
      // Re-syncs the drawn caret when the engine moved it.
      if (this.m_nCaretPos != this.mCaretInfo.mCaretPos) {
        updateCaretInfo();
      }

      if (this.mDrawLine) {
        drawCaretLine(this.m_pQSResultCanvas);
      }

      drawCaretArrow(this.m_pQSResultCanvas);

      drawCompBackText(this.m_pQSResultCanvas);
    } else {
      drawCompPen(this.m_pQSResultCanvas);
    }
  }

  /**
   * Paints the normal style's background render and then its foreground render over m_ScreenRect.
   */
  protected void drawBackground() {
    IQSStyle localIQSStyle = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(this.m_nStyleId);
    if ((localIQSStyle != null) && ((localIQSStyle instanceof QSStaticTextStyle))) {
      QSStaticTextStyle localQSStaticTextStyle = (QSStaticTextStyle)localIQSStyle;

      int i = localQSStaticTextStyle.getBkgId();
      int j = localQSStaticTextStyle.getFkgId();

      drawRender(i, this.m_ScreenRect);

      drawRender(j, this.m_ScreenRect);
    }
  }

  protected void drawBackground(FloatRect paramQSRect) {
    IQSStyle localIQSStyle;
    // Only under the skin flag does edit mode use the focus style's renders; otherwise both modes
    // use the normal style.
    if (SkinManager.isSogouSkin) {
      if(m_bEditMode){
          localIQSStyle = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(this.m_nFocusStyleId);
    	}else{
          localIQSStyle = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(this.m_nStyleId);
      }
    }else{
        localIQSStyle = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(this.m_nStyleId);
    }
    if ((localIQSStyle != null) && ((localIQSStyle instanceof QSStaticTextStyle))) {
      QSStaticTextStyle localQSStaticTextStyle = (QSStaticTextStyle)localIQSStyle;

      int i = localQSStaticTextStyle.getBkgId();
      int j = localQSStaticTextStyle.getFkgId();

      drawRender(i, paramQSRect);

      drawRender(j, paramQSRect);
    }
  }

  /**
   * Fills the caret arrow in the normal style's text color, adding a shadow and then a gradient
   * pass over it, and records its touch area.
   */
  protected void drawCaretArrow(IQSCanvas paramIQSCanvas)
  {
    int i = this.mTextColor;
    IQSStyle localIQSStyle = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(this.m_nStyleId);
    if ((localIQSStyle != null) && ((localIQSStyle instanceof QSStaticTextStyle))) {
      QSStaticTextStyle localQSStaticTextStyle = (QSStaticTextStyle)localIQSStyle;
      i = localQSStaticTextStyle.getTextColor();
    }

    // Both sizes are the two line margins added together, 28 by default.
    float f1 = this.m_nEditLineMarginBottom + this.m_nEditLineMarginTop;
    f1 *= 1.0F;
    float f2 = this.m_nEditLineMarginBottom + this.m_nEditLineMarginTop;

    int j = (int)(this.mCaretInfo.mCaretRect.x + this.mCaretInfo.mCaretRect.width / 2.0F);
    int k = (int)(this.mCaretInfo.mCaretRect.y + this.mCaretInfo.mCaretRect.height) - 4;

    Canvas localCanvas = paramIQSCanvas.getCanvas();
    Paint localPaint = new Paint();
    localPaint.setAntiAlias(true);
    localPaint.setStyle(Paint.Style.FILL);
    localPaint.setColor(i);

    Path localPath = getCaretArrowPath(f1, f2);
    // The shadow layer stays on the paint, so the gradient pass draws with it too.
    localPaint.setShadowLayer(6.0F, 0.0F, 3.0F, 855638016);
    localCanvas.drawPath(localPath, localPaint);

    Shader localShader = new LinearGradient(j, k, j, k + 1.5F * f1, new int[] { 16777215, 1291845632 }, new float[] { 0.0F, 1.0F }, Shader.TileMode.CLAMP);

    localPaint.setShader(localShader);
    localCanvas.drawPath(localPath, localPaint);

    // Touch area of the caret arrow, used for dragging.
    this.caretArrowRect.x = (j - 1.4F * f2);
    this.caretArrowRect.y = k;
    this.caretArrowRect.height = (f2 + 1.0F * f1 + 0.5F * f1);
    this.caretArrowRect.width = (2.8F * f2);
  }

  /**
   * Fills the caret bar in the normal text color; nothing is drawn without a valid caret.
   */
  protected void drawCaretLine(IQSCanvas paramIQSCanvas) {
    int i = this.mTextColor;

    IQSStyle localIQSStyle = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(this.m_nStyleId);
    if ((localIQSStyle != null) && ((localIQSStyle instanceof QSStaticTextStyle))) {
      QSStaticTextStyle localQSStaticTextStyle = (QSStaticTextStyle)localIQSStyle;
      i = localQSStaticTextStyle.getTextColor();
    }

    if (this.mCaretInfo.isValid())
    {
      paramIQSCanvas.setColor(i);
      paramIQSCanvas.fillRect(this.mCaretInfo.mCaretRect);
    }
  }

  /**
   * Lays out and draws the edit text character by character, recording each boundary in
   * mCompCharInfo and each line in mCompLineInfo, then sizes the rects to the lines used. Empty
   * text leaves both lists empty and the rects untouched.
   */
  protected void drawCompEditText()
  {
    this.mCompCharInfo.clear();
    this.mCompLineInfo.clear();

    ComposeLineInfo localComposeLineInfo = new ComposeLineInfo();
    if ((this.m_pComposeText == null) || (this.m_pComposeText.length() <= 0)) {
      return;
    }
    // Characters before the cursor use the focus style; from the cursor on, the normal style.
    updateStyleById(this.m_nFocusStyleId);
    Object charFont = getEditFont(getFont(1));

    FloatRect localQSRect = getLineRect(0);
    int i = 0;
    localComposeLineInfo.nStartIndex = 0;
    localComposeLineInfo.nLineIndex = 0;
    // Half an edge gap of inset on the left.
    localQSRect.x = (float)(localQSRect.x + this.m_nEditSpaceEdge / 2.0D);
    localQSRect.width = (float)(localQSRect.width - this.m_nEditSpaceEdge / 2.0D);
    // Lay out the text char by char, wrapping onto the next line when it no longer fits.
    for (int j = 0; j < this.m_pComposeText.length(); j++) {
      if (j == this.m_nCursorPos)
      {
        updateStyleById(this.m_nStyleId);
        charFont = getEditFont(getFont(0));
      }

      String str = "" + this.m_pComposeText.charAt(j);
      int k = getTextSize(str, (IQSFont)charFont).cx;
      float f = getEditSpace(j);
      // A character that fits is drawn and the rect advances by its width plus its gap. Example:
      // width 30 and gap 5 move x from 15 to 50, and 50 is recorded.
      if (k < localQSRect.width) {
        this.m_pQSCanvas.drawTextPair(null, str, localQSRect);

        localQSRect.x = (localQSRect.x + f + k);
        localQSRect.width = (localQSRect.width - f - k);

        this.mCompCharInfo.add(Integer.valueOf((int)localQSRect.x));
      } else {
        // Closes the line at the previous character and retries the same character on the next
        // line, since j-- undoes the loop step.
        i++;

        localComposeLineInfo.nEndIndex = (j - 1);
        this.mCompLineInfo.add(localComposeLineInfo);
        localComposeLineInfo = new ComposeLineInfo();
        localComposeLineInfo.nStartIndex = j;
        localComposeLineInfo.nLineIndex = i;

        localQSRect = getLineRect(i);
        // A sixth line has no rect; layout stops, so the lists stay partial and the rects keep
        // their old size.
        if (localQSRect == null) {
          return;
        }
        localQSRect.x = (float)(localQSRect.x + this.m_nEditSpaceEdge / 2.0D);
        localQSRect.width = (float)(localQSRect.width - this.m_nEditSpaceEdge / 2.0D);
        j--;
      }
    }

    // The open last line is always added, since any line closed above ends before the final index.
    if ((this.mCompLineInfo.size() == 0) || (((ComposeLineInfo)this.mCompLineInfo.get(this.mCompLineInfo.size() - 1)).nEndIndex < this.m_pComposeText.length())) {
      localComposeLineInfo.nEndIndex = (this.m_pComposeText.length() - 1);
      this.mCompLineInfo.add(localComposeLineInfo);
    }

    // Height = lines used × line height + both rect margins. Example: 2 × 68 + 20 + 40 = 196.
    int m = (int)(this.nEditLineHeight * (i + 1) + this.m_nEditRectMarginTop + this.m_nEditRectMarginBottom);
    if (m != this.m_ScreenRect.height) {
      this.m_bNeedUpdate = true;
    }
    this.m_ScreenRect.width = (this.m_ClientRect.width = getScreenWidth());
    this.m_ScreenRect.height = (this.m_ClientRect.height = m);
  }

  /**
   * Same as drawBackground, but with the focus style's renders.
   */
  protected void drawFocusBackground() {
    IQSStyle localIQSStyle = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(this.m_nFocusStyleId);
    if ((localIQSStyle != null) && ((localIQSStyle instanceof QSStaticTextStyle))) {
      QSStaticTextStyle localQSStaticTextStyle = (QSStaticTextStyle)localIQSStyle;

      int i = localQSStaticTextStyle.getBkgId();
      int j = localQSStaticTextStyle.getFkgId();

      drawRender(i, this.m_ScreenRect);

      drawRender(j, this.m_ScreenRect);
    }
  }

  /**
   * Draws one pooled render into the cache canvas and returns false for an unknown id. Type 6
   * draws with the image pool, type 4 draws its round rect with alpha, and every other type draws
   * with the render pool.
   */
  protected boolean drawRender(int paramInt, FloatRect paramQSRect) {
    IQSRender localIQSRender = this.m_pQSParam.getPoolMgr().getRenderPool().getRenderById(paramInt);
    if (localIQSRender == null) {
      return false;
    }

    int i = localIQSRender.getRenderType();
    if (i == 6)
      return localIQSRender.render(this.m_pQSCanvas, paramQSRect, this.m_pQSParam.getPoolMgr().getImagePool());
    if (i == 4) {
      return ((QSRoundRect)localIQSRender).drawWithAlpha(this.m_pQSCanvas, paramQSRect, this.m_pQSParam.getPoolMgr().getRenderPool(), -671088640);
    }

    return localIQSRender.render(this.m_pQSCanvas, paramQSRect, this.m_pQSParam.getPoolMgr().getRenderPool());
  }

  /**
   * The position of the laid-out caret, which can differ from m_nCaretPos until updateCaretInfo
   * runs.
   */
  public long getCaretPos()
  {
    return this.mCaretInfo.mCaretPos;
  }

  public FloatRect getClientRect()
  {
    return this.m_ClientRect;
  }

  public String getComposeText()
  {
    return this.m_pComposeText;
  }

  public long getCursorPos()
  {
    return this.m_nCursorPos;
  }

  public FloatRect getScreenRect()
  {
    return this.m_ScreenRect;
  }

  public int getType()
  {
    return IQSCtrl.QSCtrlType.QS_CTRL_COMPOSE.value;
  }

  public boolean getUpdateFlag()
  {
    return this.m_bNeedUpdate;
  }

  /**
   * Reads the normal and focus style ids from the compose assembly's children, takes the geometry
   * from the normal child, and adds the style margins. It must run before drawing, since the
   * rects, style ids and margins all come from here.
   */
  public void init(IQSParam paramIQSParam, QSCtrl paramIQSCtrl) {
    this.m_pQSParam = paramIQSParam;
    this.m_pParentCtrl = paramIQSCtrl;
    this.m_ClientRect = new FloatRect(0.0F, 0.0F, 50.0F, 40.0F);
    this.m_ScreenRect = new FloatRect(this.m_ClientRect);
    this.m_nTypeId = IQSCtrl.QSCtrlType.QS_CTRL_COMPOSE.value;
    this.m_nTopMargin = 0;
    this.m_nBottomMargin = 0;

    this.m_nStyleId = -1;

    QSPanelCtrl localQSPanelCtrl = this.m_pQSParam.getAssemblyCtrlMgr().getAssemblyCtrlItem("all_all_all_compose");
    if (localQSPanelCtrl != null) {
      QSStaticTextCtrl localQSStaticTextCtrl = (QSStaticTextCtrl)localQSPanelCtrl.findChildByName("text_nomal");
      if (localQSStaticTextCtrl != null) {
        QSStylePool$StyleSet localStyleSet = this.m_pQSParam.getPoolMgr().getStylePool().getStyleSetById(localQSStaticTextCtrl.getStyleId());
        if ((localStyleSet != null) && (localStyleSet.pArray != null)) {
          // The style id is taken from the first entry of the style set.
          this.m_nStyleId = localStyleSet.pArray[0][1];
        }
        this.m_ClientRect = localQSStaticTextCtrl.getClientRect();
        this.m_ScreenRect = new FloatRect(this.m_ClientRect);
        if (this.m_pParentCtrl != null) {
          this.m_ScreenRect.x = (this.m_ClientRect.x + this.m_pParentCtrl.getScreenRect().x);
          this.m_ScreenRect.y = (this.m_ClientRect.y + this.m_pParentCtrl.getScreenRect().y);
        }

      }

      QSStaticTextStyle localQSStaticTextStyle = (QSStaticTextStyle)this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(this.m_nStyleId);
      // Margins add to their current values, so calling init again adds them twice. Example: style
      // left 10 makes 23, right 10 makes 18.
      this.m_nTopMargin += localQSStaticTextStyle.getTop();
      this.m_nBottomMargin += localQSStaticTextStyle.getBottom();
      this.m_nLeftMargin += localQSStaticTextStyle.getLeft();
      this.m_nRightMargin += localQSStaticTextStyle.getRight() / 2;

      localQSStaticTextCtrl = (QSStaticTextCtrl)localQSPanelCtrl.findChildByName("text_focus");
      if (localQSStaticTextCtrl != null) {
        QSStylePool$StyleSet localStyleSet = this.m_pQSParam.getPoolMgr().getStylePool().getStyleSetById(localQSStaticTextCtrl.getStyleId());
        if ((localStyleSet != null) && (localStyleSet.pArray != null))
          this.m_nFocusStyleId = localStyleSet.pArray[0][1];
      }
    }
    this.m_InitClientRect = new FloatRect(this.m_ClientRect);

    this.isShowPenHint = ConfigSetting.getInstance().getComposePenHint();
  }

  /**
   * Sizes the normal rects from the current text without any pen margins, capped at the full
   * screen width rather than the normal-mode cap. It creates no bitmap; the next update does.
   */
  public void initNormalRect()
  {
    QSSize localQSSize = getComposeTextSize(Boolean.valueOf(false));
    int i = getScreenWidth();
    this.cacheNormalRect.x = 0.0F;
    this.cacheNormalRect.y = 0.0F;
    this.cacheNormalRect.width = (localQSSize.cx + this.m_nLeftMargin + this.m_nRightMargin);
    this.cacheNormalRect.width = (this.cacheNormalRect.width < i ? this.cacheNormalRect.width : i);
    this.cacheNormalRect.height = (localQSSize.cy + this.m_nTopMargin + this.m_nBottomMargin);
    this.cacheNormalRect.height = (this.cacheNormalRect.height > this.m_InitClientRect.height ? this.cacheNormalRect.height : this.m_InitClientRect.height);


    this.cacheNormalPenRect.x = 0.0F;
    this.cacheNormalPenRect.y = 0.0F;
    this.cacheNormalPenRect.width = this.cacheNormalRect.width;
    this.cacheNormalPenRect.height = this.cacheNormalRect.height;

    this.m_ScreenRect.width = (this.m_ClientRect.width = this.cacheNormalPenRect.width);
    this.m_ScreenRect.height = (this.m_ClientRect.height = this.cacheNormalPenRect.height);
  }

  public boolean isCompInfoChanged()
  {
    return this.m_bCacheChanged;
  }

  public boolean isEditMode()
  {
    return this.m_bEditMode;
  }

  /**
   * Reads the fields in a fixed order from offset paramInt2. Returns the number of bytes read, or
   * 0 when the buffer is null or paramInt1 is below calcSize.
   */
  public int loadFromBuf(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    int i = 0;
    int j = calcSize();
    if ((paramArrayOfByte == null) || (paramInt1 < j)) {
      return i;
    }
    this.m_nTypeId = TranslateFactory.byteArrayToInt(paramArrayOfByte, paramInt2);

    paramInt2 += TranslateFactory.getIntOrBoolLen();

    this.m_nStyleId = TranslateFactory.byteArrayToInt(paramArrayOfByte, paramInt2);

    paramInt2 += TranslateFactory.getIntOrBoolLen();

    this.m_ClientRect = TranslateFactory.byteArrayToQSRect(paramArrayOfByte, paramInt2);

    paramInt2 += TranslateFactory.getQSRectLen();

    this.m_nLeftMargin = TranslateFactory.byteArrayToInt(paramArrayOfByte, paramInt2);

    paramInt2 += TranslateFactory.getIntOrBoolLen();

    this.m_nRightMargin = TranslateFactory.byteArrayToInt(paramArrayOfByte, paramInt2);

    paramInt2 += TranslateFactory.getIntOrBoolLen();

    this.m_nTopMargin = TranslateFactory.byteArrayToInt(paramArrayOfByte, paramInt2);

    paramInt2 += TranslateFactory.getIntOrBoolLen();

    this.m_nBottomMargin = TranslateFactory.byteArrayToInt(paramArrayOfByte, paramInt2);

    paramInt2 += TranslateFactory.getIntOrBoolLen();

    this.m_nCursorWidth = TranslateFactory.byteArrayToInt(paramArrayOfByte, paramInt2);

    return j;
  }

  /**
   * Asks the engine to step the caret: a nonzero argument sends key 148 unless the caret is
   * already at the end, and zero sends key 187 unless it is at 0. Nothing changes locally here.
   */
  public void moveCaretPos(int paramInt)
  {
    int i = 0;
    if (paramInt != 0) {
      i = 148;
      if (this.m_nCaretPos >= this.m_pComposeText.length()) {
        return;
      }
    }
    else
    {
      i = 187;
      if (this.m_nCaretPos <= 0L) {
        return;
      }

    }

    if (this.m_pNotify != null) {
      QSEventParam localIQSEventParam = new QSEventParam();
      localIQSEventParam.nEvent = 2;
      localIQSEventParam.nKey = i;
      localIQSEventParam.wParam = 0;
      localIQSEventParam.lParam = 0;
      this.m_pNotify.msgProc(1014, 2, localIQSEventParam);
    }
  }

  public void resetUpdateFlag()
  {
    this.m_bNeedUpdate = false;
  }

  /**
   * Scales the rects, then scales every spacing value by the horizontal factor, the vertical
   * margins included. Finally the cache is rebuilt, so init must have run first.
   */
  public void resize(float paramFloat1, float paramFloat2) {
    if (this.m_ClientRect != null) {
      resizeRect(this.m_ClientRect, paramFloat1, paramFloat2);
    }
    if (this.m_ScreenRect != null) {
      resizeRect(this.m_ScreenRect, paramFloat1, paramFloat2);
    }
    if (this.m_InitClientRect != null) {
      resizeRect(this.m_InitClientRect, paramFloat1, paramFloat2);
    }
    if (paramFloat1 != 0.0D) {
      this.m_nLeftMargin *= paramFloat1;

      this.m_nRightMargin *= paramFloat1;

      this.mCaretWidth *= paramFloat1;

      this.m_nEditSpaceLetters *= paramFloat1;

      this.m_nEditSpaceSeparator *= paramFloat1;

      this.m_nEditSpaceEdge *= paramFloat1;

      this.m_nEditLineMarginTop *= paramFloat1;

      this.m_nEditLineMarginBottom *= paramFloat1;

      this.m_nEditRectMarginTop *= paramFloat1;

      this.m_nEditRectMarginBottom *= paramFloat1;
    }

    updateCache();
  }

  /**
   * Stores new text, cursor and caret, and marks what needs redrawing. The cache is rebuilt later
   * by update, so the rect passed to the observer still holds the previous size.
   */
  public void setComposeInfo(String paramString, long paramLong1, long paramLong2)
  {
    if (paramString == null) {
      return;
    }

    if (paramString == null) {
      paramString = "";
    }

    // While the pen hint is on, every call marks the cache dirty.
    if ((!this.m_pComposeText.equals(paramString)) || (this.m_nCursorPos != paramLong1) || (this.isShowPenHint))
    {
      this.m_bCacheChanged = true;
    }
    if ((this.m_nCaretPos != paramLong2) || (this.m_bCacheChanged)) {
      if (this.m_bEditMode) {
        this.m_bCaretChanged = true;
      }
    }

    this.m_pComposeText = paramString;
    this.m_nCursorPos = paramLong1;

    CloudCandManager localCloudCandManager = this.m_pQSParam.getCloudCandMgr();
    Object prefix;
    // The cloud prefix is the text before the cursor, ending in an apostrophe: "ni" becomes "ni'",
    // and "ni'" stays as it is. The rest of the text becomes the prefix text.
    if (this.m_nCursorPos > 0L) {
      prefix = this.m_pComposeText.substring(0, (int)this.m_nCursorPos);
      if (((String)prefix).charAt(((String)prefix).length() - 1) != '\'')
        prefix = (String)prefix + "'";
      localCloudCandManager.setPrefix((String)prefix);
      localCloudCandManager.setPrefixText(this.m_pComposeText.substring((int)this.m_nCursorPos));
    }
    else {
      localCloudCandManager.setPrefix(null);
    }
    this.m_nCaretPos = paramLong2;

    if (this.m_bEditMode) {
      // Restarts blinking with the caret shown; the first toggle comes after one second.
      this.mDrawLine = true;

      if (this.m_pComposeText.length() > 0)
      {
        this.handler.removeCallbacks(this.runnable);
        this.handler.postDelayed(this.runnable, 1000L);
      } else {
        // Emptied text leaves edit mode and stops the blinking.
        this.m_bEditMode = false;

        this.m_bNeedUpdate = true;

        initNormalRect();

        this.handler.removeCallbacks(this.runnable);
      }
    }

    if (this.m_pObserver != null)
      this.m_pObserver.onComposeSizeChanged(this, this.m_ScreenRect);
  }

  /**
   * Returns to normal mode and re-sizes the rects. The blink runnable removes itself on its next
   * tick, because edit mode is now off.
   */
  public void setDefaultEditMode()
  {
    this.m_bEditMode = false;
    this.m_bEditModeChanged = true;
    this.m_bNeedUpdate = true;

    initNormalRect();
  }

  public void setObserver(IQSCompose.IQSComposeObserver paramIQSComposeObserver)
  {
    this.m_pObserver = paramIQSComposeObserver;
  }

  /**
   * Rebuilds the cache for the current mode when the text or the mode changed, then clears both
   * flags. In edit mode it also re-syncs a pending caret change.
   */
  public void update()
  {
    if ((this.m_bCacheChanged) || (this.m_bEditModeChanged)) {
      updateCache();

      if (this.m_bEditModeChanged) {
        this.m_bEditModeChanged = false;
      }

      this.m_bCacheChanged = false;
    }

    if ((this.m_bCaretChanged) && (this.m_bEditMode))
      updateCaretInfo();
  }

  /**
   * A caret's text position and rect; position -1 means invalid, and that is the default.
   */
  class ComposeCaretInfo
  {
    public int mCaretPos;
    public FloatRect mCaretRect;

    public ComposeCaretInfo()
    {
      this.mCaretPos = -1;
      this.mCaretRect = new FloatRect();
      this.mCaretRect.x = 0.0F;
      this.mCaretRect.y = 0.0F;
      this.mCaretRect.width = 0.0F;
      this.mCaretRect.height = 0.0F;
    }

    /**
     * Copies field by field, so the two instances never share a rect.
     */
    public void copy(QSComposeCtrl.ComposeCaretInfo paramComposeCaretInfo) {
      this.mCaretRect.x = paramComposeCaretInfo.mCaretRect.x;
      this.mCaretRect.y = paramComposeCaretInfo.mCaretRect.y;
      this.mCaretRect.width = paramComposeCaretInfo.mCaretRect.width;
      this.mCaretRect.height = paramComposeCaretInfo.mCaretRect.height;

      this.mCaretPos = paramComposeCaretInfo.mCaretPos;
    }

    public boolean equal(QSComposeCtrl.ComposeCaretInfo paramComposeCaretInfo) {
      // Exact float comparison, so any shift in the rect counts as a change.
      return (paramComposeCaretInfo != null) && (this.mCaretRect.x == paramComposeCaretInfo.mCaretRect.x) && (this.mCaretRect.y == paramComposeCaretInfo.mCaretRect.y) && (this.mCaretRect.width == paramComposeCaretInfo.mCaretRect.width) && (this.mCaretRect.height == paramComposeCaretInfo.mCaretRect.height) && (this.mCaretPos == paramComposeCaretInfo.mCaretPos);
    }

    public boolean isValid()
    {
      return this.mCaretPos >= 0;
    }
  }

  /**
   * One edit line, with inclusive nStartIndex and nEndIndex character indices and its line number.
   */
  class ComposeLineInfo
  {
    public int nEndIndex;
    public int nLineIndex;
    public int nStartIndex;

    public ComposeLineInfo()
    {
    }
  }
}
