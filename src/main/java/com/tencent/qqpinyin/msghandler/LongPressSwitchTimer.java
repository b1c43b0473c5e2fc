/*
 * Countdown that fires once when a long press on the Q icon lasts long enough. On finish it shows
 * the keyboard switch balloon for the current keyboard, marks the press as long and logs the
 * event.
 */
package com.tencent.qqpinyin.msghandler;

import android.os.CountDownTimer;

import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.toolboard.ToolboardConst;

/*
 * 用于长按Q图标切换键盘的计时器
 */
class LongPressSwitchTimer extends CountDownTimer {

	/**
	 * 构造
	 * @param millisInFuture
	 * @param countDownInterval
	 * @param handle
	 */
	LongPressSwitchTimer(long millisInFuture, long countDownInterval, QSMsgHandler handle) {
		// onTick does nothing, so only the total duration matters.
		super(millisInFuture, countDownInterval);
		this.msgHandler = handle;
	}

	/*
	 * @see android.os.CountDownTimer#onTick(long)
	 */
	@Override
	public void onTick(long millisUntilFinished) {
	}

	/*
	 * @see android.os.CountDownTimer#onFinish()
	 */
	@Override
	public void onFinish() {
		if (msgHandler.mSwitchCtrl != null) {
			msgHandler.m_pQSParam.getViewManager().updateKSBalloonHintWin(msgHandler.m_pKeyboard.getMethodId(),
					msgHandler.m_pKeyboard.getCategory(), msgHandler.mSwitchCtrl);
		}
		// Set even when no switch control exists and no balloon is shown.
		msgHandler.isLongPress = true;

		//打点
		if (ToolboardConst.isDefaultSkin) {
			DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_QICON_LONGPRESS);
		}
		// Logged on every finish, unlike the default-skin-only count above.
		DataLogger.getInstance().log(DataLogger.Q_ICON_CHANGE_KEYBORD_COUNT);
	}
	final QSMsgHandler msgHandler;
}
