/*
 * A single on-screen keyboard key is laid out, drawn and driven by touch here. Its geometry is
 * loaded from a binary skin buffer and then rebuilt by adjustScreenRect. That method turns the
 * parent-relative bounds into an absolute rect, an inner show rect and a shadow-padded draw rect.
 * Drawing picks a sub-style from the current state bits, renders background and foreground, and
 * may overlay a "key easter" picture or popup. Touch actions go through ctrlProc to one of two
 * state machines. Each updates the pressed/released bits in m_nState, sends numbered
 * notifications, and in hold mode classifies the release as a tap or a slide in one of four
 * directions.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.keyeaster.KeyEasterBean;
import com.tencent.qqpinyin.keyeaster.KeyEasterManager;
import com.tencent.qqpinyin.keyeaster.PicInfo;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.common.QSStylePool$StyleSet;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSFont;
import com.tencent.qqpinyin.skin.interfaces.IQSMouseManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPoolMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSRenderPool;
import com.tencent.qqpinyin.skin.interfaces.IQSSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSShadow;
import com.tencent.qqpinyin.skin.interfaces.IQSShadowPool;
import com.tencent.qqpinyin.skin.interfaces.IQSStringPool;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSStylePool;
import com.tencent.qqpinyin.skin.keyboard.QSKeyboard;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.qstypedef.QSSize;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.util.BitmapScaler;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.List;

public class QSButtonCtrl extends QSCtrl
{
  /**
   * Shared scratch rect that drawTextByCanvas overwrites for every button before drawing text, so
   * its content is only meaningful during that call.
   */
  public static FloatRect m_rcAbText = new FloatRect();
  private static final String TAG = "QSButtonCtrl";
  /**
   * Set once in the static block from Build.MODEL; when true, text starting with a digit or an
   * uppercase ASCII letter is drawn with a null typeface instead of the font's own.
   */
  private static boolean isOppo = false;
  /**
   * Static, so every button shares it; loadFromBuf overwrites it with the square of the last
   * loaded button's height.
   */
  public static int MIN_SLIDE_LENTH;
  /**
   * Same values as the message.what codes the gifHandler dispatches on (1 show, 2 make invisible,
   * 3 hide).
   */
  public static final int HIDE_GIF_NOW = 3;
  public static final int INVISIBLE_GIF_NOW = 2;
  /**
   * Touch-down record used by judgePointArea to measure slide distance; created on action 1 in
   * holdCtrlProc and cleared after a release is handled.
   */
  protected QSClickInfor m_pPreClick;
  /**
   * m_rcShow grown by the per-side shadow widths plus one extra unit on each side; rebuilt by
   * calcDrawRect.
   */
  protected FloatRect m_rcDraw = new FloatRect();
  /**
   * Foreground rect: loaded relative to the button, then shifted by the bounds origin that
   * adjustScreenRect records in m_fFkgOffsetX/Y.
   */
  protected FloatRect m_rcFkg = new FloatRect();
  /**
   * The bounds origin already added into m_rcFkg, so adjustScreenRect adds only the change and
   * clearFkgOffset can subtract it back out.
   */
  private float m_fFkgOffsetX = 0.0F;
  private float m_fFkgOffsetY = 0.0F;
  protected QSSize m_srcInterval;
  /**
   * Largest shadow reach on each side over all styles in the style set, filled by
   * CalcDrawRectOffset and used by calcDrawRect.
   */
  protected float upMaxShadowWidth = 0.0F;
  protected float downMaxShadowWidth = 0.0F;
  protected float leftMaxShadowWidth = 0.0F;
  protected float rightMaxShadowWidth = 0.0F;
  private float DEFAULT_DISPLAY_TEXT_SCALE = 1.0F;
  /**
   * Reset to the default of 1 by clear(); only read and written through the display-text-scale
   * accessors.
   */
  private float mDisplayTextScale = this.DEFAULT_DISPLAY_TEXT_SCALE;
  protected IQSStylePool m_stylePool = null;
  protected IQSPoolMgr m_poolMgr = null;
  protected IQSStringPool m_StringPool = null;
  private boolean isBitmapFromGif = false;
  /**
   * Set by draw when a key easter picture was drawn over the key; while true, drawTextByCanvas
   * skips the key text.
   */
  private boolean isDrawKey = false;
  protected float m_fTextScale = 1.0F;
  public static final int SHOW_GIF_NOW = 1;
  /**
   * Popup window changes are posted as messages, so they run on the looper of the thread that
   * built this control rather than inside the draw call.
   */
  private Handler gifHandler = new Handler()
  {
    public void handleMessage(Message message)
    {
      if (message.what == 1)
      {
        QSButtonCtrl.this.m_pQSParam.getViewManager().updateKeyEasterPopupWin();
        return;
      }
      if (message.what == 2)
      {
        QSButtonCtrl.this.m_pQSParam.getViewManager().inVisibleKeyEasterPopupWin();
        return;
      }
      if (message.what == 3)
      {
        QSButtonCtrl.this.m_pQSParam.getViewManager().hideKeyEasterPopupWin();
        return;
      }
    }
  };
  protected int m_nStyleSetId;
  protected IQSMouseManager m_pMouseManager;
  protected QSCtrl$QSStringItem[] m_pStringItemArray;
  protected IQSSetting m_pSetting;
  /**
   * Bit field: the part above the low 24 bits holds the press/release/enable flags (0x1000000
   * pressed, 0x2000000 released, 0x4000000 disabled), the low 24 bits hold other state; setState
   * replaces one part at a time.
   */
  protected int m_nState;
  protected int m_nSubStyleId;
  protected int m_nStringNum;
  /**
   * Gesture result for the current hold-mode touch: 1002 tap, 1003 left, 1004 right, 1005 up, 1006
   * down, as produced by judgePointArea.
   */
  protected int mOperationJudgement;

  /**
   * The model check runs once per process when the class is loaded.
   */
  static
  {
    MIN_SLIDE_LENTH = 30;
    isOppo = Build.MODEL.contains("R80") || Build.MODEL.contains("XT910");
  }

  public QSButtonCtrl()
  {
  }

  /**
   * Pool and manager references are fetched once from param here, so param must already hold its
   * pools; the style set is unset (-1) until create, loadFromBuf or setStyle.
   */
  public QSButtonCtrl(QSCtrl parentCtrl, IQSParam param)
  {
    this.m_pParentCtrl = parentCtrl;
    this.m_pQSParam = param;
    this.m_nStyleSetId = -1;
    this.m_pStringItemArray = null;
    this.m_nStringNum = 0;
    this.m_nSubStyleId = -1;
    this.m_nState = 41943040;
    this.m_nTypeId = ((short)IQSCtrl.QSCtrlType.QS_CTRL_UNKNOWN.value);
    this.m_nProp = IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
    this.m_pNotify = this.m_pQSParam.getNotify();
    this.m_pMouseManager = this.m_pQSParam.getMouseManager();
    this.m_pSetting = this.m_pQSParam.getSetting();
    this.m_poolMgr = this.m_pQSParam.getPoolMgr();
    this.m_stylePool = this.m_poolMgr.getStylePool();
    this.m_StringPool = this.m_pQSParam.getPoolMgr().getStringPool();
  }

  /**
   * Scalar fields and references are shared with source, while the four rects are copied by value.
   * The pool references (m_poolMgr, m_stylePool, m_StringPool), m_rcDraw and the text scales are
   * not touched, so target keeps whatever it already had.
   */
  public static void clone(QSButtonCtrl target, QSButtonCtrl source)
  {
    target.leftMaxShadowWidth = source.leftMaxShadowWidth;
    target.rightMaxShadowWidth = source.rightMaxShadowWidth;
    target.upMaxShadowWidth = source.upMaxShadowWidth;
    target.downMaxShadowWidth = source.downMaxShadowWidth;
    target.m_nNameStrId = source.m_nNameStrId;
    target.m_nProp = source.m_nProp;
    target.m_nState = source.m_nState;
    target.m_nStringNum = source.m_nStringNum;
    target.m_nStyleSetId = source.m_nStyleSetId;
    target.m_nSubStyleId = source.m_nSubStyleId;
    target.m_nTypeId = source.m_nTypeId;
    target.m_pNotify = source.m_pNotify;
    target.m_pParentCtrl = source.m_pParentCtrl;
    target.m_pPreClick = source.m_pPreClick;
    target.m_pQSCanvas = source.m_pQSCanvas;
    target.m_pQSParam = source.m_pQSParam;
    target.m_pSetting = source.m_pSetting;
    // New string items are built with target as owner and only char bits and text id copied; an
    // existing target array is reused as is, not reallocated.
    if (source.m_pStringItemArray != null)
    {
      int length = source.m_pStringItemArray.length;
      if (target.m_pStringItemArray == null)
        target.m_pStringItemArray = new QSCtrl$QSStringItem[length];
      for (int j = 0; j < length; j++)
      {
        QSCtrl$QSStringItem sourceItem = source.m_pStringItemArray[j];
        target.m_pStringItemArray[j] = new QSCtrl$QSStringItem(target);
        QSCtrl$QSStringItem targetItem = target.m_pStringItemArray[j];
        targetItem.nCharBits = sourceItem.nCharBits;
        targetItem.nTextId = sourceItem.nTextId;
      }
    }
    // m_rcFkg and its offsets are copied together so the offset still matches the origin already
    // added into the rect.
    FloatRect.copy(target.m_rcAbsolute, source.m_rcAbsolute);
    FloatRect.copy(target.m_rcShow, source.m_rcShow);
    FloatRect.copy(target.m_rcBounds, source.m_rcBounds);
    FloatRect.copy(target.m_rcFkg, source.m_rcFkg);
    target.m_fFkgOffsetX = source.m_fFkgOffsetX;
    target.m_fFkgOffsetY = source.m_fFkgOffsetY;
    target.m_pMouseManager = source.m_pMouseManager;
  }

  /**
   * Undoes the origin shift from adjustScreenRect, leaving m_rcFkg relative again. Call it before
   * replacing or scaling m_rcFkg, so the next adjustScreenRect adds the full bounds origin once.
   */
  private void clearFkgOffset()
  {
    this.m_rcFkg.x -= this.m_fFkgOffsetX;
    this.m_rcFkg.y -= this.m_fFkgOffsetY;
    this.m_fFkgOffsetX = 0.0F;
    this.m_fFkgOffsetY = 0.0F;
  }

  /**
   * Hit test against the absolute rect with coordinates truncated to int; Rect.contains includes
   * the left/top edges but not the right/bottom ones.
   */
  private boolean contains(int x, int y)
  {
    Rect rect = new Rect((int)this.m_rcAbsolute.x, (int)this.m_rcAbsolute.y, (int)(this.m_rcAbsolute.x + this.m_rcAbsolute.width), (int)(this.m_rcAbsolute.y + this.m_rcAbsolute.height));
    return rect.contains(x, y);
  }

  private PicInfo cycleKeyEaster(KeyEasterBean bean)
  {
    return KeyEasterManager.getInstance().getNextPic(bean);
  }

  /**
   * Keyboards whose method id is 14 get the English picture, all others the Chinese one.
   */
  private PicInfo diffKeyEaster(KeyEasterBean bean)
  {
    if (this.m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 14)
      return bean.getEnglishPic();
    return bean.getChinesePic();
  }

  /**
   * Scales the picture to fit 85% of the key in both directions and centres it. For a 100x60 key
   * and a 50x50 bitmap, width gives 1.7 and height gives 1.02, so 1.02 is used and the picture
   * becomes 51x51.
   */
  private boolean drawKeyEaster(IQSCanvas canvas, Bitmap bitmap)
  {
    float scale = this.m_rcAbsolute.width * 0.85F / bitmap.getWidth();
    float heightScale = this.m_rcAbsolute.height * 0.85F / bitmap.getHeight();
    if (scale > heightScale)
      scale = heightScale;
    Bitmap scaledBitmap;
    // Scales of 1 or more go through Matrix upscaling; smaller ones go through BitmapScaler with
    // the target size truncated to int.
    if (scale >= 1.0F)
    {
      Matrix matrix = new Matrix();
      matrix.postScale(scale, scale);
      scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    else
    {
      scaledBitmap = new BitmapScaler(bitmap).getScaledBitmap((int)(bitmap.getWidth() * scale), (int)(scale * bitmap.getHeight()));
    }
    if (scaledBitmap == null)
      return false;
    // Centre of the key minus half the scaled size; the halves use integer division on the bitmap
    // size.
    canvas.drawImage(this.m_rcAbsolute.x + this.m_rcAbsolute.width / 2.0F - scaledBitmap.getWidth() / 2, this.m_rcAbsolute.y + this.m_rcAbsolute.height / 2.0F - scaledBitmap.getHeight() / 2, scaledBitmap.getWidth(), scaledBitmap.getHeight(), scaledBitmap);
    return true;
  }

  /**
   * Used only when the list holds a single picture, so the first entry is the only choice.
   */
  private PicInfo normalKeyEaster(KeyEasterBean bean, List picList)
  {
    return (PicInfo)picList.get(0);
  }

  /**
   * Folds every style's background shadow into the four side widths, starting from the current
   * values without resetting them. A shadow with an offset raises the side it points to, for
   * example displacement (3, -2) can raise right to 3 and up to 2. A shadow with zero offset and
   * positive blur sets all four sides to that blur value.
   */
  public void CalcDrawRectOffset()
  {
    IQSStylePool stylePool = this.m_stylePool;
    IQSRenderPool renderPool = this.m_poolMgr.getRenderPool();
    IQSShadowPool shadowPool = this.m_poolMgr.getShadowPool();
    // Each entry pairs a state mask ([0]) with a style id ([1]); styles, renders or shadows that
    // are missing or have a negative id are skipped.
    int[][] styles = stylePool.getStyleSetById(this.m_nStyleSetId).getpArray();
    for (int i = 0; i < styles.length; i++)
    {
      IQSStyle style = stylePool.getStyleById(styles[i][1]);
      if (style == null)
        continue;
      IQSRender render = renderPool.getRenderById(style.getBkgId());
      if (render == null)
        continue;
      int shadowId = render.getShadowId();
      if (shadowId < 0)
        continue;
      IQSShadow shadow = shadowPool.getShadowById((short)shadowId);
      if (shadow == null)
        continue;
      float displacementX = shadow.getDisplacementX();
      float displacementY = shadow.getDisplacementY();
      // Zero offset with no blur casts no visible shadow, so that entry changes nothing.
      if ((displacementX == 0.0F) && (displacementY == 0.0F))
      {
        float equivocation = shadow.getEquivocation();
        if (equivocation <= 0.0F)
          continue;
        this.upMaxShadowWidth = equivocation;
        this.leftMaxShadowWidth = equivocation;
        this.downMaxShadowWidth = equivocation;
        this.rightMaxShadowWidth = equivocation;
        continue;
      }
      if (displacementX > 0.0F)
      {
        if (this.rightMaxShadowWidth < displacementX)
          this.rightMaxShadowWidth = displacementX;
      }
      else if ((displacementX < 0.0F) && (this.leftMaxShadowWidth < Math.abs(displacementX)))
        this.leftMaxShadowWidth = Math.abs(displacementX);
      if (displacementY > 0.0F)
      {
        if (this.downMaxShadowWidth < displacementY)
          this.downMaxShadowWidth = displacementY;
      }
      else if ((displacementY < 0.0F) && (this.upMaxShadowWidth < Math.abs(displacementY)))
        this.upMaxShadowWidth = Math.abs(displacementY);
    }
  }

  /**
   * Reads a comma-separated list with at least four numbers (Integer.decode also accepts 0x and #
   * forms). Only the third is used: it is reduced by 20 and scaled to skin units. Fewer parts or a
   * non-numeric part throws before any field changes.
   */
  public void adjustBoundsForSogou(String bounds)
  {
    if ((bounds == null) || (bounds.length() == 0))
      return;
    String[] parts = bounds.split(",");
    Integer.decode(parts[0]).intValue();
    Integer.decode(parts[1]).intValue();
    // The first, second and fourth values are parsed but their results are not kept.
    int offset = Integer.decode(parts[2]).intValue() - 20;
    Integer.decode(parts[3]).intValue();
    float screenWidth = this.m_pQSParam.getPlatform().getRealScreenWidth();
    float screenHeight = this.m_pQSParam.getPlatform().getRealScreenHeight();
    // Converts screen pixels to skin units with the shorter screen side; with mStandWidth 540 and
    // a shorter side of 1080 the ratio is 0.5, so a third value of 30 moves x left by 5.
    float ratio = QSInputMgr.mStandWidth / (screenWidth < screenHeight ? screenWidth : screenHeight);
    this.m_rcBounds.x -= ratio * offset;
    adjustScreenRect();
  }

  /**
   * Rebuilds all derived rects from m_rcBounds, so call it after any change to the bounds or
   * foreground rect.
   */
  public void adjustScreenRect()
  {
    FloatRect.copy(this.m_rcAbsolute, this.m_rcBounds);
    // The padding getters run while m_rcAbsolute still holds the unshifted bounds, which
    // getPaddingTop relies on for its row test.
    this.m_rcShow.x = (this.m_rcBounds.x + getPaddingLeft());
    this.m_rcShow.y = (this.m_rcBounds.y + getPaddingTop());
    this.m_rcShow.width = (this.m_rcBounds.width - getPaddingLeft() - getPaddingRight());
    this.m_rcShow.height = (this.m_rcBounds.height - getPaddingTop() - getPaddingBottom());
    // Bounds are parent-relative; adding the parent's screen origin makes m_rcShow and
    // m_rcAbsolute absolute.
    FloatRect screenRect = this.m_pParentCtrl.getScreenRect();
    this.m_rcShow.x += screenRect.x;
    this.m_rcShow.y += screenRect.y;
    this.m_rcAbsolute.x += screenRect.x;
    this.m_rcAbsolute.y = (screenRect.y + this.m_rcAbsolute.y);
    // Adds only the change in origin since the last call. With fkg.x 5, offset 0 and bounds.x 100,
    // fkg.x becomes 105 with offset 100; a later call with bounds.x 120 adds 20, giving 125.
    this.m_rcFkg.x += this.m_rcBounds.x - this.m_fFkgOffsetX;
    this.m_rcFkg.y += this.m_rcBounds.y - this.m_fFkgOffsetY;
    this.m_fFkgOffsetX = this.m_rcBounds.x;
    this.m_fFkgOffsetY = this.m_rcBounds.y;
    calcDrawRect();
  }

  /**
   * For show (10,10,50,40) with left 2, right 3, up 0 and down 4, the draw rect is (7,9,57,46).
   */
  public void calcDrawRect()
  {
    this.m_rcDraw.x = (this.m_rcShow.x - this.leftMaxShadowWidth - 1.0F);
    this.m_rcDraw.y = (this.m_rcShow.y - this.upMaxShadowWidth - 1.0F);
    this.m_rcDraw.width = (this.m_rcShow.width + this.leftMaxShadowWidth + this.rightMaxShadowWidth + 2.0F);
    this.m_rcDraw.height = (this.m_rcShow.height + this.upMaxShadowWidth + this.downMaxShadowWidth + 2.0F);
  }

  /**
   * Must match the layout read by loadFromBuf: four shorts, two rects, one int, and two ints per
   * string item.
   */
  public int calcSize()
  {
    return 2 * TranslateFactory.getQSRectLen() + 4 * TranslateFactory.getShortLen() + TranslateFactory.getIntOrBoolLen() + 2 * (TranslateFactory.getIntOrBoolLen() * this.m_nStringNum);
  }

  /**
   * Only the display text scale is reset; state, rects and string items remain.
   */
  public void clear()
  {
    this.mDisplayTextScale = this.DEFAULT_DISPLAY_TEXT_SCALE;
  }

  public void create(FloatRect clientRect, FloatRect fkgRect)
  {
    setClientRect(clientRect);
    this.m_nStyleSetId = 0;
  }

  /**
   * A disabled button still passes a release (action 3) to the mouse manager so the pointer is not
   * left tracked; other actions are dropped and 0 is returned.
   */
  public int ctrlProc(int pointerId, int action, int param, Object data)
  {
    int result = 0;
    if (!getEnable())
    {
      if (action == 3)
        this.m_pMouseManager.onMouseUp(pointerId, 0, this, data);
      return result;
    }
    int holdType = IQSSetting.QSSlideType.QS_SLIDE_HOLD.value;
    // The slide-type setting chooses the hold state machine or the multi-key one; -1 means no
    // setting, and the action is ignored.
    int slideType = this.m_pSetting.getValue(IQSSetting.QSSettingType.QS_SETTING_SLIDE_TYPE);
    if (slideType != -1)
    {
      if (slideType == holdType)
        result = holdCtrlProc(pointerId, action, param, data);
      else
        result = multiKeyCtrlProc(pointerId, action, param, data);
    }
    return result;
  }

  /**
   * The parent is redrawn first so this key paints over it.
   */
  public void draw(IQSCanvas canvas)
  {
    if (!getShow())
      return;
    this.m_pQSCanvas = canvas;
    this.m_pParentCtrl.draw(canvas);
    draw(null, null, canvas);
  }

  /**
   * Draws the style for the current state: background on the show rect, foreground on the
   * foreground rect, then any key easter picture for the key's committed string.
   */
  public void draw(Object drawObject, FloatRect rect, IQSCanvas canvas)
  {
    this.m_pQSCanvas = canvas;
    // The sub-style is looked up lazily on first draw; later state changes update it through
    // setState and setEnable.
    if (this.m_nSubStyleId == -1)
      this.m_nSubStyleId = findSubstyleId(this.m_nState);
    QSButtonStyle style = (QSButtonStyle)this.m_stylePool.getStyleById(this.m_nSubStyleId);
    if (style == null)
      return;
    int bkgId = style.getBkgId();
    int fkgId = style.getFkgId();
    if (bkgId != -1)
      drawBackground(bkgId);
    if (fkgId != -1)
      drawForeground(fkgId);
    // Key easter lookups use the text of the first string item whose char bits include bit 1.
    String commitString = this.m_StringPool.getStringPtr(getCommitString(1));
    this.isDrawKey = false;
    KeyEasterManager keyEasterManager = KeyEasterManager.getInstance();
    // Candidate-bar draws and strings with no key easter end here with isDrawKey left false, so
    // normal text is drawn.
    if (((drawObject instanceof QSCandCtrl)) || (!keyEasterManager.check(commitString)))
      return;
    // When the feature is off, any showing popup is hidden and no picture is drawn.
    if (keyEasterManager.isKeyEasterOff())
    {
      Message hideMessage = this.gifHandler.obtainMessage();
      hideMessage.what = 3;
      this.gifHandler.sendMessage(hideMessage);
      return;
    }
    KeyEasterBean bean = keyEasterManager.getBeanByCommitStr(commitString);
    if (bean == null)
      return;
    List picList = bean.getPicArray();
    if (picList.isEmpty())
      return;
    PicInfo info;
    // One picture is always used as is; with several, Chinese-mode beans choose by keyboard
    // language and the rest step through the pictures.
    if (picList.size() == 1)
      info = normalKeyEaster(bean, picList);
    else if (bean.isChineseMode())
      info = diffKeyEaster(bean);
    else
      info = cycleKeyEaster(bean);
    if (info == null)
      return;
    // A static picture is drawn straight onto the key, so any animated popup is made invisible
    // first.
    if ("static".equals(info.getType()))
    {
      Message invisibleMessage = this.gifHandler.obtainMessage();
      invisibleMessage.what = 2;
      this.gifHandler.sendMessage(invisibleMessage);
      // The picture actually used is reported with setCheckPic, or null when none could be loaded.
      Bitmap pic = keyEasterManager.getPic(info.getPicUrl());
      if (pic != null)
        keyEasterManager.setCheckPic(info);
      else
        keyEasterManager.setCheckPic(null);
      // isDrawKey becomes true only when the picture exists and was drawn, hiding the key text for
      // this draw.
      if ((pic != null) && (drawKeyEaster(canvas, pic)))
        this.isDrawKey = true;
      else
        this.isDrawKey = false;
    }
    else if ("dynamic".equals(info.getType()))
    {
      // Animated pictures play in a popup placed over the key's absolute rect.
      this.m_pQSParam.getViewManager().initKeyEasterPopupWin(this.m_rcAbsolute, info, this.m_pQSParam);
      // In one-hand mode a still image is drawn on the key instead of showing the popup.
      if (OneHandManager.getIsOpen())
      {
        Bitmap oneHandPic = keyEasterManager.getOneHandPic(info.getPicUrl());
        if (oneHandPic != null)
          keyEasterManager.setCheckPic(info);
        else
          keyEasterManager.setCheckPic(null);
        if ((oneHandPic != null) && (drawKeyEaster(canvas, oneHandPic)))
          this.isDrawKey = true;
        else
          this.isDrawKey = false;
      }
      else
      {
        // Otherwise the popup is shown through the handler and the key text is still drawn, as
        // isDrawKey stays false.
        Message showMessage = this.gifHandler.obtainMessage();
        showMessage.what = 1;
        this.gifHandler.sendMessage(showMessage);
        keyEasterManager.setCheckPic(info);
      }
    }
  }

  /**
   * Background renders target m_rcShow, foreground renders target m_rcFkg; both also receive the
   * absolute rect.
   */
  public boolean drawBackground(int renderId)
  {
    return drawRender(renderId, this.m_rcAbsolute, this.m_rcShow);
  }

  protected boolean drawButtonText(IQSStyle style)
  {
    return true;
  }

  public boolean drawForeground(int renderId)
  {
    return drawRender(renderId, this.m_rcAbsolute, this.m_rcFkg);
  }

  /**
   * Render type 6 and round rects with an image part draw into the absolute rect. Other renders
   * ask the control render map whether an image render should replace them for this rect and
   * padding; if it returns an id, that render is drawn through the same dispatch, otherwise this
   * render draws into targetRect.
   */
  public boolean drawRender(int renderId, FloatRect absoluteRect, FloatRect targetRect)
  {
    IQSRenderPool renderPool = this.m_poolMgr.getRenderPool();
    IQSRender render = renderPool.getRenderById(renderId);
    if (render.getRenderType() == 6)
      return render.render(this.m_pQSCanvas, absoluteRect, this.m_poolMgr.getImagePool());
    if ((render instanceof QSRoundRect) && (((QSRoundRect)render).hasImageRender()))
      return render.render(this.m_pQSCanvas, absoluteRect, this.m_poolMgr.getRenderPool());
    int imageRenderId = this.m_poolMgr.getCtrlRenderMap().getImageRenderId(renderId, targetRect, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    if (imageRenderId < 0)
      return render.render(this.m_pQSCanvas, targetRect, this.m_poolMgr.getRenderPool());
    return drawRender(imageRenderId, absoluteRect, targetRect);
  }

  /**
   * rect is relative to the button and is moved to absolute coordinates plus offsetY. It returns
   * true when text was drawn and also when it was skipped because a key easter picture covers the
   * key; it returns false only for a missing string or rect.
   */
  protected boolean drawTextByCanvas(FloatRect rect, int textId, int color, int fontId, float offsetY)
  {
    if (!this.isDrawKey)
    {
      String text = this.m_StringPool.getStringPtr(textId);
      if ((text == null) || (rect == null))
        return false;
      IQSFont font = this.m_poolMgr.getFontPool().getFontById(fontId);
      // With no font found, the text is still drawn using whatever font and colour the canvas last
      // had.
      if (font != null)
      {
        if ((!text.equals(",")) && (!text.equals("\uff0c")))
        {
          // Only the first character is tested, so a label such as "A1" counts while "a1" does
          // not.
          if (isOppo && ((text.charAt(0) >= '0' && text.charAt(0) <= '9') || (text.charAt(0) >= 'A' && text.charAt(0) <= 'Z')))
          {
            this.m_poolMgr.getFontPool().getTypeface(font.getTypefaceName());
            this.m_pQSCanvas.setFont(font, null);
          }
          else
          {
            Typeface typeface = this.m_poolMgr.getFontPool().getTypeface(font.getTypefaceName());
            this.m_pQSCanvas.setFont(font, typeface);
          }
        }
        else
        {
          // commas are drawn with the indicator typeface
          Typeface typeface = this.m_poolMgr.getFontPool().getTypeface("QSIndicator");
          this.m_pQSCanvas.setFont(font);
          this.m_pQSCanvas.setTextTypeface("QSIndicator", typeface);
        }
        this.m_pQSCanvas.setTextColor(color);
        // The text shadow comes from the font's shadow id; without one, any shadow left on the
        // canvas from a previous key is turned off.
        IQSShadow shadow = this.m_poolMgr.getShadowPool().getShadowById((short)font.getShadowId());
        if (shadow != null)
          this.m_pQSCanvas.setTextShadow(shadow.getDisplacementX(), shadow.getDisplacementY(), shadow.getColor(), shadow.getEquivocation(), font.getWeight());
        else
          this.m_pQSCanvas.setShadow(false);
      }
      m_rcAbText.x = rect.x + this.m_rcAbsolute.x;
      m_rcAbText.y = rect.y + this.m_rcAbsolute.y + offsetY;
      m_rcAbText.width = rect.width;
      m_rcAbText.height = rect.height;
      this.m_pQSCanvas.drawText(text, m_rcAbText, this.m_fTextScale);
    }
    return true;
  }

  /**
   * Returns -1 when the style set is missing or no mask fits inside state.
   */
  public int findSubstyleId(int state)
  {
    int subStyleId = -1;
    QSStylePool$StyleSet styleSet = this.m_stylePool.getStyleSetById(this.m_nStyleSetId);
    if (styleSet != null)
    {
      int bestIndex = -1;
      int bestExtraBits = Integer.MAX_VALUE;
      // pick the style whose state bits are all contained in the given state, with the fewest bits left over
      for (int n = 0; n < styleSet.getnLen(); n++)
      {
        // The sum equals state exactly when the mask has no bit outside state: mask 0x1000000 and
        // state 0x1000001 give xor 0x1 and sum 0x1000001. The leftover is compared as an integer
        // value.
        int extraBits = styleSet.getpArray()[n][0] ^ state;
        if ((styleSet.getpArray()[n][0] + extraBits == state) && (extraBits < bestExtraBits))
        {
          bestIndex = n;
          bestExtraBits = extraBits;
        }
      }
      if (bestExtraBits != Integer.MAX_VALUE)
        subStyleId = styleSet.getpArray()[bestIndex][1];
    }
    return subStyleId;
  }

  /**
   * Returns the text id of the first item, in array order, whose char bits share a bit with
   * charBits, or -1 when none do or there are no items.
   */
  public int getCommitString(int charBits)
  {
    if ((this.m_pStringItemArray == null) || (this.m_nStringNum <= 0))
      return -1;
    for (int i = 0; i < this.m_nStringNum; i++)
    {
      if ((this.m_pStringItemArray[i].nCharBits & charBits) > 0)
        return this.m_pStringItemArray[i].nTextId;
    }
    return -1;
  }

  public int getDisplayTextId()
  {
    return -1;
  }

  public float getDisplayTextScale()
  {
    return this.mDisplayTextScale;
  }

  /**
   * Enabled means the disable bit 0x4000000 is clear, whatever the other bits hold.
   */
  public boolean getEnable()
  {
    return (this.m_nState & 0x4000000) == 0;
  }

  public int getNameStrId()
  {
    return this.m_nNameStrId;
  }

  public int getPaddingBottom()
  {
    return super.getPaddingBottom();
  }

  /**
   * Top padding doubles for keys whose parent's parent is a keyboard with category bit 0x2 and
   * whose top lies within four key heights of the origin. With height 50, y = 150 gives 3 and
   * doubles, while y = 200 gives 4 and does not.
   */
  public int getPaddingTop()
  {
    if (((this.m_pParentCtrl.getParent() instanceof QSKeyboard)) && ((0x2 & ((QSKeyboard)this.m_pParentCtrl.getParent()).getCategory()) != 0) && (this.m_rcAbsolute.y / this.m_rcAbsolute.height < 4.0F))
      return 2 * super.getPaddingTop();
    return super.getPaddingTop();
  }

  public int getState()
  {
    return this.m_nState;
  }

  public int getStyle()
  {
    return this.m_nStyleSetId;
  }

  public float getTextScale()
  {
    return this.m_fTextScale;
  }

  /**
   * Hold-mode state machine: 1 down, 2 move, 3 up, 4 leave/cancel, 5 re-enter, 501 set raw state.
   * Slides are judged from the down point and reported as a message id on release; it always
   * returns 0.
   */
  public int holdCtrlProc(int pointerId, int action, int param, Object data)
  {
    switch (action)
    {
    case 1:
      // Each new touch starts as a tap until a move shows a slide.
      this.mOperationJudgement = 1002;
      this.m_pMouseManager.onMouseDown(pointerId, 0, this, data);
      setState(16777216);
      if (this.m_pNotify != null)
        this.m_pNotify.msgProc(1000, this, data);
      this.m_pPreClick = null;
      // Replaces the click record so slide distance is measured from this touch's down point.
      this.m_pPreClick = new QSClickInfor();
      this.m_pPreClick.ptMouse = ((QSPoint)data);
      break;
    // Only the first move that shows a slide fixes the direction, since prejudgeByMove acts only
    // while the result is still a tap.
    case 2:
      prejudgeByMove(data);
      if (this.m_pNotify != null)
        this.m_pNotify.msgProc(1016, this, data);
      break;
    // Release: the released bit guards against handling the same touch twice. 1001 goes first,
    // then the tap/slide id with param as data; 5022 is sent even when the release was already
    // handled.
    case 3:
      this.m_pMouseManager.onMouseUp(pointerId, 0, this, data);
      if ((0x2000000 & this.m_nState) != 33554432)
      {
        setState(33554432);
        int message = judgeMessageByAction(data);
        if (this.m_pNotify != null)
          this.m_pNotify.msgProc(1001, this, data);
        if (this.m_pNotify != null)
          this.m_pNotify.msgProc(message, this, param);
        this.m_pPreClick = null;
      }
      if (this.m_pNotify != null)
        this.m_pNotify.msgProc(5022, this, param);
      break;
    case 4:
      // param 1 only marks the key released with no notifications, so no key message is produced.
      if (param == 1)
      {
        setState(33554432);
        break;
      }
      // Leaving without a release: the gesture message is sent before 1001, the reverse of the
      // order for action 3.
      if ((0x2000000 & this.m_nState) != 33554432)
      {
        setState(33554432);
        int message = judgeMessageByAction(data);
        if (this.m_pNotify != null)
          this.m_pNotify.msgProc(message, this, data);
        if (this.m_pNotify != null)
          this.m_pNotify.msgProc(1001, this, data);
        this.m_pPreClick = null;
      }
      break;
    case 5:
      if (this.m_pNotify != null)
        this.m_pNotify.msgProc(1016, this, data);
      break;
    // 501 lets callers set state bits directly through setState.
    case 501:
      setState(param);
      break;
    default:
      break;
    }
    return 0;
  }

  /**
   * With null the whole key is stroked; otherwise rect is taken as button-relative. The key is
   * queued for update when an update list exists, and it always returns true.
   */
  public boolean invalidateRect(FloatRect rect)
  {
    if (rect == null)
    {
      if (this.m_pQSCanvas != null)
        this.m_pQSCanvas.strokeRect(this.m_rcAbsolute);
    }
    else
    {
      FloatRect absoluteRect = new FloatRect(rect.x + this.m_rcAbsolute.x, rect.y + this.m_rcAbsolute.y, rect.width, rect.height);
      // Unlike the null branch, this branch does not check that a canvas has been set.
      this.m_pQSCanvas.strokeRect(absoluteRect);
    }
    if (this.m_UpdateList != null)
      this.m_UpdateList.put(this, this.m_rcAbsolute);
    return true;
  }

  /**
   * A slide chosen during moves stands only if the release point lies more than a quarter key
   * beyond the key edge in that direction. For a key at x 100 with width 40, a left slide needs x
   * below 90. Otherwise the release point is judged again; non-point data returns 0.
   */
  public int judgeMessageByAction(Object data)
  {
    if (!(data instanceof QSPoint))
      return 0;
    QSPoint point = (QSPoint)data;
    switch (this.mOperationJudgement)
    {
    case 1003:
      if (point.x < this.m_rcAbsolute.x - this.m_rcAbsolute.width * 1.0F / 4.0F)
        return this.mOperationJudgement;
      break;
    case 1004:
      if (point.x > this.m_rcAbsolute.x + this.m_rcAbsolute.width * 5.0F / 4.0F)
        return this.mOperationJudgement;
      break;
    case 1005:
      if (point.y < this.m_rcAbsolute.y - this.m_rcAbsolute.height * 1.0F / 4.0F)
        return this.mOperationJudgement;
      break;
    case 1006:
      if (point.y > this.m_rcAbsolute.y + this.m_rcAbsolute.height * 5.0F / 4.0F)
        return this.mOperationJudgement;
      break;
    default:
      break;
    }
    return judgePointArea(point);
  }

  /**
   * Returns 1002 (tap) without a down record, or when the point is within 1.5 times the key size
   * around its centre. Otherwise a slide is chosen from the movement since touch-down, if it
   * passes a quarter of the key size on that axis.
   */
  public int judgePointArea(QSPoint point)
  {
    if (this.m_pPreClick != null)
    {
      long dx = (long)(point.x - this.m_pPreClick.ptMouse.x);
      long dy = (long)(point.y - this.m_pPreClick.ptMouse.y);
      long absX = Math.abs(dx);
      long absY = Math.abs(dy);
      // The point is pulled a third of the way toward the centre before the hit test, so with
      // centre x 120 and width 40, x 149 maps to about 139.3 and still counts as a tap.
      if (contains((int)(point.x - (point.x - this.m_rcAbsolute.x - this.m_rcAbsolute.width / 2.0F) / 3.0F), (int)(point.y - (point.y - this.m_rcAbsolute.y - this.m_rcAbsolute.height / 2.0F) / 3.0F)))
        return 1002;
      // 0.57735 is tan(30 degrees): horizontal slides stay within 30 degrees of the x axis
      if ((absX * 0.57735 > absY) && (absX > this.m_rcAbsolute.width / 4.0F))
        return dx > 0L ? 1004 : 1003;
      // Moves within the tap distance on both axes fall through to a tap.
      if ((absX * 0.57735 <= absY) && (absY > this.m_rcAbsolute.height / 4.0F))
        return dy > 0L ? 1006 : 1005;
    }
    return 1002;
  }

  /**
   * Reads type id, name id, bounds, foreground rect, property bits, string count and style set id,
   * then the string items. The return value is the bytes used, or 0 when length is too short. In
   * that case the fields already read stay overwritten and no string items or shadow widths are
   * set.
   */
  public int loadFromBuf(byte[] buffer, int length, int offset)
  {
    int result = 0;
    this.m_nTypeId = TranslateFactory.byteArrayToShort(buffer, offset);
    int pos = offset + TranslateFactory.getShortLen();
    this.m_nNameStrId = TranslateFactory.byteArrayToShort(buffer, pos);
    this.m_id = this.m_pQSParam.getPoolMgr().getStringPool().getStringPtr(this.m_nNameStrId);
    pos += TranslateFactory.getShortLen();
    this.m_rcBounds = TranslateFactory.byteArrayToQSRect(buffer, pos);
    pos += TranslateFactory.getQSRectLen();
    // A height of 8 gives 64, raised to the minimum of 100; a height of 40 gives 1600.
    MIN_SLIDE_LENTH = (int)(this.m_rcBounds.height * this.m_rcBounds.height);
    if (MIN_SLIDE_LENTH < 100)
      MIN_SLIDE_LENTH = 100;
    // Zeroes the stored origin so the newly read foreground rect is treated as relative.
    clearFkgOffset();
    this.m_rcFkg = TranslateFactory.byteArrayToQSRect(buffer, pos);
    pos += TranslateFactory.getQSRectLen();
    this.m_nProp = TranslateFactory.byteArrayToInt(buffer, pos);
    pos += TranslateFactory.getIntOrBoolLen();
    this.m_nStringNum = TranslateFactory.byteArrayToShort(buffer, pos);
    pos += TranslateFactory.getShortLen();
    this.m_nStyleSetId = TranslateFactory.byteArrayToShort(buffer, pos);
    pos += TranslateFactory.getShortLen();
    int stringItemsSize = 2 * this.m_nStringNum * TranslateFactory.getIntOrBoolLen();
    int totalSize = TranslateFactory.getShortLen() * 4 + stringItemsSize + 2 * TranslateFactory.getQSRectLen() + TranslateFactory.getIntOrBoolLen();
    // The length check comes after the fixed fields are read, so it only guards the string items
    // and the shadow pass.
    if (length >= totalSize)
    {
      if (stringItemsSize > 0)
      {
        this.m_pStringItemArray = new QSCtrl$QSStringItem[this.m_nStringNum];
        for (int i = 0; i < this.m_nStringNum; i++)
        {
          this.m_pStringItemArray[i] = new QSCtrl$QSStringItem(this);
          this.m_pStringItemArray[i].nCharBits = TranslateFactory.byteArrayToInt(buffer, pos);
          pos += TranslateFactory.getIntOrBoolLen();
          this.m_pStringItemArray[i].nTextId = TranslateFactory.byteArrayToInt(buffer, pos);
          pos += TranslateFactory.getIntOrBoolLen();
        }
      }
      CalcDrawRectOffset();
      result = totalSize;
    }
    return result;
  }

  /**
   * Only 1002 is passed up to the notify target, with this as sender and 0 as data; everything
   * else returns 0.
   */
  public int msgProc(int message, Object sender, Object data)
  {
    int result = 0;
    switch (message)
    {
    case 1002:
      if (this.m_pNotify != null)
        result = this.m_pNotify.msgProc(1002, this, 0);
      break;
    default:
      break;
    }
    return result;
  }

  /**
   * Multi-key state machine: no slide detection, and a release always sends 1002 and then 1001; it
   * always returns 0.
   */
  public int multiKeyCtrlProc(int pointerId, int action, int param, Object data)
  {
    switch (action)
    {
    case 1:
      this.m_pMouseManager.onMouseDown(pointerId, 0, this, data);
      setState(16777216);
      if (this.m_pNotify != null)
        this.m_pNotify.msgProc(1000, this, data);
      break;
    case 2:
      // Moves go to the mouse manager's move-in handling so another key can take over the pointer.
      this.m_pQSParam.getMouseManager().onMouseMoveIn(1, 0, this, data);
      break;
    case 3:
      this.m_pMouseManager.onMouseUp(pointerId, 0, this, data);
      setState(33554432);
      if (this.m_pNotify != null)
      {
        this.m_pNotify.msgProc(1002, this, 0);
        this.m_pNotify.msgProc(1001, this, data);
      }
      break;
    // Leaving the key counts as a keypress (1002) unless the key is already marked released.
    case 4:
      if ((0x2000000 & this.m_nState) != 33554432)
      {
        setState(33554432);
        if (this.m_pNotify != null)
          this.m_pNotify.msgProc(1002, this, 0);
      }
      break;
    // Re-entering the key presses it again and sends 1000 with 0 as data.
    case 5:
      setState(16777216);
      if (this.m_pNotify != null)
        this.m_pNotify.msgProc(1000, this, 0);
      break;
    case 501:
      setState(param);
      break;
    default:
      break;
    }
    return 0;
  }

  /**
   * Fixes the gesture on the first move that leaves the tap area; later moves cannot change it.
   */
  public void prejudgeByMove(Object data)
  {
    if ((data instanceof QSPoint) && (this.mOperationJudgement == 1002))
      this.mOperationJudgement = judgePointArea((QSPoint)data);
  }

  /**
   * Scales bounds and the relative foreground rect, then rebuilds the absolute and show rects from
   * them.
   */
  public void resize(float scaleX, float scaleY)
  {
    super.resize(scaleX, scaleY);
    if (this.m_rcBounds != null)
      resizeRect(this.m_rcBounds, scaleX, scaleY);
    // Snaps x up to the next integer when it is within 0.0001 below it, so 99.99995 becomes 100
    // rather than being truncated to 99 later.
    if ((int)(0.0001D + this.m_rcBounds.x) != (int)this.m_rcBounds.x)
      this.m_rcBounds.x = ((int)(0.0001D + this.m_rcBounds.x));
    // The foreground rect must be relative before scaling, or the added origin would be scaled as
    // well.
    clearFkgOffset();
    if (this.m_rcFkg != null)
      resizeRect(this.m_rcFkg, scaleX, scaleY);
    if (this.m_rcFkg != null)
      resizeRect(this.m_rcAbsolute, scaleX, scaleY);
    // Rebuilds absolute, show and draw rects from the scaled bounds.
    adjustScreenRect();
  }

  /**
   * Bounds are parent-relative; the derived rects are rebuilt at once.
   */
  public void setClientRect(float x, float y, float width, float height)
  {
    this.m_rcBounds.x = x;
    this.m_rcBounds.y = y;
    this.m_rcBounds.width = width;
    this.m_rcBounds.height = height;
    adjustScreenRect();
  }

  public void setClientRect(FloatRect rect)
  {
    FloatRect.copy(this.m_rcBounds, rect);
    adjustScreenRect();
  }

  /**
   * Sets the text id of every item whose char bits share a bit with charBits, not only the first
   * one; the return value is -1 in every case.
   */
  public int setCommitString(int nTextId, int charBits)
  {
    if ((this.m_pStringItemArray == null) || (this.m_nStringNum <= 0))
      return -1;
    for (int i = 0; i < this.m_nStringNum; i++)
    {
      if ((this.m_pStringItemArray[i].nCharBits & charBits) > 0)
        this.m_pStringItemArray[i].nTextId = nTextId;
    }
    return -1;
  }

  public void setDisplayTextScale(float displayTextScale)
  {
    this.mDisplayTextScale = displayTextScale;
  }

  /**
   * Clears the whole flag part above the low 24 bits, sets released or disabled, and refreshes the
   * sub-style even if it becomes -1. From 0x1000005, disabling gives 0x4000005.
   */
  public void setEnable(boolean enable)
  {
    if (enable)
    {
      this.m_nState &= 16777215;
      this.m_nState = (0x2000000 | this.m_nState);
    }
    else
    {
      this.m_nState &= 16777215;
      this.m_nState = (0x4000000 | this.m_nState);
    }
    this.m_nSubStyleId = findSubstyleId(this.m_nState);
  }

  /**
   * Clears the stored origin first, so the next adjustScreenRect adds the full bounds origin to
   * the new rect.
   */
  public void setFkgRect(FloatRect rect)
  {
    clearFkgOffset();
    FloatRect.copy(this.m_rcFkg, rect);
  }

  /**
   * Stores the caller's array itself, so later changes through either reference are shared; null
   * or a zero count returns false and keeps the current items.
   */
  public boolean setKeyInfor(QSCtrl$QSStringItem[] stringItemArray, int stringNum)
  {
    if ((stringItemArray == null) || (stringNum == 0))
      return false;
    if (this.m_pStringItemArray != null)
      this.m_nStringNum = 0;
    this.m_pStringItemArray = stringItemArray;
    this.m_nStringNum = stringNum;
    return true;
  }

  public void setNameStrId(int nameStrId)
  {
    this.m_nNameStrId = nameStrId;
  }

  /**
   * Showing sets the show bit and invalidates only if it was clear; hiding clears the bit without
   * invalidating.
   */
  public void setShow(boolean show)
  {
    boolean changed = false;
    if (show)
    {
      if ((this.m_nProp & IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) != IQSCtrl.ShowCtrl.QS_PROP_SHOW.value)
      {
        this.m_nProp |= IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
        changed = true;
      }
    }
    else if ((this.m_nProp & IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) == IQSCtrl.ShowCtrl.QS_PROP_SHOW.value)
    {
      this.m_nProp &= ~IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
    }
    if (changed)
      invalidateRect(null);
  }

  /**
   * Values above 0xFFFFFF replace the flag part, smaller ones the low 24 bits, and an unchanged
   * part returns at once. From 0x2000005, setState(0x1000000) gives 0x1000005. The sub-style
   * changes only when one matches; state 8912896 updates it without invalidating.
   */
  public boolean setState(int state)
  {
    // the high byte holds the enable/press state, the low 24 bits hold the rest
    if (state > 16777215)
    {
      if ((this.m_nState & ~0xFFFFFF) == state)
        return true;
      this.m_nState &= 0xFFFFFF;
    }
    else
    {
      if ((this.m_nState & 0xFFFFFF) == state)
        return true;
      this.m_nState &= ~0xFFFFFF;
    }
    this.m_nState |= state;
    int subStyleId = findSubstyleId(this.m_nState);
    if (-1 != subStyleId)
    {
      this.m_nSubStyleId = subStyleId;
      if (state != 8912896)
        invalidateRect(null);
    }
    return true;
  }

  public void setStyle(int styleSetId)
  {
    this.m_nStyleSetId = styleSetId;
  }

  public void setTextScale(float textScale)
  {
    this.m_fTextScale = textScale;
  }

  /**
   * changeRect is applied to the bounds and to the relative foreground rect, with the origin
   * cleared first, before the derived rects are rebuilt.
   */
  public void updateCtrl()
  {
    changeRect(this.m_rcBounds);
    clearFkgOffset();
    changeRect(this.m_rcFkg);
    adjustScreenRect();
  }

  /**
   * Holds the touch-down point of the current hold-mode gesture.
   */
  class QSClickInfor
  {
    int nTime;
    QSPoint ptMouse;

    public QSClickInfor()
    {
      this.ptMouse = new QSPoint();
    }
  }
}
