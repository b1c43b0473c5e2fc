/*
 * Drives one candidate bar panel. It binds its grid and named buttons among the children loaded
 * from the layout, pages candidate items from the current input engine into the grid, and turns
 * clicks on grid units into commits, engine events or paging. loadCandData and loadHardCandData
 * seek the engine's candidate window to its start, clear the grid and this bar's pool strings, and
 * pull items until the grid reports a full page. Fetched items are cached in cacheCandItemList,
 * with pageItemIdMap from engine id to list index and pageList holding page markers, so backward
 * paging rebuilds a page from the cache alone. A click on an emoticon or easter-egg unit leaves
 * state in fields, and the next load reads that state and may show only one unit.
 */
package com.tencent.qqpinyin.skin.cand;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.expression.ExpDataUtil;
import com.tencent.qqpinyin.msghandler.QSEventParam;
import com.tencent.qqpinyin.msghandler.QSKeyConverter;
import com.tencent.qqpinyin.report.sogou.DaBaiGouLogger;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.ctrl.QSButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSDualGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSCtrl$QSDualGridUnitInfo;
import com.tencent.qqpinyin.skin.ctrl.QSCtrl$QSStringItem;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStringPool;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.TextCorrectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class QSCandCtrl extends QSPanelCtrl {
    /**
     * Child names that initAfterUi compares with the pool text of each child's name id. These
     * first three are matched inside the "s_" sorting branch, so their buttons also land in a
     * state list; the names further below are matched before that branch and are not put in any
     * list.
     */
    public static final String E_EXPAND_BTN_ID = "s_e_expand";
    public static final String S_A_CLOSE = "s_a_close";
    public static final String S_I_CLOSE = "s_i_close";
    /**
     * Display text passed to findSingleButtonByDisplyText for FOLDED_EXPANDCAND_2 bars; the button
     * found is moved over the grid's last button rect before each draw.
     */
    public static final String BACK_BTN_DISPLAY_TEXT = "返回";
	public static final String CAND_DUAL_TIP_CLOUD_DOWNLODAD = "\\cloud_download";
	public static final String CAND_DUAL_TIP_CLOUD_HIT       = "\\cloud_hit";
	public static final String CAND_DUAL_TIP_CLOUD_SUCCESS   = "\\cloud_success";
	public static final String CAND_DUAL_TIP_CLOUD_FAILURE   = "\\cloud_failure";
	/**
	 * The three strings below are added to the string pool by the constructor, and the pool ids
	 * kept in the static fields serve as tip and flag markers on grid units.
	 */
	public static final String CAND_DUAL_TIP_IMAGE_URL       = "\\image_url";
	public static final String CAND_DUAL_TIP_IMAGE_CONTACT   = "\\image_contact";
	public static final String CAND_DUAL_TIP_IMAGE_USER_DICT = "\\image_user_dict";
	
	public static final String WORD_BTN_ID        = "s_expend_word";   //词按钮
	public static final String PHRASE_BTN_ID      = "s_expend_phrase"; //语句按钮
	public static final String UPPAGE_BTN_ID      = "btn_expend_pageup";//候选展开上行按钮
	public static final String DOWNPAGE_BTN_ID    = "btn_expend_pagedown"; //候选展开下行按钮
	public static final String UPPER_BTN_ID       = "expand_cand_btn_upper";//候选展开大写按钮-全大写
	public static final String FIRSTUPPER_BTN_ID  = "expand_cand_btn_firstupper";//候选展开大写按钮-首字母大写
	public static final String LOWER_BTN_ID       = "expand_cand_btn_lower";//候选展开大写按钮-小写
	public static final String MIXINPUT_BTN_ID    = "btn_hybrid_input";//混拼输入按钮
    
	/**
	 * These names bind the same three case fields as the older names above, so a layout can use
	 * either set; if both appear, the one met later in the walk is kept.
	 */
	public static final String UPPER_BTN_ID_NEW       = "s_capsLock";			//候选展开大写按钮-全大写
	public static final String FIRSTUPPER_BTN_ID_NEW  = "s_capsTemp";			//候选展开大写按钮-首字母大写
	public static final String LOWER_BTN_ID_NEW       = "s_lower";				//候选展开大写按钮-小写
    
	/**
	 * Bar kinds held in mCandId. The constructor maps them to an engine candidate window:
	 * FOLDED_CAND_2, FOLDED_EXPANDCAND_2 and EXPAND_CAND_2 use window 4, KEYBOARD uses window 8,
	 * and the rest use window 2.
	 */
	public static final int CAND_TYPE_FOLDED_CAND_1      = 0;               //折叠态候选1，一行展现
	public static final int CAND_TYPE_FOLDED_CAND_2      = 1;               //折叠态候选2，上行展现
	public static final int CAND_TYPE_FOLDED_EXPANDCAND_2= 3;               //折叠态候选，上行展现
	public static final int CAND_TYPE_EXPAND_CAND_1      = 4;               //展开态候选1
	public static final int CAND_TYPE_EXPAND_CAND_2      = 5;               //展开态候选2
	public static final int CAND_TYPE_KEYBOARD           = 6;               //展开态键盘
	
    /**
     * Returned by checkCandMatchComplete; the keyboard-bar click path in msgProc stops on it for
     * methods 5 and 2 before committing a symbol.
     */
    public static final int CAND_IS_NOT_MATCH_COMPLETE = -1;
    public static final int RESET_GRID = 50;
    
    /**
     * Kinds returned by getCandSpecialType; any kind other than NORMAL makes the loaders add an
     * extra unit that shows a computed value for the word.
     */
    private static final int CAND_SPECIAL_TYPE_NORMAL = 0;  //候选项特殊类型 - 普通
    private static final int CAND_SPECIAL_TYPE_TIME = 1;  //候选项特殊类型 - 时间
    private static final int CAND_SPECIAL_TYPE_DATE = 2;  //候选项特殊类型 - 日期
    private static final int CAND_SPECIAL_TYPE_VERSION = 3;  //候选项特殊类型 - 版本
    
    /**
     * Pool ids of the three image tip strings. They are static, so each constructor call
     * overwrites them. A dual button whose right text id equals nCandContactStrId is treated as a
     * contact candidate when clicked.
     */
    public static int nCandDualTipImageUrlStrId;
    public static int nCandContactStrId;
    public static int nCandUserDictStrId;
    
    /**
     * Symbol lists parsed from ConfigSetting JSON on first use by the symbol loaders and then kept
     * for every instance. Method 14 uses the English list, other methods the Chinese list, and the
     * number pad its own list.
     */
    public static JSONArray sDefaultChineseJSONArray = null;
    public static JSONArray sDefaultNumberSymbolJSONArray = null;
    public static JSONArray sDefaultEnglishSymbolJSONArray = null;
    
    /**
     * hasSymbol compares a whole candidate with these; a candidate equal to one of them, such as
     * "（）", gets an extra key message sent after it is committed in the click paths.
     */
    private static final String[] specialSymbols = {
    	"“”", 
    	"‘’", 
    	"（）", 
    	"［］", 
    	"｛｝", 
    	"《》", 
    	"〈〉", 
    	"〔〕", 
    	"『』", 
    	"「」", 
    	"【】", 
    	"〖〗",
    	"()",
    	"[]",
    	"{}",
    	"<>"
    };

    /**
     * Static contact-commit state shared by all instances. It is set when a unit carrying
     * nCandContactStrId is clicked, read by the next loadCandData to put the contact unit first,
     * and cleared by that load.
     */
    public static boolean isContactWordsCommit = false;
    public static String commitContactName = null;
	
    /**
     * mState changes only through ctrlProc message 501. mPreState takes the old value on every
     * 501, even when the state does not change, and isPyAssnState checks it for 4.
     */
    private int mState = -1;		//输入法当前的状态
    private int mPreState = -1;  //上一个状态
    /**
     * State button groups that initAfterUi fills from the third character of names starting with
     * "s_". ctrlProc 501, resetData and clearData show one group and hide the other two.
     */
    private List mAssnStateCtrlList = new ArrayList();  //联想状态按钮
    private List mEditStateCtrlList = new ArrayList();  //编辑状态按钮
    private List mIdelStateCtrlList = new ArrayList(); //待机状态按钮
    
    protected QSButtonCtrl m_pWordBtn;  //词按钮
    protected QSButtonCtrl m_pPhraseBtn;  //语句按钮
    protected QSButtonCtrl m_pUppageBtn;  //上行按钮
    protected QSButtonCtrl m_pDownpageBtn;  //下行按钮
    protected QSButtonCtrl m_pUpperBtn;  //大写键
    protected QSButtonCtrl m_pFirstUpperBtn;  //首字母大写键
    protected QSButtonCtrl m_pLowerBtn;  //小写键
    protected QSButtonCtrl m_pMixInputBtn;  //混拼输入按钮
    
    protected QSButtonCtrl m_pEExpandBtn;//候选展开E状态- 展开
    protected QSButtonCtrl aCloseBtn;
    protected QSButtonCtrl iCloseBtn;
    
    protected QSSingleButtonCtrl m_pBackBtn;  //返回按钮 
	
    protected QSGridCtrl m_pGridCtrl; //内部是动态格子控件
	
    /**
     * Engine candidate window passed to candSeekToBegin, candGetNextItem and candGetPrevItem, and
     * sent as lParam of engine events. The constructor sets it to 2, 4 or 8 from mCandId.
     */
    private int mCandWinId = 2;   //候选窗口id
    private int mCandId;  //候选的id
    private int mCategory; //候选的类别（九宫格或者全键盘）
    /**
     * String pool type for this bar's candidate strings. Every loader calls clearString on this
     * type before it adds new strings.
     */
    private int m_nCandType = -1;	//字符串池中的类型
    /**
     * Page bookkeeping with two uses. The touch loaders keep, in the last slot, the pool text id
     * of the latest item added to a page, and clickDataLogger compares clicked text ids with slot
     * 0 to detect first-page clicks. The hardware-keyboard loaders append the engine id where each
     * page ended, and loadHardPrevCandData pops these entries to step back.
     */
    protected List pageList = new ArrayList();	//预存上下行的翻页信息
    /**
     * Every IMCandItem fetched from the engine since the last reset, in fetch order. It lets
     * earlier pages be rebuilt without asking the engine again, and recordDaBaiGouLogger searches
     * it for a committed word's position.
     */
    public List cacheCandItemList = new ArrayList();	//存放动态格子中已经显示的候选的信息
    /**
     * Maps an engine item id to its index in cacheCandItemList. Ids may have gaps, so the cache
     * walkers skip ids with no entry instead of stopping.
     */
    protected Map pageItemIdMap = new HashMap();	//候选ID对应的缓存中IMCandItem的位置
    
    /**
     * isFirstPage and isLastPage drive the page buttons and gate the paging messages in msgProc;
     * isCandSinglePage drives the expand button and hasNextPage for FOLDED_CAND_2.
     */
    protected boolean isFirstPage = true;  //是否是首页
    protected boolean isLastPage = true;   //是否是末页
    protected boolean isCandSinglePage = true;	//是否是单页
	
    /**
     * Highest engine id fetched into a page. loadHardNextCandData reads ids up to it from the
     * cache and fetches only the ids above it from the engine.
     */
    protected int loadCandItemMaxId = 0;	//已载入的最后一个候选项的ID
	
    private EditorInfo m_pCurEditorInfo;
	
    /**
     * Set by the word and phrase buttons and by setHasPressCand; cleared when a candidate is
     * committed or the delete key is met.
     */
    private boolean hasPressWordBtn = false;
    
    protected IQSStringPool m_pStringPool = null;
    
    /**
     * Becomes true once deleteChildCtrl removes the grid from the children; after that, resize
     * also scales the grid directly.
     */
    private boolean hasDeleteGrid = false;
    
    /**
     * Absolute scale last applied. resize divides each new absolute factor by this value to get
     * the relative factor it passes down.
     */
    private float mAbsFactorX = 1.0f;
    private float mAbsFactorY = 1.0f;
    
    /**
     * Easter-egg association state. setSpecialCandState or setClickEasterTextIQCtrl set it after a
     * click, and the next load reads it and shows a single unit holding the picked association,
     * with the clicked text as custom key text.
     */
    private boolean isClickEasterTextIQCtrl = false;//点击彩蛋联想动态格子后的状态
    private String clickEasterIQCtrlContent = ""; //点击彩蛋联想动态格子后的内容
    private String clickEasterIQCtrlContentAss = "";
    
    /**
     * Emoticon state. The text flag is set when a code-text candidate is clicked with the
     * composition caret at 0; the code flag is set when an emoticon unit itself is clicked.
     * clickExpIQCtrlContent holds the text shown as the single unit on the next load.
     */
    private boolean isClickExpTextIQCtrl = false;//点击表情联想的状态
    private boolean isClickExpCodeIQCtrl = false;//点击表情串的状态
    private String clickExpIQCtrlContent = ""; //点击表情联想动态格子后的内容
    /**
     * Candidate whose extra emoticon or special unit did not fit on a folded page;
     * loadNextCandData inserts its emoticon unit first on the next FOLDED_CAND_1 page. It is set
     * to null when the extra unit exactly fills a page.
     */
    private String lastRightContent = "";//预存最后的提示信息
    private boolean wordBtnEnable = false;
   
    private boolean autoCapital;
    private boolean capCharacters;
    
    /**
     * Stores the bar kind and category, derives the engine window and the pool type from the kind,
     * and registers the three image tip strings.
     */
    public QSCandCtrl(QSCtrl parent, IQSParam param, int candId, int category) {
    	super(parent, param);
	    mCandId     = candId;
	    mCategory   = category;

	    // Example: candId 5 (EXPAND_CAND_2) gives window 4 and then pool type 3; candId 6 gives
	    // window 8 and type 6; candId 0 keeps window 2 and type 2.
	    if (mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2 || mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2
	    		|| mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2) {
	    	mCandWinId = 4;
	    } else if (mCandId == QSCandCtrl.CAND_TYPE_KEYBOARD) {
	    	mCandWinId = 8;
	    }
	    
	    // The pool is fetched here because the tip strings below are added to it; every candidate
	    // string this bar adds goes into the same pool.
	    m_pStringPool = m_pQSParam.getPoolMgr().getStringPool();
		
	    nCandDualTipImageUrlStrId = m_pStringPool.addString(QSCandCtrl.CAND_DUAL_TIP_IMAGE_URL);
	    nCandContactStrId         = m_pStringPool.addString(QSCandCtrl.CAND_DUAL_TIP_IMAGE_CONTACT);
	    nCandUserDictStrId        = m_pStringPool.addString(QSCandCtrl.CAND_DUAL_TIP_IMAGE_USER_DICT);
		
		if (mCandWinId == 8)
			m_nCandType = 6;
		else if (mCandWinId == 2)
			m_nCandType = 2;
		else
			m_nCandType = 3;
    }

    //向格子中添加一个符号
    private boolean addGrid(String symbol) {
    	// Adds one symbol as a grid unit whose display text and item text share the same pool id
    	// under this bar's pool type. Returns true when the grid answers 0 to message 1020, the
    	// value the candidate loaders read as a full page; the symbol loaders ignore the result.
    	QSCtrl$QSDualGridUnitInfo unitInfo = new QSCtrl$QSDualGridUnitInfo(this);
    	int nTxtId = m_pStringPool.addString(symbol, m_nCandType);
    	unitInfo.nDisplayTxtId = nTxtId;
    	unitInfo.nStringItemNum = 1;
    	unitInfo.pStringItemArray = new QSCtrl$QSStringItem[unitInfo.nStringItemNum];
    	unitInfo.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
    	unitInfo.pStringItemArray[0].nCharBits = 3;
    	unitInfo.pStringItemArray[0].nTextId = nTxtId;
    	return m_pGridCtrl.ctrlProc(0, 1020, 1, unitInfo) == 0;
    }
	
    /**
     * Walks the child tree depth first, binding the grid and named buttons to fields and making
     * this panel the observer of each non-null child. A nested panel's children are walked before
     * the panel itself is checked, so the last grid or dual grid met in walk order is the one
     * kept. Always returns true.
     */
    protected boolean initAfterUi(QSPanelCtrl pCtrl) {
		for (int i = 0, count = pCtrl.getChildCount(); i < count; ++i) {
			QSCtrl child = pCtrl.getChildByIndex(i);
			if (child==null)
				continue;
			if (child instanceof QSPanelCtrl) {
				initAfterUi((QSPanelCtrl)child);
			}
			
			if (child.getType() == IQSCtrl.QSCtrlType.QS_CTRL_GRID.value) {
				m_pGridCtrl = (QSGridCtrl)child;
			} else if (child.getType() == IQSCtrl.QSCtrlType.QS_CTRL_DUALGRID.value) {
				m_pGridCtrl = (QSDualGridCtrl)child;
				// Only dual grids get the custom font flag.
				m_pGridCtrl.isUseCustomFont = true;
			}
			child.setObserver(QSCandCtrl.this);
			
			// The back button is looked up only on FOLDED_EXPANDCAND_2 bars and only among
			// single-button children.
			if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2 && child instanceof QSSingleButtonCtrl) {
				QSSingleButtonCtrl sBtn = (QSSingleButtonCtrl)child;
				QSSingleButtonCtrl retBtn = sBtn.findSingleButtonByDisplyText(BACK_BTN_DISPLAY_TEXT);
				if (retBtn != null)
					m_pBackBtn = retBtn;//返回按钮
			}
			
			// Children are identified by the pool text of their name id; a null name skips all
			// name matching for that child.
			int nameStrId = child.getNameStrId();
			String keyName = m_pStringPool.getStringPtr(nameStrId);
			if (keyName != null) {
				if (QSCandCtrl.MIXINPUT_BTN_ID.equals(keyName)) {
					m_pMixInputBtn = (QSButtonCtrl)child;
				} else if (QSCandCtrl.WORD_BTN_ID.equals(keyName)) {
					m_pWordBtn = (QSButtonCtrl)child;
					// Starting look: the word button is hidden, and the phrase button is shown but
					// disabled. loadCandData later swaps them according to the engine's candidate
					// mode bits.
					m_pWordBtn.setShow(false);
				} else if (QSCandCtrl.PHRASE_BTN_ID.equals(keyName)) {
					m_pPhraseBtn = (QSButtonCtrl)child;
					m_pPhraseBtn.setShow(true);
					m_pPhraseBtn.setEnable(false);
				} else if (QSCandCtrl.UPPAGE_BTN_ID.equals(keyName)) {
					m_pUppageBtn = (QSButtonCtrl)child;
				} else if (QSCandCtrl.DOWNPAGE_BTN_ID.equals(keyName)) {
					m_pDownpageBtn = (QSButtonCtrl)child;
				} else if (QSCandCtrl.UPPER_BTN_ID.equals(keyName)) {
					m_pUpperBtn = (QSButtonCtrl)child;
					m_pUpperBtn.setShow(false);
				} else if (QSCandCtrl.FIRSTUPPER_BTN_ID.equals(keyName)) {
					m_pFirstUpperBtn = (QSButtonCtrl)child;
					m_pFirstUpperBtn.setShow(false);
				} else if (QSCandCtrl.LOWER_BTN_ID.equals(keyName)) {
					m_pLowerBtn = (QSButtonCtrl)child;
					m_pLowerBtn.setEnable(false);
				} else if (QSCandCtrl.UPPER_BTN_ID_NEW.equals(keyName)) {
					m_pUpperBtn = (QSButtonCtrl)child;
					m_pUpperBtn.setShow(false);
				} else if (QSCandCtrl.FIRSTUPPER_BTN_ID_NEW.equals(keyName)) {
					m_pFirstUpperBtn = (QSButtonCtrl)child;
					m_pFirstUpperBtn.setShow(false);
				} else if (QSCandCtrl.LOWER_BTN_ID_NEW.equals(keyName)) {
					m_pLowerBtn = (QSButtonCtrl)child;
					m_pLowerBtn.setEnable(false);
				} else {//把状态按钮分类管理
					// Only names longer than five characters that start with "s_" are sorted, and
					// the third character picks the group. "s_i_close" goes to the idle list and
					// binds iCloseBtn, "s_a_close" falls to the default association list and binds
					// aCloseBtn, and "s_e_expand" goes to the edit list and binds m_pEExpandBtn.
					if(keyName.length() > 5 && (keyName.subSequence(0, 2)).equals("s_")) {
						switch(keyName.charAt(2)) {
						case 'e':
							mEditStateCtrlList.add(child);
							break;
						case 'i':
							mIdelStateCtrlList.add(child);
							break;
						default:
							mAssnStateCtrlList.add(child);
							break;
						}
						if (QSCandCtrl.E_EXPAND_BTN_ID.equals(keyName))//候选展开E状态- 展开
							m_pEExpandBtn = (QSButtonCtrl)child;
						if (QSCandCtrl.S_A_CLOSE.equals(keyName))//联想关闭A
							aCloseBtn = (QSButtonCtrl)child;
						if (QSCandCtrl.S_I_CLOSE.equals(keyName))//联想关闭i
							iCloseBtn = (QSButtonCtrl)child;
					}
				}
			}
		}
		
	return true;
    }
	
    //载入数据
    public boolean loadCandData() {
	// Rebuilds this bar from the engine's first page for the touch UI. It seeks the window to its
	// start and clears the grid and pool strings. It may then show a single emoticon or easter-egg
	// unit and return early. Otherwise it fetches items until the grid is full, caching each one,
	// sets paging flags and button states, and moves the focus box to the engine's hot item.
	// Returns false only when no engine is current.
	IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();
	if (engine == null)
	    return false; //载入失败
	int methodId = engine.getActiveInputMethod();
	// The checks below only ever raise isCandSinglePage; it is lowered further down when a second
	// page exists, so in other cases it keeps the value left by the previous load.
	if (methodId == 14 || (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2 && (int)engine.getIMContext().GetCand2().mHotItemId < 0)) {
	    isCandSinglePage = true;
	}
	if (methodId == 2 || mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2) {
	    isCandSinglePage = true;
	}
	if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1) {//折叠态候选都是单页面
	    isCandSinglePage = true;
	}
	if (mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2) {
		m_pGridCtrl.ResetScreenRect();
	}
    	
	isFirstPage  = true;
    	
	// For method 14, method 5, EXPAND_CAND_1, or EXPAND_CAND_2 with a negative hot item id, the up
	// button is disabled and the bar is first marked as a single page.
	if (methodId == 14 || methodId == 5 || 
	    (mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2 && (int)engine.getIMContext().GetCand2().mHotItemId < 0) ||
	    mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1){
	    if(m_pUppageBtn != null)
	    	m_pUppageBtn.setEnable(false);//不可用
	    isCandSinglePage = true;
	}
    
	// From the window's beginning, the loop below pulls items one at a time with candGetNextItem,
	// and candGetPrevItem is used to step back.
	engine.candSeekToBegin(mCandWinId);//定位到头
    
	m_pGridCtrl.ctrlProc(0, 1021, 0, null); //清除所有候选
	m_pStringPool.clearString(m_nCandType);//字符缓冲区清空
	
	//插入常用联系人
	if(isContactWordsCommit && m_nCandType == 2 && mCandWinId == 2){
	    // The contact unit goes first, before any engine item, and only on bars that use pool type
	    // 2 and window 2.
	    insertDualGridUnitInfo(commitContactName);
	}
    	
	//组合串为空时才可能插入表情/彩蛋联想
	boolean isCandMatchComp = engine.getIMContext() != null && engine.getIMContext().GetComp() != null
			&& engine.getIMContext().GetComp().mSelCaret == 0L;
    	
	// isCandMatchComp starts true only when the composition's mSelCaret is 0; it gates the
	// emoticon and easter-egg branches here and the emoticon units added in the loop. With
	// expression association off, a pending code click is dropped and normal loading goes on. With
	// it on, a code click first clears everything, and the clicked content becomes the only unit.
	if( isCandMatchComp
			&& (isClickExpTextIQCtrl || isClickExpCodeIQCtrl)) {//把表情代替码插入到格子中
		if(!ConfigSetting.getInstance().getUseExpAss())
			isClickExpCodeIQCtrl = false;
		else {
			if(isClickExpCodeIQCtrl)
				clearData();
		    insertDualGridUnit(null, clickExpIQCtrlContent, m_nCandType);
		    // A code click always stops here; a text click stops only in engine state 1, and
		    // otherwise engine candidates are loaded after the emoticon unit.
		    if(isClickExpCodeIQCtrl || (isClickExpTextIQCtrl && engine.getIMContext().GetInfoContext().mStateId == 1))
		    	return true;
		}
	}
    	
    // The easter-egg hint replaces everything: clearData runs first, then one unit shows the
    // picked association with the clicked text as custom key text. In state 1 the load ends there.
    if(isCandMatchComp
			&& isClickEasterTextIQCtrl) {//彩蛋联想提示
    	clearData();
		insertDualGridUnit(clickEasterIQCtrlContent, clickEasterIQCtrlContentAss, m_nCandType);
		if(isClickEasterTextIQCtrl && engine.getIMContext().GetInfoContext().mStateId == 1)
	    	return true;
	}
	// In engine state 1 no candidates are loaded; the else branch at the end clears the bar unless
	// a contact commit is pending.
	if (engine.getIMContext().GetInfoContext().mStateId != 1) {
	    isContactWordsCommit = false;
	    // A fresh first page drops all cached items and page entries, so later backward paging can
	    // only reach items loaded from this point on.
	    pageList.clear();
	    pageItemIdMap.clear();
	    cacheCandItemList.clear();
	    loadCandItemMaxId=0;
    	
	    // One pageList slot for this page; the loop overwrites it with each new item's pool text
	    // id, so at the end it holds the id of the last item added.
	    pageList.add(Integer.valueOf(0));
    
	    boolean rowFilled;//是否已通过整行方式添加
		while (true) {
		    QSCtrl$QSDualGridUnitInfo tmp = new QSCtrl$QSDualGridUnitInfo(this);
		    IMCandItem cand = new IMCandItem();
		    
		    // -1 means the window has no more items, so this page is the last and the row was not
		    // filled.
		    int id = engine.candGetNextItem(mCandWinId, cand);
		    if (id == -1) {//无法到下一个候选 
			this.isLastPage = true;	//此页是尾页，不能再翻页
			rowFilled = false;
			break;
		    }
		    
		    // Every fetched item is cached, including one that turns out not to fit, so it can
		    // later be shown from the cache by its id.
		    cacheCandItemList.add(cand);//添加缓存
		    pageItemIdMap.put(Integer.valueOf(id), Integer.valueOf(cacheCandItemList.size() - 1));
		    
		    // For method 4 the contact name leads cand.mExtendBuffer, and getCandText leaves it
		    // out of candidate.
		    String srcName = getContactSrcName(methodId, cand);
		    
		    String candidate= getCandText(methodId, cand);
    	    int nTxtId      = m_pStringPool.addString(candidate, m_nCandType); //候选字符入缓存池
    	    pageList.set(0, nTxtId);

    	    // Tip choice. For method 14, bit 8 of mPhraseInfo shows the image tip; otherwise bit 1
    	    // on a word longer than one character shows the user-dictionary tip. For other
    	    // methods, a contact item (bit 0x10) shows the contact tip and carries the contact
    	    // name as source text, and the user-dictionary tip also needs mTempMode 1.
    	    if (methodId == 14){
    	    	if ((cand.mPhraseInfo & 8L) != 0L) { //图片域名tip
    	    		tmp.nDisplayTipId = nCandDualTipImageUrlStrId;
    	    	}
    	    	else if (cand.mCandBuffer.length() > 1 && (cand.mPhraseInfo & 1L) != 0L)
    		    { //用户词tip
    	    		tmp.nDisplayTipId = nCandUserDictStrId;
    	    		tmp.nExFlag =nCandUserDictStrId;
    		    }
    		    else
    		    	tmp.nDisplayTipId = -1;	
    		} 
    		else if (isContactCand(methodId, cand)) {
				tmp.nDisplayTipId = nCandContactStrId;
				tmp.nExFlag = nCandContactStrId;
				tmp.nSourceTextId = m_pStringPool.addString(srcName, m_nCandType);//联系人姓名
			} else if (cand.mCandBuffer.length() > 1 && (cand.mPhraseInfo & 1L) != 0L && engine.getIMContext().GetInfoContext().mTempMode == 1) {
				tmp.nDisplayTipId = nCandUserDictStrId;
				tmp.nExFlag = nCandUserDictStrId;
			} else {
				tmp.nDisplayTipId = -1;
				tmp.nExFlag = -1;
			}
    	    // The string item's text id is the engine item id, while the shown text uses the pool
    	    // id just added.
    	    tmp.nDisplayTxtId = nTxtId;
    		tmp.nStringItemNum = 1;
    		tmp.pStringItemArray = new QSCtrl$QSStringItem[tmp.nStringItemNum];
    		tmp.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
    		tmp.pStringItemArray[0].nCharBits = 3;
    		tmp.pStringItemArray[0].nTextId = id;

		    // The test is AND-ed per item: once one item fails getIsCandMatchComp, no later item
		    // on this page gets an emoticon unit. For method 31, only the item with id 0 passes.
		    isCandMatchComp = isCandMatchComp && getIsCandMatchComp(cand, methodId, id);
		    // Emoticon units need the candidate-emoticon setting, or expression association on
		    // together with a pending text click; without either, the pending text click is also
		    // cleared.
		    if ((!ConfigSetting.getInstance().getUseExpAss() || !isClickExpTextIQCtrl) && !ConfigSetting.getInstance().getUseExpCandidate()) {
		    	isCandMatchComp = false;
		    	isClickExpTextIQCtrl = false;
		    }
		    
		    boolean isPageFull;
		    // After an emoticon click, the code-text candidate whose code equals the clicked
		    // content is not added, so the emoticon does not appear twice, and this counts as not
		    // full. Otherwise message 1020 adds the item, and a return of 0 means the page is
		    // full.
		    if ((isCandMatchComp && ExpDataUtil.isCodeText(candidate) && isClickExpCodeIQCtrl && candidate.equals(ExpDataUtil.getTextCode(clickExpIQCtrlContent)))
		    		|| m_pGridCtrl.ctrlProc(0, 1020, 1, tmp) != 0) {
			    isPageFull = false;
		    } else
		    	isPageFull = true;
		    
		    // expUnitInfo is kept only so a folded bar can re-send the extra unit when the page
		    // fills; insertExpUnit does the actual add and may change isPageFull.
		    QSCtrl$QSDualGridUnitInfo expUnitInfo = null;
		    if (isCandMatchComp) {
				expUnitInfo = getInsertExpUnit(candidate, isPageFull);
				isPageFull = insertExpUnit(candidate, isPageFull);
		    }
		    
		    //特殊候选字串（日期、时间、版本）
            if(engine != null && engine.getIMContext().GetInfoContext().mStateId != 5 && isCandSpecialType(candidate)) {
                // Special words (time, date, version) outside engine state 5 get a unit showing
                // the computed value; like the emoticon unit, this unit can be the one that fills
                // the page.
                expUnitInfo = getInsertSpecialUnit(candidate, isPageFull);
                isPageFull = insertSpecialUnit(candidate, isPageFull);
            }
		    // Folded bars end the page differently. The unit that filled the row is re-sent with
		    // message 1031, with the extra unit preferred on FOLDED_CAND_1. The engine is not
		    // stepped back, and rowFilled marks that more items follow.
		    if (isPageFull && (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1 || mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2)) {
		    	if(mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1){
		    		if(expUnitInfo != null){
		    			m_pGridCtrl.ctrlProc(0, 1031, 2, expUnitInfo);
		    		}
		    		else{
		    			m_pGridCtrl.ctrlProc(0, 1031, 2, tmp);
		    		}
		    	} else if(mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2)
		    		m_pGridCtrl.ctrlProc(0, 1031, 3, tmp);
		    	rowFilled = true;
		    	loadCandItemMaxId = id;
		    	break;
		    }
		    // Other bars step the engine back one item, so the item that did not fit is fetched
		    // again at the start of the next page.
		    if(isPageFull) {
		    	loadCandItemMaxId = id;
		    	engine.candGetPrevItem(mCandWinId);
		    	rowFilled = false;
		    	break;
		    }
		}
	    
	    //二次检测是否是末页
	    IMCandItem tmpCand = new IMCandItem();
	    // When the loop ended without a filled row, the code peeks one item ahead to settle
	    // isLastPage and steps back if an item exists, leaving the cursor where the next page
	    // starts.
	    if (!rowFilled) {
		    if (engine.candGetNextItem(mCandWinId, tmpCand) == -1){
		    	isLastPage = true;//已是末页，不可再翻页
		    }
		    else{
		    	isLastPage = false;//不是末页
		    	engine.candGetPrevItem(mCandWinId);
		    }
	    } else {
	    	isLastPage = false;
	    }
	    
	    // A folded bar with more items is not a single page; expanded bars also append the next
	    // page at once through loadNextCandData.
	    if ((!isLastPage) && (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2 || mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1)) {
		isCandSinglePage = false;
	    }	
	    
	    if ((!isLastPage) && (mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1 ||
	    		mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2)) {
		loadNextCandData();
		isCandSinglePage = false;
	    }	
	
	    // On the last page, the down button is enabled only if this is not also the first page;
	    // for EXPAND_CAND_2 the button is set from isCandSinglePage below instead.
	    if(isLastPage){
	    	if(mCandId != QSCandCtrl.CAND_TYPE_EXPAND_CAND_2) {
	    		if(m_pDownpageBtn != null) //下行按钮
	    			m_pDownpageBtn.setEnable(!isFirstPage);
	    	}
	    } else {
	    	if(mCandId != QSCandCtrl.CAND_TYPE_EXPAND_CAND_2) {
	    		if(m_pDownpageBtn != null)
	    			m_pDownpageBtn.setEnable(true);
	    	}
	    }
	//判断候选是否单页
		if(m_pEExpandBtn != null) {
		    if(isCandSinglePage)
		    	m_pEExpandBtn.setEnable(false);
		    else
		    	m_pEExpandBtn.setEnable(true);
		}
		
		if(mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2 && m_pDownpageBtn != null) {
			if(isCandSinglePage)
				m_pDownpageBtn.setEnable(false);
		    else
		    	m_pDownpageBtn.setEnable(true);
		}
		
		// An empty grid disables both page buttons, whatever the flags above said.
		if(m_pGridCtrl.getGridCount() == 0){
		    if(m_pDownpageBtn != null)
		    	m_pDownpageBtn.setEnable(false);
		    if(m_pUppageBtn != null)
		    	m_pUppageBtn.setEnable(false);
		}
		// hardKeyboardHidden 1 is Configuration.HARDKEYBOARDHIDDEN_NO, meaning a hardware keyboard
		// is exposed; the mix input button is then disabled, and it is enabled otherwise.
		if (m_pQSParam.getPlatform().getService().getResources().getConfiguration().hardKeyboardHidden == 1
				&&  m_pMixInputBtn != null) {
			m_pMixInputBtn.setEnable(false); //禁用
		} else {
			if (m_pMixInputBtn != null)
				m_pMixInputBtn.setEnable(true); //开启
		}
		
		// The mix input button's state value follows mTempMode: one value for mode 2 and another
		// for every other mode. The hybrid key handler in msgProc sets the same two values.
		if (engine.getIMContext().GetInfoContext().mTempMode == 2) {
			if (m_pMixInputBtn != null)
				m_pMixInputBtn.setState(8454144);
		} else {
			if (m_pMixInputBtn != null)
			m_pMixInputBtn.setState(8388608);
		}
		
		// With candidate mode bits 1 and 2 both set, the phrase button is enabled and shown and
		// the word button hidden. Otherwise, a hidden word button keeps the phrase button shown
		// but disabled, and a shown word button hides the phrase button.
		if ((engine.getIMContext().GetInfoContext().mCandMode & 2L) != 0L 
		    && (engine.getIMContext().GetInfoContext().mCandMode & 1L) != 0L) {
        	if(m_pPhraseBtn != null){
        		m_pPhraseBtn.setEnable(true);
        		m_pPhraseBtn.setShow(true);
        	}
        	if(m_pWordBtn != null)
        		m_pWordBtn.setShow(false);
	    } else {
        	if (m_pWordBtn != null && !m_pWordBtn.getShow()) {
        		if(m_pPhraseBtn != null){
        			m_pPhraseBtn.setShow(true);
        			m_pPhraseBtn.setEnable(false);
        		}
        		if(m_pWordBtn != null)
        			m_pWordBtn.setShow(false);
        	}
        	else {
        		if(m_pPhraseBtn != null){
        			m_pPhraseBtn.setShow(false);
        		}
        		if(m_pWordBtn != null)
        			m_pWordBtn.setShow(true);
        	}
		}
		
		// After loading, the selection box is cleared on these bars. FOLDED_CAND_1 then focuses
		// the engine's cand1 hot item, except in state 5 with association space selection off. For
		// methods other than 14, the second-window bars focus the cand2 hot item.
		if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2 
		    || mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1 
		    || mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2) {
		    m_pGridCtrl.ctrlProc(0, 1023, 0, 0); //清除选中框
		}
		if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2)
		    m_pGridCtrl.ctrlProc(0, 1024, -1, 0);
		
		if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1) {
			if(!(engine != null && engine.getIMContext().GetInfoContext().mStateId == 5
	        	&& !ConfigSetting.getInstance().getAssnSpaceSel())){
				m_pGridCtrl.ctrlProc(0, 1025, (int)engine.getIMContext().GetCand1().mHotItemId, null);//选中焦点框
			}
		}
        if (methodId != 14 && (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2 
		    		|| mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2 
		    		|| mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2)) {
		    m_pGridCtrl.ctrlProc(0, 1025, (int)engine.getIMContext().GetCand2().mHotItemId, null);
		}
	
	    return true; //载入成功
	} else {
	    // State 1: data is cleared unless a contact commit is pending, so the contact unit
	    // inserted above survives; the flag is consumed either way.
	    if (!isContactWordsCommit)
	    	this.clearData();
	    isContactWordsCommit = false;
	    return true;
	}
    }

    public int loadFromBuf(byte[] buf, int offset, int length) {
    	// The base class parses the children first; initAfterUi then binds fields to them, so it
    	// must run after this call.
    	int ret = super.loadFromBuf(buf, offset, length);
    	initAfterUi(this);
    	return ret;
    }
	
    //键盘符号盘
    public boolean loadKeyboardSymbol() {
        // Fills the grid with the symbol pad for the current method: method 14 uses the English
        // symbol list and other methods the Chinese one. The lists come from ConfigSetting JSON,
        // parsed once into static fields. An entry that cannot be read as a string is skipped
        // after its stack trace is printed. Returns false when no engine is current.
        IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();
        if (engine == null) return false;
        int methodId = engine.getActiveInputMethod();
        // For method 14, or a FOLDED_CAND_2 bar with a negative hot item id, the scroll view is
        // reset before refilling.
        if (methodId == 14 || (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2 && (int)engine.getIMContext().GetCand2().mHotItemId < 0) ) {
            m_pQSParam.getViewManager().resetScrollView(1);//滚动重新定位
        }
        m_pGridCtrl.ctrlProc(0, 1021, 0, null); //清除所有候选
        m_pStringPool.clearString(m_nCandType);//字符缓冲区清空
        // Message 1026 with 3, 3 is sent before units are added, and 1033 with 3 after;
        // loadNumKeyboardSymbol uses the same pair.
        m_pGridCtrl.ctrlProc(0, 1026, 3, 3);
        
        if (methodId == 14) {
        	if(sDefaultEnglishSymbolJSONArray == null) {
	        	try {
	        		String symbolStr = ConfigSetting.getInstance().getEnglishSymbols();
					sDefaultEnglishSymbolJSONArray = new JSONArray(symbolStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        	
        	for(int i = 0; i < sDefaultEnglishSymbolJSONArray.length(); i++) {
        		try {
					addGrid(sDefaultEnglishSymbolJSONArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
      
        }else {
        	if(sDefaultChineseJSONArray == null) {
	        	try {
	        		String symbolStr = ConfigSetting.getInstance().getChineseSymbols();
					sDefaultChineseJSONArray = new JSONArray(symbolStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        	
        	for(int i = 0; i < sDefaultChineseJSONArray.length(); i++) {
        		try {
					addGrid(sDefaultChineseJSONArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        }
        
        m_pGridCtrl.ctrlProc(0, 1033, 3, 0);
        return true;
    }
    
    /**
     * Same fill as loadKeyboardSymbol, but from the number symbol list and with no engine check;
     * always returns true.
     */
    public boolean loadNumKeyboardSymbol() {
        m_pGridCtrl.ctrlProc(0, 1021, 0, null); //清除所有候选
        m_pStringPool.clearString(m_nCandType);//字符缓冲区清空
        m_pGridCtrl.ctrlProc(0, 1026, 3, 3);
        
        if(sDefaultNumberSymbolJSONArray == null) {
        	try {
        		String symbolStr = ConfigSetting.getInstance().getNumberSymbols();
				sDefaultNumberSymbolJSONArray = new JSONArray(symbolStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    	for(int i = 0; i < sDefaultNumberSymbolJSONArray.length(); i++) {
    		try {
    			addGrid(sDefaultNumberSymbolJSONArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
        
        m_pGridCtrl.ctrlProc(0, 1033, 3, 0);
        return true;
    }
    
    //加载上一页候选
    public boolean loadPrevCandData() {
        // Rebuilds the first page from the cache without fetching from the engine. It clears the
        // grid, tries engine ids upward from 0, skips ids missing from pageItemIdMap, and returns
        // true at the first unit that fills the grid, after setting the down and expand buttons
        // and the focus box. The engine is asked only for method and hot item ids.
        IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();
        if(engine == null)
            return false; //载入失败
        int methodId = engine.getActiveInputMethod();
        isLastPage = false;
        if(m_pDownpageBtn != null)   //下行按钮
            m_pDownpageBtn.setEnable(false);
        m_pGridCtrl.ctrlProc(0, 1021, 0, null); //清除所有候选

        isFirstPage = true;
        if(m_pUppageBtn != null)
	       m_pUppageBtn.setEnable(false);
        
        // Ids are tried from 0 upward, and an id with no cached item is skipped.
        int currentId = 0;
		while (true) {
		    if (pageItemIdMap.get(currentId) != null) {
			  QSCtrl$QSDualGridUnitInfo unitInfo = new QSCtrl$QSDualGridUnitInfo(this);
			  IMCandItem cand = (IMCandItem)cacheCandItemList.get((Integer)pageItemIdMap.get(currentId));
			  
			  String srcName = getContactSrcName(methodId, cand);
			  
			  String candidate = getCandText(methodId, cand);
			  int nTxtId       = m_pStringPool.addString(candidate, m_nCandType);
	
			  if (methodId == 14) {
			      if ((cand.mPhraseInfo & 8L) != 0L) {
			    	  unitInfo.nDisplayTipId = nCandDualTipImageUrlStrId;
			      } else if (cand.mCandBuffer.length() > 1 && (cand.mPhraseInfo & 1L) != 0L) {
			    	  unitInfo.nDisplayTipId = nCandUserDictStrId;//用户词Tip
			    	  unitInfo.nExFlag = nCandUserDictStrId;
			      } else {
			    	  unitInfo.nDisplayTipId = -1;
			      }
			  } else if (isContactCand(methodId, cand)) {             
				  unitInfo.nDisplayTipId = nCandContactStrId;
				  unitInfo.nExFlag = nCandContactStrId;
				  unitInfo.nSourceTextId = m_pStringPool.addString(srcName, m_nCandType);//联系人姓名
			  } else if (cand.mCandBuffer.length() > 1 && (cand.mPhraseInfo & 1L) != 0L) {
				  unitInfo.nDisplayTipId = nCandUserDictStrId;
				  unitInfo.nExFlag = nCandUserDictStrId;
			  } else {
				  unitInfo.nDisplayTipId = -1;   
				  unitInfo.nExFlag = -1;
			  }
			  unitInfo.nDisplayTxtId = nTxtId;
			  unitInfo.nStringItemNum = 1;
			  unitInfo.pStringItemArray = new QSCtrl$QSStringItem[unitInfo.nStringItemNum];
			  unitInfo.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
			  unitInfo.pStringItemArray[0].nCharBits = 3;
			  unitInfo.pStringItemArray[0].nTextId = currentId; 

			  boolean isPageFull = (m_pGridCtrl.ctrlProc(0, 1020, 1, unitInfo) == 0);

			  // Matching is checked with id -1, so for method 31 no item here gets an emoticon
			  // unit, unlike loadCandData, where id 0 passes.
			  boolean mIsCandMatchComp = getIsCandMatchComp(cand, methodId, -1);
			  
			  if ((!ConfigSetting.getInstance().getUseExpAss() || !isClickExpTextIQCtrl) && !ConfigSetting.getInstance().getUseExpCandidate()) {
				  isClickExpTextIQCtrl = false;
				  mIsCandMatchComp = false;
			  }
			  
			  if(mIsCandMatchComp)
				  isPageFull = insertExpUnit(candidate, isPageFull);
			  
			  //特殊候选字串（日期、时间、版本）
			  if (engine != null && engine.getIMContext().GetInfoContext().mStateId != 5 && isCandSpecialType(candidate)) {
				  isPageFull = insertSpecialUnit(candidate, isPageFull);
			  }
			  // The page ends at the item that filled the grid; no step back is needed because
			  // nothing was fetched from the engine.
			  if (isPageFull) {	   
			      if (mIsCandMatchComp)
					  insertExpUnit(candidate, false);
			      
			      isLastPage = false;
			      if(m_pDownpageBtn != null) //下行按钮
				  m_pDownpageBtn.setEnable(true);
			      if(m_pEExpandBtn != null)
				  m_pEExpandBtn.setEnable(true);
			      if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2 || mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1) {
					  m_pGridCtrl.ctrlProc(0, 1023, 0, 0); //清除选中框
			      }
			      // The hot item id is used unshifted, since ids on this page are counted from 0.
			      int nSelId = (int)engine.getIMContext().GetCand2().mHotItemId;
			      if (methodId != 14 && (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2 || mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2 || mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2)) {
				  m_pGridCtrl.ctrlProc(0, 1025, nSelId, null);
			      }
			      return true; //载入成功
			  }
		    }
		    currentId += 1;//到下一个候选Id
		}
    }

    //加载下一页候选
	public boolean loadNextCandData() {
		// Appends the next page of engine items to the existing grid, without clearing it,
		// starting from the engine window's current position. It uses the same fetch, cache, tip
		// and emoticon steps as loadCandData, steps back one item when the page fills, and peeks
		// one item ahead to set isLastPage. It then marks the last page and resets the focus box.
		// Returns false only when no engine is current.
		IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();
		if (engine == null)
		    return false;
		
		int methodId = engine.getActiveInputMethod();
		isFirstPage  = false;
		// The 1026 parameters differ by bar kind: 5, 2 for FOLDED_CAND_1; 1, 2 for EXPAND_CAND_2;
		// and 1, 3 for the others.
		if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1) {
		    m_pGridCtrl.ctrlProc(0, 1026, 5, 2);
		} else if (mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2) {
		    m_pGridCtrl.ctrlProc(0, 1026, 1, 2);
		} else {
		    m_pGridCtrl.ctrlProc(0, 1026, 1, 3);
		}
		
		// A new page slot; the loop keeps the latest item's pool text id in it.
		pageList.add(Integer.valueOf(0));
		boolean mIsCandMatchComp = engine.getIMContext() != null && engine.getIMContext().GetComp() != null
				&& engine.getIMContext().GetComp().mSelCaret == 0L;
		// On FOLDED_CAND_1, the unit left over from the previous page is placed first, before any
		// new item.
		if(mIsCandMatchComp && mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1)
			insertExpUnit(lastRightContent, false);//先插入上一页保存的提示内容
		
		while (true) {
		    QSCtrl$QSDualGridUnitInfo unitInfo = new QSCtrl$QSDualGridUnitInfo(this);
		    IMCandItem cand = new IMCandItem();
		    
		    int id = engine.candGetNextItem(mCandWinId, cand);
		    if (id == -1) {
		    	isLastPage = true;	//此页是尾页，不能再翻页
		    	break;
		    }
	
		    cacheCandItemList.add(cand);
		    pageItemIdMap.put(Integer.valueOf(id), Integer.valueOf(cacheCandItemList.size() - 1));
		    
		    String srcName = getContactSrcName(methodId, cand);
		    
		    String candidate = getCandText(methodId, cand);
		    int nTxtId       = m_pStringPool.addString(candidate, m_nCandType);
		    
		    pageList.set(pageList.size() - 1, nTxtId);
	
		    if (methodId == 14) {
		    	if ((cand.mPhraseInfo & 8L) != 0L) {
		    		unitInfo.nDisplayTipId = nCandDualTipImageUrlStrId;
		    	} else if (cand.mCandBuffer.length() > 1 && (cand.mPhraseInfo & 1L) != 0L) {
		    		unitInfo.nDisplayTipId = nCandUserDictStrId;//用户词Tip
		    		unitInfo.nExFlag = nCandUserDictStrId;
		    	} else
		    		unitInfo.nDisplayTipId = -1;
		    } else if (isContactCand(methodId, cand)) {             
		    	unitInfo.nDisplayTipId = nCandContactStrId;
		    	unitInfo.nExFlag = nCandContactStrId;
		    	unitInfo.nSourceTextId = m_pStringPool.addString(srcName, m_nCandType);//联系人姓名
		    } else if (cand.mCandBuffer.length() > 1 && (cand.mPhraseInfo & 1L) != 0L) {
		    	unitInfo.nDisplayTipId = nCandUserDictStrId;
		    	unitInfo.nExFlag = nCandUserDictStrId;
		    } else {
		    	unitInfo.nDisplayTipId = -1;
		    	unitInfo.nExFlag = -1;
		    }
		    unitInfo.nDisplayTxtId = nTxtId;
	    	unitInfo.nStringItemNum = 1;	
			unitInfo.pStringItemArray = new QSCtrl$QSStringItem[unitInfo.nStringItemNum];
			unitInfo.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
			unitInfo.pStringItemArray[0].nCharBits = 3;
			unitInfo.pStringItemArray[0].nTextId = id; 		    

		    boolean isPageFull = (m_pGridCtrl.ctrlProc(0, 1020, 1, unitInfo) == 0);
		    
		    mIsCandMatchComp = mIsCandMatchComp && getIsCandMatchComp(cand, methodId, id);
		    
		    if ((!ConfigSetting.getInstance().getUseExpAss() || !isClickExpTextIQCtrl) && !ConfigSetting.getInstance().getUseExpCandidate()) {
		    	mIsCandMatchComp = false;
		    	isClickExpTextIQCtrl = false;
		    }

		    if(mIsCandMatchComp)
		    	isPageFull = insertExpUnit(candidate, isPageFull);
		    
		    //特殊候选字串（日期、时间、版本）
            if(engine != null && engine.getIMContext().GetInfoContext().mStateId != 5 && isCandSpecialType(candidate))
            {
                isPageFull = insertSpecialUnit(candidate, isPageFull);
            }
		    
		    if (isPageFull) {
		    	isLastPage = false;
		    	loadCandItemMaxId = id;
		    	engine.candGetPrevItem(mCandWinId);
		    	break;
		    }
		}
	
		// Peek ahead with a step back, leaving the cursor at the first unread item.
		IMCandItem tmpcand = new IMCandItem();
		if (engine.candGetNextItem(mCandWinId, tmpcand) == -1) {
		    isLastPage = true;
		} else {
		    isLastPage = false;		
		    engine.candGetPrevItem(mCandWinId);
		}
	    
		// On the last page, message 1033 is sent with 2 for FOLDED_CAND_1 and EXPAND_CAND_2, and
		// with 3 for FOLDED_CAND_2 and EXPAND_CAND_1.
		if (isLastPage) {
		    if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1 || mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2) {
				m_pGridCtrl.ctrlProc(0, 1033, 2, 0);
		    } else if(mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2 || mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1) {
				m_pGridCtrl.ctrlProc(0, 1033, 3, 0);
		    }
		}
		if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2 || mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1) {
		    m_pGridCtrl.ctrlProc(0, 1023, 0, 0);
		}
		
		int nSelId = (int)engine.getIMContext().GetCand2().mHotItemId;
		if (methodId != 14 && (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2 
		    		|| mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2 
		    		|| mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2)){
		    m_pGridCtrl.ctrlProc(0, 1025, nSelId, null);
		}
	
		return true;
    }
    
    //硬键盘下加载下一页候选
    public boolean loadHardNextCandData() {
	// Shows the next hardware-keyboard page in place of the current one. It starts at the id
	// stored as the previous page's end in pageList, takes ids up to loadCandItemMaxId from the
	// cache and later ones from the engine, and numbers the tips of non-contact units for other
	// methods than 14. It then appends the new page end to pageList. Returns false with no engine
	// or an empty pageList.
	IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();
	if (engine == null || pageList.size() <= 0)
	    return false;
	
	int methodId = engine.getActiveInputMethod();
	isFirstPage  = false;
	if(m_pUppageBtn != null)  //上行按钮
	    m_pUppageBtn.setEnable(true);
	    
	m_pGridCtrl.ctrlProc(0, 1021, 0, null);
	
	// The item that ended the previous page is read again as the first item of this one. Example:
	// pageList [6] gives startPos 6, so ids from 6 are shown, cached ones first.
	int startPos = (Integer)pageList.get(pageList.size() - 1);//获得上次页面结束Id
	int	pos		 = startPos;
	int count    = 1;
	boolean getCache = false;
	
	while (true) {
	 QSCtrl$QSDualGridUnitInfo unitInfo = new QSCtrl$QSDualGridUnitInfo(this);
	 IMCandItem cand = new IMCandItem();
	 
	 String srcName;
	 
	 String candidate;
	 int id;
	 int nTxtId;
	 
	 // In the cache branch, ids with no cached item are stepped over without being counted.
	 if(pos <= loadCandItemMaxId){
		 getCache = true;
		 //有些候选不在缓存中
		 if(pageItemIdMap.get(pos) == null){
			 pos++;
			 continue;
		 }
		 int indexId = (Integer)pageItemIdMap.get(pos);
		 cand = (IMCandItem)cacheCandItemList.get(indexId);
		 candidate = getCandText(methodId, cand);
		 nTxtId = m_pStringPool.addString(candidate, m_nCandType); //候选字符入缓存池
		 id = pos;
	 } else {
		 id = engine.candGetNextItem(mCandWinId, cand);
		 if (id == -1) {
			 isLastPage = true;
			 if(m_pDownpageBtn != null) //下行按钮
				 m_pDownpageBtn.setEnable(false);
			 // The page end is recorded when the engine runs out. Example: after a cached item at
			 // id 9, pos is 10 and getCache is still true, so 9 is stored; after an engine item at
			 // id 12, getCache is false and pos 13 is stored.
			 int endPos = getCache ? pos - 1 : pos;
			 pageList.add(Integer.valueOf(endPos));	 
			 break;
		 }
		 // Engine items raise loadCandItemMaxId as they arrive, so a later call reads them from
		 // the cache.
		 loadCandItemMaxId = id;
		 cacheCandItemList.add(cand);
		 pageItemIdMap.put(Integer.valueOf(id), Integer.valueOf(cacheCandItemList.size() - 1));
		 candidate = getCandText(methodId, cand);
		 nTxtId = m_pStringPool.addString(candidate, m_nCandType); //候选字符入缓存池
		 getCache = false;
	 }
 
	 srcName = getContactSrcName(methodId, cand);
	 if(methodId == 14) {
	     if ((cand.mPhraseInfo & 8L) != 0L) {  //如果是图片词
			      unitInfo.nDisplayTipId = nCandDualTipImageUrlStrId;
				  unitInfo.nExFlag = -1;
	 	     } else if (cand.mCandBuffer.length() > 1 && (cand.mPhraseInfo & 1L) != 0L)
			      {
				  unitInfo.nDisplayTipId = nCandUserDictStrId;
				  unitInfo.nExFlag = nCandUserDictStrId;
			      } else {
				  unitInfo.nDisplayTipId = -1;
				  unitInfo.nExFlag = -1;
			      }
	 } else if (isContactCand(methodId, cand)) {             
		 unitInfo.nDisplayTipId = nCandContactStrId;
		 unitInfo.nExFlag = nCandContactStrId;
		 unitInfo.nSourceTextId = m_pStringPool.addString(srcName, m_nCandType);//联系人姓名
	 } else if (cand.mCandBuffer.length() > 1 && (cand.mPhraseInfo & 1L) != 0L){
		 // Pool type 7 holds the tip number strings; count rises with each unit, so the tips read
		 // 1, 2, 3 across the page.
		 unitInfo.nDisplayTipId = m_pStringPool.addString(String.valueOf(count), 7); //候选序号
		 unitInfo.nExFlag = nCandUserDictStrId;
	 } else {
		 unitInfo.nDisplayTipId = m_pStringPool.addString(String.valueOf(count), 7);
		 unitInfo.nExFlag = -1;
	 }
	 count++;
		  unitInfo.nDisplayTxtId = nTxtId;
	 	  unitInfo.nStringItemNum = 1;
	 	  unitInfo.pStringItemArray = new QSCtrl$QSStringItem[unitInfo.nStringItemNum];
		  unitInfo.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
	 	  unitInfo.pStringItemArray[0].nCharBits = 3;
		  unitInfo.pStringItemArray[0].nTextId = id; 
		  boolean isPageFull = (m_pGridCtrl.ctrlProc(0, 1020, 1, unitInfo) == 0);
		  
		  boolean mIsCandMatchComp = getIsCandMatchComp(cand, methodId, -1);
		  
		  if ((!ConfigSetting.getInstance().getUseExpAss() || !isClickExpTextIQCtrl) && !ConfigSetting.getInstance().getUseExpCandidate()) {
			  mIsCandMatchComp = false;
			  isClickExpTextIQCtrl = false;
		  }
		  
		  // An emoticon unit follows its code-text candidate and takes the next number, so a
		  // candidate tipped 3 is followed by an emoticon tipped 4. It is skipped while an
		  // emoticon click is pending.
		  if(mIsCandMatchComp && ExpDataUtil.isCodeText(candidate) && !isClickExpTextIQCtrl && !isClickExpCodeIQCtrl) {//插入表情单元
			  QSCtrl$QSDualGridUnitInfo expUnit = new QSCtrl$QSDualGridUnitInfo(this);
			  expUnit.nDisplayTxtId = m_pStringPool.addString(ExpDataUtil.getCodeText(candidate), m_nCandType);
			  expUnit.nDisplayTipId = m_pStringPool.addString(String.valueOf(count), 7);
			  expUnit.nStringItemNum = 1;
			  expUnit.pStringItemArray = new QSCtrl$QSStringItem[expUnit.nStringItemNum];
			  expUnit.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
			  expUnit.pStringItemArray[0].nCharBits = 3;
			  isPageFull = (m_pGridCtrl.ctrlProc(0, 1020, 1, expUnit) == 0);
			  count++;
		  }
		  
			if(!isPageFull)
			{
				// The page is not full yet, so move past this id. A full page leaves pos at this
				// id, so the next call starts on it.
				pos = id + 1;
				continue;
			}
		    isLastPage = false;
		    if (m_pDownpageBtn != null) //下行按钮
		        m_pDownpageBtn.setEnable(true);
		    if(m_pEExpandBtn != null)
		    	m_pEExpandBtn.setEnable(true);
		    pageList.add(Integer.valueOf(id));
		    break;
		}
	    
		if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2 || mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1) {
		    m_pGridCtrl.ctrlProc(0, 1023, 0, 0);
		}
		
		// The hot id is made relative to the page start: hot item 9 with startPos 6 selects index
		// 3.
		int nSelId = (int)engine.getIMContext().GetCand2().mHotItemId - startPos;
		if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2 
			|| mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2
	    	|| mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2){
		    m_pGridCtrl.ctrlProc(0, 1025, nSelId, null);
		}
	
		return true;
    }
    
    //硬键盘下加载上一页候选
    public boolean loadHardPrevCandData() {
	// Shows the previous hardware-keyboard page from the cache. pageList holds the end id of each
	// page shown, so dropping the last two entries leaves the end of the page before the wanted
	// one as its start. Example: [6, 13, 19] on the third page becomes [6], ids from 6 are shown
	// until the grid fills, and the new end is appended. With two entries or fewer, the list is
	// cleared and the walk starts at 0 as the first page.
	IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();
	if (engine == null)
	    return false;
	
	int methodId = engine.getActiveInputMethod();
	isLastPage= false;
	
	if(m_pDownpageBtn != null) //下行按钮
	    m_pDownpageBtn.setEnable(false);
	m_pGridCtrl.ctrlProc(0, 1021, 0, null);
	
	int startPos = 0;
	isFirstPage  = true;
	if(m_pUppageBtn != null) //上行按钮
	    m_pUppageBtn.setEnable(false);
	
	if (pageList.size() > 2) {
	    pageList.remove(pageList.size() - 1);//剔除最后一页信息
	    pageList.remove(pageList.size() - 1);//剔除上一页信息
	    
	    startPos = (Integer)pageList.get(pageList.size() - 1);//获得要索引的起始Id
	    
	    isFirstPage = false;
	    if(m_pUppageBtn != null) //上行按钮
		m_pUppageBtn.setEnable(true);
	} else {
	    pageList.clear();
	}
	
	int count = 1;
	int pos = startPos;
	while (true) {
	 if(pageItemIdMap.get(pos) != null){
		 QSCtrl$QSDualGridUnitInfo unitInfo = new QSCtrl$QSDualGridUnitInfo(this);
		 IMCandItem cand = (IMCandItem)cacheCandItemList.get((Integer)pageItemIdMap.get(pos));
		 
		 String srcName = getContactSrcName(methodId, cand);
		 
		 String candidate = getCandText(methodId, cand);
		 int nTxtId       = m_pStringPool.addString(candidate, m_nCandType);
		 
		if (methodId == 14) {
		    if ((cand.mPhraseInfo & 8L) != 0L) {
				    unitInfo.nDisplayTipId = nCandDualTipImageUrlStrId;
					unitInfo.nExFlag = -1;
		    } else if (cand.mCandBuffer.length() > 1 && (cand.mPhraseInfo & 1L) != 0L) {
				    unitInfo.nDisplayTipId = nCandUserDictStrId;
					unitInfo.nExFlag = nCandUserDictStrId;
		    } else {
				    unitInfo.nDisplayTipId = -1;
					unitInfo.nExFlag = -1;
		    }
		} else if (isContactCand(methodId, cand)) {             
			unitInfo.nDisplayTipId = nCandContactStrId;
			unitInfo.nExFlag = nCandContactStrId;
			unitInfo.nSourceTextId = m_pStringPool.addString(srcName, m_nCandType);//联系人姓名
		} else if (cand.mCandBuffer.length() > 1 && (cand.mPhraseInfo & 1L) != 0L) {
			unitInfo.nDisplayTipId = m_pStringPool.addString(String.valueOf(count), 7); //候选序号
			unitInfo.nExFlag = nCandUserDictStrId;
		} else {
			unitInfo.nDisplayTipId = m_pStringPool.addString(String.valueOf(count), 7);
			unitInfo.nExFlag = -1;
		}
		count++;
		unitInfo.nDisplayTxtId = nTxtId;
		unitInfo.nStringItemNum = 1;
		unitInfo.pStringItemArray = new QSCtrl$QSStringItem[unitInfo.nStringItemNum];
		unitInfo.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
		unitInfo.pStringItemArray[0].nCharBits = 3;
		unitInfo.pStringItemArray[0].nTextId = pos;
		  
		boolean isPageFull = (m_pGridCtrl.ctrlProc(0, 1020, 1, unitInfo) == 0);
		
		  boolean mIsCandMatchComp = getIsCandMatchComp(cand, methodId, -1);

		  if ((!ConfigSetting.getInstance().getUseExpAss() || !isClickExpTextIQCtrl) && !ConfigSetting.getInstance().getUseExpCandidate()) {
			  mIsCandMatchComp = false;
			  isClickExpTextIQCtrl = false;
		  }
		  
		  if(mIsCandMatchComp && ExpDataUtil.isCodeText(candidate) && !isClickExpTextIQCtrl && !isClickExpCodeIQCtrl) {//插入表情单元
			  QSCtrl$QSDualGridUnitInfo expUnit = new QSCtrl$QSDualGridUnitInfo(this);
			  expUnit.nDisplayTxtId = m_pStringPool.addString(ExpDataUtil.getCodeText(candidate), m_nCandType);
			  expUnit.nDisplayTipId = m_pStringPool.addString(String.valueOf(count), 7);
			  expUnit.nStringItemNum = 1;
			  expUnit.pStringItemArray = new QSCtrl$QSStringItem[expUnit.nStringItemNum];
			  expUnit.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
			  expUnit.pStringItemArray[0].nCharBits = 3;
			  isPageFull = (m_pGridCtrl.ctrlProc(0, 1020, 1, expUnit) == 0);
			  count++;
		  }
		  
		  if(isPageFull) {
			  isLastPage = false;
			  if(m_pDownpageBtn != null) //下行按钮
				  m_pDownpageBtn.setEnable(true);
			  pageList.add(Integer.valueOf(pos));
			
			  if(mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2 || mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1) {
				  m_pGridCtrl.ctrlProc(0, 1023, 0, 0); //清除选中框
			  }

			  int nSelId= (int)engine.getIMContext().GetCand2().mHotItemId-startPos;
			  if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2 
				  || mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2
				  || mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2) {
				  m_pGridCtrl.ctrlProc(0, 1025, nSelId, null);
			  }

			  return true; 
		  }
	 }
	 pos ++;
	}
    }
    
    //获得候选首位的ID
	public int getFirstCandItemId() {
	// Reads the first grid unit's text id (single or dual button) and returns its commit id when
	// that text id is at least 60000; otherwise, or with an empty grid, it returns -1.
	QSCtrl firstUnit = m_pGridCtrl.getFirstUnit();
	if (firstUnit != null) {
	    int txtId = 0;
	    if (firstUnit instanceof QSSingleButtonCtrl) {
		txtId = ((QSSingleButtonCtrl)firstUnit).getTextId();
	    } else if (firstUnit instanceof QSDualButtonCtrl) {
		txtId = ((QSDualButtonCtrl)firstUnit).getDisplayTextId();
	    }
	    if (txtId >= 60000)
		return firstUnit.getCommitString(1);
	}
	return -1;
    }
	
    //获得候选焦点框的ID
    public int getFocusCandItemId() {
		// Same test as getFirstCandItemId, applied to the focused unit; setEngineFocusCandItem
		// sends nothing when this returns -1.
		QSCtrl focusUnit = m_pGridCtrl.getFocusCtrl();
	if (focusUnit != null) {
		    int txtId = 0;
	    if (focusUnit instanceof QSSingleButtonCtrl) {
		txtId = ((QSSingleButtonCtrl)focusUnit).getTextId();
	    } else if (focusUnit instanceof QSDualButtonCtrl) {
		txtId = ((QSDualButtonCtrl)focusUnit).getDisplayTextId();
	    }
	    if (txtId >= 60000) {
		return focusUnit.getCommitString(1);
	    }
	}
	return -1;
    }
    
    //当前显示的候选个数
    public int getCurCandItemCount() {
	return m_pGridCtrl.getCurShowUnitCount();
    }

    //模拟点击焦点候选
    public int simulateClickFocusCand(boolean spaceCand) {
    // Acts as a click on the focused unit. Text ids of 80000 and above are committed as text
    // directly, with the composition's key buffer and the text reported through messages 6000 and
    // 6002. Ids from 60000 go to the engine as event 2 with the commit id and this window. Below
    // 60000, or with no grid or focus, nothing happens. Returns 0 except on the engine path, which
    // returns the base class's answer.
    if (m_pGridCtrl == null)
	    return 0;
	QSCtrl focusCtrl = m_pGridCtrl.getFocusCtrl();
	if (focusCtrl == null)
	    return 0;
	
	int focusCtrlTextId = 0;
	if (focusCtrl instanceof QSSingleButtonCtrl)
	    focusCtrlTextId = ((QSSingleButtonCtrl)focusCtrl).getTextId();
	else if (focusCtrl instanceof QSDualButtonCtrl)
	    focusCtrlTextId = ((QSDualButtonCtrl)focusCtrl).getDisplayTextId();
	
	if (focusCtrlTextId >= 80000) {
	    String strCand = m_pStringPool.getStringPtr(focusCtrlTextId);
		String containBuffer = m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext().GetComp().mKeyBuffer;
	    m_pQSParam.getPlatform().commitString(strCand);
	    super.msgProc(1013, 225, 100);
		super.msgProc(6000, containBuffer, null);
		super.msgProc(6002, strCand, null);
		return 0;
	} else if (focusCtrlTextId >= 60000) {
	    int focusId = focusCtrl.getCommitString(1);

	    QSEventParam event = new QSEventParam();
	    event.nEvent = 2;
		// Key 166 is used instead of 165 only when the call is for the space key on a method-14
		// keyboard, auto add space is on, and the field is not a password field.
		if(spaceCand && m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 14
				&& ConfigSetting.getInstance().getAutoAddSpace()
				&& !isCurrentKeyboardPassword())
			event.nKey = 166;
		else
			event.nKey = 165;

	    event.wParam = focusId;
	    event.lParam = mCandWinId;
	    
	    hasPressWordBtn = false;
	    if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2) {
	    	super.msgProc(1013, 225, 100);
	    }

	    // Click statistics are logged only for ids below 70000 and only when an engine is current.
	    if (m_pQSParam.getEngineMgr().getCurrentEngine() != null && focusCtrlTextId < 70000)
	    	clickDataLogger(focusCtrlTextId);

	    return super.msgProc(1014, 2, event);
	} 
	
	return 0;
    }
    
    /**
     * Variant for non-space triggers; the answer from the engine path is dropped and 0 is
     * returned.
     */
    public int simulateClickFocusCand(){
    	simulateClickFocusCand(false);
    	return 0;
    }
    
    /**
     * Takes absolute factors and passes relative ones down. Example: with 1.0 stored, a call with
     * 1.5 scales children by 1.5 and stores 1.5; a second call with 1.5 gives 1.0 and returns
     * early; a call with 3.0 then scales by 2.0.
     */
    public void resize(float x, float y) {
		float dx = x / mAbsFactorX;
		float dy = y / mAbsFactorY;
		// Changes within one percent on both axes are ignored and do not update the stored
		// factors.
		if(Math.abs(dx - 1) < 0.01 && Math.abs(dy - 1) < 0.01)
			return;
		
		mAbsFactorX = x;
		mAbsFactorY = y;
		super.resize(dx, dy);
		if(hasDeleteGrid)
		{
			m_pGridCtrl.resize(dx, dy);
		} 
		// FOLDED_CAND_2 is pinned back to 5, 3 after scaling, and its screen rect is recomputed.
		if(mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2){//折叠候选2位置固定
			m_rcBounds.x = 5;
			m_rcBounds.y = 3;
			adjustScreenRect();//调整候选栏屏幕坐标
		}
    }

    public void adjustScreenRect() {
    	super.adjustScreenRect();
    }

    /**
     * Messages 1 and 2 go to the base class only when the point hits a child, and return 500
     * otherwise; message 3 always goes on. Message 501 switches which state button group is
     * visible. Every other message returns 0 without reaching the base class.
     */
    public int ctrlProc(int id, int msg, int state, Object param) {
    	int nRet = 0;
    	switch (msg) {
    	case 1:
    	case 2:
    	case 3:
    		nRet = (pointInPanel((QSPoint)param) == -1 && msg != 3) ? 500 : super.ctrlProc(id, msg, state, param);
    		break;
    	case 501://切换状态按钮
    		mPreState = mState;
    		if (mState != state) {
    			mState = state;
    			switch (state) {
    			case 1:
    				setIdelStateButtonShow(true);
    				setEditStateButtonShow(false);
    				setAssnStateButtonShow(false);
    				// setCloseButtonShow runs after the groups are set because aCloseBtn sits in
    				// the association group that was just hidden; it can then show that button
    				// again during an emoticon or easter-egg association.
    				setCloseButtonShow();
    				break;
    			case 2:
    				setEditStateButtonShow(true);
    				setIdelStateButtonShow(false);
    				setAssnStateButtonShow(false);
    				break;
    			default:
    				setAssnStateButtonShow(true);
    				setIdelStateButtonShow(false);
    				setEditStateButtonShow(false);
    				break;
    			}
    		}
    		break;
    	default:
    		break;
    	}
    	return nRet;
    }
    
    public boolean deleteChildCtrl(QSCtrl pChild) {
	 boolean ret = super.deleteChildCtrl(pChild);
		if(ret && pChild == m_pGridCtrl) {
		hasDeleteGrid = true;
	    }
		return ret;
    }
	
    /**
     * With a hardware keyboard and FOLDED_CAND_1, numbered pages are loaded through
     * loadHardCandData; every other case uses loadCandData.
     */
    public void update() {
	if (m_pQSParam.getViewManager().getIsHardKeyboard() && mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1) {
	    loadHardCandData();
	} else {
	    loadCandData();
	}
    }
    
    /**
     * Before drawing, the back button on FOLDED_EXPANDCAND_2 and FOLDED_CAND_1 bars is placed over
     * the grid's last button rect, with its text rect covering it from 0, 0. The buffer passed to
     * the base class is null.
     */
    public void drawWithGrid(Object buffer, FloatRect rc, IQSCanvas canvas) {
	if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2 || mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1) {
	    if (m_pBackBtn != null) {
		FloatRect cRect = m_pGridCtrl.getLastButtonRect();
		if (cRect != null) {
		    m_pBackBtn.setClientRect(new FloatRect(cRect));
		    m_pBackBtn.setTextRect(0, 0, cRect.width, cRect.height);
		}
	    }
	}
	super.drawWithGrid(null, rc, canvas);
    }
    
    public void draw(Object buffer, FloatRect rc, IQSCanvas canvas) {
	// Here the back button is placed only for FOLDED_EXPANDCAND_2.
	if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2) {
	    if (m_pBackBtn != null) {
		FloatRect cRect = m_pGridCtrl.getLastButtonRect();
		if (cRect != null) {
			m_pBackBtn.setClientRect(new FloatRect(cRect));
		    m_pBackBtn.setTextRect(0, 0, cRect.width, cRect.height);
		}
	    }
	}
	super.draw(null, rc, canvas);
    }
    
    //复位数据
    public void resetData() {
	// Empties the page caches, clears the grid with message 1028 and this bar's pool strings,
	// marks the last page, and shows only the idle buttons; unlike clearData, it does not refresh
	// the close buttons.
	pageList.clear();
	pageItemIdMap.clear();
	cacheCandItemList.clear();
    loadCandItemMaxId=0;
    m_pGridCtrl.ctrlProc(0, 1028, 0, null);
    m_pQSParam.getPoolMgr().getStringPool().clearString(m_nCandType);
	isLastPage = true;
        
        setIdelStateButtonShow(true);
        setEditStateButtonShow(false);
        setAssnStateButtonShow(false);
    }
    
    //清除数据
    public void clearData() {
	// Like resetData, but clears the grid with 1021 and then shows the A close button when an
	// emoticon or easter-egg association is pending. loadCandData and loadHardCandData call it
	// before showing such a single unit.
	pageList.clear();
	pageItemIdMap.clear();
	cacheCandItemList.clear();
    loadCandItemMaxId=0;
	m_pGridCtrl.ctrlProc(0, 1021, 0, null);
	m_pQSParam.getPoolMgr().getStringPool().clearString(m_nCandType);
	isLastPage = true;
        
        setIdelStateButtonShow(true);
        setEditStateButtonShow(false);
        setAssnStateButtonShow(false);
        setCloseButtonShow();
    }
    
    public void create(FloatRect rc) {
    }
	
    //点击检测，返回命中的子控件索引
    public int pointInPanel(QSPoint pt) {
	// Returns the index of the first child in list order whose screen rect contains the point,
	// edges included, or -1. Children without a screen rect are skipped.
	int nRet = -1;
	FloatRect rc;
	int nCount = m_pCtrlList.size();
	
	for (int i = 0; i < nCount; i++) {
	    QSCtrl child = (QSCtrl)m_pCtrlList.get(i);
	    rc = child.getScreenRect();
	    if (rc != null && pt.x >= rc.x && pt.x <= rc.x + rc.width
		&& pt.y >= rc.y && pt.y <= rc.y + rc.height) {
		nRet = i;
		break;
	    }
	}
	return nRet;
    }
    
    /**
     * Routes grid and button events: 1000 press feedback, 1002 clicks, 1041 and 1042 touch paging,
     * 1043 to 1045 page button states, 5003 to 5006 hardware focus moves and paging, 5007 a click
     * on the focused unit, and 6006. Cases that break go on to the base class with the same
     * arguments.
     */
    public int msgProc(int nMsg, Object wParam, Object lParam) {
	int nRet;
	switch (nMsg) {
	case 1000: {
	    QSCtrl pChildCtrl = (QSCtrl)wParam;
	    // The keyboard bar plays a plain key sound and consumes the press. A unit with text id
	    // 60000 or more plays the candidate sound and moves the engine's focus to it.
	    if(mCandId == QSCandCtrl.CAND_TYPE_KEYBOARD) {
	    	m_pQSParam.getSoundManager().playSoundOfKeyPress(false, null, 5);
	    	return 1;
	    }
	    
	    int textId = 0;
	    if (pChildCtrl instanceof QSSingleButtonCtrl){
	    	textId = ((QSSingleButtonCtrl)pChildCtrl).getTextId();
	    } else if (pChildCtrl instanceof QSDualButtonCtrl){
	    	textId = ((QSDualButtonCtrl)pChildCtrl).getDisplayTextId();
	    }
	    if (textId >= 60000) {
	    	m_pQSParam.getSoundManager().playSoundOfKeyPress(true, null, 5);
		    setEngineFocusCandItem();
	    	return 1;
	    }
	    break;
	}
	case 1001:
	    return mCandId == QSCandCtrl.CAND_TYPE_KEYBOARD ? 1 : super.msgProc(nMsg, wParam, lParam);
	case 1002: {
		QSCtrl pChildCtrl = (QSCtrl)wParam;
		// Every click is counted first, whatever path it then takes.
		DataLogger.getInstance().log(DataLogger.KEY_ALL_CLICK_COUNT);
	    // Keyboard bar click. When the engine is in state 2 or temp mode 2 or 3, the focused unit
	    // of the single cand1 view is clicked through simulateClickFocusCand first. Methods 5 and
	    // 2 refuse the click if that candidate does not fully match, and method 14 sends the
	    // symbol at once and stops.
	    if(mCandId == QSCandCtrl.CAND_TYPE_KEYBOARD) {
		IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();
		int candMethodId = m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId();
	      	
		if(engine != null) {
		    IMContext imcontext = engine.getIMContext();
		    short tempMode = imcontext.GetInfoContext().mTempMode;
		    if((imcontext.GetInfoContext().mStateId == 2) || (tempMode == 3) || (tempMode == 2)) {
			QSCandCtrl focuscandctrl = m_pQSParam.getViewManager().getSingleCand1View().getCand();
			if(focuscandctrl != null) {
			    if((candMethodId == 5 || candMethodId == 2) && focuscandctrl.checkCandMatchComplete() == QSCandCtrl.CAND_IS_NOT_MATCH_COMPLETE) {
			    	return 1;
			    }
			    if(candMethodId == 14) {
			    	int focusCandId = pChildCtrl.getCommitString(1);
				    String candStr = m_pStringPool.getStringPtr(focusCandId);
				    boolean isSpaceString = hasSymbol(candStr);
				    super.msgProc(1022, candStr, 0);
			    	if(isSpaceString)
				    	super.msgProc(1013, 37, 0);
					return 1;
			    }
			    focuscandctrl.simulateClickFocusCand();
			}
		    }
		}
		// Then the symbol itself is sent: method 14 through 1022, method 30 by passing the click
		// to the base class, and other methods by committing it to the platform and reporting it
		// with 6002.
		super.msgProc(5101, 0, 0);
		m_pQSParam.getNotify().msgProc(5034, 0, 0);
		int focusCandId = pChildCtrl.getCommitString(1);
		String candStr = m_pStringPool.getStringPtr(focusCandId);
		boolean isSpaceString = hasSymbol(candStr);
		if(candMethodId == 14)
			super.msgProc(1022, candStr, 0);
		else if(candMethodId == 30)
			super.msgProc(nMsg, wParam, lParam);
		else {
			m_pQSParam.getPlatform().commitString(candStr);
			super.msgProc(6002, candStr, "add");
		}
		if(isSpaceString)
		    super.msgProc(1013, 37, 0);
		return 1;
	    }
		
		// Candidate bar click. The contact flag is reset here and raised again only if this unit
		// carries the contact marker.
		isContactWordsCommit = false;
		
	    // For a single button, the text id and the source id are both its text id. For a dual
	    // button, the source is its commit id and the shown text is its display id.
	    int topTextId = 0, sourceTextId = 0, textId = 0;
	    if (pChildCtrl instanceof QSSingleButtonCtrl){
	    	QSSingleButtonCtrl singleCtrl = (QSSingleButtonCtrl)pChildCtrl;
	    	textId = singleCtrl.getTextId();
	    	topTextId = singleCtrl.getDisplayTextId();
	    	sourceTextId = singleCtrl.getTextId();
	    } else if (pChildCtrl instanceof QSDualButtonCtrl){
	    	QSDualButtonCtrl dualCtrl = (QSDualButtonCtrl)pChildCtrl;
	    	textId = dualCtrl.getDisplayTextId();
	    	//点击联系人候选
	    	if (dualCtrl.getRightTextId() == QSCandCtrl.nCandContactStrId) {
				isContactWordsCommit = true;
				// The contact name is copied into the static field so the next loadCandData can
				// show it.
				commitContactName = new String(m_pStringPool.getStringPtr(dualCtrl.getSourceTextId()));
	    	}
	    	topTextId = dualCtrl.getDisplayTextId();
	    	sourceTextId = dualCtrl.getCommitString(1);
	    }
		
	    // Special words and emoticon or easter-egg units are handled first and return 0 without
	    // reaching the id ranges below.
	    if (processSpecialCand(sourceTextId, topTextId, textId, pChildCtrl)) {
			return 0;	
	    }
	    // Id ranges are tested from the highest down, so each unit takes exactly one branch:
	    // 110000 and up, 80000 and up, 60000 and up, then function keys. In the top range only
	    // dual buttons act, and their source text goes out with the unit through message 6005.
	    if (textId >= 110000) {
			if(pChildCtrl instanceof QSDualButtonCtrl)
			{
				QSDualButtonCtrl unitSlidingCtrl = (QSDualButtonCtrl)pChildCtrl;
				String preCandStr = m_pStringPool.getStringPtr(unitSlidingCtrl.getSourceTextId());
				super.msgProc(1013, 225, 100);
				super.msgProc(6005, preCandStr, unitSlidingCtrl);
			}
			return 0;
	    }
	    // This range is committed as text straight to the platform, and today's count grows by the
	    // text length. A NullPointerException in the loggers is printed and does not stop the
	    // commit.
	    if (textId >= 80000) {
	    	String strCand = m_pStringPool.getStringPtr(textId);
		String containBuffer = m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext().GetComp().mKeyBuffer;
		try{
			recordDaBaiGouLogger(strCand, textId);
			DaBaiGouLogger.getInstance().putLog(DaBaiGouLogger.COMMIT_SCREEN_STR, strCand);
			DaBaiGouLogger.getInstance().recoreScSxSsSfLog();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	    	super.msgProc(1013, 225, 100);
		super.msgProc(6000, containBuffer, null);
	    	m_pQSParam.getPlatform().commitString(strCand);
		    WordStatistics.getInstance().addTodayCount(Integer.valueOf(strCand.length()));	
		    return 0;
	    }
	    // Engine candidate: it is sent as event 2 with key 166 when auto add space applies on a
	    // method-14 keyboard in FOLDED_CAND_1 or EXPAND_CAND_1 and the field is not a password
	    // field; otherwise key 165 is used.
	    if (textId >= 60000) {
			int focusId = pChildCtrl.getCommitString(1);
	   
	    	QSEventParam event = new QSEventParam();
			event.nEvent = 2;
			if(m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 14 && 
				ConfigSetting.getInstance().getAutoAddSpace() && (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1 || mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1)
				&& !isCurrentKeyboardPassword())
	   			event.nKey = 166;
			else
				event.nKey = 165;

		   	event.wParam = focusId;
		   	event.lParam = mCandWinId;
		   	
			hasPressWordBtn = false;

	    	if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2) {
				super.msgProc(1013, 225, 100);
			}

	    	// The shown text is looked up before sending so that emoticon and easter-egg state can
	    	// be set from it; the next load reads that state.
	    	String strCand = m_pStringPool.getStringPtr(textId);
			IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();
			
			//设置表情、彩蛋点击状态
			setSpecialCandState(strCand, engine, pChildCtrl);
			
			// Ids from 70000 are logged as syllable filter picks; lower ids go to the commit
			// logger and to click statistics.
			if (textId >= 70000) {
				DaBaiGouLogger.getInstance().putSyllableFiltrate(strCand);
			} else {
				try {
					recordDaBaiGouLogger(strCand, textId);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			// The paired-symbol test runs on containEnglishraces of the text, which is the
			// TextCorrectUtil result when that result is not null.
			boolean isSpaceString = hasSymbol(containEnglishraces(strCand));
			if (engine != null && textId < 70000){
				clickDataLogger(textId);		
			}
			
			// Method-14 commits add 1 to today's count, whatever the word length.
			if(m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 14)
			{
				WordStatistics.getInstance().addTodayCount(Integer.valueOf(1));
			}
			// The engine event is sent before the follow-up key messages, so the extra 1013
			// messages for a paired symbol come after the commit.
			nRet = super.msgProc(1014, 2, event);
			if(isSpaceString){				
			    super.msgProc(1013, 37, 0);
				if(TextCorrectUtil.offBlankText(strCand) != null)
					super.msgProc(1013, 8, 0);
			}
			return nRet;
	    }
	    //功能键
    	int keyTextId = pChildCtrl.getCommitString(1);
    	// Function keys: the unit's commit string is turned into a key type and code by the key
    	// converter, and type 1 codes are handled below.
    	String keyCodeString = m_pStringPool.getStringPtr(keyTextId);
    	QSKeyConverter.KeyTypeValue keyCodeKeytypeValue = m_pQSParam.getKeyConverter().convertToKey(keyCodeString);
    	int keyCodeInt = keyCodeKeytypeValue.value;
    	
    	if (1 == keyCodeKeytypeValue.type) {
    		// Codes 34 and 33 scroll only the expanded bars, using view flag 4096 for
    		// EXPAND_CAND_1 and 65536 for EXPAND_CAND_2, and then redraw.
    		if (34 == keyCodeInt || 33 == keyCodeInt) {
    			if (34 == keyCodeInt) {//下翻
	    			if (mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1) {
	    				m_pQSParam.getViewManager().scrollToNextPage(4096);
	    			} else if (mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2) {
	    				m_pQSParam.getViewManager().scrollToNextPage(65536);
	    			}
    			} else {//上翻
	    			if (mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1) {
	    				m_pQSParam.getViewManager().scrollToPrePage(4096);
	    			} else if (mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2) {
	    				m_pQSParam.getViewManager().scrollToPrePage(65536);
	    			}		    			
    			}
    			invalidateRect(null);
    			m_pQSCanvas.restore();
    			return 1;
    		}
    		if (226 == keyCodeInt) { //E键
                return super.msgProc(1013, 226, mCandId);
    		}
    		if (225 == keyCodeInt) {
                return super.msgProc(1013, 225, m_pWordBtn != null && m_pWordBtn.getShow());
    		}
    		// The word and phrase buttons send engine event 169 with 1 or 2, swap which of the two
    		// buttons shows, reload through update, report the word button's visibility with 4865,
    		// and reset and redraw view 4096.
    		if(231 == keyCodeInt) {//词按钮
    			m_pQSParam.getEngineMgr().getCurrentEngine().eventHandler(2, 169, 1, 0, -1);
	    		hasPressWordBtn = true;

	    		if(m_pWordBtn != null)
	    			m_pWordBtn.setShow(true);
	    		if(m_pPhraseBtn != null)
	    			m_pPhraseBtn.setShow(false);

	    		update();
	    		if(m_pWordBtn != null)
	    			super.msgProc(1013, 4865, m_pWordBtn.getShow());
	    		m_pQSParam.getViewManager().resetScrollView(4096);
		    	m_pQSParam.getViewManager().updateWindow(4096);
	    		return 1;
    		}
    		if(232 == keyCodeInt) {//语句按钮
    			m_pQSParam.getEngineMgr().getCurrentEngine().eventHandler(2, 169, 2, 0, -1);
    			hasPressWordBtn = true;
	    		if(m_pWordBtn != null)
	    			m_pWordBtn.setShow(false);
	    		if(m_pPhraseBtn != null)
	    			m_pPhraseBtn.setShow(true);
	    		update();
	    		if(m_pWordBtn != null)
	    			super.msgProc(1013, 4865, m_pWordBtn.getShow());
	    		m_pQSParam.getViewManager().resetScrollView(4096);
		    	m_pQSParam.getViewManager().updateWindow(4096);
    			return 1;
    		}
    		if (keyCodeInt == 8) {//删除键解除词按钮
    			hasPressWordBtn = false;
    		}
    	}
    	// Hybrid key. With a hardware keyboard exposed, it only disables its button. Otherwise
    	// temp mode 2 sends engine key 158 and re-enables the word and phrase buttons, temp mode 3
    	// sends 158 then 156 and disables them, and any other mode sends 156 and disables them
    	// unless the mode is 1 afterwards. Each branch ends by passing the click to the base
    	// class.
    	if (keyCodeString.equals("\\key_hybrid_input")) {//混拼键
    		IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();
    		if (m_pQSParam.getPlatform().getService().getResources().getConfiguration().hardKeyboardHidden == 1) {
    			if (m_pMixInputBtn != null)
    				m_pMixInputBtn.setEnable(false); //禁用
    			break;
    		}
			if(engine.getIMContext().GetInfoContext().mTempMode == 2) {
				if(m_pMixInputBtn != null)
				{
					engine.eventHandler(2, 158, 0, 0, -1);
					m_pMixInputBtn.setState(8388608);
					setBtnAble(true);
					super.msgProc(1019, 255, 0);
		    		super.msgProc(1018, 255, 0);
					super.msgProc(1013, 4865, 4866);	
				}
				break;
			}
			if(engine.getIMContext().GetInfoContext().mTempMode == 3) {
				if(m_pMixInputBtn != null)
				{
					engine.eventHandler(2, 158, 0, 0, -1);
					engine.eventHandler(2, 156, 0, 0, -1);
					m_pMixInputBtn.setState(8454144);
					super.msgProc(1019, 255, 0);
		    		super.msgProc(1018, 255, 0);
					super.msgProc(1013, 4865, 4867);	
					setBtnAble(false);
				}
				break;
			}
			if(m_pMixInputBtn != null)
			{
				engine.eventHandler(2, 156, 0, 0, -1);
				m_pMixInputBtn.setState(8454144);
				super.msgProc(1019, 255, 0);
	    		super.msgProc(1018, 255, 0);	
				if(engine.getIMContext().GetInfoContext().mTempMode != 1) {
					super.msgProc(1013, 4865, 4867);
					setBtnAble(false);
				}
			}
		}
	    break;
	}
	// Touch next page: it loads and redraws when more pages exist. At the end it disables the down
	// button, and the keyboard bar returns 2 instead of 1. The window is then redrawn with the
	// view flag for this bar kind.
	case 1041: {//下一页
		nRet = 1;
		if (!isLastPage) {
		    loadNextCandData();
	    	m_pGridCtrl.msgProc(1025, null, -1);
	    	invalidateRect(null);
	    	m_pQSCanvas.restore();
		} else {
	    	if(m_pDownpageBtn != null)
				m_pDownpageBtn.setEnable(false);
	    	if (mCandId == QSCandCtrl.CAND_TYPE_KEYBOARD)
	    		nRet = 2;
		}
    	// With a hardware keyboard exposed, the engine is told the new focus.
    	if(m_pQSParam.getPlatform().getService().getResources().getConfiguration().hardKeyboardHidden == 1)
    		setEngineFocusCandItem();
    	invalidateRect(null);
    	m_pQSCanvas.restore();
    	if (mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1) {
    		m_pQSParam.getViewManager().updateWindow(4096);
    	} else if (mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2) {
    		m_pQSParam.getViewManager().updateWindow(65536);
    	} else if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1) {
    		m_pQSParam.getViewManager().updateWindow(16777216);
    	} else if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2) {
    		m_pQSParam.getViewManager().updateWindow(1);
    	}
	    return nRet;
	}
	// Touch previous page: it rebuilds from the cache when not on the first page and always
	// returns 1.
	case 1042://上一页
		if (!isFirstPage) {
		    loadPrevCandData();
		    m_pGridCtrl.msgProc(1025, null, -1);
            invalidateRect(null);
		    m_pQSCanvas.restore();
		}
		setEngineFocusCandItem();
		return 1;
	// 1043, 1044 and 1045 only set the page buttons: down off and up on, up off and down on, or
	// both on.
	case 1043:
		if(m_pDownpageBtn != null)
			m_pDownpageBtn.setEnable(false);
		if(m_pUppageBtn != null)
			m_pUppageBtn.setEnable(true);
		invalidateRect(null);
		m_pQSCanvas.restore();
		return 1;
	case 1044:
		if(m_pUppageBtn != null)
			m_pUppageBtn.setEnable(false);
		if(m_pDownpageBtn != null)
			m_pDownpageBtn.setEnable(true);
		invalidateRect(null);
		m_pQSCanvas.restore();
		return 1;
	case 1045:
		if(m_pUppageBtn != null)
			m_pUppageBtn.setEnable(true);
		if(m_pDownpageBtn != null)
			m_pDownpageBtn.setEnable(true);
		invalidateRect(null);
		m_pQSCanvas.restore();
		return 1;
	// Hardware focus move: the grid handles the move first. Only when the grid answers -1, a
	// hardware keyboard is exposed and another page exists is the next page loaded, with focus
	// index 0. The engine focus is updated either way.
	case 5003:
		if(m_pGridCtrl.msgProc(1025, Integer.valueOf(1040), Integer.valueOf(0)) == -1 && m_pQSParam.getPlatform().getService().getResources().getConfiguration().hardKeyboardHidden == 1 && !isLastPage) {
		    loadHardNextCandData();
		    m_pGridCtrl.msgProc(1025, null, 0);
		}
		invalidateRect(null);
		m_pQSCanvas.restore();
		setEngineFocusCandItem();
		return 1;
	// Same as 5003 in the other direction, using 1041 and the previous page.
	case 5004:
		if(m_pGridCtrl.msgProc(1025, Integer.valueOf(1041), Integer.valueOf(0)) == -1 && m_pQSParam.getPlatform().getService().getResources().getConfiguration().hardKeyboardHidden == 1 && !isFirstPage) {
		    loadHardPrevCandData();
		    m_pGridCtrl.msgProc(1025, null, 0);
		}
		invalidateRect(null);
		m_pQSCanvas.restore();
		setEngineFocusCandItem();
		return 1;
	// 5005 and 5006 page directly and do nothing unless a hardware keyboard is exposed.
	case 5005:
	    if(m_pQSParam.getPlatform().getService().getResources().getConfiguration().hardKeyboardHidden == 1) {
	    	if (!isLastPage) {
	    		loadHardNextCandData();
	    		m_pGridCtrl.msgProc(1025, null, 0);
	    		invalidateRect(null);
	    		m_pQSCanvas.restore();
	    	}
	    	setEngineFocusCandItem();
	    }
	    return 1;
	case 5006:
	    if(m_pQSParam.getPlatform().getService().getResources().getConfiguration().hardKeyboardHidden == 1) {
	    	if (!isFirstPage) {
	    		loadHardPrevCandData();
	    		m_pGridCtrl.msgProc(1025, null, 0);
	    		invalidateRect(null);
	    		m_pQSCanvas.restore();
	    	}
	    	setEngineFocusCandItem();
	    }
	    return 1;
	// Reuses the click path, with the focused unit as the clicked control.
	case 5007://模拟点击焦点候选
	    if (m_pGridCtrl != null) {
		QSCtrl foucsCtrl = m_pGridCtrl.getFocusCtrl();
		if (foucsCtrl != null) {
		    msgProc(1002, foucsCtrl, 0); 
		}
	    }
	    return 1;
	case 6006:{
		super.msgProc(6006, 0, 0);
		return 1;
	}
	default: 
	    break;
	}
	
	nRet = super.msgProc(nMsg, wParam, lParam);
	return nRet;
    }
    
    /**
     * Changes only the bar kind; the engine window and pool type chosen by the constructor stay as
     * they were.
     */
    public void setTypeId(int mCandId) {
    	this.mCandId = mCandId;
    }
	 
    //通知引擎当前焦点候选
    private void setEngineFocusCandItem(){
	// Tells the engine which item has focus, using event 2, key 167, the item id and this window;
	// no event is sent when the focus is not a candidate.
	int focusCandId = getFocusCandItemId();
	if (focusCandId != -1) {
		QSEventParam event = new QSEventParam();
		event.nEvent = 2;
		event.nKey = 167;
		event.wParam = focusCandId;
		event.lParam = mCandWinId;
		super.msgProc(1014, 2, event);	
	   }
    }
    
    /**
     * Returns TextCorrectUtil.offBlankText of the input when that is not null, and the input
     * unchanged otherwise.
     */
    public String containEnglishraces(String EnglishStr){
    	String string = TextCorrectUtil.offBlankText(EnglishStr);
    	if(string != null){
    		string = TextCorrectUtil.offBlankText(EnglishStr);
    	}
    	else string = EnglishStr;
    	return string;
    }
    
    /**
     * True for "时间" and "日期", and for "版本" while the composition is "ban'ben".
     */
    private boolean isCandSpecialType(String candStr) {
		return getCandSpecialType(candStr) != CAND_SPECIAL_TYPE_NORMAL;
    }
    
    private int getCandSpecialType(String candStr) {
		// Surrounding spaces are ignored, so " 时间 " counts as time, and a null input is normal.
		// The version word also needs the current engine's composition buffer to equal "ban'ben",
		// ignoring case and leading or trailing spaces.
		if (candStr != null) {
		    if (candStr.trim().equals("时间")) {
		    	return CAND_SPECIAL_TYPE_TIME;
		    } else if (candStr.trim().equals("日期")) {
		    	return CAND_SPECIAL_TYPE_DATE;
		    } else if (candStr.trim().equals("版本") && m_pQSParam != null
		    		 && m_pQSParam.getEngineMgr() != null
		    		 && m_pQSParam.getEngineMgr().getCurrentEngine() != null 
		    		 && m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext() != null
				     && m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext().GetComp().mCompBuffer.trim().equalsIgnoreCase("ban'ben")) {
	    		return CAND_SPECIAL_TYPE_VERSION;
		    }
		}
	
		return CAND_SPECIAL_TYPE_NORMAL;
    }
    
    private String getCandSpecialString(String candStr) {
		// Computed text for a special word. Time is formatted as HH:mm, for example 09:05. Date is
		// month and day, with Calendar's zero-based month plus one, so the 5th of January gives
		// 1月5日. Version is versionName, a resource string and versionCode joined by underscores.
		// Normal words, and a version lookup that fails, return the input.
		int type = getCandSpecialType(candStr);
	
		if (type == CAND_SPECIAL_TYPE_TIME) {
		    long currentTime = System.currentTimeMillis();
		    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		    Date date = new Date(currentTime);
		    return sdf.format(date);
	    } else if (type == CAND_SPECIAL_TYPE_DATE) {
		    Calendar calendar = Calendar.getInstance();
		    return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
	    } else if (type ==CAND_SPECIAL_TYPE_VERSION) {
			try {
				Context context = QQPYInputMethodApplication.getApplictionContext();
				String versionname = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				int versioncode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				return versionname + "_" + context.getString(2131165544) + "_" + String.valueOf(versioncode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	
		return candStr;
    }
    
    /**
     * Handles clicks that must not go through the normal id ranges and returns true when it
     * consumed the click. A special word's computed unit, whose shown text differs from its source
     * word, commits the shown text; clicking the word itself returns false, so it is committed
     * normally. An emoticon unit commits the emoji, marks a code click and reloads, so the next
     * grid shows only that emoticon. A unit matching the stored easter egg sends it and clears the
     * stored content.
     */
    private boolean processSpecialCand(int sourceTextId, int topTextId, int textId, QSCtrl ctrl) {
		String strCand = m_pStringPool.getStringPtr(sourceTextId);
		if (isCandSpecialType(strCand)) {
		    String topCandStr = m_pStringPool.getStringPtr(topTextId);
		    if (!topCandStr.equals(strCand)) {
		    	m_pQSParam.getPlatform().commitString(topCandStr);
		    	m_pQSParam.getNotify().msgProc(5034, 0, 0);
		    	super.msgProc(1019, 255, 0);	
		    	super.msgProc(1018, 255, 0);
		    	return true;
		    }
		} else {
		    if (ExpDataUtil.isExpCode(m_pStringPool.getStringPtr(textId))) { //点击的是表情候选
		    	// Emoticon clicks are logged as association clicks when isPyAssnState is true or
		    	// an emoticon association is already showing, and as candidate clicks otherwise.
		    	if (isPyAssnState(m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId(), 
		    				m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getCategory()) 
		    		|| isClickExpTextIQCtrl || isClickExpCodeIQCtrl) {
		    		DataLogger.getInstance().log(DataLogger.ASSOCIATE_EMOJI_CLICK);
		    	} else {
		    		DataLogger.getInstance().log(DataLogger.CANDIDATE_EMOJI_CLICK);
		    	}
		    	isClickExpTextIQCtrl = false;
		    	isClickExpCodeIQCtrl = true;
		    	clickExpIQCtrlContent = m_pStringPool.getStringPtr(textId);
		    	m_pQSParam.getExpressionManager().expEmojiCommit(clickExpIQCtrlContent);
		    	m_pQSParam.getNotify().msgProc(5034, 0, 0);
		    	loadCandData();
		    	super.msgProc(1019, 255, 0);
		    	super.msgProc(1018, 255, 0);
		    	return true;
		    } else if (EasterManager.getInstance().matchesChosen(clickEasterIQCtrlContent, m_pStringPool.getStringPtr(textId))) {
		    	isClickEasterTextIQCtrl = false;
		    	EasterManager.getInstance().sendEmoji(clickEasterIQCtrlContent, m_pStringPool.getStringPtr(textId));
		    	//内容提交后，清空缓存
		    	clickEasterIQCtrlContent = null;
		    	clickEasterIQCtrlContentAss = null;
		    	return true;
		    }
		}
	
	return false;
    }

    //表情、彩蛋联想时显示A状态关闭按钮
    private void setCloseButtonShow() {
    	if (isClickExpCodeIQCtrl) {
    		if (aCloseBtn != null)
    			aCloseBtn.setShow(true);
    		if (iCloseBtn != null)
    			iCloseBtn.setShow(false);
    	}
    	if (isClickEasterTextIQCtrl) {
    		if (aCloseBtn != null)
    			aCloseBtn.setShow(true);
    		if (iCloseBtn != null)
    			iCloseBtn.setShow(false);
    	}
    }

	private void setAssnStateButtonShow(boolean isShow) {
        // Shows or hides a whole state group; in this class the three group setters are called
        // together, so exactly one group ends up shown.
        int nCount = mAssnStateCtrlList.size();
    	QSCtrl pCtrl;
    	for (int i = 0; i < nCount; i++) {
    		pCtrl = (QSCtrl)mAssnStateCtrlList.get(i);
    		pCtrl.setShow(isShow);
    	}
    }
   
    private void setEditStateButtonShow(boolean isShow) {
        int nCount = mEditStateCtrlList.size();
    	QSCtrl pCtrl;
    	for (int i = 0; i < nCount; i++) {
    		pCtrl = (QSCtrl)mEditStateCtrlList.get(i);
    		pCtrl.setShow(isShow);
    	}
    }
    
    private void setIdelStateButtonShow(boolean isShow) {
        int nCount = mIdelStateCtrlList.size();
    	QSCtrl pCtrl;
    	for (int i = 0; i < nCount; i++) {
    		pCtrl = (QSCtrl)mIdelStateCtrlList.get(i);
    		pCtrl.setShow(isShow);
    	}
    }
    
    private boolean isPyAssnState(int methId, int stateId) {
    	// True when the previous 501 state was 4 and the second argument is not 2, or when the
    	// argument is 5 with method 2. processSpecialCand passes the keyboard category as the
    	// second argument, and clickDataLogger passes the engine state id.
    	return (mPreState == 4 && stateId != 2)
    			|| (stateId == 5 && methId == 2);
    }
    
    private boolean getIsCandMatchComp(IMCandItem cand, int methodId, int id) {
    	// Decides whether a candidate may get an emoticon unit: methods 30 and 4 always pass,
    	// method 31 passes only for id 0, and other methods pass when bit 0x20 of mPhraseInfo is
    	// set.
    	if (methodId == 30 || methodId == 4)
    		return true;
    	else if (methodId == 31)
    		return (id == 0);
    	else
    		return ((cand.mPhraseInfo & 0x20L) != 0L);
    }

    private boolean isContactCand(int methodId, IMCandItem cand) {
    	// Bit 0x10 of mPhraseInfo marks a contact; the method id is not consulted.
    	return (cand.mPhraseInfo & 0x10L) != 0L;
    }

    //获取联系人姓名；联系人候选的姓名在mExtendBuffer开头
    private String getContactSrcName(int methodId, IMCandItem cand) {
    	// Only method-4 contacts split the name out; every other item returns mExtendBuffer as it
    	// is, which the loaders use as source text only in their contact branch.
    	String srcName;
    	if (methodId == 4 && isContactCand(methodId, cand)) {
    		int length = cand.mCandBuffer.length();
    		if (cand.mExtendBuffer != null) {
    			// For a method-4 contact, the first mCandBuffer.length() chars of mExtendBuffer
    			// are the name; mExtendBuffer is left as it is. For example, mCandBuffer of 2 chars
    			// and mExtendBuffer "ABcd" give the name "AB", and getCandText shows only "cd"
    			// after mCandBuffer. It throws if mExtendBuffer is shorter than mCandBuffer.
    			srcName = cand.mExtendBuffer.substring(0, length);
    		} else {
    			srcName = cand.mCandBuffer;
    		}
    	} else {
    		srcName = cand.mExtendBuffer;
    	}
    	return srcName;
    }

    // Candidate text; for a method-4 contact the leading name in mExtendBuffer is left out.
    private String getCandText(int methodId, IMCandItem cand) {
    	// Other methods show mCandBuffer alone; method 4 shows mCandBuffer followed by
    	// mExtendBuffer.
    	if (methodId != 4)
    		return cand.mCandBuffer;
    	String extend = cand.mExtendBuffer;
    	if (isContactCand(methodId, cand) && extend != null)
    		extend = extend.substring(cand.mCandBuffer.length());
    	return cand.mCandBuffer + extend;
    }
    
    private QSCtrl$QSDualGridUnitInfo getInsertSpecialUnit(String candidate, boolean isPageFull) {
		// Builds, without adding it, the unit that shows a special word's computed value with the
		// word itself as item text; returns null when the page is already full or the word is
		// null. loadCandData re-sends this unit to FOLDED_CAND_1 when the page fills.
		QSCtrl$QSDualGridUnitInfo insertUnit = null;
		
		if (candidate != null && !isPageFull) {
		    insertUnit = new QSCtrl$QSDualGridUnitInfo(this);
		    
		    String specialCandStr = getCandSpecialString(candidate);
		    int specialCandStrId = m_pStringPool.addString(specialCandStr, m_nCandType);
		    int specialSourceCandStrId = m_pStringPool.addString(candidate, m_nCandType);
		    
		    insertUnit.nDisplayTxtId =  specialCandStrId;
		    insertUnit.nDisplayTipId =  -1;
		    insertUnit.nStringItemNum =  1;
		    insertUnit.pStringItemArray = new QSCtrl$QSStringItem[insertUnit.nStringItemNum];	
		    insertUnit.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
		    insertUnit.pStringItemArray[0].nTextId = specialSourceCandStrId;
		    insertUnit.pStringItemArray[0].nCharBits = 3;
		}
		
		return insertUnit;
    }
    
    private boolean insertSpecialUnit(String candidate, boolean isPageFull) {
		// Adds the computed-value unit when the page still has room and returns the grid's full
		// answer. If the page was already full, it records the word in lastRightContent and
		// returns true. A null word returns false.
		if (candidate == null) {
		    return false;
		}
		if (!isPageFull) {
		    QSCtrl$QSDualGridUnitInfo insertUnit = new QSCtrl$QSDualGridUnitInfo(this);
		    
		    String specialCandStr = getCandSpecialString(candidate);
		    int specialCandStrId = m_pStringPool.addString(specialCandStr, m_nCandType);
		    int specialSourceCandStrId = m_pStringPool.addString(candidate, m_nCandType);
		    
		    insertUnit.nDisplayTxtId =  specialCandStrId;
		    insertUnit.nDisplayTipId =  -1;
		    insertUnit.nStringItemNum =  1;
		    insertUnit.pStringItemArray = new QSCtrl$QSStringItem[insertUnit.nStringItemNum];	
		    insertUnit.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
		    insertUnit.pStringItemArray[0].nTextId = specialSourceCandStrId;
		    insertUnit.pStringItemArray[0].nCharBits = 3;
		
		    isPageFull = (m_pGridCtrl.ctrlProc(0, 1020, 1, insertUnit) == 0);
		    if (isPageFull) {
		    	lastRightContent = null;
		    }
		    return isPageFull;
		}
		lastRightContent = candidate;
		return isPageFull;
    }
    
    private QSCtrl$QSDualGridUnitInfo getInsertExpUnit(String candidate, boolean isPageFull) {
		// Builds, without adding it, an emoticon unit for a code-text candidate when no emoticon
		// click is pending and the page has room; returns null otherwise.
		QSCtrl$QSDualGridUnitInfo insertUnit = null;
		if (ExpDataUtil.isCodeText(candidate) 
			&& !(isClickExpTextIQCtrl || isClickExpCodeIQCtrl) 
			&& !isPageFull) {
		    insertUnit = new QSCtrl$QSDualGridUnitInfo(this);
		    insertUnit.nDisplayTxtId = m_pStringPool.addString(ExpDataUtil.getCodeText(candidate), m_nCandType);
		    insertUnit.nDisplayTipId = -1;	
		    insertUnit.nStringItemNum =  1;
		    insertUnit.pStringItemArray = new QSCtrl$QSStringItem[insertUnit.nStringItemNum];	
		    insertUnit.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
		    insertUnit.pStringItemArray[0].nCharBits = 3;
		}
	
		return insertUnit;
    }
    
    // 将表情代替码插入到格子中
    private boolean insertExpUnit(String candidate, boolean isPageFull) {
		// Adds the emoticon unit for a code-text candidate when there is room. When the page is
		// already full, the candidate is stored in lastRightContent so loadNextCandData can start
		// the next page with its unit, and a unit that exactly fills the page clears that field. A
		// non-code candidate on a full page is stored as well.
		if (ExpDataUtil.isCodeText(candidate) 
			&& !(isClickExpTextIQCtrl || isClickExpCodeIQCtrl)) {
		    QSCtrl$QSDualGridUnitInfo insertUnit = new QSCtrl$QSDualGridUnitInfo(this);
		    insertUnit.nDisplayTxtId = m_pStringPool.addString(ExpDataUtil.getCodeText(candidate), m_nCandType);
		    insertUnit.nDisplayTipId = -1;	
		    insertUnit.nStringItemNum =  1;
		    insertUnit.pStringItemArray = new QSCtrl$QSStringItem[insertUnit.nStringItemNum];	
		    insertUnit.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
		    insertUnit.pStringItemArray[0].nCharBits = 3;
		    if (!isPageFull) {
			    isPageFull  = (m_pGridCtrl.ctrlProc(0, 1020, 1, insertUnit) == 0);
			    if (isPageFull) {
					lastRightContent = null;
			    }
		    } else {
		    	lastRightContent = candidate; // 保存最后的右侧内容
		    }
		} else if (isPageFull) {
			lastRightContent = candidate;
		}
	
		return isPageFull;
    }
    
    private boolean insertDualGridUnit(String srcCandidate, String candidate, int textType) {
    	// Adds one unit showing candidate under textType, with srcCandidate stored as custom key
    	// text in the pool's default type, or 0 when srcCandidate is null. Returns the grid's full
    	// answer, or false for a null candidate.
    	if (candidate != null) {
		    QSCtrl$QSDualGridUnitInfo insertUnit = new QSCtrl$QSDualGridUnitInfo(this);
		    
		    int destTxtId = candidate != null ? 
		    		m_pStringPool.addString(candidate, textType) : 
		    			0;
		    
		    insertUnit.nCustomKeyTextId = srcCandidate != null ?
		    		                   m_pStringPool.addString(srcCandidate) :
		    		                   0;

		    insertUnit.nDisplayTxtId = destTxtId;
		    insertUnit.nDisplayTipId = -1;	
		    insertUnit.nStringItemNum =  1;
		    insertUnit.pStringItemArray = new QSCtrl$QSStringItem[insertUnit.nStringItemNum];	
		    insertUnit.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
		    insertUnit.pStringItemArray[0].nCharBits = 3;
		
		    return m_pGridCtrl.ctrlProc(0, 1020, 1, insertUnit) == 0;
		}
	
		return false;
    }
	private boolean insertDualGridUnitInfo(String candidate) {
		// Adds the contact unit: fixed display text, the name as source text, the contact marker
		// as tip and flag, and item text id -1, so the unit names no engine item. Both strings use
		// pool type 110000.
		if (candidate != null) {
			QSCtrl$QSDualGridUnitInfo insertUnit = new QSCtrl$QSDualGridUnitInfo(this);
			
			insertUnit.nDisplayTipId = QSCandCtrl.nCandContactStrId;  
			insertUnit.nExFlag = QSCandCtrl.nCandContactStrId;
			insertUnit.nSourceTextId = m_pStringPool.addString(candidate, 110000);
			insertUnit.nDisplayTxtId = m_pStringPool.addString("插入联系人信息", 110000);
			insertUnit.nStringItemNum =  1;
			insertUnit.pStringItemArray = new QSCtrl$QSStringItem[insertUnit.nStringItemNum];	
			insertUnit.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
			insertUnit.pStringItemArray[0].nCharBits = 3;
			insertUnit.pStringItemArray[0].nTextId = -1;
		
			return m_pGridCtrl.ctrlProc(0, 1020, 1, insertUnit) == 0;
		}
	
		return false;
	}
    
    //是否是成对的符号
    private boolean hasSymbol(String input) {
		// Exact match only: "（）" matches, but "（" or "（）x" does not; null or empty input gives
		// false.
		if (input != null && input.length() > 0) {
	    	for(String symbol : specialSymbols) {
	    		if(input.equals(symbol)){
	    			return true;
	    		}
	    	}
		}
	
		return false;
    }
    
    //判断焦点候选是否完整匹配输入串
    public int checkCandMatchComplete() {
	// Returns 0 when there is no focus or the focused text id is 80000 or more. Otherwise a focus
	// past index 0 does not match, and a focus on index 0 fails only when the engine's cached item
	// 0 of window 2 can be read and has bit 0x20 clear.
	IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();

	IMCandItem cand = new IMCandItem(); 
	QSCtrl focusCtrl = m_pGridCtrl.getFocusCtrl();
	if (focusCtrl == null) {
		return 0;
	}
	int rightTxtId = 0;
	if (focusCtrl instanceof QSSingleButtonCtrl) {
		rightTxtId = ((QSSingleButtonCtrl)focusCtrl).getTextId();
	} else if (focusCtrl instanceof QSDualButtonCtrl) {
		rightTxtId = ((QSDualButtonCtrl)focusCtrl).getDisplayTextId();
	} else
		rightTxtId = 0;
	if (rightTxtId >= 80000) {
		return 0;
	} else if (m_pGridCtrl.getFocusCtrlIndex() > 0)
	    return CAND_IS_NOT_MATCH_COMPLETE;
	else if (engine.candGetCacheItem(2, 0, cand) && (cand.mPhraseInfo & 0x20L) == 0L) {
	    return CAND_IS_NOT_MATCH_COMPLETE; 
	} 
	
	 return 0; 
    }

    //硬键盘下载入数据
    public boolean loadHardCandData() {
    	// First hardware-keyboard page. Like loadCandData, it seeks the window, clears caches,
    	// grid and pool strings, and handles emoticon and easter-egg units. It shows only one
    	// page, numbers the tips from count, records the id that filled the page in pageList, and
    	// does not step the engine back. Engine state 1 ends the load before any engine item is
    	// read. Returns false only with no engine.
    	IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();
    	if (engine == null) {
    	    return false;
    	}
    	
    	int methodId  = engine.getActiveInputMethod();
    	isFirstPage   = true;
    	if (m_pUppageBtn != null) {
    	    m_pUppageBtn.setEnable(false);
    	}
    	engine.candSeekToBegin(mCandWinId);
    	pageList.clear();
    	pageItemIdMap.clear();
    	cacheCandItemList.clear();
    	loadCandItemMaxId = 0;
    	
    	m_pGridCtrl.ctrlProc(0, 1021, 0, null); //清除所有候选
    	m_pStringPool.clearString(m_nCandType);//字符缓冲区清空
    	
    	int count = 1;
    	
	 	boolean mIsCandMatchComp = engine.getIMContext() != null && engine.getIMContext().GetComp() != null
	 			&& engine.getIMContext().GetComp().mSelCaret == 0L;
	 	
    	if(mIsCandMatchComp && (isClickExpTextIQCtrl || isClickExpCodeIQCtrl)) {//把表情代替码插入到格子中
			if (!ConfigSetting.getInstance().getUseExpAss()) {
				isClickExpCodeIQCtrl = false;
			} else {
				if (isClickExpCodeIQCtrl)
					clearData();
	    		insertDualGridUnit(null, clickExpIQCtrlContent, m_nCandType);
	    		// The emoticon unit takes tip position 1, so engine items are numbered from 2.
	    		count = 2;
				if(isClickExpCodeIQCtrl || (isClickExpTextIQCtrl && engine.getIMContext().GetInfoContext().mStateId == 1))
					return true;
			}
	 	}
    	
    	if(mIsCandMatchComp && isClickEasterTextIQCtrl) {//彩蛋联想提示
        	clearData();
        	insertDualGridUnit(clickEasterIQCtrlContent, clickEasterIQCtrlContentAss, m_nCandType);
        	if(isClickEasterTextIQCtrl && engine.getIMContext().GetInfoContext().mStateId == 1)
        		return true;
    	}
    	
    	// Unlike loadCandData, state 1 returns here without clearing, leaving whatever unit was
    	// inserted above.
    	if (engine.getIMContext().GetInfoContext().mStateId == 1) {
    		return true;
    	}
    	
    	while (true) {
    	    QSCtrl$QSDualGridUnitInfo unitInfo = new QSCtrl$QSDualGridUnitInfo(this);
    	    IMCandItem cand = new IMCandItem();
    	    int id = engine.candGetNextItem(mCandWinId, cand);
    	    if (id == -1) {
    	    	isLastPage = true;
    	    	break;
    	    }

        	cacheCandItemList.add(cand);
        	pageItemIdMap.put(Integer.valueOf(id), Integer.valueOf(cacheCandItemList.size() - 1));

        	String srcName = getContactSrcName(methodId, cand);
            String candidate = getCandText(methodId, cand);
            int nTxtId   = m_pStringPool.addString(candidate, m_nCandType); //候选字符入缓存池
            
            if (methodId == 14) {
            	if ((cand.mPhraseInfo & 8L) != 0L) {
            		unitInfo.nDisplayTipId = nCandDualTipImageUrlStrId;
            		unitInfo.nExFlag = -1;
            	} else if (cand.mCandBuffer.length() > 1 && (cand.mPhraseInfo & 1L) != 0L) {
            		unitInfo.nDisplayTipId = nCandUserDictStrId;
            		unitInfo.nExFlag = nCandUserDictStrId;
            	} else {
            		unitInfo.nDisplayTipId = -1;
            		unitInfo.nExFlag = -1;
            	}
            } else if (isContactCand(methodId, cand)) {
            	unitInfo.nDisplayTipId = nCandContactStrId;
            	unitInfo.nExFlag = nCandContactStrId;
            	unitInfo.nSourceTextId = m_pStringPool.addString(srcName, m_nCandType);//联系人姓名
            } else if (cand.mCandBuffer.length() > 1 && (cand.mPhraseInfo & 1L) != 0L) {
            	unitInfo.nDisplayTipId = m_pStringPool.addString(String.valueOf(count), 7); //候选序号
            	unitInfo.nExFlag = nCandUserDictStrId;
            } else {
            	unitInfo.nDisplayTipId = m_pStringPool.addString(String.valueOf(count), 7);
            	unitInfo.nExFlag = -1;
            }
            count++;
	    	unitInfo.nDisplayTxtId = nTxtId;
        	unitInfo.nStringItemNum = 1;	
        	unitInfo.pStringItemArray = new QSCtrl$QSStringItem[unitInfo.nStringItemNum];
        	unitInfo.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
        	unitInfo.pStringItemArray[0].nCharBits = 3;
        	unitInfo.pStringItemArray[0].nTextId = id;
    	    boolean isPageFull = (m_pGridCtrl.ctrlProc(0, 1020, 1, unitInfo) == 0); //向grid控件添加候选
    	    
    	    mIsCandMatchComp = mIsCandMatchComp && getIsCandMatchComp(cand, methodId, id);
    	    
    	    if ((!ConfigSetting.getInstance().getUseExpAss() || !isClickExpTextIQCtrl) && !ConfigSetting.getInstance().getUseExpCandidate()) {
    	    	mIsCandMatchComp = false;
    	    	isClickExpTextIQCtrl = false;
    	    }
    		  
    	    if(mIsCandMatchComp && ExpDataUtil.isCodeText(candidate) && !isClickExpTextIQCtrl && !isClickExpCodeIQCtrl) {//插入表情单元
    	    	QSCtrl$QSDualGridUnitInfo expUnit = new QSCtrl$QSDualGridUnitInfo(this);
    	    	expUnit.nDisplayTxtId = m_pStringPool.addString(ExpDataUtil.getCodeText(candidate), m_nCandType);
    	    	expUnit.nDisplayTipId = m_pStringPool.addString(String.valueOf(count), 7);
    	    	expUnit.nStringItemNum = 1;
    	    	expUnit.pStringItemArray = new QSCtrl$QSStringItem[expUnit.nStringItemNum];
    	    	expUnit.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
    	    	expUnit.pStringItemArray[0].nCharBits = 3;
    	    	isPageFull = (m_pGridCtrl.ctrlProc(0, 1020, 1, expUnit) == 0);
    	    	count++;
    	    }
    		  
    	    // The page ends at the id that filled it; loadHardNextCandData starts again from that
    	    // id.
    	    if (isPageFull) {
    	    	isLastPage = false;
				loadCandItemMaxId = id;
				pageList.add(Integer.valueOf(id));
    	    	break;
    	    }
    	}
    	
    	if ((engine.getIMContext().GetInfoContext().mCandMode & 2L) != 0L 
    	    && (engine.getIMContext().GetInfoContext().mCandMode & 1L) != 0L) {
    	    	if(m_pPhraseBtn != null){
    	    		m_pPhraseBtn.setEnable(true);
    	    		m_pPhraseBtn.setShow(true);
    	    	}
    	    	if(m_pWordBtn != null)
    	    		m_pWordBtn.setShow(false);
    	} else {
    	    	if (m_pWordBtn != null && !m_pWordBtn.getShow()) {
    	    		if(m_pPhraseBtn != null){
    	    			m_pPhraseBtn.setShow(true);
    	    			m_pPhraseBtn.setEnable(false);
    	    		}
    	    		if(m_pWordBtn != null)
    	    			m_pWordBtn.setShow(false);
    	    	}
    	    	else {
    	    		if(m_pPhraseBtn != null){
    	    			m_pPhraseBtn.setShow(false);
    	    		}
    	    		if(m_pWordBtn != null)
    	    			m_pWordBtn.setShow(true);
    	    	}
    	}
    	
    	// Here the mix input button is only disabled when a hardware keyboard is exposed; this
    	// method does not enable it in the other case.
    	if (m_pQSParam.getPlatform().getService().getResources().getConfiguration().hardKeyboardHidden == 1
    			&& m_pMixInputBtn != null) {
    		m_pMixInputBtn.setEnable(false); //禁用
    	}
    	
	    // The expand button follows isLastPage here, not isCandSinglePage as in loadCandData.
	    if (m_pEExpandBtn != null) {
			if (isLastPage) {
			    m_pEExpandBtn.setEnable(false);
			} else {
			    m_pEExpandBtn.setEnable(true);
			}
	    }
    	
    	if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2 
    	    || mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1 
    	    || mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2) {//清除选中框
    		m_pGridCtrl.ctrlProc(0, 1023, 0, 0);
    	}
    	if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2)
    	    m_pGridCtrl.ctrlProc(0, 1024, -1, 0);
    	if (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1)
    		m_pGridCtrl.ctrlProc(0, 1025, (int)engine.getIMContext().GetCand1().mHotItemId, null);
    	if (methodId != 14 && (mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2 
    			|| mCandId == QSCandCtrl.CAND_TYPE_FOLDED_EXPANDCAND_2 
    			|| mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_2)) {
    		m_pGridCtrl.ctrlProc(0, 1025, (int)engine.getIMContext().GetCand2().mHotItemId, null);
    	}
    	return true;
    }

    //复位表情、彩蛋点击状态
    public void closeCand(){
    	// Drops all emoticon and easter-egg state, so the next load shows engine candidates; the
    	// contents become empty strings, not null.
    	isClickExpCodeIQCtrl = false;
    	isClickExpTextIQCtrl = false;
    	clickExpIQCtrlContent = "";
    	isClickEasterTextIQCtrl = false;
    	clickEasterIQCtrlContent = "";
    	clickEasterIQCtrlContentAss = "";
    }
	
	public void setHasPressCand(boolean isHasPressWordBtn, boolean isEnable) {
    	// Sets the word-button flag and enable state, and shows the word button only when the flag
    	// is true.
    	hasPressWordBtn = isHasPressWordBtn;
    	wordBtnEnable = isEnable;
	    if(m_pWordBtn != null) {
	    	m_pWordBtn.setShow(hasPressWordBtn);
	    	m_pWordBtn.setEnable(isEnable);
	    }
    }

    /**
     * Counts method-2 commits in DataLogger. A click counts as first page when pageList is not
     * empty and its text id is at most pageList[0]. Then EXPAND_CAND_1 logs the first-page keys
     * and FOLDED_CAND_1 the first-screen keys, and ids 60000 and 70000 also log the
     * first-candidate keys. When isPyAssnState is false, the non-associative keys are logged too.
     * Category bit 1 is tested before bit 2, so one keyboard kind is logged per click.
     */
    private void clickDataLogger(int textId) {
		int methodId = m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId();
		int category = m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getCategory();
	
		short mStateId = m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext().GetInfoContext().mStateId;
		
		if (pageList.size() > 0 
		    && textId <= ((Integer)pageList.get(0)).intValue()) {
		    if(mCandId == QSCandCtrl.CAND_TYPE_EXPAND_CAND_1 && methodId == 2) {
		    	if ((category & 1) != 0) {
				    DataLogger.getInstance().logClickCand(DataLogger.PY_NUM_FIRST_PAGE_COMMIT_COUNT);
				} else if((category & 2) != 0) {
				    DataLogger.getInstance().logClickCand(DataLogger.PY_QWERT_FIRST_PAGE_COMMIT_COUNT);
				}
		    } else if(mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1 && methodId == 2) {
		    	if ((category & 1) != 0) {
				    DataLogger.getInstance().logClickCand(DataLogger.PY_NUM_FIRST_SCREEN_COMMIT_COUNT);
				} else if((category & 2) != 0) {
			    	DataLogger.getInstance().logClickCand(DataLogger.PY_QWERT_FIRST_SCREEN_COMMIT_COUNT);
			    }
		    }
	
		    if (methodId == 2 && (textId == 60000 || textId == 70000)) {
		    	if ((category & 1) != 0) {
				    DataLogger.getInstance().logClickCand(DataLogger.PY_NUM_FIRST_CAND_COMMIT_COUNT);
				} else if((category & 2) != 0) {
				    DataLogger.getInstance().logClickCand(DataLogger.PY_QWERT_FIRST_CAND_COMMIT_COUNT);
				}
		    }
		}
		
		if(!isPyAssnState(methodId, mStateId) && methodId == 2) { //非联想状态
		    if ((category & 1) != 0) {
		    	DataLogger.getInstance().logClickCand(DataLogger.PY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT);
		    	if (textId == 60000 || textId == 70000) {
		    		DataLogger.getInstance().logClickCand(DataLogger.PY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT);
		    	}
		    } else if((category & 2) != 0) {
		    	DataLogger.getInstance().logClickCand(DataLogger.PY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT);
		    	if (textId == 60000 || textId == 70000) {
		    		DataLogger.getInstance().logClickCand(DataLogger.PY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT);
				}
		    }
		}
    }
	
	private void recordDaBaiGouLogger(String value, int textId) {
		// Logs a commit only when DaBaiGouLogger.isParticipate is true. For text ids below 80000,
		// the screen position is the index of the first cached item with the same mCandBuffer, as
		// a string, or "0" if there is none; a word equal to the fourth cached item gives "3". The
		// first cached word is logged when the position is not "0". Ids of 80000 and up log
		// position -1. Method 2 also logs the typed input.
		DaBaiGouLogger daBaiGouLogger = DaBaiGouLogger.getInstance();
		if(DaBaiGouLogger.isParticipate()){
			int methodId = m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId();
	
			if (textId < 80000){
				String screenNum = "0";
				for(int i = 0, size = cacheCandItemList.size(); i < size; i++){
					if(value.equals(((IMCandItem)cacheCandItemList.get(i)).mCandBuffer)){
						screenNum = "" + i;
						break;
					}
				}
		    	
				daBaiGouLogger.putLog(DaBaiGouLogger.COMMIT_SCREEN_NUM, screenNum);
				daBaiGouLogger.putSegmentLog(screenNum);
				daBaiGouLogger.putSegmentLog(m_pQSParam.getComposeMgr().getActiveCompose().getComposeText());
				daBaiGouLogger.putSegmentLog(value);
				if(!"0".equals(screenNum)){
					String commitFirstCandStr = ((IMCandItem)cacheCandItemList.get(0)).mCandBuffer;
					DaBaiGouLogger.getInstance().putLog(DaBaiGouLogger.COMMIT_FIRST_SCREEN_CAND_STR, commitFirstCandStr);
					daBaiGouLogger.putSegmentLog(commitFirstCandStr);
				} else {
					daBaiGouLogger.putSegmentLog(null);
				}
				String isFirstScreen = "0";
				if (pageList.size() > 0 && textId <= ((Integer)pageList.get(0)).intValue()
					&& mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_1 && methodId == 2) {
					    isFirstScreen = "1";//第一屏候选
				}
				daBaiGouLogger.putLog(DaBaiGouLogger.COMMIT_FIRST_SCREEN_FLAG, isFirstScreen);
	    	}else{
	    		daBaiGouLogger.putLog(DaBaiGouLogger.COMMIT_SCREEN_NUM, "-1");
	    		daBaiGouLogger.putLog(DaBaiGouLogger.COMMIT_FIRST_SCREEN_FLAG, "1");
				String commitFirstCandStr = ((IMCandItem)cacheCandItemList.get(0)).mCandBuffer;
				DaBaiGouLogger.getInstance().putLog(DaBaiGouLogger.COMMIT_FIRST_SCREEN_CAND_STR, commitFirstCandStr);
	    	}

	        IQSKeyboard curKeyBoard = m_pQSParam.getKeyboardMgr().getCurrentKeyboard();
	        IQSEngine curEngine = m_pQSParam.getEngineMgr().getCurrentEngine();
			if(curKeyBoard.getMethodId() == 2){
				// The full keyboard logs the composition buffer; the nine-key layout logs the key
				// buffer passed through transferDigit.
				if((curKeyBoard.getCategory() & 2) != 0){//全键盘输入
					daBaiGouLogger.putLog(DaBaiGouLogger.COMMIT_INPUT_STR, curEngine.getIMContext().GetComp().mCompBuffer);
				}else
				if((curKeyBoard.getCategory() & 1) != 0){//九宫格输入
					String transTmp = daBaiGouLogger.transferDigit(curEngine.getIMContext().GetComp().mKeyBuffer);
					daBaiGouLogger.putLog(DaBaiGouLogger.COMMIT_INPUT_STR, transTmp);
				}
			}
		}
	}
    
    public void setCloseBtnShow(boolean show){
    	if(iCloseBtn != null)
    		iCloseBtn.setShow(show);
    }
    
    public boolean getCloseBtnShow() {
    	return iCloseBtn != null ? iCloseBtn.getShow() : true;
    }
    
    private void setSpecialCandState(String candStr, IQSEngine engine, QSCtrl ctrl) {
	// Sets click state from the committed text. A code-text candidate with the composition caret
	// at 0 starts an emoticon text association; otherwise any emoticon state is cleared. A text
	// known to EasterManager, with Chinese association on, starts an easter-egg association with a
	// randomly picked item and prefetches it; otherwise the easter-egg state is cleared to null.
	boolean isFull = (engine.getIMContext() != null && engine.getIMContext().GetComp() != null 
			  && engine.getIMContext().GetComp().mSelCaret == 0L);
	if(isFull && ExpDataUtil.isCodeText(candStr)) {
	    isClickExpTextIQCtrl = true;
	    isClickExpCodeIQCtrl = false;
	    clickExpIQCtrlContent = ExpDataUtil.getCodeText(candStr);
	} else {
	    if(isClickExpCodeIQCtrl() || isClickExpTextIQCtrl()) {
		setClickExpTextIQCtrl(false, null);
		setClickExpCodeIQCtrl(false);
	    }
	}
	//处理彩蛋
	if(ConfigSetting.getInstance().getChineseAssn() && EasterManager.getInstance().hasItem(candStr)) {
		isClickEasterTextIQCtrl = true;
		clickEasterIQCtrlContent = candStr;
		clickEasterIQCtrlContentAss = EasterManager.getInstance().pickRandomItem(clickEasterIQCtrlContent);
	    DataLogger.getInstance().log(DataLogger.EASTER_ASS_SHOW);
	    EasterManager.getInstance().prefetch(ctrl, clickEasterIQCtrlContent, clickEasterIQCtrlContentAss);
	} else {
		isClickEasterTextIQCtrl = false;
		clickEasterIQCtrlContent = null;
		clickEasterIQCtrlContentAss = null;
	}
    }
    
    public boolean isCandSinglePage() {
    	return isCandSinglePage;
    }
    
    public boolean isClickExpTextIQCtrl() {
    	return isClickExpTextIQCtrl;
    }
    
    public void setClickExpTextIQCtrl(boolean isClick, String candContent) {
    	// The content is converted with getCodeText only when the flag is turned on; turning it
    	// off keeps the old content.
    	isClickExpTextIQCtrl = isClick;
    	if (isClickExpTextIQCtrl) {
    		clickExpIQCtrlContent = ExpDataUtil.getCodeText(candContent);	
    	}
    }
    
    public boolean isClickExpCodeIQCtrl() {
    	return isClickExpCodeIQCtrl;
    }
    
    public void setClickExpCodeIQCtrl(boolean isClick) {
    	isClickExpCodeIQCtrl = isClick;
    }

    public boolean isClickEasterTextIQCtrl() {
    	return isClickEasterTextIQCtrl;
    }
    
    public void setClickEasterTextIQCtrl(boolean isClick, String candContent) {
    	// As with the emoticon setter, the content and a newly picked association are stored only
    	// when the flag is turned on.
    	isClickEasterTextIQCtrl = isClick;
    	if (isClickEasterTextIQCtrl) {
    		clickEasterIQCtrlContent = candContent;	
    		clickEasterIQCtrlContentAss = EasterManager.getInstance().pickRandomItem(clickEasterIQCtrlContent);
    	}
    }
    
    public String getClickEasterContent() {
    	return clickEasterIQCtrlContent;
    }
    
    public String getClickEasterContentAss() {
    	return clickEasterIQCtrlContentAss;
    }
    
    public String getClickExpContent() {
    	return clickExpIQCtrlContent;
    }
    
    public void setClickExpContent(String clickExpIQCtrlContent) {
    	this.clickExpIQCtrlContent = clickExpIQCtrlContent;
    }

    /**
     * 设置当前输入框信息
     */
    public void setCurEditorInfo(EditorInfo curEditorInfo) {
		m_pCurEditorInfo = curEditorInfo;
	}
    /**
     * 当前输入框是否是密码输入框
     */
    public boolean isCurrentKeyboardPassword() {
    	// Password test on the editor's inputType. The class bits (mask 0xf) must be 1,
    	// InputType.TYPE_CLASS_TEXT, and the variation bits (mask 0xff0) must be 128 or 144, the
    	// password and visible-password variations. Example: inputType 0x81 gives class 1 and
    	// variation 0x80, so the result is true. With no editor info the result is false.
    	boolean isKeyBoardPassword = false; 
      	if (m_pCurEditorInfo != null) {
      		final int inputClass = m_pCurEditorInfo.inputType & 0xf;
      		final int inputVariation = m_pCurEditorInfo.inputType & 0xff0;
      		isKeyBoardPassword = (inputClass == 1) && 
      						(inputVariation == 128 || inputVariation == 144);
      	}
      return isKeyBoardPassword;
  	}
    
    public List getAllChildCtrl() {
	// Flattens nested panels into their leaf controls; the panel controls themselves are not added
	// to the list.
	List list = new ArrayList();
	if (m_pCtrlList != null) {
	    for (Object child : m_pCtrlList) {
		if (child instanceof QSPanelCtrl) {
		    list.addAll(((QSPanelCtrl)child).getAllChildCtrl());
		} else {
		    list.add((QSCtrl)child);
		}
	    }
	}
	return list;
    }
    
    public void setGrid(QSGridCtrl grid){
        // Replaces the grid and makes this panel its observer, as initAfterUi does for loaded
        // children.
        m_pGridCtrl = grid;
        m_pGridCtrl.setObserver(this);
    }
    
    public QSGridCtrl getGridCtrl(){
    	return m_pGridCtrl;
    }
   
    public void setCategory(int category){
    	mCategory = category;
    }
    
    public int getCategory(){
    	return mCategory;
    }
    
    public int getCandId(){
    	return mCandId;
    }
    
    public float getCandHeight(){
    	// Returns 0 when no client rect is set; getCandWidth does the same.
    	return getClientRect() != null ? getClientRect().height : 0;
    }
    
    public float getCandWidth(){
    	return getClientRect() != null ? getClientRect().width : 0;
    }
    
    public void setBtnAble(boolean enable){
    	// Disabling touches only the word and phrase buttons that are shown. Enabling with the
    	// word button shown enables both buttons and sends engine event 169 with 1. Otherwise the
    	// buttons follow the candidate mode bits as in loadCandData, except that the word button
    	// is enabled while hidden.
    	if(!enable){
    		if(m_pWordBtn != null && m_pWordBtn.getShow()){
    			m_pWordBtn.setEnable(enable);
    			m_pWordBtn.invalidateRect(null);	
    		}
    		if(m_pPhraseBtn != null && m_pPhraseBtn.getShow()){
    			m_pPhraseBtn.setEnable(enable);
    			m_pPhraseBtn.invalidateRect(null);
    		}
    	}
    	else{
    		IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine();
        	if(m_pWordBtn != null && m_pWordBtn.getShow()){
    			m_pWordBtn.setEnable(enable);
    			m_pWordBtn.invalidateRect(null);
    			m_pWordBtn.getCanvas().restore();
    			if(m_pPhraseBtn != null)
    			{
    				m_pPhraseBtn.setEnable(enable);
    				m_pPhraseBtn.invalidateRect(null);
    				m_pPhraseBtn.getCanvas().restore();
    			}
    			engine.eventHandler(2, 169, 1, 0, -1);
    		}
    		else if ((engine.getIMContext().GetInfoContext().mCandMode & 2L) != 0L
    				&& (engine.getIMContext().GetInfoContext().mCandMode & 1L) != 0L) {
    	    	if(m_pPhraseBtn != null){
    	    		m_pPhraseBtn.setEnable(true);
    	    		m_pPhraseBtn.setShow(true);
        			m_pPhraseBtn.invalidateRect(null);
    	    	}
    	    	if(m_pWordBtn != null){
    	    		m_pWordBtn.setEnable(true);
    	    		m_pWordBtn.setShow(false);
        			m_pWordBtn.invalidateRect(null);
    	    	}
    		}
    		else {
                if(m_pPhraseBtn != null)
                {
                	m_pPhraseBtn.setShow(true);
                	m_pPhraseBtn.setEnable(false);
                	m_pPhraseBtn.invalidateRect(null);
                }
                if(m_pWordBtn != null)
                {
                	m_pWordBtn.setEnable(true);
                	m_pWordBtn.setShow(false);
                	m_pWordBtn.invalidateRect(null);
                }  
    		}
    	}
    }
    
    public boolean getAutoCapital() {
		return autoCapital;
	}

	public void setAutoCapital(boolean autoCapital) {
		this.autoCapital = autoCapital;
	}

	public boolean getCapCharacters() {
		return capCharacters;
	}

	public void setCapCharacters(boolean capCharacters) {
		this.capCharacters = capCharacters;
	}

	public boolean hasNextPage() {
    	// FOLDED_CAND_2 answers from isCandSinglePage; other bars answer from isLastPage.
    	if(mCandId == QSCandCtrl.CAND_TYPE_FOLDED_CAND_2){	
    		return !isCandSinglePage;
		}
		else{
			return !isLastPage;
		}
	}
}
