/*
 * Repeats a key while it is held. Two QSButtonTimer instances with the same interval take turns,
 * and each doExecute call after the first sends message 5030 with the control to the notify object
 * and swaps which timer runs.
 */
package com.tencent.qqpinyin.msghandler;

import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;

public class QSSendStringLongPress implements IQSLongPress {

	/**
	 * 长按时按固定间隔重复发送消息。
	 * 
	 * @param notify
	 *            消息通知对象(IQSNotify)
	 * @param ctrl
	 *            对应的控件(IQSCtrl)
	 * @param timer
	 *            重复的间隔时间。
	 */
	public QSSendStringLongPress(IQSNotify notify, IQSCtrl ctrl, int timer) {
		mCtrl = ctrl;
		mRepead = new QSButtonTimer(timer, timer, this);
		mRepeadAgain = new QSButtonTimer(timer, timer, this);
		mRepeadRun = false;
		mRepeadAgainRun = false;
		mNotify = notify;
		this.isStoped = false;
	}

	/*
	 * @see IQSLongPress#doExecute()
	 */
	@Override
	public void doExecute() {
		if (!isStoped) {
			// The first call only starts mRepead. For example, calls 1, 2 and 3 do this: start
			// mRepead; send and start mRepeadAgain; send and start mRepead again.
			if (!mRepeadRun && !mRepeadAgainRun) {
				mRepeadRun = true;
				mRepead.start();
			} else {
				if (mNotify != null) {
					mNotify.msgProc(5030, mCtrl, 0);
				}
				// 两个计时器交替运行
				if (mRepeadRun) {
					mRepeadRun = false;
					mRepeadAgainRun = true;
					mRepead.cancel();
					mRepeadAgain.start();
				} else {
					mRepeadAgainRun = false;
					mRepeadRun = true;
					mRepeadAgain.cancel();
					mRepead.start();
				}
			}
		}
	}

	/**
	 * 设置是否停止重复
	 * 
	 * @param status
	 */
	public void setStoped(Boolean status) {
		// Only the flag changes; running timers are not cancelled, unlike stop().
		this.isStoped = status;
	}

	/*
	 * @see IQSLongPress#stop()
	 */
	@Override
	public void stop() {
		isStoped = true;
		mRepeadRun = false;
		mRepead.cancel();
		mRepeadAgainRun = false;
		mRepeadAgain.cancel();
	}

	private boolean isStoped = false;
	private IQSCtrl mCtrl;
	private QSButtonTimer mRepead;
	private QSButtonTimer mRepeadAgain;
	private boolean mRepeadRun;
	private boolean mRepeadAgainRun;
	private IQSNotify mNotify;
}
