/*
 * Lays out candidate items in a grid inside a skin panel and handles focus moves over them.
 * applyStyle reads the cell size, spacing, padding, margin, border and layout mode from a Panel
 * style. layoutCells then fits whole cells into drawRect, and updateOffsets derives the start
 * point and the far limits from the result. Item controls are created on demand and reused from
 * fill to fill: event 1021 hides them, addItem binds a payload, measures its text and calls
 * placeItem, and placeItem picks one of five placement routines by layoutMode, each positioned
 * from the previous item. normalRect is the content rect that events 1026–1033 grow or shrink in
 * content units around the fixed drawRect. handleSelect moves focus and scrolls the horizontal
 * candidate view.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Rect;
import android.graphics.Typeface;

import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.log.DiagnosticHelper;
import com.tencent.qqpinyin.skin.data.api.Panel;
import com.tencent.qqpinyin.skin.loader.KeyboardUtils;
import com.tencent.qqpinyin.skin.geometry.CellSize;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl;
import com.tencent.qqpinyin.skin.impl.RectUtils;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.FontManager;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.TextStyle;
import com.tencent.qqpinyin.thirdfont.ThirdFontCtrl;
import com.tencent.qqpinyin.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridCtrl extends PanelCtrl{
	
	/**
	 * Set to 10 by the constructor and again by event 1028.
	 */
	protected int maxItems;
    /**
     * Item controls in placement order. Entries at or past itemCount were built for an earlier
     * fill and wait to be reused.
     */
    protected List<IQSCtrl> items;
    /**
     * Slots used by the current fill. Placement routines read the previous item's bounds at
     * itemCount - 1, and layoutItem and bindItem write to the slot at itemCount.
     */
    protected int itemCount;
    /**
     * Controls built so far. addItem and appendItem build a new one only when this has not passed
     * itemCount; otherwise they reuse items.get(itemCount).
     */
    protected int createdCount;
    /**
     * Point where the first cell starts, set by updateOffsets from padBox and inset.
     */
    private float originX, originY;
    
    private float maxX2, maxY2;
    /**
     * Name given to each new item, and the key looked up in styleSource for the text style and
     * font ids.
     */
    protected String styleKey;
    /**
     * spacing is the gap between neighbouring cells; margin is padding inside a cell, added on
     * both sides of the measured text width.
     */
    protected CellSize spacing,  margin;
    /**
     * Handed to every bound item through setSlideRect and scaled with the grid in setPosition.
     */
    protected FloatRect border;
    /**
     * Nominal cell size from the style. layoutCells rewrites it so that whole cells fill drawRect.
     */
    protected CellSize cellSize;
    /**
     * x and y are the leading padding and width and height the trailing padding, as layoutCells
     * and updateOffsets use them.
     */
    protected FloatRect padBox = new FloatRect();
    /**
     * Half of the space left over after whole cells are fitted, one share for each side.
     */
    protected CellSize inset = new CellSize();
    /**
     * contentWidth/contentHeight are the column and row pitch times their counts. adjustSize and
     * events 1027/1029 use them as the unit for growing or shrinking normalRect.
     */
    private float contentWidth = 0, contentHeight = 0, offsetX = 0, offsetY = 0;
    /**
     * -1 means no row placement has measured it since the last 1021 reset; tryPlaceRow then sets
     * it to 0 or to the overflow.
     */
    private int overflowWidth = -1;//记录当前单行候选超出页面的宽度
    public boolean thirdFont = false;
    /**
     * Scratch rect reused for every separator line that drawItem draws.
     */
    FloatRect tmpBounds = new FloatRect();
    
    /**
     * Keeps the old width in savedCellWidth so that isSingleCandMode can put it back. A second
     * call before that saves the width already changed.
     */
    public void setCellWidth(int width) {
    	savedCellWidth = cellSize.width;
    	cellSize.width = width;
    }
    
    /**
     * -1 means no width is saved.
     */
    protected int savedCellWidth = -1;
    
    /**
     * Restores the width saved by setCellWidth only when it is positive, then clears the saved
     * value. Without a prior save, cellSize is left as it is.
     */
    public void isSingleCandMode() {
    	if (savedCellWidth > 0) {
    		cellSize.width = savedCellWidth;
    	}
		savedCellWidth = -1;
	}

	/**
	 * Items start empty, and addItem builds them on demand. cellSize, spacing, margin and border
	 * stay unset until applyStyle runs.
	 */
	public GridCtrl(IQSCtrl parent, SkinComponents acx) {
        super(parent, acx);
        ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_GRID.value;
        maxItems = 10;
        items = new ArrayList<IQSCtrl>();
        itemCount = 0;
        createdCount = 0;        
    }

    /**
     * Chooses the placement routine in placeItem: 1 tryPlaceRight, 3 tryPlaceLeft, 0 tryPlaceRow,
     * 4 tryPlaceAuto, any other tryPlaceBelow.
     */
    protected int layoutMode = 1;
    
    public void setLayoutMode(int mode) {
        layoutMode = mode;
    }
    
    /**
     * scale2 is only ever assigned its initial 1, so this returns 1.
     */
    public float cancelPress() {
        return scale2;
    }
    
    /**
     * scaleY keeps the last vertical factor passed to setPosition.
     */
    private float scale2 = 1, scaleY = 1;
    
    @Override
    public void setPosition(float width, float height) {
    	// Scales the bounds, children, cell size, margin, border and prevBounds by the given
    	// factors, then lays out again; spacing is not scaled. The integer cell fields truncate: a
    	// width of 95 at factor 1.5 gives 142.
    	scaleY = height;
        scaleBounds(this.boundsC, width, height);
        
        for (int i = 0; i < ctrlNum; ++i) {
            ctrls.get(i).setPosition(width, height);
        }
        cellSize.width *= width;
        cellSize.height *= height;

        // A tiny or zero factor can truncate a cell to 0, so each dimension is kept at least 1.
        cellSize.width = cellSize.width > 0 ? cellSize.width : 1;
        cellSize.height = cellSize.height > 0 ? cellSize.height : 1;

        margin.width *= width;
        margin.height *= height;
        scaleBounds(this.border, width, height);
        scaleBounds(this.prevBounds, width, height);
        
        // layout copies the scaled boundsC into drawRect, which layoutCells then divides into
        // cells, so this order is needed.
        layout();
        layoutCells();
    }

    /**
     * Returns the cell height.
     */
    public int getSubPanels() {
        return cellSize.height;
    }

    /**
     * Row pitch: cell height plus vertical spacing.
     */
    public int pickBounds() {
        return cellSize.height +spacing.height;
    }

    /**
     * Column pitch, used by computeColumnShift to count whole columns.
     */
    public int getTotalWidth() {
        return cellSize.width +spacing.width;
    }
    
    public float getContentHeight() {
    	return contentHeight;
    }
    
    public float getContentWidth() {
    	return contentWidth;
    }
    
    public float getOffsetY() {
    	return offsetY;
    }
    
    public float getOffsetX() {
    	return offsetX;
    }
    
    public void layoutCells() {
        // Sizes the grid so whole cells fill drawRect. Cells are shrunk to fit the padded area
        // first and floored at 10, then rows and columns are counted. The cell size is then
        // stretched so that count fills the space exactly, and the leftover is split into insets.
        float maxLineWidth = drawRect.width - ( padBox.x + padBox.width);
        float maxLineHeight = drawRect.height - ( padBox.y + padBox.height);
        
        // A cell is shrunk only when one cell plus spacing overflows drawRect. It is then cut to
        // the padded extent minus one spacing.
        if (cellSize.width + spacing.width > drawRect.width) {
            cellSize.width =(int) (maxLineWidth - spacing.width); 
        }
        if (cellSize.height + spacing.height > drawRect.height) {
            cellSize.height =(int) (maxLineHeight - spacing.height); 
        }
        
        if (cellSize.width < 10) cellSize.width = 10;
        if (cellSize.height < 10) cellSize.height = 10;      
        
        // Row count comes from the shrunk cell, and the height is then stretched so that the rows
        // and the gaps between them fill drawRect.
        int row = (int) (drawRect.height / cellSize.height);
        cellSize.height =(int) (float)((drawRect.height - spacing.height * (row - 1)) / row);
        contentHeight = (cellSize.height + spacing.height) * row;
        
        // offsetY changes only when the rows leave room; otherwise it keeps its earlier value, and
        // offsetX does the same below.
        if (drawRect.height > contentHeight) {
        	offsetY = (drawRect.height - contentHeight) / 2;
        }
        
        // Example with drawRect 300 wide, spacing 10, cell width 70, zero padding and inset: col =
        // 4, width = (300 - 30) / 4 = 67, contentWidth = 308. inset.width = (300 - 268 - 30) / 2 =
        // 1, and maxWidth = 298.
        int col = (int) (drawRect.width / cellSize.width);
        // inset.width here still holds the value from before this call, because it is recomputed
        // only below.
        cellSize.width = (int) (float)((drawRect.width - spacing.width * (col - 1) - inset.width * 2) / col);
        contentWidth = (cellSize.width + spacing.width) * col;
        
        if (drawRect.width > contentWidth) {
        	offsetX = (drawRect.width - contentWidth) / 2;
        }
        inset.width =  (int) ((maxLineWidth - cellSize.width * col - spacing.width * (col - 1)) / 2.0f);
        inset.height = (int) ((maxLineHeight - cellSize.height * row - spacing.height * (row - 1)) / 2.0f);

        // Usable row width between the insets. tryPlaceRight, tryPlaceRow, tryPlaceAuto and
        // truncateText measure against it.
        maxWidth = (int) (maxLineWidth - inset.width - inset.width);
        
        // Must follow the inset update so that originX/originY and maxX2/maxY2 use the new insets.
        updateOffsets();
    }
    
    protected int maxWidth;
    
    /**
     * Column [0] of the padding array is the left padding and [1] the right. Both are cut from the
     * width only when their sum is under half the width; x always moves by the right padding.
     * Example: width 1000, left 20, right 30 gives width 950 and x + 30. The rects are then
     * synced, styles reloaded and cells refitted.
     */
    public void layoutInRect(Rect r) {
        if (r == null) {
            return;
        }
        int[] padding = UiUtils.getPaddingPixels(r, host);
        int left = padding[0];
        int right = padding[1];

        int sum = left + right;
        if (sum < boundsC.width / 2) {
            boundsC.width -= Math.max(0, sum);
        }
        boundsC.x += right;
        FloatRect.copy(normalRect, boundsC);
        FloatRect.copy(drawRect, boundsC);
        reloadAll();
        layoutCells();
    }

    /**
     * drawRect is the base rect the cells were fitted to. getContentRect returns normalRect, which
     * may extend past it.
     */
    @Override
    public FloatRect getBounds() {
        return drawRect;
    }

    @Override
    public FloatRect getContentRect() {
        return normalRect;
    }

    /**
     * Drops any extension by copying drawRect's size into normalRect and zeroing both origins,
     * then lays out the children and refreshes the offsets.
     */
    public void resetLayout() {
        normalRect.width = drawRect.width;
        normalRect.height = drawRect.height;
        drawRect.x = 0;
        drawRect.y = 0;
        normalRect.x = 0;
        normalRect.y = 0;
        for (int i = 0; i < ctrlNum; ++i) {
            ctrls.get(i).layout();
        }
        updateOffsets();
    }

    /**
     * Like resetLayout but keeps normalRect's size and does not refresh offsets; it builds
     * normalRect from boundsC when it is missing.
     */
    public void resetCells() {
        if (normalRect == null) {
            normalRect = new FloatRect(boundsC);
        } else {
            normalRect.x = 0;
            normalRect.y = 0;
        }
        drawRect.x = 0;
        drawRect.y = 0;
        for (int i = 0; i < ctrlNum; ++i) {
            ctrls.get(i).layout();
        }
    }

    /**
     * Recomputes normalRect from boundsC, offset into the parent's content rect. When the grid is
     * narrower than the parent, the odd/even width difference nudges x by 0.5 or by 1 and trims 1
     * from the width. Trailing items whose right edge falls past normalRect are dropped, and
     * createdCount follows the trimmed list.
     */
    @Override
    public void layout() {
        FloatRect.copy(normalRect, boundsC);
        if (parent != null && parent.getContentRect() != null) {
            FloatRect rect = parent.getContentRect();
            normalRect.x += rect.x;
            normalRect.y += rect.y;
            // Example: a parent 400 wide and a grid 397 wide give remws 3, which is odd, so x
            // moves by 1 and the width drops to 399 - 3 = 396. A grid 396 wide gives 4, which is
            // even, so it moves by 0.5.
            int remws = (int) rect.width - (int) normalRect.width;
            if (remws <= 0) {
                normalRect.x = rect.x;
                normalRect.width = rect.width;
            } else if (remws % 2 == 0) {
                normalRect.x += 0.5f;
            } else {
                normalRect.x += 1.0f;
                normalRect.width -= 1.0f;
            }
            int remhs = (int) rect.height - (int) normalRect.height;
            if (remhs <= 0) {
                normalRect.y = rect.y;
                normalRect.height = rect.height;
            }
        }
        // drawRect takes boundsC without the parent offset that normalRect received above.
        FloatRect.copy(drawRect, boundsC);
        // 移除右边缘超出内容区的候选
        for (int i = items.size() - 1; i >= 0; --i) {
            // The scan runs from the end and stops at the first item that fits, so an overflowing
            // item placed before a fitting one is kept.
            IQSCtrl c = items.get(i);
            FloatRect r = c.getContentRect();
            if (r.x + r.width > normalRect.x + normalRect.width) {
                items.remove(i);
            } else {
                break;
            }
        }
        createdCount = items.size();
        if (itemCount > createdCount) {
            itemCount = createdCount;
        }
        // Snapshot of normalRect, read by getPrevBounds and getRightMargin.
        if (prevBounds == null) {
            prevBounds = new FloatRect(normalRect);
        } else {
            FloatRect.copy(prevBounds, normalRect);
        }

    }
    
    /**
     * normalRect as of the last layout(); scaled by setPosition and cleared by releaseLayout.
     */
    FloatRect prevBounds;

    public FloatRect getPrevBounds() {
        return prevBounds;
    }

    /**
     * Room between the grid's right edge and the right edge of the parent's content rect; 0
     * without a parent or a laid-out grid.
     */
    public int getRightMargin() {
        if (prevBounds == null || parent == null || parent.getContentRect() == null) {
            return 0;
        }
        FloatRect rect = parent.getContentRect();
        return Math.max(0, (int) (rect.x + rect.width - (prevBounds.x + prevBounds.width)));
    }

    /**
     * Clearing prevBounds makes the next layout() create it again from normalRect.
     */
    @Override
    public void releaseLayout() {
        super.releaseLayout();
        prevBounds = null;
    }

    /**
     * originX/originY is where the first cell goes. maxX2/maxY2 are the far limits the placement
     * modes compare against, measured inside normalRect.
     */
    protected void updateOffsets() {
        originX = padBox.x + inset.width;
        originY = padBox.y + inset.height;
        // Example: normalRect 300 wide, inset 1, trailing pad 0, spacing 10 gives maxX2 = 289, the
        // right limit a cell may reach before the next spacing.
        maxX2 = normalRect.width - inset.width - padBox.width - spacing.width;
        maxY2 = normalRect.height - inset.height - padBox.height - spacing.height;
    }

    @Override
    public int handleCallback(int id, Object src, Object obj2) {
        // Id 1025 goes to handleSelect, whose result (new focus index, -1 or -2) is returned; all
        // other ids go to the superclass.
        switch (id) {
            case 1025:
                return handleSelect(src, obj2);
        }
        return super.handleCallback(id, src, obj2);
    }

    /**
     * Snaps normalRect to the last item's edge on the given side. Sides 0 and 1 move the near edge
     * and keep the far edge fixed; sides 2 and 3 only shrink the far edge. With no items it does
     * nothing.
     */
    public void adjustPrevious(int side) {
        if (itemCount == 0) {
            return;
        }
        FloatRect item = items.get(itemCount - 1).getContentRect();
        switch (side) {
            case 0: {
                // Example: normalRect at x 0 and 500 wide, originX 5, last item ending at 300:
                // diff = 495 - 300 = 195, so x becomes 195 and width 305, and the right edge stays
                // at 500.
                float diff = (normalRect.x + normalRect.width - originX) - (item.x + item.width);
                normalRect.x += diff;
                normalRect.width -= diff;
            }
            break;
            case 2: {
                float diff = normalRect.x + normalRect.width - (item.x + item.width) - inset.width - padBox.width;
                normalRect.width -= diff;
            }
            break;
            case 1: {
                float diff = (normalRect.y + normalRect.height - originY) - (item.y + item.height);
                normalRect.y += diff;
                normalRect.height -= diff;
            }
            break;
            case 3: {
                float diff = normalRect.y + normalRect.height - (item.y + item.height) - inset.height - padBox.height;
                normalRect.height -= diff;
            }
            break;
        }
    }

    /**
     * Divisor that absorbs float rounding when adjustSize counts whole units already added.
     */
    private final float ratioLimit = 0.99f;

    /**
     * Grows normalRect on one side by count whole content units, on top of the units already added.
     * Dividing by 0.99 lets an extension that falls just short of a whole multiple through float
     * rounding still count as that multiple. Example: an extension of 1.995 units becomes 2.015,
     * which counts as 2.
     */
    public void adjustSize(int side, int count) {
        switch (side) {
            case 0: {
                // Units already added on this side. Example: drawRect 300 wide, normalRect 900,
                // contentWidth 300: (600 / 300) / 0.99 = 2.02, so left = 2. Count 1 then gives
                // width 1200 and x = drawRect.x - 900, so the right edge stays at drawRect's.
                int left = (int) ((normalRect.width - drawRect.width) / contentWidth / ratioLimit);
                normalRect.width = drawRect.width + contentWidth * (left + count);
                normalRect.x = drawRect.x - (this.normalRect.width - this.drawRect.width);
            }
            break;
            case 1: {
                int size = (int) ((this.normalRect.height - this.drawRect.height) / this.contentHeight / ratioLimit);
                this.normalRect.height = this.drawRect.height + this.contentHeight * (size + count);
                normalRect.y = drawRect.y - (this.normalRect.height - this.drawRect.height);
            }
            break;
            case 2: {
                int size = (int) ((this.normalRect.width - this.drawRect.width) / this.contentWidth / ratioLimit);
                this.normalRect.width = this.drawRect.width + this.contentWidth * (size + count);
            }
            break;
            case 3: {
                int size = (int) ((this.normalRect.height - this.drawRect.height) / this.contentHeight / ratioLimit);
                this.normalRect.height = this.drawRect.height + this.contentHeight * (size + count);
            }
            break;
            default:
            return;
        }
        updateOffsets();
    }

    /**
     * Used by event 1046. On side 2 it trims whole column pitches beyond itemCount from normalRect
     * and returns how many. Example: width 1000 and pitch 110 give 9 columns; with 7 items the
     * width shrinks by 220 and the method returns 2. Other sides return 0.
     */
    private int computeColumnShift(int side) {
        int result = 0;
        switch (side) {
            case 0:
            case 1:
                break;
            case 2: {
                int tailcolumns = (int) normalRect.width / getTotalWidth();
                // With more used items than whole columns, the shift is negative and the width
                // grows by that many pitches.
                int shift = tailcolumns - this.itemCount;
                normalRect.width -= shift * getTotalWidth();
                result = shift;
            }
            break;
            case 3:
                break;
        }
        return result;
    }

    @Override
    public int handleEvent(int ctx, int msgType, int eventNum, Object arg3) {
        switch (msgType) {
            // arg3 must be an Integer giving the side.
            case 1046:
                return computeColumnShift((Integer) arg3);
            case 1020:
                // Adds one item with arg3 as its payload. eventNum is passed on so that addItem
                // can compare it with 100.
                return addItem(false, arg3, eventNum) ? 1 : 0;
            case 1021:
                // Ends the current fill by hiding and resetting every built item. The controls
                // stay for reuse unless eventNum is 100, which also clears ctrls and createdCount.
                for (int i = 0; i < items.size(); ++i) {
                    items.get(i).setShown(false);
                    items.get(i).reset();
                }
                if (100 == eventNum) {
                    if (this.ctrls != null) {
                        clearCtrls();
                        this.createdCount = 0;
                    }
                }
                // Lets the next tryPlaceRow measure the overflow again.
                overflowWidth = -1;
                // Drops any extension from adjustSize or events 1027–1033.
                normalRect.width = drawRect.width;
                normalRect.height = drawRect.height;
                this.itemCount = 0;
                if (focused != null) {
                    // The old focus is given 0x00800000, the value each focus change passes to the
                    // item losing focus.
                    focused.isFlagSet(0x00800000);
                    focused = null;
                }
                updateOffsets();
                return 1;
            case 1022:
                hitTest((FloatRect) null);
                return 1;
            case 1023:
                // Returns 0 only when no items are in use.
                return reflowRows() ? 1 : 0;
            case 1024:
                // Hides one item; see moveSelection.
                return moveSelection(eventNum);
            case 1025:
                // An out-of-range index clears focus without passing the old item 0x00800000.
                if ((eventNum >= this.items.size()) || (eventNum < 0)) {
                    focused = null;
                } else {
                    if (focused != null) {
                        focused.isFlagSet(0x00800000);
                    }
                    focused = items.get(eventNum);
                    focused.isFlagSet(0x00810000);
                    // Restarts the scroll tracking from the new item's width, as handleSelect does
                    // when it picks the first item.
                    runWidth = focused.getBounds().getWidth();
                    runOffset = focused.getBounds().getWidth();
                }
                return 1;
            case 1026:
                // arg3 is the side and eventNum the number of units to add.
                adjustSize(((Integer) arg3).intValue(), eventNum);
                return 1;
            case 1027:
                // Shrinks by eventNum whole content units. Sides 0 and 1 move the near edge in,
                // and sides 2 and 3 pull the far edge in. An unknown side returns 0 and leaves the
                // offsets alone.
                switch (((Integer) arg3).intValue()) {
                    case 0:
                        this.normalRect.x = (this.normalRect.x + this.contentWidth * eventNum);
                        this.normalRect.width -= this.contentWidth * eventNum;
                        break;
                    case 2:
                        this.normalRect.width -= this.contentWidth * eventNum;
                        break;
                    case 1:
                        this.normalRect.y = (this.normalRect.y + this.contentHeight * eventNum);
                        this.normalRect.height -= this.contentHeight * eventNum;
                        break;
                    case 3:
                        this.normalRect.height -= this.contentHeight * eventNum;
                        break;
                    default:
                        return 0;
                }
                updateOffsets();
                return 1;
            case 1029:
                // Grows by half units. Example: contentWidth 300, eventNum 2, side 0 moves x left
                // by 300 and adds 300 to the width.
                switch (((Integer) arg3).intValue()) {
                    case 0:
                        this.normalRect.x = (this.normalRect.x - this.contentWidth / 2 * eventNum);
                        this.normalRect.width += this.contentWidth / 2 * eventNum;
                        break;
                    case 2:
                        this.normalRect.width += this.contentWidth / 2 * eventNum;
                        break;
                    case 1:
                        this.normalRect.y = (this.normalRect.y - this.contentHeight / 2 * eventNum);
                        this.normalRect.height += this.contentHeight / 2 * eventNum;
                        break;
                    case 3:
                        this.normalRect.height += this.contentHeight / 2 * eventNum;
                        break;
                    default:
                        return 0;
                }
                updateOffsets();
                return 1;
            case 1028:
                // Full reset: releases and removes every child, empties items, resets the counters
                // and focus, then lays out again from boundsC.
                if (this.ctrls != null) {
                    for (int i = 0; i < this.ctrlNum; i++) {
                        this.ctrls.get(i).releaseLayout();
                    }
                    this.ctrls.clear();
                    this.ctrlNum = 0;
                    this.totalCtrlNum = 0;
                }
                if (this.items != null) {
                    this.items.clear();
                }
                this.maxItems = 10;
                this.itemCount = 0;
                this.createdCount = 0;
                this.focused = null;
                layout();
                updateOffsets();
                return 1;
            case 1031:
                // eventNum is the side here. If the first add fails after one unit of growth, a
                // second unit is added and the add is tried once more without checking the result.
                // normalRect is then snapped to the last item, and 1 is returned in every case.
                adjustSize(eventNum, 1);
                boolean addResult = addItem(false, arg3, 0);
                if (!addResult) {
                    adjustSize(eventNum, 1);
                    addItem(false, arg3, 0);
                }
                adjustPrevious(eventNum);
                updateOffsets();
                return 1;
            case 1030:
                // Only side 3 changes the rect, adding 1 to its height; sides 0–2 only refresh the
                // offsets.
                switch (((Integer) arg3).intValue()) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        normalRect.height += 1.0f;
                        break;
                    default:
                        return 0;
                }
                updateOffsets();
                return 1;
            case 1032:
                // arg3 carries the scale as text; Float.valueOf throws NumberFormatException when
                // it is not a number.
                String scaleFactor = (String) arg3;
                setScaleFactor(Float.valueOf(scaleFactor).floatValue());
                return 1;
            case 1033:
                adjustPrevious(eventNum);
                updateOffsets();
                return 1;
            case 2042: {
                // Gives every built item the same value as clearItemStates.
                for (int i = 0; i < this.items.size(); i++) {
                    items.get(i).isFlagSet(0x00800000);
                }
                return 1;
            }
        }
        return super.handleEvent(ctx, msgType, eventNum, arg3);
    }
    
    /**
     * Passes 0x00800000 to every built item, the same value an item gets when it loses focus.
     */
    public void clearItemStates() {
        for (IQSCtrl c : items) {
            c.isFlagSet(0x00800000);
        }
    }

    /**
     * Adds a blank cell: it is placed with the given text width and the grid's cell height, then
     * its handler and text index are cleared. On failure itemCount is unchanged, but a newly built
     * control stays in items and is counted in createdCount.
     */
    protected boolean appendItem(int width, boolean languageCodemutable) {
        int itemIdx = itemCount;
        boolean ret = true;
        IQSCtrl item;
        if (createdCount <= itemCount) {
            SingleButtonCtrl c = new SingleButtonCtrl(this, host);
            c.setRange(0, 0);
            items.add(c);
            item = items.get(itemIdx);
            canContain(item);
            item.setName(styleKey);
            item.setHandler(this);
            ++createdCount;
        } else {
            item = items.get(itemIdx);
        }

        // The width passed in already excludes the margins, which the placement routines add back.
        // In mode 0 the true flag makes tryPlaceRow widen the cell to at least cellSize.width.
        if (!placeItem(new CellSize(width, cellSize.height), true, false)) {
            return false;
        }
        

        item.setHandler((ControlCallback) null);
        unbindItem(item);

        item.setShown(true);
        ++itemCount;
        return ret;
    }

    /**
     * Pads the last row with blank cells, then repeats that row's pattern of widths as blank rows
     * until a placement fails. It returns false only when no items are in use.
     */
    private boolean reflowRows() {
        if (itemCount == 0) {
            return false;
        }
        // 找到最后一行的第一个候选
        int start = itemCount - 1;
        for (; start >= 0; --start) {
            // An item whose x is at or left of the leading inset and padding starts a row.
            if (items.get(start).getBounds().x > inset.width + padBox.x) {
                continue;
            }
            break;
        }
        start = start < 0 ? 0 : start;
        FloatRect rc = null;
        for (;;) {
            rc = items.get(itemCount - 1).getBounds();
            // Room left after the last item and its spacing. Example: width 300, last item at x
            // 200 and 60 wide, spacing 10, inset 1, padding 0: rem = 29. With cell width 20 and
            // margin 2, a blank of 25 is appended.
            float rem = normalRect.width - (rc.x + rc.width + spacing.width + inset.width + padBox.width);
            if (rem < cellSize.width) {
                break;
            }
            // A blank is never wider than the item before it.
            if (rem > rc.width) {
                rem = rc.width;
            }
            if (!appendItem((int) (rem - margin.width - margin.width), false)) {
                break;
            }
        }

        int count = itemCount - start;
        float[] weights = new float[count];
        for (int i = 0; i < count; ++i) {
            // Text widths of the last row's slots, margins removed, so the refill repeats that
            // row's layout.
            weights[i] = items.get(start + i).getBounds().width - margin.width - margin.width;
        }
        boolean result = true;
        while (result) {
            for (int i = 0; i < count; ++i) {
                result = appendItem((int) (weights[i]), false);
                if (!result) {
                    break;
                }
            }
        }
        return true;
    }
    
    public int getUsedItemCount() {
        return this.itemCount;
    }
    
    /**
     * Reuses the slot at itemCount or builds one, binds the payload before measuring its text,
     * then places it. If placement fails the slot stays bound but is neither shown nor counted, so
     * the next add overwrites it.
     */
    public boolean addItem(boolean languageCodemutable, Object data, int eventNum) {
        int itemIdx = itemCount;
        IQSCtrl item;
        if (this.createdCount <= this.itemCount) {
            SingleButtonCtrl c = new SingleButtonCtrl(this, host);
            c.setRange(0, 0);
            this.items.add(c);
            item = items.get(this.itemCount);
            canContain(item);
            item.setName(styleKey);
            item.setHandler(this);
            this.createdCount += 1;
        } else {
            item = items.get(itemIdx);
        }
        bindItem(data);
        
        // placeItem gets true as its second argument here; the eventNum test reaches only
        // tryPlaceLeft, in mode 3.
        boolean isTraditionalChineseLayout = 100 == eventNum;
        CellSize cell = resolveCell(data);
        if (!placeItem(cell, true, isTraditionalChineseLayout)) {
            return false;
        }
        item.setShown(true);
        ++itemCount;
        
        return true;
    }

    /**
     * Places fixed-width cells (cellSize.width, capped at maxWidth) left to right and wraps when
     * the next cell would pass maxX2. The measured text affects only centring in layoutItem. It
     * refuses when less than half a cell height remains below the row.
     */
    public boolean tryPlaceAuto(CellSize cell) {
    	int cellWidth = cellSize.width;
        if (cellWidth > maxWidth) {
            cellWidth = maxWidth;
        }
        FloatRect prev = null;
        if (itemCount > 0) {
            prev = items.get(itemCount - 1).getBounds();
        } else {
            prev = new FloatRect(originX, originY, 0, cellSize.height);
        }
        FloatRect rect = new FloatRect(0, 0, cellWidth, cellSize.height);
        float xpos2 = prev.x + prev.width;
        if (itemCount == 0) {
            rect.x = xpos2;
            rect.y = prev.y;
        } else if (maxX2 - cellWidth - xpos2 >= 0) {
            rect.x = xpos2 + spacing.width;
            rect.y = prev.y;
        } else {
            float ypos2 = prev.y + prev.height;
            if (maxY2 - ypos2 < cellSize.height / 2) {
                return false;
            }

            rect.x = padBox.x + inset.width;
            rect.y = ypos2 + spacing.height;
        }
        layoutItem(rect, cell);
        return true;
    }
    
    public boolean tryPlaceRow(CellSize cell, boolean isInternationalKeyboard) {
        // Slot width is text plus both margins.
        int cellWidth = cell.width + margin.width + margin.width;
        if (isInternationalKeyboard) {
            // 国际化键盘候选栏，当前词长小于单元格时，使用单元格长度
            if (cellWidth < cellSize.width) {
                cellWidth = cellSize.width;
            }
        } else {
            // 单行候选需要对于长词给以更大的单元格，保证不出现双候选
            int divisor = cellWidth / cellSize.width;
            // Rounds up to whole cells, with spacing between the merged cells. Example: cell 100,
            // spacing 10, slot 140 gives divisor 1 and width 210. An exact 100 also gives 210,
            // since the result is always one cell more than the divisor.
            cellWidth = cellSize.width * (divisor + 1) + spacing.width * divisor;
        }
        
        // 首次布局时记录单行候选超出页面的宽度，并扩展内容区
        if (overflowWidth < 0) {
            // Only the first placement after a 1021 reset measures this; later long items leave
            // normalRect alone.
            if (cellWidth > maxWidth) {
                overflowWidth = cellWidth - maxWidth;
                normalRect.width += overflowWidth;
            }
            else {
                overflowWidth = 0;
            }
        }
        
        FloatRect prev = null;
        if (itemCount > 0) {
            prev = items.get(itemCount - 1).getBounds();
        } else {
            prev = new FloatRect(originX, originY, 0, cellSize.height);
        }
        FloatRect rect = new FloatRect(0, 0, cellWidth, cellSize.height);
        float xpos2 = prev.x + prev.width;
        if (itemCount == 0) {
            rect.x = xpos2;
            rect.y = prev.y;
        } else if (maxX2 - cellWidth - xpos2 >= 0) {
            rect.x = xpos2 + spacing.width;
            rect.y = prev.y;
        } else {
            float ypos2 = prev.y + prev.height;
            // Wrapping needs at least half a cell height below the current row, or placement
            // fails.
            if (maxY2 - ypos2 < cellSize.height / 2) {
                return false;
            }

            rect.x = padBox.x + inset.width;
            rect.y = ypos2 + spacing.height;
        }
        layoutItem(rect, cell);
        return true;
    }
    
    /**
     * -1 before any row placement since the last reset, otherwise 0 or the overflow width.
     */
    public int getOverflowWidth() {
        return overflowWidth;
    }
    
    /**
     * The first item of each row chooses 1, 2, 4 or 8 equal columns from how many of its slot fit
     * in maxWidth, and later items in that row copy the previous width. A new row starts once the
     * previous item ends past maxWidth - 5.
     */
    public boolean tryPlaceRight(CellSize cell) {
        FloatRect prev = null;
        boolean newline = false;
        if (this.itemCount > 0) {
            prev = items.get(itemCount - 1).getBounds();
            newline = prev.x + prev.width > maxWidth - 5;
        } else {
            prev = new FloatRect(originX, originY, 0, cellSize.height);
            newline = true;
        }
        int width = cell.width + margin.width + margin.width;
        if (width <= cellSize.width) {
            width = cellSize.width;
        }
        
        if (newline){
            float ypos2 = prev.y + prev.height;
            if (maxY2 - ypos2 < cellSize.height / 2) {
                return false;
            }
            // 按能容纳的候选数把一行均分为 1、2、4 或 8 格
            int perWidth = maxWidth / width;
            int maxItemCount = 8;
            if (perWidth < 2) {
                maxItemCount = 1;
            } else if (perWidth < 4) {
                maxItemCount = 2;
            } else if (perWidth < 8) {
                maxItemCount = 4;
            } 
           
            // Example: maxWidth 1000, spacing 10, slot 180 gives perWidth 5 and 4 columns, each
            // (1000 - 30) / 4 = 242 wide.
            int divideWidth = (maxWidth - spacing.width * (maxItemCount - 1)) / maxItemCount;
            width = divideWidth;
        } else {
            width = (int) prev.width;
        }
        FloatRect rect = new FloatRect(0, 0, width, cellSize.height);
        if (1 == (newline ? 1 : 0)) {
            rect.x = originX;
            // The first row sits one spacing below originY, since no previous height is added when
            // itemCount is 0.
            rect.y = prev.y + (itemCount != 0 ? prev.height : 0) + spacing.height;
        } else {
            rect.x = prev.x + prev.width + spacing.width;
            rect.y = prev.y;
        }
        layoutItem(rect, cell);
        return true;
    }

    /**
     * Fills rows of fixed cellSize cells. The seed sits one spacing left of originX, so the first
     * cell lands at originX. A row continues while room for another cell as wide as the previous
     * one is left before maxX2.
     */
    public boolean tryPlaceBelow(CellSize cell) {
        FloatRect rect = new FloatRect(0, 0, cellSize.width, cellSize.height);
        FloatRect prev = null;
        if (this.itemCount > 0) {
            prev = items.get(itemCount - 1).getBounds();
        } else {
            prev = new FloatRect(originX - spacing.width, originY, 0, 0);
        }
        float xpos2 = prev.x + prev.width;
        if (maxX2 - xpos2 - prev.width >= 0) {
            rect.x = prev.x + prev.width + spacing.width;
            rect.y = prev.y;
        } else {
            float ypos2 = prev.y + prev.height;
            if (maxY2 - ypos2 < cellSize.height / 2) {
                return false;
            }

            rect.x = originX;
            rect.y = prev.y + prev.height + spacing.height;
        }
        layoutItem(rect, cell);
        return true;
    }

    /**
     * Fills columns of fixed cellSize cells top to bottom, then moves right. The seed sits one
     * spacing above originY, so the first cell lands at originY. It fails when less than half a
     * cell width remains for a new column.
     */
    public boolean tryPlaceLeft(CellSize cell, boolean isInternationalKeyboard) {
        FloatRect rect = new FloatRect(0, 0, cellSize.width, cellSize.height);
        FloatRect prev = null;
        if (this.itemCount > 0) {
            prev = items.get(itemCount - 1).getBounds();
        } else {
            prev = new FloatRect(originX, originY - spacing.height, 0, 0);
        }
        float ypos2 = prev.y + prev.height;
        if (this.maxY2 - ypos2 - prev.height >= 0) {
            rect.y = prev.y + prev.height + spacing.height;
            rect.x = prev.x;
        } else {
            float cellwidth = prev.x + prev.width;
            if (maxX2 - cellwidth < cellSize.width / 2) {
                return false;
            }

            rect.y = originY;
            rect.x = prev.x + prev.width + spacing.width;
        }
        layoutItem(rect, cell);
        return true;
    }

    /**
     * Returns false when the chosen routine finds no room; the item is then not laid out and
     * itemCount is unchanged by the callers.
     */
    public boolean placeItem(CellSize cell, boolean languageCodemutable, boolean isInternationalKeyboard) {
        boolean place = false;
        switch (layoutMode) {
            case 1:
                place = tryPlaceRight(cell);
                break;
            case 3:
                place = tryPlaceLeft(cell, isInternationalKeyboard);
                break;
            case 0:
                place = tryPlaceRow(cell, languageCodemutable);
                break;
            case 4:
            	place = tryPlaceAuto(cell);
                break;
            default:
                place = tryPlaceBelow(cell);
                break;
        }
        return place;
    }
    
    /**
     * Set by shouldSkipDraw when the style item's order is 528; while null, the canvas font is not
     * changed before measuring.
     */
    protected TextStyle textStyle = null;
    protected Typeface typeface = null;
    
    /**
     * payload must be an AbstractCtrl.Table. Its textId selects the string in the key-value store,
     * which is measured with the canvas field that drawItem sets.
     */
    protected CellSize resolveCell(Object payload) {
        
        if (this.textStyle != null) {
            this.canvas.setFont(this.textStyle,this.typeface);
        }
        
        AbstractCtrl.Table table = (AbstractCtrl.Table) payload;
        String str = host.getComponentRegistry().getKeyValueStore().getStringAt(table.textId);
        CellSize sz = this.canvas.measureTextLayout(str, this.textStyle);
        return sz;
    }

    protected void bindItem(Object payload) {
        AbstractCtrl.Table table = (AbstractCtrl.Table) payload;
        // Binds to the slot at itemCount, so the caller must have built it first, as addItem does.
        SingleButtonCtrl c = (SingleButtonCtrl) items.get(itemCount);
        
        c.setSlideRect(border);
        c.setIndex2(table.textId);
        // The cells are copied into new Cell objects, so the item does not hold the payload's Cell
        // instances.
        AbstractCtrl.Cell[] keys = new AbstractCtrl.Cell[table.cellCount];
        for (int i = 0; i < table.cellCount; i++) {
            keys[i] = new AbstractCtrl.Cell();
            keys[i].type = table.cells[i].type;
            keys[i].value = table.cells[i].value;
        }
        c.setStateMap(keys, table.cellCount);
        c.setHandler(this);
    }
    
    /**
     * Last style item looked up; shouldSkipDraw, loadStyleId and bindStyle all overwrite it.
     */
    protected LayoutItem styleItem = null;

    /**
     * The parameter cellSize is the measured text size, while this.cellSize is the grid cell. Text
     * is centred vertically; it is centred horizontally when it fits, otherwise scaled down to fit
     * inside the margins. Example: slot 100, margin 5, text 120 gives scale 0.75 at x 5 and width
     * 90; text 80 gives scale 1 at x 10.
     */
    protected void layoutItem(FloatRect intervals, CellSize cellSize) {
        SingleButtonCtrl c = (SingleButtonCtrl) items.get(itemCount);
        c.setBoundsRect(intervals);
        float mt = (this.cellSize.height - cellSize.height) / 2;
        float pl = intervals.width;
        float ml = (pl - cellSize.width) / 2;
        float sl = intervals.width - margin.width - margin.width;

        if (ml < 0) {
        	c.setTextScale(sl / cellSize.width);
            c.setBounds(margin.width, mt, sl, cellSize.height);
        } else {
        	c.setTextScale(1.0f);
            c.setBounds(ml, mt, cellSize.width, cellSize.height);
        }
    }
    
    /**
     * Index -1 marks a slot with no bound text.
     */
    protected void unbindItem(IQSCtrl item) {
        ((SingleButtonCtrl) item).setIndex2(-1);
    }
    
    /**
     * Hides one item without changing itemCount or focus: -1 hides the last used slot, and 0 up to
     * itemCount hides that slot if it exists. Returns 1 when something was hidden.
     */
    private int moveSelection(int distance) {
        if (distance == -1) {
            if (items.size() > 0 && itemCount >= 1) {
                items.get(itemCount - 1).setShown(false);
                return 1;
            }
        } else if (distance >= 0 && distance <= itemCount && distance < items.size()) {
            items.get(distance).setShown(false);
            return 1;
        }
        return 0;
    }
    
    /**
     * Null when no slot is in use.
     */
    public FloatRect getLastBounds() {
        if (items != null) {
            if (itemCount <= 0 || items.size() < itemCount) {
                return null;
            }
            return items.get(itemCount - 1).getContentRect();
        }
        return null;
    }

    /**
     * Highlighted item or null. It is set only through events 1021/1025/1028 and handleSelect.
     */
    protected IQSCtrl focused;
    /**
     * runOffset is the summed width of items up to the focused one; runWidth is the part of that
     * span counted as on screen. handleSelect scrolls the candidate view when runWidth leaves the
     * view.
     */
    private float runWidth = 0;
    private float runOffset = 0;
    /**
     * src 2040 steps focus to idx + 1 and 2041 to idx - 1; an IQSCtrl src focuses that control; a
     * null src focuses the index in obj2, or the first item. Returns the new index, -1 when it
     * cannot move, or -2 when no items are in use.
     */
    private int handleSelect(Object src, Object obj2) {
        int result = -1;
        if (src instanceof Integer) {
            switch (((Integer) src).intValue()) {
                case 2040: {
                    int idx = indexOfFocused();
                    // With no focus among the used items, the first item takes focus and the
                    // scroll tracking restarts.
                    if (idx == -1) {
                        if (focused != null) {
                            focused.isFlagSet(0x00800000);
                        }
                        focused = items.get(0);
                        focused.isFlagSet(0x00810000);
                        runWidth = focused.getBounds().getWidth();
                        runOffset = focused.getBounds().getWidth();
                        result = 0;
                        break;
                    }
                    if (idx == -2) {
                        return -2;
                    }
                    if (idx == itemCount - 1) {
                        return -1;
                    }
                    result = idx + 1;
                    IQSCtrl ctrl = items.get(result);
                    // While the animator is showing, a placeholder ThirdFontCtrl cannot take
                    // focus, so -1 comes back and the focus stays.
                    if (host.getAnimator().isShowing()
                            && ctrl != null
                            && ctrl instanceof ThirdFontCtrl
                            && ((ThirdFontCtrl) ctrl).isPlaceholder()) {
                        //	第三方字体占位
                        return -1;
                    }
                    //A. 移除当前焦点
                    if (focused != null) {
                        focused.isFlagSet(0x00800000);
                    }
                    //B. 更新新的焦点
                    focused = ctrl;
                    //C. 更新焦点的状态
                    focused.isFlagSet(0x00810000);
                    // 固定布局没有焦点滚动
                    if (!host.getAnimator().isShowing()) {
                        // Example with a view 600 wide and items 120 wide: runWidth 330 rises to
                        // 450, and 450 + 144 fits, so no scroll. The next step gives 570 + 144 >
                        // 600, so the view scrolls and runWidth drops by the previously focused
                        // width to 450.
                        float tmpWidth = ctrl.getBounds().getWidth();
                        runWidth += tmpWidth;
                        runOffset += tmpWidth;
                        HorizontalScrollGridView scrollViewHorizontal = host.getAnimator().getHorizontalGrid();
                        int next = result + 1;
                        // On the last used item the grid view is asked for more candidates and a
                        // scroll is forced with the end flag set.
                        if (next == itemCount) {
                            scrollViewHorizontal.getNextCand();
                        }
                        if ((next == itemCount) || ((runWidth + tmpWidth * 1.2) > host.getAnimator().getCandidateView().getWidth())) {
                            scrollViewHorizontal.scrollToPosition(runOffset, runWidth, (int) (items.get(idx).getBounds().getWidth()), next == itemCount);
                            runWidth -= items.get(idx).getBounds().getWidth();
                        }
                    }
                }
                break;
 
                case 2041: {
                    int idx = indexOfFocused();
                    if (idx == -1) {
                        if (focused != null) {
                            focused.isFlagSet(0x00800000);
                        }
                        focused = items.get(0);
                        focused.isFlagSet(0x00810000);
                        runWidth = focused.getBounds().getWidth();
                        runOffset = focused.getBounds().getWidth();
                        result = 0;
                        break;
                    }
                    if (idx == -2) {
                        return -2;
                    }
                    // At the first item the tracking restarts, -1 comes back and focus stays.
                    if (idx == 0) {
                        runWidth = focused.getBounds().getWidth();
                        runOffset = focused.getBounds().getWidth();
                        return -1;
                    }
                    result = idx - 1;
                    IQSCtrl ctrl = items.get(result);
                    // 固定布局没有焦点滚动
                    if (!host.getAnimator().isShowing()) {
                        HorizontalScrollGridView scrollViewHorizontal = host.getAnimator().getHorizontalGrid();
                        float cellWidth = items.get(idx).getBounds().getWidth();
                        float cellprevWidth = ctrl.getBounds().getWidth();
                        runOffset -= cellWidth;
                        runWidth -= cellWidth;
                        // Example: stepping back from a 100-wide item to an 80-wide one lowers
                        // both counters by 100. If runWidth drops under 96, the view scrolls back
                        // by 80 and runWidth regains 80.
                        if (runWidth < cellprevWidth * 1.2) {
                            scrollViewHorizontal.scrollToPosition(runOffset, runWidth, (int) -cellprevWidth, false);
                            runWidth += cellprevWidth;
                        }
                    }
                    //A. 移除当前焦点
                    if (focused != null) {
                        focused.isFlagSet(0x00800000);
                    }
                    //B. 更新新的焦点
                    focused = ctrl;
                    //C. 更新焦点的状态
                    focused.isFlagSet(0x00810000);
                }
                break;
                
            }
        } else if (src instanceof IQSCtrl) {
            if (focused != null) {
                focused.isFlagSet(0x00800000);
            }
            // The control is focused even when it is not among the used items, and indexOfFocused
            // then returns -1.
            focused = (IQSCtrl) src;
            focused.isFlagSet(0x00810000);
            result = indexOfFocused();
        } else if (src == null) {
            if (focused != null) {
                focused.isFlagSet(0x00800000);
            }
            // With no items in use only the old flag is cleared. An out-of-range obj2 returns -1
            // and leaves focused on the previous item, which gets its focus value back.
            if (itemCount > 0) {
                if (obj2 instanceof Integer) {
                    result = ((Integer) obj2).intValue();
                    if (result >= 0 && result < itemCount) {
                        focused = items.get(result);
                    } else {
                        result = -1;
                    }
                } else {
                    focused = items.get(0);
                    result = 0;
                }
                if (focused != null) {
                    focused.isFlagSet(0x00810000);
                }
            }
        }
        return result;
    }
    
    
    /**
     * Null while no slot is in use, even if focused still holds a control.
     */
    public IQSCtrl getFocused() {
        if (itemCount > 0 && focused != null) {
            return focused;
        }
        return null;
    }
    
    /**
     * 0 unless the last used item is a placeholder ThirdFontCtrl; then itemCount - 2, floored at
     * 0, so 5 items give 3.
     */
    public int getPrevIndex() {
        int result = 0;
        if (items != null && itemCount > 0) {
            IQSCtrl ctrl = items.get(itemCount - 1);
            if (ctrl != null
                    && ctrl instanceof ThirdFontCtrl
                    && ((ThirdFontCtrl)ctrl).isPlaceholder()) {
                result = Math.max(0, itemCount - 2);
            }
        }
        return result;
    }
    
    /**
     * -2 when no slot is in use, -1 when nothing is focused or the focus is not among the used
     * slots. Matches by reference.
     */
    public int indexOfFocused() {
        if (itemCount <= 0) {
            return -2;
        } else if (focused != null) {
            for (int i = 0; i < itemCount; ++i) {
                if (focused == items.get(i)) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * Same count as getUsedItemCount.
     */
    public int getSize() {
        return itemCount;
    }
    
    public void applyStyle(Panel style) {
        // Copies the panel style into grid fields: icon as boundsC, names as cell size, hints as
        // spacing, bounds as padBox, values as margin, padding as border, title as layout mode,
        // subtitle as styleKey. styleKey must be set before shouldSkipDraw and reloadAll look it
        // up, and layoutCells runs last on the synced rects.
        nameId = host.getComponentRegistry().getKeyValueStore().getInt(style.getTag());
        this.tag = style.getTag();
        
        flags = (IQSCtrl.ShowCtrl.QS_PROP_SHOW.value | IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value);
        boundsC = style.getIcon();
        cellSize = KeyboardUtils.parseCellSize(style.getNames());
        spacing = KeyboardUtils.parseCellSize(style.getHints());
        padBox = new FloatRect(style.getBounds());
        margin = KeyboardUtils.parseCellSize(style.getValues());
        border = style.getPadding();
        layoutMode = KeyboardUtils.layoutValue(style.getTitle());
        this.styleKey = style.getSubtitle();

        setName(style.getDescription());
        shouldSkipDraw();
        FloatRect.copy(normalRect, boundsC);
        FloatRect.copy(drawRect, boundsC);
        reloadAll();
        layoutCells();
    }

    @Override
    public void drawItem(Object arg0, FloatRect bounds, IQSCanvas canvas) {
        if (bounds==null || canvas== null) {
            return;
        }
        // Kept so that resolveCell and truncateText can measure text later.
        this.canvas = canvas;
               
        if( panelRect==null) {
            panelRect = new Rect();
        }
        setPanelRect(bounds);
        
        // The background comes from the first style pair of this grid's name, painted only when
        // that item is an IndexedCtrl.
        ElementRegistryImpl.Bitmask mask = this.styleSource.lookup( this.getName());
        
        if( mask!=null) {
            
            LayoutItem shape = this.styleSource.get( mask.getPairs()[0][1]);
            if( shape instanceof IndexedCtrl) {
                IndexedCtrl fillRect = (IndexedCtrl) shape;
                
                if(fillRect!=null) {
                    int level = fillRect.getLevel();

                    int image = level;
                    
                    paintArea(bounds, canvas, image);
                }
            } else {
                DiagnosticHelper.logDebug("QSPanel.draw", "类型转换错误");
            }
        }

        // A shown child is drawn only where its content rect overlaps the panel rect, clipped to
        // the overlap; nested GridCtrl children are skipped. Hidden children are given
        // render(canvas) instead.
        int count = this.ctrls.size();

        for (int i = 0; i < count; ++i) {
            IQSCtrl child = this.ctrls.get(i);
            child.setIndex(FloatingKeyboardController.getAlphaValue());

            FloatRect childBounds = child.getContentRect();
            if( childBounds==null) {
                continue;
            }

            if( this.ctrlRect==null) {
                this.ctrlRect = new Rect();
            }
            if( this.tempRect==null) {
                this.tempRect = new Rect();
            }
            setCtrlRect(childBounds);
            // intersectInto writes the overlap into tempRect, which setDrawRect turns into
            // drawBounds for the child.
            if (RectUtils.intersectInto(this.ctrlRect, this.panelRect, this.tempRect) && child.isShown()) {
                if(drawBounds==null) {
                    drawBounds = new FloatRect();
                }
                setDrawRect(this.tempRect);
                if (!(child instanceof GridCtrl)) {
                child.drawItem(null,drawBounds, canvas);
             
                // 在候选下方和右侧绘制分隔线
                if (this.rightCtrl != null) {
                    // rightCtrl and bottomCtrl both draw a zero-height line along the cell's
                    // bottom edge; leftCtrl and topCtrl draw a zero-width line along its right
                    // edge.
                    this.tmpBounds.x = this.drawBounds.x;
                    this.tmpBounds.y = (this.drawBounds.y + this.drawBounds.height);
                    this.tmpBounds.width=(this.drawBounds.width);
                    this.tmpBounds.height = 0;
                    this.rightCtrl.drawItem(null, this.tmpBounds, canvas);
                }

                if (this.bottomCtrl != null) {
                    this.tmpBounds.x = this.drawBounds.x;
                    this.tmpBounds.y = (this.drawBounds.y + this.drawBounds.height);
                    this.tmpBounds.width=(this.drawBounds.width);
                    this.tmpBounds.height = 0;

                    this.bottomCtrl.drawItem(null, this.tmpBounds, canvas);
                }
                if (this.leftCtrl != null) {
                    this.tmpBounds.x = (this.drawBounds.x + this.drawBounds.width);
                    this.tmpBounds.y = (this.drawBounds.y);
                    this.tmpBounds.width=(0);
                    this.tmpBounds.height = this.drawBounds.height;
                    this.leftCtrl.drawItem(null, this.tmpBounds, canvas);
                }
                if (this.topCtrl != null) {
                    this.tmpBounds.x = (this.drawBounds.x + this.drawBounds.width);
                    this.tmpBounds.y = (this.drawBounds.y);
                    this.tmpBounds.width=(0);
                    this.tmpBounds.height = this.drawBounds.height;

                    this.topCtrl.drawItem(null, this.tmpBounds, canvas);
                }
                }
                
            }
            if (!child.isShown()) {
                child.render(canvas);
            }
        }
    }

    /**
     * Separator lines set by setSubCtrls; each stays null until a LineCtrl is given.
     */
    LineCtrl leftCtrl = null;
    LineCtrl topCtrl = null;
    LineCtrl rightCtrl = null;
    LineCtrl bottomCtrl = null;
    
    public void shouldSkipDraw() {
        
        // Stores the first style pair for styleKey in styleItem. When that item's order is 528 it
        // is read as a ButtonStateCtrl, and its text style and typeface are loaded. Without a
        // matching pair, textStyle and typeface keep their earlier values.
        ElementRegistryImpl.Bitmask mask1 = this.styleSource.lookup( this.styleKey);

        if( mask1!=null && mask1.getPairs().length>0) {
            LayoutItem styleItem10 = this.styleSource.get( mask1.getPairs()[0][1]);

            this.styleItem = styleItem10;
            
            if(styleItem == null) {
                return;
            }

            int order1 = styleItem.getOrder();

            if (order1 == 528 && styleItem != null) {
                FontManager manager = this.host.getComponentRegistry().getFontManager();
                this.textStyle = manager.getStyle(((ButtonStateCtrl)styleItem).getImageId());
                
                if( this.textStyle!=null) {
                    this.typeface = manager.loadTypeface(this.textStyle.getFontName());
                }
            }
        }
    }
    
    /**
     * Reads the font style id from a style item: the image id for order 528, the first id for
     * order 544, otherwise -1.
     */
    public int loadStyleId( int target) {
        
        this.styleItem = this.styleSource.get( target);
        
        if( this.styleItem!=null) {
            if( this.styleItem.getOrder()== 528) {
                return ((ButtonStateCtrl)this.styleItem).getImageId();
            }
            if( this.styleItem.getOrder()==544) {
                return ((DualButtonItem)this.styleItem).getFirstId();
            }
        }
        return -1;
    }

    /**
     * Writes a font style id back the same way loadStyleId reads it; other orders are left
     * unchanged.
     */
    public void bindStyle( int target, int styleid) {
        
        this.styleItem = this.styleSource.get( target);
        
        if( this.styleItem!=null) {
            if( this.styleItem.getOrder()==528) {
                ((ButtonStateCtrl)this.styleItem).setImageId( styleid);
            } else if( this.styleItem.getOrder()==544) {
                ((DualButtonItem)this.styleItem).setFirstId( styleid);
            }
        }
    }
    
    /**
     * Sets the base style's size to its shadow radius times scale, then gets the font id for that
     * style. Example: radius 20 at scale 1.5 gives size 30. Returns -1 for an unknown id.
     */
    public int scaleStyle( int styleid, float scale) {
        
        FontManager manager = this.host.getComponentRegistry().getFontManager();
        
        TextStyle item1 = manager.getStyle(styleid);
        
        if( item1!=null) {
        
            TextStyle metrics = item1.getBaseStyle();
            
            metrics.setSize( metrics.getShadowRadius()*scale);
        
            return manager.getFontIdOrDefault(metrics, true);
        }
        return -1;
    }
    
    /**
     * For each style pair of styleKey, builds a font id at scale 1 once per source style id and
     * binds it to every target that shares that id. A -1 result is not cached, so it is tried
     * again for the next target. textStyle is then refreshed.
     */
    public void reloadAll() {

        ElementRegistryImpl.Bitmask mask1 = this.styleSource.lookup( this.styleKey);
        
        if( mask1!=null) {
            HashMap<Integer,Integer> idlist = new HashMap<Integer,Integer>();
            
            int[][] pairs = mask1.getPairs();
            
            for( int i=0;i< pairs.length;++i) {
                
                int target = pairs[i][1];
                
                int index = this.loadStyleId( target);
                
                Object value = idlist.get(index);
                
                if( value==null) {
                    int styleid = this.scaleStyle( index, 1.0f);
                
                    if( styleid!=-1) {
                        this.bindStyle( target, styleid);
                        idlist.put(index, styleid);
                    }
                } else {
                    int styleid = ((Integer) value).intValue();
                    this.bindStyle( target, styleid);                    
                }
            }
        }
        this.shouldSkipDraw();
    }
    
    /**
     * Last scale applied; setScaleFactor ignores a repeat of it.
     */
    private float scaleCache = 1.0f;
    
    /**
     * Resizes each distinct font style under styleKey in place to its shadow radius times scale,
     * then refreshes textStyle.
     */
    public void setScaleFactor(float scale) {
        
        if( scaleCache==scale) {
            return;
        } else {
            scaleCache = scale;
        }
        
        ElementRegistryImpl.Bitmask mask1 = this.styleSource.lookup( this.styleKey);

        FontManager manager = this.host.getComponentRegistry().getFontManager();
        
        if( mask1!=null) {
            
            int[][] pairs = mask1.getPairs();
            
            HashMap<Integer,Integer> idlist = new HashMap<Integer,Integer>();
            
            // 每个样式只缩放一次
            for( int i=0;i< pairs.length;++i) {
                
                int target = pairs[i][1];
                
                int index = this.loadStyleId( target);
                
                Object value = idlist.get(index);
                
                if( value==null) {
                    TextStyle metrics = manager.getStyle(index);
                    if( metrics!= null) {
                        metrics.setSize( metrics.getShadowRadius()*scale);
                    }
                }
                // Marks the id as done whether or not a style was found for it.
                idlist.put(index, 1);
            }
        }
        
        this.shouldSkipDraw();
    }
    
    /**
     * A null or non-LineCtrl argument leaves the matching field unchanged.
     */
    public void setSubCtrls( IQSCtrl subCtrl, IQSCtrl topSubCtrl, IQSCtrl rightCtrl, IQSCtrl bottomCtrl) {
    
        if( subCtrl instanceof LineCtrl) {
            this.leftCtrl = (LineCtrl) subCtrl;
        }
        if( topSubCtrl instanceof LineCtrl) {
            this.topCtrl = (LineCtrl) topSubCtrl;
        }
        if( rightCtrl instanceof LineCtrl) {
            this.rightCtrl = (LineCtrl) rightCtrl;
        }
        if( bottomCtrl instanceof LineCtrl) {
            this.bottomCtrl = (LineCtrl) bottomCtrl;
        }
    }

    @Override
    public List<IQSCtrl> getChildren() {
        return super.getChildren();
    }
    
    public void setStyleKey( String key) {
        
        this.styleKey = key;
    }
    
    public String getStyleKey() {
        return this.styleKey;
    }

	/**
	 * Returns 0 for every key.
	 */
	public int getStubValue(int key) {
		return 0;
	}

	public void onLayoutChanged(int p0, int p1) {
	    
	}
	
	/**
	 * str must not be empty, since its length divides the measured width. Text wider than maxWidth
	 * minus one average character keeps its tail behind "...". Example: 20 chars 400 wide give
	 * average 20; maxWidth 300 gives maxRange 280, so fromIndex = 20 - 14 + 1 = 7 and 13 chars are
	 * kept.
	 */
	public String truncateText(String str) {
        if (this.textStyle != null) {
            this.canvas.setFont(this.textStyle, this.typeface);
        }
		int len = str.length(); 
		CellSize size = this.canvas.measureTextLayout(str, this.textStyle);
		int averageWidth = size.width / len;
		int maxRange = maxWidth - averageWidth; 
		if (size.width > maxRange) {
			int fromIndex = len - maxRange / averageWidth + 1;
			return "..." + str.substring(fromIndex);
		} else {
			return str;
		}
	}
}
