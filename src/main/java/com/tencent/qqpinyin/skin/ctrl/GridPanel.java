/*
 * Lays out a pool of button children as a grid inside a panel rectangle and tracks which of them
 * is focused. applyConfig reads the cell size, gaps, margins, padding and layout mode, and
 * setPosition later rescales them. Both then call layoutItems, which fits whole cells into the
 * panel, and updateContentRect, which turns the result into the start and end bounds that
 * placeItemByMode checks. Each addItem or tryAddSlot places one button just after the previous
 * active one, reusing a pooled button at index itemCount or appending a new one. dispatchEvent and
 * handleCtrlMessage take integer codes that clear, grow, shrink or trim normalRect and move focus
 * while scrolling the grid view. onPaint draws the children that intersect the panel, plus
 * separator lines.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Rect;
import android.graphics.Typeface;

import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.debug.DebugLog;
import com.tencent.qqpinyin.skin.core.RectUtil;
import com.tencent.qqpinyin.skin.core.SkinTable;
import com.tencent.qqpinyin.skin.event.CenterPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.FontSource;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.interfaces.SkinRegistry;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextItem;
import com.tencent.qqpinyin.skin.xml.SkinConfigUtils;
import com.tencent.qqpinyin.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * itemSize, itemGap, itemMargin and baseBounds are first assigned in applyConfig, so it must run
 * before setPosition, applyInsets or any placement dereferences them.
 */
public class GridPanel extends PanelCtrl
{
  /**
   * The four content bounds are written by updateContentRect and read by placeItemByMode. Mode 3
   * also overwrites contentStartY for a forced first item.
   */
  private float contentStartX;
  private float contentStartY;
  private float contentEndX;
  private float contentEndY;
  /**
   * Cell size in pixels: cx is the width, cy the height. It is scaled in setPosition, rewritten by
   * layoutItems, and overrideItemWidth can replace cx for a while.
   */
  protected CenterPoint itemSize;
  protected CenterPoint itemGap;
  /**
   * Horizontal space kept on each side of an item's text inside its cell. The cx value is
   * subtracted twice wherever a text width is derived from a cell width.
   */
  protected CenterPoint itemMargin;
  /**
   * Handed to every bound button as its base rect in bindItem, and scaled together with the other
   * bounds in setPosition.
   */
  protected FloatRect baseBounds;
  /**
   * Name used to find this panel's mask rule in skinBank; it is also given to each newly created
   * button.
   */
  protected String skinKey;
  protected IQSCtrl focusedCtrl;
  /**
   * Inner width minus innerPadding on both sides, set by layoutItems. Layout modes 0, 1 and 4 size
   * and wrap cells against it.
   */
  protected int availableWidth;
  /**
   * Copy of normalRect taken at the end of layoutInParent; it stays null until that first call.
   */
  FloatRect lastLayout;
  protected FloatRect padding;
  /**
   * Selects the branch in placeItemByMode. applyConfig maps the align string to 0, 1 or 3; the
   * constructor starts at 1.
   */
  protected int layoutMode;
  /**
   * Set to -1 when no width is saved by overrideItemWidth.
   */
  protected int savedItemWidth;
  /**
   * Half of the space left over after whole cells and gaps, used to centre the grid. layoutItems
   * computes it and also reads the previous value.
   */
  protected CenterPoint innerPadding;
  /**
   * One cell plus one gap, multiplied by the row or column count. The grow and shrink codes in
   * dispatchEvent step normalRect in these units.
   */
  private float contentWidth;
  private float contentHeight;
  private float offsetX;
  private float offsetY;
  /**
   * Set to -1 until the first item placed in mode 0 measures it; dispatchEvent code 1021 resets
   * it.
   */
  private int overflowWidth;
  protected SkinItem skinNode;
  protected FontSource skinItem;
  protected Typeface typeface;
  private float scaleX;
  private float scaleY;
  private float fontScale;
  private final float sizeFactor = 0.99F;
  /**
   * Optional line controls drawn as separators around each child in onPaint; setArrows fills them.
   */
  LineCtrl arrowLeft = null;
  LineCtrl arrowRight = null;
  LineCtrl arrowUp = null;
  LineCtrl arrowDown = null;
  /**
   * Running sums of item widths that handleCtrlMessage keeps while focus walks along the row, used
   * to decide when to scroll the grid view.
   */
  private float scrollLeft = 0.0F;
  private float scrollRight = 0.0F;
  public boolean needsLayout = false;
  /**
   * One scratch rect reused for every separator line in onPaint.
   */
  FloatRect drawRect2 = new FloatRect();
  protected int ctrlCapacity;
  /**
   * The button pool. Entries from 0 to itemCount - 1 are the active items. poolCount counts pooled
   * buttons that can be reused: a slot at index itemCount is reused when poolCount exceeds
   * itemCount, otherwise a new button is appended.
   */
  protected List<IQSCtrl> items;
  protected int itemCount;
  protected int poolCount;

  public GridPanel(IQSCtrl paramIQSCtrl, SkinHost p2skinHost) {
    super(paramIQSCtrl, p2skinHost);
    this.padding = new FloatRect();
    // Layout mode 1 is the default until applyConfig or setLayoutMode changes it.
    this.layoutMode = 1;
    this.savedItemWidth = -1;
    this.innerPadding = new CenterPoint();
    this.contentWidth = 0.0F;
    this.contentHeight = 0.0F;
    this.offsetX = 0.0F;
    this.offsetY = 0.0F;
    this.overflowWidth = -1;
    this.skinNode = null;
    this.skinItem = null;
    this.typeface = null;
    this.scaleX = 1.0F;
    this.scaleY = 1.0F;
    this.fontScale = 1.0F;
    this.type = IQSCtrl.QSCtrlType.QS_CTRL_GRID.value;
    this.ctrlCapacity = 10;
    this.items = new ArrayList<>();
    this.itemCount = 0;
    this.poolCount = 0;
  }

  /**
   * Saves the current width so restoreItemWidth can put it back. A second call before a restore
   * saves the already overridden width.
   */
  public final void overrideItemWidth(int paramInt) {
    this.savedItemWidth = this.itemSize.cx;
    this.itemSize.cx = paramInt;
  }

  /**
   * Restores only a positive saved width, and always clears the marker, so a second restore leaves
   * the width unchanged.
   */
  public final void restoreItemWidth() {
    if (this.savedItemWidth > 0)
      this.itemSize.cx = this.savedItemWidth;
    this.savedItemWidth = -1;
  }

  public final void setLayoutMode(int paramInt) {
    // Only later placements use the new mode; items already placed keep their rects.
    this.layoutMode = paramInt;
  }

  public final float getScaleX() {
    return this.scaleX;
  }

  /**
   * The two arguments are x and y scale factors. Bounds, children, cell size and margins are
   * multiplied by them, and then the panel is laid out again.
   */
  @Override
  public final void setPosition(float paramFloat1, float paramFloat2) {
    this.scaleY = paramFloat2;
    scaleBounds(this.boundsC, paramFloat1, paramFloat2);
    for (int i = 0; i < this.ctrlCount; i++)
      this.children.get(i).setPosition(paramFloat1, paramFloat2);
    // The int casts truncate: a width of 50 scaled by 0.3 becomes 15, and a width of 2 scaled by
    // 0.3 becomes 0, which the next lines clamp to 1.
    this.itemSize.cx = (int)(this.itemSize.cx * paramFloat1);
    this.itemSize.cy = (int)(this.itemSize.cy * paramFloat2);
    this.itemSize.cx = this.itemSize.cx > 0 ? this.itemSize.cx : 1;
    this.itemSize.cy = this.itemSize.cy > 0 ? this.itemSize.cy : 1;
    this.itemMargin.cx = (int)(this.itemMargin.cx * paramFloat1);
    this.itemMargin.cy = (int)(this.itemMargin.cy * paramFloat2);
    scaleBounds(this.baseBounds, paramFloat1, paramFloat2);
    scaleBounds(this.lastLayout, paramFloat1, paramFloat2);
    // layoutInParent must come first: it copies the scaled boundsC into normalRect and drawRect,
    // which layoutItems then measures.
    layoutInParent();
    layoutItems();
  }

