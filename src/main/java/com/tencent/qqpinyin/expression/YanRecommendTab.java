/*
 * Shows recommended yans as packed rows in ExpressionGridView pages and lets the user pick several
 * of them to save as favorites. getView runs layoutItems, which measures each yan through
 * gridHelper, packs the yans into rows keyed by row index in groupedItems2 and widens each
 * finished row; buildView then splits those rows into page views. The grid views call back through
 * ItemCallback: getMode and isRecommended feed their drawing, while onItemAction and onItemTapped
 * change tabType and selectedYans. Entering mode 2 registers this tab as the toolboard manager's
 * board callback, and onEditConfirm and onDeleteConfirm both return it to mode 0.
 */
package com.tencent.qqpinyin.expression;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.ItemGroup;
import com.tencent.qqpinyin.data.KeyHint;
import com.tencent.qqpinyin.expression.db.YanFavoriteStore;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recommend tab that adds multi-select on top of YanTab. Mode 2 is the selection mode, and its
 * picks can be saved as favorites. Rows are laid out through ExpressionGridView instead of
 * YanPageView.
 */
public class YanRecommendTab extends YanTab implements ExpressionGridView.ItemCallback, ExpressionPanel.FavoriteEditListener {
	/**
	 * Value reported by getMode: 0 after construction and after either confirm, 2 while picking
	 * favorites.
	 */
	protected int tabType = 0;
	/**
	 * Picks in tap order, each text at most once because toggleYan removes a text that is already
	 * present. Only entering mode 2 clears it, so leaving the mode keeps the last picks until the
	 * next entry.
	 */
	protected List<String> selectedYans = new ArrayList<String>();
	/**
	 * Measuring helper built with index -1. layoutItems reads text widths, cell sizes and margins
	 * from it, so getView must create it before buildView runs.
	 */
	protected ExpressionGridView gridHelper;
	//记录grid的初始顶部距离
	private int topMargin = 0;
	/**
	 * Row index mapped to the yans on that row, with their bounds already set. It is cleared and
	 * refilled on every getView.
	 */
	private Map<Integer, List<KeyHint>> groupedItems2 = new HashMap<Integer, List<KeyHint>>();
	/**
	 * Root of the latest getView. selectTab also invalidates it when the caller passes a different
	 * view.
	 */
	private View panelView;
	private int pageCount = 0;

	public YanRecommendTab(SkinComponents skinProvider, ItemGroup itemGroup) {
		super(skinProvider, itemGroup);
		this.skinProvider = skinProvider;
		visible = true;
	}

	@Override
	public View getView() {
		super.onHide();
		// Each call replaces the helper and rebuilds the whole view tree.
		gridHelper = new ExpressionGridView(context, skinProvider, -1, this);
		panelView = buildView();
		return panelView;
	}

	@Override
	public int getMode() {
		return tabType;
	}

	@Override
	public void onItemAction(int type, View panelView, Object data) {
		// For type 2, data becomes the first pick of a new selection.
		selectTab(type, panelView, (String)data);
	}

	@Override
	public boolean isRecommended(Object data) {
		// Answers from the current picks, so a cell reads as recommended only while it is
		// selected.
		return containsYan((String)data);
	}

	@Override
	public void onItemTapped(Object data) {
		toggleYan((String)data);
	}

	/**
	 * Any type other than 2 only changes the mode and keeps the picks. Both the caller's view and
	 * the stored root are invalidated so cells redraw in the new mode, and the equals check keeps
	 * one view from being invalidated twice.
	 */
	public void selectTab(int tabType, View panelView, String data) {
		this.tabType = tabType;
		if (this.tabType == 2) {
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b293");
			selectedYans.clear();
			toggleYan(data);
			skinProvider.getAnimator().getToolbar().getToolboardManager().setBoardCallback(this);
		}
		if (panelView != null) {
			panelView.invalidate();
		}
		if (this.panelView != null && !this.panelView.equals(panelView)) {
			this.panelView.invalidate();
		}
	}

	/**
	 * Null or empty text is ignored, so selectTab(0, null, null) leaves the list alone.
	 */
	public void toggleYan(String yan) {
		if (TextUtils.isEmpty(yan)) {
			return;
		}
		if (selectedYans.contains(yan)) {
			selectedYans.remove(yan);
		} else {
			selectedYans.add(yan);
		}
	}

	public boolean containsYan(String yan) {
		return selectedYans.contains(yan);
	}

	@Override
	public void onEditConfirm() {
		// Read before the save so that the page switch or the dialog goes to the board that was
		// open when the user confirmed. The instanceof checks mean any other board gets no
		// follow-up.
		BaseBoardPanel panel = ToolboardManager.getCurrentBoard();
		if (CollectionUtils.isNotEmpty(selectedYans)) {
			// Saves all picks in one call. The mode drops to 0 whether or not the save succeeded.
			boolean success = YanFavoriteStore.getInstance(context).saveFavorites(selectedYans);
			selectTab(0, null, null);
			if (success) {
				// Marks the provider's favorite data dirty before the panel is switched with
				// switchTypeWithPage(1, 2).
				YanTabProvider.favoriteDirty = true;
				if (panel != null && panel instanceof ExpressionPanel) {
					((ExpressionPanel)panel).switchTypeWithPage(1, 2);
				}
				ToastUtil.getInstance(skinProvider).show((CharSequence) context.getString(R.string.third_fav_success), 0);
			} else {
				// A failed save shows the panel's tidy dialog instead of the success toast.
				if (panel != null && panel instanceof ExpressionPanel) {
					((ExpressionPanel)panel).showTidyDialog(1, 1);
				}
			}
		} else {
			// 未选择表情
			if (panel != null && panel instanceof ExpressionPanel) {
				((ExpressionPanel)panel).getTitle();
			}
		}
	}

