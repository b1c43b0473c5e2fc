/*
 * Drives the candidate bar and expanded candidate panels. After loading it binds its child
 * controls, fills a grid with candidate regions fetched one at a time from the IMAdaptSogou
 * adapter, pages through them, and turns presses into commits, session key codes and parent
 * callbacks. Text reaches the grid as ids from the shared key-value store, and the code range of a
 * pressed control (60000, 70000, 80000, 110000 and up) picks how it is handled. candIndexes,
 * candIndexMap and candItems record the fetched pages, so a refresh must run before any paging
 * call, while emoji, easter, contact, clipboard, calculator and countdown rows wait as pending
 * flags for the next refresh.
 */
package com.tencent.qqpinyin.skin.cand;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.calculator.Calculator;
import com.tencent.qqpinyin.controller.GestureState;
import com.tencent.qqpinyin.controller.ImeController;
import com.tencent.qqpinyin.controller.KeyMapping;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.expression.EmojiRecentsManager;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl;
import com.tencent.qqpinyin.skin.ctrl.BaseCtrl;
import com.tencent.qqpinyin.skin.ctrl.ButtonStateCtrl;
import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.DualGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.GridCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.SkinCtrlView;
import com.tencent.qqpinyin.skin.ctrl.AbstractCtrl.Cell;
import com.tencent.qqpinyin.skin.ctrl.AbstractCtrl.Region2;
import com.tencent.qqpinyin.skin.data.api.LayerNode;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ElementRegistry;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinControl;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.util.InputEditorHelper;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.voice.VoiceInputManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CandidateController extends PanelCtrl
{
	/**
	 * Whole two-character pairs; isPairedBracket matches only a value equal to one full entry, so
	 * a lone opening bracket never matches on its own.
	 */
	private static final String[] bracketPairs = { "“”", "‘’", "（）",
			"［］", "｛｝", "《》", "〈〉", "〔〕", "『』", "「」", "【】", "〖〗",
			"()", "[]", "{}", "<>" };

	/**
	 * Static ids read from the store in every constructor call, so each new instance overwrites
	 * them and all instances share the values of the one built last.
	 */
	public static int imageUrlId, emojiImageId, contactImageId,
			correctImageId, userDictImageId, clipboardId;
	public static int calculatorExpId, calculatorResultId, calculatorTipId;
	public static int mijiImageId;
	/**
	 * Set by a press on a contact cell in handleCallback and read by the next refreshCandidates,
	 * which adds the contact row and then clears the flag.
	 */
	public static boolean contactPending = false;
	public static String contactInfo = null;
	/**
	 * Armed by checkGaokao when a pressed candidate contains the keyword; buildCountdownText,
	 * clearCountdown and the normal path of refreshCandidates clear it.
	 */
	public static boolean countdownPending = false;

	/**
	 * Parsed lazily from the settings JSON and shared by all instances; a null array means the
	 * list has not been parsed yet.
	 */
	public static JSONArray symbolsJsonArray;
	public static JSONArray phraseJsonArray;
	public static JSONArray wordJsonArray;

	// 选词 - 控制点
	protected GridCtrl candGrid;
	// 选词 - 后退
	protected SingleButtonCtrl backCtrl;
	// 选词 - 收起控制点
	protected SkinCtrlView aCloseBtn;
	protected SkinCtrlView iCloseBtn;
	// 选词 - 展开控制点
	protected SkinCtrlView eExpandBtn;
	protected SkinCtrlView singleTranslateBtn;

	protected SingleButtonCtrl leftPageCtrl, rightPageCtrl;

	protected SkinCtrlView wordExpandBtn;
	protected SkinCtrlView phraseExpandBtn;
	protected SkinCtrlView yanExpandBtn;
	protected SkinCtrlView symbolExpandBtn;
	protected SkinCtrlView pinToBiBtn;
	protected SkinCtrlView biToPinBtn;
	protected SkinCtrlView mixToEnBtn;
	protected SkinCtrlView hybridInputBtn;
	protected SkinCtrlView candLowerBtn;
	protected SkinCtrlView candFirstUpperBtn;
	protected SkinCtrlView candUpperBtn;
	protected SkinCtrlView pageUpBtn;
	protected SkinCtrlView pageDownBtn;
	/**
	 * Tone-converted text of the first candidate, captured only when the session status is 30 and
	 * the state is not 5.
	 */
	private String firstCandTone;
	/**
	 * prevComposition, composition and convertedComposition hold the last two selected texts;
	 * updateComposition writes them and refreshCandidates reads convertedComposition.
	 */
	private String prevComposition;
	private String composition;
	private String convertedComposition;
	private EditorInfo editorInfo;
	private boolean inputActive;
	private boolean inputHidden;
	/**
	 * Makes sure at most one candidate per refresh or page gets the correction image;
	 * refreshCandidates and buildCandidates reset it.
	 */
	private boolean candTrimmed = false;
	private boolean mijiEnabled = false;
	/**
	 * lastMode is the mode of the last event 501; prevMode receives the old lastMode first on
	 * every 501, and isTempState reads it.
	 */
	private int lastMode = -1;
	private int prevMode = -1;
	/**
	 * Tool controls whose s_ tag has e, i or any other third character; handleEvent shows exactly
	 * one of these groups at a time.
	 */
	private List<IQSCtrl> otherCtrls = new ArrayList<IQSCtrl>();
	private List<IQSCtrl> eCtrls = new ArrayList<IQSCtrl>();
	private List<IQSCtrl> iCtrls = new ArrayList<IQSCtrl>();
	private IMAdaptSogou imAdapter = null;
	private SettingsManager settings = null;
	/**
	 * The candidate class passed to the adapter, derived from viewType in the constructor; 2 is
	 * kept for every viewType not remapped there.
	 */
	private int candType = 2;
	/**
	 * Passed as the second argument of getIntOrDefault for every candidate text and removed from
	 * the store before each rebuild.
	 */
	private int stateMode = -1;
	/**
	 * One entry per page: refreshCandidates and pageForward store text ids, while buildCandidates
	 * and pageUp store the candidate index where a page stopped, which pageDown pops.
	 */
	protected List<Integer> candIndexes = new ArrayList<Integer>();
	/**
	 * candItems keeps every fetched item in order, and candIndexMap maps an adapter candidate
	 * index to its position there so paging back can replay without refetching.
	 */
	public List<IMCandItem> candItems = new ArrayList<IMCandItem>();
	protected Map<Integer, Integer> candIndexMap = new HashMap<Integer, Integer>();
	/**
	 * Cache for getExtendText, which strips the title off mExtendBuffer the first time an item is
	 * seen.
	 */
	private Map<IMCandItem, String> extendTitles = new HashMap<IMCandItem, String>();
	/**
	 * atStart and atEnd say whether earlier or later candidates exist beyond the grid; they drive
	 * the page buttons and the paging guards in handleCallback.
	 */
	protected boolean atStart = true;
	protected boolean atEnd = true;
	/**
	 * True when the view has nothing more to expand; it disables eExpandBtn and, in viewType 5,
	 * the page-down button.
	 */
	protected boolean expandVisible = true;
	/**
	 * Candidate index of the last cell placed; pageUp and pageDown use it as the border between
	 * replaying stored items and fetching new ones.
	 */
	protected int selectedIndex = 0;
	protected int lastCandIndex = 0;
	private boolean stateW = false;
	protected KeyValueStore store = null;
	/**
	 * Becomes true once the grid has been removed from this panel through removeCtrl; only then
	 * does setPosition forward to the grid.
	 */
	private boolean registered = false;
	/**
	 * The last x and y passed to setPosition, used to turn the next call into a relative factor.
	 */
	private float scaleX2 = 1.0f;
	private float scaleY2 = 1.0f;
	private String countdownText = "";
	/**
	 * easterPending, easterText and easterHint describe a pending easter item chosen by
	 * EasterManager and shown on the next refresh.
	 */
	private boolean easterPending = false;
	private String easterText = "";
	private String easterHint = "";
	/**
	 * emojiPending means an emoji row should be offered; emojiSelected means a SoftBank-coded
	 * emoji cell was pressed and its row should stay.
	 */
	private boolean emojiPending = false;
	private boolean emojiSelected = false;
	private String emojiText = "";
	private boolean tempHintShown = false;
	/**
	 * compMode values: MODE_ZERO when the last selection converted to an emoji code, MODE_ONE when
	 * a basic emoji followed an emoji, MODE_NONE otherwise.
	 */
	public final int MODE_NONE = -1;
	public final int MODE_ZERO = 0;
	public final int MODE_ONE = 1;
	private int compMode = MODE_NONE;
	/**
	 * Whether contact access is permitted; candidates carrying the extend flag 0x10 are skipped
	 * entirely while it is false.
	 */
	protected boolean hasSogouEmoji = false;
	/**
	 * An expression that could not be placed after its text cell and is offered again at the start
	 * of the next page in viewType 0.
	 */
	private String pendingExpression = "";
	private boolean wordExpandEnabled = false;
	private int viewType;
	private int viewIndex;

	/**
	 * viewType picks the candidate class and state mode, and viewIndex is only returned by
	 * getViewType; the host must already provide a key-value store.
	 */
	public CandidateController(IQSCtrl parent, SkinComponents host,
							   int viewType, int viewIndex)
	{
		super(parent, host);
		this.viewType = viewType;
		this.viewIndex = viewIndex;

		// viewType 5, 1 or 3 become candType 4 (multi-row), 6 becomes 8, and every other viewType
		// keeps the default 2, the value asked for in every getCandItemSogou call.
		if (viewType == 5 || viewType == 1 || viewType == 3)
			this.candType = 4;
		else if (viewType == 6)
			this.candType = 8;

		store = this.host.getComponentRegistry().getKeyValueStore();
		imageUrlId = store.getInt("\\image_url");
		contactImageId = store.getInt("\\image_contact");
		correctImageId = store.getInt("\\image_correct");
		userDictImageId = store.getInt("\\image_user_dict");
		emojiImageId = store.getInt("\\image_emoji");
		clipboardId = store.getInt("\\clipboard");
		calculatorExpId = store.getInt("\\calculator_exp");
		calculatorResultId = store.getInt("\\calculator_result");
		calculatorTipId = store.getInt("\\calculator_tip");
		imAdapter = IMAdaptSogou.getInstance();
		settings = SettingsManager.getInstance();
		// stateMode follows candType: 8 gives 6, 2 gives 2 and 4 gives 3. Example: viewType 3 maps
		// to candType 4 and stateMode 3, viewType 0 to 2 and 2.
		if (this.candType == 8)
			stateMode = 6;
		else if (this.candType == 2)
			stateMode = 2;
		else
			stateMode = 3;
	}

	/**
	 * Unlike resetCandidatesAll it sends grid event 1028 instead of 1021, keeps lastCandIndex,
	 * does not null-check candGrid, and leaves the expand, composition and countdown state as they
	 * are.
	 */
	public void resetCandidates()
	{
		candIndexes.clear();
		candIndexMap.clear();
		candItems.clear();
		extendTitles.clear();
		selectedIndex = 0;
		candGrid.handleEvent(0, 1028, 0, null);
		// Drops the store entries tied to stateMode, the value every candidate text is registered
		// with, so ids from the previous list are not reused.
		host.getComponentRegistry().getKeyValueStore().remove(stateMode);
		atEnd = true;
		this.setIGroupVisible(true);
		this.setEGroupVisible(false);
		this.setOtherGroupVisible(false);
	}

	/**
	 * Full reset used before side rows and in state 1: clears the bookkeeping, shows only the
	 * i-group, refreshes close buttons, restores the grid width if the translate button was shown,
	 * and clears the composition and countdown.
	 */
	public void resetCandidatesAll() {
		candIndexes.clear();
		candIndexMap.clear();
		candItems.clear();
		extendTitles.clear();
		selectedIndex = 0;
		lastCandIndex = 0;
		if (candGrid != null) {
			candGrid.handleEvent(0, 1021, 0, null);
		}
		host.getComponentRegistry().getKeyValueStore().remove(stateMode);
		atEnd = true;
		this.setIGroupVisible(true);
		this.setEGroupVisible(false);
		this.setOtherGroupVisible(false);
		this.refreshExpandButtons();
		resetExpandState();
		resetCompState();
		clearCountdown();
	}

	@Override
	public void drawPanel(Object context, FloatRect bound, IQSCanvas canvas)
	{
		// In viewType 3 and 0 the back button takes the grid's bounds before drawing, so it sits
		// exactly over the grid area; with no grid bounds it keeps its old place.
		if ((viewType == 3 || viewType == 0) && backCtrl != null) {
			FloatRect grid = candGrid.getBounds();
			if (grid != null) {
				backCtrl.setBoundsRect(new FloatRect(grid));
				backCtrl.setBounds(0.0f, 0.0f, grid.width, grid.height);
			}
		}
		super.drawPanel(null, bound, canvas);
	}

	@Override
	public void drawItem(Object context, FloatRect bound, IQSCanvas canvas) {
		// Same bounds copy as drawPanel, but here only for viewType 3.
		if (viewType == 3 && backCtrl != null) {
			FloatRect grid = candGrid.getBounds();
			if (grid != null) {
				backCtrl.setBoundsRect(new FloatRect(grid));
				backCtrl.setBounds(0.0f, 0.0f, grid.width, grid.height);
			}
		}
		super.drawItem(null, bound, canvas);
	}

	@Override
	public void layout() {
		super.layout();
	}

	/**
	 * Returns the viewType given to the constructor, not the derived candType.
	 */
	public int getCandType() {
		return viewType;
	}

	/**
	 * The expanded candidate views (candType 4) lay their grid out in several rows.
	 */
	public boolean isMultiRow() {
		return candType == 4;
	}

	/**
	 * The skin scale is truncated to an int and used as a pixel limit: a scale below 1 gives 0 and
	 * the method returns false, while a scale of 3.7 accepts y values 0 to 2.
	 */
	private boolean isInBottomZone(PixelPoint point) {
		int i = (int) SkinManager.getInstance().getSkinScale();
		if (i == 0)
			return false;
		return point.y < i;
	}

	/**
	 * Its only effect is resetting the host clipboard; nothing is drawn or skipped here.
	 */
	public void shouldSkipDraw() {
		host.getClipboard().reset();
	}

	@Override
	public int handleEvent(int type, int event, int mode, Object data) {
		// Only events 1, 2, 3 and 501 are handled; any other event returns 0 without reaching
		// super. For events 1 to 3, data must be a PixelPoint.
		if (event != 501) {
			switch (event) {
				case 1:
					if (isInBottomZone((PixelPoint) data)) {
						return 500;
					}
					break;
				case 2:
				case 3:
					break;
				default:
					return 0;
			}
			// Events 1 and 2 that hit no child's content rect get 500 without reaching super;
			// event 3 is passed on even when nothing is hit.
			if (findCandIndexAt((PixelPoint) data) == -1 && event != 3) {
				return 500;
			}
			return super.handleEvent(type, event, mode, data);
		}
		// prevMode is updated even when the mode repeats, and a repeated mode returns 0 without
		// touching visibility.
		if ((prevMode = lastMode) == mode) {
			return 0;
		}
		lastMode = mode;
		// Mode 1 shows the i-group and refreshes close buttons, mode 2 shows the e-group, any
		// other mode shows the remaining s_ group. Example: 1 then 3 hides the i-group and shows
		// the others.
		switch (mode) {
			case 1:
				setIGroupVisible(true);
				setEGroupVisible(false);
				setOtherGroupVisible(false);
				refreshExpandButtons();
				resetExpandState();
				break;
			case 2:
				setEGroupVisible(true);
				setIGroupVisible(false);
				setOtherGroupVisible(false);
				resetExpandState();
				break;
			default:
				setOtherGroupVisible(true);
				setIGroupVisible(false);
				setEGroupVisible(false);
				break;
		}
		return 0;
	}

	/**
	 * Always returns 0; it commits the focused candidate through showSelectedCand(false), which a
	 * viewType 6 panel calls before entering its own symbol.
	 */
	public int isSingleCandMode()
	{
		showSelectedCand(false);
		return 0;
	}

	/**
	 * Commits the grid's focused cell without a touch. The code comes from getKeyId for a
	 * SingleButtonCtrl, getMode for a DualButtonCtrl, else 0, and is tested from the highest
	 * threshold down, so codes of 80000 and up never reach the 60000 branch.
	 */
	public int showSelectedCand(boolean delay)
	{
		if (null == candGrid)
		{
			return 0;
		}
		int skinMode = host.getThemeLoader().getCurrentPanel().getKeyboardType();
		ImeSession session = host.getViewConfig().getSession();
		IQSCtrl container = candGrid.getFocused();
		if (null == container)
		{
			// With nothing focused on keyboard type 5 and an empty candidate list, the handwriting
			// view is deactivated and set visible (0 is View.VISIBLE); both no-focus cases return
			// 0.
			if (skinMode == 5 && imAdapter.getCandidatesInfo().totalSize() <= 0)
			{
				HandwriteTouchView touchView = host.getAnimator().getHandwriteView();
				if (touchView != null) {
					touchView.setActive(false);
					touchView.setVisibility(0);
				}
				return 0;
			}
			return 0;
		}
		// In state 5 on keyboard type 14 nothing is committed.
		if (session.getContext().GetInfoContext().mStateId == 5 && skinMode == 14)
		{
			return 0;
		}
		final int code;
		if (container instanceof SingleButtonCtrl)
		{
			code = ((SingleButtonCtrl) container).getKeyId();
		}
		else if (container instanceof DualButtonCtrl)
		{
			code = ((DualButtonCtrl) container).getMode();
		}
		else
		{
			code = 0;
		}
		// Codes of 80000 and up name a store string that is committed directly; the key buffer is
		// read first so callback 6000 gets the typed input next to the committed name.
		if (code >= 80000)
		{
			final String name = store.getStringAt(code);
			String info = session.getContext().GetComp().mKeyBuffer;
			host.getInputController().commitString(name);
			super.handleCallback(1013, 225, 100);
			super.handleCallback(6000, info, name);
			super.handleCallback(6002, name, null);
			return 0;
		}
		// For codes 60000 and up the parent commits via callback 1014: pressLock is the cell's
		// state value 1 and releaseLock the candType; pressIndex becomes 166 only with delay,
		// keyboard 14, smart commit on and a non-password editor, otherwise 165.
		if (code >= 60000)
		{
			final int index = container.getStateValue(1);
			GestureState gs = new GestureState();
			gs.pressCount = 2;
			if (delay && skinMode == 14 && settings.isSmartCommitEnabled()) {
				if (isNumericInput())
					gs.pressIndex = 165;
				else
					gs.pressIndex = 166;
			} else {
				gs.pressIndex = 165;
			}
			gs.pressLock = index;
			gs.releaseLock = this.candType;
			stateW = false;
			if (viewType == 3) {
				super.handleCallback(1013, 225, 100);
			}
			// Only codes below 70000 produce click records; 70000 to 79999 are committed without
			// one.
			if (session != null && code < 70000)
			{
				logCandidateClick(code);
			}
			return super.handleCallback(1014, 2, gs);
		}
		return 0;
	}

	/**
	 * Returns -1 when the focused cell is past index 0, or when selecting candidate 0 of class 2
	 * succeeds and the item lacks phrase bit 0x20; the session call runs only after the index
	 * check. Returns 0 with no focus or for codes of 80000 and up.
	 */
	public int cancelPress() {
		ImeSession session = host.getViewConfig().getSession();
		IMCandItem info = new IMCandItem();
		IQSCtrl container = candGrid.getFocused();
		if (null == container) {
			return 0;
		}
		final int code;
		if (container instanceof SingleButtonCtrl)
		{
			code = ((SingleButtonCtrl) container).getKeyId();
		}
		else if (container instanceof DualButtonCtrl)
		{
			code = ((DualButtonCtrl) container).getMode();
		}
		else
		{
			code = 0;
		}
		if (code >= 80000) {
			return 0;
		}
		if (candGrid.indexOfFocused() > 0) {
			return -1;
		}
		if (session.selectCandidate(2, 0, info) && (info.mPhraseInfo & 0x20L) == 0L) {
			return -1;
		}
		return 0;
	}

	@Override
	public int handleCallback(int msg, Object wparam, Object lparam) {
		switch (msg)
		{
			// Re-enables page down and redraws; the hitTest and canvas.restore pair after a button
			// change recurs in every paging case below.
			case 1047: {
				if (pageDownBtn != null)
					pageDownBtn.setEnabled(true);
				hitTest((FloatRect) null);
				canvas.restore();
				return 1;
			}
			case 6006:
				super.handleCallback(6006, 0, 0);
				return 1;
			case 1000: {
				IQSCtrl container = (IQSCtrl) wparam;
				// A voice panel (viewType 6) only stops and clears voice input and plays feedback.
				if (viewType == 6) {
					VoiceInputManager.create(host).stopAndClear();
					host.getInputClient().playKeyFeedback(false, null, 5);
					return 1;
				}
				final int code;
				if (container instanceof SingleButtonCtrl)
				{
					code = ((SingleButtonCtrl) container).getKeyId();
				}
				else if (container instanceof DualButtonCtrl)
				{
					code = ((DualButtonCtrl) container).getMode();
				}
				else
				{
					code = 0;
				}
				// Plain candidate cells (code 60000 and up, neither clipboard nor calculator) get
				// feedback; with prediction on or status 30 outside state 5, focus moves via grid
				// callback 1025 and the tone-converted text is recorded with its length, or an
				// empty record when conversion gives null.
				if (code >= 60000
						&& TextUtils.isEmpty(getClipboardText(msg, wparam, lparam))
						&& TextUtils.isEmpty(getSpecialText(msg, wparam, lparam, false))) {
					host.getInputClient().playKeyFeedback(true, null, 5);
					ImeSession session = host.getViewConfig().getSession();
					int sessionStatus = session.getStatus();
					short sessionStateId = session.getContext().GetInfoContext().mStateId;
					if ((host.getInputController().isPredictionOn() || sessionStatus == 30) && sessionStateId != 5) {
						candGrid.handleCallback(1025, container, null);
						String fm = store.getStringAt(code);
						String fmStr = IMProxy.GetInstance().IMDictConvertToneStringBuffer(fm);
						SkinControl stat = host.getKeyboardState().getControl();
						if (fmStr != null) {
							stat.recordEvent(fmStr, 0L, fmStr.length());
						} else {
							stat.recordEvent("", 0L, 0L);
						}
						host.getAnimator().refreshComposing();
					}
					return 1;
				}
				break;
			}
			case 1001: {
				if (viewType == 6)
					return 1;
				// Clipboard text wins over calculator text; getSpecialText runs with post true, so
				// it may delete text before the cursor before the result goes out as callback
				// 1012.
				String clipboardText1 = getClipboardText(msg, wparam, lparam);
				if (!TextUtils.isEmpty(clipboardText1)) {
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b514");
					return super.handleCallback(1012, clipboardText1, "clip_data");
				}
				String specialText1 = getSpecialText(msg, wparam, lparam, true);
				if (!TextUtils.isEmpty(specialText1)) {
					return super.handleCallback(1012, specialText1, lparam);
				}
				return super.handleCallback(msg, wparam, lparam);
			}
			case 1002: {
				// Main press handler: viewType 6 panels commit a symbol, while other views try
				// special inputs first and then act by code range, 110000, 80000 and 60000 and up,
				// and below that resolve the cell's store name as a skin key.
				IQSCtrl container = (IQSCtrl) wparam;
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b47");
				ImeSession session = host.getViewConfig().getSession();
				int skinMode = host.getThemeLoader().getCurrentPanel().getKeyboardType();
				IMContext context1 = null;
				if (session != null)
					context1 = session.getContext();
				// In state 2 or temp modes 2 and 3 a pending candidate is settled first: keyboards
				// 5 and 2 stop when cancelPress returns -1, keyboard 14 sends the symbol as
				// callback 1022 and returns, others commit the focused candidate before the
				// symbol.
				if (viewType == 6) {
					if (session != null && context1 != null) {
						short tempMode = context1.GetInfoContext().mTempMode;
						if (context1.GetInfoContext().mStateId == 2 || tempMode == 3 || tempMode == 2)
						{
							CandidateController cand = host.getAnimator().getCurrentCandidate();
							if (cand != null) {
								if ((skinMode == 5 || skinMode == 2) && cand.cancelPress() == -1) {
									return 1;
								}
								if (skinMode == 14) {
									int index = container.getStateValue(1);
									String value = store.getStringAt(index);
									final boolean replaceBracket = isPairedBracket(value);
									super.handleCallback(1022, value, 0);
									if (replaceBracket) {
										super.handleCallback(1013, 37, 0);
									}
									return 1;
								}
								cand.isSingleCandMode();
							}
						}
					}
					super.handleCallback(5101, 0, 0);
					// 5034 goes to the message handler except on keyboard 12 with the calculator
					// enabled.
					if (skinMode != 12 || !Calculator.getInstance().isEnabled()) {
						host.getMessageHandler().handleCallback(5034, 0, 0);
					}
					int index = container.getStateValue(1);
					String value = store.getStringAt(index);
					// A value that is a whole bracket pair such as "()" is followed by callback
					// 1013 with 37 once it has been handed on.
					final boolean replaceBracket = isPairedBracket(value);

					// Keyboard 14 sends the symbol as 1022, keyboard 30 forwards the original
					// message to the parent, and every other keyboard commits it and reports 6002
					// with "add".
					if (skinMode == 14) {
						super.handleCallback(1022, value, 0);
					} else if (skinMode == 30) {
						super.handleCallback(msg, wparam, lparam);
					} else {
						host.getInputController().commitString(value);
						super.handleCallback(6002, value, "add");
					}

					if (replaceBracket) {
						super.handleCallback(1013, 37, 0);
					}

					// Outside keyboard 30 an "@" with at least two characters before the cursor
					// (reading up to 50) sends 5045 and skips endSuccessiveInput; every other case
					// passes the value to endSuccessiveInput as a NUL-terminated char array.
					if (value.equals("@") && skinMode != 30) {
						String valBeforeCursor = host.getInputController().getTextBeforeCursorOrEmpty(50);
						if (valBeforeCursor != null && valBeforeCursor.length() > 1)
							super.handleCallback(5045, 0, 0);
					} else
						imAdapter.endSuccessiveInput((value + '\0').toCharArray());
					return 1;
				}
				// contactPending is cleared on every press and set again only for a DualButtonCtrl
				// whose dict index is the contact image; the label is copied into contactInfo for
				// the next refresh.
				contactPending = false;
				final int code;
				final int queryCode;
				final int index;
				if (container instanceof SingleButtonCtrl)
				{
					final SingleButtonCtrl btn = (SingleButtonCtrl) container;
					code = btn.getKeyId();
					queryCode = btn.getMode();
					index = btn.getKeyId();
				}
				else if (container instanceof DualButtonCtrl)
				{
					final DualButtonCtrl btn = (DualButtonCtrl) container;
					code = btn.getMode();
					if (btn.getDictIndex() == contactImageId) {
						contactPending = true;
						contactInfo = new String(store.getStringAt(btn.getLabelIndex()));
					}
					else
						contactPending = false;
					// context1 is read here and below without a null check, so this path needs a
					// live session; in state 2 the cell text is checked for the countdown keyword.
					if (context1.GetInfoContext().mStateId == 2)
					{
						checkGaokao(store.getStringAt(code));
					}
					queryCode = btn.getMode();
					index = btn.getStateValue(1);
				}
				else
				{
					index = 0;
					code = 0;
					queryCode = 0;
				}
				// Time, date and version patterns, SoftBank-coded emoji, easter choices and
				// countdown text are handled first and end the press with 0.
				if (handleSpecialInput(index, queryCode, code, container)) {
					return 0;
				}

				// Codes of 110000 and up act only for a DualButtonCtrl; its label text goes out as
				// callback 6005 after 1013 with 225 and 200.
				if (code >= 110000) {
					if (container instanceof DualButtonCtrl) {
						DualButtonCtrl ctrl = (DualButtonCtrl) container;
						String value = store.getStringAt(ctrl.getLabelIndex());
						super.handleCallback(1013, 225, 200);
						super.handleCallback(6005, value, ctrl);
					}
					return 0;
				}
				// Codes 80000 to 109999 commit the store string and add its length to today's word
				// count; the key buffer is read before the commit for callback 6000.
				if (code >= 80000) {
					final String name = store.getStringAt(code);
					String keyBuffer = host.getViewConfig().getSession().getContext().GetComp().mKeyBuffer;
					super.handleCallback(1013, 225, 100);
					super.handleCallback(6000, keyBuffer, name);
					host.getInputController().commitString(name);
					WordStatistics.getInstance().addTodayCount(Integer.valueOf(name.length()));
					return 0;
				}
				if (code >= 60000) {
					int inputIndex = container.getStateValue(1);
					GestureState gs = new GestureState();
					gs.pressCount = 2;
					// pressIndex is 166 only on keyboard 14 with smart commit on, in viewType 0 or
					// 4, for a non-password editor; temp mode 4 also sets pressedId to 2.
					if (skinMode == 14 && settings.isSmartCommitEnabled()) {
						if (this.viewType == 0 || this.viewType == 4) {
							if (isNumericInput())
								gs.pressIndex = 165;
							else
								gs.pressIndex = 166;
						} else
							gs.pressIndex = 165;
					} else {
						gs.pressIndex = 165;
					}
					gs.pressLock = inputIndex;
					gs.releaseLock = this.candType;
					if (context1.GetInfoContext().mTempMode == 4)
						gs.pressedId = 2;
					stateW = false;
					if (viewType == 3) {
						super.handleCallback(1013, 225, 100);
					}
					// On keyboard 4 with region fuzzy output the word is taken from the adapter's
					// candidate list at the cell's state index instead of the store.
					String selectValue = store.getStringAt(code);
					if (skinMode == 4 && settings.isRegionFuzzyOutput()) {
						selectValue = imAdapter.getCandidatesInfo().getWord(inputIndex).toString();
					}
					// Emoji, easter and composition state are updated before the parent acts on
					// the selection, and bracket detection uses convertText's result rather than
					// the raw value.
					updateEasterState(selectValue, session, container);
					updateComposition(selectValue);
					final boolean replaceBracket = isPairedBracket(convertText(selectValue));
					if (session != null && code < 70000)
					{
						logCandidateClick(code);
					}

					if (skinMode == 14) {
						WordStatistics.getInstance().addTodayCount(Integer.valueOf(1));
					}
					int result = super.handleCallback(1014, 2, gs);
					if (host.getAnimator().isHardKeyboardMode())
						PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b865");

					// Keyboards 30 and 34 also write the selected value into the context's commit
					// record after the parent has handled 1014.
					if (skinMode == 30 || skinMode == 34) {
						context1.GetCommit().update(selectValue);
					}
					// A matched pair sends 1013 with 37, and also 1013 with 8 when the raw value
					// has a paired form of its own.
					if (replaceBracket) {
						super.handleCallback(1013, 37, 0);
						if (InputEditorHelper.getPairedBracket(selectValue) != null) {
							super.handleCallback(1013, 8, 0);
						}
					}
					return result;
				}
				// Below 60000 the cell's state value names a skin key; findResource yields a type
				// and code, and type 1 codes 33, 34, 225, 226, 231 and 232 are acted on here.
				int keyIndex = container.getStateValue(1);
				final String name = store.getStringAt(keyIndex);
				KeyMapping.ParseResult parsed = host.getSkinLayout().findResource(name);
				int info = parsed.code;
				if (1 == parsed.type) {
					// 34 scrolls forward and 33 back, by 4096 in viewType 4 and 65536 in viewType
					// 5; other views only redraw.
					if (34 == info || 33 == info) {
						if (34 == info) {
							if (viewType == 4) {
								host.getAnimator().scrollToNextPage(4096);
							} else if (viewType == 5) {
								host.getAnimator().scrollToNextPage(65536);
							}
						} else {
							if (viewType == 4) {
								host.getAnimator().scrollToPrePage(4096);
							} else if (viewType == 5) {
								host.getAnimator().scrollToPrePage(65536);
							}
						}
						hitTest((FloatRect) null);
						canvas.restore();
						return 1;
					}
					if (226 == info) {
						return super.handleCallback(1013, 226, viewType);
					}
					if (225 == info) {
						return super.handleCallback(1013, 225, wordExpandBtn.isShown());
					}
					// 231 and 232 switch the expanded list with key 169 and argument 1 or 2 and
					// show the matching expand button before refreshState, because
					// refreshCandidates reads whether wordExpandBtn is shown.
					if (231 == info) {
						session.encodeKey(2, 169, 1, 0, -1);
						stateW = true;
						if (wordExpandBtn != null) {
							wordExpandBtn.setShown(true);
						}
						if (phraseExpandBtn != null) {
							phraseExpandBtn.setShown(false);
						}
						refreshState();
						if (wordExpandBtn != null) {
							super.handleCallback(1013, 4865, wordExpandBtn.isShown());
						}
						host.getAnimator().setPageIndex(4096);
						host.getAnimator().setSkinIndex(4096);
						((ImeController) host.getMessageHandler()).updateCloudCandidates();
						return 1;
					}
					if (232 == info) {
						session.encodeKey(2, 169, 2, 0, -1);
						stateW = true;
						if (wordExpandBtn != null) {
							wordExpandBtn.setShown(false);
						}
						if (phraseExpandBtn != null) {
							phraseExpandBtn.setShown(true);
						}
						refreshState();
						if (wordExpandBtn != null) {
							super.handleCallback(1013, 4865, wordExpandBtn.isShown());
						}
						host.getAnimator().setPageIndex(4096);
						host.getAnimator().setSkinIndex(4096);
						((ImeController) host.getMessageHandler()).updateCloudCandidates();
						return 1;
					}
					// Code 8 clears stateW, and a backspace key in state 5 sets the adapter's
					// mIsBackAssn flag.
					if (info == 8) {
						stateW = false;
					}
					if (name.equals("\\key_backspace") && context1.GetInfoContext().mStateId == 5)
						imAdapter.mIsBackAssn = true;
				}
				// Each temp-switch key also sets tempHintShown.
				if (name.equals("\\temp_method_digit_stroke")) {
					switchDigitStroke(session);
					tempHintShown = true;
				} else if (name.equals("\\temp_switch_previous_chinese")) {
					switchPreviousChinese(session);
					tempHintShown = true;
				} else if (name.equals("\\temp_switch_en")) {
					toggleEnglish(session);
					tempHintShown = true;
				} else if (name.equals("\\key_yan")) {
					// key_yan and key_symbol flip symbol-expand mode in settings and swap the two
					// buttons before the adapter rebuilds its quick symbols and the view
					// refreshes.
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b633");
					settings.setSymbolExpandMode(false);
					if (yanExpandBtn != null) {
						yanExpandBtn.setShown(false);
					}
					if (symbolExpandBtn != null) {
						symbolExpandBtn.setShown(true);
					}
					imAdapter.updateQuicksymbol();
					refreshState();
					host.getAnimator().setPageIndex(4096);
					host.getAnimator().setSkinIndex(4096);
					((ImeController) host.getMessageHandler()).updateCloudCandidates();
					return 1;
				} else if (name.equals("\\key_symbol")) {
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b633");
					settings.setSymbolExpandMode(true);
					if (yanExpandBtn != null) {
						yanExpandBtn.setShown(true);
					}
					if (symbolExpandBtn != null) {
						symbolExpandBtn.setShown(false);
					}
					imAdapter.updateQuicksymbol();
					refreshState();
					host.getAnimator().setPageIndex(4096);
					host.getAnimator().setSkinIndex(4096);
					((ImeController) host.getMessageHandler()).updateCloudCandidates();
					return 1;
				}
				if (name.equals("\\key_hybrid_input")) {
					// hardKeyboardHidden 1 is Configuration.HARDKEYBOARDHIDDEN_NO, a physical
					// keyboard exposed, which disables the button; otherwise temp mode 2 sends
					// 158, mode 3 sends 158 then 156, and others send 156, with modes other than 1
					// also sending 1013 (4865, 4867) and disabling the expand buttons.
					if (host.getInputController().getInputService()
							.getResources().getConfiguration().hardKeyboardHidden == 1) {
						if (hybridInputBtn != null)
							hybridInputBtn.setEnabled(false);
					} else if (context1.GetInfoContext().mTempMode == 2) {
						if (hybridInputBtn != null) {
							sendTempAction(session, 158);
						}
					} else if (context1.GetInfoContext().mTempMode == 3) {
						if (hybridInputBtn != null) {
							session.encodeKey(2, 158, 0, 0, -1);
							session.encodeKey(2, 156, 0, 0, -1);
							hybridInputBtn.isFlagSet(8454144);
							super.handleCallback(1019, 255, 0);
							super.handleCallback(1018, 255, 0);
							super.handleCallback(1013, 4865, 4867);
							setExpandState(false);
						}
					} else {
						if (hybridInputBtn != null) {
							session.encodeKey(2, 156, 0, 0, -1);
							hybridInputBtn.isFlagSet(8454144);
							super.handleCallback(1019, 255, 0);
							super.handleCallback(1018, 255, 0);
							if (context1.GetInfoContext().mTempMode != 1) {
								super.handleCallback(1013, 4865, 4867);
								setExpandState(false);
							}
						}
					}
				}
				break;
			}
			case 1003:
			case 1004:
			case 1005:
			case 1006:
				break;
			case 1041: {
				// Pages forward when more candidates exist and returns 1; at the end page down is
				// disabled and the result is 2 only for viewType 6.
				int result = 2;
				if (!atEnd) {
					pageForward();
					candGrid.handleCallback(1025, null, -1);
					result = 1;
				} else {
					if (pageDownBtn != null)
						pageDownBtn.setEnabled(false);
					if (viewType != 6) {
						result = 1;
					}
				}
				hitTest((FloatRect) null);
				canvas.restore();
				// Each viewType resets its own skin index after paging: 4096, 65536, 16777216 or
				// 1; other viewTypes skip this step.
				if (viewType == 4) {
					host.getAnimator().setSkinIndex(4096);
				} else if (viewType == 5) {
					host.getAnimator().setSkinIndex(65536);
				} else if (viewType == 0) {
					host.getAnimator().setSkinIndex(16777216);
				} else if (viewType == 1) {
					host.getAnimator().setSkinIndex(1);
				}
				return result;
			}
			case 1042:
				// Going back is a full rebuild of the first page through pageBackward, and only
				// when not already at the start.
				if (!atStart) {
					pageBackward();
					candGrid.handleCallback(1025, null, -1);
					hitTest((FloatRect) null);
					canvas.restore();
				}
				return 1;
			case 1043:
				// 1043, 1044 and 1045 set the page buttons to down-off/up-on, up-off/down-on and
				// both on.
				if (pageDownBtn != null)
					pageDownBtn.setEnabled(false);
				if (pageUpBtn != null)
					pageUpBtn.setEnabled(true);
				hitTest((FloatRect) null);
				canvas.restore();
				return 1;
			case 1044:
				if (pageUpBtn != null)
					pageUpBtn.setEnabled(false);
				if (pageDownBtn != null)
					pageDownBtn.setEnabled(true);
				hitTest((FloatRect) null);
				canvas.restore();
				return 1;
			case 1045:
				if (pageUpBtn != null)
					pageUpBtn.setEnabled(true);
				if (pageDownBtn != null)
					pageDownBtn.setEnabled(true);
				hitTest((FloatRect) null);
				canvas.restore();
				return 1;
			case 5003:
				// On a hard keyboard, when the grid returns -1 for move 2040 and more candidates
				// exist, pageUp loads the following page and focus goes to cell 0.
				if (candGrid.handleCallback(1025, 2040, 0) == -1
						&& host.getAnimator().isHardKeyboardMode() && !atEnd) {
					pageUp();
					candGrid.handleCallback(1025, null, 0);
				}
				hitTest((FloatRect) null);
				canvas.restore();
				return 1;
			case 5004:
				// Mirror of 5003: grid move 2041 returning -1 at a page past the first calls
				// pageDown, then focus returns to the grid's previous index.
				if (candGrid.handleCallback(1025, 2041, 0) == -1
						&& host.getAnimator().isHardKeyboardMode() && !atStart) {
					pageDown();
					int cand = candGrid.getPrevIndex();
					candGrid.handleCallback(1025, null, cand);
				}
				hitTest((FloatRect) null);
				canvas.restore();
				return 1;
			case 5005:
				// Keeps the focused column across pages, clamped to the new last cell: focus 7 on
				// a new page of 5 cells lands on 4.
				if (host.getAnimator().isHardKeyboardMode() && !atEnd) {
					int prevIndex = candGrid.indexOfFocused();
					pageUp();
					int maxIndex = candGrid.getSize() - 1;
					if (maxIndex < prevIndex)
						candGrid.handleCallback(1025, null, maxIndex);
					else
						candGrid.handleCallback(1025, null, prevIndex);
					hitTest((FloatRect) null);
					canvas.restore();
				}
				return 1;
			case 5006:
				if (host.getAnimator().isHardKeyboardMode() && !atStart) {
					int rawIndex = candGrid.indexOfFocused();
					pageDown();
					int maxIndex = candGrid.getSize() - 1;
					if (maxIndex < rawIndex)
						candGrid.handleCallback(1025, null, maxIndex);
					else
						candGrid.handleCallback(1025, null, rawIndex);
					hitTest((FloatRect) null);
					canvas.restore();
				}
				return 1;
			case 5007: {
				// Re-sends the focused cell as a 1002 press, so keyboard selection follows the
				// same commit path as a touch.
				if (candGrid != null) {
					IQSCtrl container = candGrid.getFocused();
					if (container != null) {
						handleCallback(1002, container, 0);
					}
				}
				return 1;
			}
			default:
				return super.handleCallback(msg, wparam, lparam);
		}
		return super.handleCallback(msg, wparam, lparam);
	}

	/**
	 * Returns the clipboard text only for a DualButtonCtrl whose candidate value equals
	 * clipboardId, else null; wparam must be an IQSCtrl or null.
	 */
	private String getClipboardText(int msg, Object wparam, Object lparam) {
		IQSCtrl container = (IQSCtrl) wparam;
		if (container instanceof DualButtonCtrl
				&& ((DualButtonCtrl) container).getCandValue() == clipboardId) {
			return host.getClipboard().getText();
		}
		return null;
	}

	/**
	 * Calculator rows: the expression row yields the equals text and the result row the decimal
	 * text, while the tip row yields an empty string that callers treat as no special text.
	 */
	private String getSpecialText(int msg, Object wparam, Object lparam,
								  boolean post) {
		IQSCtrl container = (IQSCtrl) wparam;
		if (container instanceof DualButtonCtrl) {
			DualButtonCtrl btn = (DualButtonCtrl) container;
			if (btn.getCandValue() == calculatorExpId) {
				String specialText = Calculator.getInstance().getEqualsText();
				// With post set the text before the cursor must equal the expression or null is
				// returned; a plain result then deletes one character before the cursor.
				if (post) {
					String symTest = host.getInputController().getTextBeforeCursorOrEmpty(
							Calculator.getInstance().getExpression().length());
					if (!symTest.equals(Calculator.getInstance().getExpression()))
						return null;
					if (Calculator.getInstance().isPlainResult()) {
						host.getInputController().getInputConnection().deleteSurroundingText(1, 0);
					}
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b694");
				}
				return specialText;
			}
			if (btn.getCandValue() == calculatorResultId) {
				String specialText = Calculator.getInstance().getDecimalText();
				if (post) {
					int oldLength = Calculator.getInstance().getExpression().length();
					String symTest = host.getInputController().getTextBeforeCursorOrEmpty(
							Calculator.getInstance().getExpression().length());
					if (!symTest.equals(Calculator.getInstance().getExpression()))
						return null;
					// The result row deletes the whole expression before the cursor when the
					// equals text is non-empty. Example: expression "3+4" deletes 3 characters.
					if (!Calculator.getInstance().getEqualsText().isEmpty()) {
						host.getInputController().getInputConnection().deleteSurroundingText(oldLength, 0);
					}
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b693");
				}
				return specialText;
			}
			if (btn.getCandValue() == calculatorTipId) {
				return "";
			}
		}
		return null;
	}

	/**
	 * In temp mode 2 it returns to the previous Chinese method; otherwise it sends action 156 and
	 * sets the button flags from the resulting temp mode. It expects mixToEnBtn, biToPinBtn and
	 * pinToBiBtn to have been bound.
	 */
	private void toggleEnglish(ImeSession session) {
		if (session.getContext().GetInfoContext().mTempMode == 2) {
			switchPreviousChinese(session);
			setExpandState(true);
		} else {
			sendTempAction(session, 156);
			if (session.getContext().GetInfoContext().mTempMode == 2) {
				updateTempHint(session);
				mixToEnBtn.isFlagSet(8454144);
				biToPinBtn.setShown(false);
				pinToBiBtn.setShown(true);
			} else {
				updateTempHint(session);
				mixToEnBtn.isFlagSet(8388608);
			}
		}
	}

	private void switchPreviousChinese(ImeSession session) {
		sendTempAction(session, 158);
		refreshTempMode(session);
	}

	private void switchDigitStroke(ImeSession session) {
		// Leaving temp mode 4 turns the expand buttons on first; the switch is sent only while
		// flag bit 4 is clear.
		if (session.getContext().GetInfoContext().mTempMode == 4) {
			setExpandState(true);
		}
		if ((session.getContext().GetInfoContext().mFlag & 4L) == 0L) {
			sendTempAction(session, 159);
			refreshTempMode(session);
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b393");
		}
	}

	/**
	 * Shows bi-to-pin only in temp mode 4 and pin-to-bi only in temp mode 1, so both are hidden in
	 * any other mode.
	 */
	private void refreshTempMode(ImeSession session) {
		biToPinBtn.setShown(session.getContext().GetInfoContext().mTempMode == 4);
		pinToBiBtn.setShown(session.getContext().GetInfoContext().mTempMode == 1);
		updateTempHint(session);
		mixToEnBtn.isFlagSet(8388608);
	}

	/**
	 * The order is fixed: the key goes to the session first, then 1019, 1018 and 1013 with 4865
	 * and 4866 let the parent react to the new mode.
	 */
	private void sendTempAction(ImeSession session, int action) {
		session.encodeKey(2, action, 0, 0, -1);
		super.handleCallback(1019, 255, 0);
		super.handleCallback(1018, 255, 0);
		super.handleCallback(1013, 4865, 4866);
	}

	/**
	 * Click records fire only on keyboard type 2: one set when the code is at most the first
	 * candIndexes entry, another when isTempState is false. Mode bit 1 is tested before bit 2, so
	 * a mode with both bits logs only the bit-1 code.
	 */
	private void logCandidateClick(int code) {
		int skinMode = host.getThemeLoader().getCurrentPanel().getKeyboardType();
		int skinFlag = host.getThemeLoader().getCurrentPanel().getKeyboardMode();
		short mStateId = host.getViewConfig().getSession().getContext().GetInfoContext().mStateId;
		if (candIndexes.size() > 0 && code <= candIndexes.get(0).intValue()) {
			if (viewType == 4 && skinMode == 2) {
				if ((skinFlag & 1) != 0)
					PingbackLogger.getInstance(QQPYInputMethodApplication
							.getApplictionContext()).logClickCand("b43");
				else if ((skinFlag & 2) != 0)
					PingbackLogger.getInstance(QQPYInputMethodApplication
							.getApplictionContext()).logClickCand("b37");
			} else if (viewType == 0 && skinMode == 2) {
				if ((skinFlag & 1) != 0)
					PingbackLogger.getInstance(QQPYInputMethodApplication
							.getApplictionContext()).logClickCand("b42");
				else if ((skinFlag & 2) != 0)
					PingbackLogger.getInstance(QQPYInputMethodApplication
							.getApplictionContext()).logClickCand("b36");
			}

			if (skinMode == 2 && (code == 60000 || code == 70000)) {
				if ((skinFlag & 1) != 0)
					PingbackLogger.getInstance(QQPYInputMethodApplication
							.getApplictionContext()).logClickCand("b44");
				else if ((skinFlag & 2) != 0)
					PingbackLogger.getInstance(QQPYInputMethodApplication
							.getApplictionContext()).logClickCand("b38");
			}
		}
		if (!isTempState(skinMode, mStateId) && skinMode == 2) {
			if ((skinFlag & 1) != 0) {
				PingbackLogger.getInstance(QQPYInputMethodApplication
						.getApplictionContext()).logClickCand("b45");
				if (code == 60000 || code == 70000)
					PingbackLogger.getInstance(QQPYInputMethodApplication
							.getApplictionContext()).logClickCand("b46");
			} else if ((skinFlag & 2) != 0) {
				PingbackLogger.getInstance(QQPYInputMethodApplication
						.getApplictionContext()).logClickCand("b39");
				if (code == 60000 || code == 70000)
					PingbackLogger.getInstance(QQPYInputMethodApplication
							.getApplictionContext()).logClickCand("b40");
			}
		}
	}

	private boolean isTempState(int skinMode, int mStateId) {
		// Reads as (prevMode 4 and state not 2) or (state 5 on keyboard type 2), because && binds
		// tighter than ||.
		return prevMode == 4 && mStateId != 2 || mStateId == 5 && skinMode == 2;
	}

	public String convertText(String src) {
		// Returns the paired form when InputEditorHelper has one, else the input unchanged.
		if (InputEditorHelper.getPairedBracket(src) != null) {
			return InputEditorHelper.getPairedBracket(src);
		}
		return src;
	}

	@Override
	public void load(LayerNode after) {
		// Controls must be bound after super.load has created the children, since bindControls
		// walks them.
		super.load(after);
		this.bindControls((PanelCtrl) this);
	}

	/**
	 * Walks the control tree depth first, always returning true, and records the grid and tool
	 * buttons by tag; a nested panel's children are bound before the panel's own tag is checked.
	 */
	protected boolean bindControls(PanelCtrl ctrl) {
		final int count = ctrl.getCtrlCount();
		for (int i = 0; i < count; ++i) {
			IQSCtrl child = ctrl.getCtrl(i);
			if (child == null)
				continue;
			if (child instanceof PanelCtrl)
			{
				bindControls((PanelCtrl) child);
			}
			// The last grid or dual grid found becomes candGrid; a dual grid also gets thirdFont
			// set.
			if (child.getIndex() == IQSCtrl.QSCtrlType.QS_CTRL_GRID.value) {
				candGrid = (GridCtrl) child;
			} else if (child.getIndex() == IQSCtrl.QSCtrlType.QS_CTRL_DUALGRID.value)
			{
				candGrid = (DualGridCtrl) child;
				candGrid.thirdFont = true;
			}
			// Every child, nested panels included, sends its callbacks to this controller.
			child.setHandler(this);
			// In viewType 3 the single button named "返回" becomes backCtrl, which drawPanel and
			// drawItem lay over the grid.
			if (viewType == 3 && child instanceof SingleButtonCtrl) {
				SingleButtonCtrl ctrlBack = ((SingleButtonCtrl) child).matchName("返回");
				if (ctrlBack != null)
					backCtrl = ctrlBack;
			}
			// A child's column count doubles as the store index of its tag; children without a tag
			// string stop here after the grid and handler steps.
			final int index = child.getColumnCount();
			String tag = store.getStringAt(index);
			if (tag == null)
				continue;
			// Buttons start from fixed states, for example word-expand hidden, phrase-expand shown
			// but disabled, yan shown and symbol hidden. s_expend_word and s_expend_phrase match
			// by prefix, the others exactly.
			if ("single_translate".equals(tag)) {
				singleTranslateBtn = (SkinCtrlView) child;
				singleTranslateBtn.setShown(false);
			} else if ("btn_hybrid_input".equals(tag)) {
				hybridInputBtn = (SkinCtrlView) child;
			} else if ("s_expend_yan".equals(tag)) {
				yanExpandBtn = (SkinCtrlView) child;
				yanExpandBtn.setShown(true);
			} else if ("s_expend_symbol".equals(tag)) {
				symbolExpandBtn = (SkinCtrlView) child;
				symbolExpandBtn.setShown(false);
			} else if (tag.startsWith("s_expend_word")) {
				wordExpandBtn = (SkinCtrlView) child;
				wordExpandBtn.setShown(false);
			} else if (tag.startsWith("s_expend_phrase")) {
				phraseExpandBtn = (SkinCtrlView) child;
				phraseExpandBtn.setShown(true);
				phraseExpandBtn.setEnabled(false);
			} else if ("btn_expend_pageup".equals(tag)) {
				pageUpBtn = (SkinCtrlView) child;
			} else if ("btn_expend_pagedown".equals(tag)) {
				pageDownBtn = (SkinCtrlView) child;
			} else if ("expand_cand_btn_upper".equals(tag)) {
				candUpperBtn = (SkinCtrlView) child;
				candUpperBtn.setShown(false);
			} else if ("expand_cand_btn_firstupper".equals(tag)) {
				candFirstUpperBtn = (SkinCtrlView) child;
				candFirstUpperBtn.setShown(false);
			} else if ("expand_cand_btn_lower".equals(tag)) {
				candLowerBtn = (SkinCtrlView) child;
				candLowerBtn.setEnabled(false);
			} else if ("s_capsLock".equals(tag) || "s_capsLock_9".equals(tag)) {
				candUpperBtn = (SkinCtrlView) child;
				candUpperBtn.setShown(false);
			} else if ("s_capsTemp".equals(tag) || "s_capsTemp_9".equals(tag)) {
				candFirstUpperBtn = (SkinCtrlView) child;
				candFirstUpperBtn.setShown(false);
			} else if ("s_lower".equals(tag) || "s_lower_9".equals(tag)) {
				candLowerBtn = (SkinCtrlView) child;
				candLowerBtn.setEnabled(false);
			} else if ("pin_to_bi".equals(tag)) {
				pinToBiBtn = (SkinCtrlView) child;
				pinToBiBtn.setShown(true);
			} else if ("bi_to_pin".equals(tag)) {
				biToPinBtn = (SkinCtrlView) child;
				biToPinBtn.setShown(false);
			} else if ("mix_to_en".equals(tag)) {
				mixToEnBtn = (SkinCtrlView) child;
				mixToEnBtn.setShown(true);
			} else if (tag.length() > 5 && tag.subSequence(0, 2).equals("s_")) {
				// 第三个字符区分分组: e=展开, i=收起, 其余
				switch (tag.charAt(2)) {
					case 'e':
						eCtrls.add(child);
						break;
					case 'i':
						iCtrls.add(child);
						break;
					default:
						otherCtrls.add(child);
						break;
				}
				// Only s_e_expand creates the hard-keyboard page buttons, so leftPageCtrl and
				// rightPageCtrl stay null on skins without it.
				if ("s_e_expand".equals(tag))
				{
					eExpandBtn = (SkinCtrlView) child;
					setupHardKeyboardPages();
				}
				if ("s_a_close".equals(tag))
					aCloseBtn = (SkinCtrlView) child;
				if ("s_i_close".equals(tag))
					iCloseBtn = (SkinCtrlView) child;
			}
		}
		return true;
	}

	private void updateTempHint(ImeSession session) {
		// Only custom skins change the hint; the key is one of two single-character strings chosen
		// by whether temp mode is 2.
		if (!SkinManager.isCustomSkin) {
			return;
		}
		boolean isInput = (session.getContext().GetInfoContext().mTempMode == 2);
		int hint = host.getComponentRegistry().getKeyValueStore().getInt(String.valueOf(isInput ? '\ueeab' : '\ueeaa'));
		((SingleButtonCtrl) mixToEnBtn).setIndex2(hint);
	}

	/**
	 * Builds the left and right hard-keyboard page buttons as copies of eExpandBtn, each with its
	 * own store index and style, and adds both to this panel; any failure is printed and leaves
	 * them partly built.
	 */
	private void setupHardKeyboardPages() {
		if (eExpandBtn == null) {
			return;
		}

		try {
			leftPageCtrl = new SingleButtonCtrl(this, host);
			leftPageCtrl.setShown(true);
			SingleButtonCtrl.copyFields(leftPageCtrl, eExpandBtn);
			leftPageCtrl.setY(host.getComponentRegistry().getKeyValueStore().getInt("hard_keyboard_left_page"));
			leftPageCtrl.setTag("tool_hardkeyboard_left_cand");
			int index2 = host.getComponentRegistry().getKeyValueStore().getInt("\\hard_keyboard_left_page");
			leftPageCtrl.setStateValue(index2, 1);
			leftPageCtrl.isFlagSet(8388608);
			leftPageCtrl.setName("tool_hardkeyboard_left_cand");

			rightPageCtrl = new SingleButtonCtrl(this, host);
			rightPageCtrl.setShown(true);
			SingleButtonCtrl.copyFields(rightPageCtrl, eExpandBtn);
			rightPageCtrl.setY(host.getComponentRegistry().getKeyValueStore().getInt("hard_keyboard_right_page"));
			rightPageCtrl.setTag("tool_hardkeyboard_right_cand");
			int index3 = host.getComponentRegistry().getKeyValueStore().getInt("\\hard_keyboard_right_page");
			rightPageCtrl.setStateValue(index3, 1);
			rightPageCtrl.isFlagSet(8388608);
			rightPageCtrl.setName("tool_hardkeyboard_right_cand");

			FloatRect fOld = ((SingleButtonCtrl) eExpandBtn).getBounds();
			FloatRect btn = eExpandBtn.getBounds();
			// Both slide rects use 60 percent of the expand button's width at its origin.
			leftPageCtrl.setSlideRect(new FloatRect(fOld.x, fOld.y,
					fOld.width * 6.0f / 10.0f, fOld.height));
			rightPageCtrl.setSlideRect(new FloatRect(fOld.x, fOld.y,
					fOld.width * 6.0f / 10.0f, fOld.height));

			// Each button is shifted right by a fifth of the expand width and narrowed to 60
			// percent, centring it: x 100, width 50 gives x 110, width 30.
			leftPageCtrl.getBounds().x = btn.x + btn.width / 5.0f;
			leftPageCtrl.getBounds().width = fOld.width * 6.0f / 10.0f;
			rightPageCtrl.getBounds().x = btn.x + btn.width / 5.0f;
			rightPageCtrl.getBounds().width = fOld.width * 6.0f / 10.0f;

			styleHardKeyboardPage(leftPageCtrl);
			styleHardKeyboardPage(rightPageCtrl);
			canContain(leftPageCtrl);
			canContain(rightPageCtrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two states are styled from copies of the expand button's state element: the _color image for
	 * flag 33554432 and the _disable image for flag 67108864. The bitmask is registered under the
	 * same name that setName gives the button. A registry that is not an ElementRegistryImpl throws
	 * ClassCastException, which is caught here.
	 */
	private void styleHardKeyboardPage(SingleButtonCtrl pages) {
		try {
			ElementRegistry reg = host.getComponentRegistry().getElementRegistry();
			ButtonStateCtrl ctrl1 = ButtonStateCtrl.copy((ButtonStateCtrl) reg.get(eExpandBtn.findStateIndex(41943040)));
			if (pages.getTag().equals("tool_hardkeyboard_right_cand"))
			{
				ctrl1.setName("tool_hardkeyboard_right_cand_color.png");
				ctrl1.setImage("tool_hardkeyboard_right_cand_color.png");
			}
			else
			{
				ctrl1.setName("tool_hardkeyboard_left_cand_color.png");
				ctrl1.setImage("tool_hardkeyboard_left_cand_color.png");
			}

			ButtonStateCtrl ctrl2 = ButtonStateCtrl.copy((ButtonStateCtrl) reg.get(eExpandBtn.findStateIndex(41943040)));
			if (pages.getTag().equals("tool_hardkeyboard_right_cand"))
			{
				ctrl2.setName("tool_hardkeyboard_right_cand_disable.png");
				ctrl2.setImage("tool_hardkeyboard_right_cand_disable.png");
			}
			else
			{
				ctrl2.setName("tool_hardkeyboard_left_cand_disable.png");
				ctrl2.setImage("tool_hardkeyboard_left_cand_disable.png");
			}
			ctrl2.setFrameCount(-3157806);
			ctrl2.setFrameIndex(-3157806);

			// Both state copies take the padding of the state element they were copied from.
			BaseCtrl base = (BaseCtrl) reg.get(eExpandBtn.findStateIndex(41943040));
			ctrl2.setPadding(base.getPadding());
			ctrl1.setPadding(base.getPadding());

			// 两种状态(可用/不可用)对应的样式
			final ElementRegistryImpl.Bitmask bitmask = ((ElementRegistryImpl) reg).new Bitmask();
			bitmask.count = 2;
			bitmask.pairs = new int[2][2];
			bitmask.pairs[0][0] = 33554432;
			bitmask.pairs[0][1] = reg.indexOfElement(ctrl1);
			bitmask.pairs[1][0] = 67108864;
			bitmask.pairs[1][1] = reg.indexOfElement(ctrl2);

			if (pages.getTag().equals("tool_hardkeyboard_right_cand"))
			{
				reg.register(bitmask, "tool_hardkeyboard_right_cand");
				pages.setName("tool_hardkeyboard_right_cand");
			}
			else
			{
				reg.register(bitmask, "tool_hardkeyboard_left_cand");
				pages.setName("tool_hardkeyboard_left_cand");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setPinModes shows one of the pin buttons and hides the other; setPinEnabled enables or
	 * disables both, skipping any that is unbound.
	 */
	private void setPinModes(boolean showPin) {
		if (pinToBiBtn != null) {
			pinToBiBtn.setShown(showPin);
		}
		if (biToPinBtn != null) {
			biToPinBtn.setShown(!showPin);
		}
	}

	private void setPinEnabled(boolean enabled) {
		if (pinToBiBtn != null) {
			pinToBiBtn.setEnabled(enabled);
		}
		if (biToPinBtn != null) {
			biToPinBtn.setEnabled(enabled);
		}
	}

	public GridCtrl getCandGrid() {
		return candGrid;
	}

	public boolean showSymbolCandidates() {
		// Returns false without a session; otherwise it sends grid events 1021 and 1026 (3, 2),
		// adds one cell per symbol name and ends with 1033 (2, 0).
		if (host.getViewConfig().getSession() == null) {
			return false;
		}
		host.getAnimator().setPageIndex(268435456);
		candGrid.handleEvent(0, 1021, 100, null);
		store.remove(stateMode);
		candGrid.handleEvent(0, 1026, 3, 2);
		// Parsed once and kept in a static field shared by all instances, until
		// KeyboardManager.reload() clears it after a settings change.
		if (symbolsJsonArray == null) {
			try {
				symbolsJsonArray = new JSONArray(settings.getSymbolPanelJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < symbolsJsonArray.length(); i++) {
			try {
				addCtrlByName(symbolsJsonArray.getString(i));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		candGrid.handleEvent(0, 1033, 2, 0);
		return true;
	}

	/**
	 * Status 14 shows the phrase list and any other status the symbol list; both reuse the static
	 * caches.
	 */
	public boolean showCandidatesForMode() {
		ImeSession me = host.getViewConfig().getSession();
		if (me == null) {
			return false;
		}
		int status = me.getStatus();
		// Status 14, or viewType 1 with a negative hot item id, resets the page index to 1 before
		// the grid is filled.
		if (status == 14
				|| (this.viewType == 1 && (int) me.getContext().GetCand2().mHotItemId < 0)) {
			host.getAnimator().setPageIndex(1);
		}
		candGrid.handleEvent(0, 1021, 100, null);
		store.remove(stateMode);
		candGrid.handleEvent(0, 1026, 3, 3);
		if (status == 14) {
			if (phraseJsonArray == null) {
				try {
					phraseJsonArray = new JSONArray(settings.getPhrasePanelJson());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < phraseJsonArray.length(); i++) {
				try {
					addCtrlByName(phraseJsonArray.getString(i));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			if (symbolsJsonArray == null) {
				try {
					symbolsJsonArray = new JSONArray(settings.getSymbolPanelJson());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < symbolsJsonArray.length(); i++) {
				try {
					addCtrlByName(symbolsJsonArray.getString(i));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		candGrid.handleEvent(0, 1033, 3, 0);
		return true;
	}

	/**
	 * Fills the grid with the sub-panel names from settings, in the same event order as the other
	 * lists; it assumes a session is not needed.
	 */
	public boolean getSubPanels() {
		candGrid.handleEvent(0, 1021, 100, null);
		store.remove(stateMode);
		candGrid.handleEvent(0, 1026, 3, 3);
		if (wordJsonArray == null) {
			try {
				wordJsonArray = new JSONArray(SettingsManager.getInstance().getSubPanelJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < wordJsonArray.length(); i++) {
			try {
				addCtrlByName(wordJsonArray.getString(i));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		candGrid.handleEvent(0, 1033, 3, 0);
		return true;
	}

	/**
	 * One type 3 cell whose value is the name's store id; returns true when event 1020 answers 0.
	 */
	private boolean addCtrlByName(String name) {
		Region2 region = new Region2();
		int index = region.textId = store.getIntOrDefault(name, stateMode);
		region.cellCount = 1;
		region.cells = new Cell[region.cellCount];
		region.cells[0] = new Cell();
		region.cells[0].type = 3;
		region.cells[0].value = index;
		return candGrid.handleEvent(0, 1020, 100, region) == 0;
	}

	/**
	 * false disables and hit-tests whichever expand button is shown. true on a shown word button
	 * enables both buttons and sends key 169 with 1; otherwise the phrase button is shown, enabled
	 * only when candidate mode bits 1 and 2 are both set, and the word button is hidden.
	 */
	public void setExpandState(boolean enable) {
		if (!enable) {
			if (wordExpandBtn != null && wordExpandBtn.isShown()) {
				wordExpandBtn.setEnabled(enable);
				wordExpandBtn.hitTest(null);
			}
			if (phraseExpandBtn != null && phraseExpandBtn.isShown()) {
				phraseExpandBtn.setEnabled(enable);
				phraseExpandBtn.hitTest(null);
			}
		} else {
			ImeSession me = host.getViewConfig().getSession();
			if (wordExpandBtn != null && wordExpandBtn.isShown()) {
				wordExpandBtn.setEnabled(enable);
				if (phraseExpandBtn != null)
					phraseExpandBtn.setEnabled(enable);
				me.encodeKey(2, 169, 1, 0, -1);
				return;
			}
			if ((me.getContext().GetInfoContext().mCandMode & 2L) != 0L
					&& (me.getContext().GetInfoContext().mCandMode & 1L) != 0L) {
				if (phraseExpandBtn != null) {
					phraseExpandBtn.setEnabled(true);
					phraseExpandBtn.setShown(true);
					phraseExpandBtn.hitTest(null);
				}
				if (wordExpandBtn != null) {
					wordExpandBtn.setEnabled(true);
					wordExpandBtn.setShown(false);
					wordExpandBtn.hitTest(null);
				}
			} else {
				if (phraseExpandBtn != null) {
					phraseExpandBtn.setShown(true);
					phraseExpandBtn.setEnabled(false);
					phraseExpandBtn.hitTest(null);
				}
				if (wordExpandBtn != null) {
					wordExpandBtn.setEnabled(true);
					wordExpandBtn.setShown(false);
					wordExpandBtn.hitTest(null);
				}
			}
		}
	}

	/**
	 * A null name adds nothing. The row shows the contact image with the name as extra text and a
	 * fixed label as text, cell value -1; a 1 from event 1020 flips the close buttons.
	 */
	private void addContactCtrl(String name) {
		if (name == null) return;
		Region2 region = new Region2();
		region.imageId = region.iconId = contactImageId;
		region.extraTextId = store.getIntOrDefault(name, 110000);
		region.textId = store.getIntOrDefault("插入联系人信息", 110000);
		region.cellCount = 1;
		region.cells = new Cell[region.cellCount];
		region.cells[0] = new Cell();
		region.cells[0].type = 3;
		region.cells[0].value = -1;
		if (candGrid.handleEvent(0, 1020, 1, region) == 1) {
			if (aCloseBtn != null)
				aCloseBtn.setShown(true);
			if (iCloseBtn != null)
				iCloseBtn.setShown(false);
		}
	}

	/**
	 * Returns false for a null cand; num, when given, becomes the aux id through getInt, and
	 * viewType 0 adds the emoji image for SoftBank-coded text. No cell value is set, and true
	 * means event 1020 answered 0.
	 */
	private boolean addEmojiCand(String num, String cand, int type) {
		if (cand == null)
			return false;

		Region2 region = new Region2();
		int index = cand != null ? store.getIntOrDefault(cand, type) : 0;
		int index2 = num != null ? store.getInt(num) : 0;
		if (viewType == 0 && EmojiRepository.hasSoftBankCode(cand)) {
			region.imageId = emojiImageId;
		}
		region.auxId = index2;
		region.textId = index;
		region.iconId = -1;
		region.cellCount = 1;
		region.cells = new Cell[region.cellCount];
		region.cells[0] = new Cell();
		region.cells[0].type = 3;
		return candGrid.handleEvent(0, 1020, 1, region) == 0;
	}

	/**
	 * Status 30 or 4 always highlights, status 31 only index 0, and any other status needs phrase
	 * bit 0x20.
	 */
	private boolean shouldHighlight(IMCandItem info, int status, int index) {
		boolean result = false;
		if (status != 30 && status != 4) {
			if (status == 31) {
				if (index == 0) {
					result = true;
				}
			} else if ((info.mPhraseInfo & 0x20L) != 0L) {
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Adds one clipboard row after event 1021; here success is event 1020 returning 1. The grid
	 * narrows by the translate button's width only when that button goes from hidden to shown, and
	 * resetExpandState adds it back, so repeated calls do not keep shrinking it.
	 */
	public boolean addTextCandidate(String name) {
		candGrid.handleEvent(0, 1021, 0, null);
		Region2 region = new Region2();
		int textIndex = region.textId = store.getIntOrDefault(name, stateMode);
		region.iconId = -1;
		region.cellCount = 1;
		region.imageId = clipboardId;
		region.cells = new Cell[region.cellCount];
		region.cells[0] = new Cell();
		region.cells[0].type = 1;
		region.cells[0].value = textIndex;
		boolean ok = candGrid.handleEvent(0, 1020, 1, region) == 1;
		if (ok) {
			if (aCloseBtn != null)
				aCloseBtn.setShown(true);
			if (iCloseBtn != null)
				iCloseBtn.setShown(false);

			if (singleTranslateBtn != null && SettingsManager.getInstance().isClipboardTranslateEnabled())
			{
				if (!singleTranslateBtn.isShown())
					candGrid.getBounds().width -= singleTranslateBtn.getBounds().width;
				singleTranslateBtn.setShown(true);
			}
		}
		return ok;
	}

	/**
	 * An empty name only clears the grid with 1021 and leaves the close buttons unchanged.
	 */
	public void addTipCand(String name) {
		candGrid.handleEvent(0, 1021, 0, null);
		boolean ok = false;
		if (!name.isEmpty())
		{
			Region2 region = new Region2();
			int textIndex = region.textId = store.getIntOrDefault(name, stateMode);
			region.iconId = -1;
			region.cellCount = 1;
			region.imageId = calculatorTipId;
			region.cells = new Cell[region.cellCount];
			region.cells[0] = new Cell();
			region.cells[0].type = 1;
			region.cells[0].value = textIndex;
			ok = candGrid.handleEvent(0, 1020, 1, region) == 1;
		}
		if (ok) {
			if (aCloseBtn != null)
				aCloseBtn.setShown(true);
			if (iCloseBtn != null)
				iCloseBtn.setShown(false);
		}
	}

	/**
	 * Adds the number with the result image, then the expression with the expression image wrapped
	 * in grid events 1026 (4, 2) and 1033 (2, 0); both must answer 1 for true, so an empty part
	 * makes the result false.
	 */
	public boolean addExpressionPair(String num, String cand) {
		boolean result1 = false;
		boolean result2 = false;
		candGrid.handleEvent(0, 1021, 0, null);
		if (!num.isEmpty())
		{
			Region2 region = new Region2();
			int textIndex = region.textId = store.getIntOrDefault(num, stateMode);
			region.iconId = -1;
			region.cellCount = 1;
			region.imageId = calculatorResultId;
			region.cells = new Cell[region.cellCount];
			region.cells[0] = new Cell();
			region.cells[0].type = 1;
			region.cells[0].value = textIndex;
			result1 = candGrid.handleEvent(0, 1020, 1, region) == 1;
		}
		if (!cand.isEmpty())
		{
			Region2 region = new Region2();
			int textIndex = region.textId = store.getIntOrDefault(cand, stateMode);
			region.iconId = -1;
			region.cellCount = 1;
			region.imageId = calculatorExpId;
			region.cells = new Cell[region.cellCount];
			region.cells[0] = new Cell();
			region.cells[0].type = 1;
			region.cells[0].value = textIndex;
			candGrid.handleEvent(0, 1026, 4, 2);
			result2 = candGrid.handleEvent(0, 1020, 1, region) == 1;
			candGrid.handleEvent(0, 1033, 2, 0);
		}
		if (result1 && result2) {
			if (aCloseBtn != null)
				aCloseBtn.setShown(true);
			if (iCloseBtn != null)
				iCloseBtn.setShown(false);
		}
		return result1 && result2;
	}

	/**
	 * Shows i-close instead of a-close and restores the grid width taken by the translate button.
	 */
	public void pickBounds() {
		if (aCloseBtn != null)
			aCloseBtn.setShown(false);
		if (iCloseBtn != null)
			iCloseBtn.setShown(true);
		resetExpandState();
	}

	/**
	 * Undoes the width cut made by addTextCandidate, and only when the translate button is shown,
	 * so the width is restored once.
	 */
	private void resetExpandState() {
		if (singleTranslateBtn != null && singleTranslateBtn.isShown()) {
			candGrid.getBounds().width += singleTranslateBtn.getBounds().width;
			singleTranslateBtn.setShown(false);
		}
	}

	/**
	 * Rebuilds the grid from the adapter's first page. Side rows (contact, fun emoji, countdown,
	 * easter) are tried first and may return early in state 1; then the bookkeeping is cleared,
	 * stroke mode is tried, items are placed, a look-ahead sets atEnd, and the buttons and focus
	 * are updated.
	 */
	public boolean refreshCandidates() {
		mijiEnabled = settings.isMijiEnabled();
		if (mijiEnabled) {
			mijiImageId = store.getInt("\\image_miji");
		}
		pendingExpression = "";
		ImeSession session = host.getViewConfig().getSession();
		if (session == null) {
			return false;
		}
		int status = session.getStatus();
		IMContext context = session.getContext();
		if (context == null) {
			return false;
		}
		short sessionStateId = context.GetInfoContext().mStateId;
		// expandVisible is only raised here; it is lowered further down when more candidates
		// remain in viewType 0, 1, 4 or 5.
		if (status == 14 || viewType == 1 && (int) context.GetCand2().mHotItemId < 0) {
			expandVisible = true;
		}
		if (status == 2 || viewType == 1) {
			expandVisible = true;
		}
		if (viewType == 0) {
			expandVisible = true;
		}
		if (viewType == 5) {
			candGrid.resetLayout();
		}
		atStart = true;
		candTrimmed = false;
		// Page up starts disabled for statuses 14 and 5, in viewType 4, and in viewType 5 with a
		// negative hot item id.
		if (status == 14 || status == 5 || viewType == 5 && (int) context.GetCand2().mHotItemId < 0 || viewType == 4) {
			if (pageUpBtn != null) {
				pageUpBtn.setEnabled(false);
			}
			expandVisible = true;
		}
		session.isKeyAllowed(candType);
		candGrid.handleEvent(0, 1021, 0, null);
		store.remove(stateMode);
		// A translator or input lock suppresses every side row below.
		boolean restricted = host.getInputController().isTranslatorEnabled() || host.getInputController().isInputLocked();
		// The contact row appears only for the default class (stateMode and candType 2) in states
		// 5 or 1.
		if (!restricted && contactPending && stateMode == 2 && candType == 2
				&& (sessionStateId == 5 || sessionStateId == 1)) {
			addContactCtrl(contactInfo);
			if (settings.isCandidateFocusEnabled()) {
				getCandGrid().handleCallback(1025, null, 0);
			}
		}
		if (sessionStateId == 5 && !restricted) {
			if (aCloseBtn != null) {
				aCloseBtn.setShown(true);
			}
			if (iCloseBtn != null) {
				iCloseBtn.setShown(false);
			}
		}
		// A zero selection caret, status 30 or prediction mode marks the input as ready for
		// expression rows.
		boolean isExpression = context.GetComp() != null && context.GetComp().mSelCaret == 0L;
		boolean composerEmpty = imAdapter != null && imAdapter.getComposer().isEmpty();
		if (status == 30 || host.getInputController().isPredictionOn()) {
			isExpression = true;
		}
		// Fun emoji rows need fun candidates on, no restriction, an empty composer and candType 2.
		if (settings.isFunCandEnabled() && !restricted && imAdapter.getComposer() != null
				&& composerEmpty && candType == 2) {
			if (!emojiPending && !emojiSelected) {
				// With no emoji flag set and a tracked composition, a first candidate different
				// from the converted composition offers its emoji code; in state 1 the grid is
				// cleared first and the method returns early with compMode reset.
				if (compMode != MODE_NONE) {
					String first = imAdapter.getCandidatesInfo().getWord(0).toString();
					if (first != null && convertedComposition != null && !first.equals(convertedComposition)) {
						if (sessionStateId == 1) {
							emojiPending = true;
						}
						if (settings.getUserExpAss()) {
							emojiText = EmojiRepository.getEmojiCode(convertedComposition);
							if (sessionStateId == 1) {
								resetCandidatesAll();
							}
							if (!TextUtils.isEmpty(emojiText)) {
								addEmojiCand(null, emojiText, stateMode);
							}
							if (sessionStateId == 1) {
								compMode = MODE_NONE;
								return true;
							}
						}
					}
				}
			} else if (!settings.getUserExpAss()) {
				// Without the association setting an existing selection flag is only cleared.
				emojiSelected = false;
			} else {
				// With it, the stored emoji row is added again (after clearing for a selection),
				// and a selection, or a pending emoji in state 1, ends the refresh.
				if (emojiSelected) {
					resetCandidatesAll();
				}
				addEmojiCand(null, emojiText, stateMode);
				if (emojiSelected || emojiPending && sessionStateId == 1) {
					return true;
				}
			}
		}
		compMode = MODE_NONE;
		// resetCandidatesAll clears countdownPending through clearCountdown before the text is
		// built, so the countdown is offered once; a null text leaves the grid empty and
		// processing continues.
		if (countdownPending && settings.isFunCandEnabled()) {
			resetCandidatesAll();
			String countdown = buildCountdownText();
			if (!TextUtils.isEmpty(countdown)) {
				countdownText = countdown;
				addEmojiCand(null, countdown, stateMode);
				if (sessionStateId == 1) {
					countdownPending = false;
					return true;
				}
			}
		}
		// An easter item replaces the grid with its text and hint; in state 1 the method stops
		// there.
		if (isExpression && easterPending && !restricted) {
			resetCandidatesAll();
			addEmojiCand(easterText, easterHint, stateMode);
			if (easterPending && sessionStateId == 1) {
				return true;
			}
		}
		// State 1 outside status 30 stops here, and the grid keeps its content only while an
		// unrestricted contact row is pending.
		if (sessionStateId == 1 && status != 30) {
			if (!contactPending || restricted) {
				resetCandidatesAll();
			}
			return true;
		}
		// From here the normal list starts: pending side flags are dropped and the page history
		// restarts with one slot.
		contactPending = false;
		countdownPending = false;
		candIndexes.clear();
		candIndexMap.clear();
		candItems.clear();
		extendTitles.clear();
		selectedIndex = 0;
		lastCandIndex = 0;
		candIndexes.add(0);
		candGrid.resetCells();
		// Temp mode 4 shows stroke keys instead of candidates.
		if (showStrokeCandidates(session)) {
			return true;
		}
		// Read on every refresh so a permission change takes effect at once.
		hasSogouEmoji = PrivacyStateUtils.isContactPermitted(QQPYInputMethodApplication.getApplictionContext());
		boolean firstItem = true;
		boolean stopped;
		while (true) {
			Region2 region = new Region2();
			IMCandItem info = new IMCandItem();
			int candIndex = imAdapter.getCandItemSogou(candType, info);
			if (candIndex != -1) {
				// Items whose text equals this fixed marker are skipped and never recorded.
				if (info.mCandBuffer.equals("5.5_2012-09-22_0")) {
					continue;
				}
				if (status == 30 && session != null && sessionStateId != 5 && firstItem) {
					firstCandTone = IMProxy.GetInstance().IMDictConvertToneStringBuffer(info.mCandBuffer);
					firstItem = false;
				}
				candItems.add(info);
				candIndexMap.put(candIndex, candItems.size() - 1);
				// getExtendText runs before the text is built, so in status 4 the shown text is
				// the candidate plus the extend part left after the title was stripped; text then
				// reverts to the bare candidate for the emoji checks.
				String title = getExtendText(status, info);
				String text;
				if (status == 4) {
					text = info.mCandBuffer + info.mExtendBuffer;
				} else {
					text = info.mCandBuffer;
				}
				int strId = store.getIntOrDefault(text, stateMode);
				candIndexes.set(0, strId);
				if (status == 4) {
					text = info.mCandBuffer;
				}
				// Icon rules: status 14 uses the URL or user-dictionary icon; extend-flag items
				// get the contact image and are skipped without permission; the first correction
				// candidate gets correctImageId; the user-dictionary image here needs temp mode 1
				// and phrase info other than exactly 128.
				if (status == 14) {
					if ((info.mPhraseInfo & 8L) != 0L) {
						region.iconId = imageUrlId;
					} else if (info.mCandBuffer.length() > 1 && (info.mPhraseInfo & 1L) != 0L) {
						region.imageId = region.iconId = userDictImageId;
					} else {
						region.iconId = -1;
						if (mijiEnabled) {
							region.imageId = mijiImageId;
						}
					}
				} else if (hasExtendFlag(status, info)) {
					if (!hasSogouEmoji) {
						continue;
					}
					region.imageId = region.iconId = contactImageId;
					region.extraTextId = store.getIntOrDefault(title, stateMode);
				} else if (!candTrimmed && candType == 2 && isAiCandidate(candIndex)) {
					region.imageId = region.iconId = correctImageId;
					candTrimmed = true;
				} else if (info.mCandBuffer.length() > 1 && ((info.mPhraseInfo & 1L) != 0L
						&& (context.GetInfoContext().mTempMode == 1 && info.mPhraseInfo != 128L))) {
					region.imageId = region.iconId = userDictImageId;
				} else {
					region.iconId = -1;
					region.imageId = -1;
					if (mijiEnabled) {
						region.imageId = mijiImageId;
					}
				}
				region.textId = strId;
				region.cellCount = 1;
				region.cells = new Cell[region.cellCount];
				region.cells[0] = new Cell();
				region.cells[0].type = 3;
				region.cells[0].value = candIndex;
				// The loop repeats while event 1020 answers non-zero or an item is skipped, and
				// leaves on the first 0 answer or when the adapter returns -1.
				boolean highlight = composerEmpty && shouldHighlight(info, status, candIndex);
				// Highlight survives only with the candidate setting in state 2 or the association
				// setting in state 5, and never for a basic emoji; otherwise emojiPending is also
				// dropped.
				if ((!settings.getUserExpCandidate() || sessionStateId != 2)
						&& (!settings.getUserExpAss() || sessionStateId != 5)
						|| EmojiRepository.isBasicEmoji(info.mCandBuffer)) {
					emojiPending = false;
					highlight = false;
				}
				boolean added;
				// The text cell is not sent when it is the SoftBank code of the emoji already
				// selected, so the emoji appears once.
				if (highlight && EmojiRepository.isEmoji(text) && emojiSelected
						&& text.equals(EmojiRepository.getSoftBankCode(emojiText))) {
					added = false;
				} else {
					added = candGrid.handleEvent(0, 1020, 1, region) == 0;
				}
				Region2 extraRegion;
				// The extra region is built before addExpressionCand runs, because both read the
				// result of the text cell.
				if (highlight) {
					extraRegion = buildExpressionCand(text, added);
					added = addExpressionCand(text, added);
				} else {
					extraRegion = null;
				}
				// Time, date and version patterns get a formatted row outside state 5, replacing
				// any expression region.
				if (session != null && sessionStateId != 5 && isSpecialType(text)) {
					extraRegion = buildPlainCand(text, added);
					added = applyPlainCand(text, added);
				}
				// viewType 0 and 1 mark the cell with event 1031 (viewType 0 prefers the extra
				// region) and set stopped, which skips the look-ahead and leaves atEnd false.
				if (added && (viewType == 0 || viewType == 1)) {
					if (viewType == 0) {
						if (extraRegion != null) {
							candGrid.handleEvent(0, 1031, 2, extraRegion);
						} else {
							candGrid.handleEvent(0, 1031, 2, region);
						}
					} else {
						candGrid.handleEvent(0, 1031, 3, region);
					}
					selectedIndex = candIndex;
					lastCandIndex = candIndex;
					stopped = true;
					break;
				}
				if (!added) {
					continue;
				}
				selectedIndex = candIndex;
				session.getCandidateCount(candType);
				lastCandIndex = candIndex;
			} else {
				atEnd = true;
			}
			stopped = false;
			break;
		}
		// For other views one more item is fetched only to decide atEnd; its content is not placed
		// here.
		IMCandItem nextInfo = new IMCandItem();
		if (!stopped) {
			if (imAdapter.getCandItemSogou(candType, nextInfo) == -1) {
				atEnd = true;
			} else {
				atEnd = false;
				session.getCandidateCount(candType);
			}
		} else {
			atEnd = false;
		}
		if (!atEnd && (viewType == 1 || viewType == 0)) {
			expandVisible = false;
		}
		// viewType 4 and 5 fill the following page at once when more candidates exist.
		if (!atEnd && (viewType == 4 || viewType == 5)) {
			pageForward();
			expandVisible = false;
		}
		// Page down follows atEnd, and at the end stays enabled only if a page before this one
		// exists; viewType 5 is set from expandVisible below instead.
		if (atEnd) {
			if (viewType != 5 && pageDownBtn != null) {
				pageDownBtn.setEnabled(!atStart);
			}
		} else if (viewType != 5 && pageDownBtn != null) {
			pageDownBtn.setEnabled(true);
		}
		// eExpandBtn is enabled only when more candidates remain to expand into.
		if (eExpandBtn != null) {
			if (expandVisible) {
				eExpandBtn.setEnabled(false);
			} else {
				eExpandBtn.setEnabled(true);
			}
		}
		if (leftPageCtrl != null && rightPageCtrl != null) {
			leftPageCtrl.setShown(false);
			rightPageCtrl.setShown(false);
		}
		if (viewType == 5 && pageDownBtn != null) {
			if (expandVisible) {
				pageDownBtn.setEnabled(false);
			} else {
				pageDownBtn.setEnabled(true);
			}
		}
		// An empty grid disables both page buttons, whatever was set above.
		if (candGrid.getItemCount() == 0) {
			if (pageDownBtn != null) {
				pageDownBtn.setEnabled(false);
			}
			if (pageUpBtn != null) {
				pageUpBtn.setEnabled(false);
			}
		}
		updateTempButtons(session);
		if (yanExpandBtn != null) {
			yanExpandBtn.setShown(false);
		}
		if (symbolExpandBtn != null) {
			symbolExpandBtn.setShown(false);
		}
		// Both candidate mode bits show an enabled phrase button; temp mode 2 shows it disabled; a
		// hidden word button with flag exactly 4 shows yan or symbol by the symbol-expand setting;
		// a shown word button keeps itself and hides the phrase button.
		if ((context.GetInfoContext().mCandMode & 2L) != 0L && (context.GetInfoContext().mCandMode & 1L) != 0L) {
			if (phraseExpandBtn != null) {
				phraseExpandBtn.setEnabled(true);
				phraseExpandBtn.setShown(true);
			}
			if (wordExpandBtn != null) {
				wordExpandBtn.setShown(false);
			}
		} else if (context.GetInfoContext().mTempMode == 2) {
			if (phraseExpandBtn != null) {
				phraseExpandBtn.setShown(true);
				phraseExpandBtn.setEnabled(false);
				phraseExpandBtn.hitTest(null);
			}
			if (wordExpandBtn != null) {
				wordExpandBtn.setShown(false);
				wordExpandBtn.hitTest(null);
			}
		} else if (wordExpandBtn != null && !wordExpandBtn.isShown()) {
			if (context.GetInfoContext().mFlag == 4L) {
				// Tip 15 is shown at the yan button's panel rect while settings say it has not
				// been shown and the button is a DualButtonCtrl.
				if (!SettingsManager.getInstance().isTipShowed(15) && yanExpandBtn instanceof DualButtonCtrl) {
					FloatRect iconBounds = ((DualButtonCtrl) yanExpandBtn).getPanelRect();
					InputController.getInstance((SkinComponents) null).setPendingSkinStyle(iconBounds);
					InputController.getInstance((SkinComponents) null).showYanSymbolTip(host);
				}
				if (phraseExpandBtn != null) {
					phraseExpandBtn.setShown(false);
				}
				if (wordExpandBtn != null) {
					wordExpandBtn.setShown(false);
				}
				if (settings.isSymbolExpandMode()) {
					if (yanExpandBtn != null) {
						yanExpandBtn.setShown(true);
					}
					if (symbolExpandBtn != null) {
						symbolExpandBtn.setShown(false);
					}
				} else {
					if (yanExpandBtn != null) {
						yanExpandBtn.setShown(false);
					}
					if (symbolExpandBtn != null) {
						symbolExpandBtn.setShown(true);
					}
				}
			} else {
				if (phraseExpandBtn != null) {
					phraseExpandBtn.setShown(true);
					phraseExpandBtn.setEnabled(false);
				}
				if (wordExpandBtn != null) {
					wordExpandBtn.setShown(false);
				}
			}
		} else {
			if (phraseExpandBtn != null) {
				phraseExpandBtn.setShown(false);
			}
			if (wordExpandBtn != null) {
				wordExpandBtn.setShown(true);
			}
		}
		// Final grid events per view, then focus goes to the context's hot item, in viewType 0
		// unless state 5 has candidate focus off.
		if (viewType == 3 || viewType == 4 || viewType == 1) {
			candGrid.handleEvent(0, 1023, 0, 0);
		}
		if (viewType == 3) {
			candGrid.handleEvent(0, 1024, -1, 0);
		}
		if (viewType == 0 && !(session != null && context.GetInfoContext().mStateId == 5
				&& !settings.isCandidateFocusEnabled())) {
			candGrid.handleEvent(0, 1025, (int) context.GetCand1().mHotItemId, null);
		}
		if (status != 14 && (viewType == 1 || viewType == 3 || viewType == 5)) {
			candGrid.handleEvent(0, 1025, (int) context.GetCand2().mHotItemId, null);
		}
		canvas.restore();
		return true;
	}

	private void updateTempButtons(ImeSession session) {
		// hardKeyboardHidden 1 means a physical keyboard is exposed, which disables the pin
		// buttons and mixToEnBtn; temp mode then picks which pin button shows and which flag
		// mixToEnBtn gets.
		if (host.getInputController().getInputService().getResources().getConfiguration().hardKeyboardHidden == 1) {
			setPinEnabled(false);
			if (mixToEnBtn != null) {
				mixToEnBtn.setEnabled(false);
			}
		} else {
			setPinEnabled(true);
		}
		if (session.getContext().GetInfoContext().mTempMode == 2) {
			if (mixToEnBtn != null) {
				updateTempHint(session);
				mixToEnBtn.isFlagSet(8454144);
				setPinModes(true);
				tempHintShown = true;
			}
		} else if (session.getContext().GetInfoContext().mTempMode == 4) {
			setPinModes(false);
			if (mixToEnBtn != null) {
				updateTempHint(session);
				mixToEnBtn.isFlagSet(8388608);
			}
		} else {
			setPinModes(true);
			if (mixToEnBtn != null) {
				updateTempHint(session);
				mixToEnBtn.isFlagSet(8388608);
			}
		}
	}

	/**
	 * Returns false outside temp mode 4 and for views other than 1 and 5; there the grid holds one
	 * cell per stroke code from resources and the result is true.
	 */
	private boolean showStrokeCandidates(ImeSession session) {
		if (session.getContext().GetInfoContext().mTempMode != 4) {
			return false;
		}
		updateTempButtons(session);
		int[] strokeCodes = QQPYInputMethodApplication.getApplictionContext().getResources()
				.getIntArray(R.array.stroke_type_code);
		if (viewType != 1) {
			if (viewType != 5) {
				return false;
			}
			candGrid.setLayoutMode(2);
			GridCtrl grid = candGrid;
			// viewType 5 uses layout mode 2 with cells 79 percent of the total width: a 400-wide
			// grid gets 316-wide cells.
			grid.setCellWidth((int) (grid.getTotalWidth() * 0.79));
			int page = 0;
			for (int i = 0; i < strokeCodes.length; i++) {
				Region2 region = new Region2();
				int textId = fillStrokeCand(strokeCodes, page, i, region);
				// When event 1020 answers 0, a new page slot is pushed, the grid gets 1026 (1, 2)
				// and the same region is sent again after it.
				if (candGrid.handleEvent(0, 1020, 1, region) == 0) {
					candIndexes.add(0);
					page++;
					candIndexes.set(page, textId);
					candGrid.handleEvent(0, 1026, 1, 2);
					candGrid.handleEvent(0, 1020, 1, region);
				}
			}
			// Stroke lists are complete at once, so atEnd and expandVisible are set and
			// selectedIndex is the last array position.
			selectedIndex = strokeCodes.length - 1;
			atEnd = true;
			expandVisible = true;
			candGrid.handleEvent(0, 1033, 2, 0);
			candGrid.handleEvent(0, 1025, (int) session.getContext().GetCand2().mHotItemId, null);
			candGrid.reloadAll();
			return true;
		}
		candGrid.setLayoutMode(3);
		int page = 0;
		for (int i = 0; i < strokeCodes.length; i++) {
			Region2 region = new Region2();
			int textId = fillStrokeCand(strokeCodes, page, i, region);
			if (candGrid.handleEvent(0, 1020, 1, region) == 0) {
				candIndexes.add(0);
				page++;
				candIndexes.set(page, textId);
				candGrid.handleEvent(0, 1026, 1, 3);
				candGrid.handleEvent(0, 1020, 1, region);
			}
		}
		selectedIndex = strokeCodes.length - 1;
		atEnd = true;
		expandVisible = true;
		candGrid.handleEvent(0, 1033, 3, 0);
		candGrid.handleEvent(0, 1025, (int) session.getContext().GetCand2().mHotItemId, null);
		return true;
	}

	/**
	 * The stroke code is used as a single char; the cell value is its array position and the
	 * current page slot takes its text id.
	 */
	private int fillStrokeCand(int[] strokeCodes, int page, int index, Region2 region) {
		new IMCandItem().mCandBuffer = String.valueOf((char) strokeCodes[index]);
		String text = String.valueOf((char) strokeCodes[index]);
		int textId = store.getIntOrDefault(text, stateMode);
		candIndexes.set(page, textId);
		region.textId = textId;
		region.cellCount = 1;
		region.cells = new Cell[region.cellCount];
		region.cells[0] = new Cell();
		region.cells[0].type = 3;
		region.cells[0].value = index;
		return textId;
	}

	/**
	 * For an emoji with no emoji pending or selected and no translator: after a 0 answer for the
	 * text cell the emoji waits in pendingExpression; otherwise its own region is sent and a 0
	 * answer clears pendingExpression and becomes the result.
	 */
	private boolean addExpressionCand(String expression, boolean added) {
		boolean auxMode = host.getInputController().isTranslatorEnabled();
		if (EmojiRepository.isEmoji(expression) && !emojiPending && !emojiSelected && !auxMode) {
			Region2 region = new Region2();
			region.textId = store.getIntOrDefault(EmojiRepository.getEmojiCode(expression), stateMode);
			region.iconId = -1;
			if (viewType == 0) {
				region.imageId = emojiImageId;
			}
			boolean success = true;
			region.cellCount = 1;
			region.cells = new Cell[region.cellCount];
			region.cells[0] = new Cell();
			region.cells[0].type = 3;
			if (!added) {
				if (candGrid.handleEvent(0, 1020, 1, region) != 0) {
					success = false;
				}
				if (success) {
					pendingExpression = null;
				}
				added = success;
			} else {
				pendingExpression = expression;
			}
		} else if (added) {
			// Non-emoji text only records pendingExpression after a 0 answer, keeping the result
			// unchanged.
			pendingExpression = expression;
		}
		return added;
	}

	/**
	 * Builds the same region that addExpressionCand would send, or null when that method would not
	 * send one.
	 */
	private Region2 buildExpressionCand(String expression, boolean added) {
		boolean auxMode = host.getInputController().isTranslatorEnabled();
		if (EmojiRepository.isEmoji(expression) && !emojiPending && !emojiSelected && !added && !auxMode) {
			Region2 region = new Region2();
			region.textId = store.getIntOrDefault(EmojiRepository.getEmojiCode(expression), stateMode);
			region.iconId = -1;
			if (viewType == 0) {
				region.imageId = emojiImageId;
			}
			region.cellCount = 1;
			region.cells = new Cell[region.cellCount];
			region.cells[0] = new Cell();
			region.cells[0].type = 3;
			return region;
		}
		return null;
	}

	// 区域模糊状态下联系人候选: 把扩展串中的显示部分截出
	private String getExtendText(int status, IMCandItem info) {
		// This mutates info. The first call strips mCandBuffer.length() characters from the front
		// of mExtendBuffer and returns them; later calls on the same item return the kept title.
		// mExtendBuffer must be at least that long or substring throws. Example: candidate "ab"
		// with extend "XYrest" returns "XY" and leaves "rest".
		if (extendTitles.containsKey(info)) {
			return extendTitles.get(info);
		}
		// Only status 4 with the extend flag strips a title; an item with null mExtendBuffer
		// returns its candidate text and is not cached.
		if (status == 4 && hasExtendFlag(status, info)) {
			int length = info.mCandBuffer.length();
			if (info.mExtendBuffer != null) {
				String text = info.mExtendBuffer.substring(0, length);
				info.mExtendBuffer = info.mExtendBuffer.substring(length);
				extendTitles.put(info, text);
				return text;
			}
			return info.mCandBuffer;
		}
		return info.mExtendBuffer;
	}

	/**
	 * The status argument is not used; only phrase bit 0x10 matters.
	 */
	private boolean hasExtendFlag(int status, IMCandItem info) {
		if (info == null) {
			return false;
		}
		return (info.mPhraseInfo & 0x10L) != 0L;
	}

	/**
	 * A null anywhere in the session chain returns false through the caught NullPointerException.
	 */
	public boolean isAiCandidate(int index) {
		int status;
		short tempMode;
		long flag;
		try {
			status = host.getViewConfig().getSession().getStatus();
			tempMode = host.getViewConfig().getSession().getContext().GetInfoContext().mTempMode;
			flag = host.getViewConfig().getSession().getContext().GetInfoContext().mFlag;
		} catch (NullPointerException e) {
			return false;
		}
		// Needs status 2 or 3 (or 4 with the pinyin lock), temp mode 1 or 4 and flag bit 4 clear,
		// then correction enabled and an unfiltered, unlocked list; the candidate's flag value
		// must finally be positive.
		if (status != 2 && status != 3 && (status != 4 || !IMAdaptSogou.getInstance().getlPinyinLockState())
				|| tempMode != 1 && tempMode != 4 || (flag & 4L) != 0L) {
			return false;
		}
		if (!settings.getPinyinCorrection()) {
			return false;
		}
		if (imAdapter.getCandidatesInfo().filtered) {
			return false;
		}
		if (imAdapter.getCandidatesInfo().locked) {
			return false;
		}
		return imAdapter.getCandidatesInfo().getCandidateFlags(index).intValue() > 0;
	}

	public boolean isSymbolsVisible() {
		return expandVisible;
	}

	/**
	 * Appends the following page: pushes a page slot, places items until the first 0 answer or the
	 * adapter's end, then fetches one more to set atEnd; false without a session or context.
	 */
	public boolean pageForward() {
		ImeSession session = host.getViewConfig().getSession();
		if (session == null) {
			return false;
		}
		IMContext context = session.getContext();
		if (context == null) {
			return false;
		}
		int status = session.getStatus();
		atStart = false;
		// Prefetch margin: viewType 0 asks the adapter to scroll forward when fewer than 30 items
		// beyond those fetched are known, other non-5 views use 40. Example: 50 fetched and 75
		// known gives 75 < 80, so more are fetched.
		if (viewType == 0) {
			candGrid.handleEvent(0, 1026, 5, 2);
			if (imAdapter.getCandidatesInfo().totalSize() < candItems.size() + 30)
				imAdapter.getScrollForward(this.viewType);
		} else if (viewType == 5) {
			candGrid.handleEvent(0, 1026, 1, 2);
		} else {
			candGrid.handleEvent(0, 1026, 1, 3);
			if (imAdapter.getCandidatesInfo().totalSize() < candItems.size() + 40) {
				imAdapter.getScrollForward(this.viewType);
			}
		}
		candIndexes.add(0);

		boolean isExpression = context.GetComp() != null && context.GetComp().mSelCaret == 0L;
		// In viewType 0 the expression held back by the previous page is offered first.
		if (isExpression && viewType == 0) {
			addExpressionCand(pendingExpression, false);
		}

		while (true) {
			Region2 region = new Region2();
			IMCandItem info = new IMCandItem();
			int candIndex = imAdapter.getCandItemSogou(candType, info);
			if (candIndex == -1) {
				atEnd = true;
				break;
			}
			// Same marker skip as in refreshCandidates.
			if (info.mCandBuffer.equals("5.5_2012-09-22_0")) {
				continue;
			}
			candItems.add(info);
			candIndexMap.put(candIndex, candItems.size() - 1);
			String title = getExtendText(status, info);
			String text;
			if (status == 4) {
				text = info.mCandBuffer + info.mExtendBuffer;
			} else {
				text = info.mCandBuffer;
			}
			int strId = store.getIntOrDefault(text, stateMode);
			candIndexes.set(candIndexes.size() - 1, strId);
			if (status == 14) {
				if ((info.mPhraseInfo & 8L) != 0L) {
					region.iconId = imageUrlId;
				} else if (info.mCandBuffer.length() > 1 && (info.mPhraseInfo & 1L) != 0L) {
					region.imageId = region.iconId = userDictImageId;
				} else {
					region.iconId = -1;
					if (mijiEnabled) region.imageId = mijiImageId;
				}
			} else if (hasExtendFlag(status, info)) {
				if (!hasSogouEmoji) {
					continue;
				}
				region.imageId = region.iconId = contactImageId;
				region.extraTextId = store.getIntOrDefault(title, stateMode);
			} else if (!candTrimmed && candType == 2 && isAiCandidate(candIndex)) {
				region.imageId = region.iconId = correctImageId;
				candTrimmed = true;
			} else if (info.mCandBuffer.length() > 1 && (info.mPhraseInfo & 1L) != 0L) {
				region.imageId = region.iconId = userDictImageId;
			} else {
				region.iconId = -1;
				region.imageId = -1;
				if (mijiEnabled) region.imageId = mijiImageId;
			}
			region.textId = strId;
			region.cellCount = 1;
			region.cells = new Cell[region.cellCount];
			region.cells[0] = new Cell();
			region.cells[0].type = 3;
			region.cells[0].value = candIndex;
			boolean added = candGrid.handleEvent(0, 1020, 1, region) == 0;
			// Once false, isExpression stays false for the rest of this page.
			isExpression = isExpression && shouldHighlight(info, status, candIndex);
			// The emoji checks here differ from refreshCandidates: the expression stays only with
			// the association setting and a pending emoji, or the candidate setting and a
			// non-basic emoji.
			if ((!settings.getUserExpAss() || !emojiPending)
					&& (!settings.getUserExpCandidate() || EmojiRepository.isBasicEmoji(info.mCandBuffer))) {
				emojiPending = false;
				isExpression = false;
			}
			if (isExpression) {
				added = addExpressionCand(text, added);
			}
			if (added) {
				atEnd = false;
				selectedIndex = candIndex;
				session.getCandidateCount(candType);
				break;
			}
		}
		// The look-ahead overrides whatever atEnd the loop set.
		IMCandItem pageInfo = new IMCandItem();
		if (imAdapter.getCandItemSogou(candType, pageInfo) == -1) {
			atEnd = true;
		} else {
			atEnd = false;
			session.getCandidateCount(candType);
		}
		// At the end viewType 0 and 5 send 1033 (2, 0), and viewType 1 and 4 send 1033 (3, 0).
		if (atEnd) {
			if (viewType != 0 && viewType != 5) {
				if (viewType == 1 || viewType == 4) {
					candGrid.handleEvent(0, 1033, 3, 0);
				}
			} else {
				candGrid.handleEvent(0, 1033, 2, 0);
			}
		}
		if (viewType == 3 || viewType == 4) {
			candGrid.handleEvent(0, 1023, 0, 0);
		}
		int hotItem = (int) context.GetCand2().mHotItemId;
		if (status != 14 && (viewType == 1 || viewType == 3 || viewType == 5)) {
			candGrid.handleEvent(0, 1025, hotItem, null);
		}
		return true;
	}

	/**
	 * Rebuilds the first page from stored items without fetching, walking candidate indexes up
	 * from 0 and skipping gaps, and stops at the first 0 answer from event 1020; false without a
	 * session.
	 */
	public boolean pageBackward() {
		ImeSession session = host.getViewConfig().getSession();
		if (session == null) {
			return false;
		}
		int status = session.getStatus();
		atEnd = false;
		if (pageDownBtn != null)
			pageDownBtn.setEnabled(false);
		candGrid.handleEvent(0, 1021, 0, null);
		atStart = true;
		if (pageUpBtn != null)
			pageUpBtn.setEnabled(false);
		int crtIndex = 0;
		while (true) {
			if (candIndexMap.get(crtIndex) != null) {
				Region2 region = new Region2();
				IMCandItem info = candItems.get(candIndexMap.get(crtIndex).intValue());
				String title = getExtendText(status, info);
				String text;
				if (status == 4) {
					text = info.mCandBuffer + info.mExtendBuffer;
				} else {
					text = info.mCandBuffer;
				}
				int str = store.getIntOrDefault(text, stateMode);
				// Icons match refreshCandidates except that miji images are not applied and the
				// user-dictionary image does not need temp mode 1.
				if (status == 14) {
					if ((info.mPhraseInfo & 8L) != 0L) {
						region.iconId = imageUrlId;
					} else if (info.mCandBuffer.length() > 1 && (info.mPhraseInfo & 1L) != 0L) {
						region.imageId = region.iconId = userDictImageId;
					} else {
						region.iconId = -1;
					}
				} else if (hasExtendFlag(status, info)) {
					if (!hasSogouEmoji) {
						crtIndex++;
						continue;
					}
					region.imageId = region.iconId = contactImageId;
					region.extraTextId = store.getIntOrDefault(title, stateMode);
				} else if (!candTrimmed && candType == 2
						&& isAiCandidate(candIndexMap.get(crtIndex).intValue())) {
					region.imageId = region.iconId = correctImageId;
					candTrimmed = true;
				} else if (info.mCandBuffer.length() > 1 && (info.mPhraseInfo & 1L) != 0L) {
					region.imageId = region.iconId = userDictImageId;
				} else {
					region.iconId = -1;
					region.imageId = -1;
				}
				region.textId = str;
				region.cellCount = 1;
				region.cells = new Cell[region.cellCount];
				region.cells[0] = new Cell();
				region.cells[0].type = 3;
				region.cells[0].value = crtIndex;
				boolean added = candGrid.handleEvent(0, 1020, 1, region) == 0;
				// Index -1 means the status 31 rule never highlights here.
				boolean highlight = shouldHighlight(info, status, -1);
				if ((!settings.getUserExpAss() || !emojiPending)
						&& (!settings.getUserExpCandidate() || EmojiRepository.isBasicEmoji(info.mCandBuffer))) {
					emojiPending = false;
					highlight = false;
				}
				if (highlight)
					added = addExpressionCand(text, added);
				if (added) {
					// A highlighted item offers its expression once more with added false, so its
					// own region is tried after the text.
					if (highlight) {
						addExpressionCand(text, false);
					}
					atEnd = false;
					if (pageDownBtn != null)
						pageDownBtn.setEnabled(true);
					if (eExpandBtn != null) {
						eExpandBtn.setEnabled(true);
					}
					if (viewType == 3 || viewType == 4)
						candGrid.handleEvent(0, 1023, 0, 0);
					int hotItem = (int) session.getContext().GetCand2().mHotItemId;
					if (status != 14 && (viewType == 1 || viewType == 3 || viewType == 5))
						candGrid.handleEvent(0, 1025, hotItem, null);
					return true;
				}
			}
			crtIndex++;
		}
	}

	/**
	 * Returns the focused cell's state value 1 for codes of 60000 and up, else -1, and -1 with
	 * nothing focused.
	 */
	public int getCurrentCode() {
		IQSCtrl container = candGrid.getFocused();
		if (container != null)
		{
			int code = 0;
			if (container instanceof SingleButtonCtrl)
			{
				code = ((SingleButtonCtrl) container).getKeyId();
			}
			else if (container instanceof DualButtonCtrl)
			{
				code = ((DualButtonCtrl) container).getMode();
			}
			if (code >= 60000)
			{
				return container.getStateValue(1);
			}
		}
		return -1;
	}

	public int getCandCount() {
		return candGrid.getSize();
	}

	/**
	 * Returns the first direct child whose content rect, widened downward by the skin scale,
	 * contains the point, inclusive on all edges; with y 0, height 40 and scale 2, y up to 42
	 * hits.
	 */
	public int findCandIndexAt(PixelPoint point) {
		final int count = this.ctrls.size();
		for (int i = 0; i < count; i++) {
			FloatRect rect = ctrls.get(i).getContentRect();
			if (rect != null && point.x >= rect.x && point.x <= rect.x + rect.width
					&& point.y >= rect.y
					&& point.y <= rect.y + rect.height + SkinManager.getInstance().getSkinScale()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Hard-keyboard viewType 0 uses the numbered layout of buildCandidates; all other cases use
	 * refreshCandidates.
	 */
	public void refreshState() {
		if (host.getAnimator().isHardKeyboardMode() && viewType == 0)
			buildCandidates();
		else {
			refreshCandidates();
		}
	}

	public float getCandWidth() {
		if (getBounds() != null)
			return this.getBounds().width;
		else
			return 0;
	}

	public float getCandHeight() {
		if (getBounds() != null)
			return this.getBounds().height;
		else
			return 0;
	}

	/**
	 * Returns viewIndex, the constructor's second view argument, not viewType.
	 */
	public int getViewType() {
		return this.viewIndex;
	}

	/**
	 * viewType 1 reports disabled while expandVisible is false; every other view while more
	 * candidates remain.
	 */
	public boolean isNavDisabled() {
		if (viewType == 1) {
			return !expandVisible;
		}
		return !this.atEnd;
	}

	private void setEGroupVisible(boolean visible) {
		for (int i = 0, count = eCtrls.size(); i < count; i++)
			eCtrls.get(i).setShown(visible);
	}

	private void setIGroupVisible(boolean visible) {
		for (int i = 0, count = iCtrls.size(); i < count; i++) {
			iCtrls.get(i).setShown(visible);
		}
		// With the translator enabled the i-close button is hidden again right after the i-group
		// is shown.
		if (host.getInputController() != null && host.getInputController().isTranslatorEnabled()) {
			this.updateICloseState(false);
		}
	}

	private void setOtherGroupVisible(boolean visible) {
		for (int i = 0, count = otherCtrls.size(); i < count; i++)
			otherCtrls.get(i).setShown(visible);
	}

	/**
	 * Shows a-close instead of i-close while an emoji, countdown, composition or easter row is
	 * pending with fun candidates on; the translator skips everything.
	 */
	public void refreshExpandButtons() {
		if (host.getInputController().isTranslatorEnabled())
			return;
		if ((emojiPending || emojiSelected || countdownPending || compMode != MODE_NONE)
				&& settings.isFunCandEnabled()) {
			if (aCloseBtn != null) {
				aCloseBtn.setShown(true);
			}
			if (iCloseBtn != null) {
				iCloseBtn.setShown(false);
			}
		}
		if (easterPending && settings.isFunCandEnabled()) {
			if (aCloseBtn != null) {
				aCloseBtn.setShown(true);
			}
			if (iCloseBtn != null) {
				iCloseBtn.setShown(false);
			}
		}
	}

	/**
	 * stateW controls visibility and enabled controls use; both are kept in fields even when the
	 * button is unbound.
	 */
	public void setWordExpandState(boolean stateW, boolean enabled) {
		this.stateW = stateW;
		this.wordExpandEnabled = enabled;
		if (wordExpandBtn != null) {
			wordExpandBtn.setShown(stateW);
			wordExpandBtn.setEnabled(enabled);
		}
	}

	/**
	 * Drops every pending emoji, easter and countdown state along with the composition history.
	 */
	public void resetSession() {
		emojiSelected = false;
		emojiPending = false;
		emojiText = "";
		easterPending = false;
		easterText = "";
		easterHint = "";
		countdownPending = false;
		countdownText = "";
		resetCompState();
	}

	/**
	 * Numbered variant for hard keyboards: cells get icon ids for 1, 2, 3 and so on, and page and
	 * expand buttons are hidden. viewType 0 stops at the first 0 answer from event 1020 and
	 * highlights it with 1031, while other views run to the adapter's end.
	 */
	public boolean buildCandidates()
	{
		ImeSession session = host.getViewConfig().getSession();
		if (session == null)
		{
			return false;
		}
		int status = session.getStatus();
		atStart = true;
		if (pageUpBtn != null)
			pageUpBtn.setShown(false);
		if (pageDownBtn != null)
			pageDownBtn.setShown(false);
		session.isKeyAllowed(candType);
		candIndexes.clear();
		candIndexMap.clear();
		candItems.clear();
		extendTitles.clear();
		selectedIndex = 0;
		candTrimmed = false;
		candGrid.handleEvent(0, 1021, 0, null);
		store.remove(stateMode);

		boolean isExpression = session.getContext() != null && session.getContext().GetComp() != null
				&& session.getContext().GetComp().mSelCaret == 0L;

		// The session context is read without a null check; state 1 ends with a full reset.
		short sessionStateId = session.getContext().GetInfoContext().mStateId;
		if (sessionStateId == 1)
		{
			resetCandidatesAll();
			return true;
		}
		if (sessionStateId == 5) {
			if (aCloseBtn != null) {
				aCloseBtn.setShown(false);
			}
		}

		hasSogouEmoji = PrivacyStateUtils.isContactPermitted(QQPYInputMethodApplication.getApplictionContext());

		// 硬键盘下候选前显示序号 1-9
		int i = 1;
		while (true) {
			Region2 region = new Region2();
			IMCandItem info = new IMCandItem();
			int candIndex = imAdapter.getCandItemSogou(candType, info);
			if (candIndex == -1) {
				atEnd = true;
				break;
			}
			// Marker items and extend-flag items without contact permission are skipped and not
			// recorded.
			if (info.mCandBuffer.equals("5.5_2012-09-22_0")
					|| this.hasExtendFlag(status, info) && !hasSogouEmoji) {
				continue;
			}

			candItems.add(info);
			candIndexMap.put(candIndex, candItems.size() - 1);
			getExtendText(status, info);

			String text;
			if (status == 4) {
				text = info.mCandBuffer + info.mExtendBuffer;
			} else {
				text = info.mCandBuffer;
			}
			// The text is shortened by the grid before it is registered in the store.
			int index = store.getIntOrDefault(candGrid.truncateText(text), stateMode);
			String name = String.valueOf(i);
			region.iconId = store.getIntOrDefault(name, 7);
			region.imageId = -1;
			i++;

			region.textId = index;
			region.cellCount = 1;
			region.cells = new Cell[region.cellCount];
			region.cells[0] = new Cell();
			region.cells[0].type = 3;
			region.cells[0].value = candIndex;
			boolean added = candGrid.handleEvent(0, 1020, 1, region) == 0;
			isExpression = isExpression && shouldHighlight(info, status, candIndex);
			emojiPending = false;
			if (!added || this.viewType != 0) {
				continue;
			}
			region.highlight = 1;
			candGrid.handleEvent(0, 1031, 2, region);
			atEnd = false;
			selectedIndex = candIndex;
			// Here candIndexes records the candidate index where the page stopped, which pageUp
			// reads as its start.
			candIndexes.add(candIndex);
			break;
		}
		if (wordExpandBtn != null) {
			wordExpandBtn.setShown(false);
		}
		if (phraseExpandBtn != null) {
			phraseExpandBtn.setShown(false);
		}
		if (host.getInputController().getInputService()
				.getResources().getConfiguration().hardKeyboardHidden == 1 && hybridInputBtn != null) {
			setPinEnabled(false);
		}
		if (eExpandBtn != null) {
			eExpandBtn.setShown(false);
		}
		// Net effect: the left page button is hidden and the right one is shown only while more
		// candidates remain.
		if (leftPageCtrl != null && rightPageCtrl != null) {
			if (atEnd) {
				leftPageCtrl.setShown(true);
				leftPageCtrl.setShown(false);
				rightPageCtrl.setShown(true);
				rightPageCtrl.setShown(false);
			} else {
				leftPageCtrl.setShown(true);
				leftPageCtrl.setShown(false);
				rightPageCtrl.setShown(true);
				rightPageCtrl.setShown(true);
			}
		}
		if (viewType == 3 || viewType == 4 || viewType == 1) {
			candGrid.handleEvent(0, 1023, 0, 0);
		}
		if (viewType == 3)
			candGrid.handleEvent(0, 1024, -1, 0);
		if (viewType == 0)
			candGrid.handleEvent(0, 1025, (int) session.getContext().GetCand1().mHotItemId, null);
		if (status != 14 && (viewType == 1 || viewType == 3 || viewType == 5))
			candGrid.handleEvent(0, 1025, (int) session.getContext().GetCand2().mHotItemId, null);
		return true;
	}

	/**
	 * Loads the following hard-keyboard page from the index the last page stopped at. Indexes up
	 * to selectedIndex are replayed from candItems, skipping gaps, and later ones are fetched and
	 * recorded. Ends at the first 0 answer in viewType 0, pushing that index, or at the adapter's
	 * end; false without a session or history.
	 */
	public boolean pageUp() {
		ImeSession session = host.getViewConfig().getSession();
		if (session != null && candIndexes.size() > 0) {
			int status = session.getStatus();
			atStart = false;
			candGrid.handleEvent(0, 1021, 0, null);
			int startIndex = candIndexes.get(candIndexes.size() - 1).intValue();

			if (imAdapter.getCandidatesInfo().totalSize() < candItems.size() + 30)
				imAdapter.getScrollForward(this.viewType);

			int lastIndex = startIndex;
			boolean startRewinding = false;
			int i = 1;
			while (true) {
				Region2 region = new Region2();
				IMCandItem info = new IMCandItem();
				getExtendText(status, info);
				if (this.hasExtendFlag(status, info) && !hasSogouEmoji)
					continue;

				int curIndex;
				int str;
				// Stored items are replayed up to selectedIndex; past it the adapter supplies new
				// ones and selectedIndex advances.
				if (lastIndex <= selectedIndex) {
					if (candIndexMap.get(lastIndex) == null) {
						lastIndex++;
						startRewinding = true;
						continue;
					}
					int realIndex = candIndexMap.get(lastIndex).intValue();
					info = candItems.get(realIndex);
					String text;
					if (status == 4) {
						text = info.mCandBuffer + info.mExtendBuffer;
					} else {
						text = info.mCandBuffer;
					}
					str = store.getIntOrDefault(text, stateMode);
					startRewinding = true;
					curIndex = lastIndex;
				} else {
					curIndex = imAdapter.getCandItemSogou(candType, info);
					if (curIndex == -1) {
						atEnd = true;
						// If the last pass replayed a stored item, lastIndex already points one
						// past it, so one is subtracted before recording.
						int temp = startRewinding ? lastIndex - 1 : lastIndex;
						candIndexes.add(temp);
						break;
					}
					selectedIndex = curIndex;
					candItems.add(info);
					candIndexMap.put(curIndex, candItems.size() - 1);
					String text;
					if (status == 4) {
						text = info.mCandBuffer + info.mExtendBuffer;
					} else {
						text = info.mCandBuffer;
					}
					str = store.getIntOrDefault(text, stateMode);
					startRewinding = false;
				}

				String name = String.valueOf(i);
				region.iconId = store.getIntOrDefault(name, 7);
				region.imageId = -1;
				i++;
				region.textId = str;
				region.cellCount = 1;
				region.cells = new Cell[region.cellCount];
				region.cells[0] = new Cell();
				region.cells[0].type = 3;
				region.cells[0].value = curIndex;

				boolean added = candGrid.handleEvent(0, 1020, 1, region) == 0;
				shouldHighlight(info, status, -1);
				emojiPending = false;
				// A cell with a non-zero answer, or any cell outside viewType 0, moves on to the
				// next index.
				if (!added || this.viewType != 0) {
					curIndex++;
					lastIndex = curIndex;
					continue;
				}
				region.highlight = 1;
				candGrid.handleEvent(0, 1031, 2, region);
				atEnd = false;
				if (leftPageCtrl != null && rightPageCtrl != null) {
					leftPageCtrl.setShown(true);
					rightPageCtrl.setShown(true);
				}
				candIndexes.add(curIndex);
				break;
			}

			if (leftPageCtrl != null && rightPageCtrl != null) {
				if (atEnd) {
					leftPageCtrl.setShown(true);
					rightPageCtrl.setShown(false);
				} else {
					leftPageCtrl.setShown(true);
					rightPageCtrl.setShown(true);
				}
			}
			if (viewType == 3 || viewType == 4)
				candGrid.handleEvent(0, 1023, 0, 0);
			// Focus goes to the hot item relative to this page's start: hot item 12 with start 9
			// focuses cell 3.
			int count = (int) session.getContext().GetCand2().mHotItemId - startIndex;
			if (viewType == 1 || viewType == 3 || viewType == 5)
				candGrid.handleEvent(0, 1025, count, null);
			return true;
		}
		return false;
	}

	/**
	 * Goes back one hard-keyboard page: with more than two history entries the last two are
	 * dropped and the new last is the start (0, 4, 8, 12 gives start 4); otherwise history is
	 * cleared and the page starts at 0.
	 */
	public boolean pageDown() {
		ImeSession session = host.getViewConfig().getSession();
		if (session == null) {
			return false;
		}
		int status = session.getStatus();
		atEnd = false;
		if (pageDownBtn != null)
			pageDownBtn.setEnabled(false);
		candGrid.handleEvent(0, 1021, 0, null);
		atStart = true;
		int startIndex;
		if (candIndexes.size() > 2) {
			candIndexes.remove(candIndexes.size() - 1);
			candIndexes.remove(candIndexes.size() - 1);
			startIndex = candIndexes.get(candIndexes.size() - 1).intValue();
			atStart = false;
			if (pageUpBtn != null)
				pageUpBtn.setEnabled(true);
		} else {
			candIndexes.clear();
			startIndex = 0;
		}
		int crtIndex = startIndex;
		int i = 1;
		while (true) {
			// Passing selectedIndex without a 0 answer records selectedIndex as the page end and
			// returns true.
			if (crtIndex > selectedIndex) {
				candIndexes.add(selectedIndex);
				return true;
			}
			if (candIndexMap.get(crtIndex) != null) {
				Region2 region = new Region2();
				IMCandItem info = candItems.get(candIndexMap.get(crtIndex).intValue());
				if (this.hasExtendFlag(status, info) && !hasSogouEmoji) {
					crtIndex++;
					continue;
				}
				getExtendText(status, info);
				String text;
				if (status == 4) {
					text = info.mCandBuffer + info.mExtendBuffer;
				} else {
					text = info.mCandBuffer;
				}
				int str = store.getIntOrDefault(text, stateMode);
				String name = String.valueOf(i);
				region.iconId = store.getIntOrDefault(name, 7);
				region.imageId = -1;
				i++;
				region.textId = str;
				region.cellCount = 1;
				region.cells = new Cell[region.cellCount];
				region.cells[0] = new Cell();
				region.cells[0].type = 3;
				region.cells[0].value = crtIndex;
				boolean added = candGrid.handleEvent(0, 1020, 1, region) == 0;
				shouldHighlight(info, status, -1);
				emojiPending = false;
				if (added && this.viewType == 0) {
					region.highlight = 1;
					candGrid.handleEvent(0, 1031, 2, region);
					atEnd = false;
					candIndexes.add(crtIndex);
					if (leftPageCtrl != null && rightPageCtrl != null) {
						if (atStart) {
							leftPageCtrl.setShown(false);
							rightPageCtrl.setShown(true);
						} else {
							leftPageCtrl.setShown(true);
							rightPageCtrl.setShown(true);
						}
					}
					if (viewType == 3 || viewType == 4)
						candGrid.handleEvent(0, 1023, 0, 0);
					// Same relative focus as pageUp, from this page's start index.
					int count = (int) session.getContext().GetCand2().mHotItemId - startIndex;
					if (viewType == 1 || viewType == 3 || viewType == 5)
						candGrid.handleEvent(0, 1025, count, null);
					return true;
				}
			}
			crtIndex++;
		}
	}

	@Override
	public void setPosition(float x, float y) {
		// The arguments are treated as absolute factors and divided by the previous ones, so x 2
		// after x 1 applies 2, and repeating x 2 gives 1 and is skipped.
		float x2 = x / scaleX2;
		float y2 = y / scaleY2;
		if (Math.abs(x2 - 1.0f) < 0.01 && Math.abs(y2 - 1.0f) < 0.01)
			return;
		scaleX2 = x;
		scaleY2 = y;
		super.setPosition(x2, y2);
		// The grid receives the same relative factor only after it has been removed from this
		// panel.
		if (registered)
			candGrid.setPosition(x2, y2);
	}

	@Override
	public boolean removeCtrl(IQSCtrl ctrl) {
		boolean bRet = super.removeCtrl(ctrl);
		// Only removing the current grid sets registered; later removals leave it set.
		if (bRet && ctrl == candGrid)
			registered = true;
		return bRet;
	}

	/**
	 * The grid's callbacks are routed here as soon as it is replaced.
	 */
	public void setCandGrid(GridCtrl grid) {
		candGrid = grid;
		candGrid.setHandler((ControlCallback) this);
	}

	private boolean isPairedBracket(String value) {
		if (value != null && value.length() > 0) {
			for (final String bracket : bracketPairs) {
				if (value.equals(bracket))
					return true;
			}
		}
		return false;
	}

	/**
	 * Flattens the tree: panels contribute their own getChildren, other controls are added
	 * directly; no ctrls gives an empty list.
	 */
	@Override
	public List<IQSCtrl> getChildren() {
		List<IQSCtrl> children = new ArrayList<IQSCtrl>();

		if (ctrls == null)
			return children;

		for (IQSCtrl ctrl : ctrls) {
			if (ctrl instanceof PanelCtrl) {
				children.addAll(ctrl.getChildren());
			} else {
				children.add(ctrl);
			}
		}

		return children;
	}

	public void setEditorInfo(EditorInfo info) {
		editorInfo = info;
	}

	public boolean isNumericInput() {
		if (editorInfo == null)
			return false;

		// True only for the text class with a password or visible-password variation; a null
		// EditorInfo gives false.
		final int inputClass = editorInfo.inputType & EditorInfo.TYPE_MASK_CLASS;
		final int inputVariation = editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION;

		return inputClass == EditorInfo.TYPE_CLASS_TEXT
				&& (inputVariation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
				|| inputVariation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	}

	public void setInputActive(boolean active) {
		inputActive = active;
	}

	public boolean isInputActive() {
		return inputActive;
	}

	public void setInputHidden(boolean hidden) {
		inputHidden = hidden;
	}

	public boolean isInputHidden() {
		return inputHidden;
	}

	/**
	 * The emoji code is stored only when pending is true; clearing keeps the old text.
	 */
	public void setEmojiPending(boolean pending, String emoji) {
		emojiPending = pending;
		if (pending)
			emojiText = EmojiRepository.getEmojiCode(emoji);
	}

	public String getEmojiText() {
		return emojiText;
	}

	public void setEmojiText(String text) {
		emojiText = text;
	}

	public boolean isEmojiPending() {
		return emojiPending;
	}

	public void setEmojiSelected(boolean selected) {
		emojiSelected = selected;
	}

	public boolean isEmojiSelected() {
		return emojiSelected;
	}

	/**
	 * The hint is picked at random from EasterManager when the item is set pending.
	 */
	public void setEasterPending(boolean pending, String msg) {
		easterPending = pending;
		if (pending) {
			easterText = msg;
			easterHint = EasterManager.getInstance().pickRandomItem(easterText);
		}
	}

	public boolean isEasterPending() {
		return easterPending;
	}

	public String getEasterText() {
		return easterText;
	}

	public String getEasterHint() {
		return easterHint;
	}

	private int getSpecialCode(String pattern) {
		// 0=普通文本 1=时间 2=日期 3=版本
		if (pattern != null) {
			// Patterns are trimmed before comparing; the third one also needs the composition
			// buffer, trimmed, to equal "ban'ben" ignoring case, otherwise 0 is returned.
			if (pattern.trim().equals("时间")) {
				return 1;
			}
			if (pattern.trim().equals("日期")) {
				return 2;
			}
			if (pattern.trim().equals("版本")
					&& host != null
					&& host.getViewConfig() != null
					&& host.getViewConfig().getSession() != null
					&& host.getViewConfig().getSession().getContext() != null
					&& host.getViewConfig().getSession().getContext().GetComp().mCompBuffer.trim()
					.equalsIgnoreCase("ban'ben")) {
				return 3;
			}
		}
		return 0;
	}

	private boolean isSpecialType(String pattern) {
		return getSpecialCode(pattern) != 0;
	}

	private String formatSpecial(String pattern) {
		int specialCode = getSpecialCode(pattern);
		switch (specialCode) {
			case 1: {
				// Time uses the HH:mm pattern on the current clock.
				long old = System.currentTimeMillis();
				SimpleDateFormat dff = new SimpleDateFormat("HH:mm");
				pattern = dff.format(new Date(old));
				break;
			}
			case 2: {
				// Calendar months start at 0, so one is added: month 0 and date 5 give "1月5日".
				Calendar calendar = Calendar.getInstance();
				pattern = calendar.get(Calendar.MONTH) + 1 + "月"
						+ calendar.get(Calendar.DATE) + "日";
				break;
			}
			case 3: {
				try {
					// Version text is versionName, build time and versionCode joined by
					// underscores; if the package lookup fails the pattern is returned unchanged.
					Context applictionContext = QQPYInputMethodApplication.getApplictionContext();
					String versionName = InstalledAppListMonitor.getPackageInfo(
							applictionContext.getPackageManager(),
							applictionContext.getPackageName(), 0).versionName;
					int versionCode = InstalledAppListMonitor.getPackageInfo(
							applictionContext.getPackageManager(),
							applictionContext.getPackageName(), 0).versionCode;
					pattern = versionName + "_" + UiUtils.getBuildTime(applictionContext) + "_"
							+ String.valueOf(versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
		}
		return pattern;
	}

	/**
	 * Builds the formatted row, with the raw pattern's id as cell value, only when the preceding
	 * text cell did not answer 0; otherwise returns null.
	 */
	private Region2 buildPlainCand(String pattern, boolean refresh) {
		if (pattern == null)
			return null;
		if (!refresh) {
			Region2 region = new Region2();
			int expressionIndex = store.getIntOrDefault(formatSpecial(pattern), stateMode);
			int textIndex = store.getIntOrDefault(pattern, stateMode);
			region.textId = expressionIndex;
			region.iconId = -1;
			region.cellCount = 1;
			region.cells = new Cell[region.cellCount];
			region.cells[0] = new Cell();
			region.cells[0].value = textIndex;
			region.cells[0].type = 3;
			return region;
		}
		return null;
	}

	private boolean applyPlainCand(String pattern, boolean refresh) {
		if (pattern == null)
			return false;
		// After a 0 answer for the text cell the pattern waits in pendingExpression; otherwise the
		// formatted row is sent and a 0 answer clears pendingExpression and becomes the result.
		if (refresh) {
			pendingExpression = pattern;
		} else {
			Region2 region = new Region2();
			int expressionIndex = store.getIntOrDefault(formatSpecial(pattern), stateMode);
			int textIndex = store.getIntOrDefault(pattern, stateMode);
			region.textId = expressionIndex;
			region.iconId = -1;
			region.cellCount = 1;
			region.cells = new Cell[region.cellCount];
			region.cells[0] = new Cell();
			region.cells[0].value = textIndex;
			region.cells[0].type = 3;
			if (!refresh) {
				refresh = candGrid.handleEvent(0, 1020, 1, region) == 0;
				if (refresh)
					pendingExpression = null;
			} else {
				pendingExpression = pattern;
			}
		}
		return refresh;
	}

	private boolean handleSpecialInput(int index, int keyCode, int newKeyCode,
									   IQSCtrl ctrl) {
		// Returns true when the press is consumed; all consumed paths except the easter one end
		// with 5034, 1019 and 1018.
		String value = store.getStringAt(index);
		if (isSpecialType(value)) {
			String keyName = store.getStringAt(keyCode);
			// A special pattern whose key name equals the cell text falls through as a normal
			// selection; any other key name is committed as it is.
			if (!keyName.equals(value)) {
				host.getInputController().commitString(keyName);
				host.getMessageHandler().handleCallback(5034, 0, 0);
				super.handleCallback(1019, 255, 0);
				super.handleCallback(1018, 255, 0);
				return true;
			}
		} else {
			// A SoftBank-coded emoji becomes the selected emoji: it clears emojiPending, is pushed
			// to the recents list when it maps to items, and starts the drawer animation when the
			// drawer knows its id.
			if (EmojiRepository.hasSoftBankCode(store.getStringAt(newKeyCode))) {
				int skinMode = host.getThemeLoader().getCurrentPanel().getKeyboardType();
				int skinFlag = host.getThemeLoader().getCurrentPanel().getKeyboardMode();
				String emoji = store.getStringAt(newKeyCode);
				// Here isTempState receives the keyboard mode as its state argument, and the three
				// record codes depend on that and the emoji flags.
				if (!isTempState(skinMode, skinFlag) && !emojiPending && !emojiSelected) {
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b108");
				} else {
					String logKey = EmojiRepository.isMultiFrameJson(emoji) ? "b300" : "b109";
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(logKey);
				}
				this.emojiPending = false;
				this.emojiSelected = true;
				String animId = store.getStringAt(newKeyCode);
				this.emojiText = animId;
				List<PhraseItem> used = EmojiRepository.getEmojiList(this.emojiText);
				if (!used.isEmpty()) {
					EmojiRecentsManager.getInstance(host.getContext()).push(used.get(0));
				}
				EmojiManager.logEmojiShow();
				if (!TextUtils.isEmpty(host.getSkinDrawer().getStringValue(animId)))
					host.getSkinDrawer().trySetValue(0, animId);
				host.getMessageHandler().handleCallback(5034, 0, 0);
				super.handleCallback(1019, 255, 0);
				super.handleCallback(1018, 255, 0);
				return true;
			}
			// A matched easter choice is sent and the easter state cleared without any follow-up
			// callbacks.
			if (EasterManager.getInstance().matchesChosen(easterText, store.getStringAt(newKeyCode))) {
				easterPending = false;
				EasterManager.getInstance().sendEmoji(easterText, store.getStringAt(newKeyCode));
				easterText = null;
				easterHint = null;
				return true;
			}
			// Countdown text in state 1 or 5 is committed; an empty cell text falls back to the
			// stored countdown text, which is cleared first.
			if (this.isCountdownState(store.getStringAt(newKeyCode))) {
				String text = store.getStringAt(newKeyCode);
				String commit = TextUtils.isEmpty(text) ? countdownText : text;
				clearCountdown();
				host.getInputController().commitString(commit);
				host.getMessageHandler().handleCallback(5034, 0, 0);
				super.handleCallback(1019, 255, 0);
				super.handleCallback(1018, 255, 0);
				return true;
			}
		}
		return false;
	}

	private void updateEasterState(String selectValue, ImeSession session,
								   IQSCtrl ctrl) {
		boolean isExpression = session.getContext() != null && session.getContext().GetComp() != null
				&& session.getContext().GetComp().mSelCaret == 0L;
		// An emoji selected during status 30, prediction or a zero caret becomes pending, except
		// in viewType 5 and 1; any other selection clears existing emoji flags.
		if ((session.getStatus() == 30 || host.getInputController().isPredictionOn() || isExpression)
				&& EmojiRepository.isEmoji(selectValue)
				&& viewType != 5 && viewType != 1) {
			emojiPending = true;
			emojiSelected = false;
			emojiText = EmojiRepository.getEmojiCode(selectValue);
		} else if (isEmojiSelected() || isEmojiPending()) {
			setEmojiPending(false, null);
			setEmojiSelected(false);
		}

		// An easter item needs fun candidates on and no translator; otherwise the easter state is
		// cleared on every selection.
		if (settings.isFunCandEnabled() && EasterManager.getInstance().hasItem(selectValue)
				&& !host.getInputController().isTranslatorEnabled()) {
			easterPending = true;
			easterText = selectValue;
			easterHint = EasterManager.getInstance().pickRandomItem(easterText);
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b126");
			EasterManager.getInstance().prefetch(ctrl, easterText, easterHint);
		} else {
			easterPending = false;
			easterText = null;
			easterHint = null;
		}
	}

	public void updateICloseState(boolean enable) {
		if (iCloseBtn == null)
			return;
		iCloseBtn.setShown(enable);
		// Showing i-close hides a-close and, when a-close exists, the hard-keyboard page buttons.
		if (enable) {
			if (aCloseBtn != null) {
				aCloseBtn.setShown(false);
				if (leftPageCtrl != null && rightPageCtrl != null) {
					leftPageCtrl.setShown(false);
					rightPageCtrl.setShown(false);
				}
			}
		}
	}

	/**
	 * Width of i-close's bounds, or 0 when it is unbound or has no bounds.
	 */
	public int getICloseWidth() {
		Rect r1 = null;
		if (iCloseBtn != null) {
			r1 = iCloseBtn.getBoundsRect();
		}
		if (r1 != null) {
			return r1.width();
		}
		return 0;
	}

	public int getLastCandIndex() {
		return lastCandIndex;
	}

	public void hideAClose() {
		if (aCloseBtn != null) {
			aCloseBtn.setShown(false);
		}
	}

	public void hideAllExpands() {
		if (wordExpandBtn != null && wordExpandBtn.isShown()) {
			wordExpandBtn.setEnabled(false);
		}
		if (phraseExpandBtn != null && phraseExpandBtn.isShown()) {
			phraseExpandBtn.setEnabled(false);
		}
		if (pinToBiBtn != null && pinToBiBtn.isShown()) {
			pinToBiBtn.setEnabled(false);
		}
		if (biToPinBtn != null && biToPinBtn.isShown()) {
			biToPinBtn.setEnabled(false);
		}
		if (mixToEnBtn != null && mixToEnBtn.isShown()) {
			mixToEnBtn.setEnabled(false);
		}
	}

	public void setTempHintShown(boolean tempHintShown) {
		this.tempHintShown = tempHintShown;
	}

	public boolean isTempHintShown() {
		return tempHintShown;
	}

	/**
	 * Clears any countdown first, then arms it only when the content contains 高考; empty content
	 * returns false.
	 */
	public boolean checkGaokao(String content) {
		countdownPending = false;
		countdownText = "";
		if (TextUtils.isEmpty(content))
			return false;
		if (content.contains("高考")) {
			countdownPending = true;
			return true;
		}
		return false;
	}

	public String buildCountdownText() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Targets day 7 of zero-based month 5 at midnight, moved to month 6 in one hard-coded
		// year; on days 7 to 9 of the target month it returns null, and once the target has passed
		// the following year is used.
		if (year == 2020) {
			if (month == 6 && (day == 7 || day == 8 || day == 9)) {
				return null;
			} else if (month >= 6 && (month >= 7 || day >= 7)) {
				calendar.set(year + 1, 5, 7, 0, 0, 0);
			} else {
				calendar.set(year, 6, 7, 0, 0, 0);
			}
		} else {
			if (month == 5 && (day == 7 || day == 8 || day == 9)) {
				return null;
			} else if (month >= 5 && (month >= 6 || day >= 7)) {
				calendar.set(year + 1, 5, 7, 0, 0, 0);
			} else {
				calendar.set(year, 5, 7, 0, 0, 0);
			}
		}

		// Whole days remaining, truncated: 30.9 days shows as 30. countdownPending is cleared only
		// on this non-null path.
		int day2 = (int) ((calendar.getTimeInMillis() - new Date().getTime()) / 86400000L);
		countdownPending = false;
		return "倒计时:" + String.valueOf(day2) + "天";
	}

	public boolean isCountdownState(String text) {
		if (host == null || host.getViewConfig().getSession() == null
				|| host.getViewConfig().getSession().getContext() == null
				|| host.getViewConfig().getSession().getContext().GetInfoContext() == null)
			return false;
		short sessionStateId = host.getViewConfig().getSession().getContext()
				.GetInfoContext().mStateId;
		// Only states 1 and 5 with text containing the countdown prefix qualify; any null in the
		// session chain gives false.
		if (sessionStateId == 1 || sessionStateId == 5) {
			if (TextUtils.isEmpty(text))
				return false;
			if (text.contains("倒计时:"))
				return true;
		}
		return false;
	}

	public String getCountdownText() {
		return countdownText;
	}

	public void clearCountdown() {
		countdownPending = false;
		countdownText = "";
	}

	/**
	 * Clears composition tracking so the next refresh offers no composition emoji.
	 */
	public void resetCompState() {
		compMode = MODE_NONE;
		prevComposition = "";
		composition = "";
		convertedComposition = "";
	}

	/**
	 * Empty text only resets the mode and keeps the history. Otherwise compMode is MODE_ZERO when
	 * the new text converts to an emoji, or MODE_ONE when a basic emoji follows an emoji, in which
	 * case convertedComposition keeps the earlier emoji; refreshCandidates compares it with the
	 * first candidate.
	 */
	public void updateComposition(String text) {
		if (TextUtils.isEmpty(text)) {
			compMode = MODE_NONE;
			return;
		}
		prevComposition = composition;
		composition = text;
		convertedComposition = EmojiRepository.getSoftBankCode(composition);

		if (EmojiRepository.isEmoji(convertedComposition)) {
			compMode = MODE_ZERO;
		} else if (EmojiRepository.isEmoji(prevComposition)
				&& EmojiRepository.isBasicEmoji(composition)) {
			compMode = MODE_ONE;
			convertedComposition = prevComposition;
		} else {
			compMode = MODE_NONE;
		}
	}
}
