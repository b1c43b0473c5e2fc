package com.tencent.qqpinyin.msghandler;

import android.text.TextUtils;
import android.view.KeyEvent;
import com.tencent.qqpinyin.client.HalfHWView;
import com.tencent.qqpinyin.report.sogou.AppUserInfoCollect;
import com.tencent.qqpinyin.report.sogou.DaBaiGouLogger;
import com.tencent.qqpinyin.report.sogou.StatisticCommitWordsCounts;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboardMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPlatform;
import com.tencent.qqpinyin.util.Pair;

public class QSMsgHandler implements IQSNotify {

    private IQSPlatform m_pPlatform;

    IQSEngine m_pEngine;

    IQSKeyboard m_pKeyboard;

    private IQSKeyboardMgr m_pKeyboardMgr;

    private int m_nCurState;
    private QSCandCtrl m_pCand1;

    IQSParam m_pQSParam;
    ConfigSetting mConfigSetting;
    private int mActivityInputMethodId;

    private String mCommitedStr = "";

    private boolean isResponseInput = true;
    //是否执行了手写有输出
    boolean isHwExecute = false;
    private HalfHWView hwView;
    boolean isFullHwFace = false;

    /**
     * 处理候选项焦点切换
     */
    private boolean processCandItemFocus(int i) {
        boolean bRet = false;

        // The key is left unhandled while there is no engine or while state 1 is active.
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

                // Left and right cancel cloud pinyin even for candidate id 4, but the key is not
                // consumed there.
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
        boolean bRet = false;

        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || (keyCode == KeyEvent.KEYCODE_SPACE && event.isShiftPressed())) {

            // A next id of 0 falls back to the last saved hardware keyboard method.
            int nextId = m_pKeyboardMgr.getNextHardKeyboardMethodId(mActivityInputMethodId);
            if(nextId == 0){
                int lastHardKeyboardActivityInputMethodId = mConfigSetting.getLastHardKeyboardActivityInputMethodId();
                nextId = lastHardKeyboardActivityInputMethodId;
            }
            // Meta states are cleared before switching so the Shift or Alt press is not applied to
            // later keys.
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

                // Reports the key as handled only if the symbol keyboard switch returns a positive
                // value. With no keyboard, meta states are still cleared but false is returned.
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
        Pair ret = new Pair(false, false);
        if (m_pEngine == null || !isResponseInput) {
            return ret;
        }

        switch (nEvent) {
            case 1: {
                QSEventParam event = (QSEventParam) param;
                // wParam and lParam must be non-null Integers, or the unboxing casts throw.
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
                    if (event.nKey == 165 && !TextUtils.isEmpty(DaBaiGouLogger.getInstance().getLog(DaBaiGouLogger.COMMIT_EDIT_INPUT_BACESPACE))) {
                        String compBuffer = m_pEngine.getIMContext().GetComp().mCompBuffer;
                        String str = m_pQSParam.getComposeMgr().getActiveCompose().getComposeText();
                        if (TextUtils.isEmpty(compBuffer) && !TextUtils.isEmpty(str)) {
                            DaBaiGouLogger.getInstance().putEditBaseSpaceLog(str);
                        }
                    }
                    if (m_pKeyboard.getMethodId() == 30 || m_pKeyboard.getMethodId() == 34) {
                        String commitBuffer = m_pEngine.getIMContext().GetCommit().mCommitBuffer;
                        //字符处理 添加
                        if (commitBuffer.length() > 0 && commitBuffer.substring(0, 1).equals(m_pPlatform.getTextBeforeCursor(1)) && isHwExecute) {
                            m_pEngine.getIMContext().GetCommit().mCommitBuffer = m_pEngine.getIMContext().GetCommit().mCommitBuffer.substring(1);
                            isHwExecute = false;
                            AppUserInfoCollect.getInstance().updateAppUserInfo(2, System.currentTimeMillis(), true);
                        } else if (commitBuffer.length() != 0 && isHwExecute) {
                            m_pPlatform.deleteSurroundingText(1, 0);
                            isHwExecute = false;
                            AppUserInfoCollect.getInstance().updateAppUserInfo(2, System.currentTimeMillis(), true);
                            StatisticCommitWordsCounts.getInstance().refreshWordsCount(-1);
                        }
                    }

                    // A running handwriting timer on method 30 suppresses both output and redraw,
                    // and key 167 reports output without a redraw.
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
                // A reset always reports engine use and a redraw.
                m_pEngine.reset();
                ret = new Pair(true,true);
            }
            break;

            case 3: {

                isFullHwFace = false;
                // On method 34 with flag bit 4 set, the cached candidate is committed before the
                // new strokes reach the engine, and isFullHwFace records it. Otherwise
                // isFullHwFace stays false.
                if (m_pKeyboard.getMethodId() == 34 && (m_pEngine.getIMContext().GetInfoContext().mFlag & 4) != 0) {
                    IMCandItem item = new IMCandItem();
                    m_pEngine.candGetCacheItem(2, 0, item);
                    String str = item.mCandBuffer;

                    m_pQSParam.getPlatform().commitString(str);


                    isFullHwFace = true;
                }
                // Set before the engine call so the next key event in case 2 can adjust the text
                // committed around the cursor.
                isHwExecute = true;
                // param must be a char array here; any other type throws ClassCastException.
                char[] values = (char[]) param;
                m_pEngine.handWritingEventHandler(values);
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
        // Only method 14 with category bit 2 routes the symbol through the engine, and never for
        // password fields or when mustAddSpace is set.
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

                    // A return of 1 means the event was used, so value is not committed. An empty
                    // value is sent as an unknown key with wParam 0.
                    int ret = msgProc(1014, 2, event);
                    if (ret == 1) {
                        return false;
                    }
                }
            }
        }


        if (m_pCand1 != null) {

            m_pCand1.simulateClickFocusCand(bStartMonitor);
        }

        int category = m_pKeyboard.getCategory();
        if (ConfigSetting.getInstance().getAutoAddSpace() && (((category & 2) == 0 || ConfigSetting.getInstance().getEnAssociation())) && !TextUtils.isEmpty(mCommitedStr) && mCommitedStr.length() > 1) {
            // Index of the second-to-last character: for "ok " pre is 1 and preLastChar is "k".
            // The length check above keeps pre from going negative.
            int pre = mCommitedStr.length() - 2;
            String preLastChar = mCommitedStr.substring(pre, pre + 1);
            String textBeforeCursor = m_pPlatform.getTextBeforeCursor(mCommitedStr.length());
            // Adjusts spacing only when the text before the cursor still equals the last committed
            // string and ends in a space. Type 1 turns "ok " plus v into "ok" + v + " ". Type 2
            // only removes the space.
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
        // Always returns false, both here and on the early return.
        return false;
    }


    /**
     * Fn 键状态切换处理
     */
    private void processFnKey() {//FN key
        // Cycles 0x100 to 0x200 to 0x400 and back to 0x100 only while bit 2 is clear. If none of
        // these bits is set, the state is passed on unchanged.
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
            // The keyboard's return value replaces the whole state.
            m_nCurState = m_pKeyboard.ctrlProc(0, 501, 4, m_nCurState);
        }
    }
}
