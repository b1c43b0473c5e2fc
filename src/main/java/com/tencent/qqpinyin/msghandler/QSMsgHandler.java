package com.tencent.qqpinyin.msghandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.SimpleAdapter;
import com.tencent.qqpinyin.client.FullHWView;
import com.tencent.qqpinyin.client.HalfHWView;
import com.tencent.qqpinyin.log.QLog;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSymbolDigitGridCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSAssemblyCtrlMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSComposeMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSEngineMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboardMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPlatform;
import com.tencent.qqpinyin.skin.interfaces.IQSSymbolEngine;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.platform.QSPlatform;
import com.tencent.qqpinyin.task.CloudPinyinBase;
import com.tencent.qqpinyin.util.TextCorrectUtil;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

public class QSMsgHandler implements IQSNotify {
	private static final int CANCEL_CHANGE_SKIN_PROCESS = 200;
	private static final int TIME_REPEAD_SET = 50;
	private static final int TIME_SET = 400;
	public QSInputMgr m_pInputMgr;
	private IQSComposeMgr m_pComposeMgr;
	private int mActivityInputMethodId;
	IQSKeyboard m_pKeyboard;
	IQSParam m_pQSParam;
	private IQSKeyboardMgr m_pKeyboardMgr;
	private IQSEngineMgr m_pEngineMgr;
	IQSEngine m_pEngine;
	private IQSAssemblyCtrlMgr m_pCandMgr;
	private QSCandCtrl m_pCand1;
	private QSCandCtrl m_pCand2;
	private QSCandCtrl m_punctuationCand;
	private int editBackState = 0;
	private String mCommitedStr = "";
	private QLog mQLog;
	private int m_nCurState;
	private int m_nLastEngineState;
	private boolean mHWConstinousRec = true;
	private boolean mPinyinCorrectionOn;
	private IQSNotify m_pCustomMsgHandler;
	private IQSPlatform m_pPlatform;
	private EditorInfo m_pCurEditorInfo;
	private CloudPinyinBase mCloudPinyinBase = null;
	boolean mCloudUpdate = true;
	private int mCommitStrCount = 0;
	private Queue mCommitStrCountQueue;
	private boolean mHasProcessLongPress = false;
	private Stack mStackKeyboard = new Stack();
	private int mIsSelect;
	private SimpleAdapter mKeyboardAdapterCN;
	private SimpleAdapter mKeyboardAdapterEN;
	private List mKeyboardInfoDataCN;
	private List mKeyboardInfoDataEN;
	IQSLongPress mLongPress;
	QSKeyCountDownTimer mCountDownTimer;
	private boolean[] mRanges = new boolean[16];
	private boolean isResponseInput = true;
	ProgressDialog mProcessDialog = null;
	AlertDialog mOptionsDialog;
	ConfigSetting mConfigSetting;
	private static final String TAG = "QSMsgHandler";
	private FullHWView fullHWView;
	private HalfHWView hwView;
	private QSHWHandler mHWHanlder;
	private QSPanelCtrl defaultSettingPanel = null;
	private QSPanelCtrl defaultVoicePanel = null;

	IQSCtrl mSwitchCtrl = null;
	private boolean isStopDel = true;
	boolean isLongPress = false;
	private boolean isCandClick = true;

	boolean mIsHacked = false;
	private final String[] mSymbolsBeforeSpaceArray = { ",", ".", "?", "!", ":", ";", ")", "}", "]" };
	private final String[] mSymbolsAfterSpaceArray = { "-", "_", "/", "\\", "@" };
	final String SPACE_STRING = " ";
	final int SYMBOL_TYPE_BEFORE_SPACE = 1;
	final int SYMBOL_TYPE_AFTER_SPACE = 2;
	final int SYMBOL_TYPE_DEFAULT = 3;
	QSSymbolDigitGridCtrl mSymbolDigitGridCtrl = null;
	private CountDownTimer mLongPressTimer = null;
	private boolean isOpenExpYanBoard = false;
	private final Handler mHandler;
	Queue queue = new LinkedList();
	private IQSCtrl mDownCtrl = null;
	private IQSCtrl mDownIQSCtrl = null;
	boolean isHwExecute = false;
	boolean isFullHwFace = false;
	/**
	 * 16 equals bit 0x10 of m_nCurState.
	 */
	private int shiftState = 16;
	private boolean mKeyboardNeedSave = true;
	boolean isShiftDownInputFlag = false;
	private boolean isDigitMethod = false;
	boolean isWordBtnShow = false;
	private int mAutoLeftDeleteLength = 0;
	private int mHwCommitLength = 0;
	final int MESSAGE_UPDATE_DATA_SUCCESS = 1;
	private Handler mAsyncInputHandler = null;
	byte[] mAsyncObjct = null;
	private AsyncInputTask mAsyncInputTask = null;
	private Thread mAsyncInputThread = null;

