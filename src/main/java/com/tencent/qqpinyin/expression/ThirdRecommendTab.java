/*
 * Shows recommended expressions and runs a favorite-edit mode, mode 22, in which taps flip the
 * isPinned flag on grid items. On edit confirmation, items that are hidden, pinned and of expType
 * 0 are added to FavoriteExpManager; on success this tab notifies its observers and shows a toast,
 * otherwise it shows a storage toast or switches the expression panel. updateSelection enters mode
 * 22 and registers this tab as the toolboard's board callback, or clears flags on expType 0 items.
 * A mode change first rebinds from DouTuManager.buildRecommendInfo when
 * FavoriteExpManager.isImporting is set.
 */
package com.tencent.qqpinyin.expression;

import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.db.FavoriteExpManager;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ThirdRecommendTab extends ThirdTab implements YanGridView.Callback,
        ExpressionPanel.FavoriteEditListener {

    /**
     * 0 is normal and 22 is favorite-edit; getDisplayMode ignores this and always returns 0.
     */
    protected int selectMode = 0;

    public ThirdRecommendTab(SkinComponents SkinComponents, ExpInfo info, int tabType) {
        super(SkinComponents, info, tabType);
    }

    @Override
    public void onDismiss() {
        skinProvider.getAnimator().getToolbar().getToolboardManager().setBoardCallback(null);
        updateSelection(0, null, null);
    }

    @Override
    public void onModeChanged(int mode) {

        // Rebinding happens before super.onModeChanged, and the flag is cleared so each import
        // triggers a single rebuild.
        if (FavoriteExpManager.isImporting) {
            bindInfo(DouTuManager.buildRecommendInfo(context));
            FavoriteExpManager.isImporting = false;
        }

        super.onModeChanged(mode);

        if (this.tabType == 2) {
            // Unlike the favorites tab, only a list with zero entries counts as empty here.
            showEmptyView(CollectionUtils.size(items) == 0);
        }
    }

    @Override
    protected boolean isMultiSelectAllowed() {
        return selectMode != 22;
    }

    @Override
    protected boolean toggleSelection(ExpItem item) {
        // No separate selection list is kept; the choice lives in each grid item's isPinned flag,
        // which onEditConfirm later reads from items. item must be non-null whenever the grid has
        // entries.
        if (selectMode == 22 && adapter != null) {
            List<ExpItem> gridItems = adapter.getItems();
            if (CollectionUtils.isNotEmpty(gridItems)) {
                for (ExpItem grid : gridItems) {
                    if (item.expItemId.equals(grid.expItemId)) {
                        grid.isPinned = !grid.isPinned;
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                return true;
            }
            // An empty grid still consumes the tap.
            return true;
        }
        return super.toggleSelection(item);
    }

    @Override
    public void onTipsConfirm(int action, ExpItem item) {
        super.onTipsConfirm(action, item);
        // In mode 22, updateSelection ignores the item, so nothing is preselected.
        updateSelection(22, null, item);
    }

    /**
     * v and item are not used.
     */
    public void updateSelection(int mode, View v, ExpItem item) {
        selectMode = mode;
        if (selectMode == 22) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b296");
            skinProvider.getAnimator().getToolbar().getToolboardManager().setBoardCallback(this);
        } else {
            if (adapter != null) {
                List<ExpItem> gridItems = adapter.getItems();
                if (CollectionUtils.isNotEmpty(gridItems)) {
                    for (ExpItem grid : gridItems) {
                        // Only expType 0 items are reset; the others keep their isHidden and
                        // isPinned flags.
                        if (grid.expType == 0) {
                            grid.isHidden = false;
                            grid.isPinned = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Leaves favorite-edit mode without adding anything.
     */
    @Override
    public void onDeleteConfirm() {
        updateSelection(0, null, null);
    }

    @Override
    public void onEditConfirm() {
        // The current board may be null or a panel of another type, so each use checks that it is
        // an ExpressionPanel.
        BaseBoardPanel board = ToolboardManager.getCurrentBoard();
        boolean hasItems = CollectionUtils.isNotEmpty(items);
        List<ExpItem> swapedItems = new ArrayList<>();
        if (hasItems) {
            for (ExpItem item : items) {
                if (item.isHidden && item.isPinned
                        && item.expType == 0) {
                    swapedItems.add(item);
                }
            }
        }
        // With nothing chosen, this calls getTitle on the panel and returns while still in mode
        // 22.
        if (!CollectionUtils.isNotEmpty(swapedItems)) {
            if (board != null && board instanceof ExpressionPanel) {
                ((ExpressionPanel) board).getTitle();
            }
            return;
        }
        boolean added =
                FavoriteExpManager.getInstance(context).addFavorites(swapedItems);
        // The mode resets to 0 before any toast, whatever addFavorites returned.
        updateSelection(0, null, null);

        // Missing storage is checked first, so this toast shows even if added is true.
        if (!StorageUtil.isStorageAvailable(context)) {
            ToastUtil.getInstance(skinProvider).show((CharSequence) context.getString(R.string.exp_sdcard_not_found_fav), 0);
        } else if (added) {
            // java.util.Observable only notifies after setChanged, so this order is required.
            setChanged();
            notifyObservers();

            ToastUtil.getInstance(skinProvider).show((CharSequence) context.getString(R.string.third_fav_success), 0);
        } else if (!StorageUtil.isStorageAvailable(context) || !StorageUtil.hasEnoughSpace(context)) {
            ToastUtil.getInstance(skinProvider).show((CharSequence) context.getString(R.string.exp_sdcard_not_enough), 0);
        } else {
            // Any other failure, with storage present and enough space, switches the panel with
            // switchTypeWithPage(3, 1).
            if (board != null && board instanceof ExpressionPanel) {
                ((ExpressionPanel) board).switchTypeWithPage(3, 1);
            }
        }
    }

    @Override
    public void onItemClick(Object object) {
            // The object must be an ExpItem, or the cast throws ClassCastException.
            ExpItem item = (ExpItem) object;
            onItemClicked(item);
    }

    public void onItemClicked(ExpItem item) {
    }

    public boolean isSelectable(ExpItem item) {
        return false;
    }

    @Override
    public void onItemEvent(int action, View view, Object object) {
        ExpItem item = (ExpItem) object;
        // The action becomes the new mode; 22 enters favorite-edit and any other value resets.
        updateSelection(action, view, item);
    }

    @Override
    public boolean isCommend(Object object) {
        ExpItem item = (ExpItem) object;
        return isSelectable(item);
    }

    @Override
    public int getDisplayMode() {
        // Always 0, unlike the favorites tab, which reports its current selectMode.
        return 0;
    }
}
