/*
 * Lays out the recent kaomoji list as a scrolling stack of page views and runs a select-and-delete
 * mode over it. getView creates a measuring view, then buildPages packs each string into rows of
 * 1, 2, 3 or 4 cells. When the next item overflows a row, that row is re-spread across the full
 * width; the last row is re-spread by its own rules, and rows are grouped into page views inside
 * an inflated scroll layout. A long press enters select mode (action 1) and registers this tab as
 * the toolbar's delete listener. Releases then toggle entries in selectedYans, onDeleteConfirm
 * removes them through YanRecentsManager and saves, and onDismiss returns to action 0.
 */
package com.tencent.qqpinyin.expression;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.HintRegion;
import com.tencent.qqpinyin.data.ItemGroup;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

/**
 * 最近表情
 */
public class YanRecentTab extends YanTab implements YanRecentBaseView.Callback, ExpressionPanel.DeleteListener {

    /**
     * The view used to measure text and read cell sizes while rows are built; getView must set it
     * before buildPages runs.
     */
    protected YanRecentBaseView contentView;

    /**
     * Selection mode the page views read through getSelectMode: 0 is normal, 1 is the select mode
     * entered by a long press.
     */
    protected int action = 0;
    /**
     * Strings currently marked for deletion; toggleSelection keeps at most one copy of each, and
     * isHighlighted answers from this list.
     */
    protected List<String> selectedYans = new ArrayList<String>();
    private int rowTop = 0;
    /**
     * Row index to the regions on that row; buildPages fills it with consecutive keys from 0,
     * which the last-row pass (key size - 1) and the paging loop (keys by index) depend on.
     */
    private Map<Integer, List<HintRegion>> pageItems2 = new HashMap<Integer, List<HintRegion>>();
    /**
     * Number of page views, each holding up to YanRecentBaseView.defaultColumns rows.
     */
    private int pageCount2 = 0;
    private YanRecentsManager recentsManager;

    public YanRecentTab(SkinComponents skin) {
        super(skin);

        // The shared singleton list is handed to setYans as this tab's content.
        recentsManager = YanRecentsManager.getInstance(context);
        setYans(recentsManager);
    }

    /**
     * Leaves recentsManager unset; onDeleteConfirm fetches the singleton itself and does not read
     * the field.
     */
    public YanRecentTab(SkinComponents skin, ItemGroup mCategory) {
        super(skin, mCategory);
    }

    @Override
    public View getView() {
        if (loaded) {
            contentView = new YanRecentBaseView(context, skinProvider, this);
        } else {
            contentView = new YanRecentBaseView(context, skinProvider, this);

        }

        super.loadIconTypeface();
        // A fresh views list and an empty row map are needed because buildPages only appends.
        // buildPages always adds exactly one view, either the empty-state view or the scroll
        // layout, so views.get(0) has an element.
        views = new ArrayList<View>();
        pageItems2.clear();

        buildPages();
        return views.get(0);
    }

    @Override
    public final int getSelectMode() {
        return action;
    }

    @Override
    public final boolean isHighlighted(Object data) {
        return selectedYans.contains((String)data);
    }

    @Override
    public void onDeleteConfirm() {
        // hasRemove only records that the selection was non-empty, not whether the manager
        // actually held each string.
        boolean hasRemove = false;

        YanRecentsManager manager = YanRecentsManager.getInstance(context);

        for (String data : selectedYans) {
            // Each remove sets the manager's save flag, which saveRecents below checks before
            // writing.
            manager.remove(data);
            hasRemove = true;
        }

        BaseBoardPanel item = ToolboardManager.getCurrentBoard();

        //有移除
        if (hasRemove) {
            manager.saveRecents(skinProvider);
            // Normal mode is restored only on this path; the panel is then asked to switch to type
            // 1 and a success toast is shown.
            action = 0;

            if (item != null && item instanceof ExpressionPanel) {
                ExpressionPanel panel = (ExpressionPanel) item;
                panel.switchToType(1);
            }


            ToastUtil.getInstance(skinProvider).show(
                    (CharSequence) context.getString(R.string.exp_del_success), 0);

        } else {
            // With nothing selected the only action is a getTitle call on the panel; mode and list
            // stay unchanged.
            if (item != null && item instanceof ExpressionPanel) {
                ExpressionPanel panel = (ExpressionPanel) item;
                panel.getTitle();
            }
        }
    }

    @Override
    public final void onItemReleased(Object data) {
        // Each release flips the string in or out of selectedYans; an empty or null string is
        // ignored.
        toggleSelection((String) data);
    }