  /**
   * One vertical step, a cell plus a gap. Code 1046 counts how many steps fit in the width through
   * getStepWidth.
   */
  public final int getStepHeight() {
    return this.itemSize.cy + this.itemGap.cy;
  }

  public final int getStepWidth() {
    return this.itemSize.cx + this.itemGap.cx;
  }

  public final float getContentHeight() {
    return this.contentHeight;
  }

  public final float getContentWidth() {
    return this.contentWidth;
  }

  public final float getOffsetY() {
    return this.offsetY;
  }

  public final float getOffsetX() {
    return this.offsetX;
  }

  // Fits whole cells into the panel and centers the resulting grid.
  private void layoutItems() {
    // f1 and f2 are the inner width and height once the padding on both sides is removed.
    float f1 = this.drawRect.width - (this.padding.x + this.padding.width);
    float f2 = this.drawRect.height - (this.padding.y + this.padding.height);
    // A cell that with its gap is wider or taller than the panel shrinks to the inner size minus
    // one gap; afterwards both sides are floored at 10.
    if (this.itemSize.cx + this.itemGap.cx > this.drawRect.width)
      this.itemSize.cx = (int)(f1 - this.itemGap.cx);
    if (this.itemSize.cy + this.itemGap.cy > this.drawRect.height)
      this.itemSize.cy = (int)(f2 - this.itemGap.cy);
    if (this.itemSize.cx < 10)
      this.itemSize.cx = 10;
    if (this.itemSize.cy < 10)
      this.itemSize.cy = 10;
    // rows is how many current cells fit in the height; cy is then stretched so that rows cells,
    // their gaps and the old innerPadding fill it. Example: height 100, cy 30, gap 4, padding 0
    // gives rows 3, cy = (100 - 8) / 3 + 0.5 = 31, contentHeight 105.
    int rows = (int)(this.drawRect.height / this.itemSize.cy);
    this.itemSize.cy = (int)((this.drawRect.height - (rows - 1) * this.itemGap.cy - this.innerPadding.cy * 2) / rows + 0.5);
    this.contentHeight = (this.itemSize.cy + this.itemGap.cy) * rows;
    // offsetY changes only when the content is shorter than the panel; otherwise it keeps its
    // earlier value. The same holds for offsetX below.
    if (this.drawRect.height > this.contentHeight)
      this.offsetY = (this.drawRect.height - this.contentHeight) / 2.0F;
    // Same fitting for columns, but truncated rather than rounded. Example: width 320, cx 60, gap
    // 4 gives columns 5, cx = (320 - 16) / 5 = 60, contentWidth 320.
    int columns = (int)(this.drawRect.width / this.itemSize.cx);
    this.itemSize.cx = (int)((this.drawRect.width - (columns - 1) * this.itemGap.cx - this.innerPadding.cx * 2) / columns);
    this.contentWidth = (this.itemSize.cx + this.itemGap.cx) * columns;
    if (this.drawRect.width > this.contentWidth)
      this.offsetX = (this.drawRect.width - this.contentWidth) / 2.0F;
    // New innerPadding is half of what the inner size leaves after whole cells and gaps. With the
    // example above and no padding, (320 - 300 - 16) / 2 = 2. It is used by updateContentRect and
    // by the next layoutItems call.
    this.innerPadding.cx = ((int)f1 - this.itemSize.cx * columns - (columns - 1) * this.itemGap.cx) / 2;
    this.innerPadding.cy = (int)((f2 - this.itemSize.cy * rows - (rows - 1) * this.itemGap.cy) / 2.0F);
    this.availableWidth = (int)(f1 - this.innerPadding.cx - this.innerPadding.cx);
    updateContentRect();
  }

  /**
   * A null rect leaves the panel unchanged.
   */
  public final void applyInsets(Rect paramRect) {
    if (paramRect != null) {
      int[] arrayOfInt = AppUtils.getMirroredEdges(paramRect, this.skin);
      int i = arrayOfInt[0];
      int j = arrayOfInt[1];
      // Width is reduced only when both edges together take less than half the width; x always
      // moves by j. boundsC is changed in place, so repeated calls add up.
      if (i + j < this.boundsC.width / 2.0F) {
        this.boundsC.width -= (float)Math.max(0, i + j);
      }
      this.boundsC.x += j;
      // The adjusted bounds become both normalRect and drawRect; fonts are then reapplied and
      // cells fitted again to the new width.
      FloatRect.copy(this.normalRect, this.boundsC);
      FloatRect.copy(this.drawRect, this.boundsC);
      refreshSkin();
      layoutItems();
    }
  }

  /**
   * Returns the live drawRect, so a caller's edits change the panel itself.
   */
  @Override
  public final FloatRect getBrush()
  {
    return this.drawRect;
  }

  @Override
  public final FloatRect getFontBrush()
  {
    return this.normalRect;
  }

  /**
   * Shrinks normalRect back to drawRect's size and moves both rects to the origin before the
   * content bounds are recomputed.
   */
  public final void clearLayout() {
    this.normalRect.width = this.drawRect.width;
    this.normalRect.height = this.drawRect.height;
    this.drawRect.x = 0.0F;
    this.drawRect.y = 0.0F;
    this.normalRect.x = 0.0F;
    this.normalRect.y = 0.0F;
    // Children re-run layoutInParent so they follow the moved origin.
    for (int i = 0; i < this.ctrlCount; i++)
      this.children.get(i).layoutInParent();
    updateContentRect();
  }

  /**
   * Unlike clearLayout, this keeps normalRect's size and does not recompute the content bounds.
   */
  public final void prepareLayout()
  {
    // normalRect is created from boundsC only on first use; afterwards just its origin is reset.
    if (this.normalRect == null) {
      this.normalRect = new FloatRect(this.boundsC);
    } else {
      this.normalRect.x = 0.0F;
      this.normalRect.y = 0.0F;
    }
    this.drawRect.x = 0.0F;
    this.drawRect.y = 0.0F;
    for (int i = 0; i < this.ctrlCount; i++)
      this.children.get(i).layoutInParent();
  }

  /**
   * Places normalRect inside the parent's content rect. A panel as wide as the parent or wider
   * snaps to the parent's width. A narrower one shifts right by 0.5 when the width difference is
   * even; when it is odd, it shifts by 1 and loses 1 in width. Example: parent 100, own 97 gives x
   * + 1 and width 96.
   */
  @Override
  public final void layoutInParent()
  {
    FloatRect.copy(this.normalRect, this.boundsC);
    if ((this.parent != null) && (this.parent.getContentRect() != null)) {
      FloatRect parentRect = this.parent.getContentRect();
      this.normalRect.x += parentRect.x;
      this.normalRect.y += parentRect.y;
      int widthDiff = (int)parentRect.width - (int)this.normalRect.width;
      if (widthDiff <= 0) {
        this.normalRect.x = parentRect.x;
        this.normalRect.width = parentRect.width;
      }
      else if (widthDiff % 2 == 0)
        this.normalRect.x += 0.5F;
      else {
        this.normalRect.x += 1.0F;
        this.normalRect.width -= 1.0F;
      }

      // Height is only snapped when it does not fit; a shorter panel keeps its height and is not
      // centred vertically.
      if ((int)parentRect.height - (int)this.normalRect.height <= 0) {
        this.normalRect.y = parentRect.y;
        this.normalRect.height = parentRect.height;
      }
    }

    // drawRect keeps boundsC in local coordinates, without the parent offset applied to
    // normalRect.
    FloatRect.copy(this.drawRect, this.boundsC);

    // Drop pooled items that no longer fit inside the panel.
    for (int i = this.items.size() - 1; i >= 0; i--) {
      FloatRect itemRect = this.items.get(i).getContentRect();
      if (!(itemRect.width + itemRect.x > this.normalRect.x + this.normalRect.width))
        break;
      this.items.remove(i);
    }

    // Counts are brought back in line with the trimmed list so later index lookups stay in range.
    this.poolCount = this.items.size();
    if (this.itemCount > this.poolCount)
      this.itemCount = this.poolCount;

    if (this.lastLayout == null) {
      this.lastLayout = new FloatRect(this.normalRect);
    }
    else
      FloatRect.copy(this.lastLayout, this.normalRect);
  }