	@Override
	public void onDeleteConfirm() {
		// Leaves mode 2 without saving anything.
		selectTab(0, null, null);
	}

	private View buildView() {
		layoutItems();
		if (groupedItems2 != null && groupedItems2.size() != 0) {
			// Rounds up. For example, with 7 rows and a constant of 3 this gives (7 + 2) / 3 = 3
			// pages holding rows 0-2, 3-5 and 6.
			pageCount = (groupedItems2.size() + com.tencent.qqpinyin.expression.YanGridView.DEFAULT_COLUMNS - 1)
					/ com.tencent.qqpinyin.expression.YanGridView.DEFAULT_COLUMNS;

			View rootView = LayoutInflater.from(skinProvider.getContext()).inflate(
					R.layout.panel_yan_tab_item_view, null, false);
			scrollView = (ScrollView)rootView.findViewById(R.id.sv_yan_tab_view);
			LinearLayout parent = (LinearLayout)rootView.findViewById(R.id.ll_yan_tab_item);

			for (int k = 0; k < pageCount; k++) {
				ExpressionGridView helper = new ExpressionGridView(context, skinProvider, k, this);
				int start = k * com.tencent.qqpinyin.expression.YanGridView.DEFAULT_COLUMNS;
				boolean last = (k == pageCount - 1);
				int end = last ? groupedItems2.size() : start + com.tencent.qqpinyin.expression.YanGridView.DEFAULT_COLUMNS;
				int count = end - start;
				// The last page may hold fewer rows, so its count and last flag go in before the
				// rows are added. rowTop then serves as the page height.
				helper.updateRowTop(last, count);
				for (int j = start; j < end; j++) {
					helper.addRow(groupedItems2.get(j));
				}
				parent.addView(helper, new LinearLayout.LayoutParams(helper.viewWidth, helper.rowTop));
			}
			return rootView;
		} else {
			// Without rows, a bare grid view is returned and scrollView keeps its earlier value.
			return new ExpressionGridView(context, skinProvider, 0, this);
		}
	}

