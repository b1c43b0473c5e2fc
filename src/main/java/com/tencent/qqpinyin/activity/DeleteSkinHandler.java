package com.tencent.qqpinyin.activity;

import android.os.Handler;
import android.os.Message;

final class DeleteSkinHandler extends Handler {
	private final BaseSkinPreviewListActivity outer;

	final long skinId;

	DeleteSkinHandler(final BaseSkinPreviewListActivity baseSkinPreviewListActivity, long l) {
		outer = baseSkinPreviewListActivity;
		skinId = l;
	}

	/**
	 * Only message 1 from changeSkinInBackground triggers removal; any other message leaves the skin in
	 * place.
	 */
	public void handleMessage(Message msg) {
		if (msg.what == 1)
		{
			// 执行删除操作
			outer.mSkinManager.deleteSkin(skinId);
			outer.onAfterDeleteSkin();
		}
	}
}
