/*
 * Dispatches every input message of the keyboard: msgProc switches on numeric message ids sent by
 * soft-keyboard controls, hardware keys, the balloon hint and handwriting, and hands each to a
 * handler. Button control strings go through processCtrlStringMsg, which asks the key converter
 * for a type and then feeds the engine, switches keyboards or runs a function code in
 * processFunction. Engine results come back through processEngineMsg into updateEngineState,
 * updateData and updateView, which refresh candidates and the compose window and commit text to
 * the editor. The handlers share m_nCurState (low nibble engine state 1/2/4, 0xf0 shift flags,
 * 0x100–0x400 Fn flags), the current keyboard, engine and candidate bars, and mCommitedStr. init
 * must run before any message.
 */
package com.tencent.qqpinyin.msghandler;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.client.FullHWView;
import com.tencent.qqpinyin.client.HWView;
import com.tencent.qqpinyin.client.HalfHWView;
import com.tencent.qqpinyin.client.KeyBoardSlider;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.client.ViewManager;
import com.tencent.qqpinyin.data.UserDict;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.expression.ExpDataUtil;
import com.tencent.qqpinyin.keyeaster.KeyEasterManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.AppUserInfoCollect;
import com.tencent.qqpinyin.report.sogou.DaBaiGouLogger;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.report.sogou.UseData;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SoftMethodData;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.ctrl.QSButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSMultiButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSymbolCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSymbolDigitGridCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSAssemblyCtrlMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSBalloonHintManager;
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
import com.tencent.qqpinyin.skin.keyboard.QSKeyboard;
import com.tencent.qqpinyin.skin.keyboard.QSKeyboardMgr;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.platform.QSInputMethodService;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.platform.QSPlatform;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.task.CloudPinyinBase;
import com.tencent.qqpinyin.task.CloudPinyinBase.pinyinStruct;
import com.tencent.qqpinyin.tips.TipsManager;
import com.tencent.qqpinyin.toolboard.ToolboardConst;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.DrawableUtils;
import com.tencent.qqpinyin.util.Pair;
import com.tencent.qqpinyin.util.QStringUtil;
import com.tencent.qqpinyin.util.TextCorrectUtil;
import com.tencent.qqpinyin.util.TimeLoger;
import com.tencent.qqpinyin.util.ToastManager;
import com.tencent.qqpinyin.voice.VoiceDownloadManager;
import com.tencent.qqpinyin.voice.VoiceLongManager;
import com.tencent.qqpinyin.widget.QAlertDialog;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import com.tencent.qqpinyin.crash.DebugLogger;

/**
 * Key handler that routes hardware keys to popups, the candidate bar, the engine, or the platform.
 *
 * Routes control-string buttons and engine messages to the input engine, then keeps candidates,
 * expand buttons, cloud pinyin and the context history in step with the result.
 */
public class QSMsgHandler implements IQSNotify {
	private static final int CANCEL_CHANGE_SKIN_PROCESS = 200;
	/**
	 * Named defaults of 50 ms and 400 ms; processLongPress and init use these same values as
	 * literals for the key-repeat interval and the first delay when the platform is below API 14,
	 * where the accessibility provider manager is not asked for them.
	 */
	private static final int TIME_REPEAD_SET = 50;
	private static final int TIME_SET = 400;
	/**
	 * Public and assigned outside this class; changeKeyboardSize is the only code here that uses
	 * it, resizing it to the keyboard view's current width and the height it is given.
	 */
	public QSInputMgr m_pInputMgr;
	/**
	 * 上屏编辑框管理器
	 */
	private IQSComposeMgr m_pComposeMgr;
	/**
	 * 记录激活的输入法id
	 */
	private int mActivityInputMethodId;
	/**
	 * 键盘
	 */
	IQSKeyboard m_pKeyboard;
	/**
	 * 参数
	 */
	IQSParam m_pQSParam;
	/**
	 * 键盘管理器
	 */
	private IQSKeyboardMgr m_pKeyboardMgr;
	/**
	 * 引擎管理器
	 */
	private IQSEngineMgr m_pEngineMgr;
	/**
	 * 当前的输入法
	 */
	IQSEngine m_pEngine;
	/**
	 * 组件处理管理器
	 */
	private IQSAssemblyCtrlMgr m_pCandMgr;
	/**
	 * 第一个候选
	 */
	private QSCandCtrl m_pCand1;
	/**
	 * 第二个候选
	 */
	private QSCandCtrl m_pCand2;
	/**
	 * 标点键盘候选
	 */
	private QSCandCtrl m_punctuationCand;
	/**
	 * Counts Back-key presses while composing so processHardKeyMsg can keep the first press and
	 * clear on the second; processEngineMsg sets it back to 0 on every engine message, so any
	 * typing between two Back presses restarts the count.
	 */
	private int editBackState = 0;
	// 上屏的字符串
	private String mCommitedStr = "";
	private DebugLogger mQLog;
	/**
	 * 当前状态
	 */
	private int m_nCurState;
	/**
	 * Copy of the low engine-state nibble that updateEngineState takes just before it recomputes
	 * m_nCurState, so it holds the state as it was before the latest engine event.
	 */
	private int m_nLastEngineState;
	// 手写连写标志
	private boolean mHWConstinousRec = true;
	/**
	 * Loaded by updateSetting from the pinyin-correction setting; when true on the pinyin QWERTY
	 * keyboard (method 2 with category bit 2), letter keys reach the engine as key 69 with lParam
	 * -1 and a case flag, instead of the plain letter key used elsewhere.
	 */
	private boolean mPinyinCorrectionOn;
	private IQSNotify m_pCustomMsgHandler;
	/**
	 * 平台对象
	 */
	private IQSPlatform m_pPlatform;
	/**
	 * 当前编辑框信息
	 */
	private EditorInfo m_pCurEditorInfo;
	/**
	 * Created on first use by toSetCloudPinyin; every reader checks it for null, because no cloud
	 * request may have been made yet in this session.
	 */
	private CloudPinyinBase mCloudPinyinBase = null;
	/**
	 * toSetCloudPinyin sets it from whether the engine key buffer is non-empty, and needs it true
	 * before it will request cloud results for the unexpanded candidate bar.
	 */
	boolean mCloudUpdate = true;
	// 上屏字符串长度,有可能是负数
	private int mCommitStrCount = 0;
	/**
	 * FIFO of positive commit lengths pushed by updateView for English inline input; onCursorMove
	 * takes one entry for each forward cursor move, so the move caused by our own commit does not
	 * clear the composition. updateEngineState empties it whenever the engine reports state id 1.
	 */
	private Queue mCommitStrCountQueue;
	/**
	 * True once a balloon or space long press has handled the key (messages 5021, 5030, 5035);
	 * while it is set, slide messages 1003–1006 are ignored and a click runs its control string
	 * only when the balloon is no longer up. Every key down (1000) clears it.
	 */
	private boolean mHasProcessLongPress = false;
	/**
	 * 保存有Keyboard对象的栈
	 */
	private Stack mStackKeyboard = new Stack();
	// 光标移动时的选择状态，2 表示正在选择
	private int mIsSelect;
	private SimpleAdapter mKeyboardAdapterCN;
	private SimpleAdapter mKeyboardAdapterEN;
	private List mKeyboardInfoDataCN;
	private List mKeyboardInfoDataEN;
	/**
	 * 长按接口回调
	 */
	IQSLongPress mLongPress;
	/**
	 * 倒计时计时器
	 */
	QSKeyCountDownTimer mCountDownTimer;
	private boolean[] mRanges = new boolean[16];
	/**
	 * When false, processEngine returns (false, false) at once, so engine events are dropped with
	 * no output and no redraw; setResponseInput is the only code that changes it.
	 */
	private boolean isResponseInput = true;
	ProgressDialog mProcessDialog = null;
	/**
	 * Options dialog that clear and screenChange dismiss and drop if it is showing, so it never
	 * outlives a rotation or a cleared input.
	 */
	AlertDialog mOptionsDialog;
	/**
	 * ConfigSetting
	 */
	ConfigSetting mConfigSetting;
	private static final String TAG = "QSMsgHandler";
	/**
	 * Full-screen and half handwriting views fetched from the view manager in init, which also
	 * gives both views mHWHanlder as their listener and the shared param object.
	 */
	private FullHWView fullHWView;
	private HalfHWView hwView;
	private QSHWHandler mHWHanlder;
	/**
	 * Setting and voice panels; message 32 terminates them and sets them to null so that a new
	 * skin builds fresh ones.
	 */
	private QSPanelCtrl defaultSettingPanel = null;
	private QSPanelCtrl defaultVoicePanel = null;

	/**
	 * Switch key whose key down started the long-press timer in checkLongPress; it is stored only
	 * for the previous-Chinese and English switch keys.
	 */
	QSCtrl mSwitchCtrl = null;
	/**
	 * 控制长按计时器
	 */
	private boolean isStopDel = true;
	/**
	 * 是不是长按
	 */
	boolean isLongPress = false;
	/**
	 * Cleared around simulateClickFocusCand and clearCompAndCand when a keyboard switch first
	 * commits the focused candidate, and set back to true right after.
	 */
	private boolean isCandClick = true;

	/**
	 * When true, msgProc returns 1 for every message without handling it, which stops all input
	 * processing.
	 */
	boolean mIsHacked = false;
	/**
	 * Marks that the auto-added space should follow (first array) and marks that should join the
	 * previous word (second array); getSymbolType matches against these for processEnglishSymbol.
	 */
	private final String[] mSymbolsBeforeSpaceArray = { ",", ".", "?", "!", ":", ";", ")", "}", "]" };
	private final String[] mSymbolsAfterSpaceArray = { "-", "_", "/", "\\", "@" };
	final String SPACE_STRING = " ";
	/**
	 * Result codes of getSymbolType; 3 covers every string not found in the two arrays.
	 */
	final int SYMBOL_TYPE_BEFORE_SPACE = 1;
	final int SYMBOL_TYPE_AFTER_SPACE = 2;
	final int SYMBOL_TYPE_DEFAULT = 3;
	/**
	 * Digit grid shown inside the symbol panel for password editors; screenChange and
	 * updateSetting send it ctrlProc 1021 and drop the reference.
	 */
	QSSymbolDigitGridCtrl mSymbolDigitGridCtrl = null;
	/**
	 * Built once by checkLongPress with the system long-press timeout, and restarted on each press
	 * of a switch key; key up and message 5036 cancel it.
	 */
	private CountDownTimer mLongPressTimer = null;
	/**
	 * Set when the quick-face key goes down with an empty composition; the key up then opens
	 * expression board 13, and processEngineMsg consumes the flag by clearing the composition and
	 * dropping that engine message.
	 */
	private boolean isOpenExpYanBoard = false;
	/**
	 * Handler with no custom behaviour; messages sent to it only get the default handling of the
	 * base class.
	 */
	private final Handler mHandler;
	/**
	 * Messages held back while the half-screen handwriting timer runs; processEngineMsg and
	 * processEngineMsg_async replay them in arrival order after the next handwriting event (3)
	 * once the timer has stopped.
	 */
	Queue queue = new LinkedList();
	/**
	 * Control of the latest key down; message 1016 checks it before a slide on the clear key drops
	 * pending expression or easter selections.
	 */
	private QSCtrl mDownCtrl = null;
	/**
	 * Control of the latest key down as seen by processLongPress, which compares it with the
	 * control under the pointer on move to stop the repeat when the finger leaves the key.
	 */
	private QSCtrl mDownIQSCtrl = null;
	//是否执行了手写有输出
	boolean isHwExecute = false;
	/**
	 * Set by processEngine when full-screen handwriting committed the first cached candidate
	 * before new strokes; onCursorMove then keeps the composition on the resulting cursor move.
	 */
	boolean isFullHwFace = false;
	/**
	 * Shift nibble saved by switchSoftKeyboard before it switches; it is applied again only when
	 * the keyboard being left is method 12, otherwise the new keyboard starts in lowercase (16).
	 */
	private int shiftState = 16;
	/**
	 * 这个变量用来判断是不是需要记录最新的活动键盘
	 */
	private boolean mKeyboardNeedSave = true;
	/**
	 * Set when a letter is typed while a shift control (lower, temporary caps or caps lock) is
	 * held; processFunction codes 233–235 consume it on release to decide whether the shift state
	 * should change.
	 */
	boolean isShiftDownInputFlag = false;
	/**
	 * Set by message 5032 when the same editor is shown again, and cleared by switchSoftKeyboard
	 * each time it saves the keyboard as last used.
	 */
	private boolean isDigitMethod = false;
	/**
	 * 是否显示单词按钮
	 */
	boolean isWordBtnShow = false;
	/**
	 * Characters updateView deleted before the cursor for English inline input; onCursorMove
	 * treats a backward move of exactly this size as its own and keeps the composition.
	 */
	private int mAutoLeftDeleteLength = 0;
	/**
	 * Length of the last Chinese commit; for handwriting, onCursorMove keeps the composition only
	 * when the cursor move equals this length.
	 */
	private int mHwCommitLength = 0;
	final int MESSAGE_UPDATE_DATA_SUCCESS = 1;
	/**
	 * State for processEngineMsg_async, which hands each event to mAsyncInputTask and starts
	 * mAsyncInputThread on first use, or cancels the task and wakes threads waiting on mAsyncObjct
	 * when the thread is already alive.
	 */
	private Handler mAsyncInputHandler = null;
	byte[] mAsyncObjct = null;
	private AsyncInputTask mAsyncInputTask = null;
	private Thread mAsyncInputThread = null;

	/**
	 * Only the handler is built here; every collaborator comes from init, which must run before
	 * msgProc because the handlers use them without null checks.
	 */
	public QSMsgHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	private void addSequence(String pszString) {
	}

