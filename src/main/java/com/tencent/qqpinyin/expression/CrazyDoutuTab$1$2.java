/*
 * Deletes a tapped image tile. It reads the position stored under the delete-id key, removes that
 * entry from the adapter, queues the ExpItem in deletedItems and sets dataChanged, so
 * onDeleteConfirm later removes it from the cache.
 */
package com.tencent.qqpinyin.expression;

import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.thirdexp.ExpItem;

class CrazyDoutuTab$1$2 implements View.OnClickListener {

    final CrazyDoutuTab$1 this$1;

    CrazyDoutuTab$1$2(CrazyDoutuTab$1 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onClick(View v) {
        ExpItem tag = (ExpItem) v.getTag();
        if (tag != null) {
            Object itemPos = v.getTag(R.id.iv_crazy_doutu_diy_delete);
            int pos = (int) itemPos;
            this$1.removeItem(pos);
            this$1.tab.deletedItems.add(tag);
            this$1.tab.dataChanged = true;
        }
    }
}
