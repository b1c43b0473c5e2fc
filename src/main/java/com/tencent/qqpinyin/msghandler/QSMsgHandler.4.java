package com.tencent.qqpinyin.msghandler;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.client.KeyBoardSlider;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSymbolDigitGridCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSAssemblyCtrlMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSComposeMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboardMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPlatform;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.TextCorrectUtil;
import com.tencent.qqpinyin.voice.VoiceDownloadManager;
import com.tencent.qqpinyin.voice.VoiceLongManager;
import java.util.Stack;

public class QSMsgHandler implements IQSNotify
{
	IQSParam m_pQSParam;
	private IQSKeyboardMgr m_pKeyboardMgr;
	IQSKeyboard m_pKeyboard;
	private IQSAssemblyCtrlMgr m_pCandMgr;
	private IQSComposeMgr m_pComposeMgr;
	IQSEngine m_pEngine;
	QSKeyCountDownTimer mCountDownTimer;
	IQSLongPress mLongPress;
	ConfigSetting mConfigSetting;
	QSSymbolDigitGridCtrl mSymbolDigitGridCtrl;
	private IQSCtrl mDownIQSCtrl;
	private IQSPlatform m_pPlatform;
	private QSCandCtrl m_pCand1;
	private QSCandCtrl m_pCand2;
	private QSCandCtrl m_punctuationCand;
	private int m_nCurState;
	private EditorInfo m_pCurEditorInfo;
	private String mCommitedStr = "";
	private Stack mStackKeyboard = new Stack();
	private int mActivityInputMethodId;
	boolean isWordBtnShow;
	private boolean isOpenExpYanBoard;
	private boolean isStopDel = true;
	boolean isShiftDownInputFlag;
	AlertDialog mOptionsDialog;

	// 1000: control pressed down, 1016: control released
	private boolean processLongPress(int msgType, IQSCtrl ctrl)
	{
		if (msgType == 1000)
		{
			// Recorded before any early return, so a later release (1016) can compare against the
			// pressed control.
			mDownIQSCtrl = ctrl;
			int code = ctrl.getCommitString(1);
			String str = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(code);

			// While the slider is active, every key except backspace returns here without arming
			// the timer.
			if (str != null && !str.equals("\\key_backspace")
					&& KeyBoardSlider.getInstance(m_pQSParam).isSlideCondition()) {
				return true;
			}

			if (str != null) {
				if (str.equals("\\key_backspace")
						|| str.equals("\\key_space")
						|| str.equals("\\key_enter")
						|| str.equals("\\key_navigation_left")) {
					// The default repeat time and the delay below are used only below API level
					// 14; newer systems take both from the accessibility settings.
					int time = 50;
					if (Build.VERSION.SDK_INT >= 14) {
						time = m_pQSParam.getAccessibilityProviderManager().getTimeRepeadSet();
					}

					if (str.equals("\\key_space")) {
						// Space gets no repeat action; the timer is still started, with a null
						// long press.
						mLongPress = null;
					} else {
						mLongPress = new QSSendStringLongPress(this, ctrl, time);
					}

					int delay = 400;
					if (Build.VERSION.SDK_INT >= 14) {
						delay = m_pQSParam.getAccessibilityProviderManager().getTimeSet();
					}
					// The timer is built only once, so a delay read on a later press does not
					// change its interval; each press only swaps the long-press action and
					// restarts it.
					if(mCountDownTimer == null){
						mCountDownTimer = new QSKeyCountDownTimer(delay, delay, mLongPress);
					}
					mCountDownTimer.setInterceptionMsg(true);
					mCountDownTimer.setlongPress(mLongPress);
					mCountDownTimer.start();
					// state 5: association, state 1: composing; method 30: handwriting
					if (str.equals("\\key_backspace") && m_pEngine != null
							&& m_pEngine.getIMContext().GetInfoContext().mStateId == 5) {
						isStopDel = false;
					} else if (m_pKeyboard.getMethodId() == 30
							&& m_pEngine.getIMContext().GetInfoContext().mStateId == 1) {
						isStopDel = false;
					}
				} else {
					mCountDownTimer.setlongPress(null);
				}
			}
		} else if (msgType == 1016) {
			if (mDownIQSCtrl != null && ctrl != null) {
				int code = mDownIQSCtrl.getCommitString(1);
				String str = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(code);

				boolean flag = false;
				if (str != null) {
					if (str.equals("\\key_backspace")
							|| str.equals("\\key_enter")
							|| str.equals("\\key_navigation_left")) {
						// A release on a control other than the one pressed means the finger slid
						// away, so key repeat stops at once.
						if (!mDownIQSCtrl.equals(ctrl)) {
							stopCountDownTimer();

							// The 0x2000000 state is set only once per press: enter and
							// navigation-left always take it, backspace only while the slide
							// condition holds, and the control is redrawn so the new state shows.
							if ((mDownIQSCtrl.getState() & 0x2000000) != 0x2000000) {
								if (str.equals("\\key_enter") || str
										.equals("\\key_navigation_left")) {
									flag = true;
								} else if (str.equals("\\key_backspace")) {
									flag = KeyBoardSlider.getInstance(m_pQSParam)
											.isSlideCondition();
								}

								if (flag) {
									mDownIQSCtrl.setState(0x2000000);
									mDownIQSCtrl.getCanvas().doInvalidateRect();
								}
							}
						}
					}

				}
			}
			else
			{
				// A release with no recorded press, or a null control, also stops the timer.
				stopCountDownTimer();
			}
		}
		else
		{
			// Any other message type stops the timer.
			stopCountDownTimer();
		}
		return true;
	}