  public final FloatRect getLastLayout()
  {
    return this.lastLayout;
  }

  @Override
  public final void release()
  {
    // getLastLayout returns null after this call until layoutInParent runs again.
    super.release();
    // getLastLayout returns null after release until layoutInParent runs again.
    this.lastLayout = null;
  }

  /**
   * Must run after any change to normalRect or the padding, because placement reads only these
   * cached values. Example: width 320, padding 0, innerPadding 2, gap 4 gives startX 2 and endX
   * 320 - 2 - 0 - 4 = 314.
   */
  protected final void updateContentRect() {
    this.contentStartX = (this.padding.x + this.innerPadding.cx);
    this.contentStartY = (this.padding.y + this.innerPadding.cy);
    this.contentEndX = (this.normalRect.width - this.innerPadding.cx - this.padding.width - this.itemGap.cx);
    this.contentEndY = (this.normalRect.height - this.innerPadding.cy - this.padding.height - this.itemGap.cy);
  }

  /**
   * Only message 1025 is handled here; any other code goes to the superclass. Integer 1040 and
   * 1041 move focus forward and back, an IQSCtrl focuses that control, and null focuses by index.
   * The result is the new index, -1 when nothing moves, or -2 for an empty grid.
   */
  @Override
  public int handleCtrlMessage(int paramInt, Object paramObject1, Object paramObject2)
  {
    int i;
    switch (paramInt) {
    case 1025:
      i = -1;
      if (paramObject1 instanceof Integer) {
        switch (((Integer)paramObject1).intValue()) {
        case 1040: {
          int focused = indexOfFocused();
          // With nothing focused, focus goes to the first item and both scroll sums restart at its
          // width. indexOfFocused returns -2 for an empty grid, so items.get(0) is reached only
          // when there are items.
          if (focused == -1) {
            if (this.focusedCtrl != null)
              this.focusedCtrl.isFlagSet(8388608);
            this.focusedCtrl = this.items.get(0);
            this.focusedCtrl.isFlagSet(8454144);
            this.scrollLeft = this.focusedCtrl.getBounds().width;
            this.scrollRight = this.focusedCtrl.getBounds().width;
            i = 0;
            break;
          }
          if (focused == -2) {
            i = -2;
            break;
          }
          // At the last item, moving forward returns -1 and leaves focus where it is.
          if (focused == this.itemCount - 1) {
            i = -1;
            break;
          }
          i = focused + 1;
          IQSCtrl nextCtrl = this.items.get(i);
          if (this.focusedCtrl != null)
            this.focusedCtrl.isFlagSet(8388608);
          this.focusedCtrl = nextCtrl;
          this.focusedCtrl.isFlagSet(8454144);
          // Scroll only while no hardware keyboard is exposed.
          if (this.skin.getRenderContext().getContext().getResources().getConfiguration().hardKeyboardHidden != 1) {
            // Both sums grow by the new item's width. The view scrolls when the last item is
            // reached or when scrollLeft plus 1.2 widths would pass the container width. Example:
            // container 300, scrollLeft 260, width 40 gives 308 > 300, so it scrolls by the
            // previously focused item's width, which is then taken off scrollLeft.
            float f2 = nextCtrl.getBounds().width;
            this.scrollLeft += f2;
            this.scrollRight += f2;
            HorizontalScrollGridView scrollView = this.skin.getViewManager().getScrollGridView();
            if (i + 1 == this.itemCount)
              scrollView.scrollToEnd();
            if ((i + 1 == this.itemCount) || (this.scrollLeft + f2 * 1.2 > this.skin.getViewManager().getContainerView().getWidth())) {
              scrollView.scrollItems(this.scrollRight, this.scrollLeft, (int)this.items.get(focused).getBounds().width, i + 1 == this.itemCount);
              this.scrollLeft -= this.items.get(focused).getBounds().width;
            }
          }
          break;
        }
        case 1041: {
          int focused = indexOfFocused();
          if (focused == -1) {
            if (this.focusedCtrl != null)
              this.focusedCtrl.isFlagSet(8388608);
            this.focusedCtrl = this.items.get(0);
            this.focusedCtrl.isFlagSet(8454144);
            this.scrollLeft = this.focusedCtrl.getBounds().width;
            this.scrollRight = this.focusedCtrl.getBounds().width;
            i = 0;
            break;
          }
          if (focused == -2) {
            i = -2;
            break;
          }
          // At the first item, moving back resets both sums to its width and returns -1.
          if (focused == 0) {
            this.scrollLeft = this.focusedCtrl.getBounds().width;
            this.scrollRight = this.focusedCtrl.getBounds().width;
            i = -1;
            break;
          }
          i = focused - 1;
          IQSCtrl prevCtrl = this.items.get(i);
          if (this.skin.getRenderContext().getContext().getResources().getConfiguration().hardKeyboardHidden != 1) {
            HorizontalScrollGridView scrollView = this.skin.getViewManager().getScrollGridView();
            float f1 = this.items.get(focused).getBounds().width;
            float f2 = prevCtrl.getBounds().width;
            // Going back removes the width of the item being left. If less than 1.2 widths of the
            // previous item remain, the view scrolls back by that width, passed as a negative
            // value, and the width is added back.
            this.scrollRight -= f1;
            this.scrollLeft -= f1;
            if (this.scrollLeft < f2 * 1.2) {
              scrollView.scrollItems(this.scrollRight, this.scrollLeft, (int)-f2, false);
              this.scrollLeft += f2;
            }
          }

          // Here focus changes after scrolling, whereas the forward branch changes it before.
          if (this.focusedCtrl != null)
            this.focusedCtrl.isFlagSet(8388608);
          this.focusedCtrl = prevCtrl;
          this.focusedCtrl.isFlagSet(8454144);
          break;
        }
        default:
          break;
        }
        // An Integer argument ends here, so it never reaches the IQSCtrl or null branches below.
        break;
      }
      if (paramObject1 instanceof IQSCtrl) {
        if (this.focusedCtrl != null)
          this.focusedCtrl.isFlagSet(8388608);
        // Any control can be focused this way; one that is not among the active items gives -1.
        this.focusedCtrl = (IQSCtrl)paramObject1;
        this.focusedCtrl.isFlagSet(8454144);
        i = indexOfFocused();
        break;
      }
      // With a null argument, paramObject2 picks the index; a non-Integer picks item 0. An empty
      // grid or an out-of-range index returns -1.
      if (paramObject1 == null) {
        if (this.focusedCtrl != null)
          this.focusedCtrl.isFlagSet(8388608);
        if (this.itemCount > 0) {
          if (paramObject2 instanceof Integer) {
            i = ((Integer)paramObject2).intValue();
            if ((i >= 0) && (i < this.itemCount))
              this.focusedCtrl = this.items.get(i);
            else
              i = -1;
          }
          else {
            this.focusedCtrl = this.items.get(0);
            i = 0;
          }
          if (this.focusedCtrl != null)
            this.focusedCtrl.isFlagSet(8454144);
        }
      }
      break;
    default:
      i = super.handleCtrlMessage(paramInt, paramObject1, paramObject2);
      break;
    }
    return i;
  }

