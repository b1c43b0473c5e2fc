package com.tencent.qqpinyin.msghandler;

import android.app.AlertDialog;
import android.os.Build;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;
import com.tencent.qqpinyin.client.FullHWView;
import com.tencent.qqpinyin.client.HalfHWView;
import com.tencent.qqpinyin.log.QLog;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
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
import com.tencent.qqpinyin.skin.platform.QSInputMethodService;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.platform.QSPlatform;
import com.tencent.qqpinyin.task.CloudPinyinBase;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.TextCorrectUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class QSMsgHandler implements IQSNotify
{

	public QSInputMgr m_pInputMgr;

	private int m_nCurState;

	IQSParam m_pQSParam;
	QSKeyCountDownTimer mCountDownTimer;

	AlertDialog mOptionsDialog;
	
	private IQSKeyboardMgr m_pKeyboardMgr;
	
	IQSKeyboard m_pKeyboard;
	
	ConfigSetting mConfigSetting;
	
	IQSEngine m_pEngine;
	
	private IQSPlatform m_pPlatform;
	private IQSAssemblyCtrlMgr m_pCandMgr;
	private IQSEngineMgr m_pEngineMgr;
	private IQSComposeMgr m_pComposeMgr;
	
	private IQSNotify m_pCustomMsgHandler;
	
	private QSCandCtrl m_pCand1;
	
	private QSCandCtrl m_punctuationCand;
	
	private int mActivityInputMethodId;
	
	private boolean isDigitMethod;
	
	private HalfHWView hwView;
	
	private FullHWView fullHWView;
	
	private	QLog mQLog;
	
	private QSHWHandler mHWHanlder;
	private EditorInfo m_pCurEditorInfo;
	private Queue mCommitStrCountQueue;
	private String mCommitedStr = "";

	private CloudPinyinBase mCloudPinyinBase = null;

	private Stack mStackKeyboard = new Stack();
	
	public void changeKeyboardSize(int width, int height)
	{
		// The width comes from the current keyboard view, and the toolboard and expression board
		// are reset after the resize.
		m_pInputMgr.resize(this.m_pQSParam.getViewManager().getKeyboardView().getWidth(), height);
		ToolboardManager.clearToolboard();
		this.m_pQSParam.getExpressionManager().freshBoard();
	}
	
	// Returns true if the zip archive holds two entries with the same name.
	Boolean checkLeak(String t_dexPath)
	{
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
				// put returns the previous entry for that name, so a non-null result means the
				// name was already seen; the scan stops at the first repeat.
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
		// Any exception while opening or reading leaves the result as found so far, so a missing
		// or unreadable file yields false.
		return wasInterupted;
	}
	
	public boolean checkAndPerformGesture()
	{
		String strTips = null;
		// Only backspace, carriage return, 0x1e and space are handled; any other code returns
		// false with no side effect.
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
			// The dialog reference is dropped only when it was showing.
			mOptionsDialog.dismiss();
			mOptionsDialog = null;
		}
	}
	
	public void clearCompAndCand()
	{
		if (m_pComposeMgr != null && m_pComposeMgr.getActiveCompose() != null)
		{
			String composeText = m_pComposeMgr.getActiveCompose().getComposeText();
			// The compose info is reset only when it holds text.
			if (composeText != null && composeText.length() > 0) 
			{
				m_pComposeMgr.getActiveCompose().setComposeInfo("", 0L, 0L);
			}
		}
		
		if (m_pQSParam != null && m_pQSParam.getViewManager()!= null)
		{	
			m_pQSParam.getViewManager().hideCompWin();
			
			if (m_pCand1 != null) 
			{
				int nItemCount = m_pCand1.getCurCandItemCount();
				// The candidate view is refreshed only when items existed. Id 0 is redrawn empty,
				// and id 4 has its window hidden.
				if (nItemCount > 0) 
				{
					m_pCand1.clearData();
					if(m_pCand1.getCandId() == 0){
						m_pQSParam.getViewManager().updateCandidate(m_pCand1);
					}else if(m_pCand1.getCandId() == 4){
						m_pQSParam.getViewManager().hideCandWin();
					}
					if (m_punctuationCand != null && m_pKeyboard != null) {
						IQSCtrl top = m_pKeyboard.findChildByName("keyboard_top_line");
						IQSCtrl bottom = m_pKeyboard.findChildByName("keyboard_bottom_line");
						m_pQSParam.getViewManager().fillLeftCand2Default(m_punctuationCand, top, bottom);
					}
				}
			}
		}
		
		
		if (m_pEngine != null) 
		{
			// The engine is reset first so that updateEngineState reads the empty engine.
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
		if (mCloudPinyinBase != null) 
		{
			mCloudPinyinBase.updateOriginalTipId();
			mCloudPinyinBase.cancel();
			// The timer is cancelled separately from the request itself.
			if (mCloudPinyinBase.myTimer != null) 
			{
				mCloudPinyinBase.myTimer.cancel();
			}
		}
	
	}
	
	public void autoCapitalUpper()
	{
		if(mConfigSetting.getAutoCapitcalUpper() && m_pKeyboard != null && 
			m_pKeyboard.getMethodId() == 14 && 
			(m_pKeyboard.getCategory() & 2) != 0 &&
			4 == TextCorrectUtil.getKeyboardScene(m_pCurEditorInfo,this.m_pQSParam))
		{
				// When bit 1 is set, both capital flags are cleared before a branch below may set
				// one again.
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
				if (TextCorrectUtil.isNormalKeyboard(m_pCurEditorInfo))
				{
					// Bits 0xf0 hold the shift mode. For example, a state of 0x91 masks to 0x90
					// (144), which is not 128, so the shift state is recomputed.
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
					// The capital-characters branch skips only when the shift bits equal 64, not
					// 128 as in the other two branches.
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
		// Every engine state other than 1, 2 and 10 maps to 4; state 1 also maps to 4 when a
		// contact is in the first position.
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
		// Pop removes the keyboard, so each one is returned once; an empty stack gives null.
		if(mStackKeyboard.size() <= 0){
			return null;
		}
		IQSKeyboard lastKeyboard = (IQSKeyboard) mStackKeyboard.pop();
		return lastKeyboard;
	}
	
	public boolean init(IQSParam rm, IQSNotify msghandler, IMContext context, int methedId, int categoryInfo){
		m_pQSParam = rm;

		// The thread starts before the null check, so it runs even when init returns false.
		new Thread(new DeLayInit()).start(); 
		
		m_pCustomMsgHandler = msghandler;
		mCommitStrCountQueue = new LinkedList();
		
		if(m_pQSParam != null){
			m_pPlatform = m_pQSParam.getPlatform();
			m_pKeyboardMgr = m_pQSParam.getKeyboardMgr();
			m_pCandMgr = m_pQSParam.getAssemblyCtrlMgr();
			m_pEngineMgr = m_pQSParam.getEngineMgr();
			
			mActivityInputMethodId = 3;
			
			int timeInterval = 400;
			// Below API 14 the interval stays at 400 ms and is used both as the total time and as
			// the tick interval.
			if (Build.VERSION.SDK_INT >= 14) {
				timeInterval = m_pQSParam.getAccessibilityProviderManager().getTimeSet();
			}
			// The timer is built only on the first init; later calls keep the first interval even
			// if the setting has changed.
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

			mQLog = QLog.GetInstance(m_pPlatform.getService());
			
				m_nCurState |= 0x10;
			
			initAsyncInput();
			
			m_pKeyboardMgr.getKeyboardItem(1000, 0x10 | m_pPlatform.getScreenOrientation(), 0);
			return true;
		}
		
		return false;
	}
	
	public boolean isCloudPinyinOn() {
		m_pPlatform.getService();
		boolean cloudPYApplicable = false;
		// Without a candidate control, cloud pinyin is reported off.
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
		boolean isPassword = false;
		if(m_pCurEditorInfo != null){
			int inputType = m_pCurEditorInfo.inputType & InputType.TYPE_MASK_CLASS;
			int inputVariation = m_pCurEditorInfo.inputType & InputType.TYPE_MASK_VARIATION;
			// Only the text class counts, so number-class password fields return false; a null
			// EditorInfo also gives false.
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
			// This reads the static service when the thread runs, not when init is called.
			QSPlatform.getInstance(QSInputMethodService.mService);
		}
		
	}
}
