/*
 * Runs a paged symbol panel for the input method: it binds child controls, fills a grid one group
 * of symbols at a time and turns taps into calls on the parent. load calls cancelPress, which
 * finds the grid, toolbar, page buttons and lock buttons. getSubPanels then sends one tab region
 * per group to the toolbar, and pickBounds fills the grid for groupIndex from item 0. showNextPage
 * and showPrevPage refill the grid from the indices kept in pageStarts, and the atStart/atEnd
 * flags drive which page buttons are enabled. handleCallback commits grid items (ids from 30000),
 * switches groups, pages and toggles the lock buttons, and passes everything else to PanelCtrl.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.controller.ImeController;
import com.tencent.qqpinyin.controller.KeyMapping;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.data.api.LayerNode;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;
import com.tencent.qqpinyin.skin.interfaces.PreferenceStore;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.InputEditorHelper;

import java.util.ArrayList;
import java.util.List;

public class SymbolPanelCtrl extends PanelCtrl {

	/**
	 * Lowercased once when the class loads. The page keys are compared with equals, so the store
	 * names must already be lowercase to match; the lock keys are compared ignoring case.
	 */
	public static final String PAGE_UP_KEY = "btn_expendCand_pageup".toLowerCase();
	public static final String PAGE_DOWN_KEY = "btn_expend_pagedown".toLowerCase();
	public static final String LOCK_KB_KEY = "s_lockKb".toLowerCase();
	public static final String UNLOCK_KB_KEY = "s_unlockKb".toLowerCase();
	
	/**
	 * Static, so every instance shares it and it survives a reload. It indexes the groups held by
	 * the skin drawer and picks which group pickBounds and the paging methods read.
	 */
	private static int groupIndex = 0;
	/**
	 * Stays -1 until a group with the emoji name is picked through code 1002, so the b63 pingback
	 * cannot fire before that.
	 */
	private static int emojiIndex = -1;
	/**
	 * Each entry is exactly two characters; isBracketPair matches a whole code against these
	 * entries.
	 */
	private static final String[] BRACKET_PAIRS = {
		"“”", "‘’", "（）", "［］", "｛｝", "《》", "〈〉", "〔〕", "『』", "「」", "【】", "〖〗", "()", "[]", "{}", "<>"
	};
	
	/**
	 * Equals 65248, the distance between the fullwidth forms block and ASCII: U+FF21 (65313) minus
	 * 65248 gives 65, 'A'.
	 */
	static int FULLWIDTH_OFFSET = 65280 - 32;
	
 	/**
 	 * All of these are set by cancelPress and stay null when the skin has no matching child, hence
 	 * the null checks before each use.
 	 */
 	protected SkinCtrlView pageUpBtn; 	
 	protected SkinCtrlView pageDownBtn;
 	protected SkinCtrlView lockBtn;
 	protected SkinCtrlView unlockBtn;
 	protected GridCtrl gridCtrl;
 	protected CandidateToolbarCtrl toolbar;
 	/**
 	 * Item indices where a fill stopped: the first item that did not fit, or the last index of the
 	 * group when the fill reached it. showNextPage resumes from the last entry and showPrevPage
 	 * drops entries to step back.
 	 */
 	protected List<Integer> pageStarts = new ArrayList<Integer>();
 	private final String BACKSPACE_KEY = "\\key_backspace";
 	/**
 	 * Highest item index whose text id was read from the key-value store; showNextPage gives items
 	 * at or below it the id 30000 plus their index instead.
 	 */
 	private int lastIndex = 0;
	protected boolean atStart = true;
	protected boolean atEnd = true;
 	
 
 	public SymbolPanelCtrl(IQSCtrl parentCtrl, SkinComponents skinComp){
 		super(parentCtrl, skinComp);
 		ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_SYMBOL_PANEL.value;
 	}
 	
 	@Override
	public void load(LayerNode node) {
		// cancelPress has to run after the parent has loaded the children, because it looks them
		// up by name and index; its result is ignored here.
		super.load(node);
		cancelPress();
	} 
 	
	public GridCtrl getGridCtrl() {
		return gridCtrl;
	}
	
	public CandidateToolbarCtrl getToolbarCtrl() {
		return toolbar;
	}
	
	@Override
	public void layout() {
		  super.layout();
	}
	      
	@Override
	public int handleEvent(int e, int x, int y, Object obj) {
		return super.handleEvent(e, x, y, obj);
	}
	
	/**
	 * Returns the paired-bracket string when InputEditorHelper knows one for code, otherwise code
	 * unchanged.
	 */
	public String translate(String code) {
		if (InputEditorHelper.getPairedBracket(code) != null) {
			return InputEditorHelper.getPairedBracket(code);
		}
		return code;
	}      
	                
	@Override
	public int handleCallback(int e, Object x, Object y) {
		switch (e) {
			// Codes -3 and -2 show the lock button and hide the unlock one, then refresh hit areas
			// and redraw; -1 does the opposite without a refresh.
			case -3:
			case -2:
				if (lockBtn != null) {
					lockBtn.setShown(true);
				}
				if (unlockBtn != null) {
					unlockBtn.setShown(false);
				}
				hitTest((FloatRect) null);
				canvas.restore();
				return 1;
			case -1:
				if (lockBtn != null) {
					lockBtn.setShown(false);
				}
				if (unlockBtn != null) {
					unlockBtn.setShown(true);
				}
				return 1;
			case 1000: {
				// The state value is a key-value store index that names the key; only a
				// non-backspace key plays feedback here.
				int stateIndex = ((IQSCtrl) x).getStateValue(1);
				String state = host.getComponentRegistry().getKeyValueStore().getStringAt(stateIndex);
				if(!BACKSPACE_KEY.equals(state))
				{
					host.getInputClient().playKeyFeedback(false, null, 5);
				}
			}
			// fall through: only backspace is passed on to the parent
			case 1001:
			case 1016: {
				int stateIndex = ((IQSCtrl) x).getStateValue(1);
				String state = host.getComponentRegistry().getKeyValueStore().getStringAt(stateIndex);
				if (BACKSPACE_KEY.equals(state)) {
					// Backspace goes on to PanelCtrl; every other key is consumed and returns 1.
					return super.handleCallback(e, x, y);
				}
				return 1;
			}
			case 1002: {
				IQSCtrl ctrl = (IQSCtrl) x;
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b47");   
				int itemKeyCode;
				// Single buttons give their key id and dual buttons their mode; any other control
				// gives 0, which takes the named-key path below.
				if(ctrl instanceof SingleButtonCtrl){
					itemKeyCode = (((SingleButtonCtrl)ctrl).getKeyId()); 
				} else if( ctrl instanceof DualButtonCtrl){
					itemKeyCode = (((DualButtonCtrl)ctrl).getMode()); 
				} else {
					itemKeyCode = 0;
				}
				// ids from 30000 up are grid items
				if( itemKeyCode >= 30000 ) {
					// An empty or missing item returns 0 without committing anything.
					String item = host.getComponentRegistry().getKeyValueStore().getStringAt(itemKeyCode);
					if (item == null || item.length() <= 0) {
						return 0;
					}
					String code = translate(item);
					if ( (host.getSkinDrawer() != null) && !TextUtils.isEmpty(item)) {
						// The raw item, not the translated code, is stored in the skin drawer's
						// value slot 1.
						host.getSkinDrawer().trySetValue(1, item);
					}
					boolean haveComposing = IMAdaptSogou.getInstance().haveComposingNative();
					// With keyType 14 a composition in progress is handled by 1019 then 1018
					// instead of committing; otherwise the code goes out through 1022.
					if (host.getThemeLoader().getCurrentStyle().keyType == 14) {
						if (haveComposing) {
							super.handleCallback(1019, Integer.valueOf(255), Integer.valueOf(0));
							super.handleCallback(1018, Integer.valueOf(255), Integer.valueOf(0));
						} else {
							super.handleCallback(1022, code, Integer.valueOf(0));
							if (SettingsManager.getInstance().isAtSignAssistEnabled()
									&& !host.getInputController().isInputLocked()) {
								// The @ assist fires only when @ was typed after some existing
								// text and the lock button is not shown.
								String rawcode = host.getInputController().getTextBeforeCursorOrEmpty(50);
								if ((rawcode != null)
										&& (rawcode.length() > 0)
										&& (item.equals("@"))
										&& (lockBtn == null || !lockBtn.isShown())) {
									super.handleCallback(5045, Integer.valueOf(0),
											Integer.valueOf(0));
								}
							}
						}
					} else {
						ImeController imeController = (ImeController) host.getMessageHandler();
						// In password fields the code is committed through toHalfWidthString, so a
						// fullwidth pair such as "（）" is sent as "()".
						if (imeController.isPasswordField()) {
							if (haveComposing) {
								super.handleCallback(1019, Integer.valueOf(255), Integer.valueOf(0));
								super.handleCallback(1018, Integer.valueOf(255), Integer.valueOf(0));
								host.getAnimator().getKeyboardView().invalidate();
							} else {
								super.handleCallback(1012, toHalfWidthString(code), Integer.valueOf(0));
							}
						} else {
							// An item with an emoji string is committed even while composing,
							// tagged "emoji_mix"; a plain symbol during composition takes the
							// 1019/1018 path instead.
							String emojiStringValue = host.getSkinDrawer().getStringValue(code);
							if (haveComposing && TextUtils.isEmpty(emojiStringValue)) {
								super.handleCallback(1019, Integer.valueOf(255), Integer.valueOf(0));
								super.handleCallback(1018, Integer.valueOf(255), Integer.valueOf(0));
								host.getAnimator().getKeyboardView().invalidate();
							} else {
								if (haveComposing) {
									super.handleCallback(1012, code, "emoji_mix");
								} else {
									super.handleCallback(1012, code, "emoji");
								}
								// Sent through this class's own handleCallback, which has no case
								// for 6002 and so passes it to the parent.
								handleCallback(6002, code, "add");
								if (SettingsManager.getInstance().isAtSignAssistEnabled()
										&& !host.getInputController().isInputLocked()) {
									String rawcode = host.getInputController().getTextBeforeCursorOrEmpty(50);
									// Here the text before the cursor must be longer than one
									// character, unlike the keyType 14 branch, which accepts one.
									if ((rawcode != null)
											&& (rawcode.length() > 1)
											&& (item.equals("@"))
											&& (lockBtn == null || !lockBtn.isShown())) {
										super.handleCallback(5045,
												Integer.valueOf(0),
												Integer.valueOf(0));
									}
								}
							}
						}
						if (groupIndex == emojiIndex) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b63");
						}
					}
					// After a commit outside composition a bracket pair also sends 1013 with 37; a
					// shown unlock button adds 1013 with 57 in every case.
					if (!haveComposing) {
						super.handleCallback(6002, code, null);
						if (isBracketPair(code)) {
							super.handleCallback(1013, Integer.valueOf(37), Integer.valueOf(0));
						}
					}
					if (unlockBtn != null && unlockBtn.isShown()) {
						super.handleCallback(1013, Integer.valueOf(57), Integer.valueOf(0));
					}
					return 1;
				}
				// Non-grid keys are looked up by the name stored at their state index; the same
				// lookup is done twice, at 221 and 225.
				int stateIndex = ctrl.getStateValue(1);
				String state = host.getComponentRegistry().getKeyValueStore().getStringAt(stateIndex);
				if (BACKSPACE_KEY.equals(state)){
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b83"); 
				}
				String keyName = host.getComponentRegistry().getKeyValueStore().getStringAt(stateIndex);
				KeyMapping.ParseResult parseResult = host.getSkinLayout().findResource(keyName);
				int keyCode = parseResult.code;
				int keyType = parseResult.type;
				// Type 1 codes 34 and 33 scroll the animator a page and return. Codes 254 and 255
				// swap which lock button is shown but fall through to the group search below.
				if (1 == keyType) {
					if ((34 == keyCode) || (33 == keyCode)) {
						if (34 == keyCode) {
							host.getAnimator().scrollToNextPage(256);
						} else {
							host.getAnimator().scrollToPrePage(256);
						}
						hitTest((FloatRect) null);
						canvas.restore();
						return 1;
					}
					if (254 == keyCode) {
						if (lockBtn != null) {
							lockBtn.setShown(false);
						}
						if (unlockBtn != null) {
							unlockBtn.setShown(true);
						}
						// update keyboard area
						hitTest((FloatRect) null);
						canvas.restore();
					} else if (255 == keyCode) {
						if (lockBtn != null) {
							lockBtn.setShown(true);
						}
						if (unlockBtn != null) {
							unlockBtn.setShown(false);
						}
						// update keyboard area
						hitTest((FloatRect) null);
						canvas.restore();
					}
				} else if ((2 == keyType) && (3 == keyCode)){
					// Type 2 code 3 leaves the unlock button shown and the lock button hidden,
					// then forwards 1013 with 57.
					if (lockBtn != null && lockBtn.isShown()) {
						lockBtn.setShown(false);
					}
					if (unlockBtn != null && !unlockBtn.isShown()) {
						unlockBtn.setShown(true);
					}
					return super.handleCallback(1013, Integer.valueOf(57), Integer.valueOf(0));
				}
				if (state == null) {
					break;
				}
				// A key whose name matches a group switches to it: groupIndex changes, the toolbar
				// is told, and pickBounds refills from item 0. With no match, control breaks out
				// to PanelCtrl.
				int temp = host.getSkinDrawer().getCount();
				for (int i = 0; i < temp; i++) {
					if (state.equals(host.getSkinDrawer().getStringAt(i))) {
						groupIndex = i;
						if ("表情".equals(state)) {
							emojiIndex = i;
						}
						if (toolbar != null) {
							toolbar.handleCallback(1025, x, y);
						}
						host.getAnimator().setPageIndex(256);
						pickBounds();
						host.getAnimator().setSkinIndex(256);
						return 1;
					}
				}
				break;
			}
			case 1041:
				// enable page up btn
				if (pageUpBtn != null) pageUpBtn.setEnabled(true);
				// at end
				if (atEnd) {
					// disable page down btn
					if (pageDownBtn != null) pageDownBtn.setEnabled(false);
					hitTest((FloatRect) null);
					canvas.restore();
					return 1;
				}
				showNextPage();
				hitTest((FloatRect) null);
				canvas.restore();
				host.getAnimator().setSkinIndex(256);
				return 1;
			case 1042:
				// At the first page only the page-up button is disabled; nothing is refilled.
				if (atStart) {
					if (pageUpBtn != null) pageUpBtn.setEnabled(false);
					return 1;
				}
				showPrevPage();
				hitTest((FloatRect) null);
				canvas.restore();
				return 1;
			case 1043:
				// Codes 1043 to 1045 only set the two page buttons, ending at the last page, at
				// the first page, or in between, and then refresh the hit areas.
				if (pageDownBtn != null) pageDownBtn.setEnabled(false);
				if (pageUpBtn != null) pageUpBtn.setEnabled(true);
				// update the keyboard area
				hitTest((FloatRect) null);
				canvas.restore();
				return 1;
			case 1044:
				if (pageUpBtn != null) pageUpBtn.setEnabled(false);
				if (pageDownBtn != null) pageDownBtn.setEnabled(true);
				// update the keyboard area
				hitTest((FloatRect) null);
				canvas.restore();
				return 1;
			case 1045:
				if (pageUpBtn != null) pageUpBtn.setEnabled(true);
				if (pageDownBtn != null) pageDownBtn.setEnabled(true);
				// update the keyboard area
				hitTest((FloatRect) null);
				canvas.restore();
				return 1;
			case 5000: {
				if(toolbar != null) {
					toolbar.handleCallback(1037, Integer.valueOf(0), Integer.valueOf(0));
				}
				// Tabs are rebuilt before the group is chosen. groupIndex falls back to 0 when x
				// is not a String or names no group.
				getSubPanels();
				groupIndex = 0;  // move to default
				if (x != null && x instanceof String) {
					int temp = host.getSkinDrawer().getCount();
					for (int i = 0; i < temp; i++) {
						if (((String) x).equals(host.getSkinDrawer().getStringAt(i))) {
							groupIndex = i;
							break;
						}
					}
				} else {
					if(toolbar != null) {
						toolbar.handleCallback(1037, Integer.valueOf(0), Integer.valueOf(0));
					}
				}
				pickBounds();
				if (toolbar != null) {
					toolbar.handleCallback(1025, x, Integer.valueOf(0));
				}
				return 1;
			}
			case 5001: {
				// x must be an Integer key-value store index that names a group; if no group has
				// that name, groupIndex stays as it was.
				if(x == null || !(x instanceof Integer)) return 1;
				String state1 = host.getComponentRegistry().getKeyValueStore().getStringAt(((Integer) x).intValue());
				int temp = host.getSkinDrawer().getCount();
				for (int i = 0; i < temp; i++) {
					if (state1.equals(host.getSkinDrawer().getStringAt(i))) {
						groupIndex = i;
						break;
					}
				}
				pickBounds();
				if (toolbar != null) {
					toolbar.handleCallback(1025, null, Integer.valueOf(0));
				}
				return 1;
			}
			default:
					break;
		}
		return super.handleCallback(e, x, y);
 	}
	
	/**
	 * Maps '。' and '，' to ASCII and shifts U+FF00 to U+FF5E down by FULLWIDTH_OFFSET. For example,
	 * '（' (65288) becomes 40, '('; other characters are returned unchanged.
	 */
	public static char toHalfWidth(char c) {
		if (c == '。') return '.';
		if (c == '，') return ',';
		if (c > 65279 && c < 65375) {
			return (char) (c - FULLWIDTH_OFFSET);
		}
		return c;
	}
	
	private String toHalfWidthString(String code) {
		// Only codes of one or two characters are converted; empty or longer codes are returned as
		// they are.
		if (TextUtils.isEmpty(code) || (code.length() > 2)) return code;
		
		if (code.length() == 1) {
			return new StringBuilder().append(toHalfWidth(code.charAt(0))).toString();
		} else {
			return new StringBuilder().append(toHalfWidth(code.charAt(0))).append(toHalfWidth(code.charAt(1))).toString();
		}
	}
 	
 	/**
 	 * Binds the children rather than cancelling anything: gridCtrl is set only when the
 	 * "symbol_grid" child has the dual-grid index. It returns false only when getSubPanels finds
 	 * no skin drawer.
 	 */
 	protected boolean cancelPress() {
		 int clen = getCtrlCount();

		IQSCtrl ctrl = findChildByName("symbol_grid");
		if (ctrl.getIndex() == IQSCtrl.QSCtrlType.QS_CTRL_DUALGRID.value) {
			gridCtrl = (DualGridCtrl) ctrl;
			gridCtrl.setHandler((ControlCallback) this);
			gridCtrl.setLayoutMode(4); 
		}
		 for (int i = 0; i < clen; i++) {
			 ctrl = getCtrl(i);
			 if (ctrl == null) {
				 continue;
			 }
			 if(ctrl.getIndex() == IQSCtrl.QSCtrlType.QS_CTRL_TOOLBAR.value) {
				 toolbar = (CandidateToolbarCtrl) ctrl;
			 }
			 
			 ctrl.setHandler(this);
			 // The child's getColumnCount value is used as the key-value store index of its name,
			 // which decides which button field it fills.
			 int state = ctrl.getColumnCount();
			 String name = host.getComponentRegistry().getKeyValueStore().getStringAt(state);
			 if ( name != null){
				 if(PAGE_UP_KEY.equals(name)) {
					 pageUpBtn = (SkinCtrlView) ctrl;
				 } else if(PAGE_DOWN_KEY.equals(name)) {
					 pageDownBtn = (SkinCtrlView) ctrl;
				 } else if ("symbol_btn_lock_id".equals(name)) {
					 lockBtn = (SkinCtrlView) ctrl;
					 // Both naming schemes start with the lock button hidden and the unlock button
					 // shown.
					 lockBtn.setShown(false);
				 } else if ("symbol_btn_unlock_id".equals(name)) {
					 unlockBtn = (SkinCtrlView) ctrl;
					 unlockBtn.setShown(true);
				 } else if (LOCK_KB_KEY.equalsIgnoreCase(name)) {
					 lockBtn = (SkinCtrlView) ctrl;
					 lockBtn.setShown(false);
				 } else if (UNLOCK_KB_KEY.equalsIgnoreCase(name)) {
					 unlockBtn = (SkinCtrlView) ctrl;
					 unlockBtn.setShown(true);
				 }
			 }
		 }

		if (getSubPanels()) {
			pickBounds();
		} else {
			return false;
		}
		// Runs only after a successful setup and hides the page-cycle key whenever it exists.
		ctrl = findChild("\\key_pagecycle", 1);
		if(ctrl != null) ctrl.setShown(false);
		return true;
	}
 	
 	/**
 	 * Groups whose int value is 0 get no tab. Each remaining group becomes a one-cell region of
 	 * type 3, whose text id is read from the store under the group name, and is sent to the
 	 * toolbar with 1035. A final 1023 follows, and the method returns true whenever a skin drawer
 	 * exists.
 	 */
 	protected boolean getSubPanels() {
 		 PreferenceStore ps = host.getSkinDrawer();
 		 if (ps == null) return false;
 		 int tabs = ps.getCount();
 		 KeyValueStore kvs = host.getComponentRegistry().getKeyValueStore();
 		 for (int i = 0; i < tabs; i++) {
 			AbstractCtrl.Region2 rgn = new AbstractCtrl.Region2();
 			int k = ps.getIntValue(i);
 			if (k == 0) {
 				continue;
 			}
 			k = kvs.getInt(ps.getStringAt(i));
  			rgn.textId = k;
  			rgn.iconId = -1;
  			rgn.cellCount = 1;
  			rgn.cells = new AbstractCtrl.Cell[rgn.cellCount];
  			for (int j = 0; j < rgn.cellCount; j++) {
  				rgn.cells[j] = new AbstractCtrl.Cell();
  			}
  			rgn.cells[0].type = 3;
  			rgn.cells[0].value = k;
  			if (toolbar != null) {
  				toolbar.handleEvent(0, 1035, 0, rgn);
  			}
 		 }
 		 if (toolbar != null) {
 			 toolbar.handleEvent(0, 1023, 0, Integer.valueOf(0));
 		 }
 		 return true;
 	}
 	      
    /**
     * A group with no items returns false and leaves the flags, buttons and pageStarts as they
     * were. Otherwise both page buttons are disabled, pageStarts is cleared, the grid is emptied
     * with 1021, and key 4 is removed from the store before the grid is filled again.
     */
    public boolean pickBounds() {
    	PreferenceStore ps = host.getSkinDrawer();
    	int gsize = ps.getIntAt(groupIndex);
    	if (gsize == 0) {
    		return false;
    	}
    	atStart = true;
    	atEnd = true;
    	if (pageUpBtn != null) {
    		pageUpBtn.setEnabled(false);
    	}
		if (pageDownBtn != null) {
			pageDownBtn.setEnabled(false);
		}
    	String groupName = ps.getStringAt(groupIndex);
    	lastIndex = 0;  
    	pageStarts.clear(); 
    	gridCtrl.handleEvent(0, 1021, 0, null);
    	
    	host.getComponentRegistry().getKeyValueStore().remove(4);
		KeyValueStore kvs = host.getComponentRegistry().getKeyValueStore();
		String side = null;
		int style = 4;

		for (int i = 0; i < gsize; i++) {
			AbstractCtrl.Region2 rgn = new AbstractCtrl.Region2();
			// Items with a zero value or no name are skipped and never placed in the grid.
			int emoji = ps.getIntValueOrDefault(groupIndex, i);
			if (emoji == 0) {
				continue;
			}
			side = ps.getStringAtOrDefault(groupIndex, i);
			if (side == null) {
				continue;
			}
			style = kvs.getIntOrDefault(side, 4);
			rgn.textId = style;
			rgn.iconId = -1;
			rgn.cellCount = 1;
			rgn.cells = new AbstractCtrl.Cell[rgn.cellCount];
			rgn.cells[0] = new AbstractCtrl.Cell();
			rgn.cells[0].type = 3;
			rgn.tip = getGroupItem(groupName, side);
			rgn.cells[0].value = style;
			// The grid returns 0 when the region does not fit; that item's index becomes the next
			// page start and lastIndex.
			int k = gridCtrl.handleEvent(0, 1020, 1, rgn);
			if (k == 0) {
				atEnd = false;
				pageStarts.add(i);
				lastIndex = i;  // 记录这一页的最后一个
				break;
			}
			// Reaching the last index records it as a start as well, so pageStarts is never empty
			// after a fill that reaches the end.
			if (i == gsize - 1) {
				atEnd = true;
				pageStarts.add(i);
			}
		}
		if (!atEnd) {
			// show next page for more content
			showNextPage();
			if (pageDownBtn != null) {
				pageDownBtn.setEnabled(true);
			}
		}
		gridCtrl.handleEvent(0, 1023, 0, Integer.valueOf(0));
		hitTest((FloatRect) null);
		canvas.restore();
		return true;
	}

    /**
     * Needs pageStarts to be non-empty, since it resumes at its last entry. Example with twelve
     * items per fill in a group of 30: pickBounds records 12, this call records 24, and the next
     * call places 24 to 29 and records 29, giving [12, 24, 29].
     */
    public boolean showNextPage(){
    	PreferenceStore ps = host.getSkinDrawer();
    	int gsize = ps.getIntAt(groupIndex);
    	if (gsize == 0) {
    		return false;
    	}
    	atStart = false;
    	// 取得本页开始序号, 取起始拾取序号
		int start = pageStarts.get(pageStarts.size() - 1);
    	gridCtrl.handleEvent(0, 1026, 3, Integer.valueOf( 3));  
		String groupName = ps.getStringAt(groupIndex);
		for (; start < gsize; start++) {
			AbstractCtrl.Region2 rgn = new AbstractCtrl.Region2();
			String side = ps.getStringAtOrDefault(groupIndex, start);
			int emoji;
			// Items already passed once reuse the id 30000 plus their index, which handleCallback
			// treats as a grid item; new items read their id from the store and advance lastIndex.
			if (start <= lastIndex) {
				emoji = 30000 + start;
			} else {
				lastIndex = start;
				if (side == null) {
					continue;
				} 
				emoji = host.getComponentRegistry().getKeyValueStore().getIntOrDefault(side, 4);
			}
			rgn.textId = emoji;
			rgn.iconId = -1;
			rgn.cellCount = 1;
			rgn.cells = new AbstractCtrl.Cell[rgn.cellCount];
			rgn.cells[0] = new AbstractCtrl.Cell();
			rgn.cells[0].type = 3;
			rgn.cells[0].value = emoji;
			rgn.tip =  getGroupItem(groupName, side);
			int k = gridCtrl.handleEvent(0, 1020, 1, rgn);
			// 已经放不下, 下一页起始位置
			if (k == 0) {
				atEnd = false;
				pageStarts.add(start);
				break;
			}
			if (start == gsize - 1) {
				atEnd = true;
				pageStarts.add(start);
			}
		}
		// 已经在最后一页
		if (atEnd) {
			// 1033 is sent to the grid only when the fill reached the last item.
			gridCtrl.handleEvent(0, 1033, 3, Integer.valueOf(0));  
		}
		gridCtrl.handleEvent(0, 1023, 0, Integer.valueOf(0));
		return true;
    }  
    
    /**
     * Steps back by dropping the two newest starts. From [12, 24, 29] it keeps [12], refills from
     * 12 and records 24, giving [12, 24]; with two or fewer entries it clears the list and refills
     * from item 0.
     */
    public boolean showPrevPage(){
    	PreferenceStore ps = host.getSkinDrawer();
    	int gsize = ps.getIntAt(groupIndex);
    	if (gsize == 0) {
    		return false;
    	}
    	// update status
		atEnd = false;
		if (pageUpBtn != null) {
			pageUpBtn.setEnabled(true);
		}
     	gridCtrl.handleEvent(0, 1021, 0, null);
		atStart = true;
		// disable page up button
		if (pageUpBtn != null) pageUpBtn.setEnabled(false);
		int start = 0;
		String side = null;
		int emoji = 0;
		if (pageStarts.size() > 2) {
			// drop the starts of the current and the next page
			pageStarts.remove(pageStarts.size() - 1);
			pageStarts.remove(pageStarts.size() - 1 );
			// back by a page
			start = pageStarts.get(pageStarts.size() - 1);
			atStart = false;
			// update up button
			if (pageUpBtn != null) {
				pageUpBtn.setEnabled(true);
			}
		} else {
			pageStarts.clear();
		}        
 		
		// 开始填充grid
		String groupName = ps.getStringAt(groupIndex);
		for (; start < gsize; start++) {
			AbstractCtrl.Region2 rgn = new AbstractCtrl.Region2();
			side = ps.getStringAtOrDefault(groupIndex, start);
			// Every item is given the id 30000 plus its index here, whether or not it has a name.
			emoji = 30000 + start;
			rgn.textId = emoji;
			rgn.iconId = -1;
			rgn.cellCount = 1;
			rgn.cells = new AbstractCtrl.Cell[rgn.cellCount];
			rgn.cells[0] = new AbstractCtrl.Cell();
			rgn.cells[0].type = 3;
			rgn.cells[0].value = emoji;
			rgn.tip =  getGroupItem(groupName, side);
			int k = gridCtrl.handleEvent(0, 1020, 1, rgn);    			
			// Items that fit keep the loop going. The first item that does not fit is recorded as
			// the next page start and enables page down.
			if (k != 0) {
				if (start == gsize - 1) {
					atEnd = true;
					pageStarts.add(start);
				}
				continue;
			}
			atEnd = false;
			if (pageDownBtn != null) {
				pageDownBtn.setEnabled(true);
			}
			pageStarts.add(start);
			break;
		}
		gridCtrl.handleEvent(0, 1023, 0, Integer.valueOf(0));
		return true;
    }
    
    
    /**
     * Returns true only for a code of exactly two characters that equals one of the BRACKET_PAIRS
     * entries.
     */
    private boolean isBracketPair(String code) {
    	if ((code == null) || (code.length() != 2)) {
    		return false;
    	}
    	for (String brackets : BRACKET_PAIRS) {
    		if (code.equals(brackets)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Only the three named groups get a tip, looked up in the skin drawer by the item's name; any
     * other group, or a missing name or drawer, gives the empty string.
     */
    private String getGroupItem(String groupName, String resName) {
    	if (host == null || host.getSkinDrawer() == null) return "";
    	if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(resName)) {
    		return "";
    	}
    	if ( "最近".equals(groupName)	//最近 
    			 || "常用".equals(groupName)	//常用
    			 || "注音".equals(groupName)	//注音
    		) {
    		return host.getSkinDrawer().getStringOrDefault(resName);
    	}
    	return "";
    }
    
}