  /**
   * Pulls the given edge of normalRect in to meet the last active item's content rect. Example for
   * side 2: right edge 400, last item ending at 300, innerPadding 2, padding 0 gives f7 = 98 and
   * width 302. Sides 0 and 1 also move the origin. With no active items nothing changes.
   */
  private void trimToLast(int paramInt)
  {
    if (this.itemCount != 0) {
      FloatRect localFloatRect = this.items.get(this.itemCount - 1).getContentRect();

      switch (paramInt) {
      case 0: {
        // f1 is the right edge measured from contentStartX; the gap between it and the last item's
        // right edge is cut from the left. Example: x 0, width 400, start 2, item end 300 gives f4
        // = 98, x 98, width 302.
        float f1 = this.normalRect.x + this.normalRect.width - this.contentStartX;
        float f4 = f1 - (localFloatRect.width + localFloatRect.x);
        this.normalRect.x += f4;
        this.normalRect.width -= f4;
        break;
      }
      case 1: {
        float f2 = this.normalRect.y + this.normalRect.height - this.contentStartY;
        float f6 = f2 - (localFloatRect.height + localFloatRect.y);
        this.normalRect.y += f6;
        this.normalRect.height -= f6;
        break;
      }
      case 2: {
        float f10 = this.normalRect.x + this.normalRect.width;
        float f7 = f10 - (localFloatRect.width + localFloatRect.x) - this.innerPadding.cx - this.padding.width;
        this.normalRect.width -= f7;
        break;
      }
      case 3: {
        float f9 = this.normalRect.y + this.normalRect.height;
        float f8 = f9 - (localFloatRect.height + localFloatRect.y) - this.innerPadding.cy - this.padding.height;
        this.normalRect.height -= f8;
        break;
      }
      default:
        break;
      }
    }
  }

  /**
   * First side codes 0 to 3 to the matching case; any other code returns without recomputing the
   * content bounds. k counts the whole content widths by which normalRect already exceeds
   * drawRect, and paramInt2 more are added. Dividing by 0.99 lets a value just under a whole
   * multiple count as that multiple.
   */
  private void alignEdge(int paramInt1, int paramInt2)
  {
    switch (paramInt1) {
    case 0: {
      // Example: drawRect width 320, contentWidth 320, normalRect width 955: 635 / 320 / 0.99 =
      // 2.004, so k = 2, and with paramInt2 = 1 the width becomes 3 * 320 + 320 = 1280. Side 0
      // then moves x left by 960 so the right edge stays where drawRect's is.
      int k = (int)((this.normalRect.width - this.drawRect.width) / this.contentWidth / 0.99F);
      this.normalRect.width = (k + paramInt2) * this.contentWidth + this.drawRect.width;
      this.normalRect.x = this.drawRect.x - (this.normalRect.width - this.drawRect.width);
      break;
    }
    case 1: {
      int i = (int)((this.normalRect.height - this.drawRect.height) / this.contentHeight / 0.99F);
      this.normalRect.height = (i + paramInt2) * this.contentHeight + this.drawRect.height;
      this.normalRect.y = this.drawRect.y - (this.normalRect.height - this.drawRect.height);
      break;
    }
    case 2: {
      int n = (int)((this.normalRect.width - this.drawRect.width) / this.contentWidth / 0.99F);
      this.normalRect.width = (n + paramInt2) * this.contentWidth + this.drawRect.width + 0.0F;
      break;
    }
    case 3: {
      int extraRows = (int)((this.normalRect.height - this.drawRect.height) / this.contentHeight / 0.99F);
      this.normalRect.height = (extraRows + paramInt2) * this.contentHeight + this.drawRect.height + 0.0F;
      break;
    }
    default:
      return;
    }

    updateContentRect();
  }

