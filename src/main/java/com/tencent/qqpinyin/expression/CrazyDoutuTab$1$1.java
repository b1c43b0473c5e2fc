/*
 * Handles taps on the doutu grid's fixed tiles and image tiles, choosing a path from the ExpItem
 * stored under the image-id tag key. Type 1 first checks the item count against a limit of 8 and
 * then checks storage before it opens the gallery. Type 2 switches the tab into edit mode. Any
 * other item opens the DIY editor, but only outside edit mode.
 */
package com.tencent.qqpinyin.expression;

import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.crazydoutu.CrazyDoutuDIYActivity;
import com.tencent.qqpinyin.activity.exp.EmotionGalleryActivity;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.ToastUtil;

class CrazyDoutuTab$1$1 implements View.OnClickListener {

    final CrazyDoutuTab$1 this$1;

    CrazyDoutuTab$1$1(CrazyDoutuTab$1 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onClick(View v) {
        ExpItem tag = (ExpItem) v.getTag(R.id.iv_crazy_doutu_diy_img);
        if (tag != null) {
            if (tag.expType == 1) {
                int itemCount = this$1.getItemCount();
                // itemCount counts every adapter entry, fixed tiles included. For example, 8
                // entries logs the limit event and shows the toast instead of opening the gallery.
                if (itemCount >= 8) {
                    PingbackLogger.logEvent(new String[]{"c125"});
                    String tips = this$1.tab.context.getResources().getString(R.string.panel_crazy_doutu_max_limit_tips);
                    ToastUtil.getInstance(this$1.tab.skinProvider).show((CharSequence) tips, Toast.LENGTH_SHORT);
                } else {
                    PingbackLogger.logEvent(new String[]{"c124"});
                    // onEditConfirm returns false after it starts a permission request or shows a
                    // storage toast, so the gallery opens and the board is dismissed only when it
                    // returns true.
                    if (this$1.tab.onEditConfirm()) {
                        EmotionGalleryActivity.startGalleryForDoutu(this$1.tab.context);
                        ToolboardManager.dismissBoard();
                    }
                }
            } else if (tag.expType == 2) {
                this$1.tab.updateMultiSelectText(true);
            } else {
                // In edit mode image taps do nothing, and an item with a null textItem has no DIY
                // path to open.
                if (tag.textItem != null && !this$1.tab.editMode) {
                    String path = tag.textItem.getDiyPath(this$1.tab.context);
                    CrazyDoutuDIYActivity.launchForEdit(this$1.tab.context, path, tag.textItem.id);
                }
            }
        }
    }
}
