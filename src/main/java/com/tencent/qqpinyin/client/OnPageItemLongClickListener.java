/*
 * Routes long presses on a page's left and right skin cells to the skin id last stored for that
 * side. It opens the custom-skin editor when that skin's type is the custom one. Callers set both
 * ids through the setters, since each starts at 0.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.SkinCustomEditActivity;
import com.tencent.qqpinyin.util.SkinUtil;

public class OnPageItemLongClickListener implements View.OnLongClickListener {

	private long leftSkinId = 0L; // 左边的皮肤id
	private long rightSkinId = 0L; // 右边的皮肤id

	private Context mContext = null;

	public OnPageItemLongClickListener(Context context) {
		mContext = context;
	}

	/**
	 * Only type 2 opens anything; for any other type the press is ignored but still counts as
	 * consumed.
	 */
	private void dealLongPress(long skinId) {
		switch (SkinUtil.getSkinType(mContext, skinId)) {
		case 2: // 自定义皮肤
		    turnToCustomSkinBoard(skinId);
			break;
		default:
			break;
		}
	}
	
	/*
	 * 进入自定义皮肤编辑界面
	 * @param skinId 需要进入皮肤id
	 */
	private void turnToCustomSkinBoard(long skinId){
		Intent intent = new Intent(mContext, SkinCustomEditActivity.class);
		// The new-task flag lets the start succeed from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("skin_id", skinId);
		mContext.startActivity(intent);
	}

	public long getLeftSkinId() {
		return leftSkinId;
	}

	public long getRightSkinId() {
		return rightSkinId;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true for either cell consumes the long press; any other view returns false.
		boolean flag = true;
		switch (v.getId()) {
		case R.id.skin_board_cell_holder_left_bg:
			dealLongPress(leftSkinId);
			break;
		case R.id.skin_board_cell_holder_right_bg:
			dealLongPress(rightSkinId);
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	public void setLeftSkinId(long leftSkinId) {
		this.leftSkinId = leftSkinId;
	}

	public void setRightSkinId(long rightSkinId) {
		this.rightSkinId = rightSkinId;
	}
}