  /**
   * paramInt2 is the event code and paramInt3 its argument. The result is 1 when the event was
   * handled and 0 otherwise. Code 1046 is the exception and returns the step count it removed;
   * unknown codes go to the superclass.
   */
  @Override
  public final int dispatchEvent(int paramInt1, int paramInt2, int paramInt3, Object paramObject)
  {
    int i = 0;
    dispatch:
    switch (paramInt2) {
    case 1020:
      // paramInt3 is passed to addItem as the offset; a value of 100 makes a mode-3 first item use
      // a fixed top and gap.
      if (addItem(paramObject, paramInt3)) {
        i = 1;
      }
      break;
    case 1021:
      // Pooled buttons are disabled and released but stay in items for reuse. With argument 100
      // the children are also removed and poolCount drops to 0.
      for (int k = 0; k < this.items.size(); k++) {
        this.items.get(k).setEnabled(false);
        this.items.get(k).releaseLayout();
      }

      if ((100 == paramInt3) && (this.children != null)) {
        clearCtrls();
        this.poolCount = 0;
      }

      this.overflowWidth = -1;
      this.normalRect.width = this.drawRect.width;
      this.normalRect.height = this.drawRect.height;
      this.itemCount = 0;
      if (this.focusedCtrl != null) {
        this.focusedCtrl.isFlagSet(8388608);
        this.focusedCtrl = null;
      }
      updateContentRect();
      i = 1;
      break;
    case 1022:
      isFocused();
      i = 1;
      break;
    case 1023:
      // Fills the rest of the grid with empty slots: first the remainder of the last row, then
      // further rows that copy the last row's widths.
      if (this.itemCount != 0) {
        // Find the first item of the last row.
        int lastRowStart = this.itemCount - 1;
        while (true) {
          if (lastRowStart < 0) {
            lastRowStart = 0;
            break;
          }
          if (this.items.get(lastRowStart).getBounds().x <= this.innerPadding.cx + this.padding.x)
            break;
          lastRowStart--;
        }

        float f6;
        // Each remainder slot is at most as wide as the last item, minus both margins; the loop
        // stops when less than one cell width remains or a slot cannot be placed. Example: width
        // 320, last item at x 200 with width 60, gap 4, innerPadding 2: f6 = 320 - 266 = 54 < 60,
        // so nothing is added.
        do {
          FloatRect lastBounds = this.items.get(this.itemCount - 1).getBounds();
          f6 = this.normalRect.width - (lastBounds.x + lastBounds.width + this.itemGap.cx + this.innerPadding.cx + this.padding.width);
          if (f6 < this.itemSize.cx)
            break;
          if (f6 > lastBounds.width)
            f6 = lastBounds.width;
        } while (tryAddSlot((int)(f6 - this.itemMargin.cx - this.itemMargin.cx)));

        // Repeat the widths of the last row until no slot fits anymore.
        int lastRowCount = this.itemCount - lastRowStart;
        // lastRowStart was fixed before the remainder loop, so the slots just added count as part
        // of the pattern.
        float[] lastRowWidths = new float[lastRowCount];
        for (int col = 0; col < lastRowCount; col++) {
          lastRowWidths[col] = this.items.get(lastRowStart + col).getBounds().width - this.itemMargin.cx - this.itemMargin.cx;
        }

        boolean fitted = true;
        // Stops at the first slot that placeItemByMode rejects; that can end a row partway through
        // the pattern.
        while (fitted) {
          for (int col = 0; col < lastRowCount; col++) {
            fitted = tryAddSlot((int)lastRowWidths[col]);
            if (!fitted)
              break;
          }
        }
        i = 1;
      }
      break;
    case 1024:
      // Argument -1 disables the last active item. Either way itemCount is unchanged; only the
      // enabled state moves.
      if (paramInt3 == -1) {
        if ((this.items.size() > 0) && (this.itemCount > 0)) {
          this.items.get(this.itemCount - 1).setEnabled(false);
          i = 1;
        }
        break;
      }
      if ((paramInt3 >= 0) && (paramInt3 <= this.itemCount) && (paramInt3 < this.items.size())) {
        this.items.get(paramInt3).setEnabled(false);
        i = 1;
      }
      break;
    case 1025:
      // An index in the pool focuses that button and restarts the scroll sums at its width; any
      // other index clears focus.
      if ((paramInt3 < this.items.size()) && (paramInt3 >= 0)) {
        if (this.focusedCtrl != null)
          this.focusedCtrl.isFlagSet(8388608);
        this.focusedCtrl = this.items.get(paramInt3);
        this.focusedCtrl.isFlagSet(8454144);
        this.scrollLeft = this.focusedCtrl.getBounds().width;
        this.scrollRight = this.focusedCtrl.getBounds().width;
      }
      else {
        this.focusedCtrl = null;
      }
      i = 1;
      break;
    case 1026:
      // paramObject must be an Integer side code.
      alignEdge(((Integer)paramObject).intValue(), paramInt3);
      i = 1;
      break;
    case 1027:
      // Shrinks normalRect from the given side by paramInt3 whole content widths or heights; sides
      // 0 and 1 also move the origin. An unknown side leaves the whole switch and returns 0.
      switch (((Integer)paramObject).intValue()) {
      case 0:
        this.normalRect.x += this.contentWidth * paramInt3;
        this.normalRect.width -= this.contentWidth * paramInt3;
        break;
      case 1:
        this.normalRect.y += this.contentHeight * paramInt3;
        this.normalRect.height -= this.contentHeight * paramInt3;
        break;
      case 2:
        this.normalRect.width -= this.contentWidth * paramInt3;
        break;
      case 3:
        this.normalRect.height -= this.contentHeight * paramInt3;
        break;
      default:
        break dispatch;
      }
      updateContentRect();
      i = 1;
      break;
    case 1028:
      // Releases and drops every child and item, resets the counters and capacity, and lays out
      // again.
      if (this.children != null) {
        for (int m = 0; m < this.ctrlCount; m++) {
          this.children.get(m).release();
        }
        this.children.clear();
        this.ctrlTotal = 0;
        this.ctrlCount = 0;
      }
      if (this.items != null) {
        this.items.clear();
      }
      this.ctrlCapacity = 10;
      this.itemCount = 0;
      this.poolCount = 0;
      this.focusedCtrl = null;
      layoutInParent();
      updateContentRect();
      i = 1;
      break;
    case 1029:
      // Grows normalRect by half content steps per count; sides 0 and 1 also move the origin
      // outward.
      switch (((Integer)paramObject).intValue()) {
      case 0:
        this.normalRect.x -= this.contentWidth / 2.0F * paramInt3;
        this.normalRect.width += this.contentWidth / 2.0F * paramInt3;
        break;
      case 1:
        this.normalRect.y -= this.contentHeight / 2.0F * paramInt3;
        this.normalRect.height += this.contentHeight / 2.0F * paramInt3;
        break;
      case 2:
        this.normalRect.width += this.contentWidth / 2.0F * paramInt3;
        break;
      case 3:
        this.normalRect.height += this.contentHeight / 2.0F * paramInt3;
        break;
      default:
        break dispatch;
      }
      updateContentRect();
      i = 1;
      break;
    case 1030:
      // Side 3 adds one pixel of height; sides 0 to 2 only recompute the content bounds.
      switch (((Integer)paramObject).intValue()) {
      case 0:
      case 1:
      case 2:
        break;
      case 3:
        this.normalRect.height += 1.0F;
        break;
      default:
        break dispatch;
      }
      updateContentRect();
      i = 1;
      break;
    case 1031:
      // Grows the edge by one content step and tries to add the item. On failure it grows once
      // more and tries once more. Either way the edge is then trimmed back to the last active
      // item.
      alignEdge(paramInt3, 1);
      if (!addItem(paramObject, 0)) {
        alignEdge(paramInt3, 1);
        addItem(paramObject, 0);
      }

      trimToLast(paramInt3);
      updateContentRect();
      i = 1;
      break;
    case 1032:
      // paramObject must be a numeric String; Float.valueOf throws NumberFormatException
      // otherwise.
      setFontScale(Float.valueOf((String)paramObject).floatValue());
      i = 1;
      break;
    case 1033:
      trimToLast(paramInt3);
      updateContentRect();
      i = 1;
      break;
    case 1042:
      // i doubles as the loop counter here before it is set to the result.
      for (; i < this.items.size(); i++) {
        this.items.get(i).isFlagSet(8388608);
      }
      i = 1;
      break;
    case 1046:
      // For side 2 the result is how many steps fit in the width minus the active count, and the
      // width loses that many steps. Example: width 320, step 64, three items: i = 5 - 3 = 2 and
      // the width becomes 192. Any other side returns 0.
      switch (((Integer)paramObject).intValue()) {
      case 2:
        i = (int)this.normalRect.width / getStepWidth() - this.itemCount;
        this.normalRect.width -= (float)(getStepWidth() * i);
        break;
      default:
        break;
      }
      break;
    default:
      i = super.dispatchEvent(paramInt1, paramInt2, paramInt3, paramObject);
      break;
    }
    return i;
  }

  /**
   * Covers every pooled button, including inactive ones.
   */
  public final void clearStates(){
    for (IQSCtrl localIQSCtrl : this.items) {
      localIQSCtrl.isFlagSet(8388608);
    }
  }

  /**
   * Places an unbound slot of the given text width at the next index. On success its handler is
   * cleared, its text id is set to -1 and it becomes active. On failure a newly created button
   * stays in the pool with poolCount raised, so the next call reuses it.
   */
  protected boolean tryAddSlot(int width){
    int itemIndex = this.itemCount;
    IQSCtrl ctrl;
    if (this.poolCount <= this.itemCount)
    {
      SingleButtonCtrl localQSSingleButtonCtrl = new SingleButtonCtrl(this, this.skin);
      localQSSingleButtonCtrl.setOffset(0, 0);
      this.items.add(localQSSingleButtonCtrl);
      ctrl = this.items.get(this.itemCount);
      addChild(ctrl);
      ctrl.setName(this.skinKey);
      ctrl.setHandler(this);
      this.poolCount += 1;
    }
    else
    {
      ctrl = this.items.get(this.itemCount);
    }
    boolean result;
    if (!placeItemByMode(new CenterPoint(width, this.itemSize.cy), false)){
      result = false;
    }else{
      ctrl.setHandler((ControlCallback) null);
      clearItemWidth(ctrl);
      ctrl.setEnabled(true);
      this.itemCount += 1;
      result = true;
    }

    return result;
  }

  public final int getItemCount()
  {
    return this.itemCount;
  }

  /**
   * The item is bound to the slot before it is measured and placed. When placement fails the slot
   * stays bound but inactive and itemCount is unchanged, so the next call rebinds the same slot.
   */
  public boolean addItem(Object item, int offset)
  {
    boolean flag = false;
    IQSCtrl slot;
    if (poolCount <= itemCount)
    {
      SingleButtonCtrl newSlot = new SingleButtonCtrl(this, skin);
      newSlot.setOffset(0, 0);
      items.add(newSlot);
      slot = items.get(itemCount);
      addChild(slot);
      slot.setName(skinKey);
      slot.setHandler(this);
      poolCount++;
    } else
    {
      slot = items.get(itemCount);
    }
    bindItem(item);
    boolean forceWide = 100 == offset;
    CenterPoint sizeOfItem = measureItem(item);
    if (placeItemByMode(sizeOfItem, forceWide))
    {
      slot.setEnabled(true);
      itemCount++;
      flag = true;
    }
    return flag;
  }

  public final int getOverflowWidth()
  {
    return this.overflowWidth;
  }

