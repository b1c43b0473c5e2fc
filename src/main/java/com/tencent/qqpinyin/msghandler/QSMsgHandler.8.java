package com.tencent.qqpinyin.msghandler;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.client.HalfHWView;
import com.tencent.qqpinyin.client.KeyBoardSlider;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.report.sogou.DaBaiGouLogger;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSBalloonHintManager;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPlatform;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.task.CloudPinyinBase;
import com.tencent.qqpinyin.task.CloudPinyinBase.pinyinStruct;
import com.tencent.qqpinyin.tips.TipsManager;
import com.tencent.qqpinyin.toolboard.ToolboardConst;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.DrawableUtils;
import com.tencent.qqpinyin.util.QStringUtil;
import com.tencent.qqpinyin.util.TextCorrectUtil;
import com.tencent.qqpinyin.voice.VoiceLongManager;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

public class QSMsgHandler implements IQSNotify {
	private HalfHWView hwView;
	ConfigSetting mConfigSetting;
	private int m_nCurState;
	private QSCandCtrl m_pCand1;
	IQSEngine m_pEngine;
	IQSKeyboard m_pKeyboard;
	private IQSPlatform m_pPlatform;
	IQSParam m_pQSParam;
	private QSCandCtrl m_punctuationCand;

	private String mCommitedStr = "";
	private boolean mHWConstinousRec = true;
	
	private CloudPinyinBase mCloudPinyinBase = null;
	
	private boolean mHasProcessLongPress = false;
	
	private Stack mStackKeyboard = new Stack();
	private EditorInfo m_pCurEditorInfo;
	
	private QSPanelCtrl defaultSettingPanel = null;
	private QSPanelCtrl defaultVoicePanel = null;

	IQSCtrl mSwitchCtrl = null;

	boolean isLongPress = false;
	
	boolean mIsHacked = false;
	private CountDownTimer mLongPressTimer;
	private IQSCtrl mDownCtrl;
	private boolean isOpenExpYanBoard;
	private boolean mKeyboardNeedSave;
	Queue queue;
	
