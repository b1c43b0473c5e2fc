/*
 * Shows the recently used GIFs as a favourites-style tab backed by the GIF database. It reloads
 * its list from the database when a shared refresh flag is set, and shows or hides the empty view
 * to match. Deleting removes the selected items from the database and reloads. Tapping an item
 * either toggles its selection or sends it, records the send in the recent list and refreshes the
 * tab.
 */
package com.tencent.qqpinyin.expression;

import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.db.ExpGifDatabase;
import com.tencent.qqpinyin.report.sogou.StatCache;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.adapter.recycler.wrapper.HeaderFooterAdapter;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.List;

public class GifRecentTab extends ThirdFavoriteTab {

    public GifRecentTab(SkinComponents skinProvider, ExpInfo expInfo, int type) {
        super(skinProvider, expInfo, type);
    }

    @Override
    public void onModeChanged(int mode) {
        if (7 == this.tabType) {
            if (ExpGifDatabase.needRefresh) {
                this.selectMode = 0;
                List<ExpItem> items1 = ExpGifDatabase.getInstance(context).getRecentGifs();
                items.clear();
                items.addAll(items1);
                ExpGifDatabase.needRefresh = false;
            }
        }
        super.onModeChanged(mode);
        // The empty view is updated only for a non-zero mode.
        if (this.mode != 0) {
            if (CollectionUtils.isEmpty(items)) {
                showEmptyView(true);
            } else {
                showEmptyView(false);
            }
        }
    }

    @Override
    public void onDeleteConfirm() {
        // needToast is computed before the selection is cleared, because the toast should appear
        // only if something was actually selected.
        boolean needToast = CollectionUtils.isNotEmpty(selectedItems);
        ExpGifDatabase.getInstance(context).removeRecentGifs(selectedItems);
        selectedItems.clear();
        reloadFavorites();
        if (needToast) {
            ToastUtil.getInstance(skinProvider).show(context.getString(R.string.exp_del_success), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void reloadFavorites() {
        this.selectMode = 0;
        List<ExpItem> newItems = ExpGifDatabase.getInstance(context).getRecentGifs();
        items.clear();
        items.addAll(newItems);
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        if (CollectionUtils.isEmpty(items)) {
            showEmptyView(true);
        } else {
            showEmptyView(false);
        }

    }

    @Override
    public void onItemClick(HeaderFooterAdapter<ExpItem> adapter, final int position) {
        final ExpItem expItem = adapter.getItem(position);
        if (expItem != null) {
            if (toggleSelection(expItem)) {
                return;
            }
            ToolboardManager.dismissBoard();
            if (!StorageUtil.isStorageAvailable()) {
                //没有存储卡
                String message = context.getResources().getString(R.string.exp_send_not_sdcard_error);
                ToastUtil.getInstance(skinProvider).show(message, Toast.LENGTH_SHORT);
                return;
            }
            ThirdExpressionManager.shareExp(expItem, skinProvider, expInfo.qqPkgId);
            GifTab.reportPingback(expInfo, expItem.extraText);
            // The GIF joins the recent list only when sending is possible. The following
            // onModeChanged(0) reloads the list only if the database has raised needRefresh.
            if (ThirdExpressionManager.canSendExpression()) {
                // 如果可以发送,就插入
                ExpGifDatabase.getInstance(context).addRecentGif(expItem);
                onModeChanged(0);
            }
            if (expInfo != null) {
                StatCache.getInstance().increment(expInfo.expPkgId, expInfo.expName);
            }
        }
    }
}
