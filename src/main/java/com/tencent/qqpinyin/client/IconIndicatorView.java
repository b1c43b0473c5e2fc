/*
 * Draws a handwriting-mode indicator in the bottom-left of the handwriting panel: a mode glyph
 * followed by an icon glyph. It also sends each touch to one of three targets. Touches that start
 * in the top strip above gapOffset are re-dispatched to the candidate display. Touches that start
 * in hitRect press the indicator and open the mode dialog on release. Everything else falls
 * through to HWView's handwriting handling. applySkin must supply the panel model, and setHost the
 * host used for forwarding, before applyLayout computes sizes, colors, fonts and the hit rect;
 * show and hide toggle whether the indicator is painted.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.tencent.qqpinyin.client.balloon.BalloonListener;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.brush.BrushFactory;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.core.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.LayoutConfig;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.util.AppUtils;

public final class IconIndicatorView extends HWView {

  /**
   * Host used to reach the view manager for forwarding and toolbar focus; it stays null until
   * setHost, and every forwarding path reads it.
   */
  private SkinHost host3;
  private boolean dragging = false;
  /**
   * Set when a gesture starts in the top strip; while true, ACTION_UP is forwarded to the
   * candidate display and a long MOVE drops the toolbar's window focus.
   */
  private boolean armed = false;
  /**
   * Marks that the DOWN landed in the strip, so later MOVEs still inside the strip are forwarded
   * too.
   */
  private boolean hovered = false;

  private String fontPath = "custom_skin/fonts/0.ttf";
  private Typeface fallbackFont;
  private Typeface iconFont;
  private Typeface indicatorFont;
  /**
   * Base sizes in unscaled pixels; applyLayout multiplies each by one shared scale factor into the
   * matching *Px field below.
   */
  private int iconWidth = 126;
  private int iconHeight = 64;
  private int textSize = 35;
  private int padding = 10;
  /**
   * Mode glyphs drawn with indicatorFont and chosen in onDraw from reconginazeMode; iconChar is
   * drawn after them with iconFont.
   */
  private String glyphNormal = "\uE050";
  private String glyphAlt = "\uE052";
  private String glyphDefault = "\uE051";
  private char iconChar = '\uEEA9';
  private String currentGlyph = glyphNormal;
  // 各种尺寸和在canvas上绘制的位置
  float iconWidthPx = iconWidth;
  float iconHeightPx = iconHeight;
  float textSizePx = textSize;
  float paddingPx = padding;
  float textX = 0;
  float textBaselineY = 0;
  float iconBaselineY = 0;
  /**
   * Touch area of the indicator in view coordinates, tested inclusively; until applyLayout runs it
   * is the zero Rect, so only the point (0,0) counts as inside.
   */
  Rect hitRect = new Rect();
  private int pressedColor;
  private int fillColor;
  /**
   * True while a touch that began in hitRect has not left it; it selects pressedColor in onDraw
   * and gates the mode dialog on ACTION_UP.
   */
  private boolean pressedState = false;
  Paint textPaint = new Paint();
  /**
   * onDraw paints the indicator only while this is true.
   */
  private boolean visible = false;
  /**
   * Horizontal shift added to forwarded touch x, taken from the panel model's rect in applyLayout.
   */
  float offsetX;
  float offsetY;
  int viewWidth;
  int skinWidth;
  int skinHeight;
  int candHeight;
  /**
   * Height of the top strip: the candidate bounds height minus the skin scale truncated to an int.
   * isInsideBar accepts y from 0 up to, but not including, this value.
   */
  int gapOffset;
  private SkinHost ownerHost;
  Context context = null;
  /**
   * Copy of the last ACTION_DOWN, kept so later MOVE and UP events can be compared with it through
   * isSmallMove; the previous copy is recycled before being replaced.
   */
  private MotionEvent downEvent;
  private MotionEvent lastEvent;

  public IconIndicatorView(Context c, SkinHost host) {
    super(c, host);
    ownerHost = host;
    context = c;
    // Reuse the cached QSIcon typeface and load it only when the cache has none.
    iconFont = TypefaceManager.getTypeface("QSIcon");
    if (iconFont == null) {
      iconFont = TypefaceManager.loadTypeface("QSIcon", context);
    }
    // Asset font used for the mode glyphs whenever applyLayout finds no case for the QSIndicator
    // font.
    fallbackFont = Typeface.createFromAsset(context.getAssets(), fontPath);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    MotionEvent event1 = null;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (downEvent != null) {
          downEvent.recycle();
        }
        this.downEvent = MotionEvent.obtain(event);
        // Strip and indicator hits are claimed only when getPtCount() is below 2; otherwise the
        // DOWN goes straight to handwriting.
        if (getPtCount() < 2) {
          boolean isInside = isInsideBar(event);
          if (isInside) {
            // The strip is tested before hitRect, so a point inside both goes to the candidate
            // display.
            dispatchToToolView(event, MotionEvent.ACTION_DOWN);
            pressedState = false;
            armed = true;
            hovered = true;
            return true;
          }
        }
        if (getPtCount() < 2) {
          boolean isInside = isInsideRect(event);
          if (isInside) {
            pressedState = true;
            armed = false;
            hovered = false;
            invalidate();
            return true;
          }
        }
        // A DOWN outside both areas clears the press and hover flags and falls through to
        // handwriting via super.onTouchEvent.
        pressedState = false;
        hovered = false;
        break;
      case MotionEvent.ACTION_UP:
        // Keep a copy of the release; the earlier copy is recycled first so only one is held.
        event1 = MotionEvent.obtain(event);
        if (lastEvent != null) {
          lastEvent.recycle();
        }
        lastEvent = event1;
        BalloonListener balloonListener = ownerHost.getBalloonListener();
        // While a balloon is showing, the release goes to the candidate display whatever the start
        // point, and the gesture is disarmed.
        if (balloonListener != null
            && balloonListener.isEnabled()
            && balloonListener.isShowing()) {
          dispatchToToolView(event, MotionEvent.ACTION_UP);
          armed = false;
          clearAndRedraw();
          return true;
        } else if (armed) {
          // A short tap that ends in the strip is forwarded unchanged and consumed.
          if (isSmallMove(this.downEvent, event) && isInsideBar(event)) {
            dispatchToToolView(event, MotionEvent.ACTION_UP);
            armed = false;
            clearAndRedraw();
            return true;
          } else if (isSmallMove(this.downEvent, event) == false && isInsideBar(event) == true) {
            // A drag that ends in the strip is forwarded with its location reset to (0,0), which
            // dispatchToToolView shifts to (offsetX, truncated skin scale). This branch and the
            // next also fall through to handwriting.
            MotionEvent event2 = MotionEvent.obtain(event);
            event2.setLocation(0, 0);
            dispatchToToolView(event2, MotionEvent.ACTION_UP);
            armed = false;
          } else {
            dispatchToToolView(event, MotionEvent.ACTION_UP);
            armed = false;
          }
        } else if (isInsideRect(event) && pressedState) {
          super.showModeDialog(ownerHost);
          pressedState = false;
          invalidate();
        }
        break;

      case MotionEvent.ACTION_MOVE:
        // Each MOVE of a strip gesture that goes beyond isSmallMove's range tells the toolbar it
        // lost window focus.
        if (armed && !isSmallMove(this.downEvent, event)) {
          host3
              .getViewManager().getToolbarView().dispatchWindowFocusChanged(false);
        }
        BalloonListener localListener = ownerHost.getBalloonListener();
        if (localListener != null
            && localListener.isEnabled()
            && localListener.isShowing()) {
          dispatchToToolView(event, MotionEvent.ACTION_MOVE);
          return true;
        } else {
          if (isInsideBar(event) && hovered) {
            dispatchToToolView(event, MotionEvent.ACTION_MOVE);
            return true;
          }
          // Moves inside hitRect are consumed so the press does not start handwriting; leaving
          // hitRect drops the pressed look once, and handwriting takes over.
          if (pressedState && isInsideRect(event)) {
            return true;
          }
          if (pressedState) {
            invalidate();
            pressedState = false;
          }
        }
        break;
      default:
        break;
    }
    // Every event not consumed above reaches HWView, and the view still reports it as handled.
    super.onTouchEvent(event);
    return true;
  }

  /**
   * Forwards a copy of event with its action replaced by et, shifting x right by offsetX and y
   * down by the skin scale truncated to an int; with scale 1.5 and offsetX 20, the point (10, 5)
   * becomes (30, 6).
   */
  private void dispatchToToolView(MotionEvent event, int et) {
    MotionEvent event1 = MotionEvent.obtain(event);
    event1.setAction(et);
    int offset = (int) SkinManager.getInstance().getSkinScale();
    event1.setLocation(event.getX() + offsetX, offset + event.getY());
    host3
        .getViewManager().getCandidateDisplay().dispatchTouchEvent(event1);

  }

  @Override
  public final void applySkin(AbstractPanel model) {
    this.skin = model;
  }

  public final void setHost(SkinHost h) {
    host3 = h;
  }

  /**
   * Only y is checked, and the strip never matches while the floating keyboard is enabled; with
   * gapOffset 40, y 0 through 39 is inside and y 40 is not.
   */
  private boolean isInsideBar(MotionEvent event) {
    boolean enabled = FloatingKeyboardController.isFloatingEnabled();
    if (enabled) {
      return false;
    }
    event.getX();
    int y = (int) event.getY();
    if ((y >= 0 && y < gapOffset)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Recomputes layout from the current panel model and candidate controller, and does nothing
   * until applySkin has set a model. It reads clipRect and panelRect, and the hit rect and both
   * baselines are measured from panelRect.bottom.
   */
  public final void applyLayout(CandidateController cand) {
    if (skin != null) {
      viewWidth = clipRect.width();
      skinWidth = (int) skin.getTopPadding();
      skinHeight = (int) skin.getLeftPadding();
      candHeight = (int) cand.getBoundsWidth();
      int scale = (int) SkinManager.getInstance().getSkinScale();
      gapOffset = (int) cand.getBoundsHeight() - scale;
      offsetX = skin.getRect().x;
      offsetY = skin.getRect().y;
      refreshFonts();

      if (context.getResources()
          .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // Recognition mode follows the current orientation, so a layout pass after rotation picks
        // up the other setting.
        setReconginazeMode(SettingsManager.getInstance().getHwRecognizeLand());
      } else {
        setReconginazeMode(SettingsManager.getInstance().getHwRecognizePort());
      }

      // check which skin is used
      LayoutConfig skinStyle = SkinManager.getInstance().getSkinStyle();
      ToolboardStyle toolboardStyle =
          AppUtils.createToolboardPanel(context);

      // Colors come from the Qis skin style first, then from the toolboard style for custom or
      // night skins, and otherwise from fixed defaults.
      if (skinStyle != null && SkinManager.isQisSkin) {
        this.fillColor = skinStyle.getPrimaryColor();
        this.pressedColor = skinStyle.getSecondaryColor();
      } else if (toolboardStyle != null
          && (SkinManager.isCustomSkin || SkinPanelState.isNightSkin())) {
        this.fillColor = toolboardStyle.getSurfaceColor();
        this.pressedColor = toolboardStyle.getPressedTintColor();
      } else {
        this.fillColor = 0xff576579;// default skin
        this.pressedColor = 0xff939dab; // default pressed color
      }

      // The asset font is the starting choice; QSIndicator replaces it for the default or night
      // skin, or for a custom skin of version 2 or higher.
      indicatorFont = fallbackFont;
      if (SkinPanelState.defaultSkinFound
          || SkinPanelState.nightSkinFound) {
        indicatorFont = TypefaceManager.getTypeface("QSIndicator");
        if (indicatorFont == null) {
          indicatorFont = TypefaceManager.loadTypeface("QSIndicator", context);
        }
      } else {
        if (SkinManager.isCustomSkin
            && SkinManager.getInstance().getCustomSkin().getVersion() >= 2) {
          indicatorFont = TypefaceManager.getTypeface("QSIndicator");
          if (indicatorFont == null) {
            indicatorFont = TypefaceManager.loadTypeface("QSIndicator", context);
          }
        }
      }
      // 获取实际缩放比例并计算漂移与定位
      float scale2 = Math.min(ImeSkinController.scaleWidth,
          ImeSkinController.scaleHeight);
      // All four sizes use the smaller of the width and height scale factors, so the indicator
      // scales uniformly even when the panel is stretched unevenly.
      iconWidthPx = iconWidth * scale2;
      iconHeightPx = iconHeight * scale2;
      textSizePx = textSize * scale2;
      paddingPx = padding * scale2;
      // With those numbers and panelRect.bottom 1000, the hit rect is left -15, top 889, right 174,
      // bottom 985.
      Rect rect =
          new Rect((int) (0.0f - paddingPx), (int) (panelRect.bottom - iconHeightPx - paddingPx),
              (int) (iconWidthPx - paddingPx), (int) (panelRect.bottom - paddingPx));
      hitRect = rect;
      textPaint.setAntiAlias(true);
      textPaint.setTypeface(indicatorFont);
      textPaint.setTextSize(textSizePx);
      textPaint.setTextAlign(Paint.Align.CENTER);
      Paint.FontMetrics fm = textPaint.getFontMetrics();
      // With scale 1.5 (iconWidthPx 189, paddingPx 15), the glyph is centered at x = 94.5 - 30 =
      // 64.5.
      textX = iconWidthPx / 2 - paddingPx * 2.0f;
      textBaselineY =
          (panelRect.bottom - iconHeightPx / 2.0f + (fm.ascent + fm.descent) / 9);
      // With panelRect.bottom 1000 and iconHeightPx 96, the icon baseline is 1000 - 48 + 5 = 957;
      // the glyph baseline shifts from the same midline by a ninth of ascent plus descent.
      iconBaselineY = (panelRect.bottom - iconHeightPx / 2.0f + paddingPx / 3);
      BrushFactory.applyBrushSettings(ownerHost);
    }
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (visible) {
      // reconginazeMode 1 and 3 each select their own glyph, and every other mode uses glyphDefault.
      if (reconginazeMode == 1) {
        currentGlyph = glyphNormal;
      } else if (reconginazeMode == 3) {
        currentGlyph = glyphAlt;
      } else {
        currentGlyph = glyphDefault;
      }
      textPaint.setStyle(Paint.Style.FILL);
      // The night-mode color filter is fetched on every draw, so it tracks the current mode.
      ColorFilter mCurrentColorFilter = NightMode.getColorFilter();
      textPaint.setColorFilter(mCurrentColorFilter);
      if (pressedState) {
        textPaint.setColor(pressedColor);
      } else {
        textPaint.setColor(fillColor);
      }
      // Typeface and alignment are set again on each draw because the icon step below leaves
      // textPaint on iconFont with left alignment.
      textPaint.setTypeface(this.indicatorFont);
      textPaint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(currentGlyph, textX, textBaselineY, textPaint);
      // The glyph is centered at textX, so its right edge is at textX + textLength / 2, and the
      // icon starts half a padding past that edge.
      float textLength = textPaint.measureText(currentGlyph, 0, currentGlyph.length());
      textPaint.setTypeface(iconFont);
      textPaint.setTextAlign(Paint.Align.LEFT);
      String text = "" + iconChar;
      canvas.drawText(text, textX + textLength / 2 + paddingPx / 2, iconBaselineY, textPaint);
    }
  }

  @Override
  public final void showModeDialog(SkinHost h3) {
    super.showModeDialog(h3);

  }

  /**
   * Inclusive on all four edges, unlike Rect.contains, which excludes the right and bottom edges;
   * coordinates are truncated to ints first.
   */
  private boolean isInsideRect(MotionEvent event) {
    int x = (int) event.getX(); // 坐标相对于view
    int y = (int) event.getY();
    if ((hitRect.left <= x && x <= hitRect.right) &&
        (hitRect.top <= y && y <= hitRect.bottom)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected final void onModeChanged() {
    // Redraws so that onDraw picks the glyph for the new reconginazeMode.
    invalidate();
  }

  public final void hide() {
    visible = false;
    // Only the hitRect area is invalidated, not the whole view.
    invalidate(hitRect);
  }

  public final void show() {
    visible = true;
    invalidate(hitRect);
  }

  /**
   * Repaints the hitRect area only while the indicator is shown.
   */
  public final void refreshIfVisible() {
    if (visible) {
      invalidate(hitRect);
    }
  }
}