	public QSMsgHandler() {
		// The no-argument Handler binds to the Looper of the thread that builds this object, so
		// construction needs a thread with a Looper.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	private void addSequence(String pszString) {
	}

	private int androidSymbolToVk(KeyEvent AndrKey) {
		int nVk = 0;
		int nVkUnicode = AndrKey.getUnicodeChar();
		// 数字键
		if (nVkUnicode >= '0' && nVkUnicode <= '9') {
			// Digits map to the digit plus 7, so '3' gives 10. charToEngineVk maps the same digit
			// to 4.
			nVk = nVkUnicode - '0' + 7;
		} else if ((m_nCurState & 4) == 0) {
			return nVk;
		} else {
			switch (nVkUnicode) {
			case '=':
				nVk = 153;
				break;
			case ',':
				nVk = 151;
				break;
			case '.':
				nVk = 139;
				break;
			case '/':
				nVk = 142;
				break;
			case '[':
				nVk = 167;
				break;
			case '@':
				nVk = 143;
				break;
			case '\\':
				nVk = 164;
				break;
			case ';':
				nVk = 154;
				break;
			case '\'':
				nVk = 82;
				break;
			case '-':
				nVk = 145;
				break;
			case ']':
				nVk = 168;
				break;
			case '*':
				nVk = 160;
				break;
			case '+':
				nVk = 152;
				break;
			case '_':
				nVk = 144;
				break;
			case '`':
				nVk = 162;
				break;
			case '!':
				nVk = 147;
				break;
			case '"':
				nVk = 148;
				break;
			case '#':
				nVk = 155;
				break;
			case '$':
				nVk = 156;
				break;
			case '%':
				nVk = 157;
				break;
			case '&':
				nVk = 159;
				break;
			case '(':
				nVk = 149;
				break;
			case ')':
				nVk = 150;
				break;
			case '{':
				nVk = 165;
				break;
			case '|':
				nVk = 163;
				break;
			case '}':
				nVk = 166;
				break;
			case '^':
				nVk = 158;
				break;
			case ':':
				nVk = 141;
				break;
			case '<':
				nVk = 169;
				break;
			case '~':
				nVk = 161;
				break;
			case '>':
				nVk = 170;
				break;
			case '?':
				nVk = 146;
				break;
			default:
				break;
			}
		}
		return nVk;
	}

	private int charToEngineVk(int nCode) {
		int nVk = 0;
		if (nCode >= 'a' && nCode <= 'z') {
			// Case is ignored: 'a' and 'A' both give 43, and 'z' gives 68.
			nVk = nCode + 43 - 'a';
		} else if (nCode >= 'A' && nCode <= 'Z') {
			nVk = nCode + 43 - 'A';
		} else if (nCode >= '0' && nCode <= '9') {
			// '0' gives 1 and '9' gives 10.
			nVk = nCode + 1 - '0';
		} else if (nCode == '\'') {
			nVk = 138;
		}
		// 其他字符（包括标点）返回0
		return nVk;
	}

	private boolean checkKeyboardMethod(int methodId, int category) {
		boolean bRet = false;
		if (m_pKeyboard != null) {
			int oldMethodId = m_pKeyboard.getMethodId();
			int oldCategory = m_pKeyboard.getCategory();
			// A method id of -1 means no change is ever reported, whatever is passed in.
			if (oldMethodId == -1) {
				return bRet;
			}
			if (methodId != oldMethodId) {
				bRet = true;
			} else if (category != oldCategory) {
				bRet = true;
			}
		}
		return bRet;
	}