    @Override
    public final void onItemLongPress(View view, Object data) {
        // A long press enters select mode with the pressed string as the first selection.
        applyAction(1, view, (String) data);
    }

    public final void onRefresh() {
        views.clear();
    }

    /**
     * Leaves edit mode without deleting: the panel's cancel.
     */
    @Override
    public void getMode() {
        // Same path as onDismiss, so the selection list is left as is and only the mode changes.
        onDismiss();
    }

    @Override
    public final void onDismiss() {
        applyAction(0, null, null);
    }

    /**
     * Sets the mode and repaints every page. Entering mode 1 logs a pingback code (which one
     * depends on loaded), restarts the selection with just the pressed string, and registers this
     * tab so the toolbar's delete confirmation calls onDeleteConfirm. Mode 0 only repaints;
     * selectedYans keeps its contents until the next entry into mode 1 clears it.
     */
    public final void applyAction(int action, View view, final String data) {
        this.action = action;

        if (this.action == 1) {
            String arg = "b259";
            if (loaded) {
                arg = "b294";
            }
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(arg);

            selectedYans.clear();
            toggleSelection(data);

            skinProvider.getAnimator().getToolbar().getToolboardManager().setDeleteListener(this);

        }

        // The pressed view is repainted first, then every other page, so each view is invalidated
        // once.
        if (!views.isEmpty()) {
            if (view != null) {
                view.invalidate();
            }

            for (View child : views) {
                if (!child.equals(view)) {
                    child.invalidate();
                }
            }
        }
    }

    private void toggleSelection(String data) {
        if (!TextUtils.isEmpty(data)) {
            if (selectedYans.contains(data)) {
                selectedYans.remove(data);
            } else {
                selectedYans.add(data);
            }
        }
    }