  /**
   * Computes the rect for the item at index itemCount from the previous active item's bounds, then
   * calls layoutItemAt. It returns false without placing when no row or column is left.
   * paramBoolean is read only in mode 3.
   */
  public final boolean placeItemByMode(CenterPoint paramCenterPoint, boolean paramBoolean)
  {
    switch (this.layoutMode) {
    case 0: {
      // Mode 0: the cell is the text width plus both margins, but never less than one cell width.
      int cellWidth = paramCenterPoint.cx + this.itemMargin.cx + this.itemMargin.cx;
      if (cellWidth < this.itemSize.cx) cellWidth = this.itemSize.cx;

      // Only the first placement after a reset measures the overflow. A first cell wider than
      // availableWidth widens normalRect by the difference, once.
      if (this.overflowWidth < 0)
      {
        if (cellWidth > this.availableWidth)
        {
          this.overflowWidth = cellWidth - this.availableWidth;
          this.normalRect.width += (float)this.overflowWidth;
        }
        else
        {
          this.overflowWidth = 0;
        }
      }

      // With no items yet, a zero-width rect at the content start stands in for the previous item,
      // so the first cell begins at contentStartX.
      FloatRect lastBounds = this.itemCount > 0 ? this.items.get(this.itemCount - 1).getBounds() : new FloatRect(this.contentStartX, this.contentStartY, 0.0F, this.itemSize.cy);

      FloatRect cellRect = new FloatRect(0.0F, 0.0F, cellWidth, this.itemSize.cy);
      float f9 = lastBounds.x + lastBounds.width;
      if (this.itemCount == 0)
      {
        cellRect.x = f9;
        cellRect.y = lastBounds.y;
      }
      else if (this.contentEndX - cellWidth - f9 >= 0.0F)
      {
        cellRect.x = this.itemGap.cx + f9;
        cellRect.y = lastBounds.y;
      }
      else
      {
        float f7 = lastBounds.height + lastBounds.y;
        if (this.contentEndY - f7 < this.itemSize.cy / 2) {
          return false;
        }
        cellRect.x = this.padding.x + this.innerPadding.cx;
        cellRect.y = f7 + this.itemGap.cy;
      }
      layoutItemAt(cellRect, paramCenterPoint);
      return true;
    }
    // Mode 1 starts a new row once the previous item reaches within 5 pixels of availableWidth;
    // items later in the row copy the previous item's width.
    case 1: {
      FloatRect lastBounds;
      boolean flag;
      int m;
      if (this.itemCount > 0) {
        lastBounds = this.items.get(this.itemCount - 1).getBounds();
        flag = lastBounds.x + lastBounds.width > this.availableWidth - 5;
      } else {
        lastBounds = new FloatRect(this.contentStartX, this.contentStartY, 0.0F, this.itemSize.cy);
        flag = true;
      }

      int k = paramCenterPoint.cx + this.itemMargin.cx + this.itemMargin.cx;
      if (k <= this.itemSize.cx) k = this.itemSize.cx;
      if (flag)
      {
        float f8 = lastBounds.y + lastBounds.height;
        if (this.contentEndY - f8 < this.itemSize.cy / 2) return false;

        // A new row is split into 1, 2, 4 or 8 equal columns.
        int fitCount = this.availableWidth / k;
        int columns;
        if (fitCount < 2) {
          columns = 1;
        } else if (fitCount < 4) {
          columns = 2;
        } else if (fitCount < 8) {
          columns = 4;
        } else {
          columns = 8;
        }
        m = (this.availableWidth - this.itemGap.cx * (columns - 1)) / columns;
      } else {
        m = (int)lastBounds.width;
      }
      FloatRect localFloatRect = new FloatRect(0.0F, 0.0F, m, this.itemSize.cy);
      if (flag)
      {
        localFloatRect.x = this.contentStartX;
        localFloatRect.y = ((this.itemCount == 0 ? 0.0F : lastBounds.height) + lastBounds.y + this.itemGap.cy);
      } else {
        localFloatRect.x = (lastBounds.x + lastBounds.width + this.itemGap.cx);
        localFloatRect.y = lastBounds.y;
      }
      layoutItemAt(localFloatRect, paramCenterPoint);
      return true;
    }
    // Mode 3 uses fixed cells filled column by column: down while room remains for another cell of
    // the previous height, then to the top of the next column if at least half a cell width is
    // left.
    case 3: {
      FloatRect localFloatRect = new FloatRect(0.0F, 0.0F, this.itemSize.cx, this.itemSize.cy);
      FloatRect lastBounds;
      if (this.itemCount > 0) {
        lastBounds = this.items.get(this.itemCount - 1).getBounds();
      } else {
        // A forced first item pins contentStartY to 1 and itemGap.cy to 2. The gap change persists
        // for every later layout.
        if (paramBoolean)
        {
          this.contentStartY = 1.0F;
          this.itemGap.cy = 2;
        }
        lastBounds = new FloatRect(this.contentStartX, this.contentStartY - this.itemGap.cy, 0.0F, 0.0F);
      }
      if (this.contentEndY - (lastBounds.y + lastBounds.height) - lastBounds.height >= 0.0F)
      {
        localFloatRect.y = (lastBounds.y + lastBounds.height + this.itemGap.cy);
        localFloatRect.x = lastBounds.x;
      }
      else
      {
        float f6 = lastBounds.x + lastBounds.width;
        if (this.contentEndX - f6 < this.itemSize.cx / 2) {
          return false;
        }
        localFloatRect.y = this.contentStartY;
        localFloatRect.x = (lastBounds.width + lastBounds.x + this.itemGap.cx);
      }
      layoutItemAt(localFloatRect, paramCenterPoint);
      return true;
    }
    // Mode 4 wraps like mode 0 but with a fixed cell width, capped at availableWidth, whatever the
    // text width.
    case 4: {
      int j = this.itemSize.cx;
      if (j > this.availableWidth) j = this.availableWidth;
      FloatRect lastBounds = this.itemCount > 0 ? this.items.get(this.itemCount - 1).getBounds() : new FloatRect(this.contentStartX, this.contentStartY, 0.0F, this.itemSize.cy);

      FloatRect cellRect = new FloatRect(0.0F, 0.0F, j, this.itemSize.cy);
      float f9 = lastBounds.x + lastBounds.width;
      if (this.itemCount == 0)
      {
        cellRect.x = f9;
        cellRect.y = lastBounds.y;
      }
      else if (this.contentEndX - j - f9 >= 0.0F)
      {
        cellRect.x = (this.itemGap.cx + f9);
        cellRect.y = lastBounds.y;
      }
      else
      {
        float f10 = lastBounds.height + lastBounds.y;
        if (this.contentEndY - f10 < this.itemSize.cy / 2) return false;

        cellRect.x = this.padding.x + this.innerPadding.cx;
        cellRect.y = (f10 + this.itemGap.cy);
      }
      layoutItemAt(cellRect, paramCenterPoint);
      return true;
    }
    default: {
      FloatRect localFloatRect = new FloatRect(0.0F, 0.0F, this.itemSize.cx, this.itemSize.cy);
      FloatRect lastBounds;
      if (this.itemCount > 0)
        lastBounds = this.items.get(this.itemCount - 1).getBounds();
      else
        lastBounds = new FloatRect(this.contentStartX - this.itemGap.cx, this.contentStartY, 0.0F, 0.0F);
      if (this.contentEndX - (lastBounds.x + lastBounds.width) - lastBounds.width >= 0.0F)
      {
        localFloatRect.x = (lastBounds.x + lastBounds.width + this.itemGap.cx);
        localFloatRect.y = lastBounds.y;
      }
      else
      {
        float f4 = lastBounds.y + lastBounds.height;
        if (this.contentEndY - f4 < this.itemSize.cy / 2) {
          return false;
        }
        localFloatRect.x = this.contentStartX;
        localFloatRect.y = (lastBounds.height + lastBounds.y + this.itemGap.cy);
      }
      layoutItemAt(localFloatRect, paramCenterPoint);
      return true;
    }
    }
  }

