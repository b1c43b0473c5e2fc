package com.tencent.qqpinyin.msghandler;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.client.HWView$HWState;
import com.tencent.qqpinyin.client.HalfHWView;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.report.sogou.DaBaiGouLogger;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSAssemblyCtrlMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPlatform;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.TextCorrectUtil;

public class QSMsgHandler implements IQSNotify {
    private String mCommitedStr = "";
    // 光标移动时的选择状态，2 表示正在选择
    private int mIsSelect;
    ConfigSetting mConfigSetting;
    IQSEngine m_pEngine;
    IQSKeyboard m_pKeyboard;
    private QSCandCtrl m_pCand1;
    private QSCandCtrl m_pCand2;
    IQSParam m_pQSParam;
    private IQSAssemblyCtrlMgr m_pCandMgr;
    private IQSPlatform m_pPlatform;
    private EditorInfo m_pCurEditorInfo;

    boolean isShiftDownInputFlag;

    boolean isWordBtnShow;

    private HalfHWView hwView;

    /**
     * Handles a function key code. Returns true when the code was taken here, and false for 4104,
     * unknown codes and 4103 with no handwriting in progress, so the caller can handle them. Codes
     * -1, 16, 35 and 4106 do nothing but still return true.
     */
    public boolean processFunction(int keyCode, Object data) {
        boolean exec = true;
        switch (keyCode) {
            case -1:
            case 16:
            case 35:
            case 4106:
                break;
            case 8:
                DaBaiGouLogger.getInstance().recordPkLog("backspace");
                // A shown expression or easter entry takes the backspace. It is dismissed with the
                // composition, and nothing is deleted in the editor.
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
                // Backspace ends selection mode, so later arrows stop extending a selection.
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
                    EasterManager.getInstance().commit(committing, tail);
                    m_pCand1.setClickEasterTextIQCtrl(false, null);
                    clearCompAndCand();
                    break;
                } else if (m_pCand1 !=null && m_pCand1.isClickEasterTextIQCtrl()) {
                    m_pCand1.setClickEasterTextIQCtrl(false, null);
                    clearCompAndCand();
                }

                // Skipped in state 1 or when there is no engine.
                if (m_pEngine != null && m_pEngine.getIMContext().GetInfoContext().mStateId != 1) {
                    this.msgProc(1014, 100, 0);
                }

                m_pPlatform.commitString(" ");

                DaBaiGouLogger.getInstance().recordPkLog("space");
                mCommitedStr = " ";
                // Runs after the space is committed and recorded.
                autoCapitalUpper();
                break;
            }
            case 36: {
                boolean isSelect = false;
                // Home selects up to the start only while selection mode (2) is on.
                if (mIsSelect == 2) {
                    isSelect = true;
                }
                m_pPlatform.moveCursorToBegin(isSelect);
                break;
            }
            case 37: {
                // The selection state is passed with each arrow. After code 41 the arrows keep
                // that state until backspace, delete or a clipboard action resets it to 0.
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
                // Turns selection mode on until a reset.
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
                // Up and down here always pass 0, whatever the selection state.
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
                    // Data 50 also resets the old candidate's data before it is dropped.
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
                // Data 100 swaps candidates only. It skips the refresh messages, the cloud pinyin
                // switch-off and the grid message.
                if (!(data instanceof Integer && (Integer) data == 100)) {
                    this.msgProc(1019, 3, 0);
                    this.msgProc(1018, 3, 0);
                    if (this.isCloudPinyinOn()) {
                        this.toSetCloudPinyin(false);
                    }
                    if (m_pCand1.getCandId() != 4) {
                        IQSEngine currentEngine = m_pQSParam.getEngineMgr().getCurrentEngine();
                        // The grid message is skipped for candidate id 4. It is also skipped when
                        // the engine is in state 5 on candidate id 0 with space selection off.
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
                    // Read from the old candidate before it is replaced. It is copied onto the new
                    // one only in the last branch below.
                    boolean autoCapital = m_pCand1.getAutoCapital();
                    m_pCand1 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 4, m_pKeyboard.getCategory());
                    m_pCand2 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 5, m_pKeyboard.getCategory());

                    // Category bit 1 with method 2 marks the press state false in temp modes 2 and
                    // 3. Category bit 2 with method 2 marks it false only in temp mode 2. All
                    // other keyboards get true.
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
                    // Cloud pinyin is switched off on expand only in temp mode 1.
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
            case 227: {
                if(m_pQSParam.getViewManager().isFullHWWinShow()) {
                    m_pQSParam.getViewManager().hideFullHWWin();// 需要先隐藏全手写窗口，再隐藏键盘。
                }
                // In one-hand mode the toolboard goes first, then the pick-up animation plays
                // instead of hiding the IME window.
                if (OneHandManager.getIsOpen()) {
                    if (ToolboardManager.isWindowShown()){
                        ToolboardManager.hideWindow();
                    }
                    m_pQSParam.getOneHandManager().pickUpAnimation();
                } else {
                    m_pPlatform.hideImeWindow();
                }
                break;
            }
            case 233:
                // Codes 233 to 235: if isShiftDownInputFlag is set, the first such code clears it.
                // For 233 and 235 it clears the flag without changing shift state. 234 still
                // applies state 16.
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
            case 236:
            case 237: {
                // The composition is cleared only in engine state 2. The English association
                // update always runs.
                if (m_pEngine != null && m_pEngine.getIMContext().GetInfoContext().mStateId == 2) {
                    clearCompAndCand();
                }
                updateEnglishAssoState(true, false);
                break;
            }
            case 4102: {
                // The website activity needs the service as its context. Without one the code does
                // nothing and still returns true.
                if (m_pPlatform == null || m_pPlatform.getService() == null) {
                    break;
                }

                // The expanded candidate window (id 4) is hidden before the activity starts.
                if (m_pCand1 != null && m_pCand1.getCandId() == 4) {
                    m_pQSParam.getViewManager().hideCandWin();
                }

                Intent intent = new Intent("com.tencent.qqpinyin.action.WEBSITEMGR");
                // NEW_TASK is required when starting an activity from a non-activity context such
                // as a service. CLEAR_TOP closes any activities above an existing instance of the
                // target.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                m_pPlatform.getService().startActivity(intent);
                break;
            }
            case 4103:
                // 手写进行中时视为已处理
                if (hwView != null && hwView.getHWState() != HWView$HWState.HW_IDLE) {
                    break;
                }
                // With no handwriting in progress, the key is reported unhandled so the caller
                // deals with it.
                exec = false;
                break;
            case 4104:
                exec = false;
                break;
            case 4105: {
                // Select all, then delete, clears the whole field.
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
            case 4865: {
                // Boolean data on a category bit 1, method 2 keyboard drives the word and phrase
                // buttons. Boolean data elsewhere only stores the flag. Integer 4866 or 4867
                // toggles the buttons.
                if (data instanceof Boolean && m_pKeyboard != null && (m_pKeyboard.getCategory() & 1) != 0
                        && m_pKeyboard.getMethodId() == 2) {
                    boolean show = (Boolean) data;
                    isWordBtnShow = (Boolean) data;
                    IQSCtrl wordCtrl = m_pKeyboard.findChildByName("s_expend_word");
                    IQSCtrl phraseCtrl = m_pKeyboard.findChildByName("s_expend_phrase");
                    m_pKeyboard.findChildByName("s_navigation");
                    IQSEngine currentEngine = m_pQSParam.getEngineMgr().getCurrentEngine();
                    if (isWordBtnShow) {
                        DaBaiGouLogger.getInstance().putLog(DaBaiGouLogger.COMMIT_FUNCTION_SINGLEWORD, "singleword");
                    }
                    short mTempMode = m_pEngine.getIMContext().GetInfoContext().mTempMode;
                    // The condition reads as (state not 2 and temp mode not 3) or digit-clear
                    // check on, because && binds tighter than ||. When it holds, the code leaves
                    // before the button update and before the candidate refresh below.
                    if (m_pEngine.getIMContext().GetInfoContext().mStateId != 2 && mTempMode != 3
                            || mConfigSetting.getDigitClearCheck()) {
                        break;
                    }
                    // With both candidate mode bits 1 and 2 set, the phrase button is shown
                    // enabled and the word button hidden, whatever the data. Otherwise false shows
                    // a disabled phrase button and true shows an enabled word button.
                    if ((currentEngine.getIMContext().GetInfoContext().mCandMode & 2L) != 0L
                            && (currentEngine.getIMContext().GetInfoContext().mCandMode & 1L) != 0L) {
                        if (phraseCtrl != null) {
                            phraseCtrl.setEnable(true);
                            phraseCtrl.setShow(true);
                            if (phraseCtrl.getCanvas() != null) {
                                phraseCtrl.getCanvas().doInvalidateRect();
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
                                phraseCtrl.getCanvas().doInvalidateRect();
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
                                wordCtrl.getCanvas().doInvalidateRect();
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
                // Category bit 2, method 2 keyboards skip the candidate refresh.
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
                // Unknown codes return false.
                exec = false;
                break;
            }
        }
        return exec;
    }

}