	/**
	 * 按宽度将颜文字分组排成行
	 */
	private void layoutItems() {
		groupedItems2.clear();
		// A null or empty list leaves the map empty, so buildView returns the bare grid.
		if (yans == null || yans.isEmpty()) return;

		int groupIndex = 0;
		int left = 0;
		int itemCount = yans.size();
		gridHelper.getGridHeight();
		int rowTotalCount = 0;
		for (int i = 0; i < itemCount; i++) {
			String itemText = yans.get(i);
			KeyHint hint = new KeyHint();
			hint.setText(itemText);
			int itemWidth = (int)gridHelper.measureText(itemText);
			int itemHeight = gridHelper.getGridHeight();
			int minWidth = gridHelper.getGridMinWidth();
			// Cells needed by this item: under one minimum width takes 1, under two takes 2,
			// anything wider takes 4. With minWidth 100, a 150-pixel yan reserves 200.
			int width1 = itemWidth < minWidth ? minWidth : (itemWidth < 2 * minWidth ? 2 * minWidth : 4 * minWidth);
			int spare = gridHelper.getMinViewWidth() - left;
			// The current row has no room left, so it is closed and re-laid before this item
			// starts the next row.
			if (spare < width1) {
				boolean rearrange = false;
				if (groupedItems2 != null && groupedItems2.containsKey(groupIndex)) {
					List<KeyHint> items = groupedItems2.get(groupIndex);
					groupedItems2.remove(groupIndex);
					List<KeyHint> groups = new ArrayList<KeyHint>();
					int itemTotalSize = items.size();
					// 两个元素已放不下时，回退重新排布
					if (itemTotalSize == 2) {
						if (spare < 0) {
							rearrange = true;
							items.remove(itemTotalSize - 1);
							itemTotalSize = 1;
						}
					}

					// Width of one quarter of the row after the margins. With mWidth 1000,
					// leftMargin 10 and 2 items this gives (1000 - 30) / 4 = 242.
					int gridWidth = (gridHelper.getmWidth() - (itemTotalSize + 1) * gridHelper.getLeftMargin())
							/ 4;// 字符串单元格所占用的宽度
					// A lone item on a row that does not fill four cells is stretched across all
					// four.
					if (rowTotalCount != 4 && itemTotalSize == 1) {
						KeyHint hintItem = items.get(0);
						RectF rect = items.get(0).getBounds();
						int x = gridHelper.getLeftMargin();
						// The top stored in the bounds gets one extra verticalMargin step for each
						// row slot in the cycle of three.
						int y = (int)(rect.top + (groupIndex % 3) * gridHelper.getVerticalMargin());
						hintItem.setBounds(new RectF(x, y, x + 4 * gridWidth, y + gridHelper.getGridHeight()));
						groups.add(hintItem);
					} else if (rowTotalCount != 4 && itemTotalSize == 2) {
						for (int j = 0; j < itemTotalSize; j++) {
							KeyHint hintItem = items.get(j);
							RectF rect = items.get(j).getBounds();
							int x = j * 2 * gridWidth + gridHelper.getLeftMargin() * (j + 1);
							int y = (int)(rect.top + (groupIndex % 3) * gridHelper.getVerticalMargin());
							hintItem.setBounds(new RectF(x, y, x + 2 * gridWidth, y + gridHelper.getGridHeight()));
							groups.add(hintItem);
						}
					} else {
						// Otherwise each item keeps the cell count of its measured bounds, and x
						// moves past the cells already used plus one margin per item.
						int acrossGridColumns = 0;
						for (int j = 0; j < itemTotalSize; j++) {
							KeyHint hintItem = items.get(j);
							RectF rect = items.get(j).getBounds();
							int columns = (int)(rect.width() / minWidth);
							int x = gridWidth * acrossGridColumns + gridHelper.getLeftMargin() * (j + 1);
							int y = (int)(rect.top + (groupIndex % 3) * gridHelper.getVerticalMargin());
							// Three items short of four cells give the extra cell to the last one,
							// so spans 1, 1, 1 become 1, 1, 2 and the row ends flush.
							if (j == itemTotalSize - 1 && rowTotalCount != 4 && itemTotalSize == 3) {
								hintItem.setBounds(new RectF(x, y, x + gridWidth * (columns + 1), y
										+ gridHelper.getGridHeight()));
							} else {
								hintItem.setBounds(new RectF(x, y, x + gridWidth * columns, y + gridHelper.getGridHeight()));
							}
							groups.add(hintItem);
							acrossGridColumns = acrossGridColumns + columns;
						}
					}
					groupedItems2.put(groupIndex, groups);
				}
				groupIndex += 1;

				if (rearrange) {
					// Together with the loop's i++, this revisits the dropped item at i - 1 on the
					// new row, then the current item again.
					i = i - 2;
					left = 0;
					rowTotalCount = 0;
					continue;
				}

				left = 0;
				rowTotalCount = 0;
			}
			topMargin = gridHelper.getTopMargin();
			// Tops cycle through three slots. For example, groupIndex 4, height 50 and topMargin 8
			// give 8 + 1 * 50 = 58.
			int top = topMargin + groupIndex % 3 * itemHeight;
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
			left = (int)(rectF.right + gridHelper.getLeftMargin());
			hint.setBounds(rectF);
			addItemToGroup(groupIndex, hint);
		}

		int count = groupedItems2.size();

		// 还需要重新布局一行
		if (groupedItems2 != null) {
			// The final row never reaches the close step inside the loop, so it is re-laid here on
			// an equal-cell grid.
			if (groupedItems2.containsKey(count - 1)) {
				List<KeyHint> lastRow = groupedItems2.get(count - 1);
				groupedItems2.remove(count - 1);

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
					// Two items that together fit in two minimum widths get quarter cells, which
					// leaves half the row empty.
					if ((int)width <= 2 * gridHelper.getGridMinWidth()) {
						tempColumns = 4;
					}
				}
				if (lastRowItemCount == 1) {
					int width = (int)lastRow.get(0).getBounds().width();
					if (width <= gridHelper.getGridMinWidth()) {
						tempColumns = 4;
					} else if (width <= 2 * gridHelper.getGridMinWidth()) {
						tempColumns = 2;
					}
				}

				/** 字符串单元格所占用的宽度 */
				int gridWidth = (gridHelper.getmWidth() - (tempColumns + 1) * gridHelper.getLeftMargin())
						/ tempColumns;
				// Each item takes exactly one cell. With mWidth 1000, leftMargin 10 and
				// tempColumns 4, gridWidth is 237 and the items sit at x = 10, 257, 504.
				for (int j = 0; j < lastRowItemCount; j++) {
					KeyHint hint = lastRow.get(j);
					RectF rectF = lastRow.get(j).getBounds();
					int x = j * gridWidth + gridHelper.getLeftMargin() * (j + 1);
					int y = (int)(rectF.top + (count - 1) % 3 * gridHelper.getVerticalMargin());
					hint.setBounds(new RectF(x, y, x + gridWidth, y + gridHelper.getGridHeight()));
					newLastRow.add(hint);
				}
				groupedItems2.put(count - 1, newLastRow);
			}
		}
	}

	/**
	 * 表情归组
	 */
	private void addItemToGroup(int position, KeyHint item) {
		// Creates the row list on first use, so the items of a row keep their arrival order.
		List<KeyHint> items = groupedItems2.get(position);
		if (items == null) {
			items = new ArrayList<KeyHint>();
			groupedItems2.put(position, items);
		}
		items.add(item);
	}
}
