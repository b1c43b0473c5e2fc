/*
 * Measures a list of yan strings, packs them greedily into rows of one-, two- or four-cell items
 * and shows those rows in a scrolling column of page views. getView creates a measuring
 * YanPageView, runs layoutGroups to fill groupedItems keyed by row index, then hands each page
 * view a consecutive slice of rows. layoutGroups re-lays each row to the view width when it
 * closes, and re-lays the final row after the loop. onShow, which also runs after every mode
 * change, scrolls back to the top.
 */
package com.tencent.qqpinyin.expression;

import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.ItemGroup;
import com.tencent.qqpinyin.data.KeyHint;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab that wraps yans into rows of 1-, 2- or 4-cell items and stacks the rows in pages of
 * YanPageView inside a scroll view.
 */
public class YanTab extends BaseExpressionController {
	/**
	 * Holds the top margin read from rowHelper during layout and serves as the top of row slot 0.
	 */
	private int columnCount = 0;
	/**
	 * Row index mapped to the items on that row. It is cleared at the start of every layout.
	 */
	private Map<Integer, List<KeyHint>> groupedItems = new HashMap<Integer, List<KeyHint>>();
	/**
	 * Used only for measuring and replaced on every getView. It is not added to the view tree
	 * here.
	 */
	private YanPageView rowHelper;
	/**
	 * Also read by YanRecommendTab, which lays the same list out on its own grid.
	 */
	protected List<String> yans = null;
	/**
	 * Set by getView, so onShow does nothing until a view has been built.
	 */
	protected ScrollView scrollView;

	/**
	 * Leaves yans null, so setYans must supply a list before getView, because layoutGroups calls
	 * yans.size().
	 */
	public YanTab(SkinComponents skinComponents) {
		super(skinComponents);
	}

	public YanTab(SkinComponents skinProvider, ItemGroup itemGroup) {
		super(skinProvider);
		// A null group yields an empty list and so an empty scroll layout.
		if (itemGroup == null) {
			yans = new ArrayList<String>();
		} else {
			this.yans = itemGroup.getItems();
		}
	}

	public void setYans(List<String> yans) {
		// Takes effect at the next getView and does not rebuild the current view.
		this.yans = yans;
	}