  /**
   * paramObject must be an ItemGroup. The skin font is set first so the text is measured in the
   * style the buttons draw with.
   */
  protected CenterPoint measureItem(Object paramObject)
  {
    if (this.skinItem != null)
      this.canvas.setFont(this.skinItem, this.typeface);
    QSAbstractCtrl.ItemGroup localItemGroup = (QSAbstractCtrl.ItemGroup)paramObject;
    String str = this.skin.getCtrlManager().getStringTable().getString(localItemGroup.textId);
    return this.canvas.measureText(str, this.skinItem);
  }

  /**
   * Writes into the slot at index itemCount, so it must run before placeItemByMode, which lays out
   * that same slot.
   */
  protected void bindItem(Object paramObject)
  {
    QSAbstractCtrl.ItemGroup localItemGroup = (QSAbstractCtrl.ItemGroup)paramObject;
    SingleButtonCtrl button = (SingleButtonCtrl)this.items.get(this.itemCount);
    button.setBaseRect(this.baseBounds);
    button.setTextId(localItemGroup.textId);
    button.setContent(localItemGroup.content, localItemGroup.extra);
    button.setListener(this);
    button.tag = localItemGroup.tag;
  }

  /**
   * The text is centred in the cell, and vertically within the cell height using int division.
   * Text wider than the cell is scaled down. Example: cell 60, margins 4, text 80 gives scale 52 /
   * 80 = 0.65 and bounds at x 4, width 52. Text 40 gives x 10 at scale 1.
   */
  protected void layoutItemAt(FloatRect paramFloatRect, CenterPoint paramCenterPoint)
  {
    SingleButtonCtrl localQSSingleButtonCtrl = (SingleButtonCtrl)this.items.get(this.itemCount);
    localQSSingleButtonCtrl.setCtrlRect(paramFloatRect);

    float f1 = paramFloatRect.width - this.itemMargin.cx - this.itemMargin.cx;
    float f2 = (paramFloatRect.width - paramCenterPoint.cx) / 2.0F;
    float f3 = (this.itemSize.cy - paramCenterPoint.cy) / 2;

    // Text wider than the cell is scaled down to fit between the margins.
    if (f2 < 0.0F)
    {
      localQSSingleButtonCtrl.setTextScale(f1 / paramCenterPoint.cx);
      localQSSingleButtonCtrl.setBounds(this.itemMargin.cx, f3, f1, paramCenterPoint.cy);
    }
    else
    {
      localQSSingleButtonCtrl.setTextScale(1.0F);
      localQSSingleButtonCtrl.setBounds(f2, f3, paramCenterPoint.cx, paramCenterPoint.cy);
    }
  }

  /**
   * Sets the slot's text id to -1.
   */
  protected void clearItemWidth(IQSCtrl paramIQSCtrl)
  {
    ((SingleButtonCtrl)paramIQSCtrl).setTextId(-1);
  }

  /**
   * Returns the live content rect of the last active item, or null when none is active.
   */
  public final FloatRect getLastItemBounds()
  {
    if ((this.items != null) && (this.itemCount > 0) && (this.items.size() >= this.itemCount))
      return this.items.get(this.itemCount - 1).getContentRect();
    return null;
  }

  public final IQSCtrl getFocusedCtrl()
  {
    // An empty grid reports no focus even if focusedCtrl still holds a control.
    if ((this.itemCount > 0) && (this.focusedCtrl != null))
      return this.focusedCtrl;
    return null;
  }

  public final IQSCtrl getFirstItem()
  {
    if ((this.items != null) && (this.itemCount > 0))
      return this.items.get(0);
    return null;
  }

  // Returns the index of the focused item, -1 if none is focused, -2 if the grid is empty.
  public final int indexOfFocused()
  {
    // The search compares references and covers only active items, so focus on an inactive pooled
    // button reads as -1.
    if (this.itemCount <= 0)
      return -2;
    if (this.focusedCtrl != null) {
      for (int j = 0; j < this.itemCount; j++)
        if (this.focusedCtrl == this.items.get(j))
          return j;
    }
    return -1;
  }

  public final int getItemTotal()
  {
    return this.itemCount;
  }

  /**
   * Reads the panel geometry from the config. The align value "auto" and any unknown value give
   * mode 0, "fixedVertical" gives mode 3 and "8421" gives mode 1. It ends by copying the bounds
   * into both rects, applying fonts and fitting the cells.
   */
  public final void applyConfig(SkinTextItem paramSkinTextItem)
  {
    this.nameId = this.skin.getCtrlManager().getStringTable().getString(paramSkinTextItem.getName());
    this.name = paramSkinTextItem.getName();

    this.showFlags = (IQSCtrl.ShowCtrl.QS_PROP_SHOW.value | IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value);

    this.boundsC = paramSkinTextItem.getColor();

    this.itemSize = SkinConfigUtils.createSize(paramSkinTextItem.getLabels());
    this.itemGap = SkinConfigUtils.createSize(paramSkinTextItem.getValues());

    this.padding = new FloatRect(paramSkinTextItem.getPadding());
    this.itemMargin = SkinConfigUtils.createSize(paramSkinTextItem.getHints());

    this.baseBounds = paramSkinTextItem.getFontColor();

    String str = paramSkinTextItem.getAlign();
    int i;
    if ("auto".equals(str)) {
      i = 0;
    } else if ("fixedVertical".equals(str)) {
      i = 3;
    } else if ("8421".equals(str)) {
      i = 1;
    } else {
      i = 0;
    }
    this.layoutMode = i;

    this.skinKey = paramSkinTextItem.getFontName();

    setText(paramSkinTextItem.getText());
    cancelTimer();
    FloatRect.copy(this.normalRect, this.boundsC);
    FloatRect.copy(this.drawRect, this.boundsC);
    refreshSkin();
    layoutItems();
  }

  @Override
  public void onPaint(Object data, FloatRect bounds, IQSCanvas qsCanvas)
  {
    if ((bounds == null) || (qsCanvas == null))
    {
      return;
    }

    // The canvas is kept because measureItem draws on it later.
    this.canvas = qsCanvas;
    if (this.panelRect == null)
      this.panelRect = new Rect();
    setPanelRect(bounds);

    // The frame is drawn from the skin item named by the first entry of this panel's mask rule,
    // when that item is a SimpleCtrlInfo.
    SkinTable.MaskRule itemBank = this.skinBank.getItemByName(getName());
    if (itemBank != null)
    {
      SkinItem skinItem = this.skinBank.getItemAt(itemBank.masks[0][1]);
      if ((skinItem instanceof SimpleCtrlInfo)){
        SimpleCtrlInfo localQSSimpleBoxInfo = (SimpleCtrlInfo)skinItem;
        if (localQSSimpleBoxInfo != null)
        {
          int k = localQSSimpleBoxInfo.getCount();
          drawFrom(this.canvas, k);
        }
      }
      else
      {
        DebugLog.log("QSPanel.draw", "类型转换错误");
      }
    }

    int size = this.children.size();
    for (int i = 0; i < size; i++)
    {
      IQSCtrl child = this.children.get(i);
      // Every child's type is set from the floating keyboard's display type on each paint.
      child.setType(FloatingKeyboardController.getDisplayType());

      FloatRect localFloatRect = child.getContentRect();
      if (localFloatRect == null)
        continue;
      if (this.ctrlRect == null)
        this.ctrlRect = new Rect();
      if (this.tmpRect == null)
        this.tmpRect = new Rect();
      setCtrlRect(localFloatRect);

      // A child is drawn only when it is shown and its content rect intersects the panel, and it
      // is drawn with the clipped bounds.
      if (RectUtil.intersectRects(this.ctrlRect, this.panelRect, this.tmpRect) && child.isShown()) {
        if (this.drawBounds == null)
          this.drawBounds = new FloatRect();
        setDrawBounds(this.tmpRect);

        // Separator lines are drawn along the bottom and right edges of each cell.
        if (!(child instanceof GridPanel)) {
          child.drawItem(null, this.drawBounds, this.canvas);
          // The up and down lines go on the bottom edge and one pixel below it; the left and right
          // lines go on the right edge and one pixel to its right.
          if (this.arrowUp != null) {
            this.drawRect2.x = this.drawBounds.x;
            this.drawRect2.y = (this.drawBounds.y + this.drawBounds.height);
            this.drawRect2.width = this.drawBounds.width;
            this.drawRect2.height = 0.0F;
            this.arrowUp.drawItem(null, this.drawRect2, this.canvas);
          }
          if (this.arrowDown != null) {
            this.drawRect2.x = this.drawBounds.x;
            this.drawRect2.y = (this.drawBounds.y + this.drawBounds.height + 1.0F);
            this.drawRect2.width = this.drawBounds.width;
            this.drawRect2.height = 0.0F;
            this.arrowDown.drawItem(null, this.drawRect2, this.canvas);
          }
          if (this.arrowLeft != null) {
            this.drawRect2.x = (this.drawBounds.x + this.drawBounds.width);
            this.drawRect2.y = this.drawBounds.y;
            this.drawRect2.width = 0.0F;
            this.drawRect2.height = this.drawBounds.height;
            this.arrowLeft.drawItem(null, this.drawRect2, this.canvas);
          }

          if (this.arrowRight != null) {
            this.drawRect2.x = (this.drawBounds.x + this.drawBounds.width + 1.0F);
            this.drawRect2.y = this.drawBounds.y;
            this.drawRect2.width = 0.0F;
            this.drawRect2.height = this.drawBounds.height;
            this.arrowRight.drawItem(null, this.drawRect2, this.canvas);
          }
        }
      }

      // Children that are not shown still have render called on them.
      if (!child.isShown()){
        child.render(this.canvas);
      }
    }
  }

