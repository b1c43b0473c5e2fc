/*
 * Keyboard container for a skin-driven input method. loadFromBuf parses a binary header and a list
 * of panels, then scans each panel's children to remember special keys by commit string or by
 * name, and sorts other "s_" named controls into idle, edit and association groups. ctrlProc is
 * the single message entry point: pointer messages go to the panel under the point, message 501
 * decodes a packed flag word into visibility changes for the remembered keys, and unrecognised
 * messages are broadcast to all panels. Visible state lives in mEngineState as separate bit
 * fields, so each update masks out only its own field. updateButton runs at the end of every load
 * and adds derived buttons and Enter-key fonts to the shared pools.
 */
package com.tencent.qqpinyin.skin.keyboard;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.graphics.Rect;

import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.common.QSUtility;
import com.tencent.qqpinyin.skin.ctrl.QSButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSymbolCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSToolBarCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSFont;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSMouseManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStringPool;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.TextCorrectUtil;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.ArrayList;
import java.util.List;

public class QSKeyboard extends IQSKeyboard {
	
	private static final String TAG = "QSKeyboard";
	
	private IQSParam m_pQSParam = null;
	private IQSMouseManager m_pMouseManager = null;
	
	/**
	 * Scratch rectangles reused by draw: pChildRect and pParentRect hold integer-truncated copies
	 * of a panel rect and the clip rect, and pOutRect receives their intersection. pDrawRect
	 * carries that intersection back to the panel as a FloatRect, and draw recreates any of them
	 * that are null.
	 */
	protected Rect pChildRect = null;
	protected Rect pParentRect = null;
	protected Rect pOutRect = null;
	protected FloatRect pDrawRect = null;
	
	/**
	 * Packed bit fields. The low nibble selects the idle, edit or association button groups, 0xF0
	 * holds the case state, 0xF00000 the select mode and 0x3000000 the English association mode.
	 * Every writer clears only its own mask before or-ing in the new bits.
	 */
	private int mEngineState = 0; // 输入法当前的状态(整体输入法状态，英文，数字，数字等等)
	/**
	 * Holds only the 0xF0 bits last applied; message 501 compares against it so an unchanged case
	 * state is not processed again.
	 */
	private int mShiftState = 0; // 输入法上下档大小写状态
	private IQSStringPool m_pResPool;
	/**
	 * Created eagerly so getMethodId and getCategory work before loading; terminate sets it to
	 * null, after which those two return -1.
	 */
	private QSKeyboardData m_stData = new QSKeyboardData();
	/**
	 * Indexed by the position pointInPanel returns; its length comes from nPanelTotal when
	 * loading, or is 1 for the sample panel.
	 */
	private QSCtrl[] m_pPanelList = null;
	
	/**
	 * Control names compared against each child's name in loadFromBuf. A matched control is kept
	 * in its own field and never enters the generic idle, edit or association lists.
	 */
	public static final String INITIAL_BTN_ID_NEW = "s_capsTemp";// 首字母大写按钮ID
	public static final String UPPER_BTN_ID_NEW =  "s_capsLock";// 全大写按钮ID
	public static final String LOWER_BTN_ID_NEW = "s_lower";// 小写按钮ID
	public static final String SELECT_BTN_ID = "s_select";// 选择模式按钮ID
	public static final String UNSELECT_BTN_ID = "s_unselect";// 非选择模式按钮ID
	public static final String EXPENDWORD_BTN_ID = "s_expend_word";// 展开单词按钮ID
	public static final String EXPENDPHRASE_BTN_ID = "s_expend_phrase";// 展开词组按钮ID
	public static final String NAVIGATION_BTN_ID = "s_navigation";// 导航按钮ID
	public static final String SWITCH_ENGLISH_BTN_ID = "s_switch_english";// 字母键按钮ID
	public static final String SWITCH_DIGIT_BTN_ID = "s_switch_digit";// 数字键按钮ID
	public static final String SWITCH_SPLIT_BTN_ID = "s_switch_split";// 分词键按钮ID
	public static final String ENG_WORD = "s_abc";// 英文词联想按钮
	public static final String ENG_AB = "s_character";// 英文键盘联想词的字母按钮
	
	private QSCtrl upperBtn;//按钮的全大写状态
	private QSCtrl lowerBtn;//按钮的小写状态
	private QSCtrl initialBtn;//按钮的首字母大写状态
	
	private QSCtrl selectBtn;//选择模式按钮
	private QSCtrl unSelectBtn;//非选择模式按钮
	/**单词联想键盘<br/>展开单词按钮*/
	private QSCtrl expendWordBtn;
	/**单词联想键盘<br/>展开词组按钮*/
	private QSCtrl expendPhraseBtn;
	/**导航按钮*/
	private QSCtrl navigationBtn;
	/**
	 * These two are not read from the skin: updateButton builds both as clones of navigationBtn,
	 * so they stay null when the skin has no navigation key.
	 */
	private QSCtrl mClearBtn;
	private QSCtrl mSymbolBtn;
	/**
	 * Set from the s_character and s_abc names; message 501 and updateButton toggle them only when
	 * both were found.
	 */
	private QSCtrl engABBtn;
	private QSCtrl engWORDBtn;

	/**
	 * Controls whose type-1 commit string is a single letter a to z, filled in panel order during
	 * loading and read by getKbdParam.
	 */
	private List mMainBtnCtrlList = new ArrayList();
	
	
	/**
	 * Generic s_ controls whose third character is neither i nor e; message 501 shows them when
	 * the low engine nibble changes to a value other than 1 or 2.
	 */
	private List mAssnStateCtrlList = new ArrayList();
	
	/**
	 * The edit list takes names starting s_e and the idle list names starting s_i; message 501
	 * shows exactly one of the three groups at a time.
	 */
	private List mEditStateCtrlList = new ArrayList();
	private List mIdelStateCtrlList = new ArrayList();
	/**
	 * Found by the name hw_panel, either while loading or lazily by getHWRect.
	 */
	private QSCtrl mHWCtrl = null;
	private QSCtrl mSwitchDigitCtrl = null;
	private QSCtrl mSwitchSplitCtrl = null;
	private QSCtrl mSwitchEnglishCtrl = null;
	
	/**
	 * Defaults copied into mPaddingX and mPaddingY. Those statics are shared by all instances and
	 * passed to each panel through setKeyboardPadding after the panel loads.
	 */
	public static final int KEYBOARD_PADDING_X = 5;
	public static final int KEYBOARD_PADDING_Y = 3;
	public static  int mPaddingX = KEYBOARD_PADDING_X;
	public static  int mPaddingY = KEYBOARD_PADDING_Y;
	/**
	 * Commit strings compared against each child's type-1 commit string in loadFromBuf to locate
	 * the space, comma, Enter and other special keys; a later match of the same string replaces an
	 * earlier one.
	 */
	public static final String SPACECOMMITSTR = "\\key_space";
	public static final String COMMACOMMITSTR = ",";
	private QSCtrl mSpaceBtn;
	private QSCtrl mCommaBtn;
	public static final String ENTERBTNCOMMITSTR = "\\key_enter";
	//全角半角
	public static final String TOFULLSCREEN = "\\key_fullscreen";// 全角
	public static final String TOHALFSCREEN = "\\key_halfscreen";// 半角
	private QSCtrl toFullHWBtn;
	private QSCtrl toHalfHWBtn;
	
	/**
	 * Pointer position of the latest press. A release whose mouse-manager item carries a QSPoint
	 * restores it from that item, so getDownPoint reports where the tracked pointer went down.
	 */
	private QSPoint mDownPoint = null;

	private QSCtrl enterBtn;
	/**提交串为\\key_split的按钮*/
	private QSCtrl mSplitBtn;
	/**提交串为减号的按钮*/
	private QSCtrl dashBtn;
	public static final String NUMSIGNDASH = "-";
	public static final String SPLITCOMMITSTR = "\\key_split";

	/**
	 * Set from the loaded rect, and kept in step with it by resize through the setters.
	 */
	private float keyboardWidth,keyboardHeight;
	