    /**
     * Places every string left to right with x tracking the next free position; when an item does
     * not fit, the current row is re-spread and a new row starts. Rows are then paged into
     * YanRecentBaseView instances inside a scroll layout, or a single empty-state view is added
     * when no row was built.
     */
    private void buildPages(){
        if (yans != null && !yans.isEmpty()) {
            int count = yans.size();
            int height = contentView.getItemHeight();

            int pageNum = 0;
            int x = 0;
            // 当前行已占用的格数
            int rowColumns = 0;
            for (int i = 0; i < count; i++) {

                String name = yans.get(i);

                HintRegion region = new HintRegion();
                // When loaded, the first and second entries become hint cells: the first is forced
                // to one cell and the second to three, whatever their text width.
                region.visible = i == 0 && loaded;
                region.active = i == 1 && loaded;

                region.setLabel(name);

                // 测量文字宽度
                int nameWidth = (int) contentView.measureWidth(name);

                height = contentView.getItemHeight();
                int cellWidth = contentView.getCellWidth();

                // 按文字宽度占1、2或4格
                int itemWidth = nameWidth < cellWidth ? cellWidth
                        : nameWidth < cellWidth * 2 ? cellWidth * 2 : cellWidth * 4;

                if (region.visible) {
                    // cellWidth - 1 keeps nameWidth under cellWidth so the bounds code below picks
                    // the one-cell branch; the active item's 3 * cellWidth falls through to the
                    // region.active branch.
                    nameWidth = cellWidth - 1;
                    itemWidth = cellWidth;
                } else if (region.active) {
                    itemWidth = cellWidth * 3;
                    nameWidth = cellWidth * 3;
                }

                int pageWidth = contentView.getContentWidth();
                // 判断当前行是否已填满,满则重新排列该行并换行
                if (pageWidth - x < itemWidth) {
                    boolean hasNewPage;
                    // The row has no entry only when nothing was placed on it yet, for example an
                    // item wider than the content at x = 0; the row number then advances with
                    // nothing to re-spread.
                    if (pageItems2 != null && pageItems2.containsKey(pageNum)) {

                        List<HintRegion> tmpRegions = pageItems2.get(pageNum);
                        pageItems2.remove(pageNum);
                        List<HintRegion> newRegions = new ArrayList<HintRegion>();

                        // sectionCount also sets the gap count in the column width: with view
                        // width 400, spacing 8 and two items, (400 - 3 * 8) / 4 = 94.
                        int sectionCount = tmpRegions.size();
                        // With two items and x past the row end, the row is rewritten under its
                        // own key and the layout continues at the next row.
                        if (sectionCount == 2 && pageWidth - x < 0) {
                            hasNewPage = true;
                        } else {
                            hasNewPage = false;
                        }

                        // 设置新的颜文字宽度
                        int perWidth = ((contentView.getViewWidth())
                                - (sectionCount + 1)* contentView.getItemSpacing()) / 4;

                        // 分段分配
                        if (rowColumns != 4 && sectionCount == 1) {
                            // A lone item on a row that is not full spans all four columns
                            // starting after one gap; with perWidth 94 and spacing 8 that is x 8
                            // to 384.
                            HintRegion tmpRe = tmpRegions.get(0);
                            RectF tmpRect = tmpRegions.get(0).getBounds();

                            int tmpX = contentView.getItemSpacing();
                            // Tops shift by padding times the row's position in a cycle of three
                            // (pageNum % 3), the same cycle used for itemTop below.
                            float offset = pageNum % 3 * contentView.getPadding();
                            int top = (int) (tmpRect.top + offset);
                            tmpRe.setBounds(new RectF(tmpX, top, tmpX + perWidth * 4,
                                    top + contentView.getItemHeight()));
                            newRegions.add(tmpRe);
                        } else if (rowColumns != 4 && sectionCount == 2) {
                            // 分为两段，每段占两格
                            for (int k = 0; k < sectionCount; k++) {

                                // Two items each take two columns: with perWidth 94 and spacing 8,
                                // k = 0 spans 8 to 196 and k = 1 starts at 2 * 94 + 16 = 204. Hint
                                // items keep their own sizes: the visible one gets one column at
                                // the left edge, the active one three.
                                HintRegion tmpRe = tmpRegions.get(k);
                                RectF tmpRect = tmpRegions.get(k).getBounds();

                                // 根据绘图次数调整X轴左偏移量
                                int tmpX = (k * 2) *perWidth  + (k + 1)* contentView.getItemSpacing();
                                float offset = pageNum % 3 * contentView.getPadding();
                                int top = (int) (tmpRect.top + offset);
                                RectF newRect = new RectF(tmpX, top, tmpX + perWidth * 2,
                                        contentView.getItemHeight() + top);

                                if (tmpRe.visible) {
                                    int spacing = contentView.getItemSpacing();
                                    newRect = new RectF(spacing, top, spacing + perWidth,
                                            top + contentView.getItemHeight());
                                } else if (tmpRe.active) {
                                    int activeX = (k + 1) * contentView.getItemSpacing() + k * perWidth;
                                    newRect = new RectF(activeX, top, activeX + perWidth * 3,
                                            top + contentView.getItemHeight());
                                }
                                tmpRe.setBounds(newRect);
                                newRegions.add(tmpRe);
                            }
                        } else {
                            // 按原占用格数重新分配宽度
                            int tmpWidth = 0;
                            // Other rows keep each item's column count, read back as its width
                            // over cellWidth, and scale it to perWidth; tmpWidth sums columns
                            // already placed. Columns 1, 2, 1 with perWidth 94 and spacing 8 start
                            // at 8, 110 and 306.
                            for (int k = 0; k < sectionCount; k++) {

                                HintRegion tmpRe = tmpRegions.get(k);
                                RectF tmpRect = tmpRegions.get(k).getBounds();

                                int tmpColumns = (int)(tmpRect.width() / cellWidth);
                                // 根据绘图次数调整X轴左偏移量
                                int tmpX = tmpWidth * perWidth
                                        + (k + 1)* contentView.getItemSpacing();
                                float offset = pageNum % 3 * contentView.getPadding();
                                int top = (int) (tmpRect.top + offset);
                                RectF newRect;
                                // 三段且未满4格时最后一段多占一格
                                if (k == sectionCount - 1 && rowColumns != 4 && sectionCount == 3) {
                                    // When three items fill fewer than four columns, the last gets
                                    // one extra column so the row reaches the right side; 1 + 1 +
                                    // 1 becomes 1, 1 and 2.
                                    newRect = new RectF(tmpX, top, tmpX + (tmpColumns + 1) * perWidth,
                                            top + contentView.getItemHeight());
                                } else {
                                    newRect = new RectF(tmpX, top, tmpX + tmpColumns * perWidth,
                                            top + contentView.getItemHeight());
                                }

                                tmpRe.setBounds(newRect);
                                newRegions.add(tmpRe);

                                tmpWidth += tmpColumns;
                            }
                        }
                        // The rebuilt list goes back under the same key, so row keys stay
                        // consecutive.
                        pageItems2.put(pageNum, newRegions);
                    } else {
                        hasNewPage = false;
                    }

                    pageNum++;
                    x = 0;
                    rowColumns = 0;

                    // 对当前项重新添加
                    if (hasNewPage) {
                        // Together with the loop's i++ this resumes at the current item.
                        i = i - 1;
                        // The region built on this pass is discarded; the next pass rebuilds it
                        // and measures it against the new row with x = 0.
                        continue;
                    }

                }


                rowTop = contentView.getTopInset();
                // Rows cycle through three vertical positions: row 4 (4 % 3 = 1) sits one item
                // height below the top inset.
                int itemTop = rowTop + pageNum % 3 * height;
                int itemBottom = itemTop + height;
                RectF bounds;
                int right;
                // The cell count is chosen from nameWidth, not itemWidth, so the hint overrides
                // above decide the branch; rowColumns keeps the total for the re-spread rules.
                if (nameWidth < cellWidth) {
                    bounds = new RectF(x, itemTop, x + cellWidth, itemBottom);
                    rowColumns++;
                    right = x + cellWidth;
                } else if (nameWidth < cellWidth * 2) {
                    bounds = new RectF(x, itemTop, cellWidth * 2 + x, itemBottom);
                    rowColumns += 2;
                    right = x + cellWidth * 2;
                } else if (region.active) {
                    bounds = new RectF(x, itemTop, cellWidth * 3 + x, itemBottom);
                    rowColumns += 3;
                    right = x + cellWidth * 3;
                } else {
                    bounds = new RectF(x, itemTop, cellWidth * 4 + x, itemBottom);
                    rowColumns += 4;
                    right = x + cellWidth * 4;
                }
                // 算上元素之间的间距
                x = right + contentView.getItemSpacing();
                region.setBounds(bounds);

                // Rows are created lazily, so a key exists only once an item has been placed on
                // it.
                List<HintRegion> tempItems = pageItems2.get(pageNum);
                if(tempItems == null) {
                    tempItems = new ArrayList<HintRegion>();
                    pageItems2.put(pageNum, tempItems);
                }
                tempItems.add(region);
            }

            // 对最后一行的表情进行排列
            int pageSize = pageItems2.size();
            // The last row never overflowed, so it is re-spread here by item count and width
            // instead; its key is size - 1 because keys run from 0.
            if (pageItems2 != null && pageItems2.containsKey(pageSize - 1)) {

                List<HintRegion> tmpRegions = pageItems2.get(pageSize - 1);
                pageItems2.remove(pageSize - 1);
                List<HintRegion> newRegions = new ArrayList<HintRegion>();

                int sectionCount = tmpRegions.size();
                
                int columnCount = sectionCount; 
                // Three items split the width in three; other counts start from one slot per item.
                if (sectionCount == 3) {
                    columnCount = 3; //最后一行由3个表情组成则三等分
                }
                
                // 当最后一行只有两个表情时，如果这两个表情宽度总和不超过2个单元格，那么就用4等分
                if (sectionCount == 2) {
                    HintRegion tmpRe1 = tmpRegions.get(0);
                    HintRegion tmpRe2 = tmpRegions.get(1);
                    // With cellWidth 100, two items 100 wide each total 200, which is not above
                    // 200, so each gets a quarter slot instead of a half.
                    if ((int) (tmpRe1.getBounds().width() + tmpRe2.getBounds().width()) <= contentView.getCellWidth() * 2) {
                        columnCount = 4;
                    }
                }

                //如果最后一行只有一个表情，如果这个表情宽度不超过1个单元格，那么就4等分，
                //如果不超过2个单元格，那么就2等分
                if (sectionCount == 1) {
                    // A lone item one cell wide gets a quarter, two cells wide a half; wider ones
                    // keep a single full-width slot.
                    int tmpX = (int) tmpRegions.get(0).getBounds().width();
                    if (tmpX <= contentView.getCellWidth()) {
                        columnCount = 4;
                    }
                    
                    else if (tmpX <= contentView.getCellWidth() * 2) {
                        columnCount = 2;
                    }
                }


                // 设置新的颜文字宽度
                int perWidth = ((contentView.getViewWidth())
                        - (columnCount + 1)* contentView.getItemSpacing()) / columnCount;

                // Item k takes slot k at x = k * perWidth + (k + 1) * spacing; with view width
                // 400, spacing 8 and columnCount 4, perWidth is (400 - 40) / 4 = 90, so items
                // start at 8, 106 and 204.
                for (int k = 0; k < sectionCount; k++) {

                    HintRegion tmpRe = tmpRegions.get(k);
                    RectF tmpRect = tmpRegions.get(k).getBounds();

                    int tmpX = k * perWidth  + (k + 1)* contentView.getItemSpacing();
                    float offset = (pageSize - 1) % 3 * contentView.getPadding();
                    int top = (int) (tmpRect.top + offset);

                    RectF newRect = new RectF(tmpX, top, tmpX + perWidth,
                            contentView.getItemHeight() + top);

                    // Hint items switch perWidth to a quarter width based on the item count, and
                    // the new value stays in perWidth for later items in this loop.
                    if (tmpRe.visible) {
                        perWidth = ((contentView.getViewWidth())
                                - (sectionCount + 1)* contentView.getItemSpacing()) / 4;
                        int spacing = contentView.getItemSpacing();
                        newRect = new RectF(spacing, top, spacing + perWidth,
                                top + contentView.getItemHeight());
                    } else if (tmpRe.active) {
                        perWidth = ((contentView.getViewWidth())
                                - (sectionCount + 1)* contentView.getItemSpacing()) / 4;
                        int activeX = (k + 1) * contentView.getItemSpacing() + k * perWidth;
                        newRect = new RectF(activeX, top, activeX + perWidth * 3,
                                top + contentView.getItemHeight());
                    }
                    tmpRe.setBounds(newRect);
                    newRegions.add(tmpRe);
                }
                pageItems2.put(pageSize - 1, newRegions);

            }
        }

        // No rows means the list was null or empty; one empty-state view is added and no scroll
        // layout is built.
        if (pageItems2 == null || pageItems2.size() == 0) {
            YanRecentBaseView emptyView;
            if (loaded) {
                emptyView = new YanRecentBaseView(context, skinProvider, this);
            } else {
                emptyView = new YanRecentBaseView(context, skinProvider, this);
            }
            emptyView.setShowHint(loaded);
            views.add(emptyView);
            return;
        }


        // 对最终的区域进行布局分页
        pageCount2 = (pageItems2.size() + YanRecentBaseView.defaultColumns - 1) / YanRecentBaseView.defaultColumns;

        //加入滚动条
        View scrollViewLayout = LayoutInflater.from(skinProvider.getContext()).inflate(R.layout.panel_yan_tab_item_view, null, false);
        scrollView = (ScrollView)scrollViewLayout.findViewById(R.id.sv_yan_tab_view);

        LinearLayout lineLayout = (LinearLayout) scrollViewLayout
                .findViewById(R.id.ll_yan_tab_item);
        View tempView = new View(skinProvider.getContext());

        // A square spacer sized from the smaller skin scale factor is placed before the pages.
        int hintSize = (int) (Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight) * 8);
        lineLayout.addView(tempView, hintSize, hintSize);

