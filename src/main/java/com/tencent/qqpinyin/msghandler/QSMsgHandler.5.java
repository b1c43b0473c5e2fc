package com.tencent.qqpinyin.msghandler;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.keyeaster.KeyEasterManager;
import com.tencent.qqpinyin.report.sogou.UseData;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSGridCtrl;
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
import com.tencent.qqpinyin.skin.keyboard.QSKeyboard;
import com.tencent.qqpinyin.skin.qstypedef.QSRect;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.TextCorrectUtil;
import com.tencent.qqpinyin.voice.VoiceDownloadManager;
import com.tencent.qqpinyin.voice.VoiceLongManager;
import java.util.Stack;

public class QSMsgHandler implements IQSNotify
{
    /**
     * 当前状态
     */
    private int m_nCurState;

    /**
     * 组件处理管理器
     */
    private IQSAssemblyCtrlMgr m_pCandMgr;

    /**
     * 引擎管理器
     */
    private IQSEngineMgr m_pEngineMgr;

    /**
     * 上屏编辑框管理器
     */
    private IQSComposeMgr m_pComposeMgr;

    /**
     * 键盘管理器
     */
    private IQSKeyboardMgr m_pKeyboardMgr;

    /**
     * 第一个候选
     */
    private QSCandCtrl m_pCand1;

    /**
     * 第二个候选
     */
    private QSCandCtrl m_pCand2;

    /**
     * 标点键盘候选
     */
    private QSCandCtrl m_punctuationCand;

    /**
     * 当前编辑框信息
     */
    private EditorInfo m_pCurEditorInfo;

    /**
     * 键盘
     */
    IQSKeyboard m_pKeyboard;

    /**
     * 当前的输入法
     */
    IQSEngine m_pEngine;

    /**
     * 保存有Keyboard对象的栈
     */
    private Stack mStackKeyboard = new Stack();

    /**
     * 参数
     */
    IQSParam m_pQSParam;

    /**
     * 平台对象
     */
    private IQSPlatform m_pPlatform;

    /**
     * 记录激活的输入法id
     */
    private int mActivityInputMethodId;

    /**
     * 倒计时计时器
     */
    QSKeyCountDownTimer mCountDownTimer;

    /**
     * 长按接口回调
     */
    IQSLongPress mLongPress;

    /**
     * 控制长按计时器
     */
    private boolean isStopDel = true;

    /**
     * ConfigSetting
     */
    ConfigSetting mConfigSetting;

    /**
     * 这个变量用来判断是不是需要记录最新的活动键盘
     */
    private boolean mKeyboardNeedSave;

    /**
     * 是不是长按
     */
    boolean isLongPress = false;

    /**
     * 记录当前的shift状态
     */
    private int shiftState;

    /**
     * 是否显示单词按钮
     */
    boolean isWordBtnShow;

    /**
     * Translates a skin key code into an engine key code. A return of 0 means the key gets no
     * translation. For keys 13 and 32 that happens when none of the state bits tested below (0x2,
     * then 0x4) is set.
     */
    private int skinVkToEngineVk(int nSkinVk)
    {
        switch(nSkinVk)
        {
            case 8:
                return 184;
            case 13:
                if ((m_nCurState & 2) != 0) {
                    if (m_pKeyboard != null
                            && (m_pKeyboard.getMethodId() == 30 ||// 手写
                            m_pKeyboard.getMethodId() == 34)) {// 全屏手写
                        return 164;
                    }
                    return 152;
                }
                break;
            case 32:
                if ((m_nCurState & 2) != 0) {
                    if (m_pKeyboard != null && m_pKeyboard.getMethodId() == 14) {// 英文下空格应该上屏第一个候选
                        if (isCurrentKeyboardPassword()) {// 如果是密码输入框，空格键需要正常上屏
                            return 164;
                        } else {
                            return mConfigSetting.getAutoAddSpace() ?
                                        166 :
                                        166;
                        }
                    } else {
                        if (m_pKeyboard != null
                                && (m_pKeyboard.getMethodId() == 30 ||// 手写
                                m_pKeyboard.getMethodId() == 34)) {// 全屏手写
                            // For handwriting keyboards with this setting off, space maps to 166
                            // instead of 164.
                            if (!mConfigSetting.getAssnSpaceSel()) {// 如果关闭联想词上屏了空格
                                return 166;
                            }
                        }
                        return 164;
                    }
                }
                else if ((m_nCurState & 4) != 0)
                {
                    // With only state bit 0x4 set, space is translated only on keyboards other
                    // than 14 and only with this setting on. Otherwise it returns 0.
                    if (m_pKeyboard != null && m_pKeyboard.getMethodId() != 14) {
                        if (mConfigSetting.getAssnSpaceSel()) {
                            return 164;
                        }
                    }
                }
                break;
            case 230:
                // Key 230 maps to 2 only on method-2 keyboards whose category has bit 0x1.
                return (m_pKeyboard != null && m_pKeyboard.getMethodId() == 2
                                            && (m_pKeyboard.getCategory() & 1) != 0) ?
                                            2 : 150;
            case 4098:
                return (m_nCurState & 2) != 0 ? 2 :
                                        145;
            case 4107:
                return (m_nCurState & 2) != 0 ?
                                            1 :
                                            4107;
        }

        return 0;
    }