	public static float heightRatio;
	public static float widthRatio;
	/**
	 * Last absolute scale factors applied by resize, starting at 1. Each resize scales by the
	 * ratio of the new factor to the old one, not by the absolute value.
	 */
	private float mAbsFactorX = 1.0f;
	private float mAbsFactorY = 1.0f;
	
	/**
	 * 当前键盘的高
	 */
	public static float curKeyboardHeight;
	/**
	 * 当前键盘的宽
	 */
	public static float curKeyboardWidth;
	
	private ConfigSetting mConfigSetting;
	
	/**
	 * Takes the canvas, string pool and mouse manager from the shared param object; the rectangles
	 * are allocated here and again in create.
	 */
	public QSKeyboard(IQSParam _pQSParam)
	{
		m_pQSParam = _pQSParam;
		m_pQSCanvas = m_pQSParam.getCanvas();
		mEngineState = 0;
		if (m_pQSParam != null)
		{
			m_pResPool = m_pQSParam.getPoolMgr().getStringPool();
			m_pMouseManager = m_pQSParam.getMouseManager();
		}
		
		pChildRect = new Rect();
		pParentRect = new Rect();
		pOutRect = new Rect();
		pDrawRect = new FloatRect();
		mConfigSetting = ConfigSetting.getInstance();
	}
	
	/**
	 * Delegates to every entry of the panel array, so it needs a panel list from loadFromBuf or
	 * createSamplePanel first.
	 */
	public void adjustScreenRect()
	{
		for (int i = 0 ;i < m_pPanelList.length ;i ++)
		{
			m_pPanelList[i].adjustScreenRect();
		}
	}
	
	public int calcSize()
	{
		// Header size matches the one loadFromBuf reserves, five int-or-bool slots plus one rect;
		// each loaded panel then adds its own size.
		int nSize = 5*TranslateFactory.getIntOrBoolLen() + TranslateFactory.getQSRectLen();
		for (int i = 0 ;i < m_stData.nPanelTotal ;i ++)
		{
			nSize += m_pPanelList[i].calcSize();
		}
		
		return nSize;
	}
	
	public void create(FloatRect _pRect, int _nMethodId)
	{
		// Builds an empty keyboard description. No panels are created here, so nPanelTotal keeps
		// its current value.
		m_stData.nTypeId = IQSCtrl.QSCtrlType.QS_CTRL_KEYBOARD.value;
		m_stData.nStyleId = 0;
		// Copies into an existing rect instead of replacing it, so a rect handed out earlier by
		// getScreenRect or getClientRect sees the new bounds.
		if(m_stData.rect == null )
		{
			m_stData.rect = new FloatRect(_pRect);
		}else
		{
			FloatRect.copy(m_stData.rect,_pRect);
		}
		
		m_stData.nMethodId = 3;

		pChildRect = new Rect();
		pParentRect = new Rect();
		pOutRect = new Rect();
		pDrawRect = new FloatRect();
	}
	
	/**
	 * Replaces any existing panels with a single QSPanelCtrl filled by createSampleCtrl, and marks
	 * the data as one panel with method id 1.
	 */
	public boolean createSamplePanel(FloatRect _pRect, int _nMethodId)
	{
		// 创建输入面板
		m_pPanelList = new QSCtrl[1];
		m_pPanelList[0] = new QSPanelCtrl(this,m_pQSParam);
		((QSPanelCtrl)(m_pPanelList[0])).create(_pRect, _nMethodId);
		m_pPanelList[0].createSampleCtrl();
		
		m_stData.nPanelTotal = 1;
		m_stData.nMethodId = 1;
		
		return true;
	}
	