        // pageCount2 rounds up: 7 rows with a per-page count of 3 give (7 + 2) / 3 = 3 pages, and
        // the last page takes only row 6.
        for (int i = 0; i < pageCount2; i++) {

            YanRecentBaseView pageView;
            if (loaded) {
                pageView = new YanRecentBaseView(context, skinProvider, this);
            } else {
                pageView = new YanRecentBaseView(context, skinProvider, this);

            }

            // Only the first page gets enableHint, matching the hint items that buildPages places
            // first when loaded.
            if(loaded && i == 0){
                pageView.enableHint();
            }
            pageView.setShowHint(loaded);

            int startIndex = i * YanRecentBaseView.defaultColumns;
            int endIndex = YanRecentBaseView.defaultColumns + startIndex;
            boolean isLastPage = false;
            int columns = YanRecentBaseView.defaultColumns;
            // The last page stops at the row count, so it may hold fewer rows than the others.
            if (i == pageCount2 - 1) {
                endIndex = pageItems2.size();
                isLastPage = true;
                columns = endIndex - startIndex;
            }

            for(int j = startIndex; j < endIndex; j++) {
                pageView.addRow(pageItems2.get(j));
            }
            // updateOffset runs after the rows are added, and the viewWidth and scrollOffset it
            // leaves size the page inside the LinearLayout.
            pageView.updateOffset(isLastPage, columns, i);
            lineLayout.addView(pageView, new LinearLayout.LayoutParams(
                    pageView.viewWidth, pageView.scrollOffset));
        }

        // The scroll layout is the single entry in views that getView returns.
        views.add(scrollViewLayout);
    }
}
