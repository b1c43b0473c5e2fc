/*
 * Lets the user resize and move the one-handed keyboard through a full-width overlay that draws a
 * translucent frame, dashed edges, eight drag handles and two buttons, and saves the result.
 * initLayout derives every size and limit from the display, the skin host's keyboard sizes and the
 * stored ratios. loadRect then places the shared frame rectangle at the one-hand manager's
 * position. onTouchEvent locks a drag region on ACTION_DOWN and feeds each move into resizeByDrag
 * and the adjust methods, which clamp frame and record reached limits in edgeFlags; on ACTION_UP
 * it saves ratios or acts on a button. onDraw reads frame, dragRegion and edgeFlags to choose the
 * colour of every guide.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqpinyin.client.FloatingKeyboardController.SnapEdge;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.ToolboardManager;

class OneHandResizeView extends View {
  /**
   * Source of keyboard sizes, the layout, the managers and the keyboard window; initLayout, the
   * hit tests and the save paths all read it.
   */
  private IQSParam skinHost;
  private Context context;
  private float screenWidth; // 软键盘整体屏幕实际宽度
  private float usableHeight; // 可拖动的区域高度，去掉状态栏区域
  private float baseWidth; // 不调整软键盘宽高之前的宽（即全键盘宽）
  private float baseHeight; // 不调整软键盘宽高之之前的高（即全键盘高）
  private float scaledWidth; // 调整软键盘宽高之后的宽
  private float scaledHeight; // 调整软键盘宽高之后的高
  private float topLimit; // 软键盘的顶部极限
  private float buttonSpanWidth; // 软键盘宽高调整时，恢复默认和透明度调节按钮的宽
  private float buttonSpanHeight; // 软键盘宽高调整时，恢复默认和透明度调节按钮的高
  private float cornerArm;
  private float cornerThickness;

  /**
   * Length of the bar drawn at the middle of each edge; the edge hit areas extend this far on both
   * sides of the midpoint, so they are twice as long as the drawn bar.
   */
  private float edgeHandleLength;
  /**
   * Thickness of every handle bar; when the measuring dimension equals designHeight it is exactly
   * 9 px.
   */
  private float handleThickness;
  /**
   * Also the arm length of each L-shaped corner handle and how far every hit area reaches outside
   * the frame.
   */
  private float cornerHandleSize; // 外部角落的长度
  private float cornerRadius; // 外部角落的弧度

  /**
   * The four limits below are derived in initLayout from the ratio fields further down; the adjust
   * methods snap frame to them.
   */
  private float maxWidth; // 软键盘的最大宽度值
  private float minWidth; // 软键盘的最小宽度值
  private float maxHeight; // 软键盘的最大高度值
  private float minHeight; // 软键盘的最小高度值
  /**
   * True while a touch that began on the restore button stays on it and within a fifth of the
   * button width of the down point; drawButtons shows it pressed, and ACTION_UP acts only while it
   * is still set.
   */
  private boolean restorePressed = false;
  /**
   * Same rule as restorePressed, for the transparency button.
   */
  public boolean transparencyPressed = false;
  /**
   * Handle or area locked on ACTION_DOWN: outside means no resize, kv means the whole keyboard is
   * being dragged. Reset to outside when a gesture ends in a resize, a button action or a plain
   * tap on the keyboard.
   */
  SnapEdge dragRegion = SnapEdge.outside;
  /**
   * Becomes true once the finger has travelled at least 5 px from the down point; a release on the
   * keyboard body without it just leaves resize mode.
   */
  private boolean moved = false; // 软键盘移动标志

  /**
   * Ratios that the restore button saves: half the width and full height in landscape, three
   * quarters of each in portrait.
   */
  private float landscapeWidthRatio = 0.5f;
  private float landscapeHeightRatio = 1.0f;
  private float portraitWidthRatio = 0.75f;
  private float portraitHeightRatio = 0.75f;

  /**
   * One hex digit per edge: 0x1 left, 0x10 right, 0x100 top, 0x1000 bottom; a corner tests two
   * digits, e.g. 0x110 for top and right. Set by the adjust methods and updateEdgeFlags, cleared
   * per edge when that edge is back within limits, and fully cleared on ACTION_UP.
   */
  private int edgeFlags = 0; // 软键盘是否达到宽高的极限

  private boolean pendingFlag = false;
  /**
   * ARGB colours for the three guide states: normal, a handle dragged within its limits, and a
   * limit reached.
   */
  int normalColor = 0xFFF4F4F4;
  int activeColor = 0xFF63D4F6;
  int highlightColor = 0xFFEF4343;

  /**
   * Defaults only; initLayout overwrites all four ratios per orientation before deriving the
   * limits.
   */
  private float maxWidthRatio = 0.9f;
  private float minWidthRatio = 0.4f;
  private float maxHeightRatio = 0.9f;
  private float minHeightRatio = 0.5f;

  /**
   * Raw screen position of the previous event; ACTION_MOVE turns the change since it into dx and
   * dy, so drags resize incrementally.
   */
  private IntPoint touchPoint = new IntPoint(0, 0);
  /**
   * Copy of the ACTION_DOWN event, kept to measure total travel for the button-cancel and moved
   * checks.
   */
  private MotionEvent downEvent = null;
  /**
   * The keyboard frame that is drawn, hit-tested and resized; its left and top become the saved
   * position, and its size over the base size becomes the saved ratios.
   */
  private RectF frame = new RectF();

  public OneHandResizeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initLayout();
  }

  /**
   * initLayout runs at once and reads sizes, the current keyboard and the one-hand manager's
   * position through the given skin host.
   */
  public OneHandResizeView(Context context, IQSParam skinHost) {
    super(context);
    this.skinHost = skinHost;
    this.context = context;
    initLayout();
  }

  /**
   * 初始化软键盘
   */
  private void initLayout() {
    // Display size in pixels; usableHeight below takes the status bar height off the display
    // height, and it caps both the view's height and the frame's bottom.
    WindowManager wm = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    // Handle sizes scale with the screen width in portrait and with the usable height in
    // landscape, relative to ImeSkinController.designHeight. When that dimension equals
    // BASE_SCREEN_SIZE, the handle thickness is exactly 9 px.
    screenWidth = display.getWidth();
    usableHeight = display.getHeight() - skinHost.getStatusBar().getHeight(); // 状态栏
    // Orientation selects every size branch here, and saveResize and savePosition use it again to
    // choose which stored keys to write.
    int orientation = context.getResources().getConfiguration().orientation;
    // Portrait measures handles against the screen width and the keyboard height from the portrait
    // size plus 88 scaled units; landscape takes the landscape height as is and measures handles
    // against usableHeight.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      // Example: portrait height 400 at scale 1.5 gives baseHeight (400 + 88) × 1.5 = 732.
      baseHeight = (skinHost.getKeyboardSize().getPortraitHeight() + 88.0f)
          * skinHost.getKeyboardSize().getScale();
      baseWidth = screenWidth;
      // Current size comes from the stored one-hand ratios, e.g. a width ratio of 0.75 on a 1080
      // px screen gives scaledWidth 810.
      scaledWidth = baseWidth * ConfigSetting.getInstance().getOneHandWidthResize();
      scaledHeight = baseHeight * ConfigSetting.getInstance().getOneHandHeightResize();
      // Span used to size and place the two buttons: three quarters of the base size in portrait,
      // half the width and the full height in landscape.
      buttonSpanWidth = baseWidth * 0.75f;
      buttonSpanHeight = baseHeight * 0.75f;
      cornerArm = screenWidth * 60 / ImeSkinController.designHeight;
      cornerThickness = screenWidth * 60 / ImeSkinController.designHeight;
      edgeHandleLength = screenWidth * 63 / ImeSkinController.designHeight;
      cornerHandleSize = screenWidth * 49 / ImeSkinController.designHeight;
      // A screen width equal to designHeight gives 9 px; a screen half that size gives 4.5 px.
      handleThickness = screenWidth * 9 / ImeSkinController.designHeight;
      cornerRadius = screenWidth * 3 / ImeSkinController.designHeight;
    } else {
      baseHeight = skinHost.getKeyboardSize().getLandscapeHeight();
      baseWidth = screenWidth;
      scaledWidth = baseWidth * ConfigSetting.getInstance().getLandscapeWidthRatio();
      scaledHeight = baseHeight * ConfigSetting.getInstance().getLandscapeHeightRatio();
      buttonSpanWidth = baseWidth * 0.5f;
      buttonSpanHeight = baseHeight * 1.0f;
      // Landscape handle sizes scale with usableHeight instead of the screen width, by the same
      // factors as portrait.
      cornerArm = usableHeight * 60 / ImeSkinController.designHeight;
      cornerThickness = usableHeight * 60 / ImeSkinController.designHeight;
      edgeHandleLength = usableHeight * 63 / ImeSkinController.designHeight;
      cornerHandleSize = usableHeight * 49 / ImeSkinController.designHeight;
      handleThickness = usableHeight * 9 / ImeSkinController.designHeight;
      cornerRadius = usableHeight * 3 / ImeSkinController.designHeight;
    }
    // Upper resize limit is the bottom of the layout's top bar; adjustTop snaps frame.top to it
    // and updateEdgeFlags tests it.
    topLimit = skinHost.getLayoutMgr().getTopBar().getBounds().getBottom();

    // 调整软键盘的高为显示的高
    if (skinHost.getKeyboardMgr().getCurrentKeyboard().getId() == 30) {
      // Keyboard 30 is shown 16.5% taller than its stored ratio implies, so the frame is enlarged
      // to match; the save path on ACTION_UP divides by the same 1.165 to recover the ratio.
      scaledHeight = scaledHeight * 1.165f;
    } else if (skinHost.getKeyboardMgr().getCurrentKeyboard().getId() == 34) {
      // Keyboard 34 ignores the stored height ratio: its height is the current keyboard layout
      // height grown by SkinPlatform.EXTRA_HEIGHT_RATIO.
      scaledHeight = skinHost.getViewManager().getKeyboardLayout().getHeight()
          * (1.0f + SkinPlatform.EXTRA_HEIGHT_RATIO);
    }

    // Must follow the height adjustments above, because loadRect sizes frame from scaledWidth and
    // scaledHeight.
    loadRect(); // 获得软键盘右下角和左上的点

    // 四个边是否达到宽高的极限
    edgeFlags = 0;

    // 最大最小宽度高度
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      // Portrait example on a 1080 px screen: width may range from 669.6 to 972 px, height from
      // half to 90% of baseHeight.
      maxWidthRatio = 0.90f;
      minWidthRatio = 0.62f;
      maxHeightRatio = 0.90f;
      minHeightRatio = 0.5f;
      maxWidth = screenWidth * maxWidthRatio;
      minWidth = screenWidth * minWidthRatio;
      maxHeight = baseHeight * maxHeightRatio;
      minHeight = baseHeight * minHeightRatio;
    } else {
      maxWidthRatio = 0.90f;
      minWidthRatio = 0.40f;
      maxHeightRatio = 0.74f;
      minHeightRatio = 0.54f;
      maxWidth = screenWidth * maxWidthRatio;
      minWidth = screenWidth * minWidthRatio;
      // Landscape height limits are fractions of usableHeight, not of baseHeight: 54%–74% of 1000
      // px gives 540–740 px.
      maxHeight = usableHeight * maxHeightRatio;
      minHeight = usableHeight * minHeightRatio;
    }
  }

  /**
   * Drawing order is the layering: the background fill first, then the buttons, then the guides,
   * so handles and dashes sit on top of the fill.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    drawBackground(canvas);
    drawButtons(canvas);
    drawGuides(canvas);
  }

  /**
   * 画软键盘最外层背景框
   * 
   * @param canvas
   */
  private void drawBackground(Canvas canvas) {
    // 边框的矩形
    RectF rect = frame;
    // A new Paint is built on every draw call in this class, and each one gets the night-mode
    // colour filter.
    Paint paint = new Paint();
    // Fills the whole frame with a semi-transparent colour so the keyboard area stays visible
    // beneath it.
    paint.setColor(0x4C192131);
    paint.setStyle(Paint.Style.FILL);
    paint.setColorFilter(NightModeFilter.getColorFilter());
    canvas.drawRect(rect, paint);
  }
  
  /**
   * 画恢复默认和透明度调节按钮
   * 
   * @param canvas
   */
  private void drawButtons(Canvas canvas) {
    // Corner radius and outline width scale with density; the label size is the restore button
    // width cast to int and divided by 6 in integer arithmetic, e.g. 270.4 px gives 45, and both
    // equally wide buttons share it.
    float dp = com.tencent.qqpinyin.screenstyle.ScreenStyle.getDensity();
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColorFilter(NightModeFilter.getColorFilter());
    float textSize = 0.0f;
    float textWidth = 0.0f;
    float startX = 0.0f;
    float startY = 0.0f;

    /* Draw restore button; */
    float radius = 10 * dp;
    // the size of the text
    textSize = (int) getRestoreRect().width() / 6;
    // draw round rectangle
    paint.setColor(restorePressed ? 0xFF4D5B6F : 0xFF30425A);
    paint.setStyle(Paint.Style.FILL);
    // The same rounded rectangle is filled and then outlined 4 dp wide; the pressed flag picks the
    // lighter fill.
    canvas.drawRoundRect(getRestoreRect(), radius, radius, paint);
    paint.setColor(0x66FFFFFF);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(4 * dp);
    canvas.drawRoundRect(getRestoreRect(), radius, radius, paint);
    // draw text
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0xFFFFFFFF);
    paint.setStrokeWidth(1);
    paint.setTextSize(textSize);
    String text = "恢复默认";
    textWidth = paint.measureText(text);
    paint.setTextAlign(Paint.Align.LEFT);
    // Centres the label horizontally by hand, since alignment is LEFT: left edge plus half the
    // leftover width.
    startX = getRestoreRect().left + (getRestoreRect().width() - textWidth)
        / 2;
    // Baseline = top + half the spare height − ascent; ascent is negative, so the baseline lands
    // below the text's top. Example: top 1000, height 100, size 45, ascent −42 gives 1000 + 27.5 +
    // 42 = 1069.5, truncated to 1069.
    startY = (int) (getRestoreRect().top
        + (getRestoreRect().height() - paint.getTextSize()) / 2 - paint
            .ascent());
    canvas.drawText(text, startX, startY, paint);

    /* Draw transparency adjustment button; */
    // draw round rectangle
    paint.setColor(transparencyPressed ? 0xFF4D5B6F : 0xFF30425A);
    paint.setStyle(Paint.Style.FILL);
    // Same drawing for the transparency button, whose rectangle sits mirrored above the frame's
    // centre.
    canvas.drawRoundRect(getTransparencyRect(), radius, radius, paint);
    paint.setColor(0x66FFFFFF);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(4 * dp);
    canvas.drawRoundRect(getTransparencyRect(), radius, radius, paint);
    // draw text
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0xFFFFFFFF);
    paint.setStrokeWidth(1);
    paint.setTextSize(textSize);
    text = "透明度调节";
    textWidth = paint.measureText(text);
    paint.setTextAlign(Paint.Align.LEFT);
    startX = getTransparencyRect().left
        + (getTransparencyRect().width() - textWidth) / 2;
    startY = (int) (getTransparencyRect().top
        + (getTransparencyRect().height() - paint.getTextSize()) / 2 - paint
            .ascent());
    canvas.drawText(text, startX, startY, paint);
  }

  /**
   * 画边框虚线和边角拖动条
   * 
   * @param canvas
   */
  private void drawGuides(Canvas canvas) {
    // Normal state;
    drawNormalGuides(canvas);

    // Active state;
    if (dragRegion != SnapEdge.outside && dragRegion != SnapEdge.kv) {
      // Active colour only while a handle is dragged, not the whole keyboard; drawActiveGuides
      // itself draws nothing once the dragged handle's limit bits are set, leaving that case to
      // the highlight layer.
      drawActiveGuides(canvas);
    }

    // Highlight state;
    drawHighlightGuides(canvas);
  }

  /**
   * 画正常情况下显示的虚线（没达到宽高极限的情况）
   * 
   * @param canvas
   */
  private void drawNormalGuides(Canvas canvas) {
    // Base layer drawn on every pass: four dashed edges and all eight handles; the later layers
    // repaint parts of it.
    drawDashedLine(canvas, normalColor, SnapEdge.top);
    drawDashedLine(canvas, normalColor, SnapEdge.right);
    drawDashedLine(canvas, normalColor, SnapEdge.left);
    drawDashedLine(canvas, normalColor, SnapEdge.bottom);
    drawCornerHandle(canvas, normalColor, SnapEdge.top);
    drawCornerHandle(canvas, normalColor, SnapEdge.left);
    drawCornerHandle(canvas, normalColor, SnapEdge.right);
    drawCornerHandle(canvas, normalColor, SnapEdge.bottom);
    drawCornerHandle(canvas, normalColor, SnapEdge.leftop);
    drawCornerHandle(canvas, normalColor, SnapEdge.rightop);
    drawCornerHandle(canvas, normalColor, SnapEdge.rightbottom);
    drawCornerHandle(canvas, normalColor, SnapEdge.leftbottom);
  }

  /**
   * Repaints in activeColor for the dragged region while none of its limit bits are set. A corner
   * drag lights the whole frame; an edge drag lights that edge, its two neighbours and the five
   * handles on those lines, leaving the opposite edge in the normal colour.
   */
  private void drawActiveGuides(Canvas canvas) {
    // 0x110 combines the top and right bits; each corner tests the two edges it moves.
    if (dragRegion == SnapEdge.rightop && ((edgeFlags & 0x110) == 0)) {
      drawDashedLine(canvas, activeColor, SnapEdge.top);
      drawDashedLine(canvas, activeColor, SnapEdge.left);
      drawDashedLine(canvas, activeColor, SnapEdge.right);
      drawDashedLine(canvas, activeColor, SnapEdge.bottom);

      drawCornerHandle(canvas, activeColor, SnapEdge.top);
      drawCornerHandle(canvas, activeColor, SnapEdge.left);
      drawCornerHandle(canvas, activeColor, SnapEdge.right);
      drawCornerHandle(canvas, activeColor, SnapEdge.bottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.leftop);
      drawCornerHandle(canvas, activeColor, SnapEdge.rightop);
      drawCornerHandle(canvas, activeColor, SnapEdge.leftbottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.rightbottom);
    } else if (dragRegion == SnapEdge.leftop
        && ((edgeFlags & 0x101) == 0)) {
      drawDashedLine(canvas, activeColor, SnapEdge.top);
      drawDashedLine(canvas, activeColor, SnapEdge.left);
      drawDashedLine(canvas, activeColor, SnapEdge.right);
      drawDashedLine(canvas, activeColor, SnapEdge.bottom);

      drawCornerHandle(canvas, activeColor, SnapEdge.top);
      drawCornerHandle(canvas, activeColor, SnapEdge.left);
      drawCornerHandle(canvas, activeColor, SnapEdge.right);
      drawCornerHandle(canvas, activeColor, SnapEdge.bottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.leftop);
      drawCornerHandle(canvas, activeColor, SnapEdge.rightop);
      drawCornerHandle(canvas, activeColor, SnapEdge.leftbottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.rightbottom);
    } else if (dragRegion == SnapEdge.leftbottom
        && ((edgeFlags & 0x1001) == 0)) {
      drawDashedLine(canvas, activeColor, SnapEdge.top);
      drawDashedLine(canvas, activeColor, SnapEdge.left);
      drawDashedLine(canvas, activeColor, SnapEdge.right);
      drawDashedLine(canvas, activeColor, SnapEdge.bottom);

      drawCornerHandle(canvas, activeColor, SnapEdge.top);
      drawCornerHandle(canvas, activeColor, SnapEdge.left);
      drawCornerHandle(canvas, activeColor, SnapEdge.right);
      drawCornerHandle(canvas, activeColor, SnapEdge.bottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.leftop);
      drawCornerHandle(canvas, activeColor, SnapEdge.rightop);
      drawCornerHandle(canvas, activeColor, SnapEdge.leftbottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.rightbottom);
    } else if (dragRegion == SnapEdge.rightbottom
        && ((edgeFlags & 0x1010) == 0)) {
      drawDashedLine(canvas, activeColor, SnapEdge.top);
      drawDashedLine(canvas, activeColor, SnapEdge.left);
      drawDashedLine(canvas, activeColor, SnapEdge.right);
      drawDashedLine(canvas, activeColor, SnapEdge.bottom);

      drawCornerHandle(canvas, activeColor, SnapEdge.top);
      drawCornerHandle(canvas, activeColor, SnapEdge.left);
      drawCornerHandle(canvas, activeColor, SnapEdge.right);
      drawCornerHandle(canvas, activeColor, SnapEdge.bottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.leftop);
      drawCornerHandle(canvas, activeColor, SnapEdge.rightop);
      drawCornerHandle(canvas, activeColor, SnapEdge.leftbottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.rightbottom);
    } else if (dragRegion == SnapEdge.top && ((edgeFlags & 0x100) == 0)) {
      drawDashedLine(canvas, activeColor, SnapEdge.top);
      drawDashedLine(canvas, activeColor, SnapEdge.right);
      drawDashedLine(canvas, activeColor, SnapEdge.left);

      drawCornerHandle(canvas, activeColor, SnapEdge.top);
      drawCornerHandle(canvas, activeColor, SnapEdge.left);
      drawCornerHandle(canvas, activeColor, SnapEdge.right);
      drawCornerHandle(canvas, activeColor, SnapEdge.leftop);
      drawCornerHandle(canvas, activeColor, SnapEdge.rightop);
    } else if (dragRegion == SnapEdge.left && ((edgeFlags & 0x01) == 0)) {
      drawDashedLine(canvas, activeColor, SnapEdge.top);
      drawDashedLine(canvas, activeColor, SnapEdge.bottom);
      drawDashedLine(canvas, activeColor, SnapEdge.left);

      drawCornerHandle(canvas, activeColor, SnapEdge.top);
      drawCornerHandle(canvas, activeColor, SnapEdge.left);
      drawCornerHandle(canvas, activeColor, SnapEdge.bottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.leftop);
      drawCornerHandle(canvas, activeColor, SnapEdge.leftbottom);
    } else if ((dragRegion == SnapEdge.right) && ((edgeFlags & 0x10) == 0)) {
      drawDashedLine(canvas, activeColor, SnapEdge.top);
      drawDashedLine(canvas, activeColor, SnapEdge.right);
      drawDashedLine(canvas, activeColor, SnapEdge.bottom);

      drawCornerHandle(canvas, activeColor, SnapEdge.top);
      drawCornerHandle(canvas, activeColor, SnapEdge.right);
      drawCornerHandle(canvas, activeColor, SnapEdge.bottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.rightbottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.rightop);
    } else if ((dragRegion == SnapEdge.bottom)
        && ((edgeFlags & 0x1000) == 0)) {
      drawDashedLine(canvas, activeColor, SnapEdge.bottom);
      drawDashedLine(canvas, activeColor, SnapEdge.right);
      drawDashedLine(canvas, activeColor, SnapEdge.left);

      drawCornerHandle(canvas, activeColor, SnapEdge.bottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.left);
      drawCornerHandle(canvas, activeColor, SnapEdge.right);
      drawCornerHandle(canvas, activeColor, SnapEdge.leftbottom);
      drawCornerHandle(canvas, activeColor, SnapEdge.rightbottom);
    }
  }

  /**
   * Repaints in highlightColor over both other layers. The first eight branches mirror
   * drawActiveGuides for a dragged region whose limit bits are set; if none match, for example
   * during a whole-keyboard drag, the remaining branches highlight whichever edges are flagged,
   * trying the four two-edge combinations before single edges, so at most one branch draws.
   */
  private void drawHighlightGuides(Canvas canvas) {
    if (dragRegion == SnapEdge.rightop
        && ((edgeFlags & 0x110) != 0)) {
      drawDashedLine(canvas, highlightColor, SnapEdge.top);
      drawDashedLine(canvas, highlightColor, SnapEdge.left);
      drawDashedLine(canvas, highlightColor, SnapEdge.right);
      drawDashedLine(canvas, highlightColor, SnapEdge.bottom);

      drawCornerHandle(canvas, highlightColor, SnapEdge.top);
      drawCornerHandle(canvas, highlightColor, SnapEdge.left);
      drawCornerHandle(canvas, highlightColor, SnapEdge.right);
      drawCornerHandle(canvas, highlightColor, SnapEdge.bottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftop);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightop);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftbottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightbottom);
    } else if (dragRegion == SnapEdge.leftop
        && ((edgeFlags & 0x101) != 0)) {
      drawDashedLine(canvas, highlightColor, SnapEdge.top);
      drawDashedLine(canvas, highlightColor, SnapEdge.left);
      drawDashedLine(canvas, highlightColor, SnapEdge.right);
      drawDashedLine(canvas, highlightColor, SnapEdge.bottom);

      drawCornerHandle(canvas, highlightColor, SnapEdge.top);
      drawCornerHandle(canvas, highlightColor, SnapEdge.left);
      drawCornerHandle(canvas, highlightColor, SnapEdge.right);
      drawCornerHandle(canvas, highlightColor, SnapEdge.bottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftop);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightop);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftbottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightbottom);
    } else if (dragRegion == SnapEdge.leftbottom
        && ((edgeFlags & 0x1001) != 0)) {
      drawDashedLine(canvas, highlightColor, SnapEdge.top);
      drawDashedLine(canvas, highlightColor, SnapEdge.left);
      drawDashedLine(canvas, highlightColor, SnapEdge.right);
      drawDashedLine(canvas, highlightColor, SnapEdge.bottom);

      drawCornerHandle(canvas, highlightColor, SnapEdge.top);
      drawCornerHandle(canvas, highlightColor, SnapEdge.left);
      drawCornerHandle(canvas, highlightColor, SnapEdge.right);
      drawCornerHandle(canvas, highlightColor, SnapEdge.bottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftop);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightop);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftbottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightbottom);
    } else if (dragRegion == SnapEdge.rightbottom
        && ((edgeFlags & 0x1010) != 0)) {
      drawDashedLine(canvas, highlightColor, SnapEdge.top);
      drawDashedLine(canvas, highlightColor, SnapEdge.left);
      drawDashedLine(canvas, highlightColor, SnapEdge.right);
      drawDashedLine(canvas, highlightColor, SnapEdge.bottom);

      drawCornerHandle(canvas, highlightColor, SnapEdge.top);
      drawCornerHandle(canvas, highlightColor, SnapEdge.left);
      drawCornerHandle(canvas, highlightColor, SnapEdge.right);
      drawCornerHandle(canvas, highlightColor, SnapEdge.bottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftop);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightop);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftbottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightbottom);
    } else if (dragRegion == SnapEdge.top && ((edgeFlags & 0x100) != 0)) {
      drawDashedLine(canvas, highlightColor, SnapEdge.top);
      drawDashedLine(canvas, highlightColor, SnapEdge.right);
      drawDashedLine(canvas, highlightColor, SnapEdge.left);

      drawCornerHandle(canvas, highlightColor, SnapEdge.top);
      drawCornerHandle(canvas, highlightColor, SnapEdge.left);
      drawCornerHandle(canvas, highlightColor, SnapEdge.right);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftop);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightop);
    } else if (dragRegion == SnapEdge.left && ((edgeFlags & 0x01) != 0)) {
      drawDashedLine(canvas, highlightColor, SnapEdge.top);
      drawDashedLine(canvas, highlightColor, SnapEdge.bottom);
      drawDashedLine(canvas, highlightColor, SnapEdge.left);

      drawCornerHandle(canvas, highlightColor, SnapEdge.top);
      drawCornerHandle(canvas, highlightColor, SnapEdge.left);
      drawCornerHandle(canvas, highlightColor, SnapEdge.bottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftop);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftbottom);
    } else if (dragRegion == SnapEdge.right && ((edgeFlags & 0x10) != 0)) {
      drawDashedLine(canvas, highlightColor, SnapEdge.top);
      drawDashedLine(canvas, highlightColor, SnapEdge.right);
      drawDashedLine(canvas, highlightColor, SnapEdge.bottom);

      drawCornerHandle(canvas, highlightColor, SnapEdge.top);
      drawCornerHandle(canvas, highlightColor, SnapEdge.right);
      drawCornerHandle(canvas, highlightColor, SnapEdge.bottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightbottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightop);
    } else if (dragRegion == SnapEdge.bottom
        && ((edgeFlags & 0x1000) != 0)) {
      drawDashedLine(canvas, highlightColor, SnapEdge.bottom);
      drawDashedLine(canvas, highlightColor, SnapEdge.right);
      drawDashedLine(canvas, highlightColor, SnapEdge.left);

      drawCornerHandle(canvas, highlightColor, SnapEdge.bottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.left);
      drawCornerHandle(canvas, highlightColor, SnapEdge.right);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftbottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightbottom);
    } else if (((edgeFlags & 0x1000) != 0) && ((edgeFlags & 0x01) != 0)) {// 下左角
      drawDashedLine(canvas, highlightColor, SnapEdge.bottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.bottom);
      drawDashedLine(canvas, highlightColor, SnapEdge.left);
      drawCornerHandle(canvas, highlightColor, SnapEdge.left);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftbottom);
    } else if (((edgeFlags & 0x1000) != 0) && ((edgeFlags & 0x10) != 0)) {// 下右角
      drawDashedLine(canvas, highlightColor, SnapEdge.bottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.bottom);
      drawDashedLine(canvas, highlightColor, SnapEdge.right);
      drawCornerHandle(canvas, highlightColor, SnapEdge.right);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightbottom);
    } else if (((edgeFlags & 0x100) != 0) && ((edgeFlags & 0x10) != 0)) {// 上右角
      drawDashedLine(canvas, highlightColor, SnapEdge.top);
      drawCornerHandle(canvas, highlightColor, SnapEdge.top);
      drawDashedLine(canvas, highlightColor, SnapEdge.right);
      drawCornerHandle(canvas, highlightColor, SnapEdge.right);
      drawCornerHandle(canvas, highlightColor, SnapEdge.rightop);
    } else if (((edgeFlags & 0x100) != 0) && ((edgeFlags & 0x01) != 0)) {// 左上角
      drawDashedLine(canvas, highlightColor, SnapEdge.top);
      drawCornerHandle(canvas, highlightColor, SnapEdge.top);
      drawDashedLine(canvas, highlightColor, SnapEdge.left);
      drawCornerHandle(canvas, highlightColor, SnapEdge.left);
      drawCornerHandle(canvas, highlightColor, SnapEdge.leftop);
    } else if ((edgeFlags & 0x01) != 0) {
      // Single flagged edge: only that dashed line and its middle handle.
      drawDashedLine(canvas, highlightColor, SnapEdge.left);
      drawCornerHandle(canvas, highlightColor, SnapEdge.left);
    } else if ((edgeFlags & 0x10) != 0) {
      drawDashedLine(canvas, highlightColor, SnapEdge.right);
      drawCornerHandle(canvas, highlightColor, SnapEdge.right);
    } else if ((edgeFlags & 0x100) != 0) {
      drawDashedLine(canvas, highlightColor, SnapEdge.top);
      drawCornerHandle(canvas, highlightColor, SnapEdge.top);
    } else if ((edgeFlags & 0x1000) != 0) {
      drawDashedLine(canvas, highlightColor, SnapEdge.bottom);
      drawCornerHandle(canvas, highlightColor, SnapEdge.bottom);
    }

  }

  /**
   * 画边上和角落的拖动条
   * 
   * @param canvas
   * @param color
   * @param region
   */
  private void drawCornerHandle(Canvas canvas, int color, SnapEdge region) {
    // Builds all eight handle paths from the current frame on every call, then draws only the one
    // named by region; kv and outside draw nothing.
    RectF rect = frame;
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
    paint.setColorFilter(NightModeFilter.getColorFilter());
    // 定义四个边的路径
    Path topP = new Path();
    // Top bar: edgeHandleLength long and handleThickness thick, centred on the top edge inside the
    // frame. The radii array lists top-left, top-right, bottom-right and bottom-left x/y pairs, so
    // only the two inner (bottom) corners are rounded.
    topP.addRoundRect(
        new RectF(rect.left + rect.width() / 2 - edgeHandleLength / 2,
            rect.top, rect.left + rect.width() / 2 + edgeHandleLength / 2,
            rect.top + handleThickness), new float[] { 0, 0, 0, 0,
            cornerRadius, cornerRadius, cornerRadius, cornerRadius },
        Path.Direction.CCW);

    Path leftP = new Path();
    // Left bar, centred vertically; its radii round only the right-hand corners, which face the
    // frame's interior.
    leftP.addRoundRect(
        new RectF(rect.left, rect.top + rect.height() / 2 - edgeHandleLength
            / 2, rect.left + handleThickness, rect.top + rect.height() / 2
            + edgeHandleLength / 2), new float[] { 0, 0, cornerRadius,
            cornerRadius, cornerRadius, cornerRadius, 0, 0 },
        Path.Direction.CCW);

    Path rightP = new Path();
    // Right bar, rounding only its left-hand corners toward the interior.
    rightP.addRoundRect(
        new RectF(rect.right - handleThickness, rect.top + rect.height() / 2
            - edgeHandleLength / 2, rect.right, rect.top + rect.height() / 2
            + edgeHandleLength / 2), new float[] { cornerRadius,
            cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius },
        Path.Direction.CCW);

    Path bottomP = new Path();
    // Bottom bar, rounding only its top corners toward the interior.
    bottomP.addRoundRect(
        new RectF(rect.left + rect.width() / 2 - edgeHandleLength / 2,
            rect.bottom - handleThickness, rect.left + rect.width() / 2
                + edgeHandleLength / 2, rect.bottom),
        new float[] { cornerRadius, cornerRadius, cornerRadius,
            cornerRadius, 0, 0, 0, 0 }, Path.Direction.CCW);

    // 定义四个角的路径
    Path leftTopP = new Path();
    // Each corner handle is an L made of a horizontal and a vertical arm, both cornerHandleSize
    // long, plus a square at the elbow; every piece rounds only its corner facing the frame's
    // interior.
    leftTopP.addRoundRect(new RectF(rect.left, rect.top, rect.left
        + cornerHandleSize, rect.top + handleThickness), new float[] { 0, 0,
        0, 0, cornerRadius, cornerRadius, 0, 0 }, Path.Direction.CCW);
    leftTopP.addRoundRect(new RectF(rect.left, rect.top, rect.left
        + handleThickness, rect.top + cornerHandleSize), new float[] { 0, 0,
        0, 0, cornerRadius, cornerRadius, 0, 0 }, Path.Direction.CCW);
    // Elbow square of side handleThickness + cornerRadius / 2: thickness 9 and radius 3 give 10.5
    // px, filling 1.5 px past each arm's inner edge where the arms meet.
    leftTopP
        .addRoundRect(new RectF(rect.left, rect.top, rect.left
            + handleThickness + cornerRadius / 2, rect.top + handleThickness
            + cornerRadius / 2),
            new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0 },
            Path.Direction.CCW);

    Path rightTopP = new Path();
    rightTopP.addRoundRect(new RectF(rect.right - cornerHandleSize, rect.top,
        rect.right, rect.top + handleThickness), new float[] { 0, 0, 0, 0,
        0, 0, cornerRadius, cornerRadius }, Path.Direction.CCW);
    rightTopP.addRoundRect(new RectF(rect.right - handleThickness, rect.top,
        rect.right, rect.top + cornerHandleSize), new float[] { 0, 0, 0, 0,
        0, 0, cornerRadius, cornerRadius }, Path.Direction.CCW);
    rightTopP.addRoundRect(new RectF(rect.right - handleThickness
        - cornerRadius / 2, rect.top, rect.right, rect.top + handleThickness
        + cornerRadius / 2), new float[] { 0, 0, 0, 0, 0, 0, cornerRadius,
        cornerRadius }, Path.Direction.CCW);

    Path leftBottomP = new Path();
    leftBottomP.addRoundRect(new RectF(rect.left, rect.bottom
        - handleThickness, rect.left + cornerHandleSize, rect.bottom),
        new float[] { 0, 0, cornerRadius, cornerRadius, 0, 0, 0, 0 },
        Path.Direction.CCW);
    leftBottomP.addRoundRect(new RectF(rect.left, rect.bottom
        - cornerHandleSize, rect.left + handleThickness, rect.bottom),
        new float[] { 0, 0, cornerRadius, cornerRadius, 0, 0, 0, 0 },
        Path.Direction.CCW);
    leftBottomP.addRoundRect(
        new RectF(rect.left, rect.bottom - handleThickness - cornerRadius
            / 2, rect.left + handleThickness + cornerRadius / 2, rect.bottom),
        new float[] { 0, 0, cornerRadius, cornerRadius, 0, 0, 0, 0 },
        Path.Direction.CCW);

    Path rightBottomP = new Path();
    rightBottomP.addRoundRect(new RectF(rect.right - cornerHandleSize,
        rect.bottom - handleThickness, rect.right, rect.bottom), new float[] {
        cornerRadius, cornerRadius, 0, 0, 0, 0, 0, 0 }, Path.Direction.CCW);
    rightBottomP.addRoundRect(new RectF(rect.right - handleThickness,
        rect.bottom - cornerHandleSize, rect.right, rect.bottom), new float[] {
        cornerRadius, cornerRadius, 0, 0, 0, 0, 0, 0 }, Path.Direction.CCW);
    rightBottomP.addRoundRect(new RectF(rect.right - handleThickness
        - cornerRadius / 2, rect.bottom - handleThickness - cornerRadius / 2,
        rect.right, rect.bottom), new float[] { cornerRadius, cornerRadius, 0,
        0, 0, 0, 0, 0 }, Path.Direction.CCW);

    switch (region) {
    case left:
      canvas.drawPath(leftP, paint);
      break;
    case right:
      canvas.drawPath(rightP, paint);
      break;
    case top:
      canvas.drawPath(topP, paint);
      break;
    case bottom:
      canvas.drawPath(bottomP, paint);
      break;
    case leftop:
      canvas.drawPath(leftTopP, paint);
      break;
    case rightop:
      canvas.drawPath(rightTopP, paint);
      break;
    case leftbottom:
      canvas.drawPath(leftBottomP, paint);
      break;
    case rightbottom:
      canvas.drawPath(rightBottomP, paint);
      break;
    case outside:
      break;
    default:
      break;
    }
  }

  /**
   * 画边上的虚线
   * 
   * @param canvas
   * @param color
   * @param region
   */
  private void drawDashedLine(Canvas canvas, int color, SnapEdge region) {
    RectF rect = frame;
    Paint paint = new Paint();
    paint.setColor(color);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2);
    // Dashes and gaps of 10 px each, with the pattern shifted by 1 px.
    paint.setPathEffect(new DashPathEffect(new float[] { 10, 10, 10, 10 },
        1));
    paint.setColorFilter(NightModeFilter.getColorFilter());
    switch (region) {
    case left:
      // Each line is drawn 1 px inside the frame, so the 2 px stroke, centred on the line, covers
      // the frame's first two pixels.
      canvas.drawLine(rect.left + 1, rect.top, rect.left + 1, rect.bottom,
          paint);
      break;
    case right:
      canvas.drawLine(rect.right - 1, rect.top, rect.right - 1, rect.bottom,
          paint);
      break;
    case top:
      canvas.drawLine(rect.left, rect.top + 1, rect.right, rect.top + 1, paint);
      break;
    case bottom:
      canvas.drawLine(rect.left, rect.bottom - 1, rect.right, rect.bottom - 1,
          paint);
      break;
    // Corner, kv and outside regions draw no dashed line.
    case outside:
      break;
    case leftbottom:
      break;
    case leftop:
      break;
    case kv:
      break;
    case rightbottom:
      break;
    case rightop:
      break;
    default:
      break;

    }
  }

  /**
   * Ignores the parent's specs and claims the full screen width and usableHeight, truncated to
   * int, so touches anywhere on that area reach onTouchEvent.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension((int) screenWidth, (int) usableHeight);
  }

  /**
   * 分功能做点击和拖动事件
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // dx and dy stay 0 except on MOVE and UP, and are reused after the switch for updateEdgeFlags.
    // The method returns true for every action, so this view consumes the whole gesture.
    float dx = 0.0f;
    float dy = 0.0f;
    int action = event.getAction();
    switch (action) {
    case MotionEvent.ACTION_DOWN:
      // Kept for the whole gesture so that MOVE can measure total travel from the down point.
      downEvent = MotionEvent.obtain(event);
      moved = false;
      // Tells the one-hand manager a resize gesture is in progress before any hit test runs.
      skinHost.getOneHandManager().setResizing(true);
      touchPoint.x = (int) event.getRawX();
      touchPoint.y = (int) event.getRawY();
      // A down outside the keyboard and every handle leaves resize mode and zeroes the last point.
      if (isTouchOutside(event)) {
        OneHandManager.setResizeMode(false);
        touchPoint = new IntPoint(0, 0);
      }
      // Both press flags are cleared first, so only buttons under this down can become pressed.
      restorePressed = false;
      transparencyPressed = false;
      if (isOnRestoreButton(event)) {
        restorePressed = true;
      }
      if (isOnTransparencyButton(event)) {
        transparencyPressed = true;
      }
      // 点击后事件如果落到边上，锁定需要改变的边
      if (isOnTopLeftCorner(event)) {
        // Corners are tested before edges, so where a corner hit area overlaps an edge area on a
        // small frame the corner wins; the keyboard body is checked last, and a down outside
        // everything leaves dragRegion unchanged.
        dragRegion = SnapEdge.leftop;
      } else if (isOnTopRightCorner(event)) {
        dragRegion = SnapEdge.rightop;
      } else if (isOnBottomLeftCorner(event)) {
        dragRegion = SnapEdge.leftbottom;
      } else if (isOnBottomRightCorner(event)) {
        dragRegion = SnapEdge.rightbottom;
      } else if (isOnLeftHandle(event)) {
        dragRegion = SnapEdge.left;
      } else if (isOnRightHandle(event)) {
        dragRegion = SnapEdge.right;
      } else if (isOnTopHandle(event)) {
        dragRegion = SnapEdge.top;
      } else if (isOnBottomHandle(event)) {
        dragRegion = SnapEdge.bottom;
      } else if (!isTouchOutside(event)) { // 点击到软键盘上，整体拖动
        dragRegion = SnapEdge.kv;
      }
      break;
    case MotionEvent.ACTION_MOVE:
      // Delta since the previous event, not since the down, because touchPoint is advanced after
      // every move.
      dx = event.getRawX() - touchPoint.x;
      dy = event.getRawY() - touchPoint.y;
      // Each handle resizes freely while its limit bits are clear; once a limit is set, a move
      // resizes only if the finger is still over that handle's hit area.
      if (dragRegion == SnapEdge.left) {
        if ((edgeFlags & 0x01) == 0) {
          resizeByDrag(dx, dy);
        } else if (isOnLeftHandle(event)) {
          resizeByDrag(dx, dy);
        }
      } else if (dragRegion == SnapEdge.right) {
        if ((edgeFlags & 0x10) == 0) {
          resizeByDrag(dx, dy);
        } else if (isOnRightHandle(event)) {
          resizeByDrag(dx, dy);
        }
      } else if (dragRegion == SnapEdge.top) {
        if ((edgeFlags & 0x100) == 0) {
          resizeByDrag(dx, dy);
        } else if (isOnTopHandle(event)) {
          resizeByDrag(dx, dy);
        }
      } else if (dragRegion == SnapEdge.bottom) {
        if ((edgeFlags & 0x1000) == 0) {
          resizeByDrag(dx, dy);
        } else if (isOnBottomHandle(event)) {
          resizeByDrag(dx, dy);
        }
      } else if (dragRegion == SnapEdge.leftop) {
        if ((edgeFlags & 0x101) == 0) {
          resizeByDrag(dx, dy);
        } else if (isOnTopLeftCorner(event)) {
          resizeByDrag(dx, dy);
        }
      } else if (dragRegion == SnapEdge.rightop) {
        if ((edgeFlags & 0x110) == 0) {
          resizeByDrag(dx, dy);
        } else if (isOnTopRightCorner(event)) {
          resizeByDrag(dx, dy);
        }
      } else if (dragRegion == SnapEdge.leftbottom) {
        if ((edgeFlags & 0x1001) == 0) {
          resizeByDrag(dx, dy);
        } else if (isOnBottomLeftCorner(event)) {
          resizeByDrag(dx, dy);
        }
      } else if (dragRegion == SnapEdge.rightbottom) {
        if ((edgeFlags & 0x1010) == 0) {
          resizeByDrag(dx, dy);
        } else if (isOnBottomRightCorner(event)) {
          resizeByDrag(dx, dy);
        }
      }
      // The reference point advances after resizing, so the next move applies only new travel.
      touchPoint.x = (int) event.getRawX();
      touchPoint.y = (int) event.getRawY();
      // A press is dropped as soon as the finger leaves its button.
      if (restorePressed) {
        if (!isOnRestoreButton(event)) {
          restorePressed = false;
        }
      }
      if (transparencyPressed) {
        if (!isOnTransparencyButton(event)) {
          transparencyPressed = false;
        }
      }
      // A press is also dropped once travel from the down point reaches a fifth of the button
      // width; the right side works out to (w / 5)², e.g. w = 270 gives 2916, i.e. 54 px.
      if (restorePressed) {
        if (!isOnRestoreButton(event)
            || ((event.getRawX() - downEvent.getRawX())
                * (event.getRawX() - downEvent.getRawX()) + (event.getRawY() - downEvent
                .getRawY()) * (event.getRawY() - downEvent.getRawY())) >= (getRestoreRect()
                .width()
                / 5 * getRestoreRect().width() / 5)) {
          restorePressed = false;
        }
      }
      if (transparencyPressed) {
        if (!isOnTransparencyButton(event)
            || ((event.getRawX() - downEvent.getRawX())
                * (event.getRawX() - downEvent.getRawX()) + (event.getRawY() - downEvent
                .getRawY()) * (event.getRawY() - downEvent.getRawY())) >= (getTransparencyRect()
                .width()
                / 5 * getTransparencyRect().width() / 5)) {
          transparencyPressed = false;
        }
      }
      // Squared travel from the down point; 25 means 5 px, the threshold that marks the gesture as
      // a drag rather than a tap.
      float s = (event.getRawX() - downEvent.getRawX())
          * (event.getRawX() - downEvent.getRawX())
          + (event.getRawY() - downEvent.getRawY())
          * (event.getRawY() - downEvent.getRawY());
      if (s >= 25.0f) {
        moved = true;
      }
      break;
    case MotionEvent.ACTION_UP:
      // Final delta since the last move, which resizeByDrag applies once more below before saving.
      dx = event.getRawX() - touchPoint.x;
      dy = event.getRawY() - touchPoint.y;
      touchPoint.x = (int) event.getRawX();
      touchPoint.y = (int) event.getRawY();
      // Limits are cleared at the end of every gesture so the next one starts without highlights.
      edgeFlags &= 0x00;
      if (restorePressed) {
        // Restore fires only if the finger lifts still on the button. The manager is moved to the
        // frame's corner with top capped at usableHeight, then saveResize stores the orientation's
        // default ratios before the manager restores its defaults and resize mode ends.
        if (isOnRestoreButton(event)) { // 恢复默认按钮；
          if (frame.top > usableHeight) {
            skinHost.getOneHandManager().moveTo((int) frame.left, (int) usableHeight);
          } else {
            skinHost.getOneHandManager().moveTo((int) frame.left, (int) frame.top);
          }
          int orientation = context.getResources().getConfiguration().orientation;
          if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            saveResize(portraitWidthRatio, portraitHeightRatio);
          } else {
            saveResize(landscapeWidthRatio, landscapeHeightRatio);
          }
          skinHost.getOneHandManager().restoreDefault();
          restorePressed = false;
          dragRegion = SnapEdge.outside;
          OneHandManager.setResizeMode(false);
          break;
        }
      }
      if (transparencyPressed) {
        // Lifting on the transparency button ends resize mode and opens the transparency panel
        // instead of resizing.
        if (isOnTransparencyButton(event)) { // 透明度调节按钮；
          restorePressed = false;
          dragRegion = SnapEdge.outside;
          OneHandManager.setResizeMode(false);
          skinHost.getOneHandManager().showTransparencyPanel();
          break;
        }
      }
      // Any other release cancels both presses.
      restorePressed = false;
      transparencyPressed = false;
      // 边或角的拖动事件处理
      if (dragRegion != SnapEdge.outside
          && dragRegion != SnapEdge.kv) {
        // A handle drag ends by saving the frame as ratios of the base size rounded to two
        // decimals, e.g. width 810 over 1080 saves 0.75.
        resizeByDrag(dx, dy);
        edgeFlags &= 0x00;
        float ratioWidth = Math.round(frame.width() / baseWidth * 100) / 100.0f;
        float frameHeight = frame.height();
        // Keyboard 30's height was enlarged by 1.165 in initLayout, so it is divided back out:
        // 524.25 / 1.165 = 450, which over a base height of 600 saves 0.75.
        if (skinHost.getKeyboardMgr().getCurrentKeyboard().getId() == 30) {
          frameHeight = frameHeight / 1.165f;
        }
        float ratioHeight = Math.round(frameHeight / baseHeight * 100) / 100.0f;
        // The manager is moved to the frame's corner before saveResize, because its initLayout and
        // loadRect rebuild frame from the manager's position.
        skinHost.getOneHandManager().moveTo((int) frame.left, (int) frame.top);

        saveResize(ratioWidth, ratioHeight);
        dragRegion = SnapEdge.outside;
        break;
      } else if (!moved && dragRegion == SnapEdge.kv) { // 点击到软键盘上，但是没拖动
        dragRegion = SnapEdge.outside;
        OneHandManager.setResizeMode(false);
        break;
      }
      break;
    default:
      break;
    }
    // Whole-keyboard drags run for every action, the down included, while dragging is enabled: the
    // manager moves the keyboard, frame is reloaded from the new position, and edgeFlags records
    // which screen edges it touches.
    if (dragRegion == SnapEdge.kv) {
      if (OneHandManager.isDragEnabled()) { // 软键盘是否允许拖动，否则不允许拖动，只显示软键盘
        skinHost.getOneHandManager().handleDrag(this, event);
        loadRect();
        updateEdgeFlags(dx, dy); // 软键盘宽高的标志位更新
        // Flags shown during the drag are cleared once the finger lifts.
        if (action == MotionEvent.ACTION_UP) {
          edgeFlags &= 0x00;
        }
      }
    }
    // Redraw after every action except the down; updateEdgeFlags already invalidates during
    // whole-keyboard drags.
    if (action != MotionEvent.ACTION_DOWN) {
      invalidate();
    }
    return true;
  }

  /**
   * 拖动事件处理
   * 
   * @param dx
   * @param dy
   */
  private void resizeByDrag(float dx, float dy) {

    // Edges pass their axis delta straight to one adjust method. Corners keep the aspect
    // scaledHeight / scaledWidth: dx is clamped to the screen and width limits, dy follows from
    // it, dx is re-derived if a height limit is hit, and then the vertical edge is set so that
    // height equals width × aspect.
    switch (dragRegion) {
    case left: {
      adjustLeft(dx);
      break;
    }
    case right: {
      adjustRight(dx);
      break;
    }
    case top: {
      adjustTop(dy);
      break;
    }
    case bottom: {
      adjustBottom(dy);
      break;
    }
    case leftop: {
      // Moving the left edge right (positive dx) shrinks the frame, so the width checks use width
      // − dx.
      if (frame.left + dx < 0) {
        dx = -frame.left;
      }
      if (frame.width() - dx >= screenWidth) {
        dx = frame.width() - screenWidth;
      }
      if (frame.width() - dx <= minWidth) {
        dx = frame.width() - minWidth;
      }
      // Example: scaledWidth 800, scaledHeight 400, frame 800 × 400, dx 20: adjustLeft makes the
      // width 780, then adjustTop(400 − 780 × 0.5 = 10) lowers the top by 10, giving a 780 × 390
      // frame.
      dy = dx * scaledHeight / scaledWidth;
      if (frame.height() - dy >= maxHeight) {
        dy = frame.height() - maxHeight;
        dx = scaledWidth * dy / scaledHeight;
      }
      // At the minimum height, dx becomes the width change that matches the remaining height at
      // this aspect.
      if (frame.height() - dy <= minHeight) {
        dx = (frame.height() - minHeight) * scaledWidth / scaledHeight;
      }
      adjustLeft(dx);
      // Reads the width after adjustLeft, so any clamping done there carries into the height.
      adjustTop(frame.height() - frame.width() * scaledHeight / scaledWidth);
      break;
    }
    case rightop: {
      // Moving the right edge outward (positive dx) grows the frame by dx.
      if (frame.right + dx >= screenWidth) {
        dx = screenWidth - frame.right;
      }
      if (frame.width() + dx <= minWidth) {
        dx = minWidth - frame.width();
      }
      dy = dx * scaledHeight / scaledWidth;
      if (frame.height() + dy >= maxHeight) {
        dy = maxHeight - frame.height();
        dx = scaledWidth * dy / scaledHeight;
      }
      if (frame.height() + dy <= minHeight) {
        dx = (minHeight - frame.height()) * scaledWidth / scaledHeight;
      }
      adjustRight(dx);
      // Negative when the frame grew: width 800 → 820 at aspect 0.5 gives adjustTop(400 − 410 =
      // −10), raising the top by 10 px.
      adjustTop(frame.height() - frame.width() * scaledHeight / scaledWidth);
      break;
    }
    case leftbottom: {
      if (frame.left + dx < 0) {
        dx = -frame.left;
      }
      if (frame.width() - dx >= screenWidth) {
        dx = frame.width() - screenWidth;
      }
      if (frame.width() - dx <= minWidth) {
        dx = frame.width() - minWidth;
      }
      // Moving the left edge left (negative dx) grows the frame, so dy is −dx × aspect and the
      // bottom moves down by it.
      dy = -dx * scaledHeight / scaledWidth;
      if (frame.height() + dy >= maxHeight) {
        dy = maxHeight - frame.height();
        dx = -dy * scaledWidth / scaledHeight;
      }
      if (frame.height() + dy <= minHeight) {
        dx = -(minHeight - frame.height()) * scaledWidth / scaledHeight;
      }
      adjustLeft(dx);
      // Moves the bottom so that height equals width × aspect; the sign is the reverse of the top
      // case because growth moves the bottom down.
      adjustBottom(-frame.height() + frame.width() * scaledHeight / scaledWidth);
      break;
    }
    case rightbottom: {
      if (frame.right + dx >= screenWidth) {
        dx = screenWidth - frame.right;
      }
      if (frame.width() + dx <= minWidth) {
        dx = minWidth - frame.width();
      }
      // Same steps as the top-right case, with the bottom edge moving down instead of the top
      // moving up.
      dy = dx * scaledHeight / scaledWidth;
      if (frame.height() + dy >= maxHeight) {
        dy = maxHeight - frame.height();
        dx = scaledWidth * dy / scaledHeight;
      }

      if (frame.height() + dy <= minHeight) {
        dx = (minHeight - frame.height()) * scaledWidth / scaledHeight;
      }
      adjustRight(dx);
      adjustBottom(-frame.height() + frame.width() * scaledHeight / scaledWidth);
      break;
    }
    case kv:
      break;
    case outside:
      break;
    default:
      break;
    }
  }

  /**
   * Moves the bottom edge by dy and clamps, in this order: to one pixel above usableHeight, then
   * to maxHeight and minHeight measured from the top. Any clamp sets the bottom bit 0x1000;
   * otherwise the whole bottom digit is cleared.
   */
  private void adjustBottom(float dy) {
    frame.bottom += dy;
    if (frame.bottom >= usableHeight - 1) {
      frame.bottom = usableHeight - 1.0f;
      edgeFlags |= 0x1000;
    } else if (frame.height() >= maxHeight) {
      frame.bottom = frame.top + maxHeight;
      edgeFlags |= 0x1000;
    } else if (frame.height() <= minHeight) {
      frame.bottom = frame.top + minHeight;
      edgeFlags |= 0x1000;
    } else {
      edgeFlags &= ~0xF000;
    }
  }

  /**
   * Moves the top edge by dy and clamps it to topLimit, then to maxHeight and minHeight measured
   * up from the bottom. Any clamp sets the top bit 0x100; otherwise the top digit is cleared.
   */
  private void adjustTop(float dy) {
    frame.top += dy;
    if (frame.top <= topLimit) {
      frame.top = topLimit;
      edgeFlags |= 0x100;
    } else if (frame.top < topLimit) {
      frame.top = topLimit;
    } else if (frame.height() >= maxHeight) {
      frame.top = frame.bottom - maxHeight;
      edgeFlags |= 0x100;
    } else if (frame.height() <= minHeight) {
      frame.top = frame.bottom - minHeight;
      edgeFlags |= 0x100;
    } else {
      edgeFlags &= ~0xF00;
    }
  }

  /**
   * Moves the right edge; at or past one pixel short of screenWidth it snaps to screenWidth
   * itself. It then clamps the width to maxWidth and minWidth from the left edge, setting the
   * right bit 0x10 on any clamp and clearing the right digit otherwise.
   */
  private void adjustRight(float dx) {
    frame.right += dx;
    if (frame.right >= screenWidth - 1) {
      frame.right = screenWidth;
      edgeFlags |= 0x10;
    } else if (frame.width() >= maxWidth) {
      frame.right = frame.left + maxWidth;
      edgeFlags |= 0x10;
    } else if (frame.width() <= minWidth) {
      frame.right = frame.left + minWidth;
      edgeFlags |= 0x10;
    } else {
      edgeFlags &= ~0xF0;
    }
  }

  /**
   * Moves the left edge with a 2 px tolerance: a left at or below 2 snaps to 0, and a width within
   * 2 px of maxWidth or minWidth snaps to that limit, e.g. width 671 with minWidth 669.6 puts left
   * at right − 669.6. Any clamp sets the left bit 0x1; otherwise the left digit is cleared.
   */
  private void adjustLeft(float dx) {
    frame.left += dx;
    if (frame.left <= 0 + 2) { // left >= 0;
      frame.left = 0;
      edgeFlags |= 0x1;
    } else if (frame.width() >= maxWidth - 2) {
      frame.left = frame.right - maxWidth;
      edgeFlags |= 0x1;
    } else if (frame.width() <= 2 + minWidth) {
      frame.left = frame.right - minWidth;
      edgeFlags |= 0x1;
    } else {
      edgeFlags &= ~0x0F;
    }
  }

  /**
   * Used after whole-keyboard moves: sets the left or right bit when the frame touches that screen
   * side, otherwise clears both horizontal digits; likewise top (at topLimit) or bottom (one pixel
   * above usableHeight) for the vertical pair. Left is tested before right and top before bottom.
   */
  private void updateEdgeFlags(float dx, float dy) {
    if (frame.left <= 0) {
      edgeFlags |= 0x1;
    } else if (frame.right >= screenWidth - 1) {
      edgeFlags |= 0x10;
    } else {
      edgeFlags &= ~0xFF;
    }
    if (frame.top <= topLimit) {
      edgeFlags |= 0x100;
    } else if (frame.bottom >= usableHeight - 1) {
      edgeFlags |= 0x1000;
    } else {
      edgeFlags &= ~0xFF00;
    }
    invalidate();
  }

  /**
   * Returns false when the raw touch lies strictly inside the keyboard-plus-candidate rectangle at
   * the one-hand manager's position, or on any handle, and true otherwise. The body test uses raw
   * screen coordinates and the views' sizes, not frame.
   */
  private boolean isTouchOutside(MotionEvent event) {
    int x = (int) event.getRawX();
    int y = (int) event.getRawY();
    return ((x > skinHost.getOneHandManager().getPosition().x
        && x < skinHost.getOneHandManager().getPosition().x + skinHost.getViewManager().getKeyboardView().getWidth()
        && y > skinHost.getOneHandManager().getPosition().y && y < skinHost.getOneHandManager().getPosition().y
        + skinHost.getViewManager().getKeyboardView().getHeight()
        + skinHost.getViewManager().getCandidateView().getHeight()) || isOnLeftHandle(event)
        || isOnRightHandle(event) || isOnTopHandle(event) || isOnBottomHandle(event)
        || isOnTopLeftCorner(event) || isOnTopRightCorner(event)
        || isOnBottomLeftCorner(event) || isOnBottomRightCorner(event)) ? false
        : true;
  }

  /**
   * Rebuilds frame from the manager's position and scaledWidth and scaledHeight, replacing
   * whatever frame held before.
   */
  private void loadRect() {
    frame.left = skinHost.getOneHandManager().getPosition().x;
    frame.right = skinHost.getOneHandManager().getPosition().x + scaledWidth;
    frame.top = skinHost.getOneHandManager().getPosition().y;
    frame.bottom = skinHost.getOneHandManager().getPosition().y + scaledHeight;
  }

  /**
   * Restore button: centred horizontally in the frame, a third of buttonSpanWidth wide and 14% of
   * buttonSpanHeight tall, its top 8% of buttonSpanHeight below the frame's centre. Example: a
   * span of 810 × 600 gives a 270 × 84 button whose top is 48 px below centre. A new RectF is
   * returned on each call.
   */
  private RectF getRestoreRect() {
    RectF rect = frame;
    RectF restoreRect = new RectF();
    restoreRect.left = rect.left + rect.width() / 2 - buttonSpanWidth
        * (1 / 3.0f) / 2;
    restoreRect.right = restoreRect.left + buttonSpanWidth
        * (1 / 3.0f);
    restoreRect.top = rect.top + rect.height() / 2 + buttonSpanHeight
        * 0.08f;
    restoreRect.bottom = restoreRect.top + buttonSpanHeight
        * 0.7f / 5;
    return restoreRect;
  }

  /**
   * Mirror of the restore button with the same size, its bottom 8% of buttonSpanHeight above the
   * frame's centre, so the two buttons are separated by 16% of the span.
   */
  private RectF getTransparencyRect() {
    RectF rect = frame;
    RectF transparencyRect = new RectF();
    transparencyRect.left = rect.left + rect.width() / 2 - buttonSpanWidth
        * (1 / 3.0f) / 2;
    transparencyRect.right = transparencyRect.left + buttonSpanWidth
        * (1 / 3.0f);
    transparencyRect.bottom = rect.top + rect.height() / 2 - buttonSpanHeight
        * 0.08f;
    transparencyRect.top = transparencyRect.bottom - buttonSpanHeight
        * 0.7f / 5;
    return transparencyRect;
  }

  /**
   * Uses view-local coordinates truncated to int, while the drag deltas use raw screen
   * coordinates.
   */
  private boolean isOnRestoreButton(MotionEvent event) {
    return getRestoreRect().contains((int) event.getX(), (int) event.getY());
  }

  private boolean isOnTransparencyButton(MotionEvent event) {
    return getTransparencyRect().contains((int) event.getX(),
        (int) event.getY());
  }

  /**
   * Hit area around the left edge: cornerHandleSize to either side of it and edgeHandleLength
   * above and below the midpoint, twice the drawn bar's length.
   */
  private boolean isOnLeftHandle(MotionEvent event) {
    RectF rect = frame;
    RectF leftRect = new RectF();
    leftRect.left = rect.left - cornerHandleSize;
    leftRect.top = rect.top + rect.height() / 2 - edgeHandleLength;
    leftRect.right = rect.left + cornerHandleSize;
    leftRect.bottom = rect.top + rect.height() / 2 + edgeHandleLength;
    return leftRect.contains((int) event.getX(), (int) event.getY());
  }

  /**
   * Same shape as the left-edge area, around the right edge.
   */
  private boolean isOnRightHandle(MotionEvent event) {
    RectF rect = frame;
    RectF rightRect = new RectF();
    rightRect.left = rect.right - cornerHandleSize;
    rightRect.top = rect.top + rect.height() / 2 - edgeHandleLength;
    rightRect.right = rect.right + cornerHandleSize;
    rightRect.bottom = rect.top + rect.height() / 2 + edgeHandleLength;
    return rightRect.contains((int) event.getX(), (int) event.getY());
  }

  /**
   * Bottom-edge area: edgeHandleLength either side of the horizontal midpoint and cornerHandleSize
   * above and below the edge.
   */
  private boolean isOnBottomHandle(MotionEvent event) {
    RectF rect = frame;
    RectF bottomRect = new RectF();
    bottomRect.left = rect.left + rect.width() / 2 - edgeHandleLength;
    bottomRect.top = rect.bottom - cornerHandleSize;
    bottomRect.right = rect.left + rect.width() / 2 + edgeHandleLength;
    bottomRect.bottom = rect.bottom + cornerHandleSize;
    return bottomRect.contains((int) event.getX(), (int) event.getY());
  }

  /**
   * Same shape as the bottom-edge area, around the top edge.
   */
  private boolean isOnTopHandle(MotionEvent event) {
    RectF rect = frame;
    RectF topRect = new RectF();
    topRect.left = rect.left + rect.width() / 2 - edgeHandleLength;
    topRect.top = rect.top - cornerHandleSize;
    topRect.right = rect.left + rect.width() / 2 + edgeHandleLength;
    topRect.bottom = rect.top + cornerHandleSize;
    return topRect.contains((int) event.getX(), (int) event.getY());
  }

  /**
   * Corner hit area: reaches cornerHandleSize outside the frame and 1.5 × cornerHandleSize inside
   * it on both axes, e.g. 49 px outward and 73.5 px inward.
   */
  private boolean isOnTopLeftCorner(MotionEvent event) {
    RectF rect = frame;
    RectF tempRect = new RectF();
    tempRect.left = rect.left - cornerHandleSize;
    tempRect.top = rect.top - cornerHandleSize;
    tempRect.right = rect.left + cornerHandleSize * 3 / 2;
    tempRect.bottom = rect.top + cornerHandleSize * 3 / 2;
    return tempRect.contains((int) event.getX(), (int) event.getY());
  }

  private boolean isOnTopRightCorner(MotionEvent event) {
    RectF rect = frame;
    RectF tempRect = new RectF();
    tempRect.left = rect.right - cornerHandleSize * 3 / 2;
    tempRect.top = rect.top - cornerHandleSize;
    tempRect.right = rect.right + cornerHandleSize;
    tempRect.bottom = rect.top + cornerHandleSize * 3 / 2;
    return tempRect.contains((int) event.getX(), (int) event.getY());
  }

  private boolean isOnBottomLeftCorner(MotionEvent event) {
    RectF rect = frame;
    RectF tempRect = new RectF();
    tempRect.left = rect.left - cornerHandleSize;
    tempRect.top = rect.bottom - cornerHandleSize * 3 / 2;
    tempRect.right = rect.left + cornerHandleSize * 3 / 2;
    tempRect.bottom = rect.bottom + cornerHandleSize;
    return tempRect.contains((int) event.getX(), (int) event.getY());
  }

  private boolean isOnBottomRightCorner(MotionEvent event) {
    RectF rect = frame;
    RectF tempRect = new RectF();
    tempRect.left = rect.right - cornerHandleSize * 3 / 2;
    tempRect.top = rect.bottom - cornerHandleSize * 3 / 2;
    tempRect.right = rect.right + cornerHandleSize;
    tempRect.bottom = rect.bottom + cornerHandleSize;
    return tempRect.contains((int) event.getX(), (int) event.getY());
  }

  /**
   * Stores the ratios and the frame's position under the current orientation's keys, flags the
   * layout size as changed and commits, then refreshes the toolboard, window and one-hand layout.
   * initLayout must run after the settings are written, because it reads the stored ratios to
   * rebuild scaledWidth, scaledHeight, the limits and edgeFlags; loadRect then resets frame from
   * the manager's position.
   */
  private void saveResize(float ratioWidth, float ratioHeight) {
    int orentation = context.getResources().getConfiguration().orientation;
    if (orentation == Configuration.ORIENTATION_PORTRAIT) {
      ConfigSetting.getInstance().setOneHandWidthResize(ratioWidth);
      ConfigSetting.getInstance().setOneHandHeightResize(ratioHeight);
      ConfigSetting.getInstance().setOneHandX((int) frame.left);
      ConfigSetting.getInstance().setOneHandY((int) frame.top);
    } else {
      ConfigSetting.getInstance().setLandscapeWidthRatio(ratioWidth);
      ConfigSetting.getInstance().setLandscapeHeightRatio(ratioHeight);
      ConfigSetting.getInstance().setLandscapeLeft((int) frame.left);
      ConfigSetting.getInstance().setLandscapeTop((int) frame.top);
    }
    KeyboardLayoutState.sizeChanged = true;
    ConfigSetting.getInstance().commit(1);
    ToolboardManager.refresh();
    skinHost.getKeyboardWindow().update();
    skinHost.getOneHandManager().refreshLayout();
    initLayout();
    loadRect();
    invalidate();
  }

  /**
   * Public: saves only the frame's position for the current orientation and commits, without
   * touching the ratios or refreshing any layout.
   */
  public void savePosition() {
    int orentation = context.getResources().getConfiguration().orientation;
    if (orentation == Configuration.ORIENTATION_PORTRAIT) {
      ConfigSetting.getInstance().setOneHandX((int) frame.left);
      ConfigSetting.getInstance().setOneHandY((int) frame.top);
    } else {
      ConfigSetting.getInstance().setLandscapeLeft((int) frame.left);
      ConfigSetting.getInstance().setLandscapeTop((int) frame.top);
    }
    ConfigSetting.getInstance().commit(1);
  }
}