	/**
	 * Always returns 0; its effects are only on control visibility, stored state and the canvas.
	 */
	public int ctrlProc(int _nId, int _nMsg, int _nFlag, Object _pExtraInt)
	{
		int nType = -1;
		switch(_nMsg)
		{
		// The point is stored before any early exit, so mDownPoint changes even when the press is
		// dropped below.
		case 1: // 按下
			QSPoint pos = (QSPoint)_pExtraInt;			
			mDownPoint = pos;
			int methodId = getMethodId();
			// For methods 2 and 14 on a keyboard with category bit 1, when a pointer is already
			// tracked and the left candidate window is showing, a press strictly inside that
			// candidate control's screen rect is dropped here and never reaches a panel. Points
			// exactly on its edge still pass through.
			if( (methodId  == 2 || methodId == 14) &&
					(this.getCategory() & 1) != 0 && 
					m_pQSParam.getMouseManager().getMouseCount() > 0 && 
					m_pQSParam.getViewManager().isLeftCand2WinShowing())
			{
				QSCandCtrl candCtrl = m_pQSParam.getAssemblyCtrlMgr().getCand( 
						getMethodId(), 1,getCategory());
				if (candCtrl != null)
				{
					FloatRect rect = candCtrl.getScreenRect();
					if( mDownPoint.x > rect.x && 
							mDownPoint.x < rect.x + rect.width && 
							mDownPoint.y > rect.y && 
							mDownPoint.y < rect.y + rect.height)
					{
						break;
					}
				}
			}
			
			// -1 means the point lies outside every widened panel rect, and such a press is
			// ignored.
			nType = pointInPanel(mDownPoint);
			
			if(-1 != nType)
				m_pPanelList[nType].ctrlProc ( _nId, _nMsg, _nFlag,  _pExtraInt ) ;
			break;
		case 3: // 抬起
			// In the same method 2, category bit 1 case with the left candidate window showing, a
			// release whose id has no mouse-manager item is dropped before anything else.
			if (getMethodId() == 2&&
					(this.getCategory() & 1) != 0 && 
					m_pQSParam.getViewManager().isLeftCand2WinShowing()&& 
					m_pMouseManager != null && 
					m_pMouseManager.getItemInfoById(_nId) == null	)
			{
				break;
			}
			
			// Releases are handled only for pointers the mouse manager still tracks; when the
			// item's args are a QSPoint, they replace mDownPoint.
			if (m_pMouseManager != null)
			{
				QSMouseManager.QSMouseItem item = m_pMouseManager.getItemInfoById(_nId);
				if (item == null)
				{
					break;
				}
				if (item.args instanceof QSPoint)
				{
					mDownPoint = (QSPoint) (item.args);
				}
			}
			
			// The release is routed by the release point, not the press point. If it lands outside
			// all panels, the mouse manager is told directly so the tracked pointer is still
			// ended.
			nType = pointInPanel((QSPoint)_pExtraInt);
			if(-1 != nType)
				m_pPanelList[nType].ctrlProc ( _nId, _nMsg, _nFlag,  _pExtraInt ) ;
			else
			{
				if( _nMsg == 3 )
					m_pQSParam.getMouseManager( ).onMouseUp( _nId, 0, null, _pExtraInt );
				else if( _nMsg == 2 )
					m_pQSParam.getMouseManager( ).onMouseMoveOut( _nId, 0, null, _pExtraInt );
			}
			// Restore runs for every handled release, whether a panel or the mouse manager took
			// it.
			m_pQSCanvas.restore();
			break;
		case 2: // 移动
			// A move that leaves every panel is reported to the mouse manager as a move-out
			// instead of going to a panel.
			nType = pointInPanel((QSPoint)_pExtraInt);
			if(-1 != nType)
				m_pPanelList[nType].ctrlProc ( _nId, _nMsg, _nFlag,  _pExtraInt ) ;
			else
			{
				if( _nMsg == 3 )
					m_pMouseManager.onMouseUp( _nId, 0, null, _pExtraInt );
				else if( _nMsg == 2 )
					m_pMouseManager.onMouseMoveOut( _nId, 0, null, _pExtraInt );
			}
			break;
		case 501: // 更新按键状态
			// Low nibble, acted on only when the flag carries a non-zero value that differs from
			// the stored one. 1 shows the idle controls, 2 the edit controls, and any other value
			// the association controls; the other two groups are hidden. Example: flag 0x22 has
			// nibble 2, so the edit group is shown.
			if((_nFlag & 0xf) > 0 && (mEngineState & 0xF) != (_nFlag & 0xf))
			{
				mEngineState &= (~0xF);
				mEngineState |= (_nFlag & 0xf);
				switch(mEngineState & 0xF)
				{
				case 1:
					SetIdelStateButtonShow(true);
					SetEditStateButtonShow(false);
					SetAssnStateButtonShow(false);
					break;
				case 2:
					SetEditStateButtonShow(true);
					SetIdelStateButtonShow(false);
					SetAssnStateButtonShow(false);
					break;
				default:
					SetAssnStateButtonShow(true);
					SetIdelStateButtonShow(false);
					SetEditStateButtonShow(false);
					break;
				}
				TextCorrectUtil.editorScene(null, m_pQSParam, mEngineState, false);
				m_pQSCanvas.restore();
			}
			// Case nibble, also copied into mShiftState: 16 shows the lower key, 32 the
			// initial-cap key and 128 the upper key. nFlag, sent to every panel as message 503,
			// has one value for 16 and unlisted values and another for 32 and 128. Example: flag
			// 0x22 gives 32, so the initial-cap key is shown.
			if((_nFlag & 0xf0) > 0 && (mShiftState & 0xF0) != (_nFlag & 0xf0))
			{
				mShiftState = (_nFlag & 0xf0);
				mEngineState &= (~0xF0);
				mEngineState |= (_nFlag & 0xf0);
				int nFlag = 8388608;
				switch(mEngineState & 0xF0)
				{
				case 16:
					if(lowerBtn != null)
						lowerBtn.setShow(true);
					if(upperBtn != null)
						upperBtn.setShow(false);
					if(initialBtn != null)
						initialBtn.setShow(false);
					break;
				case 32:
					if(lowerBtn != null)
						lowerBtn.setShow(false);
					if(upperBtn != null)
						upperBtn.setShow(false);
					if(initialBtn != null)
						initialBtn.setShow(true);
					nFlag = 8912896;
					break;
				case 128:
					if(lowerBtn != null)
						lowerBtn.setShow(false);
					if(upperBtn != null)
						upperBtn.setShow(true);
					if(initialBtn != null)
						initialBtn.setShow(false);
					nFlag = 8912896;
					break;
				default:
					break;
				}
				// 更新键盘按键大小写状态
				if( m_stData != null )
				{
					// Panel notification, letter relabelling and the canvas invalidate happen only
					// for method ids 14, 26 and 1002; on other methods only the three case keys
					// change.
					if( m_stData.nMethodId == 14 || 
							m_stData.nMethodId == 26||
							m_stData.nMethodId == 1002)
					{
						for( int i=0; i<m_stData.nPanelTotal; i++)
						{
							m_pPanelList[i].ctrlProc( 0, 503, nFlag, 0);
						}

						// 更新皮肤
						ConfigSetting configSetting = ConfigSetting.getInstance();
						configSetting.getDefaultSkinStyle();
						configSetting.getSkinStyle();

						// Relabelling reads mEngineState, which already holds the new case bits at
						// this point.
						for( int i=0; i<m_stData.nPanelTotal; i++)
						{
							this.UpdateChildCtrlWithShiftState(m_pPanelList[i]);
						}
						
						if( m_pQSCanvas != null )
						{
							m_pQSCanvas.invalidate();
						}
					}
				}
				m_pQSCanvas.restore();
			}
			// English association bits are processed when they differ from the stored ones or,
			// when equal, if _pExtraInt is Boolean true. In that equal case the cast is evaluated,
			// so the caller must pass a Boolean. The stored bits change only when both the
			// s_character and s_abc controls exist.
			if((_nFlag & 0x3000000) > 0)
			{
				if((mEngineState & 0x3000000) != (_nFlag & 0x3000000) || ((Boolean)_pExtraInt).booleanValue())
				{
					if (engABBtn != null && engWORDBtn != null)
					{
						mEngineState &= (~0x3000000);
						mEngineState |= (_nFlag & 0x3000000);
						switch (mEngineState & 0x3000000)
						{
						case 0x1000000:
							engABBtn.setShow(true);
							engWORDBtn.setShow(false);
							break;
						case 0x2000000:
							engABBtn.setShow(false);
							engWORDBtn.setShow(true);
							break;
						default:
							break;
						}
						m_pQSCanvas.restore();
					}
				}
				
			}
			
			// Select mode: 0x100000 shows the select key and 0x200000 the unselect key; other
			// values only store the bits.
			if((_nFlag & 0xF00000) > 0 && (mEngineState & 0xF00000) != (_nFlag & 0xf00000))
			{
				mEngineState &= (~0xF00000);
				mEngineState |= (_nFlag & 0xf00000);
				switch(mEngineState & 0xF00000)
				{
				case 0x100000:
					if(selectBtn != null)
						selectBtn.setShow(true);
					if(unSelectBtn != null)
						unSelectBtn.setShow(false);
					break;
				case 0x200000:
					if(selectBtn != null)
						selectBtn.setShow(false);
					if(unSelectBtn != null)
						unSelectBtn.setShow(true);
					break;
				default:
					break;
				}
				m_pQSCanvas.restore();
			}
			
			// For method 2 with category bit 1, or for method 5, the low nibble is overwritten
			// from the flag even when the flag nibble is zero, so this can clear the state set
			// above. It then places the clear, expand, navigation and symbol keys.
			if ((((getCategory() & 1) != 0 && getMethodId() == 2)
					|| (getMethodId() == 5)))
			{
				mEngineState &= (~0xF);
				mEngineState |= (_nFlag & 0xf);
				switch (mEngineState & 0xF)
				{
				// Idle: the direction-key setting chooses navigation over the symbol key; the
				// expand keys are hidden but left enabled.
				case 1:
					if(mClearBtn != null)
					{
						mClearBtn.setShow(false);
					}
					if(expendWordBtn != null)
					{
						expendWordBtn.setShow(false);
						expendWordBtn.setEnable( true );
					}
					if(expendPhraseBtn != null)
					{
						expendPhraseBtn.setShow(false);
						expendPhraseBtn.setEnable( true );
					}
					if(mConfigSetting.getDirectionKeyCheck())
					{
						if(mSymbolBtn != null)
							mSymbolBtn.setShow(false);
						if(navigationBtn != null)
							navigationBtn.setShow(true);
					}else
					{
						if(mSymbolBtn != null)
							mSymbolBtn.setShow(true);
						if(navigationBtn != null)
							navigationBtn.setShow(false);
					}
					break;
				// Edit: navigation and symbol are hidden. When candMode bits 1 and 2 are both set,
				// a shown expand-phrase key is enabled, otherwise disabled. The digit-clear
				// setting or method 5 shows the clear key instead of any expand key.
				case 2:
					if(navigationBtn != null)
						navigationBtn.setShow(false);
					if(mSymbolBtn != null)
						mSymbolBtn.setShow(false);
					IQSEngine engine = m_pQSParam.getEngineMgr().getCurrentEngine( );
					if( (engine.getIMContext().GetInfoContext().mCandMode & 2L) != 0L &&
							(engine.getIMContext().GetInfoContext().mCandMode & 1L) != 0L)
					{
						if(mConfigSetting.getDigitClearCheck() || (getMethodId() == 5))
						{
							if(mClearBtn != null)
								mClearBtn.setShow(true);
							if(expendPhraseBtn != null)
								expendPhraseBtn.setShow(false);
							if(expendWordBtn != null)
								expendWordBtn.setShow(false);
							break;
						}
						if(mClearBtn != null)
						{
							mClearBtn.setShow(false);
						}
						if(expendPhraseBtn != null)
						{
							expendPhraseBtn.setEnable( true );
							expendPhraseBtn.setShow(true);
							expendPhraseBtn.invalidateRect(null);
						}
						if(expendWordBtn != null)
						{
							expendWordBtn.setShow(false);
						}
						break;
					}
					if(mConfigSetting.getDigitClearCheck() || (getMethodId() == 5))
					{
						if(mClearBtn != null)
							mClearBtn.setShow(true);
						if(expendPhraseBtn != null)
							expendPhraseBtn.setShow(false);
						if(expendWordBtn != null)
							expendWordBtn.setShow(false);
						break;
					}
					if(mClearBtn != null)
					{
						mClearBtn.setShow(false);
					}
					if(expendPhraseBtn != null)
					{
						expendPhraseBtn.setEnable( false );
						expendPhraseBtn.setShow(true);
						expendPhraseBtn.invalidateRect(null);
					}
					if(expendWordBtn != null)
					{
						expendWordBtn.setShow(false);
					}
					break;
				// Same layout as idle, except the expand keys keep their current enable state.
				case 4:
					if(mClearBtn != null)
					{
						mClearBtn.setShow(false);
					}
					if(expendPhraseBtn != null)
					{
						expendPhraseBtn.setShow(false);
					}					
					if(expendWordBtn != null)
					{
						expendWordBtn.setShow(false);
					}
					
					if(mConfigSetting.getDirectionKeyCheck())
					{
						if(mSymbolBtn != null)
							mSymbolBtn.setShow(false);
						if(navigationBtn != null)
							navigationBtn.setShow(true);
					}else
					{
						if(mSymbolBtn != null)
							mSymbolBtn.setShow(true);
						if(navigationBtn != null)
							navigationBtn.setShow(false);
					}
					
					break;
				default:
					break;
				}
				m_pQSCanvas.restore();
			}
			
			// Runs for every 501 message after all the fields above, but acts only on keyboards
			// with category bit 2.
			processSplitKeyState(_nFlag);
			break;
		
		case 3003: // 刷新键盘区域
			if(m_pQSCanvas != null)
			{
				m_pQSCanvas.strokeRect(m_stData.rect);
				m_pQSCanvas.restore();
			}
			break;
		case 504: // 数字键与字母键的按下状态
			// Bits are checked in the order 1, 2, 4, and only the first set bit acts. Bit 1 puts
			// the digit switch in state 8454144 and returns the English switch to 8388608 if its
			// low 24 bits were 8454144. Bit 2 does the reverse, and bit 4 returns both.
			if((_nFlag & 1) != 0)
			{
				if(mSwitchDigitCtrl != null)
				{
					mSwitchDigitCtrl.setState(8454144);
					m_pQSCanvas.restore();
				}
				if(mSwitchEnglishCtrl  != null && (mSwitchEnglishCtrl.getState() & 0xffffff) == 8454144)
				{
					mSwitchEnglishCtrl.setState(8388608);
					m_pQSCanvas.restore();
				}
			}
			else if((_nFlag & 2) != 0)
			{
				if(mSwitchEnglishCtrl != null)
				{
					mSwitchEnglishCtrl.setState(8454144);
					m_pQSCanvas.restore();
				}
				if(mSwitchDigitCtrl != null && (mSwitchDigitCtrl.getState() &0xffffff) == 8454144)
				{
					mSwitchDigitCtrl.setState(8388608);
					m_pQSCanvas.restore();
				}
			}
			else if((_nFlag & 4) != 0)
			{
				if(mSwitchEnglishCtrl  != null && (mSwitchEnglishCtrl.getState() & 0xffffff) == 8454144)
				{
					mSwitchEnglishCtrl.setState(8388608);
					m_pQSCanvas.restore();
				}
				
				if(mSwitchDigitCtrl != null && (mSwitchDigitCtrl.getState() & 0xffffff) == 8454144)
				{
					mSwitchDigitCtrl.setState(8388608);
					m_pQSCanvas.restore();
				}
			}

			break;
		default:
			// Any other message goes to every panel with id 0, in panel order.
			for (int i = 0; i < m_stData.nPanelTotal; i++)
				m_pPanelList[i].ctrlProc(0, _nMsg, _nFlag, _pExtraInt);
			break;
		}
		
		return 0;
	}
	
