/*
 * Receives drag, reset and tap events from the keyboard adjust view. Drags refresh the view. Drag
 * end and reset read the new width and height, store the scale index as the skin size and resize
 * the keyboard through QSMsgHandler.
 */
package com.tencent.qqpinyin.msghandler;

import com.tencent.qqpinyin.client.KeyboardAdjustView.AdjustListener;
import com.tencent.qqpinyin.client.ViewManager;

/*
 * 键盘大小调整监听
 */
class KeyboardAdjustListener implements AdjustListener {

	/**
	 * 构造
	 */
	public KeyboardAdjustListener(QSMsgHandler handle) {

		msgHandler = handle;
		// Fetched once, when the listener is built.
		mViewMgr = (ViewManager) msgHandler.m_pQSParam.getViewManager();
	}

	/*
	 * @see com.tencent.qqpinyin.client.KeyboardAdjustView.AdjustListener#onDragStart()
	 */
	@Override
	public void onDragStart() {
	}

	/*
	 * @see com.tencent.qqpinyin.client.KeyboardAdjustView.AdjustListener#onDrag()
	 */
	@Override
	public void onDrag() {
		mViewMgr.updateKeyboardAdjustView();
	}

	/*
	 * @see com.tencent.qqpinyin.client.KeyboardAdjustView.AdjustListener#onDragEnd()
	 */
	@Override
	public void onDragEnd() {
		mViewMgr.updateKeyboardAdjustView();
		int kbdWidth = mViewMgr.getKeyboardAdjustView().getWidth();
		int kbdHeight = mViewMgr.getKeyboardAdjustView().getKeyboardHeight();

		// The scale table index starts at 0 while the stored skin size starts at 1, so index 2 is
		// saved as 3.
		msgHandler.mConfigSetting.setSkinSize(mViewMgr.getKeyboardAdjustView().getCurrentIndexInScaleTable() + 1);
		msgHandler.changeKeyboardSize(kbdWidth, kbdHeight);
	}

	/*
	 * @see com.tencent.qqpinyin.client.KeyboardAdjustView.AdjustListener#onResetPress()
	 */
	@Override
	public void onResetPress() {
		mViewMgr.updateKeyboardAdjustView();
		// Unlike onDragEnd, the view is also hidden before its size is read and applied.
		mViewMgr.hideKeyboardAdjustView();
		int kbdWidth = mViewMgr.getKeyboardAdjustView().getWidth();
		int kbdHeight = mViewMgr.getKeyboardAdjustView().getKeyboardHeight();

		msgHandler.mConfigSetting.setSkinSize(mViewMgr.getKeyboardAdjustView().getCurrentIndexInScaleTable() + 1);
		msgHandler.changeKeyboardSize(kbdWidth, kbdHeight);
	}

	/*
	 * @see com.tencent.qqpinyin.client.KeyboardAdjustView.AdjustListener#onTap()
	 */
	@Override
	public void onTap() {
		// A tap only closes the view; no size is saved.
		mViewMgr.hideKeyboardAdjustView();
	}
	final QSMsgHandler msgHandler;
	private ViewManager mViewMgr;
}
