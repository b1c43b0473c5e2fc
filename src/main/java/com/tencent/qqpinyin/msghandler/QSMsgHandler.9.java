package com.tencent.qqpinyin.msghandler;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.expression.ExpDataUtil;
import com.tencent.qqpinyin.report.sogou.DaBaiGouLogger;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.SoftMethodData;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPlatform;
import com.tencent.qqpinyin.task.CloudPinyinBase;
import com.tencent.qqpinyin.util.TextCorrectUtil;
import com.tencent.qqpinyin.util.TimeLoger;
import java.util.Queue;

public class QSMsgHandler implements IQSNotify
{
    boolean isHwExecute;
    boolean isFullHwFace;
    boolean isShiftDownInputFlag;
    private IQSPlatform m_pPlatform;
	private String mCommitedStr = "";
    
    private int m_nCurState;
    private EditorInfo m_pCurEditorInfo;
    private QSCandCtrl m_pCand1;
    IQSEngine m_pEngine;
    IQSKeyboard m_pKeyboard;
    IQSParam m_pQSParam;
    ConfigSetting mConfigSetting;
    private boolean mPinyinCorrectionOn;
    
    private CloudPinyinBase mCloudPinyinBase = null;
    
   //记录数据
    private int mCommitStrCount = 0;
    private Queue mCommitStrCountQueue;
    QSKeyCountDownTimer mCountDownTimer;
    private boolean isStopDel = true;
    
    private boolean isCandClick = true;
    private int mAutoLeftDeleteLength;
    private int mHwCommitLength;
    
