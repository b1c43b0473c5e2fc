package com.tencent.qqpinyin.msghandler;

import android.widget.PopupWindow;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.client.ViewManager;
import com.tencent.qqpinyin.data.UserDict;
import com.tencent.qqpinyin.report.sogou.DaBaiGouLogger;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.report.sogou.StatisticCommitWordsCounts;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.ctrl.QSMultiButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSComposeMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPlatform;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.util.QStringUtil;
import com.tencent.qqpinyin.util.TextCorrectUtil;
import java.util.Queue;

public class QSMsgHandler implements IQSNotify {

	private int m_nCurState;

	private int m_nLastEngineState;

	private String mCommitedStr = "";// 上屏的字符串

	private IQSPlatform m_pPlatform; 

	IQSEngine m_pEngine;

	private QSCandCtrl m_pCand1;

	IQSKeyboard m_pKeyboard;

	IQSParam m_pQSParam;

	private IQSComposeMgr m_pComposeMgr;

	private QSCandCtrl m_pCand2;

	private QSCandCtrl m_punctuationCand;

	private boolean mHWConstinousRec = true;// 手写连写标志

	private int mCommitStrCount = 0;// 上屏字符串长度,有可能是负数

	private Queue mCommitStrCountQueue;

	ConfigSetting mConfigSetting;

	boolean isWordBtnShow;

	private int mAutoLeftDeleteLength;