	/**
	 * Maps a hardware key's character to an engine key code: digits always map, other symbols only
	 * while the association bit (4) of m_nCurState is set, and any character not listed yields 0.
	 */
	private int androidSymbolToVk(KeyEvent AndrKey) {
		int nVk = 0;
		int nVkUnicode = AndrKey.getUnicodeChar();
		// 数字键
		if (nVkUnicode >= '0' && nVkUnicode <= '9') {
			// '0'..'9' become 7..16, for example '5' (53) gives 53 - 48 + 7 = 12.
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

	/**
	 * Letters of either case map to 43..68 and digits to 1..10, for example 'c' gives 99 + 43 - 97
	 * = 45 and '0' gives 1; the apostrophe maps to 138. A 0 result makes processHardKeyMsg try
	 * hardKeyCodeToEngineVK and makes processCtrlStringMsg skip its single-character engine path.
	 */
	private int charToEngineVk(int nCode) {
		int nVk = 0;
		if (nCode >= 'a' && nCode <= 'z') {
			nVk = nCode + 43 - 'a';
		} else if (nCode >= 'A' && nCode <= 'Z') {
			nVk = nCode + 43 - 'A';
		} else if (nCode >= '0' && nCode <= '9') {
			nVk = nCode + 1 - '0';
		} else if (nCode == '\'') {
			nVk = 138;
		}
		// 其他字符（包括标点）返回0
		return nVk;
	}

	/**
	 * True only when a keyboard exists with a valid method id (not -1) and the requested method or
	 * category differs from it; switchSoftKeyboard uses the answer to count keyboard cycling for
	 * KeyEasterManager.
	 */
	private boolean checkKeyboardMethod(int methodId, int category) {
		boolean bRet = false;
		if (m_pKeyboard != null) {
			int oldMethodId = m_pKeyboard.getMethodId();
			int oldCategory = m_pKeyboard.getCategory();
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

	/**
	 * The timer is created once, with the system long-press timeout as both its length and its
	 * tick, so onTick never does work before onFinish; later calls just restart the same timer.
	 */
	private void checkLongPress() {
		if (mLongPressTimer == null)
			mLongPressTimer = new CountDownTimer(
					ViewConfiguration.getLongPressTimeout(),
					ViewConfiguration.getLongPressTimeout()) {
				public void onTick(long millisUntilFinished) {

				}

				// On expiry the popup pad is closed if it is open and the long-press sound plays;
				// the timer then cancels itself so it does not fire again.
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
	 * Maps a keyboard method id to the engine id used by the engine manager: most listed ids map
	 * to themselves, 2 goes to 3, 14, 26 and 1002 share 14, 30 and 34 share 30, and any unlisted
	 * id gives 0. For example method 26 uses engine 14.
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

	private QSCtrl getActiveCandidate() {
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

			// Only methods 2, 3, 4, 5 and 31 convert; every other method returns c unchanged.
			if (m_pKeyboard.getMethodId() != 2
					&& m_pKeyboard.getMethodId() != 3
					&& m_pKeyboard.getMethodId() != 4
					&& m_pKeyboard.getMethodId() != 31
					&& m_pKeyboard.getMethodId() != 5) {
				return c;
			}
			// Turns the four ASCII marks period, comma, question mark and exclamation mark into
			// their full-width forms; other characters pass through. An exception, such as
			// m_pKeyboard being null, lands in the catch and c comes back as it was.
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
		// Pinyin (2) and unlisted methods get the default category; English methods 10, 14 and
		// 1002 choose by the editor scene from TextCorrectUtil, with scenes 2 and 1 getting their
		// own categories and scene 4 or any other sharing one. fixSymbolCate then checks the
		// chosen name against the skin.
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
		// Drawable id for the status-bar icon of a hardware input method; methods other than 2, 4,
		// 5, 12, 14 and 31 keep the first default id.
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

	/**
	 * Computes the shift flag handed to the balloon hint: with lowercase (0x10) it is true unless
	 * the lower key is held; with temporary caps (0x20) it is false; with caps lock (0x80) it is
	 * true only while the caps-lock key is held; with none of these bits it is true.
	 */
	private boolean getShiftState() {
		boolean result = false;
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
		// Chooses the symbol tab name for a method: 10, 14 and 1002 share one name, 26 has its
		// own, and 2 and all other methods use the first.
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

	/**
	 * Returns 1 for marks that should sit before the auto-added space, 2 for marks that should
	 * join the previous word, and 3 for everything else, including null and strings of more than
	 * one character.
	 */
	private int getSymbolType(String symbol) {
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
		// Only centre, delete, enter and space map to engine keys; any other key code gives 0,
		// meaning the engine has no code for it.
		int nVk = 0;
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
		// True when the first cached candidate carries phrase-info bit 0x10; convertEngineState
		// then reports 4 for engine state 1, and a backspace the engine did not take clears the
		// composition.
		boolean ret = false;
		if (m_pCand1 != null && (m_pCand1.cacheCandItemList.size() > 0)) {
			if ((((IMCandItem) m_pCand1.cacheCandItemList.get(0)).mPhraseInfo & 0x10L) != 0L) {
				ret = true;
			}
		}
		return ret;
	}

	private boolean isMainKeyboard(int methodId) {
		// Main keyboards reset the keyboard back-stack to a single entry when shown, and
		// setLastActivityKeyboardInfo only records these methods.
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
		// True only for the six letters s, w, a, e, q and d; any other code, including uppercase
		// forms, gives false.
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
		// Linear scan over the symbol engine's category names; false when the engine reports no
		// categories.
		boolean bFound = false;
		IQSSymbolEngine engine = m_pQSParam.getSymbolEngine();
		int nTotal = engine.getCateTotal();
		for (int i = 0; i < nTotal; i++) {
			if (cate.equals(engine.getCateNamePtr(i))) {
				bFound = true;
				break;
			}
		}

		return bFound;
	}

	private void playKeySound(QSCtrl pKey) {
		// Picks the key-press sound type from the control's commit string: 7 for backspace, 6 for
		// space, 8 for enter and 5 for any other key. Nothing plays when the sound manager is
		// missing.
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
		// Clearing the whole 0xf0 nibble before setting the next flag leaves exactly one shift
		// flag; when none of 0x10, 0x20 or 0x40 is set, for example caps lock 0x80, the state is
		// left as it was.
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

		// Methods 10, 11 and 14 keep only the local update; every other keyboard receives ctrlProc
		// 501 with 8912896, and its return value replaces the whole m_nCurState, not just the
		// shift nibble.
		if( m_pKeyboard.getMethodId() == 10 ||
				m_pKeyboard.getMethodId() == 11 || m_pKeyboard.getMethodId()==14){
		}else{
			m_nCurState = m_pKeyboard.ctrlProc(0, 501,
					8912896, 0);
		}
	}

	private boolean processBallonDismiss(String keyName, Integer methodParam) {
		// Runs the key picked from a balloon popup: type 1 runs a function code, type 2 switches
		// by kind, type 3 switches the soft keyboard with the screen orientation ORed into the
		// category, and type 4 commits the text as a symbol and remembers it in mCommitedStr.
		// Other types do nothing, and the result is true on every path.
		QSKeyConverter c = (QSKeyConverter) m_pQSParam.getKeyConverter();
		QSKeyConverter$KeyTypeValue data = c.convertToKey(keyName);
		switch (data.type) {
		case 1:
			msgProc(1013, data.value, 0);
			break;
		case 2: // SWITCH KEYBOARD
			switchKeyboardByKind(data.value, data.value2);
			break;
		case 3:
			msgProc(1011, data.value2, data.value
					| m_pPlatform.getScreenOrientation());
			break;
		case 4:
			((QSPlatform) m_pQSParam.getPlatform()).symbolCommit(keyName);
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

		return true;
	}


    /**
     * 处理候选项焦点切换
     */
    private boolean processCandItemFocus(int i) {
        // Moves the candidate focus for D-pad keys on candidate bars 0 and 4 and returns true when
        // it did. With no engine or engine state id 1 nothing happens; left and right also cancel
        // cloud pinyin but are not taken on bar 4.
        boolean bRet = false;

        if (m_pEngine == null || m_pEngine.getIMContext().GetInfoContext().mStateId == 1) {
            return bRet;
        }

        if (m_pCand1 != null && (m_pCand1.getCandId() == 0 || m_pCand1.getCandId() == 4)) {
            switch (i) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    m_pCand1.msgProc(5005, 0, 0);
                    bRet = true;
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    m_pCand1.msgProc(5006, 0, 0);
                    bRet = true;
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    cancelCloudPinyin();
                    if(m_pCand1.getCandId() != 4) {
                        m_pCand1.msgProc(5004, 0, 0);
                        bRet = true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    cancelCloudPinyin();
                    if(m_pCand1.getCandId() != 4) {
                        m_pCand1.msgProc(5003, 0, 0);
                        bRet = true;
                    }

                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    m_pCand1.msgProc(5007, 0, 0);
                    bRet = true;
                    break;

                default:
                    break;
            }
        }

        return bRet;

    }

    

    /**
     * 处理组合键
     */
    private boolean processCombination(int keyCode, KeyEvent event) {
        // Returns true when the key was a switch combination. Left Shift or Shift+Space cycles the
        // hardware input method; when the manager has no next id (0), the last saved hardware
        // method is used, meta state is cleared and the status icon follows. Alt+Space clears the
        // composition, shows the window if hidden and opens the symbol keyboard, returning true
        // only when switchKeyboardByKind reports a positive result.
        boolean bRet = false;

        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || (keyCode == KeyEvent.KEYCODE_SPACE && event.isShiftPressed())) {

            int nextId = m_pKeyboardMgr.getNextHardKeyboardMethodId(mActivityInputMethodId);
            if(nextId == 0){
                int lastHardKeyboardActivityInputMethodId = mConfigSetting.getLastHardKeyboardActivityInputMethodId();
                nextId = lastHardKeyboardActivityInputMethodId;
            }
            m_pPlatform.clearMetaKeyStates(event.getMetaState());
            switchHardKeyboard(nextId, false);
            processShowStatusIcon(true, nextId);
            bRet = true;

        } else if (keyCode == KeyEvent.KEYCODE_SPACE && event.isAltPressed()) {

            m_pPlatform.clearMetaKeyStates(event.getMetaState());
            if (m_pKeyboard != null) {
                clearCompAndCand();
                if (m_pPlatform.getService().isInputViewShown() == false) {
                    m_pPlatform.getService().showWindow(true);
                }
                int nKind = m_pKeyboard.getMethodId();

                bRet = switchKeyboardByKind(6, getSymbolTabByMethodId(nKind)) > 0;
            }
        }
        return bRet;
    }


    /**
     * 用户输入事件处理
     *
     * @param nEvent 事件
     * @param param  事件参数
     * @return Pair<Boolean, Boolean>，Boolean true：Engine有使用，false：Engine无使用；nEvent 为手写事件时，second固定返回true
     */
    private Pair processEngine(int nEvent, Object param) {
        // Starts as (false, false), which is also the result when the engine is missing, input is
        // switched off, or the engine does not require the event.
        Pair ret = new Pair(false, false);
        if (m_pEngine == null || !isResponseInput) {
            return ret;
        }

        switch (nEvent) {
            // Button or key event (1): engine result 514 means nothing happened, 515 means redraw
            // only, except on handwriting method 30 where it also counts as output, and any other
            // result means output and redraw.
            case 1: {
                QSEventParam event = (QSEventParam) param;
                if (m_pEngine.isRequiredEvent(event.nEvent, event.nKey, (Integer) event.wParam, (Integer) event.lParam)) {
                    long result = m_pEngine.eventHandler(event.nEvent, event.nKey, (Integer) event.wParam, (Integer) event.lParam, event.extraFlag);
                //第一是否有输出，第二是否需要重绘
                    ret = result == 514L
                            ? new Pair(false, false)
                            : result == 515L
                            ? (m_pKeyboard.getMethodId() == 30 ? new Pair(true, true) : new Pair(false, true))
                            : new Pair(true,true);
                }
            }
            break;

            case 2: {
                QSEventParam event = (QSEventParam) param;
                if (m_pEngine.isRequiredEvent(event.nEvent, event.nKey, (Integer) event.wParam, (Integer) event.lParam)) {
                    boolean isHwVisible = m_pKeyboard.getMethodId() == 30 || m_pKeyboard.getMethodId() == 34;
                    if (isHwVisible && (event.nKey == 165 || event.nKey == 164 || event.nKey == 152 || event.nKey == 70)) {
                        int state = m_pEngine.getIMContext().GetInfoContext().mStateId;
                    }

                    //----------------------DABAI--------------------------------//
                    long result = m_pEngine.eventHandler(event.nEvent, event.nKey, (Integer) event.wParam, (Integer) event.lParam, event.extraFlag);
                    // After key 165, if the engine composition became empty while the compose
                    // window still shows text, that text is logged as a backspace edit.
                    if (event.nKey == 165 && !TextUtils.isEmpty(DaBaiGouLogger.getInstance().getLog(DaBaiGouLogger.COMMIT_EDIT_INPUT_BACESPACE))) {
                        String compBuffer = m_pEngine.getIMContext().GetComp().mCompBuffer;
                        String str = m_pQSParam.getComposeMgr().getActiveCompose().getComposeText();
                        if (TextUtils.isEmpty(compBuffer) && !TextUtils.isEmpty(str)) {
                            DaBaiGouLogger.getInstance().putEditBaseSpaceLog(str);
                        }
                    }
                    // For handwriting, the previous recognition result is already before the
                    // cursor. If the new commit starts with that same character, the first
                    // character is cut from the commit; otherwise one character before the cursor
                    // is deleted so the commit replaces it and the day's word count drops by one.
                    // Resetting isHwExecute limits this to once per handwriting event.
                    if (m_pKeyboard.getMethodId() == 30 || m_pKeyboard.getMethodId() == 34) {
                        String commitBuffer = m_pEngine.getIMContext().GetCommit().getCommitBuffer();
                        //字符处理 添加
                        if (commitBuffer.length() > 0 && commitBuffer.substring(0, 1).equals(m_pPlatform.getTextBeforeCursor(1)) && isHwExecute) {
                            m_pEngine.getIMContext().GetCommit().update(m_pEngine.getIMContext().GetCommit().getCommitBuffer().substring(1));
                            isHwExecute = false;
                            AppUserInfoCollect.getInstance().updateAppUserInfo(2, System.currentTimeMillis(), true);
                        } else if (commitBuffer.length() != 0 && isHwExecute) {
                            m_pPlatform.deleteSurroundingText(1, 0);
                            isHwExecute = false;
                            AppUserInfoCollect.getInstance().updateAppUserInfo(2, System.currentTimeMillis(), true);
                            WordStatistics.getInstance().addTodayCount(-1);
                        }
                    }

                    // Besides the 514 and 515 cases, a running handwriting timer on method 30
                    // holds back both output and redraw, and key 167 reports output without a
                    // redraw.
                    ret = result == 514L
                            ? new Pair(false, false)
                            : result == 515L
                            ? new Pair(false, true)
                            : hwView.isHWTimerRunning() && m_pKeyboard.getMethodId() == 30
                            ? new Pair(false, false)
                            : event.nKey == 167
                            ? new Pair(true, false)
                            : new Pair(true,true);
                }
            }
            break;

            case 100: {
                // Reset (100) empties the engine and always asks for output and redraw, so callers
                // refresh every view.
                m_pEngine.reset();
                ret = new Pair(true,true);
            }
            break;

            case 3: {

                // Handwriting strokes (3): on full-screen handwriting with info flag 4 set, the
                // first cached candidate of list 2 is committed before the new strokes go in, and
                // isFullHwFace records that. The result of this case is always (true, true).
                isFullHwFace = false;
                if (m_pKeyboard.getMethodId() == 34 && (m_pEngine.getIMContext().GetInfoContext().mFlag & 4) != 0) {
                    IMCandItem item = new IMCandItem();
                    m_pEngine.candGetCacheItem(2, 0, item);
                    String str = item.mCandBuffer;

                    m_pQSParam.getPlatform().commitString(str);


                    isFullHwFace = true;
                }
                isHwExecute = true;
                char[] values = (char[]) param;
                m_pEngine.handWritingEventHandler(values);
                // New strokes drop any pending expression or easter selection on the first
                // candidate bar, clearing the composition for the easter case.
                if (m_pCand1 != null && (m_pCand1.isClickExpCodeIQCtrl() || m_pCand1.isClickExpTextIQCtrl())) {
                    m_pCand1.setClickExpTextIQCtrl(false, null);
                    m_pCand1.setClickExpCodeIQCtrl(false);
                }

                if (m_pCand1 != null && m_pCand1.isClickEasterTextIQCtrl()) {
                    m_pCand1.setClickEasterTextIQCtrl(false, null);
                    clearCompAndCand();
                }
                ret = new Pair(true,true);
            }
            break;

            default:
                break;
        }
        return ret;
    }


    /**
     * 处理英文符号输入
     */
    private boolean processEnglishSymbol(String value, boolean bStartMonitor, boolean mustAddSpace) {
        // On the English QWERTY keyboard with association on, outside password editors and unless
        // the caller forces spacing, the mark goes to the engine first as key 70; if the engine
        // takes it (1), nothing else happens.
        if (m_pKeyboard.getMethodId() == 14) {
            int iCategory = m_pKeyboard.getCategory();
            if ((iCategory & 2) != 0) {
                if (!isCurrentKeyboardPassword() && ConfigSetting.getInstance().getEnAssociation() && !mustAddSpace) {
                    QSEventParam event = new QSEventParam();

                    event.nEvent = 2;
                    if (value != null && value.length() > 0) {
                        event.nKey = 70;
                        event.wParam = (int) (value.charAt(0));
                    } else {
                        event.nKey = KeyEvent.KEYCODE_UNKNOWN;
                        event.wParam = 0;
                    }
                    event.lParam = 0;

                    int ret = msgProc(1014, 2, event);
                    if (ret == 1) {
                        return false;
                    }
                }
            }
        }


        // The focused candidate is committed before the mark, so the mark lands after the word
        // instead of before it.
        if (m_pCand1 != null) {

            m_pCand1.simulateClickFocusCand(bStartMonitor);
        }

        int category = m_pKeyboard.getCategory();
        // Auto-space rework runs only when the last commit, at least two characters long, is
        // exactly the text before the cursor and ends in a space, and the character before that
        // space is not a type-1 mark. Example: after "hello ", a comma deletes the space and
        // commits ", ", giving "hello, "; an @ deletes the space and gives "hello@".
        if (ConfigSetting.getInstance().getAutoAddSpace() && (((category & 2) == 0 || ConfigSetting.getInstance().getEnAssociation())) && !TextUtils.isEmpty(mCommitedStr) && mCommitedStr.length() > 1) {
            int pre = mCommitedStr.length() - 2;
            String preLastChar = mCommitedStr.substring(pre, pre + 1);
            String textBeforeCursor = m_pPlatform.getTextBeforeCursor(mCommitedStr.length());
            if (getSymbolType(preLastChar) != 1 && textBeforeCursor.equals(mCommitedStr)&&textBeforeCursor.endsWith(" ")) {
                switch (getSymbolType(value)) {
                    case 1:
                        m_pPlatform.deleteSurroundingText(1, 0);
                        if (mCommitedStr != null && mCommitedStr.endsWith(" ")) {
                            mCommitedStr = mCommitedStr.substring(0, mCommitedStr.length() - 1);
                        }
                        value = value + " ";
                        break;
                    case 2:
                        m_pPlatform.deleteSurroundingText(1, 0);
                        if (mCommitedStr != null && mCommitedStr.endsWith(" ")) {
                            mCommitedStr = mCommitedStr.substring(0, mCommitedStr.length() - 1);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // 输出字符串
        msgProc(1012, value, 0);
        msgProc(6002,value,"add");
        return false;
    }



    /**
     * Fn 键状态切换处理
     */
    private void processFnKey() {//FN key
        // Does nothing while engine-state bit 2 is set. Otherwise the Fn flag cycles 0x100 to
        // 0x200 to 0x400 and back, and the keyboard's ctrlProc result replaces m_nCurState; with
        // no Fn flag set, only the ctrlProc call changes the state.
        if ((m_nCurState & 2) == 0) {
            if ((m_nCurState & 0x100) != 0) {
                m_nCurState &= ~0x100;
                m_nCurState |= 0x200;
            } else if ((m_nCurState & 0x200) != 0) {
                m_nCurState &= ~0x200;
                m_nCurState |= 0x400;
            } else if ((m_nCurState & 0x400) != 0) {
                m_nCurState &= ~0x400;
                m_nCurState |= 0x100;
            }
            m_nCurState = m_pKeyboard.ctrlProc(0, 501, 4, m_nCurState);
        }
    }


    // Handles a hardware key; returns false when the key is left to the system.
    private boolean processHardKeyMsg(int keyCode, KeyEvent event, boolean isDown) {
        // pass starts true, meaning the key is kept here; each branch that sets it false leaves
        // the key to the system.
        boolean pass = true;
        // Menu (82) closes the balloon hint and the key-easter popup and then goes to the system.
        if (keyCode == 82) {
            if (this.m_pQSParam.getKSBalloonHint().isShowBalloonWin()) {
                this.m_pQSParam.getKSBalloonHint().hideKSBalloonHintWin();
            }
            this.m_pQSParam.getViewManager().hideKeyEasterPopupWin();
            pass = false;
        } else if (keyCode == 4) {
            if (this.m_pQSParam.getKSBalloonHint().isShowBalloonWin()) {
                this.m_pQSParam.getKSBalloonHint().hideKSBalloonHintWin();
            }
            if (ToolboardManager.isAnyBoardShowing()) {
                ToolboardManager.dismissBoard();
            } else if (VoiceLongManager.getInstance(this.m_pQSParam).isVoiceOn() && VoiceLongManager.getInstance(this.m_pQSParam).isWaiting()) {
                VoiceLongManager.getInstance(this.m_pQSParam).up();
            } else if ((this.m_nCurState & 2) == 0) {
                this.editBackState = 0;
                clear();
                pass = false;
            } else if (!this.m_pPlatform.getService().isInputViewShown()) {
                this.editBackState = 0;
                clear();
                pass = false;
            } else {
                if (isDown) {
                    this.editBackState++;
                }
                if (this.editBackState >= 2) {
                    if (!isDown) {
                        this.editBackState = 0;
                        clear();
                    }
                    pass = false;
                }
            }
        } else if (keyCode == 57 || keyCode == 58 || keyCode == 59 || keyCode == 60) {
            pass = false;
        } else if (keyCode == 23 && this.m_pCand1.getCandId() == 4) {
            pass = false;
        } else if ((keyCode == 21 || keyCode == 22 || keyCode == 19 || keyCode == 20) && this.m_pQSParam.getViewManager().isSymbolWinShow()) {
            pass = false;
        } else if (this.m_pQSParam.getViewManager().isSymbolWinShow()) {
            pass = false;
        } else if (!processCombination(keyCode, event)) {
            // Engine state id 1 is assumed when there is no engine, so digits then commit as plain
            // text.
            int imemGetStateId;
            if (this.m_pEngine != null) {
                imemGetStateId = this.m_pEngine.getIMContext().GetInfoContext().mStateId;
            } else {
                imemGetStateId = 1;
            }
            int nChar = event.getUnicodeChar();
            // With Alt active (altState 1 or 2) the character is read with the Alt meta bit; in
            // engine state 1, if that changes the character, it is committed directly after
            // getChineseSymbol and remembered as the last commit.
            int altState = ((QQPYInputMethodService) this.m_pPlatform.getService()).getAltState();
            if (altState == 1 || altState == 2) {
                nChar = event.getUnicodeChar(2);

                if (imemGetStateId == 1) {
                    if (nChar != event.getUnicodeChar()) {
                        this.m_pPlatform.commitString(String.valueOf(getChineseSymbol((char) nChar)));
                        this.mCommitedStr = String.valueOf(getChineseSymbol((char) nChar));
                        return pass;
                    }
                }
            }


            // Any key other than the digit 1, space or delete drops a pending expression or easter
            // selection and clears the composition.
            if (!(nChar == 49 || keyCode == 62 || keyCode == 67)) {
                if (this.m_pCand1.isClickExpCodeIQCtrl() || this.m_pCand1.isClickExpTextIQCtrl()) {
                    this.m_pCand1.setClickExpTextIQCtrl(false, null);
                    this.m_pCand1.setClickExpCodeIQCtrl(false);
                    clearCompAndCand();
                }
                if (this.m_pCand1 != null && this.m_pCand1.isClickEasterTextIQCtrl()) {
                    this.m_pCand1.setClickEasterTextIQCtrl(false, null);
                    clearCompAndCand();
                }
            }
            // Digits in engine state 1 are committed as text, except that 1 confirms a pending
            // expression or easter choice. In other states, 1..9 pick a candidate and 0 does
            // nothing.
            if (nChar >= 48 && nChar <= 57) {
                if (imemGetStateId == 1) {
                    if (nChar == 49 && this.m_pCand1.isClickExpCodeIQCtrl()) {
                        DataLogger.getInstance().log(DataLogger.ASSOCIATE_EMOJI_CLICK);
                        this.m_pQSParam.getExpressionManager().expEmojiCommit(this.m_pCand1.getClickExpContent());
                    } else if (nChar == 49 && this.m_pCand1.isClickEasterTextIQCtrl()) {
                        String emoji_easter = this.m_pCand1.getClickEasterContent();
                        String emoji_easter_ass = this.m_pCand1.getClickEasterContentAss();
                        this.m_pCand1.setClickEasterTextIQCtrl(false, emoji_easter);
                        EasterManager.getInstance().sendEmoji(emoji_easter, emoji_easter_ass);
                        this.m_pCand1.setClickEasterTextIQCtrl(false, null);
                        clearCompAndCand();
                    } else {
                        this.m_pPlatform.commitString(String.valueOf(getChineseSymbol((char) nChar)));
                    }
                } else if (nChar > 48 && nChar <= 57) {
                    // The digit picks grid child num-1; its display text decides whether it is
                    // code text (marked), an expression code (committed at once with an engine
                    // reset and full refresh) or an easter item (marked).
                    int num = Integer.valueOf(nChar - 48).intValue();
                    if (num <= this.m_pCand1.getCurCandItemCount()) {
                        int txtId = ((QSDualButtonCtrl) this.m_pCand1.getGridCtrl().getChildByIndex(num - 1)).getDisplayTextId();

                        String word = this.m_pQSParam.getPoolMgr().getStringPool().getStringPtr(txtId);
                        if (ExpDataUtil.isCodeText(word)) {
                            this.m_pCand1.setClickExpTextIQCtrl(true, word);
                            this.m_pCand1.setClickExpCodeIQCtrl(false);
                        } else if (ExpDataUtil.isExpCode(word)) {
                            if (imemGetStateId == 2) {
                                DataLogger.getInstance().log(DataLogger.CANDIDATE_EMOJI_CLICK);
                            } else {
                                DataLogger.getInstance().log(DataLogger.ASSOCIATE_EMOJI_CLICK);
                            }
                            this.m_pCand1.setClickExpTextIQCtrl(false, null);
                            this.m_pCand1.setClickExpCodeIQCtrl(true);
                            this.m_pCand1.setClickExpContent(word);
                            this.m_pQSParam.getExpressionManager().expEmojiCommit(word);
                            if (this.m_pEngine != null) {
                                this.m_pEngine.reset();
                                updateEngineState();
                            }
                            this.m_pCand1.loadHardCandData();
                            msgProc(1019, 255, 0);
                            msgProc(1018, 255, 0);
                            return pass;
                        } else if (EasterManager.getInstance().hasItem(word)) {
                            this.m_pCand1.setClickEasterTextIQCtrl(true, word);
                        }
                        QSEventParam param = new QSEventParam();
                        int cloudCandIndex = this.m_pCand1.getFirstCandItemId();
                        // A first candidate id of 80000 or more marks a cloud result at the front.
                        // Key 1 with cloud results on the bar commits the cached cloud word for
                        // the current key buffer through message 6000; any other key drops the
                        // offset to 0.
                        if (cloudCandIndex >= 80000) {
                            if (nChar != 49 || this.mCloudPinyinBase == null || !this.mCloudPinyinBase.isCloudPYOnCand) {
                                cloudCandIndex = 0;
                            } else {
                                List<pinyinStruct> list;
                                String comp0 = this.m_pEngine.getIMContext().GetComp().mKeyBuffer;
                                if (this.mCloudPinyinBase.cloudPinyinCache != null) {
                                    list = (List<pinyinStruct>) this.mCloudPinyinBase.cloudPinyinCache.get(comp0);
                                } else {
                                    list = null;
                                }
                                if (!(list == null || list.isEmpty() || list.get(0) == null)) {
                                    msgProc(6000, comp0, null);
                                    this.m_pPlatform.commitString(list.get(0).getWord());
                                }
                                return pass;
                            }
                        }
                        // index ends as the word's position in the cached list plus one, or 11
                        // when none of the first ten match; after the extra increment, wParam is
                        // position plus the first candidate id. Example: the word is cached item 2
                        // and the first id is 0, so index goes 1, 2, 3, then 4, and wParam = 4 + 0
                        // - 2 = 2.
                        int index = 1;
                        if (this.m_pCand1.cacheCandItemList.size() > 0) {
                            int i = 0;
                            while (i <= 9 && (this.m_pCand1.cacheCandItemList.size() <= i || !word.equals(((IMCandItem) this.m_pCand1.cacheCandItemList.get(i)).mCandBuffer))) {
                                i++;
                                index++;
                            }
                        }
                        param.nEvent = 2;
                        param.nKey = 165;
                        index++;
                        param.wParam = (index + cloudCandIndex) - 2;
                        param.lParam = 2;
                        msgProc(1014, Integer.valueOf(1), param);
                    }
                }
            } else {
                // Non-digit keys: the character code is tried first and the hardware key code only
                // if that gives 0.
                int keyCode_local = charToEngineVk(nChar);
                if (keyCode_local == 0) {
                    keyCode_local = hardKeyCodeToEngineVK(keyCode);
                }
                // Continues only if candidate focus did not take the D-pad key and the key is not
                // Shift with an uppercase letter outside method 10; otherwise pass stays true.
                if ((this.m_pCand1 == null || this.m_pCand1.getCandId() == 4 || !processCandItemFocus(keyCode))
                        && (this.mActivityInputMethodId == 10 || !event.isShiftPressed() || event.getUnicodeChar() < 65 || event.getUnicodeChar() > 90)) {
                    // On the expanded bar (4) only lowercase letters, delete, or any key when
                    // state bit 1 is clear go on, and a space that gets through collapses the bar
                    // (function 225) instead of typing. Other keys stop here.
                    if (this.m_pCand1 != null && this.m_pCand1.getCandId() == 4) {
                        if ((event.getUnicodeChar() >= 97 && event.getUnicodeChar() <= 122) || keyCode == 67 || (this.m_nCurState & 1) == 0) {
                            if (keyCode == 62) {
                                msgProc(1013, 225, 0);
                                return pass;
                            }
                        } else {
                            return pass;
                        }
                    }

                    // Space with a pending easter item sends it when association space-select is
                    // on, otherwise drops it and clears.
                    if (keyCode_local == 137 && this.m_pCand1 != null) {
                        if (this.m_pCand1.isClickEasterTextIQCtrl()) {
                            if (this.mConfigSetting.getAssnSpaceSel()) {
                                String text = this.m_pCand1.getClickEasterContent();
                                String text_ass = this.m_pCand1.getClickEasterContentAss();
                                this.m_pCand1.setClickEasterTextIQCtrl(false, text);
                                EasterManager.getInstance().sendEmoji(text, text_ass);
                                this.m_pCand1.setClickEasterTextIQCtrl(false, null);
                                clearCompAndCand();
                                return pass;
                            } else if (this.m_pCand1.isClickEasterTextIQCtrl()) {
                                this.m_pCand1.setClickEasterTextIQCtrl(false, null);
                                clearCompAndCand();
                            }
                        }
                    }
                    // Space with a pending expression commits it when space-select is on, with an
                    // engine reset and full refresh; otherwise it drops the mark. Unless it
                    // returned, the composition is then cleared.
                    if (keyCode_local == 137 && (this.m_pCand1.isClickExpCodeIQCtrl() || this.m_pCand1.isClickExpTextIQCtrl())) {
                        if (this.mConfigSetting.getAssnSpaceSel()) {
                            DataLogger.getInstance().log(DataLogger.ASSOCIATE_EMOJI_CLICK);
                            this.m_pCand1.setClickExpTextIQCtrl(false, null);
                            this.m_pCand1.setClickExpCodeIQCtrl(true);
                            this.m_pQSParam.getExpressionManager().expEmojiCommit(this.m_pCand1.getClickExpContent());
                            if (this.m_pEngine != null) {
                                this.m_pEngine.reset();
                                updateEngineState();
                            }
                            this.m_pCand1.loadHardCandData();
                            msgProc(1019, 255, 0);
                            msgProc(1018, 255, 0);
                            return pass;
                        } else if (this.m_pCand1.isClickExpCodeIQCtrl() || this.m_pCand1.isClickExpTextIQCtrl()) {
                            this.m_pCand1.setClickExpTextIQCtrl(false, null);
                            this.m_pCand1.setClickExpCodeIQCtrl(false);
                        }
                        clearCompAndCand();
                    }
                    // In engine state 5, Enter always, and space only when space-select is off,
                    // are re-sent as plain key events after resetting the engine, so they reach
                    // the editor instead of picking a candidate.
                    if ((keyCode_local == 137 || keyCode_local == 135) && imemGetStateId == 5) {
                        KeyEvent mobileevent = null;
                        if (keyCode_local == 135) {
                            mobileevent = new KeyEvent(0, 66);
                        } else if (!this.mConfigSetting.getAssnSpaceSel()) {
                            mobileevent = new KeyEvent(0, 62);
                        }
                        if (mobileevent != null) {
                            msgProc(1014, Integer.valueOf(100), 0);
                            this.m_pPlatform.sendKeyEvent(mobileevent);
                            return pass;
                        }
                    }
                    // Delete with a pending expression or easter item only drops it and clears,
                    // without sending a delete.
                    if (keyCode_local == 136 && this.m_pCand1 != null && (this.m_pCand1.isClickExpCodeIQCtrl() || this.m_pCand1.isClickExpTextIQCtrl())) {
                        if (this.m_pCand1.isClickExpCodeIQCtrl() || this.m_pCand1.isClickExpTextIQCtrl()) {
                            this.m_pCand1.setClickExpTextIQCtrl(false, null);
                            this.m_pCand1.setClickExpCodeIQCtrl(false);
                        }
                        clearCompAndCand();
                    } else if (keyCode_local == 136 && this.m_pCand1 != null && this.m_pCand1.isClickEasterTextIQCtrl()) {
                        this.m_pCand1.setClickEasterTextIQCtrl(false, null);
                        clearCompAndCand();
                    } else {
                        QSEventParam param2 = new QSEventParam();
                        // Default engine event: the mapped key code as a type-1 event.
                        if (keyCode_local <= 0 || keyCode_local > 9) {
                            param2.nEvent = 1;
                            param2.nKey = keyCode_local;
                            param2.wParam = 0;
                            param2.lParam = 0;
                        }
                        boolean isCandItemFocused = false;
                        // Space, comma and period pick the focused candidate (key 166 on method
                        // 14, 165 elsewhere). When a cloud result is on the bar, the cached cloud
                        // word is committed instead, with a resource string appended for comma or
                        // period.
                        if ((keyCode_local == 137 || nChar == 44 || nChar == 46) && this.m_pCand1 != null) {
                            if (this.mCloudPinyinBase == null || !this.mCloudPinyinBase.isCloudPYOnCand) {
                                param2.nEvent = 2;
                                param2.nKey = this.mActivityInputMethodId == 14 ? 166 : 165;
                                param2.wParam = this.m_pCand1.getFocusCandItemId();
                                param2.lParam = 2;
                            } else {
                                isCandItemFocused = true;
                            }
                        }
                        boolean ret = false;
                        if (isCandItemFocused) {
                            List<pinyinStruct> list2;
                            String comp = this.m_pEngine.getIMContext().GetComp().mKeyBuffer;
                            if (this.mCloudPinyinBase.cloudPinyinCache != null) {
                                list2 = (List<pinyinStruct>) this.mCloudPinyinBase.cloudPinyinCache.get(comp);
                            } else {
                                list2 = null;
                            }
                            if (list2 != null && !list2.isEmpty() && list2.get(0) != null) {
                                msgProc(6000, comp, null);
                                if (nChar == 44) {
                                    this.m_pPlatform.commitString(list2.get(0).getWord() + this.m_pQSParam.getContext().getResources().getString(2131166224));
                                } else if (nChar == 46) {
                                    this.m_pPlatform.commitString(list2.get(0).getWord() + this.m_pQSParam.getContext().getResources().getString(2131166225));
                                } else {
                                    this.m_pPlatform.commitString(list2.get(0).getWord());
                                }
                                ret = true;
                            }
                        } else {
                            // Space with candidates marks the first one as pending code text or
                            // easter item if it is one, before the engine commits it.
                            if (keyCode == 62 && this.m_pCand1.cacheCandItemList.size() > 0) {
                                String word2 = ((IMCandItem) this.m_pCand1.cacheCandItemList.get(0)).mCandBuffer.toString();
                                if (ExpDataUtil.isCodeText(word2)) {
                                    this.m_pCand1.setClickExpTextIQCtrl(true, word2);
                                    this.m_pCand1.setClickExpCodeIQCtrl(false);
                                } else if (EasterManager.getInstance().hasItem(word2)) {
                                    this.m_pCand1.setClickEasterTextIQCtrl(true, word2);
                                }
                            }
                            ret = msgProc(1014, Integer.valueOf(1), param2) == 1;
                        }

                        // If the engine did not take the key, it is retried as character event 70
                        // with the converted character; on method 5 outside state 1, a recognised
                        // non-apostrophe key goes as its own code instead.
                        if (!ret) {
                            param2 = new QSEventParam();
                            if (this.mActivityInputMethodId != 5 || keyCode_local == 0 || keyCode_local == 138 || imemGetStateId == 1) {
                                param2.nEvent = 1;
                                param2.nKey = 70;
                                param2.wParam = getChineseSymbol((char) nChar);
                                param2.lParam = 0;
                            } else {
                                param2.nEvent = 1;
                                param2.nKey = keyCode_local;
                                param2.wParam = 0;
                                param2.lParam = 0;
                            }
                            ret = msgProc(1014, Integer.valueOf(1), param2) == 1;
                        }

                        // Still unhandled: for method 5, digits return false at once, and delete,
                        // enter and space are re-sent as key events. Letters, digits and keys with
                        // no character go to the system unless method 5 recognised them; any other
                        // printable character is committed after getChineseSymbol.
                        if (!ret) {
                            KeyEvent mobileevent2 = null;
                            if (keyCode_local == 136) {
                                mobileevent2 = new KeyEvent(0, 67);
                            } else if (keyCode_local == 137) {
                                mobileevent2 = new KeyEvent(0, 62);
                            } else if (keyCode_local == 135) {
                                mobileevent2 = new KeyEvent(0, 66);
                            }
                            if (event.getUnicodeChar() == 0 || ((event.getUnicodeChar() >= 48 && event.getUnicodeChar() <= 57) || ((event.getUnicodeChar() >= 97 && event.getUnicodeChar() <= 122) || (event.getUnicodeChar() >= 65 && event.getUnicodeChar() <= 90)))) {
                                if (this.mActivityInputMethodId == 5) {
                                    if (event.getUnicodeChar() >= 48 && event.getUnicodeChar() <= 57) {
                                        return false;
                                    } else if (keyCode == 67 || keyCode == 66 || keyCode == 62) {
                                        this.m_pPlatform.sendKeyEvent(mobileevent2);
                                    }
                                }
                                if (this.mActivityInputMethodId != 5 || keyCode_local == 0 || keyCode_local == 130 || keyCode_local == 138) {
                                    pass = false;
                                }
                            } else {
                                this.m_pPlatform.commitString(String.valueOf(getChineseSymbol((char) event.getUnicodeChar())));
                            }
                        } else {
                            // Handled: any key other than delete collapses the expanded bar, and
                            // Alt meta state is cleared so it does not stick to the next key.
                            if (!(this.m_pCand1 == null || this.m_pCand1.getCandId() != 4 || keyCode == 67)) {
                                msgProc(1013, 225, 0);
                            }
                            if (event.isAltPressed()) {
                                this.m_pPlatform.clearMetaKeyStates(event.getMetaState());
                            }
                        }
                    }
                }
            }
        }
        return pass;
    }


	// 1000: control pressed down, 1016: control released
	private boolean processLongPress(int msgType, QSCtrl ctrl)
	{
		// Key down: while a slide is in progress, long press is suppressed for every key except
		// backspace. Backspace, space, enter and left-arrow get a repeat timer; space starts it
		// with no repeat action.
		if (msgType == 1000)
		{
			mDownIQSCtrl = ctrl;
			int code = ctrl.getCommitString(1);
			String str = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(code);

			if (str != null && !str.equals("\\key_backspace")
					&& KeyBoardSlider.getInstance(m_pQSParam).isSlideCondition()) {
				return true;
			}

			if (str != null) {
				if (str.equals("\\key_backspace")
						|| str.equals("\\key_space")
						|| str.equals("\\key_enter")
						|| str.equals("\\key_navigation_left")) {
					int time = 50;
					if (Build.VERSION.SDK_INT >= 14) {
						time = m_pQSParam.getAccessibilityProviderManager().getTimeRepeadSet();
					}

					if (str.equals("\\key_space")) {
						mLongPress = null;
					} else {
						mLongPress = new QSSendStringLongPress(this, ctrl, time);
					}

					// The delay only matters when the timer is first built; later presses reuse
					// that timer and only swap in the new repeat action.
					int delay = 400;
					if (Build.VERSION.SDK_INT >= 14) {
						delay = m_pQSParam.getAccessibilityProviderManager().getTimeSet();
					}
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
					// Any other key removes the repeat action but keeps the timer object.
					mCountDownTimer.setlongPress(null);
				}
			}
		} else if (msgType == 1016) {
			// Pointer move (1016): leaving the pressed backspace, enter or left-arrow stops the
			// repeat; enter and left-arrow, and backspace only during a slide, also put the down
			// control into state 0x2000000 and restore its canvas unless it already has that
			// state.
			if (mDownIQSCtrl != null && ctrl != null) {
				int code = mDownIQSCtrl.getCommitString(1);
				String str = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(code);

				boolean flag = false;
				if (str != null) {
					if (str.equals("\\key_backspace")
							|| str.equals("\\key_enter")
							|| str.equals("\\key_navigation_left")) {
						if (!mDownIQSCtrl.equals(ctrl)) {
							stopCountDownTimer();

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
									mDownIQSCtrl.getCanvas().restore();
								}
							}
						}
					}

				}
			}
			else
			{
				// A move without both controls, and any other message type, just stops the timer;
				// the method returns true on every path.
				stopCountDownTimer();
			}
		}
		else
		{
			stopCountDownTimer();
		}
		return true;
	}


	private boolean processShiftKey(int msgType, KeyEvent event) {
		int unicode = event.getUnicodeChar();
		boolean isChangeShiftState = false;
		// True only for lowercase ASCII letters.
		if (unicode >= 'a' && unicode <= 'z') {
			isChangeShiftState = true;
		}

		return isChangeShiftState;
	}


	private void processShowStatusIcon(boolean isShow, int methodId) {
		int icon = 0;
		// Shows the method's icon, or a fixed default icon when isShow is false; the icon is
		// replaced in both cases rather than hidden.
		if (isShow) {
			icon = getIconByMethodId(methodId);
		} else {
			// default status bar icon drawable
			icon = 2130838025;
		}

		m_pQSParam.getPlatform().showStatusIcon(icon);
	}


	private boolean processSlideString(String slideStr, int stateId) {
		// Handles text carried by a slide; returns true for any non-null string, including when it
		// stops early, and false only for null.
		boolean ret = false;
		if (slideStr != null) {
			// A slide of "0" cancels the pending quick-face board.
			if ("0".equals(slideStr) && isOpenExpYanBoard) {
				isOpenExpYanBoard = false;
			}
			// Plain text: English keyboards go through processEnglishSymbol. Elsewhere,
			// association state (bit 4) clears the composition, and composing (bit 2) commits the
			// focused candidate first, except on methods 5 and 2 with an incomplete match (-1),
			// where the slide is dropped.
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
							if (m_pCand1.checkCandMatchComplete() == -1) {
								return true;
							}
						}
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
					// Held shift controls mark the typing so their release keeps the shift state.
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

					// Commits the text directly and appends it to mCommitedStr, so a later clear
					// slide can remove it.
					msgProc(1012, slideStr, 0);

					msgProc(6002, slideStr, "add");
				}
			} else {
				// Clear key: ignored during a keyboard slide; usage is logged for the pinyin
				// QWERTY and number layouts.
				if (slideStr.equals("\\key_clear")) {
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

					// English QWERTY, method 26 and handwriting show the composition inline in the
					// editor, so its length is deleted there as well.
					if ((methodId == 14) && (category & 2) != 0 ||
							(methodId == 26) ||
							methodId == 30 ||
							methodId == 34) {

						long len = m_pEngine.getIMContext().GetComp().mLen;
						m_pPlatform.deleteSurroundingText((int) len, 0);

					}

					// Outside composing (bit 2 clear), the last commit is deleted if it is still
					// exactly the text before the cursor, and then forgotten.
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

				// Right arrow on the pinyin number layout or method 5 moves the editor cursor,
				// records context operation 4 and empties candidate bar 0.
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


	private boolean screenChange(int msgType, final int layoutInfo) {
		// Rebuilds the keyboard for a new layout; msgType is the method id and layoutInfo the
		// category with orientation. Returns false when no keyboard fits, leaving the old keyboard
		// in place, though popups and the engine mode were already reset.
		boolean ret = true;
		m_pQSParam.getViewManager().hideKeyEasterPopupWin();
		m_pQSParam.getCloudCandMgr().resetExtend();
		ToolboardManager.dismissBoard();
		VoiceLongManager manager = VoiceLongManager.getInstance(m_pQSParam);
		manager.screenChange();
		final IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();

		// The engine keeps word mode (event 169 with 1) when the word button shows, otherwise
		// phrase mode (169 with 2), and its temp mode is forced to 1.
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

		// Handwriting in landscape tries the full-screen keyboard 34. Method 1002 in landscape
		// continues to the end and returns false there; every other method returns false at once.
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
			// Main keyboards reset the back-stack; others replace any entry with the same method
			// id and low category byte and go on top. Example: with stack [2, 12], showing 12
			// again removes the old 12 and pushes the new one, leaving [2, 12].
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

			// Candidate bars are fetched again for the new keyboard and emptied; both start at
			// engine state 1.
			m_pCandMgr.clearCand(m_pKeyboard.getMethodId(),
					0, m_pKeyboard.getCategory());
			m_pCand1 = m_pCandMgr.getCand(
					m_pKeyboard.getMethodId(), 0,
					m_pKeyboard.getCategory());

			if (m_pCand1 != null) {
				m_pCand1.clearData();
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

			if (mCountDownTimer != null) {
				mCountDownTimer.onStop();
				mCountDownTimer.setlongPress(null);
			}
			if (mOptionsDialog != null && mOptionsDialog.isShowing()) {
				mOptionsDialog.dismiss();
				mOptionsDialog = null;
			}
			hideStatusIcon();
			// Records the method with only the low 16 bits of layoutInfo, dropping bits 16 and
			// above.
			setLastActivityKeyboardInfo(msgType, 65535 & layoutInfo);

			if (m_pKeyboard.getMethodId() == 14 || m_pKeyboard.getMethodId() == 1002) {
				updateEnglishSwitchBtn();
			}

			if (mSymbolDigitGridCtrl != null) {
				mSymbolDigitGridCtrl.ctrlProc(0, 1021, 0, null);
				mSymbolDigitGridCtrl = null;
			}

			// Keyboards without category bit 1, other than handwriting, have no punctuation side
			// panel. Otherwise the keyboard_punctuation grid feeds a type-6 punctuation bar drawn
			// between the top and bottom lines.
			if ((keyboard.getCategory() & 1) == 0
					&& (m_pKeyboard.getMethodId() != 30)) {
				m_pQSParam.getViewManager().removeLeftKeyboardView();
				m_punctuationCand = null;
			} else {
				final QSGridCtrl symbolGrid;
				QSCtrl ctrl = m_pKeyboard.findChildByName("keyboard_punctuation");
				if (ctrl instanceof QSGridCtrl) {
					symbolGrid = (QSGridCtrl) ctrl;
					if (m_punctuationCand == null) {
						m_punctuationCand = new QSCandCtrl(null, m_pQSParam, 6, 0);
					}
					m_pQSParam.getViewManager().resetScrollView(1);
					m_pQSParam.getViewManager().addLeftKeyboardView();
					m_punctuationCand.setGrid(symbolGrid);
					m_punctuationCand.loadKeyboardSymbol();
					QSCtrl topLineCtrl = m_pKeyboard.findChildByName("keyboard_top_line");
					QSCtrl bottomLineCtrl = m_pKeyboard.findChildByName("keyboard_bottom_line");
					m_pQSParam.getViewManager().fillLeftCand2Default(m_punctuationCand, topLineCtrl, bottomLineCtrl);
				} else {
					m_pQSParam.getViewManager().removeLeftKeyboardView();
					m_punctuationCand = null;
				}
			}
			// Candidate and compose data refresh in full, but updateView gets 239 = 255 - 16, so
			// the commit bit 0x10 is skipped and nothing is written to the editor during a
			// rotation.
			updateData(255);
			updateView(239);
			// Grid message 1025 is skipped only in association state 5 on bar 0 with space-select
			// off, which keeps the association space button.
			boolean keepAssSpaceBtn = engine != null && engine.getIMContext().GetInfoContext().mStateId == 5
				&& m_pCand1 != null && m_pCand1.getCandId() == 0 && !ConfigSetting.getInstance().getAssnSpaceSel();

			if (!keepAssSpaceBtn && m_pCand1 != null) {
				m_pCand1.getGridCtrl().msgProc(1025, null, 0);
			}

			// Only the low engine nibble goes to the candidate bars; the keyboard gets the engine
			// nibble and the shift nibble in two separate calls.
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
			// Function 4865 restores the word/phrase buttons from isWordBtnShow.
			msgProc(1013, 4865, isWordBtnShow);

			try {
				// Cloud pinyin is requested again for the new layout, reusing cached results.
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


    /**
     * Maps a skin key value to an engine key; 0 means the engine gets nothing and
     * processCtrlStringMsg runs the value as a function code.
     */
    private int skinVkToEngineVk(int nSkinVk)
    {
        switch(nSkinVk)
        {
            case 8:
                return 184;
            // Enter only maps while composing (bit 2): 164 on handwriting, 152 otherwise.
            case 13:
                if ((m_nCurState & 2) != 0) {
                    if (m_pKeyboard != null
                            && (m_pKeyboard.getMethodId() == 30 ||// 手写
                            m_pKeyboard.getMethodId() == 34)) {// 全屏手写
                        return 164;
                    }
                    return 152;
                }
                break;
            // Space while composing: English gives 166, or 164 in password editors; handwriting
            // gives 166 when space-select is off; all others give 164. In association state (bit
            // 4), non-English keyboards give 164 only with space-select on; otherwise space maps
            // to 0.
            case 32:
                if ((m_nCurState & 2) != 0) {
                    if (m_pKeyboard != null && m_pKeyboard.getMethodId() == 14) {// 英文下空格应该上屏第一个候选
                        if (isCurrentKeyboardPassword()) {// 如果是密码输入框，空格键需要正常上屏
                            return 164;
                        } else {
                            return mConfigSetting.getAutoAddSpace() ?
                                        166 :
                                        166;
                        }
                    } else {
                        if (m_pKeyboard != null
                                && (m_pKeyboard.getMethodId() == 30 ||// 手写
                                m_pKeyboard.getMethodId() == 34)) {// 全屏手写
                            if (!mConfigSetting.getAssnSpaceSel()) {// 如果关闭联想词上屏了空格
                                return 166;
                            }
                        }
                        return 164;
                    }
                }
                else if ((m_nCurState & 4) != 0)
                {
                    if (m_pKeyboard != null && m_pKeyboard.getMethodId() != 14) {
                        if (mConfigSetting.getAssnSpaceSel()) {
                            return 164;
                        }
                    }
                }
                break;
            // 230 gives 2 on the pinyin number layout and 150 elsewhere; 4098 and 4107 give 2 and
            // 1 while composing, and 145 and 4107 otherwise.
            case 230:
                return (m_pKeyboard != null && m_pKeyboard.getMethodId() == 2
                                            && (m_pKeyboard.getCategory() & 1) != 0) ?
                                            2 : 150;
            case 4098:
                return (m_nCurState & 2) != 0 ? 2 :
                                        145;
            case 4107:
                return (m_nCurState & 2) != 0 ?
                                            1 :
                                            4107;
        }

        return 0;
    }


    private void stopCountDownTimer()
    {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.onStop();
            mLongPress = null;
            isStopDel = true;
        }
    }


    /**
     * 切换键盘
     * @param nMethodId 新的methodId
     * @param bNotToast 为true时切换为纯英文模式不弹toast
     */
    private void switchHardKeyboard(int nMethodId, boolean bNotToast) {
        //隐藏全屏手写面板
        if (m_pKeyboard != null && m_pKeyboard.getMethodId() == 34 && m_pQSParam.getViewManager().isFullHWWinShow()) {
            m_pQSParam.getViewManager().hideFullHWWin();
        }
        //移除手写面板
        if (m_pKeyboard != null && m_pKeyboard.getMethodId() == 30) {
            m_pQSParam.getViewManager().removeHWView();
        }

        //隐藏工具栏窗口
        ToolboardManager.dismissBoard();
        // 隐藏长语音
        VoiceLongManager.getInstance(m_pQSParam).hideWindow();

        // The method id is stored first so status icon and later lookups use it.
        mActivityInputMethodId = nMethodId;

        int engineId = convertMethodId(mActivityInputMethodId);

        // Engine options: in URL editors (variation 16), methods 26 and 14 set option flag
        // 0x1000000, and elsewhere method 14 clears it; without editor info, 26 sets it and 14
        // clears it. Each changed case also clears extended bit 4.
        IQSEngine pEngine = m_pEngineMgr.getEngine(engineId, 8);
        if (pEngine != null) {
            if (m_pCurEditorInfo != null) {
                if ((m_pCurEditorInfo.inputType & 0xff0) == 16) {
                    if ((nMethodId == 26) || (nMethodId == 14)) {
                        IMOption option = pEngine.getOption();
                        option.mFlag |= 0x1000000L;
                        option.mFlagEx &= 0xfffffffb;
                        pEngine.setOption(option);
                    }
                } else {
                    if ((nMethodId == 14)) {
                        IMOption option = pEngine.getOption();
                        option.mFlag &= 0xfeffffff;
                        option.mFlagEx &= 0xfffffffb;
                        pEngine.setOption(option);
                    }
                }
            }
            else {
                if (nMethodId == 26) {
                    IMOption option = pEngine.getOption();
                    option.mFlag |= 0x1000000L;
                    option.mFlagEx &= 0xfffffffb;
                    pEngine.setOption(option);
                }
                else {
                    if (nMethodId == 14) {
                        IMOption option = pEngine.getOption();
                        option.mFlag &= 0xfeffffff;
                        option.mFlagEx &= 0xfffffffb;
                        pEngine.setOption(option);
                    }
                }
            }
            m_pEngine = pEngine;
        }
        else {
            // With no engine for the method, m_pEngine becomes null and the engine paths do
            // nothing.
            m_pEngine = null;
        }


        // A new blank QSKeyboard stands for the hardware keyboard, with category orientation | 8
        // and the chosen method id; it is not taken from the keyboard manager.
        m_pKeyboard = new QSKeyboard(m_pQSParam);
        m_pKeyboard.getKeyboardData().setnCategory(m_pPlatform.getScreenOrientation() | 8);
        m_pKeyboard.getKeyboardData().setnMethodId(nMethodId);

        if (m_pCand1 != null) {
            m_pCand1.closeCand();
            m_pCand1.clearData();
        }
        m_pCand1 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 0,
                m_pKeyboard.getCategory());
        if (m_pCand1 != null) {
            m_pCand1.clearData();
            m_pCand1.ctrlProc(0, 501,
                    convertEngineState(1),
                    0);
            m_pQSParam.getViewManager().updateCandidate(m_pCand1);

            m_pCand1.setCurEditorInfo(m_pCurEditorInfo);
        }
        if (m_pCand2 != null) {
            m_pCand2.clearData();
        }
        m_pCand2 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 1,
                m_pKeyboard.getCategory());
        if (m_pCand2 != null) {
            m_pCand2.clearData();
            m_pCand2.ctrlProc(0, 501,
                    convertEngineState(1),
                    0);
        }

        m_pQSParam.getViewManager().hideCandWin();
        m_pQSParam.getViewManager().hideLeftCand2Win();
        if (m_pComposeMgr.getActiveCompose() != null) {
            m_pComposeMgr.getActiveCompose().setComposeInfo("", 0L, 0L);
        }
        m_pQSParam.getViewManager().hideCompWin();
        m_pQSParam.getViewManager().hideSymbolWin();
        // The engine reset through message 1014 with 100 also refreshes every view.
        msgProc(1014, 100, 0);

        processShowStatusIcon(true, nMethodId);
        // Category 8 makes setLastActivityKeyboardInfo store this as the last hardware method.
        setLastActivityKeyboardInfo(nMethodId, 8);
        // Method 5 shows a toast unless bNotToast is true.
        if (!bNotToast && nMethodId == 5) {
            Toast.makeText(m_pQSParam.getContext(), 2131166295, 200).show();
        }

        //当前键盘切换后，刷新状态更新键盘到keyboardmgr
        m_pQSParam.getKeyboardMgr().setCurrentKeyboard(m_pKeyboard);
        m_pQSParam.getOneHandManager().switchHardKeyboard();
        m_pQSParam.getAdjustKvManager().switchHardKeyboard();
        m_pQSParam.getAbnormityManager().switchHardKeyboard();
        VoiceDownloadManager.getInstance(m_pQSParam.getContext(), m_pQSParam).switchHardKeyboard();
    }


    private boolean switchSoftKeyboard(int nMethodId, int nCategory)
    {
        if(m_pQSParam.getKSBalloonHint() != null && m_pQSParam.getKSBalloonHint().isShowBalloonWin()){
            m_pQSParam.getKSBalloonHint().hideKSBalloonHintWin();
            isLongPress = false;
        }

        KeyEasterManager keyEasterManager = KeyEasterManager.getInstance();
        // Switching to a different method or category counts as a keyboard cycle for
        // KeyEasterManager.
        boolean isCycleKeyboard = checkKeyboardMethod(nMethodId, nCategory);
        if (isCycleKeyboard) {
            keyEasterManager.countAdd();
            keyEasterManager.setCycleReplace(true);
        } else {
            keyEasterManager.setCycleReplace(false);
        }

        //隐藏彩蛋弹窗
        if (nMethodId == 12 ||
                nMethodId == 30 || // 手写
                nMethodId == 34 || // 全屏手写
                (m_pKeyboard != null && (m_pKeyboard.getMethodId() == 34 || // 全屏手写
                        m_pKeyboard.getMethodId() == 30))) { // 手写
            m_pQSParam.getViewManager().inVisibleKeyEasterPopupWin();
        }

        if ((m_nCurState & 1) != 0) {
            if (isWordBtnShow) {
                isWordBtnShow = false;
            }
        }

        boolean bNeedGetToggleMethodId = false;
        if (m_pKeyboard != null && m_pKeyboard.getMethodId() == 12) {
            bNeedGetToggleMethodId = true;
        }
        // The shift nibble is saved before anything changes, so leaving method 12 can bring it
        // back; otherwise the new keyboard starts in lowercase (16).
        shiftState = m_nCurState & 0xf0;
        mActivityInputMethodId = nMethodId;

        // 全屏手写未开启时使用普通手写
        if (mActivityInputMethodId == 34
                && !ConfigSetting.getInstance().getHwFullIsOpened()) {
            mActivityInputMethodId = 30;
        }

        // The engine id comes from the requested method even when full-screen handwriting falls
        // back to 30 for the keyboard lookup; both give engine 30.
        int engineId = convertMethodId(nMethodId);

        IQSKeyboard pKeyboardTmp = m_pKeyboardMgr.getKeyboardItem(mActivityInputMethodId, nCategory, 0);

        // Landscape handwriting without a keyboard of its own tries full-screen 34.
        if (pKeyboardTmp == null
                && mActivityInputMethodId == 30 // 手写
                && m_pQSParam.getContext().getResources().getConfiguration().orientation == 2) { // 横屏时尝试获取全屏手写键盘
            pKeyboardTmp = m_pKeyboardMgr.getKeyboardItem(34, nCategory, 0);
        }

        // Methods sharing engine 14 (14, 26, 1002) get their keyboard's method id overwritten with
        // 14 in every category, so a 26 keyboard afterwards reports 14.
        if (engineId == 14) {
            int nType = 0;
            if (m_pCurEditorInfo != null) {
                nType = m_pCurEditorInfo.inputType & 0xff0;
            }
            if ((nCategory & 2) != 0 && (nType == 16 ||// 网址
                    nType == 128 || // 密码
                    nType == 144 ) ) { // 可见密码
                if (pKeyboardTmp != null) {
                    pKeyboardTmp.setMethodId(engineId);
                }
            } else {
                if (pKeyboardTmp != null) {
                    pKeyboardTmp.setMethodId(engineId);
                }
            }
        }

        if (m_pQSParam != null && m_pQSParam.getMouseManager() != null) {
            m_pQSParam.getMouseManager().clear();
        }

        IQSEngine pEngine = m_pEngineMgr.getEngine(engineId, nCategory);


        if (pEngine != null) {
            // Options per method: 32 and unlisted methods clear extended bits 8 and 4. Method 14
            // clears 0x1000000, sets extended 0x20 outside password editors, sets 0x1000000 or
            // 0x200 for scenes 1 or 2 on QWERTY, and picks 0x400000 or 0x40 by category bit 1.
            // Method 2 clears both scene flags and sets extended bit 8, also clearing bit 4 on
            // QWERTY.
            switch(nMethodId)
            {
                case 32:
                {
                    IMOption option = pEngine.getOption();
                    option.mFlagEx &= 0xfffffff7;
                    option.mFlagEx &= 0xfffffffb;
                    pEngine.setOption(option);
                }
                break;
                default:
                {
                    // Engine has been changed, set option for this engine
                    if(nMethodId == 14)
                    {
                        IMOption option = pEngine.getOption();
                        option.mFlag &= ~0x1000000L;
                        option.mFlagEx &= ~8L;
                        if (!isCurrentKeyboardPassword()) {
                            option.mFlagEx |= 0x20L;
                        } else {
                            option.mFlagEx &= ~0x20L;
                        }
                        // 根据键盘场景设置引擎选项
                        if ((nCategory & 2) != 0) {
                            switch (TextCorrectUtil.getKeyboardScene(m_pCurEditorInfo, m_pQSParam)) {
                                case 1:
                                    option.mFlag &= ~0x200L;
                                    option.mFlag |= 0x1000000L;
                                    break;
                                case 2:
                                    option.mFlag &= ~0x1000000L;
                                    option.mFlag |= 0x200L;
                                    break;
                                case 4:
                                    option.mFlag &= ~0x1000000L;
                                    option.mFlag &= ~0x200L;
                                    break;
                                default:
                                    option.mFlag &= ~0x1000000L;
                                    option.mFlag &= ~0x200L;
                                    break;
                            }
                        } else {
                            option.mFlag &= ~0x1000000L;
                            option.mFlag &= ~0x200L;
                        }
                        if ((nCategory & 1) != 0) {
                            option.mFlag |= 0x400000L;
                            option.mFlag &= ~0x40L;
                        } else {
                            option.mFlag &= ~0x400000L;
                            option.mFlag |= 0x40L;
                            option.mFlagEx &= ~4L;
                        }
                        pEngine.setOption(option);
                    }
                    else if(nMethodId == 2)
                    {
                        IMOption option = pEngine.getOption();
                        option.mFlag &= ~0x1000000L;
                        option.mFlag &= ~0x200L;
                        if ((nCategory & 1) != 0) {
                            option.mFlagEx |= 8L;
                        } else {
                            option.mFlagEx |= 8L;
                            option.mFlagEx &= ~4L;
                        }
                        pEngine.setOption(option);
                    }
                    else {  // 默认情况
                        IMOption option = pEngine.getOption();
                        option.mFlagEx &= 0xfffffff7;
                        option.mFlagEx &= 0xfffffffb;
                        pEngine.setOption(option);
                    }
                }
            }

            // The new engine is reset and the engine nibble recomputed before the keyboard is
            // replaced.
            m_pEngine = pEngine;
            m_pEngine.reset();
            updateEngineState();
        }
        else {
            m_pEngine = null;
        }
        // The context scene is set even when no engine was found.
        IMProxy.GetInstance().IMSetActiveContextScene(UseData.mScene);

        if (bNeedGetToggleMethodId) {
            updateShiftState(shiftState, true);
        } else {
            updateShiftState(16, false);
        }

        boolean suc = true;
        // Without a keyboard item, only the association state and settings are pushed, and false
        // is returned.
        if(pKeyboardTmp != null){
            if(isMainKeyboard(nMethodId)){
                mStackKeyboard.clear();
                mStackKeyboard.push(pKeyboardTmp);
            }else
            {

                int nTopIndex = mStackKeyboard.size();
                int i = 0;

                IQSKeyboard pOldKeyboard = null;
                while(i < nTopIndex)
                {
                    if( ((IQSKeyboard)mStackKeyboard.get(i)).getMethodId() == pKeyboardTmp.getMethodId() &&
                            (((IQSKeyboard)mStackKeyboard.get(i)).getCategory() & 0xff) == (pKeyboardTmp.getCategory() & 0xff)) {
                        pOldKeyboard = (IQSKeyboard)mStackKeyboard.get(i);
                        break;
                    }
                    ++i;
                }
                if(pOldKeyboard!=null){
                    mStackKeyboard.remove(pOldKeyboard);
                }
                mStackKeyboard.push(pKeyboardTmp);
            }
            m_pKeyboard = pKeyboardTmp;

            // The new keyboard first gets the shift nibble, then engine state 1.
            m_pKeyboard.ctrlProc(0, 501, (m_nCurState & 0xf0), 0);
            m_pKeyboard.ctrlProc(0, 501, convertEngineState(1), 0);
            updateEnglishAssoState(false,false);

            // 切换键盘时更新键盘大小和位置
            m_pQSParam.getViewManager().updateKeyboard(m_pKeyboard);

            if(m_pCand1 != null) {
                m_pCand1.closeCand();
                m_pCand1.clearData();
                m_pQSParam.getViewManager().updateCandidate(m_pCand1);
            }
            m_pCand1 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 0,
                    m_pKeyboard.getCategory());
            if (m_pCand1 != null) {
                m_pCand1.clearData();
                m_pCand1.ctrlProc(0, 501,
                        convertEngineState(1),
                        0);
                m_pQSParam.getViewManager().updateCandidate(m_pCand1);

                m_pCand1.setCurEditorInfo(m_pCurEditorInfo);
            }
            if(m_pCand2 != null) {
                m_pCand2.clearData();
            }
            m_pCand2 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 1,
                    m_pKeyboard.getCategory());
            if (m_pCand2 != null) {
                m_pCand2.clearData();
                m_pCand2.ctrlProc(0, 501,
                        convertEngineState(1),
                        0);
            }

            m_pQSParam.getViewManager().hideCandWin();
            m_pQSParam.getViewManager().hideLeftCand2Win();

            if (m_pComposeMgr.getActiveCompose() != null) {
                m_pComposeMgr.getActiveCompose().setComposeInfo("", 0L, 0L);
            }
            m_pQSParam.getViewManager().hideCompWin();
            m_pQSParam.getViewManager().hideSymbolWin();
            hideStatusIcon();

            if (m_pKeyboard.getMethodId() == 14 ||
                    m_pKeyboard.getMethodId() == 1002) {
                updateEnglishSwitchBtn();
            }

            // Category bit 1 or handwriting keyboards get the punctuation side panel sized to
            // keyboard_punctuation_panel; number keyboard 12 loads number symbols. Others remove
            // the side and handwriting views.
            if ((pKeyboardTmp.getCategory() & 1) != 0
                    || m_pKeyboard.getMethodId() == 30 ) {// 手写
                QSCtrl panelCtrl = m_pKeyboard.findChildByName("keyboard_punctuation_panel");
                QSCtrl pPunctuationGrid = m_pKeyboard.findChildByName("keyboard_punctuation");
                if (pPunctuationGrid instanceof QSGridCtrl) {
                    if (m_punctuationCand == null) {
                        m_punctuationCand = new QSCandCtrl(null, m_pQSParam,
                                6, 0);
                    }

                    if (panelCtrl != null) {
                        //更新left keyboard view的rect
                        FloatRect crtRect = m_punctuationCand.getClientRect();
                        FloatRect panelRect = panelCtrl.getClientRect();
                        crtRect.height = panelRect.height;
                        crtRect.width = panelRect.width;
                    }

                    m_pQSParam.getViewManager().resetScrollView(1);
                    m_pQSParam.getViewManager().addLeftKeyboardView();

                    m_punctuationCand.setGrid((QSGridCtrl) pPunctuationGrid);
                    if (m_pKeyboard.getMethodId() == 12) { // 数字键盘
                        m_punctuationCand.loadNumKeyboardSymbol();
                    } else {
                        m_punctuationCand.loadKeyboardSymbol();
                    }

                    QSCtrl topLineCtrl = m_pKeyboard.findChildByName("keyboard_top_line");
                    QSCtrl bottomLineCtrl = m_pKeyboard.findChildByName("keyboard_bottom_line");
                    m_pQSParam.getViewManager().fillLeftCand2Default(m_punctuationCand, topLineCtrl, bottomLineCtrl);
                } else {
                    m_pQSParam.getViewManager().removeLeftKeyboardView();
                    m_punctuationCand = null;
                }
            } else {
                m_pQSParam.getViewManager().removeHWView();
                m_pQSParam.getViewManager().removeLeftKeyboardView();
                m_punctuationCand = null;
            }


            // Unless a refresh asked otherwise, the keyboard is stored as the last activity,
            // English and Chinese keyboard; the flag returns to true for the next switch.
            if (mKeyboardNeedSave) {
                setLastActivityKeyboardInfo(nMethodId, 0xffff & nCategory);
                setLatestEnglishKeyboard(nMethodId, 0xffff & nCategory);
                setLatestChineseKeyboard(nMethodId, 0xffff & nCategory);
                setDigitMethod(false);
            }

            mKeyboardNeedSave = true;
            mConfigSetting.commit(1);

            //当前键盘切换后，刷新状态更新键盘到keyboardmgr
            m_pQSParam.getKeyboardMgr().setCurrentKeyboard(m_pKeyboard);

            // Half handwriting gets its view; full-screen opens its window only outside one-hand
            // mode; others remove both.
            if (m_pKeyboard.getMethodId() == 30) {// 手写
                m_pQSParam.getViewManager().addHWView(m_pKeyboard);

            } else if (m_pKeyboard.getMethodId() == 34 && !OneHandManager.getIsOpen()) {// 全屏手写
                m_pQSParam.getViewManager().updateFullHWin();

            } else {
                m_pQSParam.getViewManager().hideFullHWWin();
                m_pQSParam.getViewManager().removeHWView();
            }

        } else {
            updateEnglishAssoState(false,false);
            mConfigSetting.commit(1);
            suc = false;
        }

        return suc;
    }


	
	/**
	 * 数据记录，为软键盘显示做准备。
	 */
	final void updateData(int updateFlag) {

		// Flag bits: 1 refreshes candidate bar 1 with the hardware or user font scale, 2 refreshes
		// bar 2, 4 copies the engine composition into the compose window.
		if((updateFlag & 1) > 0){
			if(m_pCand1 != null){
				if(this.m_pQSParam.getViewManager().getIsHardKeyboard()){
					this.m_pCand1.getGridCtrl().setFontScale(ViewManager.DEFAULT_CANDIDATE_FONT_SCALE);
				} else{
					this.m_pCand1.getGridCtrl().setFontScale(ConfigSetting.getInstance().getCandidateFontScale());
				}
				m_pCand1.update();
			}
		}

		if ((updateFlag & 2) > 0) {
			if(m_pCand2 != null)
				m_pCand2.update();
		}

		/* 更新composition的数据 */
		if ((updateFlag & 4) > 0) {
			if (m_pEngine != null
					&& m_pComposeMgr.getActiveCompose() != null) {
				IMContext iMContext = m_pEngine.getIMContext();
				if (iMContext.GetComp().mLen > 0) {
					// 以下情况不更新编码串
					boolean bXuanbuxuanUpdate = false;
					// English QWERTY and handwriting show the composition inline, so their compose
					// text is not copied.
					if ((m_pKeyboard.getMethodId() == 14)
							&& ((m_pKeyboard.getCategory() & 2) != 0)) {
						bXuanbuxuanUpdate = true;
					}
					if (m_pKeyboard.getMethodId() == 30)
						bXuanbuxuanUpdate = true;
					if (bXuanbuxuanUpdate == false) {// if for xuanbuxuan
						String compString = iMContext.GetComp().mCompBuffer;
						// Stroke method 5 swaps a full-width question mark for a full-width
						// asterisk, and replaces one character with another when the canvas cannot
						// paint it.
						if(m_pKeyboard.getMethodId() == 5){
							compString = compString.replace('？', '＊');
							if(QSCanvas.isPaintableString("乛") == false){
								compString = compString.replace('乛', 'ㄥ');
							}
						}
						m_pComposeMgr.getActiveCompose().setComposeInfo(
								compString,
								iMContext.GetComp().mSelCaret,
								iMContext.GetComp().mCaretPos);

					}
				} else {
					// An empty composition clears the compose window; one-hand mode also resizes
					// the compose area.
					m_pComposeMgr.getActiveCompose()
							.setComposeInfo("", 0, 0);
					if(OneHandManager.getIsOpen()){
						m_pQSParam.getOneHandManager().updateCompHeight();
					}
				}
			}
		}
	}


	/**
	 * 根据引擎状态更新键盘和候选的状态
	 */
	private void updateEngineState() {

		if (m_pEngine != null) {
			
			// Recomputes the low nibble: 2 when the state id is 2 or temp mode is 2 or 3, 1 for
			// state id 1, 4 otherwise; shift and Fn bits stay. Example: 0x12 with state id 1
			// becomes 0x11.
			IMContext iMContext = m_pEngine.getIMContext();

			m_nLastEngineState = (m_nCurState & 0xf);

			int nCurState = (m_nCurState & ~0xf);

			short engineState = iMContext.GetInfoContext().mTempMode;// 引擎返回
			short stateid = iMContext.GetInfoContext().mStateId;
			if (stateid == 2
					|| engineState == 3
					|| engineState == 2) {

				nCurState = (nCurState | 2);
			} else if (stateid == 1) {
				nCurState = (nCurState | 1);
				// State 1 empties the own-commit queue and hides the word button.
				if (mCommitStrCountQueue != null 
						&& mCommitStrCountQueue.size() > 0) {
					mCommitStrCountQueue.clear();
				}
				isWordBtnShow = false;
			} else {
				nCurState = (nCurState | 4);
				isWordBtnShow = false;
			}

			if (nCurState != m_nCurState) {
				m_nCurState = nCurState;
			}

			// The expanded bar (4) collapses when composition flag 0x10 is off; data 100 makes
			// function 225 skip its refresh.
			if(m_pCand1!=null &&m_pCand1.getCandId()==4){
				if((iMContext.GetComp().mFlag & 0x10L) == 0){
					msgProc(1013,225,100);
				}
			}
			
			// The keyboard gets the whole state; candidate bars get convertEngineState of the
			// state id.
			if (m_pKeyboard != null)
				m_pKeyboard.ctrlProc(0, 501,
						m_nCurState, 0);
			if (m_pCand1 != null)
				m_pCand1.ctrlProc(0, 501,
						convertEngineState(stateid), 0);
			if (m_pCand2 != null)
				m_pCand2.ctrlProc(0, 501,
						convertEngineState(stateid), 0);
		}

	}


	/** 专门处理英文联想键的显示 */
	private void updateEnglishAssoState(boolean update) {
		updateEnglishAssoState(update, false);
	}


	final void updateEnglishAssoState(boolean update, boolean flag) {
	    // When update is true, the English association setting is toggled, saved and copied to
	    // TextCorrectUtil. The keyboard then gets ctrlProc 501 with 33554432 when association is
	    // on, or 16777216 when off.
	    if (update) {
	        mConfigSetting.setEnAssociation(!mConfigSetting.getEnAssociation());
	        mConfigSetting.commit(1);
	        TextCorrectUtil.preEnAssociation = mConfigSetting.getEnAssociation();
	        DataLogger.getInstance().log(DataLogger.TOOLBAR_EN_ASSOCIATION_CLICK);
	    }
    	
	    if (m_pKeyboard != null) {
	        if (mConfigSetting.getEnAssociation()) {
	            m_pKeyboard.ctrlProc(0, 501,
	                    33554432, flag);
	        } else {
	            m_pKeyboard.ctrlProc(0, 501,
	                    16777216, flag);
	        }
	    }
	}


	/** 专门处理由键盘切换显示*/
	private void updateEnglishSwitchBtn() {
		// Sets the last display text of btn_en2cn to a one-character label for the last soft
		// Chinese method, read from bits 8-15 of the stored value; for example 0x0201 gives 0x0200
		// >> 8 = 2. Unlisted methods keep the default label.
		QSCtrl ctrl = m_pKeyboard.findChildByName("btn_en2cn");
		if (ctrl instanceof QSMultiButtonCtrl) {

			int[] displayids = ((QSMultiButtonCtrl) ctrl).getDisplayTextIdArray();

			String display = "中";
			switch ((ConfigSetting.getInstance().getLastSoftKeyboardPinyinMethodIdAndType() & 0xff00) >> 8) {
			case 2:
				display = "拼";
				break;
			case 4:
				display = "五";
				break;
			case 5:
				display = "笔";
				break;
			case 30:
			case 34:
				display = "写";
				break;
			case 31:
				display = "双";
				break;
			default:
				break;
			}

			int dispId = m_pQSParam.getPoolMgr().getStringPool()
				.addString(display);
			displayids[displayids.length-1] = dispId;
		}
	}


	/** 更新键盘大小写状态 */
	private void updateShiftState(int updateFlags) {
		updateShiftState(updateFlags, false);
	}


	private void updateShiftState(int updateFlags, boolean refresh) {
		// Acts only when updateFlags has a bit in 0xf0 and the state lacks one of those bits, or
		// refresh forces it; the shift nibble is then replaced. Example: 0x12 with 0x20 gives
		// 0x22. Without a keyboard nothing changes.
		if ((updateFlags & 0xf0) != 0
				&& ((updateFlags & m_nCurState) != (updateFlags) || refresh)) {
			if (m_pKeyboard != null) {
				m_nCurState &= ~(0xf0);
				m_nCurState |= updateFlags;
				m_pKeyboard.ctrlProc(0, 501,
						updateFlags, 0);
			}
		}
	}


	/**
	 * 显示数据,数据由引擎返回,并供桩程序显示
	 */
	final void updateView(int updateFlag) {
		// Does nothing without an engine. Flag bits: 1 candidate bar 1, 2 candidate bar 2, 4
		// compose window, 0x10 commit text to the editor.
		if (m_pEngine != null) {
			ViewManager viewManager = (ViewManager)m_pQSParam.getViewManager();
			if (!this.m_pQSParam.getViewManager().getIsHardKeyboard()) {
				// On the soft keyboard after a key up, pinyin, English and stroke-type methods
				// defer the update unless the compose window is in edit mode or flagged.
				if (viewManager.getKbdViewKeyUpFlag()) {
					int phoneOption = m_pKeyboard.getMethodId();
					if (phoneOption == 2
							|| m_pKeyboard.getMethodId() == 3
							|| phoneOption == 14
							|| phoneOption == 4
							|| phoneOption == 5
							|| phoneOption == 31) {
						viewManager.setUpdateLaterFlag(true);
						if (m_pQSParam.getComposeMgr().getActiveCompose()
								.isEditMode() 
							|| m_pQSParam.getComposeMgr().getActiveCompose()
								.getUpdateFlag()
							) {
							viewManager.setUpdateLaterFlag(false);
							viewManager.resetKbdViewKeyUpFlag();
						}
					} else {
						viewManager.setUpdateLaterFlag(false);
						viewManager.resetKbdViewKeyUpFlag();
					}
				}
			}
			IMContext iMContext = m_pEngine.getIMContext();
			
			if ((updateFlag & 1) > 0) {
                if (m_pCand1 != null) {
                    // Bar 0 always updates; expanded bar 4 updates only when candidate list 1 has
                    // flag 0x10, else its window hides.
                    if (m_pCand1.getCandId() == 0) {
                        m_pQSParam.getViewManager().updateCandidate(m_pCand1);
                    } else if (m_pCand1.getCandId() == 4) {
                        if((iMContext.GetCand1().mFlag & 0x10L) != 0){
                            m_pQSParam.getViewManager().updateCand1(m_pCand1, true, 0, 0);
                        }else{
                          //如果关联词为空时自动隐藏关联词预选条
                            m_pQSParam.getViewManager().hideCandWin();
                        }
                    }
                }
               
			}
			if ((updateFlag & 2) > 0) {					
				// Bar 2 type 1 updates the left list or falls back to the punctuation bar; type 5
				// redraws both bars expanded; type 3 updates or hides.
				if (m_pCand2 != null) {
					if (m_pCand2.getCandId() == 1) {
					    /* 重置候选scrollview */
					    m_pQSParam.getViewManager().resetScrollView(1);
						if ((iMContext.GetCand2().mFlag & 0x10L) != 0) {
							m_pQSParam.getViewManager().updateLeftCand2(m_pCand2, 0, 0);
						} else {
							if (m_punctuationCand != null) {
								QSCtrl ctrl = m_pKeyboard.findChildByName("keyboard_top_line");
								QSCtrl ctrl1 = m_pKeyboard.findChildByName("keyboard_bottom_line");
								m_pQSParam.getViewManager().fillLeftCand2Default(m_punctuationCand, ctrl, ctrl1);
							}
						}
					}else if (m_pCand2.getCandId() == 5) {
					    m_pQSParam.getViewManager().resetScrollView(65536);
					    m_pQSParam.getViewManager().updateCand(
					            m_pCand1, true, m_pCand2, true, 0, 0, false);
					}else if (m_pCand2.getCandId() == 3) {
						if ((iMContext.GetCand2().mFlag & 0x10L) != 0) {
							m_pQSParam.getViewManager().updateCand2(m_pCand2, false,0, 0);
						} 
						else {
							//如果关联词为空时自动隐藏关联词预选条
							m_pQSParam.getViewManager().hideCandWin();
						}
					} 
				}
			}
			if ((updateFlag & 4) > 0) {
				if (m_pComposeMgr.getActiveCompose() != null) {
					// Full-screen handwriting and compositions without flag 0x10 hide the compose
					// window; in edit mode, temp mode other than 1 or info flag 4 resets the edit
					// mode first.
					if ( m_pKeyboard.getMethodId() == 34
							|| (iMContext.GetComp().mFlag & 0x10L) == 0) {
						m_pQSParam.getViewManager().hideCompWin();
					} else {
						if (m_pComposeMgr.getActiveCompose().isEditMode()) {
							short mTempMode = m_pQSParam.getEngineMgr()
									.getCurrentEngine().getIMContext().GetInfoContext().mTempMode;
							long mFlag =  m_pQSParam.getEngineMgr()
							.getCurrentEngine().getIMContext().GetInfoContext().mFlag;
							if (mTempMode != 1
									|| mFlag == 4L) {
								m_pComposeMgr.getActiveCompose()
									.setDefaultEditMode();
							}							
						}
						m_pQSParam.getViewManager().updateComp(m_pComposeMgr.getActiveCompose());
					}
				}

			}
			if ((updateFlag & 0x10) > 0) {
				// English (14, 26) keep earlier text (history) in the editor, so the commit is
				// applied as a difference. If history is longer, the extra is deleted. Example:
				// history "hello " (6), commit "hello" (5): one character is deleted and
				// mCommitStrCount is -1.
				if(m_pKeyboard.getMethodId() == 14
					|| m_pKeyboard.getMethodId() == 26){
					if (iMContext.GetComp().mHistoryLen > iMContext.GetCommit().getLength()) {
						m_pPlatform.deleteSurroundingText((int) (iMContext.GetComp().mHistoryLen - iMContext.GetCommit().getLength()), 0);
						mAutoLeftDeleteLength = (int) (iMContext.GetComp().mHistoryLen - iMContext.GetCommit().getLength());
						mCommitStrCount = (int) (iMContext.GetCommit().getLength() - iMContext.GetComp().mHistoryLen);
						if(mCommitStrCount > 0){
							mCommitStrCountQueue.add(mCommitStrCount);
						}
					} else {
						// Otherwise the longest history prefix that starts the commit is found.
						// Example: history "helo", commit "hello": i = 1 tries "hel", which
						// matches, so 1 character is deleted and "lo" committed. selstart 0
						// commits only the tail; no match deletes all history and commits
						// everything.
						String showString = null;
						int selstart = -1;
						if (iMContext.GetCommit().getCommitBuffer()
								.startsWith(iMContext.GetComp().mHistoryBuffer)) {
							showString = iMContext.GetCommit().getCommitBuffer()
									.substring((int) iMContext.GetComp().mHistoryLen);
							selstart = 0;
						} else {
							// 查找上屏串开头与历史串最长的公共前缀
							for (int i = 1; i < iMContext.GetComp().mHistoryLen; i++) {
								if (iMContext.GetCommit().getCommitBuffer().startsWith(iMContext
										.GetComp().mHistoryBuffer.substring(0,
										(int) (iMContext.GetComp().mHistoryLen - i)))) {
									selstart = i;
									showString = iMContext.GetCommit().getCommitBuffer()
											.substring((int)(iMContext.GetComp().mHistoryLen - i));
									break;
								}
							}
						}

						//delete and Setin the string 
						if (selstart > 0) {
							int BackspaceNum = (int) (selstart);
							m_pPlatform.deleteSurroundingText(BackspaceNum, 0);
							mAutoLeftDeleteLength = BackspaceNum;
							mCommitStrCount = 0 - BackspaceNum;
						} else if(selstart == 0){
							//history是commit的前缀
							mCommitStrCount = 0;
							mAutoLeftDeleteLength = 0;
						}else{
							//没有公共前缀，删除整个history后上屏整个commit
							m_pPlatform.deleteSurroundingText((int) (iMContext.GetComp().mHistoryLen), 0);
							mAutoLeftDeleteLength = (int) iMContext.GetComp().mHistoryLen;
							mCommitStrCount = 0 - (int) iMContext.GetComp().mHistoryLen;
							showString = iMContext.GetCommit().getCommitBuffer();
						}
						// Committed lengths are queued so onCursorMove can recognise the cursor
						// moves they cause.
						if (showString != null && showString.length() > 0) {
							UserDict.mEnUserDictChangedItem++;
							mCommitedStr = m_pEngine.getIMContext().GetCommit().getCommitBuffer();
							if (m_pCand1 == null || !m_pCand1.isClickExpCodeIQCtrl()) {
								m_pPlatform.commitString(showString);
							}
							mCommitStrCount = showString.length();
							if ((iMContext.GetInfoContext().mFlag & 4L) != 0){
								m_pQSParam.getSymbolEngine().addCateSymbol(0, showString);						
							}
						} 
						if(mCommitStrCount > 0){
							mCommitStrCountQueue.add(mCommitStrCount);
						}
																	
					}
				} else {
					// Other methods commit the whole buffer unless an expression code is marked,
					// logging commit statistics and cloud hit counts for pinyin.
					if (iMContext.GetCommit().getLength() > 0) {
						UserDict.mZhUserDictChangedItem++;
						String commitString = iMContext.GetCommit().getCommitBuffer();
						if (m_pCand1 == null || !m_pCand1.isClickExpCodeIQCtrl()) {
							int methodId = m_pKeyboard.getMethodId();
							int category = m_pKeyboard.getCategory();
							if (methodId == 2) {
								if ((category & 2) != 0) {
									DataLogger.getInstance().log(DataLogger.PY_QWERT_COMMIT_COUNT);
									DataLogger.getInstance().log(DataLogger.PY_QWERT_COMMIT_WORD_COUNT,
											commitString.length());
								} else if ((category & 1) != 0) {
									DataLogger.getInstance().log(DataLogger.PY_NUM_COMMIT_COUNT);
									DataLogger.getInstance().log(DataLogger.PY_NUM_COMMIT_WORD_COUNT,
											commitString.length());
								}
							}
							DataLogger.getInstance().logClickData();
							m_pPlatform.commitString(commitString);
							if (ConfigSetting.getInstance().getUseCloudPinyin()
									&& (methodId == 2 || methodId == 31)) {
								DataLogger.getInstance().log(DataLogger.CAND_COMMIT_COUNT_UNDER_CLOUD);
								CloudCandManager cloudMgr = m_pQSParam.getCloudCandMgr();
								if (cloudMgr.getFirstCloud() != null
										&& commitString.equals(cloudMgr.getFirstCloud())) {
									if (!cloudMgr.isCommonCloud()) {
										DataLogger.getInstance().log(DataLogger.FREE_CLOUD_FIRST_REPEAT_WITH_COMMIT);
									} else {
										DataLogger.getInstance().log(DataLogger.COMMON_CLOUD_FIRST_REPEAT_WITH_COMMIT);
									}
								}
								if (cloudMgr.isExist()) {
									if (!cloudMgr.isCommonCloud()) {
										DataLogger.getInstance().log(DataLogger.FREE_CLOUD_SHOW_COUNT_WHEN_COMMIT);
									} else {
										DataLogger.getInstance().log(DataLogger.COMMON_CLOUD_SHOW_COUNT_WHEN_COMMIT);
									}
								}
							}
							WordStatistics.getInstance()
									.addTodayCount(Integer.valueOf(commitString.length()));
							DaBaiGouLogger.getInstance().putLog(DaBaiGouLogger.COMMIT_SCREEN_STR, commitString);
							DaBaiGouLogger.getInstance().recoreScSxSsSfLog();
						}
						mHwCommitLength = commitString.length();
						// Handwriting continuous input appends to mCommitedStr once, when it
						// already holds Chinese and mHWConstinousRec is set; message 6003 sets the
						// flag again.
						if ((m_pKeyboard.getMethodId() != 30 && m_pKeyboard.getMethodId() != 34)
								|| !mHWConstinousRec
								|| !QStringUtil.isContainsChinese(mCommitedStr)) {
							mCommitedStr = commitString;
						} else {
							// 手写连写时拼接上屏的字符串
							mCommitedStr = mCommitedStr + commitString;
							mHWConstinousRec = false;
						}
						if ((iMContext.GetInfoContext().mFlag & 4L) != 0){
							m_pQSParam.getSymbolEngine().addCateSymbol(0, commitString);
						}
						mAutoLeftDeleteLength = 0;
					}
					DataLogger.getInstance().resetClickData();
				}
			}

			short engineState = m_pEngine.getIMContext().GetInfoContext().mTempMode;

			// Keyboard ctrlProc 504 gets 1, 2 or 4 for temp modes 3, 2 and 1 while bar 0 is
			// active.
			if (m_pCand1 != null && m_pCand1.getCandId() == 0) {
				if (engineState == 3) {
					m_pKeyboard.ctrlProc(0, 504,
							1, 0);
				} else if (engineState == 2) {
					m_pKeyboard.ctrlProc(0, 504,
							2, 0);
				} else if (engineState == 1) {
					m_pKeyboard.ctrlProc(0, 504,
							4, 0);
				}
			}
			final CloudCandManager cloudCandMgr = m_pQSParam.getCloudCandMgr();
			PopupWindow pw = m_pQSParam.getViewManager().getCloudCandWin();
			// An open cloud window hides in temp modes 2 and 3, and shows with a fresh uncached
			// request in mode 1.
			if (pw != null && pw.isShowing()) {
				if (engineState == 3
						|| engineState == 2) {
					cloudCandMgr.setInVisible(true, 2);
				} else if (engineState == 1) {
					cloudCandMgr.setInVisible(false, 2);
					toSetCloudPinyin(true);
				}
				if (cloudCandMgr.isExtend()) {
					m_pQSParam.getViewManager().updateCloudCandidate();
				}
			}
			viewManager.setUpdateLaterFlag(false);
		}
	}

	
	public void changeKeyboardSize(int width, int height)
	{
		// Resizes with the keyboard view's current width and the given height, then drops cached
		// toolboards and refreshes the expression board.
		m_pInputMgr.resize(this.m_pQSParam.getViewManager().getKeyboardView().getWidth(), height);
		ToolboardManager.clearBoardCache();
		this.m_pQSParam.getExpressionManager().freshBoard();
	}

	
	// Returns true if the zip archive holds two entries with the same name.
	Boolean checkLeak(String t_dexPath)
	{
		// Entries are read in order and their names stored; put returns the earlier entry on a
		// repeat. Example: entries a, b, a stop at the third with true. Any exception ends the
		// scan and returns what was found so far.
		String filePath = t_dexPath;
		LinkedHashMap install = new LinkedHashMap();
		Boolean wasInterupted = false;
		ZipInputStream zip = null;
		try
		{
			final InputStream raw = new FileInputStream(filePath);
			zip = new ZipInputStream(new BufferedInputStream(raw));
			while (true)
			{
				final ZipEntry e = zip.getNextEntry();
				if (e == null)
					break;
				if (install.put(e.getName(), e) != null)
				{
					wasInterupted = true;
					break;
				}
				zip.closeEntry();
			}
			zip.close();
			raw.close();
		}
		catch (Exception e)
		{
		}
		return wasInterupted;
	}

	
	public boolean checkAndPerformGesture()
	{
		String strTips = null;
		// Uses the handwriting command character: backspace, carriage return, 0x1e and space each
		// reset the engine through 1014/100, act on the editor and show a tip. Anything else
		// returns false with no change.
		char hwCommond = (char) m_pEngine.getIMContext().GetInfoContext().mHWCommond;
		switch(hwCommond)
		{
			case '\b':
				msgProc(1014, 100, 0);
				m_pPlatform.simulateKey(KeyEvent.KEYCODE_DEL, 0, 3);
				strTips = m_pQSParam.getContext().getString(2131166340);
				break;
			case '\r':
				msgProc(1014, 100, 0);
				m_pPlatform.simulateKey(KeyEvent.KEYCODE_ENTER, 0, 3);
				strTips = m_pQSParam.getContext().getString(2131166342);
				break;
			case '\u001e':
				msgProc(1014, 100, 0);
				m_pPlatform.deleteOneChar();
				strTips = m_pQSParam.getContext().getString(2131166341);
				break;
			case ' ':
				msgProc(1014, 100, 0);
				m_pPlatform.commitString(" ");
				mCommitedStr = " ";
				strTips = m_pQSParam.getContext().getString(2131166339);
				break;
			default:
				return false;
		}
		if (strTips != null)
		{
			Toast.makeText(m_pQSParam.getContext(), strTips, 50).show();
		}
		return true;
	}

	
	public void clear()
	{
		// Besides clearing composition and candidates, closes the symbol and common panels and the
		// balloon hint, stops long-press repeat and dismisses the options dialog.
		clearCompAndCand();
		m_pQSParam.getViewManager().hideSymbolWin();
		m_pQSParam.getViewManager().hideCommonPanelWin();
		m_pQSParam.getBalloonHintManager().hideBalloonHint();
		if (mCountDownTimer != null) 
		{
			mCountDownTimer.onStop();
			mCountDownTimer.setlongPress(null);
		}
		if (mOptionsDialog != null && mOptionsDialog.isShowing()) 
		{
			mOptionsDialog.dismiss();
			mOptionsDialog = null;
		}
	}

	
	public void clearCompAndCand()
	{
		// Order matters: compose text and candidate bars are emptied, then the engine reset lets
		// updateEngineState recompute the nibble from an empty engine, and finally the keyboard
		// gets ctrlProc 504 with 4.
		if (m_pComposeMgr != null && m_pComposeMgr.getActiveCompose() != null)
		{
			String composeText = m_pComposeMgr.getActiveCompose().getComposeText();
			if (composeText != null && composeText.length() > 0) 
			{
				m_pComposeMgr.getActiveCompose().setComposeInfo("", 0L, 0L);
			}
		}
		
		if (m_pQSParam != null && m_pQSParam.getViewManager()!= null)
		{	
			m_pQSParam.getViewManager().hideCompWin();
			
			// Bars are touched only when they hold items; bar 0 is redrawn, expanded bar 4 hidden,
			// and the punctuation bar restored.
			if (m_pCand1 != null) 
			{
				int nItemCount = m_pCand1.getCurCandItemCount();
				if (nItemCount > 0) 
				{
					m_pCand1.clearData();
					if(m_pCand1.getCandId() == 0){
						m_pQSParam.getViewManager().updateCandidate(m_pCand1);
					}else if(m_pCand1.getCandId() == 4){
						m_pQSParam.getViewManager().hideCandWin();
					}
					if (m_punctuationCand != null && m_pKeyboard != null) {
						QSCtrl top = m_pKeyboard.findChildByName("keyboard_top_line");
						QSCtrl bottom = m_pKeyboard.findChildByName("keyboard_bottom_line");
						m_pQSParam.getViewManager().fillLeftCand2Default(m_punctuationCand, top, bottom);
					}
				}
			}
		}
		
		
		if (m_pEngine != null) 
		{
			m_pEngine.reset();
			updateEngineState();
		}
		
		if (m_pKeyboard != null)
		{
			m_pKeyboard.ctrlProc(0, 504, 4, 0);
		}
	}

	
	public void cancelCloudPinyin()
	{
		// Resets the tip id, cancels the request and its timer; nothing happens when no request
		// object exists.
		if (mCloudPinyinBase != null) 
		{
			mCloudPinyinBase.updateOriginalTipId();
			mCloudPinyinBase.cancel();
			if (mCloudPinyinBase.myTimer != null) 
			{
				mCloudPinyinBase.myTimer.cancel();
			}
		}
	
	}

	
	public void autoCapitalUpper()
	{
		// Runs only on English QWERTY with auto-capital on and scene 4; elsewhere the first bar's
		// auto-capital and cap-character flags are cleared.
		if(mConfigSetting.getAutoCapitcalUpper() && m_pKeyboard != null && 
			m_pKeyboard.getMethodId() == 14 && 
			(m_pKeyboard.getCategory() & 2) != 0 &&
			4 == TextCorrectUtil.getKeyboardScene(m_pCurEditorInfo,this.m_pQSParam))
		{
				// In engine state 1 (bit 1) both flags are reset before the editor type chooses
				// new ones.
				if((m_nCurState & 1) != 0){
					if (m_pCand1 != null) 
					{
						m_pCand1.setAutoCapital(false);
					}
					if (m_pCand1 != null) 
					{
						m_pCand1.setCapCharacters(false);
					}
				}
				// Sentence-capitalising editors: temporary caps (0x20) after a sentence end with
				// auto-capital marked, else lowercase, skipped under caps lock 128. Cap-character
				// editors go to caps lock unless the nibble is 64. Cap-word editors act like
				// sentences at a word end.
				if (TextCorrectUtil.isNormalKeyboard(m_pCurEditorInfo))
				{
					if (m_nCurState == 0 || (m_nCurState & 0xf0) != 128)
					{
						if (TextCorrectUtil.isSentenceEnd(m_pPlatform))
						{
							updateShiftState(0x00000020,true);
							if (m_pCand1 != null) 
							{
								m_pCand1.setAutoCapital(true);
							}
						}
						else
						{
							updateShiftState(0x00000010,true);
						}
					}
				}
				else if(TextCorrectUtil.isCapCharacters(m_pCurEditorInfo))
				{
					if(m_nCurState == 0 || (m_nCurState & 0xf0) != 64)
					{
						updateShiftState(128,true);
						if (m_pCand1 != null) 
						{
							m_pCand1.setCapCharacters(true);
						}
					}

				}
				else if(TextCorrectUtil.isCapWords(m_pCurEditorInfo))
				{
					if (m_nCurState == 0 || (m_nCurState & 0xf0) != 128) {
						if (TextCorrectUtil.isWordEnd(m_pPlatform))
						{
							updateShiftState(0x00000020,true);
							if (m_pCand1 != null) 
							{
								m_pCand1.setAutoCapital(true);
							}
						}
						else
						{
							updateShiftState(0x00000010,true);
						}
					}
				}
		}
		else
		{
			if (m_pCand1 != null) 
			{
				m_pCand1.setAutoCapital(false);
			}
			if (m_pCand1 != null) 
			{
				m_pCand1.setCapCharacters(false);
			}
		}
	}

	
	public int convertEngineState(int engState)
	{
		// Maps an engine state id to the 1/2/4 encoding: 1 gives 1, or 4 when a contact leads the
		// candidates; 2 and 10 give 2; all else 4.
		int status = 4;
	
		switch (engState)
		{
			case 1:
				if (isContactInFirstPos())
				{
					status = 4;
				}
				else
				{
					status = 1;
				}
				break;
	
			case 2:
			case 10:
				status = 2;
				break;
	
			default:
				break;
		}
		return status;
	}

	
	public IQSKeyboard getActiveKeyboard()
	{
		return m_pKeyboard;
	}

	
	public boolean getIsDigitMethod(){
		return isDigitMethod;
	}


	public IQSKeyboard getLastMainKeyboard(){
		// Pops, so each call removes the returned keyboard from the back-stack; null when empty.
		if(mStackKeyboard.size() <= 0){
			return null;
		}
		IQSKeyboard lastKeyboard = (IQSKeyboard) mStackKeyboard.pop();
		return lastKeyboard;
	}

	
	public boolean init(IQSParam rm, IQSNotify msghandler, IMContext context, int methedId, int categoryInfo){
		// A null param leaves only the platform thread and commit queue set and returns false;
		// otherwise managers, views and timer are wired and true is returned.
		m_pQSParam = rm;

		// The QSPlatform instance is created on a separate thread.
		new Thread(new DeLayInit()).start(); 
		
		m_pCustomMsgHandler = msghandler;
		mCommitStrCountQueue = new LinkedList();
		
		if(m_pQSParam != null){
			m_pPlatform = m_pQSParam.getPlatform();
			m_pKeyboardMgr = m_pQSParam.getKeyboardMgr();
			m_pCandMgr = m_pQSParam.getAssemblyCtrlMgr();
			m_pEngineMgr = m_pQSParam.getEngineMgr();
			
			// Default active method 3 until a keyboard switch sets one.
			mActivityInputMethodId = 3;
			
			int timeInterval = 400;
			if (Build.VERSION.SDK_INT >= 14) {
				timeInterval = m_pQSParam.getAccessibilityProviderManager().getTimeSet();
			}
			if (mCountDownTimer == null) 
			{
				mCountDownTimer = new QSKeyCountDownTimer(timeInterval, timeInterval,null);
			}
			m_pComposeMgr = m_pQSParam.getComposeMgr();
			mConfigSetting = ConfigSetting.getInstance();
			
			mHWHanlder = new QSHWHandler(m_pQSParam);
			hwView = (HalfHWView)m_pQSParam.getViewManager().getHWView();
			hwView.setListener(mHWHanlder);
			hwView.setParams(m_pQSParam);
			m_pQSParam.getCloudCandMgr().init(m_pQSParam);
			fullHWView = (FullHWView)m_pQSParam.getViewManager().getFullHWView();
			fullHWView.setListener(mHWHanlder);
			fullHWView.setParams(m_pQSParam);

			mQLog = DebugLogger.getInstance();
			
				// Starts in lowercase (0x10).
				m_nCurState |= 0x10;
			
			initAsyncInput();
			
			// Preloads symbol keyboard 1000 for the current orientation.
			m_pKeyboardMgr.getKeyboardItem(1000, 0x10 | m_pPlatform.getScreenOrientation(), 0);
			return true;
		}
		
		return false;
	}

	
	public boolean isCloudPinyinOn() {
		m_pPlatform.getService();
		// Cloud pinyin applies when bar 0 or 4 is active, the network type is usable and the
		// keyboard is method 2 or 31; false with no bar.
		boolean cloudPYApplicable = false;
		if (m_pCand1 != null)
		{
			boolean bCloudEnable = m_pQSParam.getCloudCandMgr().checkNetworkTypeAvaliable();
			cloudPYApplicable = (m_pCand1.getCandId() == 0
					|| m_pCand1.getCandId() == 4)
					&& bCloudEnable
					&& (m_pKeyboard.getMethodId() == 2 || m_pKeyboard.getMethodId() == 31);
		}

		return cloudPYApplicable;
	}


	public boolean isCurrentKeyboardPassword()
	{
		// Text class with password or visible-password variation; a null editor, number passwords
		// and web passwords give false.
		boolean isPassword = false;
		if(m_pCurEditorInfo != null){
			int inputType = m_pCurEditorInfo.inputType & InputType.TYPE_MASK_CLASS;
			int inputVariation = m_pCurEditorInfo.inputType & InputType.TYPE_MASK_VARIATION;
			if(inputType == InputType.TYPE_CLASS_TEXT){
				if (inputVariation == InputType.TYPE_TEXT_VARIATION_PASSWORD || inputVariation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
					isPassword = true;
				}
			}
		}
		return isPassword;
	}


	private class DeLayInit implements Runnable
	{
		@Override
		public void run()
		{
			QSPlatform.getInstance(QSInputMethodService.mService);
		}
		
	}

	
	@Override
	public int msgProc(int msg, Object wParam, Object lParam) {
		// runResult defaults to 1; cases that set 0 report the message as not handled or failed.
		int runResult = 1;
		if (mIsHacked) {
			return runResult;
		}
		// messages arriving while the handwriting timer runs are queued
		if(m_pKeyboard!=null && hwView!=null && m_pKeyboard.getMethodId()==30 && hwView.isHWTimerRunning()) {
			queue.add(new KeyMessage(this, msg, wParam, lParam));
			return runResult;
		}
		switch (msg) {
		// Skin refresh: drops cached boards, panels, drawables and the punctuation bar so they
		// rebuild, then refreshes adjust and one-hand views.
		case 32: {
			// keyboard refresh
			ToolboardManager.clearBoardCache();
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
		// Key down: arms switch-key long press outside temp mode 2 (no engine counts as 1), stops
		// repeat, prepares the balloon hint, starts repeat, plays the sound and informs voice and
		// slider.
		case 1000: {
			// key down
			int commitString = ((QSCtrl) wParam).getCommitString(1);
			String strCharDown = m_pQSParam.getPoolMgr()
			.getStringPool().getStringPtr(commitString);
			if ("\\key_quickface".equals(strCharDown)) {
				m_pQSParam.getViewManager().hideCloudWin();
			}
			if ((m_pEngine == null ? (short) 1 : m_pEngine.getIMContext().GetInfoContext().mTempMode) != 2
					&& ("\\switch_previous_chinese".equals(strCharDown)
							|| "\\method_qwerty_english".equals(strCharDown))) {
				mSwitchCtrl = (QSCtrl) wParam;
				checkLongPress();
			}
			stopCountDownTimer();
			mHasProcessLongPress = false;
			QSCtrl ctrl = (QSCtrl) wParam;
			mDownCtrl = ctrl;
			if (m_pQSParam.getMouseManager()!=null) {
				m_pQSParam.getMouseManager().getMouseCount();
			}
			IQSBalloonHintManager balloonHintManager = m_pQSParam
					.getBalloonHintManager();
			
			balloonHintManager.prepareData(m_pKeyboard.getMethodId(),
					m_pKeyboard.getCategory(), ctrl, getShiftState());
			boolean bPinyinItem = ((m_pKeyboard.getCategory() & 2) != 0);

			if (bPinyinItem) {
				balloonHintManager.down(((QSPoint) lParam), ctrl, true,
						ConfigSetting.getInstance().getBallonHint());
			} else if(m_pKeyboard.getMethodId()!=34) {
				balloonHintManager.down(((QSPoint) lParam), ctrl, true, false);
			}
			processLongPress(msg, ctrl);
			// 键盘声音
			playKeySound((QSCtrl) wParam);
			VoiceLongManager.getInstance(m_pQSParam).down(ctrl,
			(QSPoint) lParam);
			KeyBoardSlider.getInstance(m_pQSParam).down(ctrl, (QSPoint) lParam);
			
			if (m_pEngine != null && m_pEngine.getIMContext().GetComp() != null){
				String comp = m_pEngine.getIMContext().GetComp().mCompBuffer;
				// Quick-face down with no composition arms the expression board for key up.
				if("\\key_quickface".equals(strCharDown)
						&& (TextUtils.isEmpty(comp) || (TextUtils.isEmpty(comp) && (m_pCand1!=null&&m_pCand1.getCurCandItemCount()>0)))) {
					isOpenExpYanBoard= true;
				}
			}
			break;
		}
		// Key up: while a key-symbol balloon long press moved, only that balloon handles it.
		// Otherwise switch clicks are logged unless a long press happened, and quick-face opens
		// board 13 when armed and no balloon shows.
		case 1001: {
			// key up
			if(isLongPress && m_pQSParam.getKSBalloonHint().isMoved()){
				m_pQSParam.getKSBalloonHint().up();
				break;
			}
			int commitString = ((QSCtrl) wParam)
					.getCommitString(1);
			String strCharDown = m_pQSParam.getPoolMgr().getStringPool()
			.getStringPtr(commitString);
			
			if(mLongPressTimer!=null) {
				mLongPressTimer.cancel();
			}
			
			if (strCharDown != null && !isLongPress
					&& ("\\switch_previous_chinese".equals(strCharDown)
							||"\\method_qwerty_english".equals(strCharDown))){
				DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_CLICK);
				
				if (ToolboardConst.isDefaultSkin) {
					DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_QICON_CLICK);
				}
			}
			if("\\key_quickface".equals(strCharDown)){
				if(!m_pQSParam.getBalloonHintManager().isBalloonHintShow() && isOpenExpYanBoard)
				{
					ConfigSetting.getInstance().setExpCurrentBoardID(1);
					ConfigSetting.getInstance().commit(1);
					DataLogger.getInstance().log(DataLogger.ZERO_KEY_TO_EXPRESSION_CLICK);
					m_pQSParam.getViewManager().getToolbarView().getToolboardManager().openToolBoard(13);
				}
			}

			m_pQSParam.getBalloonHintManager().up(
					((QSPoint) lParam), ((QSCtrl) wParam));
			if (wParam instanceof QSCtrl) {
				processLongPress(msg, (QSCtrl) wParam);
			}
			VoiceLongManager.getInstance(m_pQSParam).up();
			KeyBoardSlider.getInstance(m_pQSParam).up((QSCtrl) wParam, (QSPoint) lParam);
			break;
		}
		// Click: ignored during a key-symbol long press; after a balloon long press, the control
		// string runs only if the balloon is no longer up.
		case 1002: {
			// key clicked
			IQSBalloonHintManager balloonHintManager2 = m_pQSParam
					.getBalloonHintManager();
			try {
				if (!isLongPress) {
					if (!mHasProcessLongPress) {
						processCtrlStringMsg((QSCtrl) wParam);
					} else {
						if (mHasProcessLongPress
								&& !balloonHintManager2.isBalloonUp()) {
							processCtrlStringMsg((QSCtrl) wParam);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			VoiceLongManager.getInstance(m_pQSParam).up();
			break;
		}
		// Slide messages carry commit-string slot 16, 256, 4096 or 65536 and are ignored once a
		// long press was handled.
		case 1003:
			if (mHasProcessLongPress == false) {
				processSlideString(
						m_pQSParam.getPoolMgr().getStringPool()
								.getStringPtr(
										((QSCtrl) wParam)
												.getCommitString(16)),
						16);
			}
			break;
		case 1004:
			if (mHasProcessLongPress == false) {
				processSlideString(
						m_pQSParam.getPoolMgr().getStringPool()
								.getStringPtr(
										((QSCtrl) wParam)
												.getCommitString(256)),
						256);
			}
			break;
		case 1005: {
			if (mHasProcessLongPress == false) {
				// Slot 4096 needs digit hints on, an integer string, or a non-QWERTY keyboard;
				// slot 65536 needs digit hints or non-QWERTY.
				if (ConfigSetting.getInstance().getDigitTagHint()
						|| QStringUtil
								.isInteger(m_pQSParam
										.getPoolMgr()
										.getStringPool()
										.getStringPtr(
												((QSCtrl) wParam)
														.getCommitString(4096)))
						|| (m_pKeyboard.getCategory() & 2) == 0) {
					processSlideString(
							m_pQSParam.getPoolMgr().getStringPool()
									.getStringPtr(
											((QSCtrl) wParam)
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
											((QSCtrl) wParam)
													.getCommitString(65536)),
							65536);
				}
			}
			break;
		// Soft switch: wParam method, lParam category. One-hand and expression layouts are told
		// first; on success scenes and auto-capital are re-evaluated. Either way the nibble
		// becomes 1 and the hardware-keyboard flag clears.
		case 1011: {
			// switch soft keyboard
			if (isLongPress) {
				isLongPress = false;
			}
			boolean isEdit = m_pKeyboard != null;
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
		// Commits text directly, without the engine.
		case 1012:
			m_pPlatform.commitString((String) wParam);
			DaBaiGouLogger.getInstance().recordPkLog((String) wParam);
			break;
		// Function codes: the result is 0 on every path, even when the function ran.
		case 1013: {
			try {
				processFunction((Integer) wParam, lParam);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			runResult = 0;
		}
			break;
		// Engine event: the result is 1 when processEngine reported output.
		case 1014:
			runResult = processEngineMsg((Integer) wParam, lParam);
			break;
		// Hardware key: 1 when processHardKeyMsg keeps the key, 0 when the system should get it; a
		// NullPointerException leaves 1.
		case 1015: {
			// hardware key event
			QSEventParam eventParam = (QSEventParam)wParam;
			try{
				if (processHardKeyMsg(eventParam.nKey, (KeyEvent) eventParam.wParam,(Boolean) lParam)) {
					runResult = 1;
				} else {
					runResult = 0;
				}
			} catch(NullPointerException ex) {				
			}
			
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
				int commitStr = ((QSCtrl) wParam).getCommitString(16);
				String strCharDown = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(commitStr);
				
				if(m_pKeyboard.getMethodId() != 34 && !KeyBoardSlider.getInstance(m_pQSParam).isSlideMode()){
					m_pQSParam.getBalloonHintManager().move((QSPoint) lParam);
				}
				VoiceLongManager.getInstance(m_pQSParam).move((QSPoint) lParam);
				if(wParam instanceof QSCtrl){
					processLongPress(msg, (QSCtrl) wParam);
				}
				if((m_pKeyboard.getMethodId() != 30) && (m_pKeyboard.getMethodId() != 34)){
					KeyBoardSlider.getInstance(m_pQSParam).move((QSCtrl) wParam, (QSPoint) lParam);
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
			m_pQSParam.getKSBalloonHint().move((new Point(((QSPoint) lParam).x,((QSPoint) lParam).y)),0);
			break;
		}
		// Hardware keyboard switch, then the view manager marks the hardware keyboard active.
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
		// English mark with forced spacing, which skips engine association.
		case 1022: {
			processEnglishSymbol((String) wParam, false, true);
			break;
		}
		// Balloon selection: English goes straight to processEnglishSymbol. Elsewhere composing
		// commits the focused candidate first, dropped on methods 5 and 2 with an incomplete
		// match; then the composition clears and the key runs.
		case 5020: {
			// balloon dismissed with a selected string
			String s = (String) wParam;
			if (m_pKeyboard.getMethodId() == 14) {
				processEnglishSymbol(s, false, false);
				break;
			}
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
		// 5021 marks a long press handled; 5022 clears it once the balloon is up.
		case 5021:
			mHasProcessLongPress = true;
			break;
		case 5022:
			if (m_pQSParam.getBalloonHintManager().isBalloonUp()) {
				mHasProcessLongPress = false;
			}
			break;
		// Long-press repeat step: the key runs again through processCtrlStringMsg with its sound.
		case 5030:
			mHasProcessLongPress = true;
			if (wParam instanceof QSButtonCtrl) {
				playKeySound((QSCtrl) wParam);
				processCtrlStringMsg((QSCtrl) wParam);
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
			// Screen change, then scenes are re-evaluated; the result is 0 when no keyboard fits.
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
			if((m_nCurState & 4) != 0){		
				if(mConfigSetting.getAssnSpaceSel()){
					processCtrlStringMsg((QSCtrl) wParam);
				}
				processFunction(12, null);
				DataLogger.getInstance().log(DataLogger.VOICE_LONG_PRESS_SPACE);
				instance.openVoiceWindow();
			}else if((m_nCurState & 1) == 0){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if(m_pQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()){
						break;
					}
				}
				if((m_pKeyboard.getMethodId() != 30) && (m_pKeyboard.getMethodId() != 34)){
					if((m_pKeyboard.getMethodId() == 5) && (m_pCand1.checkCandMatchComplete() != -1) ){
						processCtrlStringMsg((QSCtrl) wParam);
						processFunction(12, null);
					}else{
						processCtrlStringMsg((QSCtrl) wParam);
					}
				}
				if(m_pKeyboard.getMethodId() != 5)processFunction(12, null);
			}else if((m_nCurState & 2) == 0){
				DataLogger.getInstance().log(DataLogger.VOICE_LONG_PRESS_SPACE);
				instance.openVoiceWindow();
			}
		}
		break;
		// Cancels the switch-key long-press timer before it fires.
		case 5036:
			if (mLongPressTimer != null) {
				mLongPressTimer.cancel();
			}
			break;
		case 5037:{
			// Ends the key-symbol long press, so clicks and moves run normally again.
			isLongPress = false;
		}	
		break;
		case 5100: {
			m_pQSParam.getOneHandManager().init();
		}
			break;
		// Drops pending expression and easter marks without clearing the composition.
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
		// Cloud commit: the cached cloud word for key buffer wParam is added to the user
		// dictionary and context and becomes mCommitedStr; the composition clears and the cloud
		// flag drops.
		case 6000: {
			// cloud pinyin candidate committed
			List<pinyinStruct> lst = null;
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
			// lParam "add" appends wParam to mCommitedStr; any other lParam replaces it.
			if((lParam != null) && "add".equals((String) lParam)){
				mCommitedStr += ((String)wParam);
			}else{
				mCommitedStr = (String)wParam;
			}			
			break;
		case 6003:
			// Forgets the last commit and re-enables handwriting continuous joining.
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
			QSCtrl downCtrl = (QSCtrl)lParam;
			clearCompAndCand();
			QSShowContactInfoLongPress showContactInfoLongPress = (QSShowContactInfoLongPress) m_pQSParam.getLongPressMgr().getShowContactInfoLongPress();
			showContactInfoLongPress.setmCtrl(downCtrl);
			showContactInfoLongPress.setIncludeName(false);
			showContactInfoLongPress.doExecute();
			break;
		}
		case 6006: {
			// switch to the common symbol keyboard
			QSKeyConverter$KeyTypeValue value = m_pQSParam
					.getKeyConverter().convertToKey("\\switch_symbol_\u5e38\u7528");
			switchKeyboardByKind(value.value, value.value2);
			break;
		}
		default:
			break;
		}

		return runResult;
	}

    
    /**
     * Keeps inline composition in step with cursor moves; event is the signed move compared with
     * commit and delete lengths.
     */
    public void onCursorMove(int event)
    {	
    	// 光标移动后按需清除编码与候选
    	if(m_pKeyboard != null && 
    			(m_pKeyboard.getMethodId() == 14
    			 && (m_pKeyboard.getCategory() & 2) != 0 || 
    			 m_pKeyboard.getMethodId() == 26) && !mCountDownTimer.isLongPressHold() 
    			&& !m_pQSParam.getViewManager().isSymbolWinShow())
    	{
    		// Positive moves consume one queued own-commit entry whatever the size; with none
    		// queued, the composition clears unless the scene is 1. Negative moves clear unless
    		// they equal the last auto-delete.
    		if(event > 0)
    		{
    			if (mCommitStrCountQueue.size() > 0)
				{
					mCommitStrCountQueue.poll();
				}
				else
				{
					if (TextCorrectUtil.getKeyboardScene(m_pCurEditorInfo, m_pQSParam) != 1) {
						clearCompAndCand();
					}
				}
				mAutoLeftDeleteLength = 0;
    		}
    		else
    		{
    			if((-event) != mAutoLeftDeleteLength)
    			    clearCompAndCand();
    			else {
    				mAutoLeftDeleteLength = 0;
    			}
    		}
    		mCommitStrCount = 0;
    	}
    	
    	// Handwriting: a move other than the last commit length resets that length and clears a
    	// composition (bit 2) unless the full-screen face was committed.
    	if((m_pKeyboard != null && 
    			(m_pKeyboard.getMethodId() == 30
    			|| m_pKeyboard.getMethodId() == 34)
    			&& (mHwCommitLength <= 0 || mHwCommitLength != event)))
    	{
    		mHwCommitLength = 0;    		
    		if((m_nCurState & 2) != 0 && !isFullHwFace)
    	        clearCompAndCand();
    		
    	}
    	// A pending easter mark also clears on unmatched moves outside composing; auto-capital is
    	// re-evaluated last.
    	if(m_pCand1 != null && m_pCand1.isClickEasterTextIQCtrl() && 
    			(mHwCommitLength <= 0 || mHwCommitLength != event)&& (m_nCurState & 2) == 0)
    		clearCompAndCand();
    	autoCapitalUpper();
    	
    }
	
    
    // 控件发送的消息处理
    
    public void processCtrlStringMsg(QSCtrl ctrl)
    {
        // get key string
        int nPtr = ctrl.getCommitString(1);
        
        // The commit string read here drives every branch below.
        String strBuff = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(nPtr);
        DataLogger.getInstance().log(DataLogger.KEY_ALL_CLICK_COUNT);
        
        //搜狗分析
        if(m_pEngine != null){
        	String compbuffer = m_pEngine.getIMContext().GetComp().mCompBuffer;//编码缓冲
        	if("\\key_backspace".equals(strBuff) && !DaBaiGouLogger.isSegementStart && !TextUtils.isEmpty(compbuffer) && !TextUtils.isEmpty(strBuff)){
        		DaBaiGouLogger.getInstance().putEditBaseSpaceLog(compbuffer+"#");
        		DaBaiGouLogger.isSegementStart = true;
        	}
        	if(!"\\key_backspace".equals(strBuff) && DaBaiGouLogger.isSegementStart ){
        		DaBaiGouLogger.getInstance().putEditBaseSpaceLog(compbuffer+"#");
        		DaBaiGouLogger.isSegementStart = false;
        	}
        	if(TextUtils.isEmpty(compbuffer) && !"\\key_backspace".equals(strBuff) && m_pCand1 != null && m_pCand1.getCurCandItemCount() > 0){
        		DaBaiGouLogger.getInstance().recordPkLog("asso_retype");
        	}
        }
        
        // Full and half handwriting keys switch keyboards unless accessibility is on.
        if (strBuff.equals("\\key_fullscreen"))
        {
        	// 判断辅助功能是否开启，开启则不显示全屏手写
        	if (Build.VERSION.SDK_INT >= 14 && m_pQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()) {
				return;
			}
        	m_pQSParam.getViewManager().setFullHWWinAlive(true);
			msgProc(1011, 34, m_pQSParam.getPlatform().getScreenOrientation() | 0x10);
	        m_pQSParam.getViewManager().updateFullHWin();
        	DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_HW_HALF_AND_FULL);
        }
        else if(strBuff.equals("\\key_halfscreen"))
        {
        	// 判断辅助功能是否开启，开启则不显示全屏手写
        	if (Build.VERSION.SDK_INT >= 14 && m_pQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()) {
				return;
			}        	
        	m_pQSParam.getViewManager().setFullHWWinAlive(false);
        	// 隐藏全屏手写
        	m_pQSParam.getViewManager().hideFullHWWin();
        	msgProc(1011, 30, m_pQSParam.getPlatform().getScreenOrientation() | 0x10);
        	DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_HW_HALF_AND_FULL);
        }
        
        processCtrlStringMsgBtn(strBuff);
		TimeLoger.getInstance().setCommit(strBuff);
        // An empty string on the s_a_switchEn control acts as the English switch.
        if(TextUtils.isEmpty(strBuff))
        {
        	int nPtrName = ctrl.getNameStrId();
        	String strName = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(nPtrName);
        	if("s_a_switchEn".equals(strName))
        		strBuff = "\\method_qwerty_english";
        	else 
        		strBuff="";
        }
        
        QSKeyConverter$KeyTypeValue ktv;
        
        // On number layouts or full-screen handwriting, quick-symbol clears option flag
        // 0x00200000, and quick-face sets it and clears extended bit 4.
        if(m_pEngine != null && ((m_pKeyboard.getCategory() & 1) != 0 || m_pKeyboard.getMethodId() == 34)){
        	if(strBuff.equals("\\key_quicksymbol")){
        		IMOption option = m_pEngine.getOption();
        		if(((option.mFlag)&0x00200000) == 0x00200000){
        			option.mFlag = option.mFlag&(~0x00200000);
        			m_pEngine.setOption(option);
        		}
        	}else if(strBuff.equals("\\key_quickface")){
        		if(m_pKeyboard.getMethodId() == 34){
        			isHwExecute = false;
        			mCommitedStr = "";
    			}
        		
        		IMOption option = m_pEngine.getOption();
        		if(((option.mFlag)&0x00200000) != 0x00200000){
        			option.mFlag = option.mFlag|(0x00200000);
        			option.mFlagEx &= ~0x00000004;
        			m_pEngine.setOption(option);
        		}
        		
        	}
        }
        
        
        // Key converter types: 1 engine key or function, 2 keyboard by kind, 3 soft switch, 4
        // text; others do nothing.
        ktv = m_pQSParam.getKeyConverter().convertToKey(strBuff);
        switch (ktv.type)
        {
            case 1:
            {
            	// Type 1: the skin value mapped by skinVkToEngineVk; 0 skips the engine.
            	int engineKeyId = skinVkToEngineVk(ktv.value);
            	boolean nIsHandled = false;
            	short stateId = -1;
                if (m_pEngine != null && engineKeyId != 0)
                {
                    QSEventParam evtParam = new QSEventParam();
                    evtParam.nEvent = 2;
                    evtParam.nKey = engineKeyId;
                    // 164 becomes selection key 165 of the focused candidate; 166 selects the
                    // focused one; 145 and 4107 become key 145 with 2 or 1.
                    if(engineKeyId == 164)
                    {
                    	evtParam.nKey = 165;
                    	evtParam.wParam = m_pCand1.getFocusCandItemId();
                    	evtParam.lParam = 2;
                    }
                    else if(engineKeyId == 166)
                    {
                    	evtParam.wParam = m_pCand1.getFocusCandItemId();
                    	evtParam.lParam = 2;
                    }else if(engineKeyId == 145)
                    {
                    	evtParam.wParam = 2;
                    	evtParam.lParam = 0;
                    }else if(engineKeyId == 4107)
                    {
                    	evtParam.nKey = 145;
                    	evtParam.wParam = 1;
                    	evtParam.lParam = 0;
                    }else{
                    	evtParam.wParam = 0;
                    	evtParam.lParam = 0;
                    }
                    
                    // Space: a leading contact candidate records its name for commit; with the
                    // cursor at the start, code text or a pending expression is committed or
                    // marked; easter items are marked, sent or dropped.
                    if(ktv.value == 0x0020)//空格键
                	{
                		if (m_pCand1.cacheCandItemList.size() > 0) {
                    		IMCandItem candItem = (IMCandItem) m_pCand1.cacheCandItemList.get(0);
                    		if ((candItem.mPhraseInfo & 0x10) != 0) {
                    			QSCandCtrl.commitContactName = candItem.mExtendBuffer;
                    			QSCandCtrl.isContactWordsCommit = true;
                    		}
                    		String commitCand = candItem.mCandBuffer;
                			IQSEngine engine = m_pQSParam.getEngineMgr()
            						.getCurrentEngine();
            				boolean curor = engine.getIMContext() != null
            						&& engine.getIMContext().GetComp() != null
            						&& engine.getIMContext().GetComp().mSelCaret == 0;
                			if (curor && (ExpDataUtil.isCodeText(commitCand) || m_pCand1.isClickExpTextIQCtrl() || m_pCand1.isClickExpCodeIQCtrl())) {
								if (m_pCand1.isClickExpTextIQCtrl() || m_pCand1.isClickExpCodeIQCtrl()) {
									DataLogger.getInstance().log(DataLogger.ASSOCIATE_EMOJI_CLICK);
									m_pCand1.setClickExpTextIQCtrl(false, null);
									m_pCand1.setClickExpCodeIQCtrl(true);
									String expStrCode = m_pCand1.getClickExpContent();
									m_pQSParam.getExpressionManager().expEmojiCommit(expStrCode);
									if (m_pEngine != null) {
										m_pEngine.reset();
										updateEngineState();
									}
									m_pCand1.loadCandData();
            						msgProc(1019, 255, 0);
									msgProc(1018, 255, 0);
            						break;
								} else {
									m_pCand1.setClickExpTextIQCtrl(true, commitCand);
									m_pCand1.setClickExpCodeIQCtrl(false);
								}
							} else if (m_pCand1.isClickExpCodeIQCtrl() || m_pCand1.isClickExpTextIQCtrl()) {
								m_pCand1.setClickExpTextIQCtrl(false, null);
								m_pCand1.setClickExpCodeIQCtrl(false);
							}
                			if (EasterManager.getInstance().hasItem(commitCand)) {
                				m_pCand1.setClickEasterTextIQCtrl(true, commitCand);
							} else if (m_pCand1.isClickEasterTextIQCtrl() && mConfigSetting.getAssnSpaceSel()) {
								String easterContent = m_pCand1.getClickEasterContent();
								String easterInputStr = m_pCand1.getClickEasterContentAss();
								m_pCand1.setClickEasterTextIQCtrl(false, easterContent);
								EasterManager.getInstance().sendEmoji(easterContent, easterInputStr);
								m_pCand1.setClickEasterTextIQCtrl(false, null);
								clearCompAndCand();
							} else if (m_pCand1.isClickEasterTextIQCtrl()) {
								m_pCand1.setClickEasterTextIQCtrl(false, null);
							}                			
    				}
                	}
                    
                    // Backspace drops expression marks when the cursor is not at the start, and
                    // easter marks in states 2 or 4.
                    if(ktv.value == 0x0008)
                    {
                    	IQSEngine engine = m_pQSParam.getEngineMgr()
        						.getCurrentEngine();
        				boolean curor = engine.getIMContext() != null
        						&& engine.getIMContext().GetComp() != null
        						&& engine.getIMContext().GetComp().mSelCaret == 0;
        				if (!curor) {
        					if (m_pCand1.isClickExpCodeIQCtrl() || m_pCand1.isClickExpTextIQCtrl()) {
        						m_pCand1.setClickExpTextIQCtrl(false, null);
        						m_pCand1.setClickExpCodeIQCtrl(false);
        					}
        				}
        				
        				if ((m_nCurState & 4) != 0) {        				
                        	if (m_pCand1.isClickEasterTextIQCtrl()) {
        						m_pCand1.setClickEasterTextIQCtrl(false, null);
        					}
        				}
                        
                        if ((m_nCurState & 2) != 0) {        				
                        	if (m_pCand1.isClickEasterTextIQCtrl()) {
        						m_pCand1.setClickEasterTextIQCtrl(false, null);
        					}
        				}   
                    }
                    
                    if(m_pQSParam.getEngineMgr() != null && 
                    		m_pQSParam.getEngineMgr().getCurrentEngine() != null &&
                    		m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext() != null &&
                    		m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext().GetInfoContext() != null){
                    	stateId = m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext().GetInfoContext().mStateId;

                    }
                    // If the engine took the key, statistics are logged; a backspace in state 1
                    // with isStopDel stops repeat and ends here.
                    if (msgProc(1014, 2, evtParam) == 1)
                    {
                    	if(ktv.value == 0x0020)//空格键
                    	{
                    		DataLogger.getInstance().log(DataLogger.KEY_USE_SPACE_COMMIT_COUNT);
                    	}
                    	
                    	if(ktv.value == 0x000d)//回车键
                    	{
                    		DataLogger.getInstance().log(DataLogger.KEY_USE_ENTER_COMMIT_COUNT);
                    	}
                    	
                    	if(ktv.value == 0x0020 || ktv.value == 0x000d)//空格键  回车
                    	{
                    		if(m_pKeyboard.getMethodId() == 2
                    				&& (m_pKeyboard.getCategory() & 2) != 0)
	                    	{
	                    		DataLogger.getInstance().log(DataLogger.PY_QWERT_FIRST_CAND_COMMIT_COUNT);
	                    		
	                    		if(stateId != 5){
	                    		DataLogger.getInstance().log(DataLogger.PY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT);
	                    		DataLogger.getInstance().log(DataLogger.PY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT);
	                    		}
	                    	}
                    		else if(m_pKeyboard.getMethodId() == 2
                    				&& (m_pKeyboard.getCategory() & 1) != 0)
                    		{
                    			DataLogger.getInstance().log(DataLogger.PY_NUM_FIRST_CAND_COMMIT_COUNT);
                    			
                    			if(stateId != 5){
                    				DataLogger.getInstance().log(DataLogger.PY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT);
                    				DataLogger.getInstance().log(DataLogger.PY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT);
                    			}
                    		}
                    	}
                    	
                    	if(ktv.value == 0x0008)//删除键
                    	{
                    		//搜狗分析
                    		if(TextUtils.isEmpty(((QSSingleButtonCtrl)ctrl).getM_id())){//没有id则是删除键
                        		DaBaiGouLogger.getInstance().recordPkLog("asso_backspace");
                        	}else {//关闭按钮
                        		DaBaiGouLogger.getInstance().recordPkLog("asso_close");
                        	}
                    		if(m_pKeyboard.getMethodId() == 2
                    				&& (m_pKeyboard.getCategory() & 2) != 0)
                    		{
                    			DataLogger.getInstance().log(DataLogger.PY_QWERT_CAND_COMMIT_BACKSPACE_COUNT);
                    		}
                    		else if(m_pKeyboard.getMethodId() == 2
                    				&& (m_pKeyboard.getCategory() & 1) != 0)
                    		{
                    			DataLogger.getInstance().log(DataLogger.PY_NUM_CAND_COMMIT_BACKSPACE_COUNT);
                    		}
                    	}
                    	
                    	if(ktv.value == 0x000c)//清空键
                    	{
                    		if(m_pKeyboard.getMethodId() == 2
                    				&& (m_pKeyboard.getCategory() & 2) != 0)
                    		{
                    			DataLogger.getInstance().log(DataLogger.PY_QWERT_CLEAR_LEFT_SLIDE_COUNT);
                    		}
                    		else if(m_pKeyboard.getMethodId() == 2
                    				&& (m_pKeyboard.getCategory() & 1) != 0)
                    		{
                    			DataLogger.getInstance().log(DataLogger.PY_NUM_CLEAR_CLICK_COUNT);
                    		}
                    	}
                    	if(ktv.value == 0x0008 && m_pEngine != null && 
                    			m_pEngine.getIMContext().GetInfoContext().mStateId == 1&& isStopDel)
                    	{
							stopCountDownTimer();
                    		if(ktv.value == 0x0008)//删除键
                        	{
                        		if(m_pKeyboard.getMethodId() == 2
                        				&& (m_pKeyboard.getCategory() & 2) != 0)
                        		{
                        			DataLogger.getInstance().log(DataLogger.PY_QWERT_COMMIT_BACKSPACE_COUNT);
                        		}
                        		else if(m_pKeyboard.getMethodId() == 2
                        				&& (m_pKeyboard.getCategory() & 1) != 0)
                        		{
                        			DataLogger.getInstance().log(DataLogger.PY_NUM_COMMIT_BACKSPACE_COUNT);
                        		}
                        	}
                    		if(ktv.value == 0x0008 && m_pCand1 != null && (m_pCand1.isClickExpCodeIQCtrl() || m_pCand1.isClickExpTextIQCtrl()))
                    		{
                    			m_pCand1.setClickExpTextIQCtrl(false, null);
                    			m_pCand1.setClickExpCodeIQCtrl(false);
                    			clearCompAndCand();
                    		}
                    		
                    		break;
                    	}
                    	nIsHandled = true;
					}else
					{
                		nIsHandled = false;
                    }
                	// A backspace the engine ignored, with a contact first, just clears.
                	if(ktv.value == 0x0008 && !nIsHandled && isContactInFirstPos()) {
                		clearCompAndCand();
                    	nIsHandled = true;
                	}
                	if(m_pKeyboard.getMethodId() == 30 && ktv.value == 0x0008 && m_pEngine != null &&
                			m_pEngine.getIMContext().GetInfoContext().mStateId == 1 && isStopDel)
                	{
                		stopCountDownTimer();
                	}
                }
                else
                {
                    nIsHandled = false;
                }
				// Keys the engine did not take run as function codes through 1013.
				if (!nIsHandled && msgProc(1013, (int) ktv.value, 0) == 1
						&& ktv.value == 0x000c && m_pKeyboard.getMethodId() == 2
						&& (m_pKeyboard.getCategory() & 1) != 0) {
					DataLogger.getInstance().log(DataLogger.PY_NUM_CLEAR_CLICK_COUNT);
				}
				if (ktv.value == 0x0008) {
					if (m_pKeyboard.getMethodId() == 2
							&& (m_pKeyboard.getCategory() & 2) != 0) {
						DataLogger
								.getInstance()
								.log(DataLogger.PY_QWERT_COMMIT_BACKSPACE_COUNT);
					} else if (m_pKeyboard.getMethodId() == 2
							&& (m_pKeyboard.getCategory() & 1) != 0) {
						DataLogger
								.getInstance()
								.log(DataLogger.PY_NUM_COMMIT_BACKSPACE_COUNT);
					}
				}
               break;
            }

            // Type 2: switch keys while composing commit the focused candidate first. Returning
            // from the number layout to a number pinyin keyboard saves and restores engine input
            // around the switch so the composition survives.
            case 2:
            {
            	//搜狗日志
            	if(ktv.value==0x0006){
            		DaBaiGouLogger.getInstance().putSyllableFiltrate("\u7b26");
            	}
            	if(m_pEngine != null && strBuff.startsWith("\\switch_") 
                		&& (m_nCurState & 2) != 0)
                {
                	int type = m_pKeyboard.getMethodId();
                	
                	//数字键盘上切回前一种拼音键盘
                	if((m_pKeyboard.getCategory() & 1) != 0 && strBuff.startsWith("\\switch_previous_chinese"))
                	{
                		ConfigSetting config = ConfigSetting.getInstance();
						int lastSoftKeyboardPinyinMethodIdAndType = config
								.getLastSoftKeyboardPinyinMethodIdAndType();
						int methodId = (lastSoftKeyboardPinyinMethodIdAndType & 0xff00) >> 8;
						int categoryIndex = lastSoftKeyboardPinyinMethodIdAndType & 0xff;
						if (methodId == 2
								&& (categoryIndex & 1) != 0 ) {
                    		m_pEngine.GetInputData(0);
        					switchKeyboardByKind(ktv.value, ktv.value2);
        					m_pEngine.SetInputData(0);
        					updateEngineState();
        					updateData(255);
        					updateView(255);
                    		break;
                    	}
                	}
                	if (m_pCand1 != null) {
						if ((type == 5 || type == 2) && m_pCand1.checkCandMatchComplete() == -1) {
							break;
						}
						isCandClick = false;
						if (ktv.value == 0x0006) {
							if (m_pKeyboard.getMethodId() == 2
									&& (m_pKeyboard.getCategory() & 1) != 0) {
								DataLogger
										.getInstance()
										.log(DataLogger.PY_NUM_SYMBOL_FIRST_CAND_COMMIT_COUNT);
							} else if (m_pKeyboard.getMethodId() == 2
									&& (m_pKeyboard.getCategory() & 2) != 0) {
								DataLogger
										.getInstance()
										.log(DataLogger.PY_QWERT_SYMBOL_FIRST_CAND_COMMIT_COUNT);
							}
						}
						if (m_pKeyboard.getMethodId() != 30
								&& m_pKeyboard.getMethodId() != 34) {
							m_pCand1.simulateClickFocusCand();
						}
						clearCompAndCand();
						isCandClick = true;
					}
            	}
            	
            	if(m_pKeyboard.getMethodId() == 34 && m_pQSParam.getViewManager().isFullHWWinShow())
            		m_pQSParam.getViewManager().hideFullHWWin();
                if(ktv.value == 0x0006)
            	{
            		DataLogger.getInstance().log(DataLogger.FUN_KEY_SYMBOL_CLICK);
            	}
            	switchKeyboardByKind(ktv.value, ktv.value2);
            	break;
            }
            // Type 3: the English switch on pinyin while composing toggles engine modes (keys 158,
            // 156) instead of switching; with info flag 4 it may go to an English layout.
            // Otherwise the low 16 bits become the stored soft method type, e.g. 0x00010002 with
            // type 1 gives 0x00010001.
            case 3:
            {
            	if(strBuff.equals("\\method_qwerty_english"))
            	{
            		//搜狗数据分析
            		DataLogger.getInstance().log(DataLogger.FUN_KEY_EN_CN_SWITCH_CLICK);
            		if(m_pKeyboard.getMethodId()==2){
            			DaBaiGouLogger.getInstance().putSyllableFiltrate("\u82f1");
            		}else{
            			DaBaiGouLogger.getInstance().putSyllableFiltrate("\u4e2d");
            		}
            		if(m_pKeyboard.getMethodId() == 2)//汉字
            		{
	            		IMContext pContext = m_pEngine.getIMContext();
	            		short nTempMode = pContext.GetInfoContext().mTempMode;              // 临时状态
	            		
	            		if(pContext.GetInfoContext().mStateId == 2 
	            				|| nTempMode == 3)
	     	            {
	     	            	if(mCloudPinyinBase != null)
	     				    mCloudPinyinBase.cancel();//停止云拼音
	     	            	
	     	            	if (nTempMode == 3)
	     	            	{
	     	            		m_pEngine.eventHandler(2, 158, 0, 0, -1);
	     	            	}
	     	            	if ((m_pEngine.getIMContext().GetInfoContext().mFlag & 4) != 0)
	     	            	{
	     	            		if(m_pQSParam.getKeyboardMgr().getCurrentENKeyboard().methodId == 14 && 
	     	            				((m_pQSParam.getKeyboardMgr().getCurrentENKeyboard().kind & 1) != 0))
	     	            		{
	     	            			m_pEngine.GetInputData(0);
	     	    					msgProc(1011, 14, m_pQSParam.getPlatform().getScreenOrientation() | 1);
	     	            			m_pEngine.SetInputData(0);
	     	            			updateEngineState();
	     	            			updateData(255);
	     	            			updateView(255);
	     	            			break;
	     	            		}else if(m_pQSParam.getKeyboardMgr().getCurrentENKeyboard().methodId == 14 && 
	     	            				((m_pQSParam.getKeyboardMgr().getCurrentENKeyboard().kind & 2) != 0))
	     	            		{
	     	            			m_pCand1.simulateClickFocusCand();
	     							clearCompAndCand();
	     							isCandClick = true;
	     	            			msgProc(1011, 14, m_pQSParam.getPlatform().getScreenOrientation() | 2);
	     	            			updateEngineState();
	     	            			updateData(255);
	     	            			updateView(255);
	     	            			break;
	     	            		}
	     	            		
	     	            	}
	     	            	m_pEngine.eventHandler(2, 156, 0, 0, -1);
            				if (m_pEngine.getIMContext().GetInfoContext().mTempMode != 1)
	     						setBtnAble(false);

							updateData(255);//更新候选条数据
		                    updateView(255);//更新候选条视图
           					if (isCloudPinyinOn()) {// 判断云拼音是否打开
          	            		toSetCloudPinyin(false);//关闭云拼音显示
			                }
	     	            	break;
	     	            	
	     	            }else if (nTempMode == 2)
	     	            {
	     	            	m_pEngine.eventHandler(2, 158, 0, 0, -1);
	     	            	setBtnAble(true);
		                	updateData(255);        //更新候选条数据
		                	updateView(255);        //更新候选条视图
            			if (isCloudPinyinOn()) {// 判断云拼音是否打开
            		        toSetCloudPinyin(false);//关闭云拼音显示
			        	}
	     	            		break;
	     	            }
            		}
            		SoftMethodData m_nSoftMethod = SoftMethodData.getData(mConfigSetting, 2);
     		        ktv.value &= ~0xffff;
     		        ktv.value |= m_nSoftMethod.getMethodType();
            	} 	
            	// Digit key on pinyin or English number layout in temp modes 2 or 3 toggles engine
            	// modes (158, 157) instead of switching.
            	if(strBuff.equals("\\method_digit_digit"))
            	{
            		//搜狗分析
            		DataLogger.getInstance().log(DataLogger.FUN_KEY_NUM_CLICK);
            		DaBaiGouLogger.getInstance().putSyllableFiltrate("\u6570");
            		if((m_pKeyboard.getMethodId() == 2 ||
            				(m_pKeyboard.getMethodId() == 14 &&
            				(m_pKeyboard.getCategory() & 1) != 0)) && m_pEngine != null)
            		{
            			IMContext pContext = m_pEngine.getIMContext();
                		short nTempMode = pContext.GetInfoContext().mTempMode;              // 临时状态
                		short stateId = pContext.GetInfoContext().mStateId;
                		
                		if(nTempMode == 3)
                		{
    	            		m_pEngine.eventHandler(2, 158, 0, 0, -1);
    	            		setBtnAble(true);
    	    				updateData(255);        //更新候选条数据
    	    				updateView(255);        //更新候选条视图
    	            		if (isCloudPinyinOn()) {// 判断云拼音是否打开
		         	    		toSetCloudPinyin(false);//关闭云拼音显示
			        		}
			        		break;
                		}else if(stateId == 2||nTempMode == 2)
                		{
                			if(mCloudPinyinBase != null)
    	            		mCloudPinyinBase.cancel();//停止云拼音
    	            		
                			if (nTempMode == 2)
		            		{
		            			m_pEngine.eventHandler(2, 158, 0, 0, -1);
		            		}
            		    	m_pEngine.eventHandler(2, 157, 0, 0, -1);
	            			if (m_pEngine.getIMContext().GetInfoContext().mTempMode != 1)
	     						setBtnAble(false);
	     					updateData(255);//更新候选条数据
		                    updateView(255);//更新候选条视图
           					if (isCloudPinyinOn()) {// 判断云拼音是否打开
          	            		toSetCloudPinyin(false);//关闭云拼音显示
			                }
			                break;
                		}
            		}
            	}
            	// Before switching, composing commits the focused candidate unless methods 5 and 2
            	// have an incomplete match.
            	if (m_pCand1 != null) {
					if ((m_nCurState & 2) != 0) {
						if ((m_pKeyboard.getMethodId() == 5
								|| m_pKeyboard.getMethodId() == 2)
								&& m_pCand1.checkCandMatchComplete() == -1) {
							break;
						}
						isCandClick = false;
						if (m_pKeyboard.getMethodId() != 30
								&& m_pKeyboard.getMethodId() != 34) {
							m_pCand1.simulateClickFocusCand();
						}
						clearCompAndCand();
						isCandClick = true;
					}
				}
            	if(m_pKeyboard.getMethodId() == 34 && m_pQSParam.getViewManager().isFullHWWinShow())
            		m_pQSParam.getViewManager().hideFullHWWin();
            	// value2 is the method, and value ORed with the orientation is the category.
            	msgProc(1011, ktv.value2,
						ktv.value | m_pPlatform.getScreenOrientation());
				break;
            }
            
            // Type 4: text, skipped while the symbol window is open.
            case 4:
            {
            	if(m_pQSParam.getViewManager() != null && m_pQSParam.getViewManager().isSymbolWinShow()){
            		break;
            	}
            	int firstChar = 0;
                if(strBuff.length() > 0)
                	firstChar = strBuff.charAt(0);
                int nChar = charToEngineVk(firstChar);
                boolean nIsHandled = false;
                
                // A single letter, digit or apostrophe goes to the engine.
                if (strBuff.length() == 1 && nChar != 0)
                {
                    QSEventParam evtParam = new QSEventParam();
                    // Pinyin QWERTY with correction sends key 69; extraFlag 1 marks uppercase when
                    // the lower key is held, under temporary caps (which returns to lowercase
                    // unless its key is held), and under caps lock when its key is not held.
                    if(m_pKeyboard.getMethodId() == 2
                    		&& mPinyinCorrectionOn 
                    		&& (m_pKeyboard.getCategory() & 2) != 0)
                    {
                    	evtParam.nEvent = 2;
                    	evtParam.nKey = 69;
                        evtParam.wParam = nChar;
                        evtParam.lParam = -1;
                        
						if ((m_nCurState & 0x10) != 0)// 小写
						{
							if (m_pQSParam
									.getMouseManager()
									.isCtrlTouchDown(
											m_pQSParam
													.getPoolMgr()
													.getStringPool()
													.addString("s_lower"))) {
								evtParam.extraFlag = 1;
								isShiftDownInputFlag = true;
							}
						} else if ((m_nCurState & 0x20) != 0)// 临时大写
						{
							if (m_pQSParam
									.getMouseManager()
									.isCtrlTouchDown(
											m_pQSParam
													.getPoolMgr()
													.getStringPool()
													.addString("s_capsTemp")))
							{
								evtParam.extraFlag = 1;// 提交大写
								isShiftDownInputFlag = true;
							} else {
								evtParam.extraFlag = 1;// 提交大写
								updateShiftState(16);
							}
						} else if ((m_nCurState & 0x80) != 0)// 全部大写
						{
							if (m_pQSParam
									.getMouseManager()
									.isCtrlTouchDown(
											m_pQSParam
													.getPoolMgr()
													.getStringPool()
													.addString("s_capsLock"))) {
								isShiftDownInputFlag = true;
							} else {
								evtParam.extraFlag = 1;// 提交大写
							}
						}
					} else
                    {
                    	// Method 1002, or English without number layout and association, commits
                    	// the letter directly, uppercased per the shift state.
                    	if(m_pKeyboard.getMethodId() == 1002 || m_pKeyboard.getMethodId() == 14
                    			&& (m_pKeyboard.getCategory() & 1) == 0 && !mConfigSetting.getEnAssociation())
                    	{
                    		if ((m_nCurState & 0x10) != 0)// 小写
                    		{
                    			if (m_pQSParam.getMouseManager().isCtrlTouchDown(m_pQSParam.getPoolMgr().getStringPool().addString("s_lower")))
                    			{
                    				strBuff = strBuff.toUpperCase();
                    				isShiftDownInputFlag = true;
                    			}
                    		}
                    		else if ((m_nCurState & 0x20) != 0)// 临时大写
                    		{
                    			if (m_pQSParam.getMouseManager().isCtrlTouchDown(m_pQSParam.getPoolMgr().getStringPool().addString("s_capsTemp")))
                    			{
                    				strBuff = strBuff.toUpperCase();
                    				isShiftDownInputFlag = true;
                    			}
                    			else
                    			{
                    				strBuff = strBuff.toUpperCase();
                    				updateShiftState(16);
                    			}
                    		}
                    		else if ((m_nCurState & 0x80) != 0)// 全部大写
                    		{
                    			if (m_pQSParam.getMouseManager().isCtrlTouchDown(m_pQSParam.getPoolMgr().getStringPool().addString("s_capsLock")))
                    			{
                    				isShiftDownInputFlag = true;
                    			}
                    			else
                    			{
                    				strBuff = strBuff.toUpperCase();
                    			}
                    		}
                    		m_pPlatform.commitString(strBuff);
                    		mCommitedStr = strBuff;
                    		break;
                    	}
                    	if(m_pKeyboard.getMethodId() == 14)
                    	{
                    	char c = strBuff.toLowerCase().charAt(0);
                    	
                    	// English in number-class editors (class 2) drops anything but digits.
                    	if(m_pCurEditorInfo!=null&&m_pKeyboard.getMethodId() == 14&&(m_pCurEditorInfo.inputType & 0xf)==2)
                    	{
                    		if(c>'9'||'0'>c)
                    		{
                    			break;
                    		}
                    	}
                    	
                    	  	evtParam.nEvent = 2;
                        	evtParam.nKey = nChar;
                        	evtParam.wParam = 0;
                        	evtParam.lParam = 0;
                        	// Letters and digits: temporary caps with auto-capital sends engine
                        	// key 179 with 3; caps lock sets wParam 142 unless its key is held.
                        	if((c>='a'&&c<='z')||(c>='0'&&c<='9'))
                        	{
                        		if((m_nCurState & 0x10) != 0)//小写
                    			{
                    				if(m_pQSParam.getMouseManager().isCtrlTouchDown(m_pQSParam.getPoolMgr().getStringPool().addString("s_lower")))
                    				{
                    					isShiftDownInputFlag = true;
                    				}
                    			}
                    			else if((m_nCurState & 0x20) != 0)//临时大写
                    			{
                    				if(m_pQSParam.getMouseManager().isCtrlTouchDown(m_pQSParam.getPoolMgr().getStringPool().addString("s_capsTemp")))
                					{
                                        isShiftDownInputFlag = true;
                					}   
                    				if (m_pCand1.getAutoCapital()) { // 首字母自动大写
										IQSEngine currentEngine = m_pQSParam
												.getEngineMgr()
												.getCurrentEngine();
										if (currentEngine != null) {
											currentEngine
													.eventHandler(
															2,
															179,
															3, 0, -1);
										}
									}
                    			}
                    			else if((m_nCurState & 0x80) != 0)//全部大写
                    			{
                    				if(m_pQSParam.getMouseManager().isCtrlTouchDown(m_pQSParam.getPoolMgr().getStringPool().addString("s_capsLock"))) 
                    				{
                    					isShiftDownInputFlag = true;
                    				}
                    				else if(m_pCand1 != null && m_pCand1.getCapCharacters())
                    				{
                    					if(m_pCand1.getCapCharacters())
                    						evtParam.wParam = 142;
                    				}
                    				else
                    				{
                    					evtParam.wParam = 142;
                    				}
                    			}   
                    		}	
                    
                    	}else
                    	{
                    	evtParam.nEvent = 2;
                    	evtParam.nKey = nChar;
                    	evtParam.wParam = 0;
                    	evtParam.lParam = 0;
                    	
                        if ((m_nCurState & 0x10) != 0)// 小写
						{
							if (m_pQSParam
									.getMouseManager()
									.isCtrlTouchDown(
											m_pQSParam
													.getPoolMgr()
													.getStringPool()
													.addString("s_lower"))) {
								isShiftDownInputFlag = true;
							}
						} else if ((m_nCurState & 0x20) != 0)// 临时大写
						{
							if (m_pQSParam
									.getMouseManager()
									.isCtrlTouchDown(
											m_pQSParam
													.getPoolMgr()
													.getStringPool()
													.addString("s_capsTemp")))
							{
								isShiftDownInputFlag = true;
							}
							if (m_pCand1.getAutoCapital()) { // 首字母自动大写
								IQSEngine currentEngine = m_pQSParam
										.getEngineMgr().getCurrentEngine();
								if (currentEngine != null) {
									currentEngine
											.eventHandler(
													2,
													179,
													3, 0, -1);
								}
							}
						} else if ((m_nCurState & 0x80) != 0)// 全部大写
						{
							if (m_pQSParam
									.getMouseManager()
									.isCtrlTouchDown(
											m_pQSParam
													.getPoolMgr()
													.getStringPool()
													.addString("s_capsLock"))) {
								isShiftDownInputFlag = true;
							} else if (m_pCand1 != null && m_pCand1.getCapCharacters()) {
								if (m_pCand1.getCapCharacters())
									evtParam.wParam = 142;
							} else {
								evtParam.wParam = 142;
							}
						}
                    	}
                    }
                    
                    if(msgProc(1014, 2, evtParam) == 1)
                    {
                    	nIsHandled = true;
                   }
                }

                // Unhandled: direct-commit English, English comma and period via
                // processEnglishSymbol, one special character committed as is; anything else is
                // uppercased per shift, sent as event 70, and committed directly if refused.
                if (!nIsHandled)
                {
                    if(m_pKeyboard.getMethodId() == 1002 || (m_pKeyboard.getMethodId() == 14 &&
                    		(m_pKeyboard.getCategory() & 1) == 0 && !mConfigSetting.getEnAssociation()))
                    {
                    	m_pPlatform.commitString(strBuff);
                    }
                    else if (m_pKeyboard.getMethodId() == 14 && (strBuff.equals(",") || strBuff.equals(".")))
                    {
                    	processEnglishSymbol(strBuff, true, false);
                    }else if(strBuff.equals("\u2026")){
                    	m_pPlatform.commitString(strBuff);
                    	mCommitedStr = strBuff;
                    	break;
                    }
                    else
                    {
                    	if ((m_nCurState & 0x20) != 0)// 临时大写
						{
							strBuff = strBuff.toUpperCase();
							updateShiftState(16);
						} else if ((m_nCurState & 0x80) != 0)// 全部大写
						{
							strBuff = strBuff.toUpperCase();
						}
                        
                        QSEventParam evtParam = new QSEventParam();
                        evtParam.nEvent = 2;
                        if(strBuff != null && strBuff.length() > 0)
                        {
                        	evtParam.nKey = 70;
                            evtParam.wParam = strBuff.charAt(0);
                        }else
                        {
                        	evtParam.nKey = 0;
                            evtParam.wParam = 0;
                        }
                        evtParam.lParam = 0;
                        
                        int methodId = m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId();
                        IQSEngine pEngine = m_pQSParam.getEngineMgr().getCurrentEngine();
                        if(methodId == 2 && pEngine != null){
                        	IMContext imContext = pEngine.getIMContext();
                    		if(imContext!=null &&
                    				imContext.GetComp()!=null && imContext.GetComp().mLen > 0){
                    			int type = m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getCategory();
                    			if( (type & 1) != 0)
                    			{
                    				DataLogger.getInstance().log(DataLogger.PY_NUM_FIRST_CAND_COMMIT_COUNT);
                    				DataLogger.getInstance().log(DataLogger.PY_NUM_FIRST_SCREEN_COMMIT_COUNT);
                    				DataLogger.getInstance().log(DataLogger.PY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT);
                    				DataLogger.getInstance().log(DataLogger.PY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT);
                    			}
                    			else if ((type & 2) != 0){
                    				DataLogger.getInstance().log(DataLogger.PY_QWERT_FIRST_CAND_COMMIT_COUNT);
                    				DataLogger.getInstance().log(DataLogger.PY_QWERT_FIRST_SCREEN_COMMIT_COUNT);
                    				DataLogger.getInstance().log(DataLogger.PY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT);
                    				DataLogger.getInstance().log(DataLogger.PY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT);
                    			}
                    		}
                    	}
                        
                        if(msgProc(1014, 2, evtParam) != 1)
                        {
                        	m_pPlatform.commitString(strBuff);
                        	//搜狗数据分析
                        	DaBaiGouLogger.getInstance().recordPkLog(strBuff);
                        	mCommitedStr = strBuff;//记录提交的字符串
                        }
                    }
                }
                
            }
            break;
            
            default:
            	break;
        }
    }


    /**
     * 处理输入法控制串按钮消息
     *
     * @param ctrlString 控制串
     */
    public void processCtrlStringMsgBtn(String ctrlString) {
        // Non-alphanumeric keys re-evaluate auto-capital before the key runs.
        if (ctrlString != null && ctrlString.length() > 0) {
            char ch = ctrlString.toLowerCase().charAt(0);

            // 非字母、非数字的按键触发自动大写
            if (!(((ch >= 'a') && (ch <= 'z')) ||
                    ((ch >= '0') && (ch <= '9')))) {
                autoCapitalUpper();
            }
        }

        // Keys other than backspace and space drop pending expression marks and clear easter
        // marks.
        if (m_pCand1 != null) {
            if (!("\\key_backspace".equals(ctrlString) ||
                    "\\key_space".equals(ctrlString))) {

                if (m_pCand1.isClickExpCodeIQCtrl() ||
                        m_pCand1.isClickExpTextIQCtrl()) {

                    m_pCand1.setClickExpTextIQCtrl(false, null);
                    m_pCand1.setClickExpCodeIQCtrl(false);
                }
                if (m_pCand1 != null && m_pCand1.isClickEasterTextIQCtrl()) {
                    m_pCand1.setClickEasterTextIQCtrl(false, null);
                    clearCompAndCand();
                }

            }
        }

        /* 方向左键直接处理 */
        if ((m_pKeyboard != null) && ctrlString.equals("\\key_navigation_left") &&
                ((((m_pKeyboard.getCategory() & 1) != 0) && (m_pKeyboard.getMethodId() == 2)) ||
                        (m_pKeyboard.getMethodId() == 5))) {
            m_pQSParam.getPlatform().simulateKey(21, false);

            IMProxy.GetInstance().IMAddContextOperation(4, null);
            if (m_pCand1.getCandId() == 0) {
                m_pCand1.clearData();

                m_pQSParam.getViewManager().updateCandidate(m_pCand1);
            }
            if (m_pKeyboard.getMethodId() == 2) {
                DataLogger.getInstance().log(DataLogger.KB_PY_NUM_DIRECT_KEY_COUNT);
            } else if (m_pKeyboard.getMethodId() == 5) {
                DataLogger.getInstance().log(DataLogger.KB_STROKE_DIRECT_KEY_COUNT);
            }
        }

        QSCtrl s_expend_word = m_pKeyboard.findChildByName("s_expend_word");
        QSCtrl s_expend_phrase = m_pKeyboard.findChildByName("s_expend_phrase");

        // Phrase key: event 169 with 2, hides the word button, shows the phrase button, refreshes
        // and requests cloud. Single-word key: 169 with 1, the reverse, and cancels cloud.
        if (ctrlString.equals("\\key_phraseword")) {
            m_pQSParam.getEngineMgr().getCurrentEngine().eventHandler(2,
                    169, 2,
                    0, -1);

            if (null != s_expend_word) {
                s_expend_word.setShow(false);//隐藏 x词
                isWordBtnShow = false;
            }

            if (null != s_expend_phrase) {
                s_expend_phrase.setEnable(true);
                s_expend_phrase.setShow(true);//显示 x句
            }
            msgProc(1019, 255, 0);
            msgProc(1018, 255, 0);
            if (isCloudPinyinOn()) {
                toSetCloudPinyin(false);
            }
        } else if (ctrlString.equals("\\key_singleword")) {
            m_pQSParam.getEngineMgr().getCurrentEngine().eventHandler(2,
                    169, 1,
                    0, -1);
            if (null != s_expend_word) {
                s_expend_word.setShow(true);//显示 x词
                isWordBtnShow = true;//展示x词按钮
            }

            if (null != s_expend_phrase) {
                s_expend_phrase.setShow(false);//隐藏 x句
            }
            msgProc(1019, 255, 0);
            msgProc(1018, 255, 0);
            cancelCloudPinyin();
        }
    }


    /***********************************************************
     * 功能：输入法引擎消息处理（异步）
     *
     * @param nMsg     主消息
     * @param objParam 子消息参数
     * @return 引擎是否处理了该消息
     */
    public int processEngineMsg_async(int nMsg, Object objParam) {
        // Same bookkeeping as processEngineMsg, but after a redraw the event goes to
        // mAsyncInputTask on its thread instead of refreshing views here.
        Pair pair_engine_process_return = processEngine(nMsg, objParam);
        if (((Boolean) pair_engine_process_return.second).booleanValue()) {
            if (m_pEngine.getIMContext().GetCommit().getCommitBuffer().length() > 0) {
                m_pEngine.getActionBuffer();
                // Commits on methods 2 and 3 are recorded as context operations: a candidate
                // chosen in association state uses its own data, other commits the engine buffer.
                if (m_pKeyboard.getMethodId() == 2 || m_pKeyboard.getMethodId() == 3) {
                    {
                        if (objParam instanceof QSEventParam)
                        {
                            if ((m_nCurState & 4) != 0 &&
                                    ((QSEventParam) objParam).nKey == 165 &&
                                    m_pCand1.cacheCandItemList.size() > ((Integer) ((QSEventParam) objParam).wParam).intValue()) {
                                IMProxy.GetInstance().IMAddContextOperation(1,
                                        ((IMCandItem) m_pCand1.cacheCandItemList.get(((Integer) ((QSEventParam) objParam).wParam).intValue())).mCandBufferData);
                            } else {
                                IMProxy.GetInstance().IMAddContextOperation(1, m_pEngine.getIMContext().GetCommit().getCommitBufferData());
                            }
                        } else {
                            IMProxy.GetInstance().IMAddContextOperation(1, m_pEngine.getIMContext().GetCommit().getCommitBufferData());
                        }

                    }
                }
            }

            if (mCloudPinyinBase != null) {
                mCloudPinyinBase.isCloudPYOnCand = false;
            }

            updateEngineState();
            mAsyncInputTask.setParam(objParam);
            // A running thread has its task cancelled and is woken through mAsyncObjct; otherwise
            // it starts.
            if (mAsyncInputThread.isAlive()) {
                mAsyncInputTask.cancel();
                synchronized (mAsyncObjct) {
                    mAsyncObjct.notifyAll();
                }
            } else {
                mAsyncInputThread.start();
            }
        }
        // 手写计时结束后，处理积压的按键消息
        if (m_pKeyboard.getMethodId() == 30 &&
                !hwView.isHWTimerRunning() &&
                nMsg == 3) {
            if (queue.size() != 0) {

                while (true) {
                    KeyMessage data = (KeyMessage) queue.poll();
                    if (data == null) {
                        break;
                    }
                    if (data.nMsg == 1013 && ((Integer) data.wParam).intValue() == 13) {
                        msgProc(data.nMsg, 12, data.lParam);
                    } else {
                        msgProc(data.nMsg, data.wParam, data.lParam);
                    }
                }
                queue.clear();
            }
        }
        return ((Boolean) pair_engine_process_return.first).booleanValue() ? 1 : 0;
    }


    public int processEngineMsg(int nMsg, Object objParam) {
        // Every engine message resets the Back-key count.
        editBackState = 0;
        if ((m_pKeyboard != null) &&
                ((m_pKeyboard.getMethodId() == 2) ||
                        (m_pKeyboard.getMethodId() == 31) ||
                        (m_pKeyboard.getMethodId() == 4) ||
                        (m_pKeyboard.getMethodId() == 5))) {
            if (objParam instanceof QSEventParam && m_pCand1 != null) {
                if (m_pCand1.cacheCandItemList != null && m_pCand1.cacheCandItemList.size() != 0) {
                    int candidate_index = ((Integer) ((QSEventParam) objParam).wParam).intValue();
                    String word = ((IMCandItem) m_pCand1.cacheCandItemList.get(0)).mCandBuffer;
                    String key = m_pEngine.getIMContext().GetComp().mCompBuffer;
                    int highlight_cnt = m_pCand1.getCandId();
                }
            }
        }
        // An armed quick-face board consumes this message: the composition clears and 1 returns
        // without the engine.
        if (isOpenExpYanBoard) {
            isOpenExpYanBoard = false;
            clearCompAndCand();
            return 1;
        }
        Pair pair_engine_process_return = processEngine(nMsg, objParam);
        boolean bProcessed = ((Boolean) pair_engine_process_return.second).booleanValue();

        // After a redraw, commits on methods 2 and 3 are stored as context operations, using the
        // chosen association candidate's own data for key 165 in state 4.
        if (bProcessed) {
            if (m_pEngine.getIMContext().GetCommit().getCommitBuffer().length() > 0) {
                m_pEngine.getActionBuffer();
                if (m_pKeyboard.getMethodId() == 2 || m_pKeyboard.getMethodId() == 3) {
                    {
                        if (objParam instanceof QSEventParam) {
                            if ((m_nCurState & 4) != 0 &&
                                    ((QSEventParam) objParam).nKey == 165 &&
                                    ((Integer) ((QSEventParam) objParam).wParam).intValue() >= 0 &&
                                    m_pCand1.cacheCandItemList.size() > ((Integer) (((QSEventParam) objParam).wParam)).intValue()) {
                                IMProxy.GetInstance().IMAddContextOperation(1,
                                        ((IMCandItem) (m_pCand1.cacheCandItemList.get(((Integer) ((QSEventParam) objParam).wParam).intValue()))).mCandBufferData);
                            } else {
                                IMProxy.GetInstance().IMAddContextOperation(1, m_pEngine.getIMContext().GetCommit().getCommitBufferData());
                            }
                        } else {
                            IMProxy.GetInstance().IMAddContextOperation(1, m_pEngine.getIMContext().GetCommit().getCommitBufferData());
                        }
                    }
                }
                if (objParam instanceof QSEventParam
                        && ((Integer) ((QSEventParam) objParam).wParam).intValue() >= 0
                        && m_pCand1.cacheCandItemList.size() > ((Integer) ((QSEventParam) objParam).wParam).intValue()) {
                    long phraseInfo = ((IMCandItem) m_pCand1.cacheCandItemList.get((Integer) ((QSEventParam) objParam).wParam)).mPhraseInfo;
                }
            }
            // Keys 147, 187 and 148 only refresh the composition; other events recompute state,
            // refresh all, and request cloud in temp mode 1.
            if (objParam instanceof QSEventParam &&
                    (((QSEventParam) objParam).nKey == 147 || ((QSEventParam) objParam).nKey == 187 || ((QSEventParam) objParam).nKey == 148)) {
                this.updateData(4);
                this.updateView(4);
            } else {
                if (mCloudPinyinBase != null) {
                    mCloudPinyinBase.isCloudPYOnCand = false;
                }
                updateEngineState();
                updateData(255);
                updateView(255);
                if (isCloudPinyinOn()) {
                    if (objParam instanceof QSEventParam && ((Integer) ((QSEventParam) objParam).lParam).intValue() == 2) {
                        mCloudUpdate = false;
                    }
                    if (m_pEngine.getIMContext().GetInfoContext().mTempMode == 1) {
                        toSetCloudPinyin(true);
                    }
                }
            }
        }

        // 手写计时结束后，处理积压的按键消息
        if (m_pKeyboard != null && hwView != null &&
                m_pKeyboard.getMethodId() == 30 &&
                !hwView.isHWTimerRunning() &&
                nMsg == 3) {
            if (queue.size() != 0) {
                KeyMessage data;
                while (true) {
                    data = (KeyMessage) queue.poll();
                    if (data == null) {
                        break;
                    }
                    // A queued function 13 replays as function 12, which clears and resets instead
                    // of running the Enter action.
                    if (data.nMsg == 1013 && ((Integer) data.wParam).intValue() == 13) {
                        msgProc(data.nMsg, 12, data.lParam);
                    } else {
                        msgProc(data.nMsg, data.wParam, data.lParam);
                    }
                }
                queue.clear();
            }
        }
        // 1 when the engine produced output.
        return ((Boolean) pair_engine_process_return.first).booleanValue() ? 1 : 0;
    }


    public boolean processFunction(int keyCode, Object data) {
        // False for unlisted codes, for 4104, and for 4103 when handwriting is idle; true
        // otherwise.
        boolean exec = true;
        switch (keyCode) {
            case -1:
            case 16:
            case 35:
            case 4106:
                break;
            // Backspace: pending expression or easter marks are only dropped. Otherwise a context
            // operation is recorded, DEL is sent, and handwriting resets the engine.
            case 8:
                DaBaiGouLogger.getInstance().recordPkLog("backspace");
                if (m_pCand1!=null && (m_pCand1.isClickExpCodeIQCtrl() || m_pCand1.isClickExpTextIQCtrl())) {
                    if (m_pCand1.isClickExpCodeIQCtrl() || m_pCand1.isClickExpTextIQCtrl()) {
                        m_pCand1.setClickExpTextIQCtrl(false, null);
                        m_pCand1.setClickExpCodeIQCtrl(false);
                    }
                    clearCompAndCand();
                    break;
                } else if (m_pCand1!=null && m_pCand1.isClickEasterTextIQCtrl()) {
                    m_pCand1.setClickEasterTextIQCtrl(false, null);
                    clearCompAndCand();
                    break;
                }
                mIsSelect = 0;
                IMProxy.GetInstance().IMAddContextOperation(3, " ");

                m_pPlatform.simulateKey(KeyEvent.KEYCODE_DEL, 0, 3);
                if (m_pKeyboard.getMethodId() == 30 || m_pKeyboard.getMethodId() == 34) {
                    msgProc(1014, 100, 0);
                }
                break;
            case 9:
                m_pPlatform.simulateKey(KeyEvent.KEYCODE_TAB, 0, 3);
                break;
            // 12 clears and resets the engine, passing data to 1014; 13 resets, then runs the
            // editor's enter action or simulates Enter.
            case 12: {
                clearCompAndCand();
                msgProc(1014, 100, data);
                break;
            }
            case 13:
                msgProc(1014, 100, 0);
                if (m_pCurEditorInfo != null) {
                    TextCorrectUtil.editorEnter(m_pCurEditorInfo, m_pPlatform);
                } else {
                    m_pPlatform.simulateKey(KeyEvent.KEYCODE_ENTER, 0, 3);
                }
                break;
            // Space: with space-select on, a pending expression commits and stops, and an easter
            // item is sent likewise; otherwise marks drop. Outside state 1 the engine resets, then
            // a space is committed and auto-capital re-evaluated.
            case 32: {
                // 选择关联表情补位处理
                if (mConfigSetting.getAssnSpaceSel() && m_pCand1 != null &&
                        (m_pCand1.isClickExpTextIQCtrl() || m_pCand1.isClickExpCodeIQCtrl()) ) {
                    m_pCand1.setClickExpTextIQCtrl(false, null);
                    m_pCand1.setClickExpCodeIQCtrl(true);
                    String content = m_pCand1.getClickExpContent();
                    m_pQSParam.getExpressionManager().expEmojiCommit(content);
                    DataLogger.getInstance().log(DataLogger.ASSOCIATE_EMOJI_CLICK);

                    break;
                } else if (m_pCand1 !=null &&(m_pCand1.isClickExpTextIQCtrl() || m_pCand1.isClickExpCodeIQCtrl()) ) {
                    if (m_pCand1.isClickExpCodeIQCtrl() || m_pCand1.isClickExpTextIQCtrl()) {
                        m_pCand1.setClickExpTextIQCtrl(false, null);
                        m_pCand1.setClickExpCodeIQCtrl(false);
                    }
                    clearCompAndCand();
                }
                // 选择关联彩蛋补位处理
                if (mConfigSetting.getAssnSpaceSel() && m_pCand1 != null
                        && m_pCand1.isClickEasterTextIQCtrl()) {
                    String committing = m_pCand1.getClickEasterContent();
                    String tail = m_pCand1.getClickEasterContentAss();
                    m_pCand1.setClickEasterTextIQCtrl(false, committing);
                    EasterManager.getInstance().sendEmoji(committing, tail);
                    m_pCand1.setClickEasterTextIQCtrl(false, null);
                    clearCompAndCand();
                    break;
                } else if (m_pCand1 !=null && m_pCand1.isClickEasterTextIQCtrl()) {
                    m_pCand1.setClickEasterTextIQCtrl(false, null);
                    clearCompAndCand();
                }

                if (m_pEngine != null && m_pEngine.getIMContext().GetInfoContext().mStateId != 1) {
                    this.msgProc(1014, 100, 0);
                }

                m_pPlatform.commitString(" ");

                DaBaiGouLogger.getInstance().recordPkLog("space");
                mCommitedStr = " ";
                autoCapitalUpper();
                break;
            }
            // Cursor codes: 41 starts selection (2), arrows pass it so moves extend the selection,
            // and edit actions reset it.
            case 36: {
                boolean isSelect = false;
                if (mIsSelect == 2) {
                    isSelect = true;
                }
                m_pPlatform.moveCursorToBegin(isSelect);
                break;
            }
            case 37: {
                m_pPlatform.simulateKey(KeyEvent.KEYCODE_DPAD_LEFT, mIsSelect, 3);
                break;
            }
            case 38: {
                m_pPlatform.simulateKey(KeyEvent.KEYCODE_DPAD_UP, mIsSelect, 3);
                break;
            }
            case 39: {
                m_pPlatform.simulateKey(KeyEvent.KEYCODE_DPAD_RIGHT, mIsSelect, 3);
                break;
            }
            case 40: {
                m_pPlatform.simulateKey(KeyEvent.KEYCODE_DPAD_DOWN, mIsSelect, 3);
                break;
            }
            case 41: {
                mIsSelect = 2;
                break;
            }
            case 46: {
                mIsSelect = 0;
                m_pPlatform.deleteOneChar();
                break;
            }
            case 48: {
                mIsSelect = 0;
                m_pPlatform.performContextMenuAction(android.R.id.copy);
                break;
            }
            case 49: {
                mIsSelect = 0;
                m_pPlatform.performContextMenuAction(android.R.id.cut);
                break;
            }
            case 50: {
                mIsSelect = 0;
                m_pPlatform.performContextMenuAction(android.R.id.paste);
                break;
            }
            case 51: {
                mIsSelect = 0;
                m_pPlatform.performContextMenuAction(android.R.id.selectAll);
                break;
            }
            case 52: {
                m_pPlatform.simulateKey(KeyEvent.KEYCODE_DPAD_UP, 0, 3);
                break;
            }
            case 53: {
                m_pPlatform.simulateKey(KeyEvent.KEYCODE_DPAD_DOWN, 0, 3);
                break;
            }
            case 54: {
                m_pPlatform.performContextMenuAction(android.R.id.stopSelectingText);
                m_pKeyboard.ctrlProc(0, 501, 1 << 20, 0);
                break;
            }
            case 57: {
                m_pQSParam.getViewManager().resetScrollView(1);
                m_pQSParam.getViewManager().hideSymbolWin();
                // 全手写
                if (m_pQSParam.getViewManager().isFullHWWinAlive()) {
                    m_pQSParam.getViewManager().updateFullHWin();
                }
                break;
            }
            case 224:
                processFnKey();
                break;
            // Collapses expanded candidates to bars 0 and 1, carrying over expression and easter
            // marks. Data 50 resets bar data first; data 100 skips the refresh.
            case 225: {
                // 收起扩展候选，恢复普通候选并保留关联表情、彩蛋状态
                m_pQSParam.getMouseManager().clear();
                m_pQSParam.getViewManager().hideCandWin();
                String expContent = "";
                m_pQSParam.getCloudCandMgr().setExtend(false);
                m_pQSParam.getViewManager().hideCloudWin();
                m_pQSParam.getViewManager().updateCloudCandidate();
                boolean clickExpCodeIQCtrl = false;
                boolean clickExpTextIQCtrl = false;
                boolean clickEasterTextIQCtrl = false;
                String clickEasterContent = "";
                if (m_pCand1 != null) {
                    clickExpCodeIQCtrl = m_pCand1.isClickExpCodeIQCtrl();
                    clickExpTextIQCtrl = m_pCand1.isClickExpTextIQCtrl();
                    expContent = m_pCand1.getClickExpContent();
                    clickEasterTextIQCtrl = m_pCand1.isClickEasterTextIQCtrl();
                    clickEasterContent = m_pCand1.getClickEasterContent();
                    m_pCand1.closeCand();
                    if (data instanceof Integer && (Integer) data == 50) {
                        m_pCand1.resetData();
                    }
                }
                m_pCand1 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 0, m_pKeyboard.getCategory());
                m_pCand2 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 1, m_pKeyboard.getCategory());
                m_pCand1.setClickExpCodeIQCtrl(clickExpCodeIQCtrl);
                m_pCand1.setClickExpTextIQCtrl(clickExpTextIQCtrl, expContent);
                m_pCand1.setClickExpContent(expContent);
                m_pCand1.setClickEasterTextIQCtrl(clickEasterTextIQCtrl, clickEasterContent);
                if (!(data instanceof Integer && (Integer) data == 100)) {
                    this.msgProc(1019, 3, 0);
                    this.msgProc(1018, 3, 0);
                    if (this.isCloudPinyinOn()) {
                        this.toSetCloudPinyin(false);
                    }
                    if (m_pCand1.getCandId() != 4) {
                        IQSEngine currentEngine = m_pQSParam.getEngineMgr().getCurrentEngine();
                        if (!(currentEngine != null && currentEngine.getIMContext().GetInfoContext().mStateId == 5
                                && m_pCand1.getCandId() == 0 && !ConfigSetting.getInstance().getAssnSpaceSel())) {
                            m_pCand1.getGridCtrl().msgProc(1025, null, 0);
                        }
                    }
                }
                if (m_pQSParam.getViewManager().isFullHWWinAlive()) {
                    m_pQSParam.getViewManager().updateFullHWin();
                }
                break;
            }
            // Expand (0) switches to bars 4 and 5 and sets press state from temp mode; 1 pages bar
            // 2 to bar 3 when a next page exists.
            case 226: {
                DaBaiGouLogger.getInstance().putLog(DaBaiGouLogger.COMMIT_FUNCTION_MORE,"more");

                if(m_pKeyboard.getMethodId() == 34
                        && m_pQSParam.getViewManager().isFullHWWinShow()) {
                    m_pQSParam.getViewManager().hideFullHWWin();
                }

                // 候选扩展键功能
                int value = (Integer) data;
                if (value == 0) {// 扩展
                    if (m_pCand1 == null) {
                        break;
                    }
                    m_pQSParam.getCloudCandMgr().setExtend(true);
                    m_pQSParam.getViewManager().hideCloudWin();
                    m_pQSParam.getViewManager().updateCloudCandidate();
                    boolean autoCapital = m_pCand1.getAutoCapital();
                    m_pCand1 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 4, m_pKeyboard.getCategory());
                    m_pCand2 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 5, m_pKeyboard.getCategory());

                    if (m_pKeyboard.findChildByName("s_expend_word") != null && m_pCand1 != null && m_pKeyboard != null
                            && (m_pKeyboard.getCategory() & 1) != 0
                            && m_pKeyboard.getMethodId() == 2) {
                        short mCurMode = m_pEngine.getIMContext().GetInfoContext().mTempMode;
                        if (mCurMode != 2
                                && mCurMode != 3) {
                            m_pCand1.setHasPressCand(this.isWordBtnShow, true);
                        } else {
                            m_pCand1.setHasPressCand(this.isWordBtnShow, false);
                        }
                    } else if (m_pCand1 != null && m_pKeyboard != null
                            && (m_pKeyboard.getCategory() & 2) != 0
                            && m_pKeyboard.getMethodId() == 2) {
                        short m_nTempMode = m_pEngine.getIMContext().GetInfoContext().mTempMode;
                        if (m_nTempMode == 2) {
                            m_pCand1.setHasPressCand(this.isWordBtnShow, false);
                        } else {
                            m_pCand1.setHasPressCand(this.isWordBtnShow, true);
                        }
                    } else if (m_pCand1 != null) {
                        m_pCand1.setHasPressCand(this.isWordBtnShow, true);
                        m_pCand1.setCurEditorInfo(m_pCurEditorInfo);
                        m_pCand1.setAutoCapital(autoCapital);
                    }
                    this.msgProc(1019, 3, 0);
                    this.msgProc(1018, 3, 0);
                    if (this.isCloudPinyinOn() && (m_pEngine.getIMContext().GetInfoContext().mTempMode == 1)) {
                        this.toSetCloudPinyin(false);
                    }
                } else if (value == 1) {// 翻页
                    if (m_pCand2 != null && m_pCand2.hasNextPage()) {
                        m_pCand2 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 3, m_pKeyboard.getCategory());
                        this.msgProc(1019, 2, 0);
                        this.msgProc(1018, 2, 0);
                    }
                }
                break;
            }
            // Hides the full-screen window first, then the keyboard, or the one-hand view.
            case 227: {
                if(m_pQSParam.getViewManager().isFullHWWinShow()) {
                    m_pQSParam.getViewManager().hideFullHWWin();// 需要先隐藏全手写窗口，再隐藏键盘。
                }
                if (OneHandManager.getIsOpen()) {
                    if (ToolboardManager.isAnyBoardShowing()){
                        ToolboardManager.dismissBoard();
                    }
                    m_pQSParam.getOneHandManager().pickUpAnimation();
                } else {
                    m_pPlatform.hideImeWindow();
                }
                break;
            }
            // Shift releases: if typing happened while held, the flag is consumed (234 also
            // returns to lowercase); otherwise 233 sets lowercase, 234 and 235 caps lock.
            case 233:
                if (isShiftDownInputFlag) {
                    isShiftDownInputFlag = false;
                } else {
                    updateShiftState(16, false);
                }
                break;
            case 234:
                if (isShiftDownInputFlag) {
                    isShiftDownInputFlag = false;
                    updateShiftState(16, false);
                } else {
                    updateShiftState(128, false);
                }
                break;
            case 235:
                if (isShiftDownInputFlag) {
                    isShiftDownInputFlag = false;
                } else {
                    updateShiftState(128, false);
                }
                break;
            // Toggles English association, clearing a composition in state 2 first.
            case 236:
            case 237: {
                if (m_pEngine != null && m_pEngine.getIMContext().GetInfoContext().mStateId == 2) {
                    clearCompAndCand();
                }
                updateEnglishAssoState(true, false);
                break;
            }
            case 4102: {
                if (m_pPlatform == null || m_pPlatform.getService() == null) {
                    break;
                }

                if (m_pCand1 != null && m_pCand1.getCandId() == 4) {
                    m_pQSParam.getViewManager().hideCandWin();
                }

                Intent intent = new Intent("com.tencent.qqpinyin.action.WEBSITEMGR");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                m_pPlatform.getService().startActivity(intent);
                break;
            }
            // Unhandled (false) unless handwriting is in progress.
            case 4103:
                // 手写进行中时视为已处理
                if (hwView != null && hwView.getHWState() != HWView.HWState.HW_IDLE) {
                    break;
                }
                exec = false;
                break;
            case 4104:
                exec = false;
                break;
            case 4105: {
                m_pPlatform.performContextMenuAction(android.R.id.selectAll);
                m_pPlatform.simulateKey(KeyEvent.KEYCODE_DEL, 0, 3);
                break;
            }
            case 4610: {
                toPersonalCenter();
                break;
            }
            case 4611: {
                showKeyboardAdjustView();
                break;
            }
            // Word/phrase buttons on number pinyin follow data and the engine candidate mode;
            // Integer 4866/4867 enable or disable them. Finally bar 0 refreshes and the previous
            // bar returns, except on pinyin QWERTY.
            case 4865: {
                if (data instanceof Boolean && m_pKeyboard != null && (m_pKeyboard.getCategory() & 1) != 0
                        && m_pKeyboard.getMethodId() == 2) {
                    boolean show = (Boolean) data;
                    isWordBtnShow = (Boolean) data;
                    QSCtrl wordCtrl = m_pKeyboard.findChildByName("s_expend_word");
                    QSCtrl phraseCtrl = m_pKeyboard.findChildByName("s_expend_phrase");
                    m_pKeyboard.findChildByName("s_navigation");
                    IQSEngine currentEngine = m_pQSParam.getEngineMgr().getCurrentEngine();
                    if (isWordBtnShow) {
                        DaBaiGouLogger.getInstance().putLog(DaBaiGouLogger.COMMIT_FUNCTION_SINGLEWORD, "singleword");
                    }
                    short mTempMode = m_pEngine.getIMContext().GetInfoContext().mTempMode;
                    if (m_pEngine.getIMContext().GetInfoContext().mStateId != 2 && mTempMode != 3
                            || mConfigSetting.getDigitClearCheck()) {
                        break;
                    }
                    if ((currentEngine.getIMContext().GetInfoContext().mCandMode & 2L) != 0L
                            && (currentEngine.getIMContext().GetInfoContext().mCandMode & 1L) != 0L) {
                        if (phraseCtrl != null) {
                            phraseCtrl.setEnable(true);
                            phraseCtrl.setShow(true);
                            if (phraseCtrl.getCanvas() != null) {
                                phraseCtrl.getCanvas().restore();
                            }
                        }
                        if (wordCtrl != null) {
                            wordCtrl.setShow(false);
                        }
                    } else if (!show) {
                        if (phraseCtrl != null) {
                            phraseCtrl.setShow(true);
                            phraseCtrl.setEnable(false);
                            if (phraseCtrl.getCanvas() != null) {
                                phraseCtrl.getCanvas().restore();
                            }
                        }
                        if (wordCtrl != null) {
                            wordCtrl.setShow(false);
                        }
                    } else {
                        if (phraseCtrl != null) {
                            phraseCtrl.setShow(false);
                        }
                        if (wordCtrl != null) {
                            wordCtrl.setShow(true);
                            wordCtrl.setEnable(true);
                            if (wordCtrl.getCanvas() != null) {
                                wordCtrl.getCanvas().restore();
                            }
                        }
                    }
                } else if (data instanceof Boolean) {
                    isWordBtnShow = (Boolean) data;
                } else if (data instanceof Integer) {
                    int value = (Integer) data;
                    if (value == 4866) {
                        setBtnAble(true);
                    } else if (value == 4867) {
                        setBtnAble(false);
                    }
                }
                if (isWordBtnShow) {
                    DaBaiGouLogger.getInstance().putLog(DaBaiGouLogger.COMMIT_FUNCTION_SINGLEWORD, "singleword");
                }
                if (m_pKeyboard != null && (m_pKeyboard.getCategory() & 2) != 0 && m_pKeyboard.getMethodId() == 2) {
                    break;
                }
                // 先刷新第一页候选，再恢复到原来的候选
                int candId = m_pCand1.getCandId();
                m_pCand1 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 0, m_pKeyboard.getCategory());
                if (m_pCand1 != null) {
                    m_pCand1.update();
                    m_pQSParam.getViewManager().updateCandidate(m_pCand1);
                }
                if (m_pCand1 != null) {
                    m_pCand1 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), candId, m_pKeyboard.getCategory());
                    m_pCand1.update();
                    msgProc(1019, 3, 0);
                    msgProc(1018, 3, 0);
                }
                break;
            }
            default: {
                exec = false;
                break;
            }
        }
        return exec;
    }


    /**
     * 设置分类词语按钮的可用状态
     */
    public void setBtnAble(boolean isShow) {

        // On number pinyin without digit-clear: disabling greys visible buttons; enabling sets
        // word mode when the word button shows, else shows the phrase button, enabled only with
        // candidate mode bits 1 and 2. On pinyin QWERTY, state 1 hides the word button.
        boolean isEnableShow = isShow;
        if (m_pKeyboard != null
                && (m_pKeyboard.getCategory() & 1) != 0
                && (m_pKeyboard.getMethodId() == 2)) {
            // 本地分类词语按钮
            if (!mConfigSetting.getDigitClearCheck()) {

                QSCtrl expendWordBtn = m_pKeyboard
                        .findChildByName("s_expend_word");
                QSCtrl expendPharseBtn = m_pKeyboard
                        .findChildByName("s_expend_phrase");
                if (!isEnableShow) {
                    if (expendWordBtn != null && expendWordBtn.getShow()) {
                        expendWordBtn.setEnable(isShow);
                        expendWordBtn.invalidateRect(null);
                        if (expendWordBtn.getCanvas() != null)
                            expendWordBtn.getCanvas().restore();
                    }

                    if (expendPharseBtn != null && expendPharseBtn.getShow()) {
                        expendPharseBtn.setEnable(isShow);
                        expendPharseBtn.invalidateRect(null);

                        if (expendPharseBtn.getCanvas() != null)
                            expendPharseBtn.getCanvas().restore();
                    }
                } else {
                    IQSEngine pEngine = m_pQSParam.getEngineMgr()
                            .getCurrentEngine();
                    if (expendWordBtn != null && expendWordBtn.getShow()) {
                        expendWordBtn.setEnable(isShow);
                        expendWordBtn.invalidateRect(null);
                        if (expendWordBtn.getCanvas() != null)
                            expendWordBtn.getCanvas().restore();
                        if (expendPharseBtn != null) {
                            expendPharseBtn.setEnable(isShow);
                            expendPharseBtn.invalidateRect(null);

                            if (expendPharseBtn.getCanvas() != null)
                                expendPharseBtn.getCanvas().restore();

                        }
                        pEngine.eventHandler(2, 169, 1, 0, -1);
                    } else {
                        if ((pEngine.getIMContext().GetInfoContext().mCandMode & 2L) != 0L
                                && (pEngine.getIMContext().GetInfoContext().mCandMode & 1L) != 0L) {
                            if (expendPharseBtn != null) {
                                expendPharseBtn.setEnable(true);
                                expendPharseBtn.setShow(true);
                                isWordBtnShow = false;
                                expendPharseBtn.invalidateRect(null);

                                if (expendPharseBtn.getCanvas() != null)
                                    expendPharseBtn.getCanvas()
                                            .restore();

                            }
                            if (expendWordBtn != null) {
                                expendWordBtn.setEnable(true);
                                expendWordBtn.setShow(false);
                                isWordBtnShow = false;
                                expendWordBtn.invalidateRect(null);

                                if (expendWordBtn.getCanvas() != null)
                                    expendWordBtn.getCanvas().restore();

                            }
                        } else {
                            if (expendPharseBtn != null) {
                                expendPharseBtn.setShow(true);
                                isWordBtnShow = false;
                                expendPharseBtn.setEnable(false);
                                expendPharseBtn.invalidateRect(null);

                                if (expendPharseBtn.getCanvas() != null)
                                    expendPharseBtn.getCanvas()
                                            .restore();

                            }
                            if (expendWordBtn != null) {
                                expendWordBtn.setEnable(true);
                                expendWordBtn.setShow(false);
                                isWordBtnShow = false;
                                expendWordBtn.invalidateRect(null);

                                if (expendWordBtn.getCanvas() != null)
                                    expendWordBtn.getCanvas().restore();

                            }
                        }

                    }
                }
            }
        } else if (m_pKeyboard != null
                && (m_pKeyboard.getCategory() & 2) != 0
                && (m_pKeyboard.getMethodId() == 2)) {
            if ((m_nCurState & 0x1) != 0) // 如果选词栏是输入状态，则不显示查词栏
                isWordBtnShow = false;
            else if (isWordBtnShow == true) { // 显示查词
                IQSEngine pEngine = m_pQSParam.getEngineMgr()
                        .getCurrentEngine();
                pEngine.eventHandler(2, 169, 1, 0, -1);
            }
        }
    }


    public void setDigitMethod(boolean b) {

        isDigitMethod = b;
    }


    /**
     * 设置 Activity所用的最后一个键盘信息
     */
    public void setLastActivityKeyboardInfo(int methodId, int keyboardType) {
        // Only main methods; categories 8 or 4 store the last hardware method, otherwise English
        // stores type 2 and others type 1.
        if (isMainKeyboard(methodId) && methodId != 1002 && methodId != 26) {
            if (keyboardType == 8
                    || keyboardType == 4) {
                mConfigSetting.setLastHardKeyboardActivityInputMethodId(methodId);
            } else if (methodId == 14) {
                mConfigSetting.setLastActivityKeyboardType(2);
            } else {
                mConfigSetting.setLastActivityKeyboardType(1);
            }
        }
    }


    /**
     * 保存最近使用的中文键盘
     */
    public void setLatestChineseKeyboard(int methodId, int keyboardType) {

        // Method 31 is always stored with type 2.
        if (methodId == 31)
            keyboardType = 2;

        switch (methodId) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 30:
        case 31:
        case 34:
            m_pKeyboardMgr.setCurrentCNKeyboard(methodId, keyboardType);
            mConfigSetting.setLastSoftKeyboardPinyinMethodIdAndType(methodId,
                    keyboardType);
            break;
        default:
            break;
        }

    }


    /**
     * 保存最近使用的英文键盘
     */
    public void setLatestEnglishKeyboard(int methodId, int keyboardType) {
        if (methodId == 14) {
            // Method 14 with type 1 but no keyboard at category 65537 (0x10000 | 1) shows a toast
            // and stores type 2.
            if (keyboardType == 1
                    && m_pKeyboardMgr.getKeyboardItem(14,
                            65537, 0) == null) {
                Toast.makeText(m_pQSParam.getContext(), 2131166359,
                        Toast.LENGTH_SHORT).show();
                m_pKeyboardMgr.setCurrentENKeyboard(14, 2);
                mConfigSetting.setLastSoftKeyboardEnglishMethodIdAndType(
                        14, 2);

            } else {
                m_pKeyboardMgr.setCurrentENKeyboard(methodId, keyboardType);
                mConfigSetting.setLastSoftKeyboardEnglishMethodIdAndType(methodId,
                        keyboardType);
            }
        }

    }


    public void setResponseInput(Boolean falg) {
        isResponseInput = falg;
    }


    /**
     * 弹出键盘调节视图
     */
    public void showKeyboardAdjustView() {
        // Not for handwriting; with accessibility on a tip shows. Landscape with hidden hardware
        // keyboard opens the adjust view; portrait uses the adjust manager.
        if (m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() != 34
                && m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() != 30) {
  			if (Build.VERSION.SDK_INT >= 14 &&
            		m_pQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()) {
            	ToastManager.getInstance(m_pQSParam).show("TalkBack\u4e0d\u652f\u6301\u952e\u76d8\u5927\u5c0f\u8c03\u8282\u529f\u80fd", 100);
            } else {
	            int hardKey = m_pQSParam.getContext().getResources()
	                    .getConfiguration().hardKeyboardHidden;
	            int orientation = m_pQSParam.getContext().getResources()
	                    .getConfiguration().orientation;
	            if (hardKey == Configuration.HARDKEYBOARDHIDDEN_YES
	                    && orientation == Configuration.ORIENTATION_LANDSCAPE) {
	                ((ViewManager) m_pQSParam.getViewManager()).showKeyboardAdjustView();
	                ((ViewManager) m_pQSParam.getViewManager()).getKeyboardAdjustView()
	                        .setAdjustListener(new KeyboardAdjustListener(this));
	            } else if (hardKey == Configuration.HARDKEYBOARDHIDDEN_YES
	                    && orientation == Configuration.ORIENTATION_PORTRAIT) {
	                m_pQSParam.getAdjustKvManager().adjust();
	            }
            }
        } else {
            ToastManager.getInstance(m_pQSParam).show(
                            "\u624b\u5199\u9762\u677f\u4e0d\u652f\u6301\u952e\u76d8\u5927\u5c0f\u8c03\u8282\u529f\u80fd", 100);
        }
    }


    public void updateSetting() {
        // Also drops the password digit grid so it is rebuilt.
        mPinyinCorrectionOn = ConfigSetting.getInstance().getPinyinCorrection();
        if (mSymbolDigitGridCtrl != null) {
            mSymbolDigitGridCtrl.ctrlProc(0, 1021, 0,
                    null);
            mSymbolDigitGridCtrl = null;
        }

    }


    public int switchKeyboardByKind(int kind, Object data) {
        // Returns the msgProc result for switches, 1 for shown symbols or unknown kinds, 0
        // otherwise.
        int nPreId = 0;
        switch (kind) {
        case 1:
            break;

        case 2:
            // Kind 2 returns 0 on both paths.
            if (m_pEngine != null
                    && m_pEngine.getIMContext().GetInfoContext().mStateId == 2
                    && m_pKeyboard != null
                    && (m_pKeyboard.getMethodId() == 30 || m_pKeyboard.getMethodId() == 34)
                    && (m_pKeyboard.getMethodId() != 14 || (m_pKeyboard.getCategory() & 2) == 0)) {
                return 0;
            }
            break;

        case 3: // 切回上一个键盘
        {
            // Kind 3 goes back: from English to the current Chinese keyboard or pinyin number;
            // otherwise the top pops and the new top shows. Example: [2, 12] pops 12 and shows 2,
            // resetting the stack to [2]. Empty stacks use the stored default.
            if (m_pKeyboard != null
                    && m_pKeyboard.getMethodId() == 29) {
                m_pQSParam.getPlatform().performContextMenuAction(android.R.id.stopSelectingText);
            }

            if (m_pKeyboard != null
                    && (m_pKeyboard.getMethodId() == 14 || m_pKeyboard
                            .getMethodId() == 1002))
            {
                QSKeyboardMgr.KeyboardInfo kbInfo = m_pKeyboardMgr
                        .getCurrentCNKeyboard();
                DataLogger.getInstance().log(DataLogger.FUN_KEY_EN_CN_SWITCH_CLICK);
                if (kbInfo == null)
                    return msgProc(
                            1011,
                            2,
                            m_pQSParam.getPlatform().getScreenOrientation()
                                    | 1);
                else
                    return msgProc(
                            1011,
                            kbInfo.methodId, kbInfo.kind
                                    | m_pQSParam.getPlatform().getScreenOrientation());
            }

            IQSKeyboard temp;
            if (mStackKeyboard.size() > 0) {
                mStackKeyboard.pop();
            }

            temp = null;
            if (mStackKeyboard.size() != 0) {
                temp = (IQSKeyboard) mStackKeyboard.peek();
            }

            if (temp != null) {
                int kb, type;

                kb = temp.getMethodId();
                type = temp.getCategory() & 0xff;
                int nType = m_pQSParam.getPlatform().getScreenOrientation() | type;
                return msgProc(1011,
                        kb, nType);

            } else {
                SoftMethodData softData = SoftMethodData
                        .getData(mConfigSetting);

                int methodType = softData.getMethodType();

                int methodId = softData.getMethodId();

                int nType = m_pPlatform.getScreenOrientation()
                        | methodType;
                return msgProc(1011,
                        methodId, nType);

            }

        }

        case 4: // 中文键盘
            // Kinds 4 and 5 switch to pinyin with category bits 1 and 2 swapped; e.g. 0x10002
            // becomes 0x10001 for kind 4.
            if (m_pKeyboard != null) {
                int cat = m_pKeyboard.getCategory();
                if ((cat & 1) == 0) {
                    return msgProc(
                            1011,
                            2, cat
                                    & ~2
                                    | 1);
                }
            }
            break;
        case 5: // 英文键盘
            if (m_pKeyboard != null) {
                int cat = m_pKeyboard.getCategory();
                if ((cat & 2) == 0) {
                    return msgProc(
                            1011,
                            2, cat
                                    & ~1
                                    | 2);
                }
            }
            break;

        case 6: // 符号键盘
        {
            // Kind 6 shows symbol keyboard 1000, or 1001 for handwriting in orientation 65536
            // without full-screen.
            IQSKeyboard kb = m_pQSParam.getKeyboardMgr().getCurrentKeyboard();
            int methodId = kb.getMethodId();
            IQSKeyboard symbolKb = null;
            if (m_pPlatform.getScreenOrientation() == 65536
                    && methodId == 30
                    && !mConfigSetting.getHwFullIsOpened()) {
                symbolKb = m_pKeyboardMgr.getKeyboardItem(
                        1001, m_pPlatform
                                .getScreenOrientation()
                                | 0x10, nPreId);
            } else {
                symbolKb = m_pKeyboardMgr.getKeyboardItem(1000,
                        m_pPlatform.getScreenOrientation()
                                | 0x10, nPreId);
            }
            if (symbolKb != null) {

                clearCompAndCand();

                // 重新设置大小写
                autoCapitalUpper();

                String symbolCate = getContextSymbolCate();

                symbolCate = fixSymbolCate(symbolCate);

                // 更新符号
                try {
                    m_pQSParam.getViewManager().updateSymbol(symbolKb, symbolCate);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // 密码框时让符号面板显示数字
                if (isCurrentKeyboardPassword()) {
                    QSCtrl pCtrlSymbol = symbolKb
                            .findChildByName("pnl_symbol");
                    if (pCtrlSymbol != null
                            && pCtrlSymbol instanceof QSSymbolCtrl) {
                        ((QSSymbolCtrl) pCtrlSymbol).msgProc(
                                -3, 0, 0);
                    }
                }
                if (m_pQSParam.getViewManager().getIsHardKeyboard() == false
                        && isCurrentKeyboardPassword() == true) // 软键盘
                {
                    ((ViewManager) m_pQSParam.getViewManager())
                            .updateSymbolPanelDigit(symbolKb, mSymbolDigitGridCtrl);
                }
                return 1;
            }
            break;
        }

        case 7:
        {
            // Kind 7 goes to the stored default method.
            SoftMethodData softData = SoftMethodData
                    .getData(mConfigSetting);

            int methodId = softData.getMethodId();

            int methodType = softData.getMethodType();

            int nType = m_pPlatform.getScreenOrientation()
                    | methodType;
            return msgProc(1011,
                    methodId, nType);
        }

        default:
            return 1;

        }

        return 0;
    }


    /**
     * 从本地跳转到个人中心
     * @return true 成功跳转 false 无网络，跳转失败
     */
    public boolean toPersonalCenter() {
        // Without network shows a dialog and returns false; otherwise starts the settings activity
        // in a new task, as a service context requires.
        boolean isToPersonalCenter = true;
        Context context = m_pPlatform.getService();
        if (DictConfigClient.isNetworkAvailable(context) == false) {
            QAlertDialog noRemindDialog = new QAlertDialog(context.getApplicationContext(), context.getString(2131166196), context.getString(2131166282),1);
               noRemindDialog.setPareView(m_pQSParam.getViewManager().getKeyboardView());
               noRemindDialog.show();
            isToPersonalCenter = false;
        } else {
            Intent intent = new Intent();
            intent.setClass(m_pPlatform.getService() , SettingsActivity.class); 
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        return isToPersonalCenter;
    }


    /** removeCache 为 true 时先清空云输入缓存 */
    public void toSetCloudPinyin(boolean removeCache) {
        // Resets cloud state and reads the first three cached candidates; method 4 appends their
        // extend text.
        m_pQSParam.getCloudCandMgr().setExist(false);
        m_pQSParam.getCloudCandMgr().setFirstCloud(null);

        IMContext imContext = m_pEngine.getIMContext();
        IMCandItem firItem = new IMCandItem();
        IMCandItem secItem = new IMCandItem();
        IMCandItem thirItem = new IMCandItem();
        m_pEngine.candGetCacheItem(2, 0, firItem);
        String info1 = null;
        if (m_pEngine.getActiveInputMethod() == 4) {
            info1 = (firItem.mCandBuffer + firItem.mExtendBuffer);
        } else {
            info1 = (firItem.mCandBuffer);
        }
        m_pEngine.candGetCacheItem(2, 1, secItem);
        String info21 = null;
        if (m_pEngine.getActiveInputMethod() == 4) {
            info21 = (secItem.mCandBuffer + secItem.mExtendBuffer);
        } else {
            info21 = (secItem.mCandBuffer);
        }

        m_pEngine.candGetCacheItem(2, 2, thirItem);
        String info22 = null;
        if (m_pEngine.getActiveInputMethod() == 4) {
            info22 = (thirItem.mCandBuffer + thirItem.mExtendBuffer);
        } else {
            info22 = (thirItem.mCandBuffer);
        }
        if(removeCache && mCloudPinyinBase != null &&
                mCloudPinyinBase.cloudPinyinCache != null && mCloudPinyinBase.cloudPinyinCache.getCurSize()>0){
                mCloudPinyinBase.cloudPinyinCache.evictAll();
        }
        // mCloudUpdate follows whether keys are buffered.
        if (imContext.GetComp().mKeyBuffer != null && imContext.GetComp().mKeyBuffer.length() > 0) {
            mCloudUpdate = true;
        } else {
            mCloudUpdate = false;
        }

        CloudCandManager cloudCandMgr = m_pQSParam.getCloudCandMgr();

        String tempKeyMap = cloudCandMgr.createCloudPy(imContext.GetComp().mKeyBuffer);
        boolean isPhrase = false;
        String halfStr = cloudCandMgr.getHalfCandStr();
        // Phrase mode when the first candidate is longer than one character or a half string
        // exists.
        if (info1.length() > 1 || halfStr != null) {
            isPhrase = true;
        }
        cloudCandMgr.setPhraseMode(isPhrase);

        cloudCandMgr.clear();
        cloudCandMgr.setCommonCloud((cloudCandMgr.isExtend() == false));
        
        // Requests cloud results when expanded in phrase mode, or unexpanded with keys and
        // phrase-info bit 4 on the first candidate; otherwise hides the cloud window and cancels.
        if (isPhrase && cloudCandMgr.isExtend()
                || (cloudCandMgr.isExtend() == false && mCloudUpdate
                        && (firItem.mPhraseInfo & 4L) != 0L)) {
            if (null == mCloudPinyinBase) {
                mCloudPinyinBase = new CloudPinyinBase(
                        m_pPlatform.getService(), m_pQSParam);
            }
            mCloudPinyinBase.getCloudPinyin(tempKeyMap, this.m_pCand1, info1,
                    info21, info22, m_pEngine);

        } else {
            short tempMode = m_pEngine.getIMContext().GetInfoContext().mTempMode;
            if (!cloudCandMgr.isExtend() && tempMode == 1) {
                // 如果选第一个词时，而且不需要云联想，应该收起浮层
                m_pQSParam.getViewManager().hideCloudWin();
            } else if (cloudCandMgr.isExtend() && !isPhrase) {
                // 如果请求词组而没有，应该收起浮层
                m_pQSParam.getViewManager().hideCloudWin();
            }
            cancelCloudPinyin();

        }

    }
}