    /**
     * Since && binds tighter than ||, method 26 qualifies whatever its category; method 14 needs
     * category bit 2. Long-press hold or an open symbol window skips this whole block.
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
    		// A positive move first consumes one queued commit count instead of clearing. Only
    		// when the queue is empty is the composition cleared, and not in keyboard scene 1.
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
    			// A negative move of exactly mAutoLeftDeleteLength is expected and only resets the
    			// counter. With a length of 3, an event of -3 resets it, while -2 clears the
    			// composition and leaves it at 3.
    			if((-event) != mAutoLeftDeleteLength)
    			    clearCompAndCand();
    			else {
    				mAutoLeftDeleteLength = 0;
    			}
    		}
    		mCommitStrCount = 0;
    	}
    	
    	// On methods 30 and 34, a move equal to a positive mHwCommitLength is tolerated and keeps
    	// that length. Any other move resets it to 0 and clears the composition in state bit 2
    	// unless the full handwriting face is shown.
    	if((m_pKeyboard != null && 
    			(m_pKeyboard.getMethodId() == 30
    			|| m_pKeyboard.getMethodId() == 34)
    			&& (mHwCommitLength <= 0 || mHwCommitLength != event)))
    	{
    		mHwCommitLength = 0;    		
    		if((m_nCurState & 2) != 0 && !isFullHwFace)
    	        clearCompAndCand();
    		
    	}
    	// This runs after the reset above, so on methods 30 and 34 a mismatched move already sees
    	// mHwCommitLength as 0 here.
    	if(m_pCand1 != null && m_pCand1.isClickEasterTextIQCtrl() && 
    			(mHwCommitLength <= 0 || mHwCommitLength != event)&& (m_nCurState & 2) == 0)
    		clearCompAndCand();
    	// Runs on every cursor move, whichever branches above were taken.
    	autoCapitalUpper();
    	
    }	
    
    // 控件发送的消息处理
    
    public void processCtrlStringMsg(IQSCtrl ctrl)
    {
        // get key string
        int nPtr = ctrl.getCommitString(1);
        
        // Resolves the control's commit string from the string pool and routes it by converted key
        // type: engine key, keyboard switch, method switch or typed character.
        String strBuff = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(nPtr);
        DataLogger.getInstance().log(DataLogger.KEY_ALL_CLICK_COUNT);
        
        //搜狗分析
        if(m_pEngine != null){
        	// The composition is read before the key is applied, so backspace segment logging sees
        	// the text as it was. isSegementStart is static and shared by every instance.
        	String compbuffer = m_pEngine.getIMContext().GetComp().mCompBuffer;//编码缓冲
        	// A segment opens only on a backspace with a non-empty composition. The next
        	// non-backspace key closes it and logs the composition again.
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
        // An empty commit string falls back to the control name; only s_a_switchEn maps to a key,
        // anything else converts as an empty string.
        if(TextUtils.isEmpty(strBuff))
        {
        	int nPtrName = ctrl.getNameStrId();
        	String strName = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(nPtrName);
        	if("s_a_switchEn".equals(strName))
        		strBuff = "\\method_qwerty_english";
        	else 
        		strBuff="";
        }
        
        QSKeyConverter.KeyTypeValue ktv;
        
        // Applies only on category bit 1 or method 34. setOption is called only when the
        // 0x00200000 flag actually changes.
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
        		
        		// Setting the flag also clears bit 0x4 of mFlagEx.
        		IMOption option = m_pEngine.getOption();
        		if(((option.mFlag)&0x00200000) != 0x00200000){
        			option.mFlag = option.mFlag|(0x00200000);
        			option.mFlagEx &= ~0x00000004;
        			m_pEngine.setOption(option);
        		}
        		
        	}
        }
        
        
        ktv = m_pQSParam.getKeyConverter().convertToKey(strBuff);
        switch (ktv.type)
        {
            case 1:
            {
            	int engineKeyId = skinVkToEngineVk(ktv.value);
            	boolean nIsHandled = false;
            	short stateId = -1;
                if (m_pEngine != null && engineKeyId != 0)
                {
                    QSEventParam evtParam = new QSEventParam();
                    evtParam.nEvent = 2;
                    evtParam.nKey = engineKeyId;
                    // 164 is sent as 165 with the focused candidate id. 4107 is sent as 145 with
                    // wParam 1, while a plain 145 uses wParam 2.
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
                    
                    if(ktv.value == 0x0020)//空格键
                	{
                		if (m_pCand1.cacheCandItemList.size() > 0) {
                    		IMCandItem candItem = (IMCandItem) m_pCand1.cacheCandItemList.get(0);
                    		// Phrase bit 0x10 stores the candidate's extend buffer as the contact
                    		// name before the engine commits.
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
                			// Space on an expression candidate works in two presses when the caret
                			// is at 0. The first press only marks the candidate text and goes on
                			// to the engine. The second press commits the stored expression,
                			// resets the engine, reloads candidates and leaves the switch, so no
                			// engine key event is sent for it.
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
                			// An easter candidate only arms on this space. A later space with
                			// space-select on commits the stored content and clears the
                			// composition.
                			if (EasterManager.getInstance().isEasterText(commitCand)) {
                				m_pCand1.setClickEasterTextIQCtrl(true, commitCand);
							} else if (m_pCand1.isClickEasterTextIQCtrl() && mConfigSetting.getAssnSpaceSel()) {
								// Both easter values are read before the flag is reset, since the
								// later reset passes null.
								String easterContent = m_pCand1.getClickEasterContent();
								String easterInputStr = m_pCand1.getClickEasterContentAss();
								m_pCand1.setClickEasterTextIQCtrl(false, easterContent);
								EasterManager.getInstance().commit(easterContent, easterInputStr);
								m_pCand1.setClickEasterTextIQCtrl(false, null);
								clearCompAndCand();
							} else if (m_pCand1.isClickEasterTextIQCtrl()) {
								m_pCand1.setClickEasterTextIQCtrl(false, null);
							}                			
    				}
                	}
                    
                    // Expression flags are dropped only when the caret is not at 0. Easter flags
                    // are dropped in state bit 4 or 2.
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
                    
                    // stateId is read before the key event, so the counts below reflect the state
                    // the key was pressed in. It stays -1 when any link in the chain is missing.
                    // State 5 is left out of the non-associative counts.
                    if(m_pQSParam.getEngineMgr() != null && 
                    		m_pQSParam.getEngineMgr().getCurrentEngine() != null &&
                    		m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext() != null &&
                    		m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext().GetInfoContext() != null){
                    	stateId = m_pQSParam.getEngineMgr().getCurrentEngine().getIMContext().GetInfoContext().mStateId;

                    }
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
                    	// A backspace the engine consumes in state 1 while isStopDel is set leaves
                    	// the switch here. It skips nIsHandled, the contact check, the msgProc
                    	// 1013 fallback and the backspace counts logged after the fallback, so
                    	// those counts are logged only once, just below.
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
                	// An unconsumed backspace with a contact candidate first only clears the
                	// composition. Marking it handled keeps it out of msgProc 1013.
                	if(ktv.value == 0x0008 && !nIsHandled && isContactInFirstPos()) {
                		clearCompAndCand();
                    	nIsHandled = true;
                	}
                	// On method 30 the timer stops in state 1 whether or not the engine consumed
                	// the backspace.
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
				// msgProc 1013 runs only for keys not yet handled, with the raw skin value; the
				// clear count needs it to return 1.
				if (!nIsHandled && msgProc(1013, (int) ktv.value, 0) == 1
						&& ktv.value == 0x000c && m_pKeyboard.getMethodId() == 2
						&& (m_pKeyboard.getCategory() & 1) != 0) {
					DataLogger.getInstance().log(DataLogger.PY_NUM_CLEAR_CLICK_COUNT);
				}
				// Reached by every path that did not break early, so a consumed backspace is
				// counted here as well as in the candidate counts above.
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

            case 2:
            {
            	//搜狗日志
            	if(ktv.value==0x0006){
            		DaBaiGouLogger.getInstance().putSyllableFiltrate("\u7b26");
            	}
            	// A pending composition is committed before a switch key in state bit 2.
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
						// The saved value packs the method id in the high byte and the category in
						// the low byte, e.g. 0x0201 gives methodId 2 and categoryIndex 1.
						int methodId = (lastSoftKeyboardPinyinMethodIdAndType & 0xff00) >> 8;
						int categoryIndex = lastSoftKeyboardPinyinMethodIdAndType & 0xff;
						if (methodId == 2
								&& (categoryIndex & 1) != 0 ) {
                    		// Input data is fetched before the switch and restored after it, so
                    		// the composition survives this keyboard change. The break also skips
                    		// the generic switchKeyboardByKind further down.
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
						// On methods 5 and 2, a result of -1 aborts the whole switch and the
						// keyboard does not change.
						if ((type == 5 || type == 2) && m_pCand1.checkCandMatchComplete() == -1) {
							break;
						}
						// isCandClick is false only during the simulated click and the clear, and
						// is restored afterwards.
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
						// Handwriting methods 30 and 34 clear the composition without committing
						// the focused candidate.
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
	     	            	
	     	            	// Temp mode 3 is left with event 158 before anything else.
	     	            	if (nTempMode == 3)
	     	            	{
	     	            		m_pEngine.eventHandler(2, 158, 0, 0, -1);
	     	            	}
	     	            	// With engine flag 4, the current English keyboard decides the switch.
	     	            	// Category bit 1 keeps the input data, and category bit 2 commits the
	     	            	// focused candidate first.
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
	     	            	// Event 156 is sent instead of switching, so the keyboard stays on
	     	            	// method 2 and the break below skips msgProc 1011.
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
     		        // Only the low 16 bits are replaced by the saved pinyin method type; the high
     		        // bits are kept for the msgProc 1011 call below. With a type of 2, 0x12340005
     		        // becomes 0x12340002.
     		        ktv.value &= ~0xffff;
     		        ktv.value |= m_nSoftMethod.getMethodType();
            	} 	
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
                		
                		// This mirrors the English key: temp mode 3 is left, while state 2 or temp
                		// mode 2 enters the mode with event 157. No switch happens in either case.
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
            	// Any other method key first commits or clears a pending composition under the
            	// same rules as switch keys.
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
            	// value2 is the target method id; value is ORed with the screen orientation.
            	msgProc(1011, ktv.value2,
						ktv.value | m_pPlatform.getScreenOrientation());
				break;
            }
            
            case 4:
            {
            	// Character keys are ignored while the symbol window is open.
            	if(m_pQSParam.getViewManager() != null && m_pQSParam.getViewManager().isSymbolWinShow()){
            		break;
            	}
            	// An empty string gives firstChar 0. Only single characters with a non-zero engine
            	// key go to the engine, and the rest use the fallback below.
            	int firstChar = 0;
                if(strBuff.length() > 0)
                	firstChar = strBuff.charAt(0);
                int nChar = charToEngineVk(firstChar);
                boolean nIsHandled = false;
                
                if (strBuff.length() == 1 && nChar != 0)
                {
                    QSEventParam evtParam = new QSEventParam();
                    // With correction on, the character goes as key 69 in wParam. extraFlag 1 asks
                    // for an uppercase commit, and a shift control still touched sets
                    // isShiftDownInputFlag.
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
								// Temp caps not held is used up here through updateShiftState(16).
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
                    	// && binds tighter than ||, so method 1002 always takes this direct-commit
                    	// path. Method 14 takes it only outside category bit 1 and with English
                    	// association off. The text never reaches the engine.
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
                    	
                    	// Masking inputType with 0xf gives the Android input class; in class 2,
                    	// the number class, any key other than 0 to 9 is dropped.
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
                        	// Case handling applies only to letters and digits after lowercasing.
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
                    				// With auto-capital on, event 179 with 3 goes to the current
                    				// engine before the key.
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
                    				// Unless s_capsLock is held, wParam becomes 142 in both
                    				// remaining branches.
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

                if (!nIsHandled)
                {
                    // This direct commit leaves mCommitedStr unchanged.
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
                        // The first character goes as key 70. An empty string sends key 0.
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
                        // First-candidate counts are logged before the event whenever a method 2
                        // composition is non-empty.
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
                        
                        // Text the engine does not take is committed directly and recorded.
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

}