  public void onStateChanged(int paramInt)
  {
  }

  /**
   * Loads the font style and typeface for skinKey's first mask entry. This happens only when that
   * skin node's index is 528; its text id then picks the style. Without a mask rule nothing
   * changes.
   */
  public void cancelTimer()
  {
    SkinTable.MaskRule localMaskRule = this.skinBank.getItemByName(this.skinKey);
    if (localMaskRule == null)
      return;

    this.skinNode = this.skinBank.getItemAt(localMaskRule.masks[0][1]);
    if ((this.skinNode != null) && (this.skinNode.getIndex() == 528)) {
      if (this.skinNode != null) {
        SkinRegistry localFontLibExt = this.skin.getCtrlManager().getSkinRegistry();
        this.skinItem = localFontLibExt.getStyleAt(((ButtonItem)this.skinNode).getTextId());

        if (this.skinItem != null) {
          this.typeface = localFontLibExt.loadTypeface(this.skinItem.getName());
        }
      }
    }
  }

  /**
   * Reads the text id or the text offset, depending on the node's index, and returns -1 for any
   * other node. As a side effect it leaves skinNode pointing at that entry.
   */
  private int getSkinItemId(int paramInt){
    int itemValue = -1;
    this.skinNode = this.skinBank.getItemAt(paramInt);
    if (this.skinNode != null)
    {
      switch (this.skinNode.getIndex()) {
      case 528:
        itemValue = ((ButtonItem)this.skinNode).getTextId();
        break;
      case 544:
        itemValue = ((QSButtonState)this.skinNode).getTextOffset();
        break;
      }
    }

    return itemValue;
  }

  /**
   * Writes the value into the field that getSkinItemId reads for the same node type; other node
   * types are left alone.
   */
  private void setSkinItemValue(int paramInt1, int paramInt2){
    this.skinNode = this.skinBank.getItemAt(paramInt1);
    if (this.skinNode != null)
    {
      switch (this.skinNode.getIndex()) {
      case 528:
        ((ButtonItem)this.skinNode).setTextId(paramInt2);
        break;
      case 544:
        ((QSButtonState)this.skinNode).setTextOffset(paramInt2);
        break;
      }
    }
  }

  // Gives every referenced font style its own copy so that it can be scaled separately.
  private void refreshSkin(){
    // For each mask entry it finds the style id and sets the parent style's size to its descent.
    // The registry's text ascent for that parent style is then written back into the entry. The
    // map caches the value per id, so a repeated id reuses it. An id with no style leaves its
    // entry untouched.
    SkinTable.MaskRule localMaskRule = this.skinBank.getItemByName(this.skinKey);
    if (localMaskRule != null)
    {
      HashMap<Integer, Integer> localHashMap = new HashMap<>();
      int[][] arrayOfInt = localMaskRule.masks;
      for (int i = 0; i < arrayOfInt.length; i++) {
        int j = getSkinItemId(arrayOfInt[i][1]);

        Integer cachedValue = localHashMap.get(j);
        if (cachedValue == null) {
          SkinRegistry localFontLibExt = this.skin.getCtrlManager().getSkinRegistry();

          FontSource style = localFontLibExt.getStyleAt(j);
          int k;
          if (style != null)
          {
            FontSource parentStyle = style.getParentStyle();
            parentStyle.setSize(parentStyle.getDescent() * 1.0F);

            k = localFontLibExt.getTextAscent(parentStyle);
          }
          else
          {
            k = -1;
          }

          if (k != -1) {
            setSkinItemValue(arrayOfInt[i][1], k);
            localHashMap.put(j, k);
          }
        }
        else
        {
          setSkinItemValue(arrayOfInt[i][1], cachedValue.intValue());
        }
      }
    }

    // Reloads skinItem and typeface so they reflect the values just written.
    cancelTimer();
  }

  /**
   * Each distinct style is resized once to its descent times the scale; for example a descent of
   * 20 at scale 1.2 gives size 24. The map marks ids already handled, so a style shared by several
   * entries is not scaled twice.
   */
  public void setFontScale(float paramFloat){
    if (this.fontScale == paramFloat) return;
    this.fontScale = paramFloat;

    SkinTable.MaskRule localMaskRule = this.skinBank.getItemByName(this.skinKey);

    SkinRegistry localFontLibExt = this.skin.getCtrlManager().getSkinRegistry();

    if (localMaskRule != null)
    {
      int[][] arrayOfInt = localMaskRule.masks;
      HashMap<Integer, Integer> localHashMap = new HashMap<>();
      for (int i = 0; i < arrayOfInt.length; i++) {
        int j = getSkinItemId(arrayOfInt[i][1]);

        if (localHashMap.get(j) == null) {
          FontSource localFontStyle = localFontLibExt.getStyleAt(j);
          if (localFontStyle != null)
            localFontStyle.setSize(localFontStyle.getDescent() * paramFloat);
        }
        localHashMap.put(j, 1);
      }
    }

    cancelTimer();
  }

  /**
   * Only LineCtrl arguments are kept; any other argument leaves the existing line in place.
   */
  public final void setArrows(IQSCtrl paramIQSCtrl1, IQSCtrl paramIQSCtrl2, IQSCtrl paramIQSCtrl3, IQSCtrl paramIQSCtrl4)
  {
    if ((paramIQSCtrl1 instanceof LineCtrl))
      this.arrowLeft = ((LineCtrl)paramIQSCtrl1);
    if ((paramIQSCtrl2 instanceof LineCtrl))
      this.arrowRight = ((LineCtrl)paramIQSCtrl2);
    if ((paramIQSCtrl3 instanceof LineCtrl))
      this.arrowUp = ((LineCtrl)paramIQSCtrl3);
    if ((paramIQSCtrl4 instanceof LineCtrl))
      this.arrowDown = ((LineCtrl)paramIQSCtrl4);
  }

  public int getActiveBounds() {
    return 0;
  }

  @Override
  public final List<IQSCtrl> getChildren()
  {
    return super.getChildren();
  }

  /**
   * Takes effect at the next font lookup; buttons already created keep the name they were given.
   */
  public final void setSkinKey(String paramString)
  {
    this.skinKey = paramString;
  }

  public final String getSkinKey()
  {
    return this.skinKey;
  }
}