    /**
     * The long-press state is reset only when a timer exists. If it is null, mLongPress and
     * isStopDel are left as they are.
     */
    private void stopCountDownTimer()
    {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.onStop();
            mLongPress = null;
            isStopDel = true;
        }
    }

    /**
     * 切换键盘
     * @param nMethodId 新的methodId
     * @param bNotToast 为true时切换为纯英文模式不弹toast
     */
    private void switchHardKeyboard(int nMethodId, boolean bNotToast) {
        //隐藏全屏手写面板
        if (m_pKeyboard != null && m_pKeyboard.getMethodId() == 34 && m_pQSParam.getViewManager().isFullHWWinShow()) {
            m_pQSParam.getViewManager().hideFullHWWin();
        }
        //移除手写面板
        if (m_pKeyboard != null && m_pKeyboard.getMethodId() == 30) {
            m_pQSParam.getViewManager().removeHWView();
        }

        //隐藏工具栏窗口
        ToolboardManager.hideWindow();
        // 隐藏长语音
        VoiceLongManager.getInstance(m_pQSParam).hideWindow();

        // This is recorded before the engine lookup, so it holds the requested id even if no
        // engine exists.
        mActivityInputMethodId = nMethodId;

        int engineId = convertMethodId(mActivityInputMethodId);

        IQSEngine pEngine = m_pEngineMgr.getEngine(engineId, 8);
        if (pEngine != null) {
            if (m_pCurEditorInfo != null) {
                // The 0xff0 mask keeps the Android input-type variation bits. 16 is the URI
                // variation, so method 26 or 14 turns on mFlag bit 0x1000000 only in URL fields.
                if ((m_pCurEditorInfo.inputType & 0xff0) == 16) {
                    if ((nMethodId == 26) || (nMethodId == 14)) {
                        IMOption option = pEngine.getOption();
                        // mFlag is a long, and the int literal 0xfeffffff sign-extends when
                        // widened. The upper 32 bits stay set, so this clears only bit 0x1000000,
                        // the same as &= ~0x1000000L. Written as 0xfeffffffL, it would also wipe
                        // every bit above 31. The same holds for 0xfffffffb, which clears only bit
                        // 0x4 of mFlagEx.
                        option.mFlag |= 0x1000000L;
                        option.mFlagEx &= 0xfffffffb;
                        pEngine.setOption(option);
                    }
                } else {
                    if ((nMethodId == 14)) {
                        IMOption option = pEngine.getOption();
                        option.mFlag &= 0xfeffffff;
                        option.mFlagEx &= 0xfffffffb;
                        pEngine.setOption(option);
                    }
                }
            }
            else {
                // With no editor info, method 26 always gets bit 0x1000000 and method 14 always
                // loses it.
                if (nMethodId == 26) {
                    IMOption option = pEngine.getOption();
                    option.mFlag |= 0x1000000L;
                    option.mFlagEx &= 0xfffffffb;
                    pEngine.setOption(option);
                }
                else {
                    if (nMethodId == 14) {
                        IMOption option = pEngine.getOption();
                        option.mFlag &= 0xfeffffff;
                        option.mFlagEx &= 0xfffffffb;
                        pEngine.setOption(option);
                    }
                }
            }
            m_pEngine = pEngine;
        }
        else {
            m_pEngine = null;
        }


        // The hard keyboard is a new QSKeyboard each time, with category screen orientation | 8 to
        // match the engine fetched with category 8. It is never pushed onto mStackKeyboard.
        m_pKeyboard = new QSKeyboard(m_pQSParam);
        m_pKeyboard.getKeyboardData().setnCategory(m_pPlatform.getScreenOrientation() | 8);
        m_pKeyboard.getKeyboardData().setnMethodId(nMethodId);

        // The old candidate is closed before being replaced, so its window does not stay open with
        // stale data.
        if (m_pCand1 != null) {
            m_pCand1.closeCand();
            m_pCand1.clearData();
        }
        m_pCand1 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 0,
                m_pKeyboard.getCategory());
        if (m_pCand1 != null) {
            m_pCand1.clearData();
            // The new candidate control gets the current engine state right away, so it starts in
            // step with the new engine.
            m_pCand1.ctrlProc(0, 501,
                    convertEngineState(1),
                    0);
            m_pQSParam.getViewManager().updateCandidate(m_pCand1);

            m_pCand1.setCurEditorInfo(m_pCurEditorInfo);
        }
        if (m_pCand2 != null) {
            m_pCand2.clearData();
        }
        m_pCand2 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 1,
                m_pKeyboard.getCategory());
        if (m_pCand2 != null) {
            m_pCand2.clearData();
            m_pCand2.ctrlProc(0, 501,
                    convertEngineState(1),
                    0);
        }

        m_pQSParam.getViewManager().hideCandWin();
        m_pQSParam.getViewManager().hideLeftCand2Win();
        if (m_pComposeMgr.getActiveCompose() != null) {
            // Composing text belongs to the engine that was just swapped out, so it is dropped.
            m_pComposeMgr.getActiveCompose().setComposeInfo("", 0L, 0L);
        }
        m_pQSParam.getViewManager().hideCompWin();
        m_pQSParam.getViewManager().hideSymbolWin();
        msgProc(1014, 100, 0);

        processShowStatusIcon(true, nMethodId);
        setLastActivityKeyboardInfo(nMethodId, 8);
        // The toast appears only for method 5, and only when bNotToast is false.
        if (!bNotToast && nMethodId == 5) {
            Toast.makeText(m_pQSParam.getContext(), 2131166295, 200).show();
        }

        //当前键盘切换后，刷新状态更新键盘到keyboardmgr
        m_pQSParam.getKeyboardMgr().setCurrentKeyboard(m_pKeyboard);
        m_pQSParam.getOneHandManager().switchHardKeyboard();
        m_pQSParam.getAdjustKvManager().switchHardKeyboard();
        m_pQSParam.getAbnormityManager().switchHardKeyboard();
        VoiceDownloadManager.getInstance(m_pQSParam.getContext(), m_pQSParam).switchHardKeyboard();
    }

    private boolean switchSoftKeyboard(int nMethodId, int nCategory)
    {
        // A balloon hint left open would outlive the keyboard it belongs to, so it is closed and
        // the long-press flag cleared.
        if(m_pQSParam.getKSBalloonHint() != null && m_pQSParam.getKSBalloonHint().isShowBalloonWin()){
            m_pQSParam.getKSBalloonHint().hideKSBalloonHintWin();
            isLongPress = false;
        }

        KeyEasterManager keyEasterManager = KeyEasterManager.getInstance();
        boolean isCycleKeyboard = checkKeyboardMethod(nMethodId, nCategory);
        if (isCycleKeyboard) {
            keyEasterManager.countAdd();
            keyEasterManager.setCycleReplace(true);
        } else {
            keyEasterManager.setCycleReplace(false);
        }

        //隐藏彩蛋弹窗
        if (nMethodId == 12 ||
                nMethodId == 30 || // 手写
                nMethodId == 34 || // 全屏手写
                (m_pKeyboard != null && (m_pKeyboard.getMethodId() == 34 || // 全屏手写
                        m_pKeyboard.getMethodId() == 30))) { // 手写
            m_pQSParam.getViewManager().inVisibleKeyEasterPopupWin();
        }

        // Under state bit 0x1 the word button flag is always cleared.
        if ((m_nCurState & 1) != 0) {
            if (isWordBtnShow) {
                isWordBtnShow = false;
            }
        }

        // This must be read before m_pKeyboard is replaced further down. When leaving keyboard 12,
        // the captured shift bits are restored at the updateShiftState call. Any other switch
        // resets shift to 16.
        boolean bNeedGetToggleMethodId = false;
        if (m_pKeyboard != null && m_pKeyboard.getMethodId() == 12) {
            bNeedGetToggleMethodId = true;
        }
        // The shift bits are taken before the engine reset and updateEngineState run, because
        // those may rewrite m_nCurState.
        shiftState = m_nCurState & 0xf0;
        mActivityInputMethodId = nMethodId;

        // 全屏手写未开启时使用普通手写
        if (mActivityInputMethodId == 34
                && !ConfigSetting.getInstance().getHwFullIsOpened()) {
            mActivityInputMethodId = 30;
        }

        int engineId = convertMethodId(nMethodId);

        IQSKeyboard pKeyboardTmp = m_pKeyboardMgr.getKeyboardItem(mActivityInputMethodId, nCategory, 0);

        // Orientation 2 is Android's landscape value. Only there is the full-screen handwriting
        // keyboard tried when no normal handwriting keyboard exists.
        if (pKeyboardTmp == null
                && mActivityInputMethodId == 30 // 手写
                && m_pQSParam.getContext().getResources().getConfiguration().orientation == 2) { // 横屏时尝试获取全屏手写键盘
            pKeyboardTmp = m_pKeyboardMgr.getKeyboardItem(34, nCategory, 0);
        }

        // Whatever the field type, the keyboard found is given method id 14. Later method-id
        // checks then treat it as that keyboard.
        if (engineId == 14) {
            int nType = 0;
            if (m_pCurEditorInfo != null) {
                nType = m_pCurEditorInfo.inputType & 0xff0;
            }
            if ((nCategory & 2) != 0 && (nType == 16 ||// 网址
                    nType == 128 || // 密码
                    nType == 144 ) ) { // 可见密码
                if (pKeyboardTmp != null) {
                    pKeyboardTmp.setMethodId(engineId);
                }
            } else {
                if (pKeyboardTmp != null) {
                    pKeyboardTmp.setMethodId(engineId);
                }
            }
        }

        if (m_pQSParam != null && m_pQSParam.getMouseManager() != null) {
            m_pQSParam.getMouseManager().clear();
        }

        IQSEngine pEngine = m_pEngineMgr.getEngine(engineId, nCategory);


        if (pEngine != null) {
            switch(nMethodId)
            {
                case 32:
                {
                    IMOption option = pEngine.getOption();
                    // Method 32 ends with the same mFlagEx bits (0x8 and 0x4) cleared as the
                    // default branch.
                    option.mFlagEx &= 0xfffffff7;
                    option.mFlagEx &= 0xfffffffb;
                    pEngine.setOption(option);
                }
                break;
                default:
                {
                    // Engine has been changed, set option for this engine
                    if(nMethodId == 14)
                    {
                        IMOption option = pEngine.getOption();
                        option.mFlag &= ~0x1000000L;
                        option.mFlagEx &= ~8L;
                        // Password fields never get mFlagEx bit 0x20. Every other field does.
                        if (!isCurrentKeyboardPassword()) {
                            option.mFlagEx |= 0x20L;
                        } else {
                            option.mFlagEx &= ~0x20L;
                        }
                        // 根据键盘场景设置引擎选项
                        if ((nCategory & 2) != 0) {
                            switch (TextCorrectUtil.getKeyboardScene(m_pCurEditorInfo, m_pQSParam)) {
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
                        // Category bit 0x1 selects mFlag 0x400000 over 0x40. Without that bit,
                        // mFlagEx bit 0x4 is also cleared.
                        if ((nCategory & 1) != 0) {
                            option.mFlag |= 0x400000L;
                            option.mFlag &= ~0x40L;
                        } else {
                            option.mFlag &= ~0x400000L;
                            option.mFlag |= 0x40L;
                            option.mFlagEx &= ~4L;
                        }
                        pEngine.setOption(option);
                    }
                    else if(nMethodId == 2)
                    {
                        IMOption option = pEngine.getOption();
                        option.mFlag &= ~0x1000000L;
                        option.mFlag &= ~0x200L;
                        if ((nCategory & 1) != 0) {
                            option.mFlagEx |= 8L;
                        } else {
                            option.mFlagEx |= 8L;
                            option.mFlagEx &= ~4L;
                        }
                        pEngine.setOption(option);
                    }
                    else {  // 默认情况
                        IMOption option = pEngine.getOption();
                        option.mFlagEx &= 0xfffffff7;
                        option.mFlagEx &= 0xfffffffb;
                        pEngine.setOption(option);
                    }
                }
            }

            // The engine is reset only after its options are set, so it restarts with them.
            // updateEngineState then refreshes m_nCurState from it.
            m_pEngine = pEngine;
            m_pEngine.reset();
            updateEngineState();
        }
        else {
            m_pEngine = null;
        }
        // The scene is sent even when no engine was found.
        IMProxy.GetInstance().IMSetActiveContextScene(UseData.mScene);

        if (bNeedGetToggleMethodId) {
            updateShiftState(shiftState, true);
        } else {
            updateShiftState(16, false);
        }

        // A false result means only that no keyboard was found. By then the engine, shift state
        // and mActivityInputMethodId may already have changed.
        boolean suc = true;
        if(pKeyboardTmp != null){
            // Switching to a main keyboard starts a fresh stack. Any other keyboard is moved to
            // the top, so each one appears at most once. For example, stack [A, B, C] followed by
            // a switch to B gives [A, C, B].
            if(isMainKeyboard(nMethodId)){
                mStackKeyboard.clear();
                mStackKeyboard.push(pKeyboardTmp);
            }else
            {

                int nTopIndex = mStackKeyboard.size();
                int i = 0;

                IQSKeyboard pOldKeyboard = null;
                while(i < nTopIndex)
                {
                    // Two keyboards count as the same when they share a method id and the low byte
                    // of their category. Higher category bits are ignored.
                    if( ((IQSKeyboard)mStackKeyboard.get(i)).getMethodId() == pKeyboardTmp.getMethodId() &&
                            (((IQSKeyboard)mStackKeyboard.get(i)).getCategory() & 0xff) == (pKeyboardTmp.getCategory() & 0xff)) {
                        pOldKeyboard = (IQSKeyboard)mStackKeyboard.get(i);
                        break;
                    }
                    ++i;
                }
                if(pOldKeyboard!=null){
                    mStackKeyboard.remove(pOldKeyboard);
                }
                mStackKeyboard.push(pKeyboardTmp);
            }
            m_pKeyboard = pKeyboardTmp;

            // The keyboard gets the shift bits first and then the engine state, so it draws in
            // step with the new engine.
            m_pKeyboard.ctrlProc(0, 501, (m_nCurState & 0xf0), 0);
            m_pKeyboard.ctrlProc(0, 501, convertEngineState(1), 0);
            updateEnglishAssoState(false,false);

            // 切换键盘时更新键盘大小和位置
            m_pQSParam.getViewManager().updateKeyboard(m_pKeyboard);

            if(m_pCand1 != null) {
                m_pCand1.closeCand();
                m_pCand1.clearData();
                m_pQSParam.getViewManager().updateCandidate(m_pCand1);
            }
            m_pCand1 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 0,
                    m_pKeyboard.getCategory());
            if (m_pCand1 != null) {
                m_pCand1.clearData();
                m_pCand1.ctrlProc(0, 501,
                        convertEngineState(1),
                        0);
                m_pQSParam.getViewManager().updateCandidate(m_pCand1);

                m_pCand1.setCurEditorInfo(m_pCurEditorInfo);
            }
            if(m_pCand2 != null) {
                m_pCand2.clearData();
            }
            m_pCand2 = m_pCandMgr.getCand(m_pKeyboard.getMethodId(), 1,
                    m_pKeyboard.getCategory());
            if (m_pCand2 != null) {
                m_pCand2.clearData();
                m_pCand2.ctrlProc(0, 501,
                        convertEngineState(1),
                        0);
            }

            m_pQSParam.getViewManager().hideCandWin();
            m_pQSParam.getViewManager().hideLeftCand2Win();

            if (m_pComposeMgr.getActiveCompose() != null) {
                m_pComposeMgr.getActiveCompose().setComposeInfo("", 0L, 0L);
            }
            m_pQSParam.getViewManager().hideCompWin();
            m_pQSParam.getViewManager().hideSymbolWin();
            hideStatusIcon();

            if (m_pKeyboard.getMethodId() == 14 ||
                    m_pKeyboard.getMethodId() == 1002) {
                updateEnglishSwitchBtn();
            }

            if ((pKeyboardTmp.getCategory() & 1) != 0
                    || m_pKeyboard.getMethodId() == 30 ) {// 手写
                IQSCtrl panelCtrl = m_pKeyboard.findChildByName("keyboard_punctuation_panel");
                IQSCtrl pPunctuationGrid = m_pKeyboard.findChildByName("keyboard_punctuation");
                if (pPunctuationGrid instanceof QSGridCtrl) {
                    // The punctuation candidate is created once and reused. It is set to null
                    // whenever the new keyboard has no punctuation grid.
                    if (m_punctuationCand == null) {
                        m_punctuationCand = new QSCandCtrl(null, m_pQSParam,
                                6, 0);
                    }

                    if (panelCtrl != null) {
                        //更新left keyboard view的rect
                        QSRect crtRect = m_punctuationCand.getClientRect();
                        QSRect panelRect = panelCtrl.getClientRect();
                        crtRect.height = panelRect.height;
                        crtRect.width = panelRect.width;
                    }

                    m_pQSParam.getViewManager().resetScrollView(1);
                    m_pQSParam.getViewManager().addLeftKeyboardView();

                    m_punctuationCand.setGrid((QSGridCtrl) pPunctuationGrid);
                    // Keyboard 12 is the number keyboard and loads its own symbol set.
                    if (m_pKeyboard.getMethodId() == 12) { // 数字键盘
                        m_punctuationCand.loadNumKeyboardSymbol();
                    } else {
                        m_punctuationCand.loadKeyboardSymbol();
                    }

                    IQSCtrl topLineCtrl = m_pKeyboard.findChildByName("keyboard_top_line");
                    IQSCtrl bottomLineCtrl = m_pKeyboard.findChildByName("keyboard_bottom_line");
                    m_pQSParam.getViewManager().fillLeftCand2Default(m_punctuationCand, topLineCtrl, bottomLineCtrl);
                } else {
                    m_pQSParam.getViewManager().removeLeftKeyboardView();
                    m_punctuationCand = null;
                }
            } else {
                m_pQSParam.getViewManager().removeHWView();
                m_pQSParam.getViewManager().removeLeftKeyboardView();
                m_punctuationCand = null;
            }


            // A switch made while mKeyboardNeedSave is false is not remembered. Every successful
            // switch sets it back to true.
            if (mKeyboardNeedSave) {
                // Only the low 16 bits of the category are saved.
                setLastActivityKeyboardInfo(nMethodId, 0xffff & nCategory);
                setLatestEnglishKeyboard(nMethodId, 0xffff & nCategory);
                setLatestChineseKeyboard(nMethodId, 0xffff & nCategory);
                setDigitMethod(false);
            }

            mKeyboardNeedSave = true;
            mConfigSetting.commit(1);

            //当前键盘切换后，刷新状态更新键盘到keyboardmgr
            m_pQSParam.getKeyboardMgr().setCurrentKeyboard(m_pKeyboard);

            if (m_pKeyboard.getMethodId() == 30) {// 手写
                m_pQSParam.getViewManager().addHWView(m_pKeyboard);

            } else if (m_pKeyboard.getMethodId() == 34 && !OneHandManager.getIsOpen()) {// 全屏手写
                m_pQSParam.getViewManager().updateFullHWin();

            } else {
                m_pQSParam.getViewManager().hideFullHWWin();
                m_pQSParam.getViewManager().removeHWView();
            }

        } else {
            // On failure the previous keyboard, candidates and stack are kept, but the settings
            // are still committed.
            updateEnglishAssoState(false,false);
            mConfigSetting.commit(1);
            suc = false;
        }

        return suc;
    }
}