	private void checkLongPress() {
		// The timer is built once and reused. Each start() restarts the countdown, and onFinish
		// runs once the system long-press timeout has passed.
		if (mLongPressTimer == null)
			mLongPressTimer = new CountDownTimer(
					ViewConfiguration.getLongPressTimeout(),
					ViewConfiguration.getLongPressTimeout()) {
				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					if (m_pQSParam.getPopupPad().isActive()) {
						m_pQSParam.getPopupPad().destroy();
					}
					m_pQSParam.getSoundManager().playSoundOfLongPress();
					// handle long press
					mLongPressTimer.cancel();
				}

			};
		mLongPressTimer.start();
	}

	/**
	 * Method 2 becomes 3. Methods 14, 26 and 1002 collapse to 14, and 30 and 34 collapse to 30.
	 * Unknown ids give 0, the same as method 0.
	 */
	private int convertMethodId(int methodId) {
		int ret = 0;
		switch (methodId) {
		case 0:
		case 6:
		case 7:
		case 8:
		case 9:
		case 32:
			ret = methodId;
			break;
		case 2:
			ret = 3;
			break;
		case 4:
			ret = 4;
			break;
		case 5:
			ret = 5;
			break;
		case 10:
			ret = 10;
			break;
		case 11:
			ret = 11;
			break;
		case 12:
			ret = 12;
			break;
		case 14:
		case 26:
		case 1002:
			ret = 14;
			break;
		case 30:
		case 34:
			ret = 30;
			break;
		case 31:
			ret = 31;
			break;
		default:
			ret = 0;
			break;
		}
		return ret;
	}

	/**
	 *调整不合理的符号栏种类
	 *
	 *@param cate 符号栏种类
	 */
	private String fixSymbolCate(String cate) {
		// Each pass moves a category that the skin lacks one step toward the string tested first,
		// and that string ends the loop even if the skin lacks it too. The worst case is a
		// category from the second fallback group, which takes three passes.
		while (true) {
			if (cate.equals("\u5e38\u7528")) {
				break;
			}
			if (isSymbolCateExist(cate)) {
				break;
			}
			if (cate.equals("\u82f1\u6587")) {
				cate = "\u5e38\u7528";
				continue;
			}
			if (cate.equals("\u7f51\u5740")) {
				cate = "\u82f1\u6587";
				continue;
			}
			if (cate.equals("\u90ae\u7bb1")) {
				cate = "\u82f1\u6587";
				continue;
			}
			cate = "\u5e38\u7528";
		}
		return cate;
	}

	private IQSCtrl getActiveCandidate() {
		return m_pCand1;
	}

	private IQSEngine getActiveEngine() {
		IQSEngine pEngine = m_pEngine;
		return pEngine;
	}

	/**
	 * 返回中文输入法下半角符号对应的中文符号
	 *
	 * @param c
	 */

	private char getChineseSymbol(char c) {
		try {

			// Only these method ids convert; any other id returns c unchanged. The catch below
			// also returns c unchanged if the keyboard lookup throws.
			if (m_pKeyboard.getMethodId() != 2
					&& m_pKeyboard.getMethodId() != 3
					&& m_pKeyboard.getMethodId() != 4
					&& m_pKeyboard.getMethodId() != 31
					&& m_pKeyboard.getMethodId() != 5) {
				return c;
			}
			switch (c) {
			// 中文状态下半角符号对应
			case '.':
				c = '。';
				break;
			case ',':
				c = '，';
				break;
			case '?':
				c = '？';
				break;
			case '!':
				c = '！';
				break;
			default:
				break;
			}

		} catch (Exception e) {
		}

		return c;
	}

	/**
	 * 获取基于上下文判断的符号长按的符号栏类型
	 */
	private String getContextSymbolCate() {
		String result = "\u5e38\u7528";
		// Only methods 10, 14 and 1002 depend on the editor scene. Scene 4 and any unknown scene
		// give the same category.
		switch (m_pKeyboard.getMethodId()) {
		case 2:
			result = "\u5e38\u7528";
			break;
		case 10:
		case 14:
		case 1002:
			switch (TextCorrectUtil.getKeyboardScene(m_pCurEditorInfo,
					m_pQSParam)) {
			case 2:
				result = "\u90ae\u7bb1";
				break;
			case 1:
				result = "\u7f51\u5740";
				break;
			case 4:
				result = "\u82f1\u6587";
				break;
			default:
				result = "\u82f1\u6587";
				break;
			}
			break;
		default:
			result = "\u5e38\u7528";
			break;
		}
		return result;
	}

	/**
	 * 根据输入法编号获取图标资源
	 * 
	 * @param inputmethod
	 */
	private int getIconByMethodId(int inputmethod) {
		int id = 2130838030;
		switch (inputmethod) {
		case 2:
			id = 2130837965;
			break;
		case 4:
			id = 2130838077;
			break;
		case 5:
			id = 2130837550;
			break;
		case 12:
			id = 2130837815;
			break;
		case 14:
			id = 2130837675;
			break;
		case 31:
			id = 2130838006;
			break;
		default:
			break;
		}
		return id;
	}

	private boolean getShiftState() {
		boolean result = false;
		// Bit 0x10 gives true unless the s_lower control is held down. Bit 0x20 alone gives false.
		// With neither bit set, bit 0x80 gives true only while s_capsLock is held, and otherwise
		// the result is true.
		if ((m_nCurState & 0x10) != 0) {
			if (!m_pQSParam
					.getMouseManager()
					.isCtrlTouchDown(
							m_pQSParam.getPoolMgr().getStringPool()
									.addString("s_lower")))
				result = true;
		}

		else if ((m_nCurState & 0x20) == 0) {
			if ((m_nCurState & 0x80) != 0) {
				if (m_pQSParam
						.getMouseManager()
						.isCtrlTouchDown(
								m_pQSParam.getPoolMgr().getStringPool()
										.addString("s_capsLock")))
					result = true;
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 根据输入法编号获取对应的符号tab
	 */

	private String getSymbolTabByMethodId(int methodId) {
		String result = "\u4e2d\u6587";
		switch (methodId) {
		// 中文拼音
		case 2:
			result = "\u4e2d\u6587";
			break;
		// 英文
		case 10:
		case 14:
		case 1002:
			result = "\u82f1\u6587";
			break;
		case 26:
			result = "\u7f51\u5740";
			break;
		default:
			result = "\u4e2d\u6587";
			break;
		}
		return result;
	}

	private int getSymbolType(String symbol) {
		// Matching uses String.equals, so a null or unlisted symbol falls through to
		// SYMBOL_TYPE_DEFAULT.
		for (String item : mSymbolsBeforeSpaceArray) {
			if (item.equals(symbol)) {
				return SYMBOL_TYPE_BEFORE_SPACE;
			}
		}

		for (String item : mSymbolsAfterSpaceArray) {
			if (item.equals(symbol)) {
				return SYMBOL_TYPE_AFTER_SPACE;
			}
		}

		return SYMBOL_TYPE_DEFAULT;

	}

	private int hardKeyCodeToEngineVK(int keycode) {
		int nVk = 0;
		// Only these four key codes map; every other code gives 0.
		switch (keycode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			nVk = 130;
			break;
		case KeyEvent.KEYCODE_DEL:
			nVk = 136;
			break;
		case KeyEvent.KEYCODE_ENTER:
			nVk = 135;
			break;
		case KeyEvent.KEYCODE_SPACE:
			nVk = 137;
			break;
		default:
			break;
		}
		return nVk;
	}

	private void hideStatusIcon() {
		m_pQSParam.getPlatform().getService().hideStatusIcon();
	}

	private void initAsyncInput() {
	}

	private boolean isContactInFirstPos() {
		boolean ret = false;
		if (m_pCand1 != null && (m_pCand1.cacheCandItemList.size() > 0)) {
			// Bit 0x10 of the first cached candidate's phrase info decides the result. With no
			// cached candidates the result is false.
			if ((((IMCandItem) m_pCand1.cacheCandItemList.get(0)).mPhraseInfo & 0x10L) != 0L) {
				ret = true;
			}
		}
		return ret;
	}

	private boolean isMainKeyboard(int methodId) {
		boolean result = false;
		switch (methodId) {
		// 默认键盘
		case 2:
		case 4:
		case 5:
		case 14:
		case 30:
		case 31:
		case 34:
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	private boolean isStrokeEffectiveInput(int nCode) {
		boolean bEffective = false;
		switch (nCode) {
		case 's':
		case 'w':
		case 'a':
		case 'e':
		case 'q':
		case 'd':
			bEffective = true;
			break;
		default:
			break;
		}
		return bEffective;
	}

	/**
	 *判断当前的符号栏类型在当前的skin中是否存在
	 *
	 *@param cate
	 */

	private boolean isSymbolCateExist(String cate) {
		boolean bFound = false;
		IQSSymbolEngine engine = m_pQSParam.getSymbolEngine();
		int nTotal = engine.getCateTotal();
		for (int i = 0; i < nTotal; i++) {
			// Linear scan over the skin's categories; an empty skin never matches.
			if (cate.equals(engine.getCateNamePtr(i))) {
				bFound = true;
				break;
			}
		}

		return bFound;
	}

	private void playKeySound(IQSCtrl pKey) {
		String keycode = m_pQSParam.getPoolMgr().getStringPool()
				.getStringPtr(pKey.getCommitString(1));

		if (null != m_pQSParam.getSoundManager()) {
			if (keycode.equals("\\key_backspace")) {
				m_pQSParam.getSoundManager().playSoundOfKeyPress(false, keycode,
						7);
			} else if (keycode.equals("\\key_space")) {
				m_pQSParam.getSoundManager().playSoundOfKeyPress(false, keycode,
						6);
			} else if (keycode.equals("\\key_enter")) {
				m_pQSParam.getSoundManager().playSoundOfKeyPress(false, keycode,
						8);
			} else {
				m_pQSParam.getSoundManager().playSoundOfKeyPress(false, keycode,
						5);
			}
		}
	}

	// 依次切换shift状态位：0x10 -> 0x20 -> 0x40 -> 0x10
	private void porcessShiftKey() {
		if ((m_nCurState & 0x10) != 0) {
			m_nCurState &= ~0xf0;
			m_nCurState |= 0x20;
		} else if ((m_nCurState & 0x20) != 0) {
			m_nCurState &= ~0xf0;
			m_nCurState |= 0x40;
		} else if ((m_nCurState & 0x40) != 0) {
			m_nCurState &= ~0xf0;
			m_nCurState |= 0x10;
		}

		if( m_pKeyboard.getMethodId() == 10 ||
				m_pKeyboard.getMethodId() == 11 || m_pKeyboard.getMethodId()==14){
		}else{
			// For any method except 10, 11 and 14, the value returned by the keyboard replaces
			// m_nCurState, including the bits just cycled above.
			m_nCurState = m_pKeyboard.ctrlProc(0, 501,
					8912896, 0);
		}
	}

	private boolean processBallonDismiss(String keyName, Integer methodParam) {
		QSKeyConverter c = m_pQSParam.getKeyConverter();
		QSKeyConverter.KeyTypeValue data = c.convertToKey(keyName);
		switch (data.type) {
		case 1:
			msgProc(1013, data.value, 0);
			break;
		case 2: // SWITCH KEYBOARD
			switchKeyboardByKind(data.value, data.value2);
			break;
		case 3:
			// The screen orientation is ORed into the key value, so value bits must not overlap
			// the orientation bits.
			msgProc(1011, data.value2, data.value
					| m_pPlatform.getScreenOrientation());
			break;
		case 4:
			((QSPlatform) m_pQSParam.getPlatform()).symbolCommit(keyName);
			// The key name itself is what gets committed, so it is recorded as the last committed
			// string.
			mCommitedStr = keyName;
			if (isOpenExpYanBoard) {
				isOpenExpYanBoard = false;
			}
			break;
		default:
			break;
		} // end switch

		// 根据shift相关按键的按下状态更新shift状态
		if (m_pQSParam
				.getMouseManager()
				.isCtrlTouchDown(
						m_pQSParam.getPoolMgr().getStringPool()
								.addString("s_lower"))) {
			isShiftDownInputFlag = true;
		}
		// While bit 0x20 is set, releasing every s_capsTemp control resets the shift state with
		// 16, the same value as bit 0x10.
		if((m_nCurState & 0x20) != 0){
			if (m_pQSParam
					.getMouseManager()
					.isCtrlTouchDown(
							m_pQSParam.getPoolMgr().getStringPool()
									.addString("s_capsTemp"))) {
				isShiftDownInputFlag = true;
			}
			else{

				updateShiftState(16, false);
			}
		}

		if (m_pQSParam
				.getMouseManager()
				.isCtrlTouchDown(
						m_pQSParam.getPoolMgr().getStringPool()
								.addString("s_capsLock"))) {
			isShiftDownInputFlag = true;
		}

		// Always returns true, whatever the key type.
		return true;
	}

}
