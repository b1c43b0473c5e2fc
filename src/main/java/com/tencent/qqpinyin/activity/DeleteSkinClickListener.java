/*
 * Handles the delete dialog's buttons. Only the positive button deletes. A skin that is not in use
 * is deleted at once and the screen is notified.
 */
package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;

import com.tencent.qqpinyin.R;

final class DeleteSkinClickListener implements DialogInterface.OnClickListener {
	private final BaseSkinPreviewListActivity outer;

	final long skinId;

	DeleteSkinClickListener(BaseSkinPreviewListActivity baseSkinPreviewListActivity, long l) {
		outer = baseSkinPreviewListActivity;
		skinId = l;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON1) {
			long enabledSkinId = outer.mSkinManager.getFirstSkinId();
			// If the skin is in use, or no skin id is reported (-1), the first id in
			// skin_ids_array becomes the new skin, or 1 if that array is empty. Deletion then
			// waits for DeleteSkinHandler.
			if (enabledSkinId == skinId || enabledSkinId ==-1) {// 当前正在使用的
																// 进行删除操作
				long newSkinId = 1L;
				
				String [] skins = outer.getResources().getStringArray(R.array.skin_ids_array);
				if(skins != null && skins.length > 0)
					newSkinId = Long.parseLong(skins[0]);
				
				DeleteSkinHandler handler = new DeleteSkinHandler(outer, skinId);
				outer.mSkinManager.changeSkinInBackground(outer, handler, newSkinId, false, null, true);
			} else {
				outer.mSkinManager.deleteSkin(skinId);
				outer.onAfterDeleteSkin();
			}
		}
	}
}
