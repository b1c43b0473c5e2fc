/*
 * Callbacks from a grid cell: trySelect returns whether a selection may go ahead, and the other
 * two report a deselection or a preview request.
 */
package com.tencent.qqpinyin.home.media_selector.view;

import com.tencent.qqpinyin.home.media_selector.bean.ISelectorItem;

public interface ItemSelectionListener {

    boolean trySelect(ISelectorItem item);

    void onDeselect(ISelectorItem item);

    void onPreview(ISelectorItem item);
}
