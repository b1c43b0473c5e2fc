package com.tencent.qqpinyin.input;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.eggs.EasterEggManager;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.GridPanel;
import com.tencent.qqpinyin.skin.ctrl.MultiButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.NumberGridCtrl;
import com.tencent.qqpinyin.skin.event.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.CandidateCache;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputContext;
import com.tencent.qqpinyin.skin.interfaces.InputSink;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinLayout;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.toolboard.BoardManager;
import com.tencent.qqpinyin.util.InputEditorUtil;
import com.tencent.qqpinyin.voice.VoiceInputController;
import java.util.Stack;

public final class InputController implements CtrlListener {
	boolean singleWordMode;
	SkinHost skinContext;
	private CandidateCache skinConfig;
	private SkinLayout candidateView;
	private InputContext skinCallback;
	private InputSink inputState;
	private EditorInfo editorInfo;
	private IMAdaptSogou imAdapter;
	private int cursorPosition = 0;
	private boolean enabled2 = true;
	private boolean skipEngineSetup = false;
	AbstractPanel currentState;
	private Stack<AbstractPanel> stateStack = new Stack<AbstractPanel>();
	private CandidateController candidatePanel;
	private CandidateController secondaryCand;
	private CandidateController candViewSub;
	boolean candidateShown = false;
	NumberGridCtrl msgTarget;
	
	DelayTimer imeHelper;

	private int savedModeFlags;
	private int inputFlags;
	private int inputMode2;
	private boolean editorChanged;
	private boolean activeFlag;
	boolean keyboardFlag;
	AlertDialog dialog;
	private SettingsManager settings;
	private ImeSession imSession;

	/**
	 * Switches to the panel for mode and flags and returns true only when a slot was found for it.
	 * With no slot it turns English mode off, calls settings.hasPendingWrites(1) and returns
	 * false. With floating enabled, bits 16-19 of flags are forced to 1 first, so 0x20002 becomes
	 * 0x10002.
	 */
	private boolean switchInputMode(int mode, int flags) {
		SkinManager skinManager = SkinManager.getDefaultInstance();
		skinManager.applySkinSizes(mode, flags);
		
		//处理浮动键盘
		if(FloatingKeyboardController.isFloatingEnabled())
			flags = (flags & (~0xf0000)) | 0x10000;
		
		// hide balloon when switch to other input type
		if(skinContext.getBalloonView() != null) {
			if(skinContext.getBalloonView().isShowing()) {
				skinContext.getBalloonView().dismiss();
				candidateShown = false;
			}
		}
		
		EasterEggManager eggManager = EasterEggManager.getInstance();
		boolean requestFlag = false;
		if(currentState != null) {
			int sd = currentState.getMode();
			int df = currentState.getFlags();
			if(sd != -1) {
				if(mode!=sd) {
					requestFlag =  true;
				} else if(flags!=df) {
					requestFlag = true;
				}
			}
		}
		// The egg cycle advances only when the old panel has a known mode (not -1) and mode or
		// flags differ; any other call clears the forced state.
		if(requestFlag) {
			eggManager.advanceCycle();
			eggManager.setForced(true);
		}
		else{
			eggManager.setForced(false);
		}
		// The handwriting layer is reset when entering 12, 30 or 34, and when leaving 30 or 34.
		if (mode == 12 || mode == 30 ||mode == 34 || (currentState != null && (currentState.getMode() == 34 ||  currentState.getMode() == 30))) {
			skinContext.getViewManager().resetHandwritingLayer();
		}

		// 单字输入
		if ((inputFlags & 1) != 0)
			singleWordMode = false;

		boolean isT9SymbolKey = false;
		boolean result = false;

		// Read before currentState is replaced; it decides the updateFlags call and the
		// exitSymbolMode call for the panel being left.
		if (currentState!=null&&currentState.getMode() == 12) {
			isT9SymbolKey = true;
		}

		// Keeps bits 4-7 of inputFlags, e.g. 0x1F3 gives 0xF0; used again when leaving mode 12.
		savedModeFlags = inputFlags & 0xf0;
		inputMode2 = mode;
		// Only the slot lookup uses the lowered value; the option and engine switches below still
		// use mode, so 34 keeps engine type 5.
		if ((inputMode2 == 34) && !SettingsManager.getInstance().isHwFullOpen())
			inputMode2 = 30;
		
		AbstractPanel slot = null;
		int keyboardType = toKeyboardType(mode);
		slot = inputState.getSlotAt(inputMode2, flags);
		// In landscape a missing mode 30 slot falls back to the mode 34 slot.
		if(null==slot && 30==inputMode2)
		{
			Configuration cfg = skinContext.getContext().getResources().getConfiguration();
			if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				slot = inputState.getSlotAt(34,flags);
			}
		}
		if (slot != null)
			initHandwrite(slot.getMode());
		if (keyboardType == 14) {
			int inputType = 0;
			if (editorInfo != null)
				inputType = editorInfo.inputType & 0x00000ff0;
			if ((flags & 2) != 0 && 
					(inputType == 16 
							|| inputType == 128 || inputType == 144) ) {
				if (slot != null)
					slot.setKeyboardType(keyboardType);
			} else {
				if (slot != null)
					slot.setKeyboardType(keyboardType);
			}
		}