	private boolean processShiftKey(int msgType, KeyEvent event) {
		// True only for 'a' to 'z'; uppercase, digits and keys with no character (0) give false.
		int unicode = event.getUnicodeChar();
		boolean isChangeShiftState = false;
		if (unicode >= 'a' && unicode <= 'z') {
			isChangeShiftState = true;
		}

		return isChangeShiftState;
	}

	private void processShowStatusIcon(boolean isShow, int methodId) {
		int icon = 0;
		if (isShow) {
			icon = getIconByMethodId(methodId);
		} else {
			// default status bar icon drawable
			icon = 2130838025;
		}

		m_pQSParam.getPlatform().showStatusIcon(icon);
	}

	private boolean processSlideString(String slideStr, int stateId) {
		boolean ret = false;
		if (slideStr != null) {
			if ("0".equals(slideStr) && isOpenExpYanBoard) {
				isOpenExpYanBoard = false;
			}
			// Strings starting with a backslash are key commands, handled in the else branch;
			// anything else is inserted as text.
			if (!slideStr.startsWith("\\")) {
				if (m_pKeyboard.getMethodId() == 14) {
					processEnglishSymbol(slideStr, false, false);
				} else {
					if ((m_nCurState & 4) != 0) {
						clearCompAndCand();
					}
					if (m_pCand1 != null && ((m_nCurState & 2) != 0)) {
						if ((m_pKeyboard.getMethodId() == 5) ||
								m_pKeyboard.getMethodId() == 2) {
							// For methods 5 and 2 the slide text is dropped while the focused
							// candidate is incomplete (-1), yet true is still returned.
							if (m_pCand1.checkCandMatchComplete() == -1) {
								return true;
							}
						}
						// The focused candidate is committed before the slide text so it is not
						// lost.
						m_pCand1.simulateClickFocusCand();
						clearCompAndCand();
					}
					if (m_pCand1 != null && (m_pCand1.isClickExpTextIQCtrl() || m_pCand1.isClickExpCodeIQCtrl())) {
						if (m_pCand1.isClickExpCodeIQCtrl() || m_pCand1.isClickExpTextIQCtrl()) {
							m_pCand1.setClickExpTextIQCtrl(false, null);
							m_pCand1.setClickExpCodeIQCtrl(false);
						}
						clearCompAndCand();
					}

					if (m_pCand1 != null && m_pCand1.isClickEasterTextIQCtrl()) {
						m_pCand1.setClickEasterTextIQCtrl(false, null);
						clearCompAndCand();
					}
					// Any held shift control marks the input as shifted; this must happen before
					// msgProc(1012) inserts the text.
					if (m_pQSParam.getMouseManager().isCtrlTouchDown(
							m_pQSParam.getPoolMgr().getStringPool().addString("s_lower"))) {
						isShiftDownInputFlag = true;
					}
					if (m_pQSParam.getMouseManager().isCtrlTouchDown(
							m_pQSParam.getPoolMgr().getStringPool().addString("s_capsTemp"))) {
						isShiftDownInputFlag = true;
					}
					if (m_pQSParam.getMouseManager().isCtrlTouchDown(
							m_pQSParam.getPoolMgr().getStringPool().addString("s_capsLock"))) {
						isShiftDownInputFlag = true;
					}

					// The text is inserted first and only then reported with "add".
					msgProc(1012, slideStr, 0);

					msgProc(6002, slideStr, "add");
				}
			} else {
				if (slideStr.equals("\\key_clear")) {
					// Clear is ignored while the slider is active.
					boolean isSlide = KeyBoardSlider.getInstance(m_pQSParam).isSlideCondition();
					if (isSlide) {
						return true;
					}
					int methodId = m_pKeyboard.getMethodId();
					int category = m_pKeyboard.getCategory();
					if (methodId == 2
							&& (category & 2) != 0) {
						DataLogger.getInstance().log(DataLogger.PY_QWERT_CLEAR_LEFT_SLIDE_COUNT);
					} else if (methodId == 2
							&& (category & 1) != 0) {
						DataLogger.getInstance().log(DataLogger.PY_NUM_CLEAR_CLICK_COUNT);
					}

					// For these methods the composition sits in the editor text, so its length is
					// deleted there; the long length is cast to int.
					if ((methodId == 14) && (category & 2) != 0 ||
							(methodId == 26) ||
							methodId == 30 ||
							methodId == 34) {

						long len = m_pEngine.getIMContext().GetComp().mLen;
						m_pPlatform.deleteSurroundingText((int) len, 0);

					}

					// Only when state bit 2 is clear, and only if the last committed string still
					// sits right before the cursor; resetting it means a second clear deletes
					// nothing more.
					if ((m_nCurState & 2) == 0) {
						if (m_pPlatform.getTextBeforeCursor(mCommitedStr.length()).equals(mCommitedStr)) {
							m_pPlatform.deleteSurroundingText(mCommitedStr.length(), 0);
							mCommitedStr = "";
						}
					}
					clearCompAndCand();
					if (m_pCand1 != null && m_pCand1.getCandId() == 0) {
						m_pCand1.clearData();
						m_pQSParam.getViewManager().updateCandidate(m_pCand1);
					}

					TextCorrectUtil.editorScene(m_pCurEditorInfo, m_pQSParam, m_nCurState, false);
				}

				if (m_pKeyboard != null && slideStr.equals("\\key_navigation_right")) {
					int category = m_pKeyboard.getCategory();
					int methodId = m_pKeyboard.getMethodId();
					if (((methodId == 2) && ((category & 1) != 0))
							|| (methodId == 5)) {
						m_pQSParam.getPlatform().simulateKey(KeyEvent.KEYCODE_DPAD_RIGHT, false);
						IMProxy.GetInstance().IMAddContextOperation(4, null);
						if (m_pCand1 != null && m_pCand1.getCandId() == 0) {
							m_pCand1.clearData();
							m_pQSParam.getViewManager().updateCandidate(m_pCand1);
						}
					}
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Rebuilds the keyboard, candidates and windows for a new layout; returns false when no
	 * keyboard is found for it.
	 */
	private boolean screenChange(int msgType, final int layoutInfo) {
		boolean ret = true;
		m_pQSParam.getViewManager().hideKeyEasterPopupWin();
		m_pQSParam.getCloudCandMgr().resetExtend();
		ToolboardManager.hideWindow();
		VoiceLongManager manager = VoiceLongManager.getInstance(m_pQSParam);
		manager.screenChange();
		final IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();

		if (engine != null) {
			if (isWordBtnShow == false)
				engine.eventHandler(2, 169, 2, 0, -1);
			else
				engine.eventHandler(2, 169, 1, 0, -1);
			if (engine.getIMContext().GetInfoContext().mTempMode != 1) {
				engine.getIMContext().GetInfoContext().mTempMode = 1;
			}
		}

		// full-screen handwriting (34) falls back to handwriting (30) when disabled
		if (mActivityInputMethodId == 34
				&& !ConfigSetting.getInstance().getHwFullIsOpened()) {
			mActivityInputMethodId = 30;
		}

		IQSKeyboard keyboard = m_pKeyboardMgr.getKeyboardItem(
				mActivityInputMethodId, layoutInfo, 0);

		// In landscape, handwriting (30) falls back to full-screen handwriting (34). Method 1002
		// in landscape may go on with no keyboard: the mouse manager is still cleared and false is
		// returned.
		if (keyboard == null) {
			if (mActivityInputMethodId == 30 &&
					m_pQSParam.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				keyboard = m_pKeyboardMgr.getKeyboardItem(
						34, layoutInfo, 0);
				if (keyboard == null)
					return false;
			} else if ((mActivityInputMethodId != 1002
					|| m_pQSParam.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
					&& keyboard == null) {
				return false;
			}
		}
		if (m_pQSParam != null && m_pQSParam.getMouseManager() != null) {
			m_pQSParam.getMouseManager().clear();
		}

		if (keyboard != null) {
			// A main keyboard resets the stack. Otherwise any earlier entry with the same method
			// and the same low 8 category bits is removed before the push, so each appears once
			// and the newest is on top.
			if (isMainKeyboard(msgType)) {
				mStackKeyboard.clear();
				mStackKeyboard.push(keyboard);
			} else {
				int size = mStackKeyboard.size();
				if (size > 0) {
					IQSKeyboard tempKeyboard = null;
					for (int i = 0; i < size; i++) {
						if ((((IQSKeyboard) mStackKeyboard.get(i))
								.getMethodId() == keyboard.getMethodId())
								&& ((((IQSKeyboard) mStackKeyboard.get(i))
										.getCategory() & 0xFF) == (keyboard
										.getCategory() & 0xFF))) {
							tempKeyboard = (IQSKeyboard) mStackKeyboard.get(i);
							break;
						}
					}
					if (tempKeyboard != null) {
						mStackKeyboard.remove(tempKeyboard);
					}
					mStackKeyboard.push(keyboard);
				} else {
					mStackKeyboard.push(keyboard);
				}
			}
			m_pKeyboard = keyboard;

			m_pCandMgr.clearCand(m_pKeyboard.getMethodId(),
					0, m_pKeyboard.getCategory());
			m_pCand1 = m_pCandMgr.getCand(
					m_pKeyboard.getMethodId(), 0,
					m_pKeyboard.getCategory());

			if (m_pCand1 != null) {
				m_pCand1.clearData();
				// Candidates are first reset with state 1; the real state is sent once data and
				// view have been updated.
				m_pCand1.ctrlProc(0, 501,
						convertEngineState(1), 0);
				m_pQSParam.getViewManager().updateCandidate(m_pCand1);
				m_pCand1.setCurEditorInfo(m_pCurEditorInfo);
			}
			m_pCand2 = m_pCandMgr.getCand(
					m_pKeyboard.getMethodId(), 1,
					m_pKeyboard.getCategory());
			if (m_pCand2 != null) {
				m_pCand2.clearData();
				m_pCand2.ctrlProc(0, 501,
						convertEngineState(1), 0);
			}
			m_pQSParam.getViewManager().hideCandWin();
			m_pQSParam.getViewManager().hideLeftCand2Win();
			if (m_pComposeMgr.getActiveCompose() != null) {
				m_pComposeMgr.getActiveCompose().setComposeInfo("", 0L, 0L);
			}
			m_pQSParam.getViewManager().hideCompWin();
			m_pQSParam.getViewManager().hideSymbolWin();
			m_pQSParam.getViewManager().hideCommonPanelWin();
			m_pQSParam.getViewManager().hideFullHWWin();
			m_pQSParam.getViewManager().removeHWView();

			m_pQSParam.getLongPressMgr().hideAll();
			m_pQSParam.getBalloonHintManager().hideBalloonHint();

			// Stops key repeat so a long press does not carry over into the new layout.
			if (mCountDownTimer != null) {
				mCountDownTimer.onStop();
				mCountDownTimer.setlongPress(null);
			}
			if (mOptionsDialog != null && mOptionsDialog.isShowing()) {
				mOptionsDialog.dismiss();
				mOptionsDialog = null;
			}
			hideStatusIcon();
			// Only the low 16 bits of layoutInfo are kept, e.g. 0x12345 gives 0x2345.
			setLastActivityKeyboardInfo(msgType, 65535 & layoutInfo);

			if (m_pKeyboard.getMethodId() == 14 || m_pKeyboard.getMethodId() == 1002) {
				updateEnglishSwitchBtn();
			}

			if (mSymbolDigitGridCtrl != null) {
				mSymbolDigitGridCtrl.ctrlProc(0, 1021, 0, null);
				mSymbolDigitGridCtrl = null;
			}

			// The left punctuation panel is shown only when category bit 1 is set or the method is
			// 30, and only if the keyboard has a grid named keyboard_punctuation; the punctuation
			// candidate is reused across changes.
			if ((keyboard.getCategory() & 1) == 0
					&& (m_pKeyboard.getMethodId() != 30)) {
				m_pQSParam.getViewManager().removeLeftKeyboardView();
				m_punctuationCand = null;
			} else {
				final QSGridCtrl symbolGrid;
				IQSCtrl ctrl = m_pKeyboard.findChildByName("keyboard_punctuation");
				if (ctrl instanceof QSGridCtrl) {
					symbolGrid = (QSGridCtrl) ctrl;
					if (m_punctuationCand == null) {
						m_punctuationCand = new QSCandCtrl(null, m_pQSParam, 6, 0);
					}
					m_pQSParam.getViewManager().resetScrollView(1);
					m_pQSParam.getViewManager().addLeftKeyboardView();
					m_punctuationCand.setGrid(symbolGrid);
					m_punctuationCand.loadKeyboardSymbol();
					IQSCtrl topLineCtrl = m_pKeyboard.findChildByName("keyboard_top_line");
					IQSCtrl bottomLineCtrl = m_pKeyboard.findChildByName("keyboard_bottom_line");
					m_pQSParam.getViewManager().fillLeftCand2Default(m_punctuationCand, topLineCtrl, bottomLineCtrl);
				} else {
					m_pQSParam.getViewManager().removeLeftKeyboardView();
					m_punctuationCand = null;
				}
			}
			updateData(255);
			updateView(239);
			// The association space button keeps its state only in state 5 with candidate id 0 and
			// the setting off; in every other case message 1025 resets it.
			boolean keepAssSpaceBtn = engine != null && engine.getIMContext().GetInfoContext().mStateId == 5
				&& m_pCand1 != null && m_pCand1.getCandId() == 0 && !ConfigSetting.getInstance().getAssnSpaceSel();

			if (!keepAssSpaceBtn && m_pCand1 != null) {
				m_pCand1.getGridCtrl().msgProc(1025, null, 0);
			}

			if(m_pCand1!=null) {
				m_pCand1.ctrlProc(0, 501,
						(m_nCurState & 0xf), 0);
			}
			if(m_pCand2!=null) {
				m_pCand2.ctrlProc(0, 501,
						(m_nCurState & 0xf), 0);
			}
			updateEnglishAssoState(false,false);
			mConfigSetting.commit(1);
			// The low and high halves of the state byte are sent in two separate calls.
			m_pKeyboard.ctrlProc(0, 501,
					(m_nCurState & 0xf), 0);
			m_pKeyboard.ctrlProc(0, 501,
					(m_nCurState & 0xf0), 0);

			m_pQSParam.getViewManager().updateKeyboard(m_pKeyboard);

			if (m_pKeyboard.getMethodId() == 30) {
				m_pQSParam.getViewManager().addHWView(m_pKeyboard);
			} else {
				m_pQSParam.getViewManager().removeHWView();
			}

			if (m_pKeyboard.getMethodId() == 34) {
				m_pQSParam.getViewManager().updateFullHWin();
			} else {
				m_pQSParam.getViewManager().hideFullHWWin();
			}

			m_pQSParam.getBalloonHintManager().updateBalloonHintWinWidth();
			msgProc(1013, 4865, isWordBtnShow);

			// A failure here is caught so the remaining managers still get the screen change.
			try {
				if (isCloudPinyinOn()) {
					toSetCloudPinyin(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			m_pQSParam.getAdjustKvManager().screenChange();
			m_pQSParam.getOneHandManager().screenChange();
			m_pQSParam.getAbnormityManager().screenChange();

			VoiceDownloadManager voiceDownloadManager = VoiceDownloadManager
			.getInstance(m_pQSParam.getContext(), m_pQSParam);
			voiceDownloadManager.screenChange();
			m_pQSParam.getViewManager().setScreenChangedFlag(true);
		} else {
			ret = false;
		}

		return ret;
	}

}