	/**
	 * A null clip or canvas skips drawing, but the composition and candidate location update at
	 * the end still runs.
	 */
	public void draw(Object _pAttrib, FloatRect _pClipRegion, IQSCanvas _pCanvas)
	{
		if (_pClipRegion != null && _pCanvas != null)
		{
			m_pQSCanvas = _pCanvas;
			// 对Screen做裁剪，对超出区域的图像不进行渲染.
			setParentRect(_pClipRegion);
			
			if (m_stData != null)
			{
				for(int i = 0;i < m_stData.nPanelTotal;i++)
				{
					FloatRect ctrlQSRect = m_pPanelList[i].getScreenRect();
					
					if(ctrlQSRect != null)
					{	
						if(pChildRect == null)
						{
							pChildRect = new Rect();
						}
						if(pOutRect == null)
						{
							pOutRect = new Rect();
						}
						
						// Panel and clip rects are truncated to ints before intersecting. Example:
						// a panel at x 10.7 with width 20.6 becomes left 10, right 31. Only the
						// overlap with the clip is handed to the panel as its draw region.
						setChildRect(ctrlQSRect);
						if(QSUtility.intersectRect(pChildRect, pParentRect, pOutRect))
						{
							if(pDrawRect == null)
								pDrawRect = new FloatRect();
							
							setDrawQSRect(pOutRect);
							m_pPanelList[i].draw(null, pDrawRect, m_pQSCanvas);
						}
					}
				}
			}
		}
		
		m_pQSParam.getViewManager().updateCompAndCandLocation( 0, 0 );
	}
	
