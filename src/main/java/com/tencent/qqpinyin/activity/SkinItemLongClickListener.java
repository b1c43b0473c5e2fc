/*
 * Long-press listener for the skin grid. It stores the pressed item's skin id on the activity so
 * that the context menu actions know their target.
 */
package com.tencent.qqpinyin.activity;

import android.view.View;
import android.widget.AdapterView;

final class SkinItemLongClickListener implements
		AdapterView.OnItemLongClickListener {
	private final BaseSkinPreviewListActivity outer;

	SkinItemLongClickListener(BaseSkinPreviewListActivity baseSkinPreviewListActivity) {
		outer = baseSkinPreviewListActivity;
	}
	
	// Returning false lets the context menu open for this item
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		if (!outer.isAllowedUseContextMenu(position)) {
			// Returning true consumes the press, so a disallowed item gets no menu and the
			// recorded id stays as it was.
			return true;
		}
		
		outer.mCurrentLongPressSkinId = outer.getSkinId(position);
		return false;
	}
}