	@Override
	public View getView() {
		super.onHide();
		rowHelper = new YanPageView(context, skinProvider);
		layoutGroups();
		View rootView = LayoutInflater.from(skinProvider.getContext()).inflate(
				R.layout.panel_yan_tab_item_view, null, false);
		scrollView = (ScrollView)rootView.findViewById(R.id.sv_yan_tab_view);
		LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.ll_yan_tab_item);
		// With no rows, only the empty scroll layout is returned.
		if (CollectionUtils.isNotEmpty(groupedItems)) {
			// Rounds up. For example, 4 rows with a constant of 3 give 2 pages of 3 and 1 rows.
			int pages = (groupedItems.size() + com.tencent.qqpinyin.expression.YanPageView.defaultColumns
					- 1)
					/ com.tencent.qqpinyin.expression.YanPageView.defaultColumns;
			for (int k = 0; k < pages; k++) {
				YanPageView helper = new YanPageView(context, skinProvider);
				int start = k * com.tencent.qqpinyin.expression.YanPageView.defaultColumns;
				boolean last = (k == pages - 1);
				int end = last ? groupedItems.size() : start
						+ com.tencent.qqpinyin.expression.YanPageView.defaultColumns;
				int count = end - start;
				// The page gets its row count and last flag before its rows, and expandedHeight
				// then becomes its layout height.
				helper.updateExpandedHeight(last, count);
				for (int j = start; j < end; j++) {
					helper.addRow(groupedItems.get(j));
				}
				ll.addView(helper, new LinearLayout.LayoutParams(helper.viewWidth, helper.expandedHeight));
			}
		}
		return rootView;
	}

	/**
	 * 按宽度将颜文字分组排成行
	 */
	private void layoutGroups() {
		int position = 0;
		int left = 0;
		groupedItems.clear();
		int itemCount = yans.size();
		// Nothing to group, so groupedItems stays empty.
		if (itemCount == 0) {
			return;
		}
		rowHelper.getGridHeight();
		int rowTotalCount = 0;
		for (int i = 0; i < itemCount; i++) {
			String itemText = yans.get(i);
			KeyHint hint = new KeyHint();
			hint.setText(itemText);
			int itemWidth = (int)rowHelper.measureText(itemText);
			int itemHeight = rowHelper.getGridHeight();
			int minWidth = rowHelper.getGridMinWidth();
			// Cells reserved: for example, with minWidth 80 a 70-pixel yan takes 80, a 120-pixel
			// one 160 and a 200-pixel one 320.
			int width1 = itemWidth < minWidth ? minWidth : (itemWidth < 2 * minWidth ? 2 * minWidth : 4 * minWidth);
			int spare = rowHelper.getMinViewWidth() - left;
			// The item does not fit after the current row, so that row is closed and spread across
			// the width first.
			if (spare < width1) {
				boolean rearrange = false;
				if (groupedItems != null && groupedItems.containsKey(position)) {
					List<KeyHint> items = groupedItems.get(position);
					groupedItems.remove(position);
					List<KeyHint> groups = new ArrayList<KeyHint>();
					int itemTotalSize = items.size();
					// 两个元素已放不下时，回退重新排布
					if (itemTotalSize == 2) {
						// Negative spare means the row already runs past the view. The last item
						// is removed and laid out again on the next row.
						if (spare < 0) {
							rearrange = true;
							items.remove(itemTotalSize - 1);
							itemTotalSize = 1;
						}
					}

					// Always a quarter of the width left after itemTotalSize + 1 margins, whatever
					// the item count.
					int gridWidth = (rowHelper.getmWidth() - (itemTotalSize + 1) * rowHelper.getLeftMargin())
							/ 4;// 字符串单元格所占用的宽度
					// A single item on a row that is not already four cells wide takes the whole
					// row.
					if (rowTotalCount != 4 && itemTotalSize == 1) {
						KeyHint hintItem = items.get(0);
						RectF rect = items.get(0).getBounds();
						int x = rowHelper.getLeftMargin();
						int y = (int)(rect.top + (position % 3) * rowHelper.getVerticalMargin());
						hintItem.setBounds(new RectF(x, y, x + 4 * gridWidth, y + rowHelper.getGridHeight()));
						groups.add(hintItem);
					} else if (rowTotalCount != 4 && itemTotalSize == 2) {
						for (int j = 0; j < itemTotalSize; j++) {
							KeyHint hintItem = items.get(j);
							RectF rect = items.get(j).getBounds();
							int x = j * 2 * gridWidth + rowHelper.getLeftMargin() * (j + 1);
							int y = (int)(rect.top + (position % 3) * rowHelper.getVerticalMargin());
							hintItem.setBounds(new RectF(x, y, x + 2 * gridWidth, y + rowHelper.getGridHeight()));
							groups.add(hintItem);
						}
					} else {
						int acrossGridColumns = 0;
						for (int j = 0; j < itemTotalSize; j++) {
							KeyHint hintItem = items.get(j);
							RectF rect = items.get(j).getBounds();
							int columns = (int)(rect.width() / minWidth);
							int x = gridWidth * acrossGridColumns + rowHelper.getLeftMargin() * (j + 1);
							int y = (int)(rect.top + (position % 3) * rowHelper.getVerticalMargin());
							// For three items, the last takes one extra cell, so a 1-1-1 row
							// becomes 1-1-2.
							if (j == itemTotalSize - 1 && rowTotalCount != 4 && itemTotalSize == 3) {
								hintItem.setBounds(new RectF(x, y, x + gridWidth * (columns + 1), y
										+ rowHelper.getGridHeight()));
							} else {
								hintItem.setBounds(new RectF(x, y, x + gridWidth * columns, y + rowHelper.getGridHeight()));
							}
							groups.add(hintItem);
							acrossGridColumns = acrossGridColumns + columns;
						}
					}
					groupedItems.put(position, groups);
				}
				// The next item goes to a new row index.
				position += 1;

				if (rearrange) {
					// With the loop's i++, this re-reads the removed item first and then the
					// current one.
					i = i - 2;
					left = 0;
					rowTotalCount = 0;
					continue;
				}

				left = 0;
				rowTotalCount = 0;
			}
			columnCount = rowHelper.getTopMargin();
			// Rows cycle through three vertical slots, so row 3 shares the top of row 0.
			int top = columnCount + position % 3 * itemHeight;
			int bottom = top + itemHeight;
			RectF rectF;
			if (itemWidth < minWidth) {
				rectF = new RectF(left, top, minWidth + left, bottom);
				rowTotalCount += 1;
			} else if (itemWidth < 2 * minWidth) {
				rectF = new RectF(left, top, left + 2 * minWidth, bottom);
				rowTotalCount += 2;
			} else {
				rectF = new RectF(left, top, left + 4 * minWidth, bottom);
				rowTotalCount += 4;
			}
			// The next item starts one margin to the right of this one.
			left = (int)(rectF.right + rowHelper.getLeftMargin());
			hint.setBounds(rectF);
			addToGroup(position, hint);
		}

		int count = groupedItems.size();

		// 还需要重新布局一行
		if (groupedItems != null) {
			// The last row is never closed inside the loop, so it gets its final widths here.
			if (groupedItems.containsKey(count - 1)) {
				List<KeyHint> lastRow = groupedItems.get(count - 1);
				groupedItems.remove(count - 1);

				List<KeyHint> newLastRow = new ArrayList<KeyHint>();
				int lastRowItemCount = lastRow.size();

				int tempColumns = lastRowItemCount;
				if (lastRowItemCount == 3) {
					tempColumns = 3;
				}
				if (lastRowItemCount == 2) {
					KeyHint hintColumnStart = lastRow.get(0);
					KeyHint hintColumnEnd = lastRow.get(1);
					float width = hintColumnStart.getBounds().width() + hintColumnEnd.getBounds().width();
					// Two narrow items together fitting two minimum widths are placed on a
					// four-cell grid and keep quarter widths.
					if ((int)width <= 2 * rowHelper.getGridMinWidth()) {
						tempColumns = 4;
					}
				}
				if (lastRowItemCount == 1) {
					int width = (int)lastRow.get(0).getBounds().width();
					// One narrow item takes a quarter of the row, and a medium one takes half.
					if (width <= rowHelper.getGridMinWidth()) {
						tempColumns = 4;
					} else if (width <= 2 * rowHelper.getGridMinWidth()) {
						tempColumns = 2;
					}
				}

				/** 字符串单元格所占用的宽度 */
				int gridWidth = (rowHelper.getmWidth() - (tempColumns + 1) * rowHelper.getLeftMargin())
						/ tempColumns;
				// Each item gets one equal cell. For example, with mWidth 720, leftMargin 8 and 3
				// columns, gridWidth is (720 - 32) / 3 = 229.
				for (int j = 0; j < lastRowItemCount; j++) {
					KeyHint hint = lastRow.get(j);
					RectF rectF = lastRow.get(j).getBounds();
					int x = j * gridWidth + rowHelper.getLeftMargin() * (j + 1);
					int y = (int)(rectF.top + (count - 1) % 3 * rowHelper.getVerticalMargin());
					hint.setBounds(new RectF(x, y, x + gridWidth, y + rowHelper.getGridHeight()));
					newLastRow.add(hint);
				}
				groupedItems.put(count - 1, newLastRow);
			}
		}
	}

	/**
	 * 表情归组
	 */
	private void addToGroup(int position, KeyHint item) {
		List<KeyHint> items = groupedItems.get(position);
		if (items == null) {
			items = new ArrayList<KeyHint>();
			groupedItems.put(position, items);
		}
		items.add(item);
	}

	@Override
	public void onModeChanged(int mode) {
		super.onModeChanged(mode);
		// Every mode change also resets the scroll position.
		onShow();
	}

	@Override
	public void onShow() {
		if (scrollView != null) {
			// Posted, so the scroll runs after work already queued on the view rather than during
			// this call.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}
}