	/**
	 * Searches the whole panel array rather than using nPanelTotal. Panels are searched through
	 * their own lookup, top-level buttons are compared by their commit string of the given type,
	 * and the first match in array order wins. Null input returns null.
	 */
	public QSCtrl findChildByCommitStr(String _strCommit, int _nType)
	{
		QSCtrl curCtrl = null;
		if(_strCommit != null && m_pPanelList != null)
		{
			for (QSCtrl m_pCtrlList : m_pPanelList) 
			{
				curCtrl = m_pCtrlList;
				if (curCtrl == null)
				{
					continue;
				}
				
				if (curCtrl instanceof QSPanelCtrl)
				{
					QSCtrl tmpCtrl = curCtrl.findChildByCommitStr(_strCommit, _nType);
					if(tmpCtrl != null) 
					{
						return tmpCtrl;
					}
				}
				else if (curCtrl instanceof QSButtonCtrl)
				{
					int nId = curCtrl.getCommitString(_nType);
					String str = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(nId);
					if (_strCommit.equals(str))
					{
						return curCtrl;
					}
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Returns the first control, in panel order, that a panel's own name lookup finds.
	 */
	public QSCtrl findChildByName(String _strName)
	{
		if(m_stData != null)
		{
			QSCtrl ctrl;
			for(int i=0;i<m_stData.nPanelTotal;i++)
			{
				ctrl = m_pPanelList[i].findChildByName(_strName);
				if(ctrl != null)
					return ctrl;
			}
			
			return null;
		}else
		{
			return null;
		}
	}
	
	/**
	 * Flattens panels through their own getAllChildCtrl; a top-level control that is not a panel
	 * is added as itself, so the list mixes both levels in array order.
	 */
	public List getAllChildCtrl()
	{
		List node = new ArrayList();
		if (m_pPanelList != null)
		{
			for (QSCtrl panleCtrl :  m_pPanelList)
			{
				if (panleCtrl instanceof QSPanelCtrl)
				{
					node.addAll(panleCtrl.getAllChildCtrl());
				} else
				{
					node.add(panleCtrl);
				}
			}
		}
		return node;
	}
	
	public int getCategory()
	{
		return m_stData == null ? -1 : m_stData.nCategory;
	}
	
	public FloatRect getClientRect()
	{
		return m_stData.rect;
	}
	
	public QSCtrl getCommaCtrl()
	{
		return mCommaBtn;
	}
	public QSPoint getDownPoint() 
	{
		return mDownPoint;
	}
	public int getEngineState()
	{
		return mEngineState;
	}
	
	public QSCtrl getEnterCtrl()
	{
		return enterBtn;
	}
	/**
	 * Builds a new rect on each call from the hw_panel control: x and y add the left and top
	 * padding, and width and height add the right and bottom padding. Example: screen rect
	 * (0,100,320,200) with padding 4 on every side gives (4,104,324,204). Returns null when no
	 * hw_panel exists.
	 */
	public FloatRect getHWRect() 
	{
		FloatRect rect = null;
		if( mHWCtrl != null)
		{
			rect = new FloatRect( );
			rect.x = mHWCtrl.getPaddingLeft() + mHWCtrl.getScreenRect().x;
			rect.y = mHWCtrl.getPaddingTop() + mHWCtrl.getScreenRect().y;
			rect.width = mHWCtrl.getPaddingRight() + mHWCtrl.getScreenRect().width;
			rect.height = mHWCtrl.getPaddingBottom() + mHWCtrl.getScreenRect().height;
			return rect;
		}
		else
		{
			// Looks the control up once; the recursive call then takes the branch above because
			// mHWCtrl is now set.
			mHWCtrl = findChildByName("hw_panel");
			if( mHWCtrl != null )
				rect = getHWRect();
			return rect;
		}
	}
	
	/**
	 * Six ints per letter a to z, 26 times 6 being 156: left, top, right, bottom, centre x and
	 * centre y of the key, truncated. Example: a c key at (20,40) sized 10 by 30 fills slots 12 to
	 * 17 with 20, 40, 30, 70, 25, 55. Letters without a key stay 0, and a later key with the same
	 * letter overwrites an earlier one.
	 */
	public int[] getKbdParam() 
	{
		int[] nKbParam = new int[156];

		for(int i = 0; i < mMainBtnCtrlList.size(); i++)
		{
			int nKeyIndex = ((QSCtrl)mMainBtnCtrlList.get(i)).getCommitString(1);
			String strCommitField = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(nKeyIndex);
			int nCharIndex = strCommitField.charAt(0) - 'a';
			FloatRect rect = null;
			rect = ((QSCtrl)mMainBtnCtrlList.get(i)).getScreenRect();			
			int nCommitStep2 = nCharIndex * 6;
			nKbParam[nCommitStep2] = (int) rect.x;
			nKbParam[1 + nCommitStep2] = (int) rect.y;
			nKbParam[2 + nCommitStep2] = (int)(rect.x + rect.width);
			nKbParam[3 + nCommitStep2] = (int)(rect.y + rect.height);
			nKbParam[4 + nCommitStep2] = (int)(rect.x + rect.width/2.0f);
			nKbParam[5 + nCommitStep2] = (int)(rect.y + rect.height/2.0f);
		}
		
		return nKbParam;
	}

	
	public QSKeyboardData getKeyboardData()
	{
		return m_stData;
	}

	/**
	 * 获取键盘高
	 */
	public float getKeyboardHeight()
	{
		return keyboardHeight;
	}

	/**
	 * 获取键盘宽
	 */
	public float getKeyboardWidth()
	{
		return keyboardWidth;
	}
	
	public int getMethodId()
	{
		return m_stData != null ? m_stData.nMethodId : -1;
	}
	
	/**
	 * Returns null only before a panel list exists; otherwise the index must lie within the array.
	 */
	public QSCtrl getPanelItem(int _nIndex)
	{
		return m_pPanelList != null ? m_pPanelList[_nIndex] : null;
		
	}
	
	public int getPanelTotal()
	{
		return m_stData.nPanelTotal;
	}
	
	public IQSParam getParam()
	{
		return m_pQSParam;
	}
	
	public FloatRect getScreenRect()
	{
		return m_stData.rect;
	}
	
	public QSCtrl getSpaceCtrl()
	{
		return mSpaceBtn;
	}
	
	public int getType()
	{
		return m_stData.nTypeId;
	}
	
	/**
	 * A non-null clip rect is relative to the keyboard origin and is shifted by it before
	 * stroking. Example: clip (2,3,10,10) on a keyboard at (0,100) strokes (2,103,10,10). The
	 * whole keyboard rect is registered in the update list either way.
	 */
	public boolean invalidateRect(FloatRect _pClipRect)
	{
		FloatRect ctrlRect = null;
		if(_pClipRect == null)
		{
			ctrlRect = m_stData.rect;
			m_pQSCanvas.strokeRect(ctrlRect);
		}else
		{
			 
			ctrlRect = new FloatRect(_pClipRect.x + m_stData.rect.x,
					_pClipRect.y + m_stData.rect.y, _pClipRect.width, 
					_pClipRect.height);
			m_pQSCanvas.strokeRect(ctrlRect);
		}
		
		m_pQSParam.getUpdateList().put(this,m_stData.rect);
		return true;
	}

	/**
	 * Returns the bytes consumed: the header size plus each panel's reported length.
	 */
	public int loadFromBuf(byte[] _byteBuf, int _nBufLen,int _nOffset)
	{
		// 键盘头部长度：5个整型/布尔字段加一个QSRect
		int _nIntOrBoolLen = TranslateFactory.getIntOrBoolLen();
		int _nQSRectLen= TranslateFactory.getQSRectLen();
		int nReadLen = _nOffset;
		int nCtrlLen = _nIntOrBoolLen * 5 + _nQSRectLen;
		
		// With no buffer, or a buffer no longer than the header, nothing is parsed; updateButton
		// still runs and the header size is returned.
		if(_byteBuf == null || nCtrlLen >= _nBufLen)
		{
			updateButton( );
			return nCtrlLen;
		}
		
		// Fields are read in a fixed order, and each read advances nReadLen by the size of what
		// was read.
		m_stData.nTypeId = TranslateFactory.byteArrayToShort(_byteBuf, nReadLen);// 短整型两个字节
		nReadLen += TranslateFactory.getShortLen();
		m_stData.nNameStrId = TranslateFactory.byteArrayToShort(_byteBuf, nReadLen);
		nReadLen += TranslateFactory.getShortLen();
		m_stData.nStyleId = TranslateFactory.byteArrayToInt(_byteBuf, nReadLen);//读取样式ID
		nReadLen += _nIntOrBoolLen;
		FloatRect tmpRect = TranslateFactory.byteArrayToQSRect(_byteBuf, nReadLen);//读取键盘区域
		// The raw loaded size goes into the instance fields only; the static current size is left
		// alone here.
		keyboardHeight = tmpRect.height;
		keyboardWidth = tmpRect.width;
		if(m_stData.rect == null )
		{
			m_stData.rect = new FloatRect(tmpRect);
		}else
		{
			FloatRect.copy(m_stData.rect, tmpRect);
		}
		nReadLen += _nQSRectLen; 
		// 读取面板数量
		m_stData.nPanelTotal = TranslateFactory.byteArrayToInt(_byteBuf, nReadLen);//(每个键盘下的panel数量)
		nReadLen += _nIntOrBoolLen;
		// 读取键盘类型，大中小
		m_stData.nCategory = TranslateFactory.byteArrayToInt(_byteBuf, nReadLen);
		nReadLen += _nIntOrBoolLen;
		// 读取输入法类型，T9，全键盘等等
		m_stData.nMethodId = TranslateFactory.byteArrayToInt(_byteBuf, nReadLen);
		nReadLen += _nIntOrBoolLen;
		int nPanelLen = 0;
		
		m_pPanelList = new QSCtrl[m_stData.nPanelTotal];
		int nType = IQSCtrl.QSCtrlType.QS_CTRL_UNKNOWN.value;
		// Byte budget handed to each panel, shrinking by what each panel consumes.
		int nLenRead = _nBufLen - nCtrlLen;
		
		// 读取Window下的Panel数据
		for(int i = 0;i < m_stData.nPanelTotal;i++)
		{
			// The type id is read at the current offset without advancing; the panel's own load
			// then starts at that same offset.
			nType = TranslateFactory.byteArrayToShort(_byteBuf, nReadLen);
			if (nType == IQSCtrl.QSCtrlType.QS_CTRL_PANEL.value)
			{
				m_pPanelList[i] = new QSPanelCtrl(this,m_pQSParam);
				((QSPanelCtrl)m_pPanelList[i]).setUpdateCtrlList(m_pQSParam.getUpdateList());
			} else if (nType == IQSCtrl.QSCtrlType.QS_CTRL_GRID.value)
			{
				m_pPanelList[i] = new QSGridCtrl(this,m_pQSParam);
			}else if (nType == IQSCtrl.QSCtrlType.QS_CTRL_TOOLBAR.value)//工具栏像search笔 语音键盘切换键 设置键 分割线这类region
			{
				m_pPanelList[i] = new QSToolBarCtrl(this,m_pQSParam);
			}else if (nType == IQSCtrl.QSCtrlType.QS_CTRL_SYMBOL_PANEL.value)//符号键盘
			{
				m_pPanelList[i] = new QSSymbolCtrl(this,m_pQSParam);
			}
			((QSPanelCtrl)m_pPanelList[i]).setPadding(0, 0);
			// The panel loads from the current offset with the remaining budget; keyboard padding
			// from the static mPaddingX and mPaddingY is applied after the load.
			nPanelLen = m_pPanelList[i].loadFromBuf(_byteBuf, nLenRead, nReadLen);
			((QSPanelCtrl)m_pPanelList[i]).setKeyboardPadding(mPaddingX, mPaddingY);
			nReadLen += nPanelLen;
			nLenRead -= nPanelLen;
			nCtrlLen += nPanelLen;
			
			QSPanelCtrl cPanel = ((QSPanelCtrl)m_pPanelList[i]);
			int nCount = cPanel.getChildCount( );
			QSCtrl ctrl = null;
			// Only direct children of each panel are scanned, and a control can be recorded both
			// by its commit string and by its name.
			for( int j=0; j<nCount; j++)
			{
				ctrl = cPanel.getChildByIndex(j);
				int index = ctrl.getNameStrId( );
				String strName = m_pQSParam.getPoolMgr().getStringPool().getStringPtr( index );
				if( strName != null && strName.equals("hw_panel") )
				{
					mHWCtrl = ctrl;
				}
				int nCommitIndex = ctrl.getCommitString(1);
				String strCommit = m_pQSParam.getPoolMgr().getStringPool().getStringPtr( nCommitIndex );
				//enter键
				if( ENTERBTNCOMMITSTR.equals(strCommit) )
				{
					enterBtn = ctrl;
				}
				//逗号键
				if(COMMACOMMITSTR.equals(strCommit) )
				{
					mCommaBtn = ctrl;
				}
				if( SPACECOMMITSTR.equals(strCommit))
				{
					mSpaceBtn = ctrl;
				}
				if( SPLITCOMMITSTR.equals(strCommit))
				{
					mSplitBtn = ctrl;
				}
				if( TOFULLSCREEN.equals(strCommit))
				{
					toFullHWBtn = ctrl;
				}
				if( TOHALFSCREEN.equals(strCommit) )
				{
					toHalfHWBtn = ctrl;
				}
				if( NUMSIGNDASH.equals(strCommit) )
				{
					dashBtn = ctrl;
				}
				//QWERTY键盘 A~Z的按钮加入List中
				if(strCommit != null && strCommit.length() == 1)
				{
					// Only a single lowercase letter qualifies; uppercase or longer commit strings
					// are not added.
					if(strCommit.charAt(0) >= 'a' && strCommit.charAt(0) <= 'z')
					{
						mMainBtnCtrlList.add(ctrl);
					}
				}
				// Each listed name also sets the starting visibility of its control: the upper,
				// initial-cap, unselect, expand, navigation, s_abc and split-switch keys start
				// hidden.
				if (strName != null)
				{
					if (ENG_AB.equals(strName))
					{
						engABBtn = ctrl;
						engABBtn.setShow(true);
					}
					else if (ENG_WORD.equals(strName))
					{
						engWORDBtn = ctrl;
						engWORDBtn.setShow(false);
					}
					else if (UPPER_BTN_ID_NEW.equals(strName))
					{
						upperBtn = ctrl;
						upperBtn.setShow(false);
					}
					else if(LOWER_BTN_ID_NEW.equals(strName))
					{
						lowerBtn = ctrl;
					}
					else if (INITIAL_BTN_ID_NEW.equals(strName))
					{
						initialBtn = ctrl;
						initialBtn.setShow(false);
					}
					else if (SELECT_BTN_ID.equals(strName))
					{
						selectBtn = ctrl;
					}
					else if (UNSELECT_BTN_ID.equals(strName))
					{
						unSelectBtn = ctrl;
						unSelectBtn.setShow(false);
					}
					else if (EXPENDWORD_BTN_ID.equals(strName))
					{
						expendWordBtn = ctrl;
						expendWordBtn.setShow(false);
					}
					else if (EXPENDPHRASE_BTN_ID.equals(strName))
					{
						expendPhraseBtn = ctrl;
						expendPhraseBtn.setShow(false);
					}
					else if (NAVIGATION_BTN_ID.equals(strName))
					{
						navigationBtn = ctrl;
						navigationBtn.setShow(false);
					}
					else if (SWITCH_ENGLISH_BTN_ID.equals(strName))
					{
						mSwitchEnglishCtrl = ctrl;
						mSwitchEnglishCtrl.setShow(true);
					}else if (SWITCH_DIGIT_BTN_ID.equals(strName))
					{
						mSwitchDigitCtrl = ctrl;
						mSwitchDigitCtrl.setShow(true);
					}else if (SWITCH_SPLIT_BTN_ID.equals(strName))
					{
						mSwitchSplitCtrl = ctrl;
						mSwitchSplitCtrl.setShow(false);//默认不显示单引号
					}
					else
					{
						// Remaining names need more than five characters and an s_ prefix, and the
						// third character picks the group. Example: s_input_x goes to the idle
						// list, s_edit_x to the edit list and s_other_x to the association list,
						// while s_ab is skipped.
						if (strName.length() <= 5)
							continue;

						if (!strName.subSequence(0, 2).equals("s_"))
							continue;
						char charName = strName.charAt(2);
						switch (charName)
						{
							case 'i' :
								mIdelStateCtrlList.add(ctrl);
								break;
							case 'e' : 
								mEditStateCtrlList.add(ctrl);
								break;
							default:
								mAssnStateCtrlList.add(ctrl);
								break;
						}
					}
				}
			}
		}
		
		// Runs after all panels are scanned, since it relies on the key fields filled above.
		updateButton( );

		return nCtrlLen;
	}
	
	/**
	 * Returns the index of the first panel whose screen rect, widened by AddX pixels left and
	 * right but not vertically, contains the point with inclusive bounds. Example: a panel at x 0
	 * with width 100 accepts x from -5 to 105, and where widened neighbours overlap the lower
	 * index is returned. A null point or no panels give -1.
	 */
	public int pointInPanel(QSPoint _pPoint)
	{
		if(_pPoint == null || m_stData == null || m_pPanelList == null)
			return -1;
		
		FloatRect ctrlQSRect = null;
		float AddX = 5;
		for(int i = 0; i < m_stData.nPanelTotal; i++)
		{
			// 横向两侧各放宽AddX像素
			ctrlQSRect = m_pPanelList[i].getScreenRect();
			if(ctrlQSRect != null)
			{								
				if(_pPoint.x >= ctrlQSRect.x - AddX && 
						_pPoint.x <= ctrlQSRect.x + ctrlQSRect.width + AddX &&
						_pPoint.y >= ctrlQSRect.y &&
						_pPoint.y <= ctrlQSRect.y + ctrlQSRect.height)
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Factors are absolute, and the applied scale is their ratio to the last stored ones. Example:
	 * going from 1.0 to 1.5 scales by 1.5; a later call with 1.5 again gives a ratio of 1.0 and
	 * returns early. Changes under 0.01 on both axes are ignored and do not update the stored
	 * factors.
	 */
	public void resize(float _fAbsFactorX, float _fAbsFactorY)
	{
		float fFactorX = _fAbsFactorX / mAbsFactorX;
		float fFactorY = _fAbsFactorY / mAbsFactorY;
		
		if(Math.abs(fFactorX - 1.0f) < 0.01 && Math.abs(fFactorY - 1.0f) < 0.01 )
		{
			return;
		}
		
		mAbsFactorX = _fAbsFactorX;
		mAbsFactorY = _fAbsFactorY;
		resizeRect(m_stData.rect,fFactorX,fFactorY);
		
		// The setters also update the static current size.
		setKeyboardHeight(m_stData.rect.height);
		setKeyboardWidth(m_stData.rect.width);
		
		for (int i = 0;i < m_stData.nPanelTotal;i++)
			m_pPanelList[i].resize(fFactorX,fFactorY);
		
		if (m_pQSCanvas != null)
			m_pQSCanvas.strokeRect(m_stData.rect);
	}
	
	
	/**
	 * Casts truncate toward zero; right and bottom come from the summed float edge, not from the
	 * truncated left plus width.
	 */
	protected void setChildRect(FloatRect _pRect)
	{
		pChildRect.left = (int) _pRect.x;
		pChildRect.top = (int) _pRect.y;
		pChildRect.right = (int) (_pRect.x + _pRect.width);
		pChildRect.bottom = (int)(_pRect.y + _pRect.height);
	}
	
	/**
	 * Width and height are right minus left, so an intersection from intersectRect carries over
	 * unchanged.
	 */
	protected void setDrawQSRect(Rect _pRect)
	{
		pDrawRect.x = _pRect.left;
		pDrawRect.y = _pRect.top;
		pDrawRect.width = _pRect.right - _pRect.left;
		pDrawRect.height = _pRect.bottom - _pRect.top;
	}
	
	/**
	 * 设置键盘高
	 * 
	 * @param _fKeyboardHeight
	 */
	public void setKeyboardHeight(float _fKeyboardHeight) 
	{
		// The static value is shared by all instances and holds whichever keyboard set it last.
		QSKeyboard.curKeyboardHeight = _fKeyboardHeight;
		keyboardHeight = _fKeyboardHeight;
	}

	/**
	 * 设置键盘宽
	 * 
	 * @param _fKeyboardWidth
	 */
	public void setKeyboardWidth(float _fKeyboardWidth)
	{
		QSKeyboard.curKeyboardWidth = _fKeyboardWidth;
		keyboardWidth = _fKeyboardWidth;
	}
	
	public void setMethodId(int _nMethodId)
	{
		// Ignored after terminate, when the data object is gone.
		if (m_stData != null)
		{
			m_stData.nMethodId = _nMethodId;
		}
	}

	protected void setParentRect(FloatRect _pRect)
	{
		pParentRect.left = (int) _pRect.x;
		pParentRect.top = (int) _pRect.y;
		pParentRect.right = (int) (_pRect.x + _pRect.width);
		pParentRect.bottom = (int)(_pRect.y + _pRect.height);
	}
	/**
	 * 更新当前按键上下档
	 */
	private void UpdateChildCtrlWithShiftState(QSCtrl _pCtrl)
	{
		// Recurses through panels, and only dual buttons change. Case bits 128 and 32 both
		// upper-case the left text and any other value lower-cases it, using the default-locale
		// toUpperCase and toLowerCase.
		if (_pCtrl == null)
			return;
		
		if (_pCtrl instanceof QSPanelCtrl)
		{
			List ctrlList = ((QSPanelCtrl)(_pCtrl)).getAllChildCtrl();
			for (int i = 0 ;i < ctrlList.size() ;i ++)
			{
				UpdateChildCtrlWithShiftState((QSCtrl) (ctrlList.get(i)));
			}
		}
		else if (_pCtrl instanceof QSDualButtonCtrl)
		{
			QSDualButtonCtrl pDualCtrl = (QSDualButtonCtrl) _pCtrl;
			String strKey = pDualCtrl.getLeftText();
			if ((mEngineState & 0xf0) == 128)
				pDualCtrl.setLeftText(strKey.toUpperCase());
			else if ((mEngineState & 0xf0) == 32)
				pDualCtrl.setLeftText(strKey.toUpperCase());
			else
				pDualCtrl.setLeftText(strKey.toLowerCase());
		}
	}
	
	/**
	 * The three group setters only toggle visibility; the redraw comes from the canvas restore in
	 * message 501.
	 */
	private void SetIdelStateButtonShow(boolean _bVisibility )
	{
		for(int i = 0;i < mIdelStateCtrlList.size();i++)
			((QSCtrl)mIdelStateCtrlList.get(i)).setShow(_bVisibility);
	}
	
	private void SetAssnStateButtonShow(boolean _bVisibility)
	{
		for(int i = 0;i < mAssnStateCtrlList.size();i++)
			((QSCtrl)mAssnStateCtrlList.get(i)).setShow(_bVisibility );
	}
	
	private void SetEditStateButtonShow(boolean _bVisibility )
	{
		for(int i = 0;i < mEditStateCtrlList.size();i++)
			((QSCtrl)mEditStateCtrlList.get(i)).setShow(_bVisibility);
	}
	
	/**
	 * 根据编辑状态切换数字键与分词键的显示
	 * @param _nFlag
	 */
    private void processSplitKeyState( int _nFlag )
    {
    	// Affects only keyboards with category bit 2. Like the block in message 501, it rewrites
    	// the low nibble from the flag, even to zero.
    	if( (getCategory( ) & 2) == 0 )
    		return;
    	mEngineState &= ~0xF;
    	mEngineState |= (_nFlag & 0xf);
    	switch(mEngineState & 0xF)
		{
    	// Idle and nibble 4 show the digit switch, but only for methods 2 and 31.
    	case 1:
		case 4:
			if( getMethodId() != 2 && getMethodId() != 31)
			{
				break;
			}
			showDigitCtrl( );
			break;
		// Edit: method 31 always switches to the split key. Method 2 with the split setting on
		// switches only while the digit switch is shown, so an already shown split key stays; with
		// the setting off it shows the digit switch.
		case 2:
			if(getMethodId() == 31)
			{
				showSplitCtrl( );
			}
			else if( getMethodId() == 2)
			{
				if( mConfigSetting.getKeySplitCheck() )
				{
					//在划分字开关打开期间切换
					if( mSwitchDigitCtrl != null && mSwitchDigitCtrl.getShow( ) )
					{
						showSplitCtrl( );
					}
				}
				else
				{
					showDigitCtrl( );
				}
			}
			break;
		default:
			break;
		}
        
        m_pQSCanvas.restore( );
    }
    
    /**
     * Digit and split switches are mutually exclusive: one is shown and enabled, the other hidden
     * and disabled.
     */
    private void showDigitCtrl( )
    {
		if( mSwitchDigitCtrl != null)
		{
			mSwitchDigitCtrl.setShow(true);
			mSwitchDigitCtrl.setEnable(true);
		}
		if( mSwitchSplitCtrl != null )
		{
			mSwitchSplitCtrl.setShow(false);
			mSwitchSplitCtrl.setEnable(false);
		}
    }
    
	private void showSplitCtrl( )
    {
		if( mSwitchDigitCtrl != null)
		{
			mSwitchDigitCtrl.setShow(false);
			mSwitchDigitCtrl.setEnable(false);
		}
		if( mSwitchSplitCtrl != null )
		{
			mSwitchSplitCtrl.setShow(true);
			mSwitchSplitCtrl.setEnable(true);
		}
    }
	/**
	 * Terminates the panels, clears the key lists and drops both the panel array and the data; the
	 * single-key fields stay set.
	 */
	@Override
	public void terminate()
	{
		for(int i = 0;i < m_stData.nPanelTotal;i++)
			m_pPanelList[i].terminate();
		mMainBtnCtrlList.clear( );
		mAssnStateCtrlList.clear( );
		mEditStateCtrlList.clear( );
		mIdelStateCtrlList.clear( );
		
		m_pPanelList = null;
		m_stData = null;
	}
	
    public void updateButton( )
    {
    	// After the method-12 dash relabel, method 30 starts with the full-width key shown and
    	// method 34 with the half-width key; other methods leave both as loaded.
    	updateNumKeyboardButton();
    	// 全角半角
    	if( getMethodId() == 30 )
    	{
        	if( toFullHWBtn != null )
        	{
        		toFullHWBtn.setShow(true);
        	}
        	if( toHalfHWBtn != null )
        	{
        		toHalfHWBtn.setShow(false);
        	}
    	}
    	else if( getMethodId() == 34 )
    	{
        	if( toFullHWBtn != null )
        	{
        		toFullHWBtn.setShow(false);
        	}
        	if( toHalfHWBtn != null )
        	{
        		toHalfHWBtn.setShow(true);
        	}
    	}
    	//enter按钮
    	if( enterBtn != null )
    	{
    		// Assumes the Enter control is a QSSingleButtonCtrl. Each label is registered with
    		// TextCorrectUtil together with its pooled string index and a font index: the first at
    		// the original height, two-character labels at 8/9 of it and three-character labels at
    		// 6.2/9. Example: height 36 gives 32 and 24.8.
    		IQSFont font = ((QSSingleButtonCtrl)enterBtn).getQSFont();
    		if( font != null)
			{
    			IQSFont tempQSFont = null;
    			
    			tempQSFont = font.clone();
    			
    			// 准备Enter键的前往，搜索，发送，完成，下一项以及上一项的字型
    			String strContent = null;
    			int strContentIndex = -1;
    			float tmpWidth = 0;
    			
    			strContent = String.valueOf('\uE002');
    			strContentIndex = m_pQSParam.getPoolMgr( ).getStringPool( ).addString( strContent );
				int nFontIndex = m_pQSParam.getPoolMgr( ).getFontPool( ).addFont(tempQSFont);
				TextCorrectUtil.addTextEnter(strContent, strContentIndex, nFontIndex);
				
				strContent = "\u524D\u5F80";//"前往"
				strContentIndex = m_pQSParam.getPoolMgr( ).getStringPool( ).addString( strContent );
				
				tmpWidth = font.getHeight() * 8.0f / 9.0f;
				
				tempQSFont.setHeight(tmpWidth);
				
				//设置文字大小
				nFontIndex = m_pQSParam.getPoolMgr( ).getFontPool( ).addFont(tempQSFont); 
				
				TextCorrectUtil.addTextEnter(strContent, strContentIndex, nFontIndex);
				
				strContent = "\u641C\u7D22";//"搜索"
				strContentIndex = m_pQSParam.getPoolMgr( ).getStringPool( ).addString( strContent );
				
				TextCorrectUtil.addTextEnter(strContent, strContentIndex, nFontIndex);
				
				strContent = "\u53D1\u9001";//"发送"
						
				strContentIndex = m_pQSParam.getPoolMgr( ).getStringPool( ).addString( strContent );
						
				TextCorrectUtil.addTextEnter(strContent, strContentIndex, nFontIndex);
				
				strContent = "\u5B8C\u6210";//"完成"
						
				strContentIndex = m_pQSParam.getPoolMgr( ).getStringPool( ).addString( strContent );
						
				TextCorrectUtil.addTextEnter(strContent, strContentIndex, nFontIndex);
				
				tempQSFont = font.clone();
				
				strContent = "\u4E0B\u4E00\u9879";//"下一项"
				strContentIndex = m_pQSParam.getPoolMgr( ).getStringPool( ).addString( strContent );
				
				tmpWidth = font.getHeight() * 6.2f / 9.0f;
				
				tempQSFont.setHeight(tmpWidth);	
						
				nFontIndex = m_pQSParam.getPoolMgr( ).getFontPool( ).addFont(tempQSFont);//下一项与上一项的文字大小
				
				TextCorrectUtil.addTextEnter(strContent, strContentIndex, nFontIndex);
								
				strContent = "\u4E0A\u4E00\u9879";//"上一项"
						
				strContentIndex = m_pQSParam.getPoolMgr( ).getStringPool( ).addString( strContent );
				
				TextCorrectUtil.addTextEnter(strContent, strContentIndex, nFontIndex);
    		}
    	}
    	
    	//联想英文键盘按钮的显示初始化
    	if (engABBtn != null && engWORDBtn != null)
    	{
			// The starting English-key state follows the association setting: when it is enabled
			// s_abc is shown, otherwise s_character.
			if (mConfigSetting.getEnAssociation())
			{
				engABBtn.setShow(false);
				engWORDBtn.setShow(true);
			} else
			{
				engABBtn.setShow(true);
				engWORDBtn.setShow(false);
			}
    	}
    	
    	// When the skin has a navigation key, two keys are cloned from it into its parent panel: a
    	// symbol key and a clear key that commits \\key_clear. Both have their type-4096 commit
    	// string set to -1.
    	if(navigationBtn != null)
    	{
			{
	    		mSymbolBtn = new QSSingleButtonCtrl( this,m_pQSParam );
	    		QSSingleButtonCtrl.clone( (QSButtonCtrl)mSymbolBtn,(QSButtonCtrl)navigationBtn);
	    		QSSingleButtonCtrl ctrl = (QSSingleButtonCtrl)mSymbolBtn;
	    		String strContent = "\u2026";
				int strContentIndex = m_pQSParam.getPoolMgr( ).getStringPool().addString(strContent);
				ctrl.setTextId(strContentIndex);
				ctrl.setCommitString(strContentIndex, 1);
				ctrl.setCommitString(-1, 4096);
				
				mClearBtn = new QSSingleButtonCtrl( this,m_pQSParam );
				QSSingleButtonCtrl.clone( (QSButtonCtrl)mClearBtn,(QSButtonCtrl)navigationBtn);
				
				strContent = "\u6E05\u7A7A";
				strContentIndex = m_pQSParam.getPoolMgr( ).getStringPool().addString(strContent);
				ctrl = (QSSingleButtonCtrl)mClearBtn;
				ctrl.setTextId(strContentIndex);
				
				IQSFont qsFont = ctrl.getQSFont();
				if(qsFont != null )
				{
					IQSFont font = qsFont.clone();
					// The clear label font is 31/40 of the cloned font height; example: 40 becomes
					// 31.
					float fHeight = font.getHeight() * 31.0f / 40.0f;
					font.setHeight(fHeight);
					int fontIndex = this.m_pQSParam.getPoolMgr( ).getFontPool().addFont(font);
					ctrl.setFontId(fontIndex);
				}
				String s = "\\key_clear";
				int index = m_pQSParam.getPoolMgr( ).getStringPool().addString(s);
				ctrl.setCommitString(index, 1);
				ctrl.setCommitString(-1, 4096);
				
			
				QSCtrl panalCtrl = navigationBtn.getParent();
				
				mSymbolBtn.setUpdateCtrlList( m_pQSParam.getUpdateList() );
				mClearBtn.setUpdateCtrlList( m_pQSParam.getUpdateList() );
				// Added only when the parent is a QSPanelCtrl; otherwise the keys exist but belong
				// to no panel.
				if(panalCtrl instanceof QSPanelCtrl )
				{
					
					((QSPanelCtrl)panalCtrl).addCtrl(mSymbolBtn);
					((QSPanelCtrl)panalCtrl).addCtrl(mClearBtn);
				}
				
				// Starting visibility matches the idle case of message 501: clear hidden, and the
				// direction-key setting chooses navigation or symbol.
				mClearBtn.setShow( false );
				if(mConfigSetting.getDirectionKeyCheck())
				{
					mSymbolBtn.setShow(false);
					navigationBtn.setShow(true);
					
				}else
				{
					mSymbolBtn.setShow(true);
					navigationBtn.setShow(false);
				}
			}
    	}
    	
    }
    
    /**
     * Only for method 12 with a key committing a minus sign: that key's label and type-1 commit
     * string both become @, and its type-4096 commit string is set to -1.
     */
    private void updateNumKeyboardButton( )
    {
    	// 方法12下将减号键改为@
    	if(getMethodId() == 12 && 
    			 dashBtn != null )
    	{
    		QSSingleButtonCtrl dashbtn = (QSSingleButtonCtrl)dashBtn;
    		int nStringIndex = m_pQSParam.getPoolMgr().getStringPool().addString( "@");
    		dashbtn.setTextId( nStringIndex );
    		dashbtn.setCommitString(nStringIndex, 1);
    		dashbtn.setCommitString(-1, 4096);
    	}
    }
}
