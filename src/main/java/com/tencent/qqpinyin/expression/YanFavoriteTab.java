/*
 * Favorites tab built on YanRecentTab, reusing its view and marked loaded at construction. getMode
 * deletes the selected entries from the in-memory list and through YanFavoriteManager, updates the
 * expression panel and confirms with a toast. When nothing can be deleted it only calls getTitle
 * on the expression panel.
 */
package com.tencent.qqpinyin.expression;

import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.ItemGroup;
import com.tencent.qqpinyin.expression.db.YanFavoriteManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.ToastUtil;

public class YanFavoriteTab extends YanRecentTab {

    public YanFavoriteTab(SkinComponents host, ItemGroup payload) {
        super(host, payload);
        loaded = true;
    }

    @Override
    public final View getView() {
        return super.getView();
    }

    @Override
    public final void getMode() {
        boolean dataChanged = false;
        // Nothing changes unless some entries are selected and the list is non-empty. favoriteDirty
        // makes the next getTabs reload the favorites.
        if (ListUtils.isNotEmpty(selectedYans)) {
            if (ListUtils.isNotEmpty(yans)) {
                yans.removeAll(selectedYans);
                YanTabProvider.favoriteDirty = true;
                dataChanged = true;
            }
        }

        BaseBoardPanel panel = ToolboardManager.getCurrentBoard();
        if (dataChanged) {
            // The store removal uses the same selection that was just taken out of yans, which
            // keeps the list and the store in step.
            YanFavoriteManager.getInstance(context).removeFavorites(selectedYans);
            applyAction(0, null, null);
            if (panel != null && panel instanceof ExpressionPanel) {
                ExpressionPanel expressionPanel = (ExpressionPanel) panel;
                expressionPanel.switchTypeWithPage(1, 1);
            }

            // The success toast appears only after an actual deletion.
            ToastUtil.getInstance(skinProvider).show(context.getString(R.string.exp_del_success), Toast.LENGTH_SHORT);
        } else {
            if (panel != null && panel instanceof ExpressionPanel) {
                ExpressionPanel expressionPanel = (ExpressionPanel) panel;
                expressionPanel.getTitle();
            }
        }
    }
}