		if (skinContext != null && skinContext.getSlotManager() != null)
			skinContext.getSlotManager().reset();

		// A null session sets imSession to null and skips option and engine setup, but the panel
		// switch still goes on.
		ImeSession session = skinCallback.createSession(keyboardType, flags);
		if (session != null) {
			IMOption option;
			switch (mode) {
			case 14:
				option = session.getOption();
				// Bits are cleared before each branch sets its own, so every mode 14 switch starts
				// from a known option state.
				option.mFlag &= ~0x1000000L;
				option.mFlagEx &= ~8L;
				if (!isEnglishAssociationEnabled()) {
					option.mFlagEx |= 0x20L;
				} else {
					option.mFlagEx &= ~0x20L;
				}
				if ((flags & 2) != 0) {
					switch (InputEditorUtil.getEditorTextType(editorInfo, skinContext)) {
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
				if ((flags & 1) != 0) {
					option.mFlag |= 0x400000L;
					option.mFlag &= ~0x40L;
				} else {
					option.mFlag &= ~0x400000L;
					option.mFlag |= 0x40L;
					option.mFlagEx &= ~4L;
				}
				session.setOption(option);
				break;
			case 2:
				option = session.getOption();
				option.mFlag &= ~0x1000000L;
				option.mFlag &= ~0x200L;
				if ((flags & 1) != 0) {
					option.mFlagEx |= 8L;
				} else {
					option.mFlagEx |= 8L;
					option.mFlagEx &= ~4L;
				}
				session.setOption(option);
				break;
			case 32:
				option = session.getOption();
				option.mFlagEx &= ~8L;
				option.mFlagEx &= ~4L;
				session.setOption(option);
				break;

			default:
				option = session.getOption();
				option.mFlagEx &= ~8L;
				option.mFlagEx &= ~4L;
				session.setOption(option);
				break;
			}
			imSession = session;
			// skipEngineSetup works once: it is reset after every non-null session, whether or not
			// it was honoured.
			if(!skipEngineSetup) {
				int keyboardKind;
				// Only the low 16 bits count, so 0x10002 gives kind 2; values other than 1, 2, 4,
				// 8 and 16 fall back to 1.
				switch (flags & 0xffff) {
				case 1:
					keyboardKind = 1;
					break;
				case 2:
					keyboardKind = 2;
					break;
				case 4:
				case 8:
				case 16:
					keyboardKind = 0;
					break;
				default:
					keyboardKind = 1;
					break;
				}
				// Double input is turned off on every engine setup; only mode 31 turns it back on,
				// through the fall through below.
				imAdapter.setDoubleInputOn(false);
				int engineType;
				switch (mode) {
				case 0:
				case 6:
				case 7:
				case 8:
				case 9:
					engineType = 2;
					break;
				case 2:
				case 3:
					engineType = 2;
					break;
				case 4:
					engineType = 7;
					break;
				case 5:
					engineType = 3;
					break;
				case 10:
				case 11:
				case 14:
				case 26:
				case 1002:
					engineType = 1;
					break;
				case 12:
					engineType = -1;
					break;
				case 30:
					engineType = 4;
					break;
				case 31:
					imAdapter.setDoubleInputOn(true);
					// fall through
				default:
					engineType = 2;
					break;
				// These labels still match though they follow default; default only falls into its
				// own break.
				case 32:
					engineType = 6;
					break;
				case 34:
					engineType = 5;
					break;
				}
				imSession.getTimestamp();
				imAdapter.setSogouIME(keyboardKind, engineType);
			}
			skipEngineSetup = false;
			updateInputState();
		} else
			imSession = null;

		if (isT9SymbolKey) {
			updateFlags(savedModeFlags, true);
		} else {
			updateFlags(16, false);
		}
		// Text keyboards reset the back stack to just this slot. Other panels first drop any entry
		// with the same mode and the same low 8 flag bits, so a pair is held at most once and the
		// newest sits on top.
		if (slot != null) {
			if (isTextKeyboard(mode) ) {
				// 文本编辑键盘不加入状态回退栈中，直接清空跳转
				stateStack.clear();
				stateStack.push(slot);
			} else {
				boolean existed = false;
				int size = stateStack.size();
				if(size > 0) {
					AbstractPanel exSlot = null;
					for(int i = 0; i < size; i++) {
						if((stateStack.get(i).getMode() == slot.getMode()) && 
								((stateStack.get(i).getFlags()&0xff) == (slot.getFlags()&0xff))) {
							existed = true;
							exSlot = stateStack.get(i);
							break;
						}
					}
					//处于状态栈中的在重新加入时，将原始的去掉
					if(existed) {
						stateStack.remove(exSlot);
					}
				}
				 
				stateStack.push(slot);
			}
			currentState = slot;
			currentState.sendEvent(0, 501, inputFlags & 0xf0, Integer.valueOf(0));
			currentState.sendEvent(0, 501, 
					candTypeFor(1),
					Integer.valueOf(0));
			toggleEnglishMode(false);
			skinContext.getViewManager().setKeyboard(currentState);
			// The old primary panel is released before it is replaced.
			if (candidatePanel != null) {
				candidatePanel.release();
				candidatePanel.refreshCandidates();
				skinContext.getViewManager().setCandidatePanel(candidatePanel);
			}
			candidatePanel = skinConfig.getCandidate(currentState.getMode(), 0, currentState.getFlags());
			
			if (candidatePanel != null) {
				candidatePanel.refreshCandidates();
				candidatePanel.sendEvent(0, 501, 
						candTypeFor(1),
						Integer.valueOf(0));
				skinContext.getViewManager().setCandidatePanel(candidatePanel);
				candidatePanel.getPluginText(editorInfo);
			}
			//sub candpanel
			if (secondaryCand != null)
				secondaryCand.refreshCandidates();
			secondaryCand = skinConfig.getCandidate(currentState.getMode(), 1, currentState.getFlags());
			
			if (secondaryCand != null) {
				secondaryCand.refreshCandidates();
				secondaryCand.sendEvent(0, 501, 
						candTypeFor(1),
						Integer.valueOf(0));
			}
			skinContext.getViewManager().refreshCandidateView();
			skinContext.getViewManager().refreshComposingView();
			
			if(candidateView.getComposer() != null)
				candidateView.getComposer().setText("", 0L, 0L);
			skinContext.getViewManager().refreshToolbarView();
			skinContext.getViewManager().refreshStatusView();
		
			hideStatusIcon2();
			if(currentState.getMode() == 14 || currentState.getMode() == 1002) {
				updateEnToCnLabel();
			}
			
			// The punctuation panel is shown when slot flag bit 0 is set or the mode is 30.
			// candViewSub is made once and reused, and dropped when this panel has no punctuation
			// grid.
			if (((slot.getFlags() & 1) != 0) || (currentState.getMode() == 30)) {
				
				IQSCtrl ctrl = currentState.findCtrl("keyboard_punctuation_panel");
				IQSCtrl ctrl1 = currentState.findCtrl("keyboard_punctuation");
				if (ctrl1 instanceof GridPanel) {
					if (candViewSub == null) {
						candViewSub = new CandidateController(skinContext, 6, 0);
					}
					if (ctrl != null) {
						FloatRect r = candViewSub.getBounds();
						FloatRect rr = ctrl.getBounds();
						r.height = rr.height;
						r.width = rr.width;
					}
					skinContext.getViewManager().setPageButtonMode(1);
					skinContext.getViewManager().hidePageButtons();
					
					candViewSub.bindPunctuationGrid((GridPanel) ctrl1);
					
					if(currentState.getMode() == 12)
						candViewSub.showForSymbolKeyboard();
					else
						candViewSub.showDefault();

					IQSCtrl ctrl2 = currentState.findCtrl("keyboard_top_line");
					IQSCtrl ctrl3 = currentState.findCtrl("keyboard_bottom_line");
					skinContext.getViewManager().setPunctuationPanel(candViewSub, ctrl2, ctrl3);					
				} else {
					skinContext.getViewManager().hidePunctuationPanel();
					candViewSub = null;
				}
			} else {
				skinContext.getViewManager().hideHandwriteView();
				skinContext.getViewManager().hidePunctuationPanel();
				candViewSub = null;
			}
			// Recording and saving are skipped while editorChanged is false; it is set true right
			// after, so later switches save.
			if(editorChanged)
			{
				recordKeyboardUse(mode, flags& 0xffff);
				int low = flags& 0xffff;
				if(mode==14)
				{
					// 65537 is 0x10001, low word 1. If that slot is missing the user is told and
					// the (14, 2) layout is saved.
					if(low==1
							&&inputState.getSlotAt(14, 65537)==null)
					{
						Toast.makeText(skinContext.getContext(), R.string.no_t_enkeyboard, Toast.LENGTH_SHORT).show();
						this.inputState.resizeSlot(14, 2);
						settings.setLastSoftEnglishMethod(14, 2);
					}
					else
					{					
						this.inputState.resizeSlot(mode, low);
						settings.setLastSoftEnglishMethod(mode, low);
						
					}
				}
				int type = flags&0xffff;
				// Mode 31 is always saved with type 2, whatever its flags.
				if(mode==31)
					type = 2;
				switch(mode)
				{
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 30:
				case 31:
				case 34:
					this.inputState.moveSlot(mode, type);
					settings.setLastSoftPinyinMethod(mode, type);
					break;
				default:
				}		
				this.activeFlag = false;
			}
			this.editorChanged = true;
			settings.hasPendingWrites(1);

			skinContext.getLayoutManager().applyKeyboard(currentState);
			
			if (currentState.getMode() == 30) {
				skinContext.getViewManager().showHandwriteView(currentState);
				skinContext.getViewManager().updateHandwriteView();
				skinContext.getLayoutManager().getDisplayCtrl().sendEvent(0, 501, 
						2048, Integer.valueOf(0));
			} else if(currentState.getMode() == 34) {
				skinContext.getViewManager().showFullHandwriteView();
				skinContext.getLayoutManager().getDisplayCtrl().sendEvent(0, 501, 
						2048, Integer.valueOf(0));
			} else {
				skinContext.getViewManager().hideFullHandwriteView();
				skinContext.getViewManager().hideHandwriteView();
				if(currentState.getMode() == 14) {
					skinContext.getLayoutManager().getDisplayCtrl().sendEvent(0, 501, 
							2048, Integer.valueOf(0));
				} else if(currentState.getMode() == 4) {
					skinContext.getLayoutManager().getDisplayCtrl().sendEvent(0, 501, 
							2048, Integer.valueOf(0));
				}
			}
			
			// 5039 or 5040 is sent on every successful switch, following isKeyboardHandwriting().
			if(SettingsManager.getInstance().isKeyboardHandwriting()) {
				handleMessage2(5039, null, null);
			} else {
				handleMessage2(5040, null, null);
			}
			// If both the old and new panels are mode 12, enterSymbolMode runs first and
			// exitSymbolMode after it.
			if(currentState!=null&&currentState.getMode()==12) {
				skinContext.getTouchHandler().enterSymbolMode();
			}
			if(isT9SymbolKey) {
				skinContext.getTouchHandler().exitSymbolMode();
			}
			result = true;
		} else{
			toggleEnglishMode(false);
			settings.hasPendingWrites(1);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 根据当前输入模式刷新英文和中文切换键Label
	 */
	private void updateEnToCnLabel() {
		// Reads bits 8-15 of the last pinyin method, e.g. 0x0205 gives 2 and "拼"; any other value
		// keeps "中". The result goes in the last slot of the button's index array.
		IQSCtrl ctrl = currentState.findCtrl("btn_en2cn");
		if(ctrl instanceof MultiButtonCtrl) {
			MultiButtonCtrl muBtnCtrl = (MultiButtonCtrl) ctrl;
			int[] indexs = muBtnCtrl.getIndices();
			String s = "中";
			int keyboardType = SettingsManager.getInstance().getLastSoftPinyinMethod();
			switch((keyboardType & 0xff00) >> 8) {
				case 2:
					s = "拼";
					break;
				case 4:
					s = "五";
					break;
				case 5:
					s = "笔";
					break;
				case 30:
				case 34:
					s = "写";
					break;
				case 31:
					s = "双";
					break;
				default:
					break;
			}
			int index = skinContext.getCtrlManager().getStringTable().indexOf(s);
			indexs[indexs.length - 1] = index;
		}
	}
	
	// 轻量级切换方法
	private boolean switchInputModeLight(int mode, int flags) {
		//处理浮动键盘
		if(FloatingKeyboardController.isFloatingEnabled())
			flags = (flags & (~0xf0000)) | 0x10000;

		skinContext.getViewManager().dismissPopups();
		skinContext.getCloudCandidates().setVisible(false);
		BoardManager.dismissBoard();
		BoardManager.dismissHandwritePopup();
		VoiceInputController.getInstance(skinContext).dismissAll();
		
		ImeSession session = skinContext.getInputEngine().getSession();
		if (session != null) {
			// Forces mTempMode back to 1 before the panel changes.
			if( session.getEngine().GetInfoContext().mTempMode != 1)
				session.getEngine().GetInfoContext().mTempMode = 1;
		}
		
		if ((inputMode2 == 34) && !SettingsManager.getInstance().isHwFullOpen())
			inputMode2 = 30;
		
		AbstractPanel slot = inputState.getSlotAt(inputMode2, flags);
		if (slot == null) {
			// A null slot returns false at once, except in landscape. There mode 30 retries with
			// 34, and mode 1002 goes on with a null slot, so the slot manager is reset before
			// false is returned.
			if ((30 == inputMode2) && 
					(skinContext.getContext().getResources().getConfiguration().orientation 
							== Configuration.ORIENTATION_LANDSCAPE)) {
				
				slot = inputState.getSlotAt(
                        34, flags);
				if (slot == null) {
					return false;
				}
			} else if(!((inputMode2 == 1002) && 
					(skinContext.getContext().getResources().getConfiguration().orientation 
							== Configuration.ORIENTATION_LANDSCAPE))) {
				return false;
			}
		}
		
		if (skinContext != null && skinContext.getSlotManager() != null)
			skinContext.getSlotManager().reset();
		
		if (slot != null) {
			final boolean isT9SymbolKey = isTextKeyboard(mode);
			if ( isT9SymbolKey ) {
				// 文本编辑键盘不加入状态回退栈中，直接清空跳转
				stateStack.clear();
				stateStack.push(slot);
			} else {
				boolean existed = false;
				int size = stateStack.size();
				if(size > 0) {
					AbstractPanel exSlot = null;
					for(int i = 0; i < size; i++) {
						if((stateStack.get(i).getMode() == slot.getMode()) &&
								((stateStack.get(i).getFlags()&0xff) == (slot.getFlags()&0xff))) {
							existed = true;
							exSlot = stateStack.get(i);
							break;
						}
					}
					//处于状态栈中的在重新加入时，将原始的去掉
					if(existed) {
						stateStack.remove(exSlot);
					}
				}
				 
				stateStack.push(slot);
			}
			currentState = slot;
			
			// Candidates for the new panel are set up before being fetched.
			skinConfig.setupCandidates(currentState.getMode(), 0, currentState.getFlags());
			candidatePanel = skinConfig.getCandidate(currentState.getMode(), 0, currentState.getFlags());
			
			if (candidatePanel != null) {
				candidatePanel.refreshCandidates();
				candidatePanel.sendEvent(0, 501, 
						candTypeFor(1),
						Integer.valueOf(0));
				skinContext.getViewManager().setCandidatePanel(candidatePanel);
				candidatePanel.getPluginText(editorInfo);
			}
			
			//sub candpanel
			secondaryCand = skinConfig.getCandidate(currentState.getMode(), 1, currentState.getFlags());
			
			if (secondaryCand != null) {
				secondaryCand.refreshCandidates();
				secondaryCand.sendEvent(0, 501, 
						candTypeFor(1),
						Integer.valueOf(0));
			}
			skinContext.getViewManager().refreshCandidateView();
			skinContext.getViewManager().refreshComposingView();
			
			if(candidateView.getComposer() != null)
				candidateView.getComposer().setText("", 0L, 0L);
			skinContext.getViewManager().refreshToolbarView();
			skinContext.getViewManager().refreshStatusView();

			skinContext.getViewManager().resetKeyboardViews();
			skinContext.getViewManager().hideFullHandwriteView();
			skinContext.getViewManager().hideHandwriteView();
			skinContext.getAccountManager().dismiss();
			skinContext.getBalloonManager().dismiss();
			
			// The listener is detached as well, so a pending trigger cannot call back into the old
			// panel.
			if(null != imeHelper) {
				imeHelper.cancelTrigger();
				imeHelper.setListener(null);
			}
			
			if(null != dialog && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			hideStatusIcon2();
			
			recordKeyboardUse(mode, flags&0xffff);
			if(currentState.getMode() == 14 || currentState.getMode() == 1002) {
				updateEnToCnLabel();
			}
			
			// msgTarget is notified once with 1021 and then dropped.
			if(msgTarget != null) {
				msgTarget.sendEvent(0, 1021, 0, null);
				msgTarget = null;
			}
			
			//处理标点符号
			if (((slot.getFlags() & 1) != 0) || (currentState.getMode() == 30)) {
				IQSCtrl ctrl = currentState.findCtrl("keyboard_punctuation");
				if (ctrl instanceof GridPanel) {
					if (candViewSub == null) {
						candViewSub = new CandidateController(skinContext, 6, 0);
					}
					skinContext.getViewManager().setPageButtonMode(1);
					skinContext.getViewManager().hidePageButtons();
					
					candViewSub.bindPunctuationGrid((GridPanel) ctrl);
					candViewSub.showDefault();

					IQSCtrl ctrl2 = currentState.findCtrl("keyboard_top_line");
					IQSCtrl ctrl3 = currentState.findCtrl("keyboard_bottom_line");
					skinContext.getViewManager().setPunctuationPanel(candViewSub, ctrl2, ctrl3);					
				} else {
					skinContext.getViewManager().hidePunctuationPanel();
					candViewSub = null;
				}
			} else {
				skinContext.getViewManager().hidePunctuationPanel();
				candViewSub = null;
			}
			
			refreshViews(255);
			applyUpdateFlags(239);

			// The negation makes isCallCand true unless the engine state is 5, the primary panel
			// has no candidates and isChineseAssnSpaceSel() is off. The 1025 event is then posted
			// in every case except that one and mode 30.
			boolean isCallCand = session != null ? session.getEngine().GetInfoContext().mStateId == 5 : false;
			isCallCand = isCallCand && candidatePanel != null && candidatePanel.getCandidateCount() == 0 && (!SettingsManager.getInstance().isChineseAssnSpaceSel());
			isCallCand = !isCallCand ? true : false;
			
			boolean isHideCand = isCallCand && currentState.getMode() != 30;
			if(isHideCand && candidatePanel != null)
				candidatePanel.getCandCtrl().postEvent(1025, null, Integer.valueOf(0));
			if(candidatePanel != null) {
				// The panels get the low 4 bits of inputFlags here; the keyboard gets both the low
				// and the high nibble below.
				candidatePanel.sendEvent(0, 501,
						inputFlags & 0xf, Integer.valueOf(0));
			}
			
			if(secondaryCand != null) {
				secondaryCand.sendEvent(0, 501,
						inputFlags & 0xf, Integer.valueOf(0));
			}
			
			toggleEnglishMode(false);
			settings.hasPendingWrites(1);

			currentState.sendEvent(0, 501, 
					inputFlags & 0xf,
					Integer.valueOf(0));
			currentState.sendEvent(0, 501, 
					inputFlags & 0xf0,
					Integer.valueOf(0));
			skinContext.getViewManager().setKeyboard(currentState);
			
			if (currentState.getMode() == 30) {
				skinContext.getViewManager().showHandwriteView(currentState);
			} else if(currentState.getMode() == 34) {
				skinContext.getViewManager().showFullHandwriteView();
			} else {
				skinContext.getViewManager().hideFullHandwriteView();
				skinContext.getViewManager().hideHandwriteView();
			}
			
			skinContext.getBalloonManager().refresh();

			handleMessage2(1013, Integer.valueOf(4865), Boolean.valueOf(singleWordMode));
			
			skinContext.getKeyboardLayout().refresh();
			
			skinContext.getCandidateDisplay().refresh();
			skinContext.getViewManager().refreshAllViews();
			return true;
		} else
			return false;
	}

	/**
	 * Loops until interrupted: it waits on doWait, posts what=1 with the current payload, then
	 * blocks on owner.lock. handler and owner must be set before run, or the first use throws.
	 */
	final class MessageLoopTask extends MessageTask
	{
		Handler handler;
		Object payload;
		InputController owner;

		protected MessageLoopTask()
		{
			 super(null, null);
		}
		
		public final void setPayload(Object b1)
		{
			payload = b1;
		}
		
		@Override
		public final void run() {
			try {
				while (true) {
					owner.doWait();
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = payload;
					postMessage(message);
					synchronized(owner.lock) {
						owner.lock.wait();
						// activeHandler is set only after lock.wait() returns, still while holding
						// the lock.
						activeHandler = handler;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Ors the result into dupPackage, so once a duplicate zip entry is found the flag stays set.
	 */
	final class PackageCheckTask implements Runnable {
		@Override
		public final void run() {
			dupPackage |= hasDuplicateZipEntry(skinContext.getImeService().getContext().getPackageResourcePath());
		}
	}

	/**
	 * Holds an event code and its two arguments together.
	 */
	final class PendingEvent {
		public PendingEvent(int arg0, Object arg1, Object arg2) {
			this.code = arg0;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}
		int code;
		Object arg1;
		Object arg2;
	}
}
