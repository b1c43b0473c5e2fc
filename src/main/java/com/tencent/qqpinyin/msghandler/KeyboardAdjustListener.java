package com.tencent.qqpinyin.msghandler;

import com.tencent.qqpinyin.client.KeyboardAdjustView.OnAdjustListener;
import com.tencent.qqpinyin.client.ViewManager;

/*
 * 键盘大小调整监听
 */
class KeyboardAdjustListener implements OnAdjustListener {

	/**
	 * 构造
	 */
	public KeyboardAdjustListener(QSMsgHandler handle) {

		msgHandler = handle;
		// The cast needs the view manager to be a ViewManager; any other implementation throws
		// ClassCastException here.
		mViewMgr = (ViewManager) msgHandler.m_pQSParam.getViewManager();
	}

	/*
	 * @see com.tencent.qqpinyin.client.KeyboardAdjustView.OnAdjustListener# onAdjustStart()
	 */
	@Override
	public void onAdjustStart() {
	}

	/*
	 * @see com.tencent.qqpinyin.client.KeyboardAdjustView.OnAdjustListener# onAdjustContinuing()
	 */
	@Override
	public void onAdjustContinuing() {
		mViewMgr.updateKeyboardAdjustView();
	}

	/*
	 * @see com.tencent.qqpinyin.client.KeyboardAdjustView.OnAdjustListener# OnAdjustStop()
	 */
	@Override
	public void OnAdjustStop() {
		mViewMgr.updateKeyboardAdjustView();
		int kbdWidth = mViewMgr.getKeyboardAdjustView().getWidth();
		int kbdHeight = mViewMgr.getKeyboardAdjustView().getKeyboardHeight();

		// Skin size is stored one-based: scale table index 0 is saved as 1, index 2 as 3.
		msgHandler.mConfigSetting.setSkinSize(mViewMgr.getKeyboardAdjustView().getCurrentIndexInScaleTable() + 1);
		msgHandler.changeKeyboardSize(kbdWidth, kbdHeight);
	}

	/*
	 * @see com.tencent.qqpinyin.client.KeyboardAdjustView.OnAdjustListener# OnRestoreDefault()
	 */
	@Override
	public void OnRestoreDefault() {
		mViewMgr.updateKeyboardAdjustView();
		mViewMgr.hideKeyboardAdjustView();
		// Width and height are read after hiding; whatever the adjust view reports at that point
		// is applied.
		int kbdWidth = mViewMgr.getKeyboardAdjustView().getWidth();
		int kbdHeight = mViewMgr.getKeyboardAdjustView().getKeyboardHeight();

		msgHandler.mConfigSetting.setSkinSize(mViewMgr.getKeyboardAdjustView().getCurrentIndexInScaleTable() + 1);
		msgHandler.changeKeyboardSize(kbdWidth, kbdHeight);
	}

	/*
	 * @see com.tencent.qqpinyin.client.KeyboardAdjustView.OnAdjustListener# OnAdjustDismiss()
	 */
	@Override
	public void OnAdjustDismiss() {
		mViewMgr.hideKeyboardAdjustView();
	}
	final QSMsgHandler msgHandler;
	private ViewManager mViewMgr;
}
