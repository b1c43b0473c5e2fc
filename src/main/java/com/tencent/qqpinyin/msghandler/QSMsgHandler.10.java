package com.tencent.qqpinyin.msghandler;

import com.tencent.qqpinyin.client.HalfHWView;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.task.CloudPinyinBase;
import com.tencent.qqpinyin.util.Pair;
import java.util.Queue;

/**
 * Routes control-string buttons and engine messages to the input engine, then keeps candidates,
 * expand buttons, cloud pinyin and the context history in step with the result.
 */
public class QSMsgHandler implements IQSNotify {

    IQSEngine m_pEngine;
    IQSKeyboard m_pKeyboard;
    IQSParam m_pQSParam;
    private QSCandCtrl m_pCand1;
    private HalfHWView hwView;
    private int m_nCurState;

    private int editBackState = 0;
    private CloudPinyinBase mCloudPinyinBase = null;

    /**
     * 处理输入法控制串按钮消息
     *
     * @param ctrlString 控制串
     */
    public void processCtrlStringMsgBtn(String ctrlString) {
        if (ctrlString != null) {
            // Only the first character is tested, after lowercasing, so "A" and "a" both count as
            // letters and skip auto-capitalisation.
            char ch = ctrlString.toLowerCase().charAt(0);

            // 非字母、非数字的按键触发自动大写
            if (!(((ch >= 'a') && (ch <= 'z')) ||
                    ((ch >= '0') && (ch <= '9')))) {
                autoCapitalUpper();
            }
        }

        if (m_pCand1 != null) {
            // Backspace and space keep the expression and easter-text click state; any other
            // control string clears it.
            if (!("\\key_backspace".equals(ctrlString) ||
                    "\\key_space".equals(ctrlString))) {

                if (m_pCand1.isClickExpCodeIQCtrl() ||
                        m_pCand1.isClickExpTextIQCtrl()) {

                    m_pCand1.setClickExpTextIQCtrl(false, null);
                    m_pCand1.setClickExpCodeIQCtrl(false);
                }
                if (m_pCand1 != null && m_pCand1.isClickEasterTextIQCtrl()) {
                    m_pCand1.setClickEasterTextIQCtrl(false, null);
                    // Leaving easter-text mode also drops the current composition and candidates.
                    clearCompAndCand();
                }

            }
        }

        /* 方向左键直接处理 */
        if ((m_pKeyboard != null) && ctrlString.equals("\\key_navigation_left") &&
                ((((m_pKeyboard.getCategory() & 1) != 0) && (m_pKeyboard.getMethodId() == 2)) ||
                        (m_pKeyboard.getMethodId() == 5))) {
            m_pQSParam.getPlatform().simulateKey(21, false);

            IMProxy.GetInstance().IMAddContextOperation(4, null);
            // The candidate list is cleared and redrawn only when the candidate id is 0.
            if (m_pCand1.getCandId() == 0) {
                m_pCand1.clearData();

                m_pQSParam.getViewManager().updateCandidate(m_pCand1);
            }
            if (m_pKeyboard.getMethodId() == 2) {
                DataLogger.getInstance().log(DataLogger.KB_PY_NUM_DIRECT_KEY_COUNT);
            } else if (m_pKeyboard.getMethodId() == 5) {
                DataLogger.getInstance().log(DataLogger.KB_STROKE_DIRECT_KEY_COUNT);
            }
        }

        IQSCtrl s_expend_word = m_pKeyboard.findChildByName("s_expend_word");
        IQSCtrl s_expend_phrase = m_pKeyboard.findChildByName("s_expend_phrase");

        // Phrase and single-word modes are exclusive: each shows one expand button, hides the
        // other, and sends sub-code 2 or 1 with event 169.
        if (ctrlString.equals("\\key_phraseword")) {
            m_pQSParam.getEngineMgr().getCurrentEngine().eventHandler(2,
                    169, 2,
                    0, -1);

            if (null != s_expend_word) {
                s_expend_word.setShow(false);//隐藏 x词
                isWordBtnShow = false;
            }

            if (null != s_expend_phrase) {
                s_expend_phrase.setEnable(true);
                s_expend_phrase.setShow(true);//显示 x句
            }
            // Both branches refresh with messages 1019 and 1018 and mask 255 after the mode
            // change.
            msgProc(1019, 255, 0);
            msgProc(1018, 255, 0);
            // Phrase mode turns cloud pinyin off only if it is on; single-word mode cancels it
            // unconditionally.
            if (isCloudPinyinOn()) {
                toSetCloudPinyin(false);
            }
        } else if (ctrlString.equals("\\key_singleword")) {
            m_pQSParam.getEngineMgr().getCurrentEngine().eventHandler(2,
                    169, 1,
                    0, -1);
            if (null != s_expend_word) {
                s_expend_word.setShow(true);//显示 x词
                isWordBtnShow = true;//展示x词按钮
            }

            if (null != s_expend_phrase) {
                s_expend_phrase.setShow(false);//隐藏 x句
            }
            msgProc(1019, 255, 0);
            msgProc(1018, 255, 0);
            cancelCloudPinyin();
        }
    }