	@Override
	public int msgProc(int msg, Object wParam, Object lParam) {
		// Defaults to 1. Only 1011 (on a failed switch), 1013 (always 0), 1014, 1015, 1021 and
		// 5033 change it.
		int runResult = 1;
		// While mIsHacked is set, every message is dropped and reported as handled (1), before
		// even the handwriting queue check.
		if (mIsHacked) {
			return runResult;
		}
		// messages arriving while the handwriting timer runs are queued
		if(m_pKeyboard!=null && hwView!=null && m_pKeyboard.getMethodId()==30 && hwView.isHWTimerRunning()) {
			// The message is only stored here, with its original msg, wParam and lParam, and none
			// of the switch below runs for it now. The queue keeps arrival order.
			queue.add(new KeyMessage(msg, wParam, lParam));
			return runResult;
		}
		switch (msg) {
		case 32: {
			// keyboard refresh
			ToolboardManager.clearToolboard();
			m_pQSParam.getExpressionManager().freshBoard();
			if (defaultSettingPanel != null) {
				defaultSettingPanel.terminate();
				defaultSettingPanel = null;
			}
			if (defaultVoicePanel != null) {
				defaultVoicePanel.terminate();
				defaultVoicePanel = null;
			}
			DrawableUtils.clearCache();
			if(m_punctuationCand!=null){
				m_punctuationCand.terminate();
				m_punctuationCand=null;
			}
			ToolboardConst.refrush();

			// The adjusted background is refreshed only when a left or right offset is positive
			// and one-hand mode is off.
			if (ConfigSetting.getInstance().getAdjustLocationLeft() > 0 || ConfigSetting.getInstance().getAdjustLocationRight() > 0) {
				if (!OneHandManager.getIsOpen()) {
					m_pQSParam.getAdjustKvManager().updateBackGround();
				}
			}

			if (OneHandManager.getIsOpen()) {
				m_pQSParam.getOneHandManager().updateSkinSlideView();
			}
		}
			break;
		case 1000: {
			// key down
			int commitString = ((IQSCtrl) wParam).getCommitString(1);
			String strCharDown = m_pQSParam.getPoolMgr()
			.getStringPool().getStringPtr(commitString);
			if ("\\key_quickface".equals(strCharDown)) {
				m_pQSParam.getViewManager().hideCloudWin();
			}
			// With no engine the temp mode counts as 1, so the switch keys still start the
			// long-press check. Temp mode 2 skips it.
			if ((m_pEngine == null ? (short) 1 : m_pEngine.getIMContext().GetInfoContext().mTempMode) != 2
					&& ("\\switch_previous_chinese".equals(strCharDown)
							|| "\\method_qwerty_english".equals(strCharDown))) {
				mSwitchCtrl = (IQSCtrl) wParam;
				checkLongPress();
			}
			// Every key down cancels the pending countdown and clears the processed flag, so an
			// earlier long press cannot suppress this key's click or slides.
			stopCountDownTimer();
			mHasProcessLongPress = false;
			IQSCtrl ctrl = (IQSCtrl) wParam;
			mDownCtrl = ctrl;
			if (m_pQSParam.getMouseManager()!=null) {
				m_pQSParam.getMouseManager().getMouseCount();
			}
			IQSBalloonHintManager balloonHintManager = m_pQSParam
					.getBalloonHintManager();
			
			balloonHintManager.prepareData(m_pKeyboard.getMethodId(),
					m_pKeyboard.getCategory(), ctrl, getShiftState());
			// Category bit 2 marks a pinyin keyboard. Only those follow the balloon hint setting;
			// other keyboards always get a balloon except method 34, which gets none.
			boolean bPinyinItem = ((m_pKeyboard.getCategory() & 2) != 0);

			if (bPinyinItem) {
				balloonHintManager.down(((QSPoint) lParam), ctrl, true,
						ConfigSetting.getInstance().getBallonHint());
			} else if(m_pKeyboard.getMethodId()!=34) {
				balloonHintManager.down(((QSPoint) lParam), ctrl, true, false);
			}
			processLongPress(msg, ctrl);
			// 键盘声音
			playKeySound((IQSCtrl) wParam);
			VoiceLongManager.getInstance(m_pQSParam).down(ctrl,
			(QSPoint) lParam);
			KeyBoardSlider.getInstance(m_pQSParam).down(ctrl, (QSPoint) lParam);
			
			if (m_pEngine != null && m_pEngine.getIMContext().GetComp() != null){
				String comp = m_pEngine.getIMContext().GetComp().mCompBuffer;
				// The expression board is armed only when the quick-face key goes down with an
				// empty composition buffer.
				if("\\key_quickface".equals(strCharDown)
						&& (TextUtils.isEmpty(comp) || (TextUtils.isEmpty(comp) && (m_pCand1!=null&&m_pCand1.getCurCandItemCount()>0)))) {
					isOpenExpYanBoard= true;
				}
			}
			break;
		}
		case 1001: {
			// key up
			if(isLongPress && m_pQSParam.getKSBalloonHint().isMoved()){
				m_pQSParam.getKSBalloonHint().up();
				break;
			}
			int commitString = ((IQSCtrl) wParam)
					.getCommitString(1);
			String strCharDown = m_pQSParam.getPoolMgr().getStringPool()
			.getStringPtr(commitString);
			
			if(mLongPressTimer!=null) {
				mLongPressTimer.cancel();
			}
			
			// Switch clicks are logged only when the press was not a long press.
			if (strCharDown != null && !isLongPress
					&& ("\\switch_previous_chinese".equals(strCharDown)
							||"\\method_qwerty_english".equals(strCharDown))){
				DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_CLICK);
				
				if (ToolboardConst.isDefaultSkin) {
					DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_QICON_CLICK);
				}
			}
			if("\\key_quickface".equals(strCharDown)){
				// Board 13 opens only if no balloon hint is showing, so a quick-face key whose
				// balloon was used does not also open the board.
				if(!m_pQSParam.getBalloonHintManager().isBalloonHintShow() && isOpenExpYanBoard)
				{
					ConfigSetting.getInstance().setExpCurrentBoardID(1);
					ConfigSetting.getInstance().commit(1);
					DataLogger.getInstance().log(DataLogger.ZERO_KEY_TO_EXPRESSION_CLICK);
					m_pQSParam.getViewManager().getToolbarView().getToolboardManager().openToolBoard(13);
				}
			}

			m_pQSParam.getBalloonHintManager().up(
					((QSPoint) lParam), ((IQSCtrl) wParam));
			if (wParam instanceof IQSCtrl) {
				processLongPress(msg, (IQSCtrl) wParam);
			}
			VoiceLongManager.getInstance(m_pQSParam).up();
			KeyBoardSlider.getInstance(m_pQSParam).up((IQSCtrl) wParam, (QSPoint) lParam);
			break;
		}
		case 1002: {
			// key clicked
			IQSBalloonHintManager balloonHintManager2 = m_pQSParam
					.getBalloonHintManager();
			try {
				// A click commits the key string unless a long press is active. After a processed
				// long press it still commits when the balloon is not up.
				if (!isLongPress) {
					if (!mHasProcessLongPress) {
						processCtrlStringMsg((IQSCtrl) wParam);
					} else {
						if (mHasProcessLongPress
								&& !balloonHintManager2.isBalloonUp()) {
							processCtrlStringMsg((IQSCtrl) wParam);
						}
					}
				}
			} catch (Exception ex) {
				// Exceptions from the click are printed and swallowed, so VoiceLongManager.up
				// still runs.
				ex.printStackTrace();
			}
			VoiceLongManager.getInstance(m_pQSParam).up();
			break;
		}
		case 1003:
			// Slides with commit-string index 16 and 256 are ignored once a long press has been
			// handled.
			if (mHasProcessLongPress == false) {
				processSlideString(
						m_pQSParam.getPoolMgr().getStringPool()
								.getStringPtr(
										((IQSCtrl) wParam)
												.getCommitString(16)),
						16);
			}
			break;
		case 1004:
			if (mHasProcessLongPress == false) {
				processSlideString(
						m_pQSParam.getPoolMgr().getStringPool()
								.getStringPtr(
										((IQSCtrl) wParam)
												.getCommitString(256)),
						256);
			}
			break;
		case 1005: {
			if (mHasProcessLongPress == false) {
				// On pinyin keyboards a 4096 slide commits only with digit hints on or when its
				// string is an integer. The 65536 slide in 1006 has no integer exception.
				if (ConfigSetting.getInstance().getDigitTagHint()
						|| QStringUtil
								.isInteger(m_pQSParam
										.getPoolMgr()
										.getStringPool()
										.getStringPtr(
												((IQSCtrl) wParam)
														.getCommitString(4096)))
						|| (m_pKeyboard.getCategory() & 2) == 0) {
					processSlideString(
							m_pQSParam.getPoolMgr().getStringPool()
									.getStringPtr(
											((IQSCtrl) wParam)
													.getCommitString(4096)),
							4096);
				}
			}
			break;
		}
		case 1006:
			if (mHasProcessLongPress == false) {
				if (ConfigSetting.getInstance().getDigitTagHint()
						|| (m_pKeyboard.getCategory() & 2) == 0) {
					processSlideString(
							m_pQSParam.getPoolMgr().getStringPool()
									.getStringPtr(
											((IQSCtrl) wParam)
													.getCommitString(65536)),
							65536);
				}
			}
			break;
		case 1011: {
			// switch soft keyboard
			if (isLongPress) {
				isLongPress = false;
			}
			// Captured before the switch so the one-hand slide window is initialised only when a
			// keyboard already existed.
			boolean isEdit = m_pKeyboard != null;
			// These calls run before switchSoftKeyboard, so they still see the previous keyboard's
			// method id and category next to the new wParam and lParam.
			if (OneHandManager.getIsOpen() && m_pKeyboard != null) {
				m_pQSParam.getOneHandManager().setSwitchKbLocation(m_pKeyboard.getMethodId(), m_pKeyboard.getCategory(), (Integer) wParam, (Integer) lParam);
			}
			
			if(m_pQSParam!=null&&m_pKeyboard!=null){
				m_pQSParam.getExpressionManager().switchKvReset(m_pKeyboard.getMethodId(),m_pKeyboard.getCategory(), (Integer) wParam, (Integer) lParam);
			}

			if(switchSoftKeyboard((Integer)wParam, (Integer)lParam)){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					m_pQSParam.getAccessibilityProviderManager().switchSoftKeyboardTip((Integer)wParam, (Integer)lParam);
				}
				TextCorrectUtil.editorScene(m_pCurEditorInfo, m_pQSParam, m_nCurState, true);
				TextCorrectUtil.keyboardScene(m_pCurEditorInfo, m_pQSParam);
				autoCapitalUpper();
			} else {
				runResult = 0;
			}
			// Clears the low four state bits and then sets bit 1, so 0x36 becomes 0x31. This runs
			// even when switchSoftKeyboard failed.
			m_nCurState &= ~0x0f;
			m_nCurState |= 1;
			if (OneHandManager.getIsOpen()) {
				if (!OneHandManager.isSlideWinShow() && isEdit) {
					m_pQSParam.getOneHandManager().openSlideWinInit();
				}
				m_pQSParam.getOneHandManager().setSlideKvHeight();
				
			}
			m_pQSParam.getAbnormityManager().switchkb();
			m_pQSParam.getViewManager().setIsHardKeyboard(false);
			break;
		}
		case 1012:
			m_pPlatform.commitString((String) wParam);
			DaBaiGouLogger.getInstance().recordPkLog((String) wParam);
			break;
		case 1013: {
			try {
				processFunction((Integer) wParam, lParam);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			runResult = 0;
		}
			break;
		case 1014:
			runResult = processEngineMsg((Integer) wParam, lParam);
			break;
		case 1015: {
			// hardware key event
			QSEventParam eventParam = (QSEventParam)wParam;
			try{
				// If a NullPointerException is thrown here, runResult stays at 1.
				if (processHardKeyMsg(eventParam.nKey, (KeyEvent) eventParam.wParam,(Boolean) lParam)) {
					runResult = 1;
				} else {
					runResult = 0;
				}
			} catch(NullPointerException ex) {				
			}
			
			// Speaking the candidates runs whether or not the hard key was handled.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if(m_pQSParam.getAccessibilityProviderManager().getHardKeyboardAccessibilityProvider() != null){
					m_pQSParam.getAccessibilityProviderManager().getHardKeyboardAccessibilityProvider().speak(m_pCand1);
				}
			}
			
			break;
		}
		case 1016: {
			// pointer move
			if(!isLongPress){
				int commitStr = ((IQSCtrl) wParam).getCommitString(16);
				String strCharDown = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(commitStr);
				
				if(m_pKeyboard.getMethodId() != 34 && !KeyBoardSlider.getInstance(m_pQSParam).isSlideMode()){
					m_pQSParam.getBalloonHintManager().move((QSPoint) lParam);
				}
				VoiceLongManager.getInstance(m_pQSParam).move((QSPoint) lParam);
				if(wParam instanceof IQSCtrl){
					processLongPress(msg, (IQSCtrl) wParam);
				}
				if((m_pKeyboard.getMethodId() != 30) && (m_pKeyboard.getMethodId() != 34)){
					KeyBoardSlider.getInstance(m_pQSParam).move((IQSCtrl) wParam, (QSPoint) lParam);
				}
				if(mDownCtrl!=null){
					if("\\key_clear".equals(strCharDown)){
				        if(m_pCand1!=null){
							if (m_pCand1.isClickExpTextIQCtrl() ||m_pCand1.isClickExpCodeIQCtrl()) {
								if(m_pCand1.isClickExpCodeIQCtrl()||m_pCand1.isClickExpTextIQCtrl()){
									m_pCand1.setClickExpTextIQCtrl(false,null);
									m_pCand1.setClickExpCodeIQCtrl(false);
								}
								clearCompAndCand();
							}
				        }
						if(m_pCand1!=null &&m_pCand1.isClickEasterTextIQCtrl()){
							m_pCand1.setClickEasterTextIQCtrl(false,null);
							clearCompAndCand();
						}	
					}
				}	
				break;
			}
			// During a long press, moves go only to the KS balloon.
			m_pQSParam.getKSBalloonHint().move((new Point(((QSPoint) lParam).x,((QSPoint) lParam).y)),0);
			break;
		}
		case 1017:
			switchHardKeyboard((Integer) wParam, ((Boolean) lParam));
			m_pQSParam.getViewManager().setIsHardKeyboard(true);
			break;
		case 1018:
			updateView((Integer) wParam);
			break;
		case 1019:
			updateData((Integer) wParam);
			break;
		case 1021:
			runResult = processEngineMsg_async((Integer) wParam, lParam);
			break;
		case 1022: {
			processEnglishSymbol((String) wParam, false, true);
			break;
		}
		case 5020: {
			// balloon dismissed with a selected string
			String s = (String) wParam;
			// Method 14 takes the balloon string as an English symbol and leaves composition and
			// candidates untouched.
			if (m_pKeyboard.getMethodId() == 14) {
				processEnglishSymbol(s, false, false);
				break;
			}
			// With state bit 2 set, the focused candidate is clicked first. On methods 5 and 2 an
			// incomplete match (-1) drops the balloon string altogether.
			if (m_pCand1 != null && (m_nCurState & 2) != 0) {
				if ((m_pKeyboard.getMethodId() == 5 || m_pKeyboard.getMethodId() == 2)
						&& m_pCand1.checkCandMatchComplete() == -1) {
					break;
				}
				m_pCand1.simulateClickFocusCand();
			}
			clearCompAndCand();
			processBallonDismiss(s, (Integer) lParam);
			break;
		}
		case 5021:
			mHasProcessLongPress = true;
			break;
		case 5022:
			if (m_pQSParam.getBalloonHintManager().isBalloonUp()) {
				mHasProcessLongPress = false;
			}
			break;
		case 5030:
			mHasProcessLongPress = true;
			if (wParam instanceof QSButtonCtrl) {
				playKeySound((IQSCtrl) wParam);
				processCtrlStringMsg((IQSCtrl) wParam);
			}
			break;
		case 5031:
			if (mStackKeyboard != null) {
				mStackKeyboard.clear();
			}
			break;
		case 5032:
			// editor changed
			if (lParam != null && lParam instanceof EditorInfo) {
				// The comparison uses the previous editor, so m_pCurEditorInfo must be replaced
				// only afterwards.
				if (m_pCurEditorInfo != null
						&& TextCorrectUtil.isSameEditor(m_pCurEditorInfo, (EditorInfo) lParam)) {
					setDigitMethod(true);
				}
				m_pCurEditorInfo = (EditorInfo) lParam;
			} else {
				m_pCurEditorInfo = null;
			}
			if (m_pCand1 != null) {
				m_pCand1.setCurEditorInfo(m_pCurEditorInfo);
			}
			// A missing or non-Boolean wParam makes mKeyboardNeedSave true.
			if (wParam != null && wParam instanceof Boolean) {
				mKeyboardNeedSave = (Boolean) wParam;
			} else {
				mKeyboardNeedSave = true;
			}
			TextCorrectUtil.editorScene(m_pCurEditorInfo, m_pQSParam, m_nCurState, true);
			TextCorrectUtil.keyboardScene(m_pCurEditorInfo, m_pQSParam);
			autoCapitalUpper();
			if(!OneHandManager.isOpen){
				if(ConfigSetting.getInstance().getAdjustLocationLeft() > 0 || ConfigSetting.getInstance().getAdjustLocationRight() > 0){					
					m_pQSParam.getAdjustKvManager().init();
				}
			}
			TipsManager.getInstance(null).openToFloatTipWindow(m_pQSParam);
			break;
		case 5033:
			runResult = screenChange((Integer) wParam, (Integer) lParam) ? 1
					: 0;
			TextCorrectUtil.keyboardScene(m_pCurEditorInfo, m_pQSParam);
			TextCorrectUtil.editorScene(m_pCurEditorInfo, m_pQSParam, m_nCurState, true);
			break;
		case 5034:
			clearCompAndCand();
			break;
		case 5035:{
			// space long pressed
			mHasProcessLongPress = true;
			VoiceLongManager instance = VoiceLongManager.getInstance(m_pQSParam);
			// State bit 4 commits the key when space selects an association, runs function 12 and
			// opens voice. Without bit 1 the key is committed instead. With bit 1 but not bit 2,
			// voice opens directly.
			if((m_nCurState & 4) != 0){		
				if(mConfigSetting.getAssnSpaceSel()){
					processCtrlStringMsg((IQSCtrl) wParam);
				}
				processFunction(12, null);
				DataLogger.getInstance().log(DataLogger.VOICE_LONG_PRESS_SPACE);
				instance.openVoiceWindow();
			}else if((m_nCurState & 1) == 0){
				// With accessibility enabled, a long space press does nothing on this branch.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if(m_pQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()){
						break;
					}
				}
				if((m_pKeyboard.getMethodId() != 30) && (m_pKeyboard.getMethodId() != 34)){
					if((m_pKeyboard.getMethodId() == 5) && (m_pCand1.checkCandMatchComplete() != -1) ){
						processCtrlStringMsg((IQSCtrl) wParam);
						processFunction(12, null);
					}else{
						processCtrlStringMsg((IQSCtrl) wParam);
					}
				}
				// On method 5, function 12 ran above only when the candidate match was complete.
				if(m_pKeyboard.getMethodId() != 5)processFunction(12, null);
			}else if((m_nCurState & 2) == 0){
				DataLogger.getInstance().log(DataLogger.VOICE_LONG_PRESS_SPACE);
				instance.openVoiceWindow();
			}
		}
		break;
		case 5036:
			if (mLongPressTimer != null) {
				mLongPressTimer.cancel();
			}
			break;
		case 5037:{
			isLongPress = false;
		}	
		break;
		case 5100: {
			m_pQSParam.getOneHandManager().init();
		}
			break;
		case 5101:
			if (m_pCand1 != null) {
				if(m_pCand1.isClickExpTextIQCtrl() ||m_pCand1.isClickExpCodeIQCtrl()) {
					if(m_pCand1.isClickExpCodeIQCtrl()||m_pCand1.isClickExpTextIQCtrl()){
						m_pCand1.setClickExpTextIQCtrl(false,null);
						m_pCand1.setClickExpCodeIQCtrl(false);
					}
				}
				if(m_pCand1.isClickEasterTextIQCtrl()){
					m_pCand1.setClickEasterTextIQCtrl(false,null);
				}
			}
			break;
		case 5102:
			if (!OneHandManager.getIsOpen() && SkinManager.isSogouSkin) {
				m_pQSParam.getAbnormityManager().openOrUpdateWin();
			}
			break;
		case 6000: {
			// cloud pinyin candidate committed
			List<pinyinStruct> lst = null;
			// The cache is keyed by String.valueOf(wParam). Only its first entry is added to the
			// user dictionary, and the composition is cleared even when nothing was cached.
			if(mCloudPinyinBase != null && mCloudPinyinBase.cloudPinyinCache != null){
				lst = (List<pinyinStruct>) mCloudPinyinBase.cloudPinyinCache.get(String.valueOf(wParam));
			}
			clearCompAndCand();
			if(lst != null && !lst.isEmpty() && lst.get(0) != null){
				IMProxy.GetInstance().IMUserDictAddPhrase(lst.get(0).getWord(), lst.get(0).getYinjie(), '\'');
				IMProxy.GetInstance().IMAddContextOperation((short)1, lst.get(0).getWord(), lst.get(0).getYinjie());
				mCommitedStr = lst.get(0).getWord();
			}
						
			if(mCloudPinyinBase !=null)mCloudPinyinBase.isCloudPYOnCand = false;
			break;
		}
		case 6001:
			if(isCloudPinyinOn()){
				toSetCloudPinyin(true);
			}
			break;
		case 6002:
			// "add" appends to the committed text; any other lParam, including null, replaces it.
			if((lParam != null) && "add".equals((String) lParam)){
				mCommitedStr += ((String)wParam);
			}else{
				mCommitedStr = (String)wParam;
			}			
			break;
		case 6003:
			mCommitedStr = "";
			mHWConstinousRec = true;
			break;
		case 6004:
			// refresh keyboard
			mKeyboardNeedSave=false;
			if(m_pKeyboard!=null){
				switchSoftKeyboard(m_pKeyboard.getMethodId(), m_pKeyboard.getCategory());
			}
			TextCorrectUtil.keyboardScene(m_pCurEditorInfo, m_pQSParam);
			TextCorrectUtil.editorScene(m_pCurEditorInfo, m_pQSParam, m_nCurState, true);
			autoCapitalUpper();		
			if (!OneHandManager.getIsOpen() && (SkinManager.isSogouSkin)) {
				m_pQSParam.getAbnormityManager().updateCandidateBg();
				m_pQSParam.getAbnormityManager().openOrUpdateWin();
			}
			break;
		case 6005: {
			// show contact info on long press
			IQSCtrl downCtrl = (IQSCtrl)lParam;
			clearCompAndCand();
			QSShowContactInfoLongPress showContactInfoLongPress = (QSShowContactInfoLongPress) m_pQSParam.getLongPressMgr().getShowContactInfoLongPress();
			showContactInfoLongPress.setmCtrl(downCtrl);
			showContactInfoLongPress.setIncludeName(false);
			showContactInfoLongPress.doExecute();
			break;
		}
		case 6006: {
			// switch to the common symbol keyboard
			QSKeyConverter.KeyTypeValue value = m_pQSParam
					.getKeyConverter().convertToKey("\\switch_symbol_\u5e38\u7528");
			switchKeyboardByKind(value.value, value.value2);
			break;
		}
		default:
			break;
		}

		return runResult;
	}
	
}
