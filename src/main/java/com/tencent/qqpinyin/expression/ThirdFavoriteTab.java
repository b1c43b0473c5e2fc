/*
 * Shows the user's saved favorite expressions in a grid and runs a delete-edit mode, mode 21, in
 * which tapped items are collected in selectedItems and marked through their isPinned flag. Item
 * events and tip confirmations both go through updateSelection, which either enters mode 21 and
 * registers this tab as the toolboard's delete listener, or clears the isHidden and isPinned flags
 * on every grid item. A delete confirmation removes the collected items from FavoriteExpManager
 * and reloads. The list is also re-read when the static isDirty flag is set at a mode change, when
 * a sync reports new data, and on any Observer notification.
 */
package com.tencent.qqpinyin.expression;

import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.exp.api.ExpInterface;
import com.tencent.qqpinyin.exp.api.listener.DataChangeListener;
import com.tencent.qqpinyin.expression.db.FavoriteExpManager;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 收藏
 */
public class ThirdFavoriteTab extends ThirdTab implements YanGridView.Callback,
        ExpressionPanel.DeleteListener, ExpressionPanel.TipsListener, Observer {

    /**
     * 0 is normal display and 21 is delete-edit mode; getDisplayMode hands this value to the base
     * class.
     */
    protected int selectMode = 0;

    /**
     * Items queued for removal; it is cleared on entering mode 21 and after each delete, and
     * contains checks keep duplicates out.
     */
    protected List<ExpItem> selectedItems = new ArrayList<>();//待删除图片

    public ThirdFavoriteTab(SkinComponents SkinComponents, ExpInfo info, int tabType) {
        super(SkinComponents, info, tabType);
        enabled = true;
    }

    @Override
    public void onDismiss() {
        // Unregisters the delete listener so the toolboard stops routing confirmations here, then
        // resets mode and grid flags.
        skinProvider.getAnimator().getToolbar().getToolboardManager().setDeleteListener(null);
        updateSelection(0, null, null);
    }

    @Override
    public int getDisplayMode() {
        return selectMode;
    }

    @Override
    public void onModeChanged(int mode) {
        // Only the favorites tab (type 1) reloads, and only when isDirty is set, so items is
        // refreshed before super.onModeChanged runs; isDirty is cleared so later mode changes skip
        // this until it is set again.
        if (tabType == 1 && FavoriteExpManager.isDirty) {
            selectMode = 0;
            List<ExpItem> expItems = FavoriteExpManager.getInstance(context).getFavorites();
            items.clear();
            items.addAll(expItems);

            FavoriteExpManager.isDirty = false;
            ExpInterface.ExpInterfaceProvider.getInstance(context).syncData(new DataChangeListener() {
                @Override
                public void onDataChanged() {
                    reloadFavorites();
                }
            });
        }
        super.onModeChanged(mode);
        if (this.tabType == 1) {
            // A list with zero or one entry counts as empty here.
            showEmptyView(CollectionUtils.size(items) <= 1 );
        }
    }

    @Override
    protected boolean isMultiSelectAllowed() {
        // In mode 21 the base class's multi-select is turned off and toggling is handled below.
        return selectMode != 21;
    }

    @Override
    protected boolean toggleSelection(ExpItem item) {
        // item.isPinned is read before the matching grid entry is flipped. When item is the grid's
        // own object, a first tap on an unpinned item adds it and sets the flag, and a second tap
        // sees true, removes it and clears the flag.
        if (selectMode == 21) {
            if (item != null) {
                if (item.isPinned) {
                    selectedItems.remove(item);
                } else if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
            }
            if (adapter != null) {
                List<ExpItem> gridItems = adapter.getItems();
                // A null item or an empty grid still returns true, so the tap is consumed without
                // flipping anything.
                if (item == null ||
                        !CollectionUtils.isNotEmpty(gridItems)) {
                    return true;
                }
                for (ExpItem grid : gridItems) {
                    if (item.expItemId.equals(grid.expItemId)) {
                        grid.isPinned = !grid.isPinned;
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                return true;
            }
            return true;
        }
        // Outside mode 21 the base class decides.
        return super.toggleSelection(item);
    }

    @Override
    public void onTipsConfirm(int action, ExpItem item) {
        super.onTipsConfirm(action, item);
        // Confirming a tip enters delete mode with that item already queued.
        updateSelection(21, null, item);
    }

    /**
     * Any mode other than 21, including 0, takes the reset branch; v is not used.
     */
    public void updateSelection(int mode, View v, ExpItem item) {
        selectMode = mode;
        if (selectMode == 21) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b297");

            // Clearing first keeps picks from an earlier round out of this delete.
            selectedItems.clear();
            if (item != null && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
            // Registers this tab so the toolboard's confirm and cancel reach onDeleteConfirm and
            // getMode.
            skinProvider.getAnimator().getToolbar().getToolboardManager().setDeleteListener(this);
        } else {
            if (adapter != null) {
                List<ExpItem> gridItems = adapter.getItems();
                if (CollectionUtils.isNotEmpty(gridItems)) {
                    for (ExpItem grid : gridItems) {
                        grid.isHidden = false;
                        grid.isPinned = false;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDeleteConfirm() {
        // Read before the list is cleared so the success toast appears only when something was
        // queued.
        boolean hasItems = CollectionUtils.isNotEmpty(selectedItems);
        FavoriteExpManager.getInstance(context).removeFavorites(selectedItems);
        selectedItems.clear();
        reloadFavorites();
        if (hasItems) {
            ToastUtil.getInstance(skinProvider).show((CharSequence) context.getString(R.string.exp_del_success), 0);
        }
    }

    /**
     * Leaves delete-edit mode without removing anything.
     */
    @Override
    public void getMode() {
        updateSelection(0, null, null);
    }

    /**
     * Re-reads the whole list, returns to mode 0 and rebinds the adapter; the sync callback,
     * onDeleteConfirm and update all end here.
     */
    protected void reloadFavorites() {
        selectMode = 0;
        List<ExpItem> expItems = FavoriteExpManager.getInstance(context).getFavorites();
        items.clear();
        items.addAll(expItems);
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        showEmptyView(CollectionUtils.size(items) <= 1 );
    }

    @Override
    public void onItemClick(Object object) {
        // The object must be an ExpItem, or the cast throws ClassCastException; onItemClicked is
        // an empty hook.
        ExpItem item = (ExpItem) object;
        onItemClicked(item);
    }

    public void onItemClicked(ExpItem item) {
    }

    public boolean isSelectable(ExpItem item) {
        // Because this returns false, isCommend is always false for this tab.
        return false;
    }

    @Override
    public void onItemEvent(int action, View view, Object object) {
        ExpItem item = (ExpItem) object;
        // The action becomes the new mode, so 21 enters delete mode and any other value resets it.
        updateSelection(action, view, item);
    }

    @Override
    public boolean isCommend(Object object) {
        ExpItem item = (ExpItem) object;
        return isSelectable(item);
    }

    @Override
    public void update(Observable observable, Object o) {
        // The Observable and its argument are ignored; any notification triggers a full reload.
        reloadFavorites();
    }
}