    Queue queue;
    boolean isWordBtnShow;

    /***********************************************************
     * 功能：输入法引擎消息处理（异步）
     *
     * @param nMsg     主消息
     * @param objParam 子消息参数
     * @return 引擎是否处理了该消息
     */
    public int processEngineMsg_async(int nMsg, Object objParam) {
        Pair pair_engine_process_return = processEngine(nMsg, objParam);
        // The pair's second value decides whether follow-up work runs; the first value becomes the
        // 1/0 return.
        if (((Boolean) pair_engine_process_return.second).booleanValue()) {
            if (m_pEngine.getIMContext().GetCommit().mCommitBuffer.length() > 0) {
                m_pEngine.getActionBuffer();
                if (m_pKeyboard.getMethodId() == 2 || m_pKeyboard.getMethodId() == 3) {
                    {
                        if (objParam instanceof QSEventParam)
                        {
                            // With state bit 4 and key 165, the cached candidate at index wParam
                            // is recorded as context; otherwise the committed buffer data is.
                            if ((m_nCurState & 4) != 0 &&
                                    ((QSEventParam) objParam).nKey == 165 &&
                                    m_pCand1.cacheCandItemList.size() > ((Integer) ((QSEventParam) objParam).wParam).intValue()) {
                                IMProxy.GetInstance().IMAddContextOperation(1,
                                        ((IMCandItem) m_pCand1.cacheCandItemList.get(((Integer) ((QSEventParam) objParam).wParam).intValue())).mCandBufferData);
                            } else {
                                IMProxy.GetInstance().IMAddContextOperation(1, m_pEngine.getIMContext().GetCommit().mCommitBufferData);
                            }
                        } else {
                            IMProxy.GetInstance().IMAddContextOperation(1, m_pEngine.getIMContext().GetCommit().mCommitBufferData);
                        }

                    }
                }
            }

            if (mCloudPinyinBase != null) {
                mCloudPinyinBase.isCloudPYOnCand = false;
            }

            updateEngineState();
            mAsyncInputTask.setParam(objParam);
            // A Thread can be started only once, so a live worker is reused by cancelling its
            // current run and waking whoever waits on mAsyncObjct.
            if (mAsyncInputThread.isAlive()) {
                mAsyncInputTask.cancel_sync();
                synchronized (mAsyncObjct) {
                    mAsyncObjct.notifyAll();
                }
            } else {
                mAsyncInputThread.start();
            }
        }
        // 手写计时结束后，处理积压的按键消息
        if (m_pKeyboard.getMethodId() == 30 &&
                !hwView.isHWTimerRunning() &&
                nMsg == 3) {
            if (queue.size() != 0) {

                while (true) {
                    KeyMessage data = (KeyMessage) queue.poll();
                    if (data == null) {
                        break;
                    }
                    // Message 1013 with wParam 13 is replayed with 12 in its place; all other
                    // messages pass through unchanged.
                    if (data.nMsg == 1013 && ((Integer) data.wParam).intValue() == 13) {
                        msgProc(data.nMsg, 12, data.lParam);
                    } else {
                        msgProc(data.nMsg, data.wParam, data.lParam);
                    }
                }
                // poll already empties the queue; the clear leaves it empty even if replay queued
                // more messages.
                queue.clear();
            }
        }
        return ((Boolean) pair_engine_process_return.first).booleanValue() ? 1 : 0;
    }

    byte[] mAsyncObjct;
    private boolean isOpenExpYanBoard;
    private AsyncInputTask mAsyncInputTask;
    private Thread mAsyncInputThread;
    boolean mCloudUpdate = true;