	private int mHwCommitLength;

	
	/**
	 * 数据记录，为软键盘显示做准备。
	 */
	final void updateData(int updateFlag) {

		if((updateFlag & 1) > 0){
			if(m_pCand1 != null){
				// A hard keyboard always uses the default font scale and ignores the user's
				// setting.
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
			// m_pComposeMgr is dereferenced without a null check, so it must be set whenever an
			// engine exists.
			if (m_pEngine != null
					&& m_pComposeMgr.getActiveCompose() != null) {
				IMContext iMContext = m_pEngine.getIMContext();
				if (iMContext.GetComp().mLen > 0) {
					// 以下情况不更新编码串
					boolean bXuanbuxuanUpdate = false;
					// No composition text is pushed for method 30, or for method 14 when category
					// bit 2 is set.
					if ((m_pKeyboard.getMethodId() == 14)
							&& ((m_pKeyboard.getCategory() & 2) != 0)) {
						bXuanbuxuanUpdate = true;
					}
					if (m_pKeyboard.getMethodId() == 30)
						bXuanbuxuanUpdate = true;
					if (bXuanbuxuanUpdate == false) {// if for xuanbuxuan
						String compString = iMContext.GetComp().mCompBuffer;
						if(m_pKeyboard.getMethodId() == 5){
							// For method 5, the full-width question mark is shown as a full-width
							// asterisk. 乛 is shown as ㄥ only when the canvas cannot paint it.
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
					// An empty composition clears the compose info. The one-hand layout height is
					// also recalculated when that mode is open.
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
			
			IMContext iMContext = m_pEngine.getIMContext();

			// Save the previous engine mode bits (low nibble) before the new one is built, so the
			// last state stays readable after m_nCurState changes.
			m_nLastEngineState = (m_nCurState & 0xf);

			// Keep every bit except the low nibble, so the shift bits in 0xf0 survive an engine
			// update.
			int nCurState = (m_nCurState & ~0xf);

			short engineState = iMContext.GetInfoContext().mTempMode;// 引擎返回
			short stateid = iMContext.GetInfoContext().mStateId;
			// The checks run in this order: state id 2 or temp mode 2/3 gives bit 2, state id 1
			// gives bit 1, anything else gives bit 4. Exactly one of these bits is set.
			if (stateid == 2
					|| engineState == 3
					|| engineState == 2) {

				nCurState = (nCurState | 2);
			} else if (stateid == 1) {
				nCurState = (nCurState | 1);
				if (mCommitStrCountQueue != null 
						&& mCommitStrCountQueue.size() > 0) {
					// Pending commit counts are dropped whenever the engine reports state id 1.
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

			// For candidate id 4 with the composition flag 0x10 clear, this message is sent before
			// the keyboard and candidates are notified.
			if(m_pCand1!=null &&m_pCand1.getCandId()==4){
				if((iMContext.GetComp().mFlag & 0x10L) == 0){
					msgProc(1013,225,100);
				}
			}
			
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
	    if (update) {
	        // Toggle and commit first, so preEnAssociation copies the new value and the keyboard
	        // below shows it.
	        mConfigSetting.setEnAssociation(!mConfigSetting.getEnAssociation());
	        mConfigSetting.commit(1);
	        TextCorrectUtil.preEnAssociation = mConfigSetting.getEnAssociation();
	        DataLogger.getInstance().log(DataLogger.TOOLBAR_EN_ASSOCIATION_CLICK);
	    }
    	
	    if (m_pKeyboard != null) {
	        // The flag value passed to the keyboard follows the current setting, whether or not it
	        // was just toggled.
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
		IQSCtrl ctrl = m_pKeyboard.findChildByName("btn_en2cn");
		if (ctrl instanceof QSMultiButtonCtrl) {

			int[] displayids = ((QSMultiButtonCtrl) ctrl).getDisplayTextIdArray();

			String display = "中";
			// The second byte holds the method id. For example, 0x0205 gives 2, which shows "拼".
			// Unknown ids keep "中".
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
			// Only the last display id is replaced, so the array must not be empty.
			displayids[displayids.length-1] = dispId;
		}
	}

	/** 更新键盘大小写状态 */
	private void updateShiftState(int updateFlags) {
		updateShiftState(updateFlags, false);
	}

	private void updateShiftState(int updateFlags, boolean refresh) {
		if ((updateFlags & 0xf0) != 0
				&& ((updateFlags & m_nCurState) != (updateFlags) || refresh)) {
			if (m_pKeyboard != null) {
				// The whole 0xf0 field is replaced, not merged. If there is no keyboard,
				// m_nCurState is left as it is.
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
		if (m_pEngine != null) {
			ViewManager viewManager = (ViewManager)m_pQSParam.getViewManager();
			if (!this.m_pQSParam.getViewManager().getIsHardKeyboard()) {
				if (viewManager.getKbdViewKeyUpFlag()) {
					int phoneOption = m_pKeyboard.getMethodId();
					// For these methods, the view update after a key-up is deferred, unless the
					// compose is in edit mode or has its own update flag.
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
				if (m_pCand2 != null) {
					if (m_pCand2.getCandId() == 1) {
					    /* 重置候选scrollview */
					    m_pQSParam.getViewManager().resetScrollView(1);
						if ((iMContext.GetCand2().mFlag & 0x10L) != 0) {
							m_pQSParam.getViewManager().updateLeftCand2(m_pCand2, 0, 0);
						} else {
							if (m_punctuationCand != null) {
								IQSCtrl ctrl = m_pKeyboard.findChildByName("keyboard_top_line");
								IQSCtrl ctrl1 = m_pKeyboard.findChildByName("keyboard_bottom_line");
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
					// Method 34 always hides the composition window, whatever flag is set.
					if ( m_pKeyboard.getMethodId() == 34
							|| (iMContext.GetComp().mFlag & 0x10L) == 0) {
						m_pQSParam.getViewManager().hideCompWin();
					} else {
						if (m_pComposeMgr.getActiveCompose().isEditMode()) {
							short mTempMode = m_pQSParam.getEngineMgr()
									.getCurrentEngine().getIMContext().GetInfoContext().mTempMode;
							long mFlag =  m_pQSParam.getEngineMgr()
							.getCurrentEngine().getIMContext().GetInfoContext().mFlag;
							// Edit mode falls back to the default unless the temp mode is 1 and
							// the info flag is anything other than exactly 4.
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
				if(m_pKeyboard.getMethodId() == 14
					|| m_pKeyboard.getMethodId() == 26){
					// History longer than the commit: only delete the surplus. For history length
					// 5 and commit length 3, two characters are deleted and mCommitStrCount
					// becomes -2, so nothing is queued.
					if (iMContext.GetComp().mHistoryLen > iMContext.GetCommit().mLen) {
						m_pPlatform.deleteSurroundingText((int) (iMContext.GetComp().mHistoryLen - iMContext.GetCommit().mLen), 0);
						mAutoLeftDeleteLength = (int) (iMContext.GetComp().mHistoryLen - iMContext.GetCommit().mLen);
						mCommitStrCount = (int) (iMContext.GetCommit().mLen - iMContext.GetComp().mHistoryLen);
						if(mCommitStrCount > 0){
							mCommitStrCountQueue.add(mCommitStrCount);
						}
					} else {
						String showString = null;
						int selstart = -1;
						// History "hel", commit "help": the history is a prefix, so only "p" is
						// committed and nothing is deleted.
						if (iMContext.GetCommit().mCommitBuffer
								.startsWith(iMContext.GetComp().mHistoryBuffer)) {
							showString = iMContext.GetCommit().mCommitBuffer
									.substring((int) iMContext.GetComp().mHistoryLen);
							selstart = 0;
						} else {
							// 查找上屏串开头与历史串最长的公共前缀
							for (int i = 1; i < iMContext.GetComp().mHistoryLen; i++) {
								if (iMContext.GetCommit().mCommitBuffer.startsWith(iMContext
										.GetComp().mHistoryBuffer.substring(0,
										(int) (iMContext.GetComp().mHistoryLen - i)))) {
									selstart = i;
									showString = iMContext.GetCommit().mCommitBuffer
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
							showString = iMContext.GetCommit().mCommitBuffer;
						}
						if (showString != null && showString.length() > 0) {
							UserDict.mEnUserDictChangedItem++;
							mCommitedStr = m_pEngine.getIMContext().GetCommit().mCommitBuffer;
							// When the expanded-code control was clicked, the text is not
							// committed, but the counters and mCommitedStr are still updated.
							if (m_pCand1 == null || !m_pCand1.isClickExpCodeIQCtrl()) {
								m_pPlatform.commitString(showString);
							}
							// This overwrites the negative count set above, so only a non-empty
							// committed string gets queued.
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
					if (iMContext.GetCommit().mLen > 0) {
						UserDict.mZhUserDictChangedItem++;
						String commitString = iMContext.GetCommit().mCommitBuffer;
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
							StatisticCommitWordsCounts.getInstance()
									.refreshWordsCount(Integer.valueOf(commitString.length()));
							DaBaiGouLogger.getInstance().putLog(DaBaiGouLogger.COMMIT_SCREEN_STR, commitString);
							DaBaiGouLogger.getInstance().recoreScSxSsSfLog();
						}
						mHwCommitLength = commitString.length();
						// In handwriting methods 30 and 34, the text is appended only while
						// mHWConstinousRec is set and the earlier text contains Chinese. The flag
						// is cleared afterwards, so the next commit replaces the text unless the
						// flag is set again.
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

			// Temp modes 3, 2 and 1 map to 1, 2 and 4. Any other mode sends nothing.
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
			if (pw != null && pw.isShowing()) {
				// The cloud window stays showing but is marked invisible in modes 2 and 3. Mode 1
				// makes it visible again.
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
			// The deferred-update flag is always cleared before return whenever an engine exists.
			viewManager.setUpdateLaterFlag(false);
		}
	}


}