    public int processEngineMsg(int nMsg, Object objParam) {
        // Reset on every call, so no state carries over from the previous message.
        editBackState = 0;
        if ((m_pKeyboard != null) &&
                ((m_pKeyboard.getMethodId() == 2) ||
                        (m_pKeyboard.getMethodId() == 31) ||
                        (m_pKeyboard.getMethodId() == 4) ||
                        (m_pKeyboard.getMethodId() == 5))) {
            if (objParam instanceof QSEventParam && m_pCand1 != null) {
                if (m_pCand1.cacheCandItemList != null && m_pCand1.cacheCandItemList.size() != 0) {
                    int candidate_index = ((Integer) ((QSEventParam) objParam).wParam).intValue();
                    String word = ((IMCandItem) m_pCand1.cacheCandItemList.get(0)).mCandBuffer;
                    String key = m_pEngine.getIMContext().GetComp().mCompBuffer;
                    int highlight_cnt = m_pCand1.getCandId();
                }
            }
        }
        // One-shot flag: the next message only clears composition and candidates, reports handled,
        // and never reaches the engine.
        if (isOpenExpYanBoard) {
            isOpenExpYanBoard = false;
            clearCompAndCand();
            return 1;
        }
        Pair pair_engine_process_return = processEngine(nMsg, objParam);
        boolean bProcessed = ((Boolean) pair_engine_process_return.second).booleanValue();

        if (bProcessed) {
            if (m_pEngine.getIMContext().GetCommit().mCommitBuffer.length() > 0) {
                m_pEngine.getActionBuffer();
                if (m_pKeyboard.getMethodId() == 2 || m_pKeyboard.getMethodId() == 3) {
                    {
                        if (objParam instanceof QSEventParam) {
                            // The index must be non-negative and below the cache size before it is
                            // used to read a cached candidate.
                            if ((m_nCurState & 4) != 0 &&
                                    ((QSEventParam) objParam).nKey == 165 &&
                                    ((Integer) ((QSEventParam) objParam).wParam).intValue() >= 0 &&
                                    m_pCand1.cacheCandItemList.size() > ((Integer) (((QSEventParam) objParam).wParam)).intValue()) {
                                IMProxy.GetInstance().IMAddContextOperation(1,
                                        ((IMCandItem) (m_pCand1.cacheCandItemList.get(((Integer) ((QSEventParam) objParam).wParam).intValue()))).mCandBufferData);
                            } else {
                                IMProxy.GetInstance().IMAddContextOperation(1, m_pEngine.getIMContext().GetCommit().mCommitBufferData);
                            }
                        } else {
                            IMProxy.GetInstance().IMAddContextOperation(1, m_pEngine.getIMContext().GetCommit().mCommitBufferData);
                        }
                    }
                }
                if (objParam instanceof QSEventParam
                        && m_pCand1.cacheCandItemList.size() > ((Integer) ((QSEventParam) objParam).wParam).intValue()) {
                    long phraseInfo = ((IMCandItem) m_pCand1.cacheCandItemList.get((Integer) ((QSEventParam) objParam).wParam)).mPhraseInfo;
                }
            }
            // Keys 147, 187 and 148 refresh only with mask 4, leaving engine state and cloud
            // pinyin untouched.
            if (objParam instanceof QSEventParam &&
                    (((QSEventParam) objParam).nKey == 147 || ((QSEventParam) objParam).nKey == 187 || ((QSEventParam) objParam).nKey == 148)) {
                this.updateData(4);
                this.updateView(4);
            } else {
                if (mCloudPinyinBase != null) {
                    mCloudPinyinBase.isCloudPYOnCand = false;
                }
                updateEngineState();
                updateData(255);
                updateView(255);
                if (isCloudPinyinOn()) {
                    // An lParam of 2 stops the next cloud update.
                    if (objParam instanceof QSEventParam && ((Integer) ((QSEventParam) objParam).lParam).intValue() == 2) {
                        mCloudUpdate = false;
                    }
                    // Cloud pinyin is requested only while the info context's temporary mode is 1.
                    if (m_pEngine.getIMContext().GetInfoContext().mTempMode == 1) {
                        toSetCloudPinyin(true);
                    }
                }
            }
        }

        // 手写计时结束后，处理积压的按键消息
        if (m_pKeyboard != null && hwView != null &&
                m_pKeyboard.getMethodId() == 30 &&
                !hwView.isHWTimerRunning() &&
                nMsg == 3) {
            if (queue.size() != 0) {
                KeyMessage data;
                while (true) {
                    data = (KeyMessage) queue.poll();
                    if (data == null) {
                        break;
                    }
                    if (data.nMsg == 1013 && ((Integer) data.wParam).intValue() == 13) {
                        msgProc(data.nMsg, 12, data.lParam);
                    } else {
                        msgProc(data.nMsg, data.wParam, data.lParam);
                    }
                }
                queue.clear();
            }
        }
        return ((Boolean) pair_engine_process_return.first).booleanValue() ? 1 : 0;
    }
}
