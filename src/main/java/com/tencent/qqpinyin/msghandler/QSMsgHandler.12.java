package com.tencent.qqpinyin.msghandler;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.Toast;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.client.ViewManager;
import com.tencent.qqpinyin.network.NetworkManager;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.SoftMethodData;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.ctrl.QSSymbolCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSymbolDigitGridCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboardMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPlatform;
import com.tencent.qqpinyin.skin.keyboard.QSKeyboardMgr;
import com.tencent.qqpinyin.task.CloudPinyinBase;
import com.tencent.qqpinyin.util.ToastManager;
import com.tencent.qqpinyin.widget.QAlertDialog;
import java.util.Stack;

public class QSMsgHandler implements IQSNotify {
    private IQSPlatform m_pPlatform;

    private IQSKeyboardMgr m_pKeyboardMgr;

    IQSEngine m_pEngine;

    IQSKeyboard m_pKeyboard;

    private int m_nCurState;

    private QSCandCtrl m_pCand1;

    private boolean mPinyinCorrectionOn;

    private CloudPinyinBase mCloudPinyinBase = null;

    boolean mCloudUpdate = true;

    private Stack mStackKeyboard = new Stack();

    ConfigSetting mConfigSetting;

    private boolean isResponseInput = true;

    QSSymbolDigitGridCtrl mSymbolDigitGridCtrl;

    private boolean isDigitMethod;

    boolean isWordBtnShow;

    IQSParam m_pQSParam;

    /**
     * 设置分类词语按钮的可用状态
     */
    public void setBtnAble(boolean isShow) {

        boolean isEnableShow = isShow;
        // Only keyboards with category bit 1 and method id 2 take part. Nothing changes while the
        // digit-clear option is on.
        if (m_pKeyboard != null
                && (m_pKeyboard.getCategory() & 1) != 0
                && (m_pKeyboard.getMethodId() == 2)) {
            // 本地分类词语按钮
            if (!mConfigSetting.getDigitClearCheck()) {

                IQSCtrl expendWordBtn = m_pKeyboard
                        .findChildByName("s_expend_word");
                IQSCtrl expendPharseBtn = m_pKeyboard
                        .findChildByName("s_expend_phrase");
                // Disabling touches only buttons that are currently shown. Enabling can also
                // change which button is shown, depending on the word button and the candidate
                // mode.
                if (!isEnableShow) {
                    if (expendWordBtn != null && expendWordBtn.getShow()) {
                        expendWordBtn.setEnable(isShow);
                        expendWordBtn.invalidateRect(null);
                        // invalidateRect(null) only marks the control dirty. The canvas redraw is
                        // forced separately, and only when a canvas is attached.
                        if (expendWordBtn.getCanvas() != null)
                            expendWordBtn.getCanvas().doInvalidateRect();
                    }

                    if (expendPharseBtn != null && expendPharseBtn.getShow()) {
                        expendPharseBtn.setEnable(isShow);
                        expendPharseBtn.invalidateRect(null);

                        if (expendPharseBtn.getCanvas() != null)
                            expendPharseBtn.getCanvas().doInvalidateRect();
                    }
                } else {
                    IQSEngine pEngine = m_pQSParam.getEngineMgr()
                            .getCurrentEngine();
                    if (expendWordBtn != null && expendWordBtn.getShow()) {
                        expendWordBtn.setEnable(isShow);
                        expendWordBtn.invalidateRect(null);
                        if (expendWordBtn.getCanvas() != null)
                            expendWordBtn.getCanvas().doInvalidateRect();
                        if (expendPharseBtn != null) {
                            expendPharseBtn.setEnable(isShow);
                            expendPharseBtn.invalidateRect(null);

                            if (expendPharseBtn.getCanvas() != null)
                                expendPharseBtn.getCanvas().doInvalidateRect();

                        }
                        // Sent only on the branch where the word button is visible. Its buttons
                        // are enabled first, so the engine sees the buttons already updated.
                        pEngine.eventHandler(2, 169, 1, 0, -1);
                    } else {
                        // Both bit 1 and bit 2 of mCandMode must be set for the phrase button to
                        // be enabled. Otherwise it is shown but disabled. In either case the word
                        // button is hidden and isWordBtnShow is cleared.
                        if ((pEngine.getIMContext().GetInfoContext().mCandMode & 2L) != 0L
                                && (pEngine.getIMContext().GetInfoContext().mCandMode & 1L) != 0L) {
                            if (expendPharseBtn != null) {
                                expendPharseBtn.setEnable(true);
                                expendPharseBtn.setShow(true);
                                isWordBtnShow = false;
                                expendPharseBtn.invalidateRect(null);

                                if (expendPharseBtn.getCanvas() != null)
                                    expendPharseBtn.getCanvas()
                                            .doInvalidateRect();

                            }
                            if (expendWordBtn != null) {
                                expendWordBtn.setEnable(true);
                                expendWordBtn.setShow(false);
                                isWordBtnShow = false;
                                expendWordBtn.invalidateRect(null);

                                if (expendWordBtn.getCanvas() != null)
                                    expendWordBtn.getCanvas().doInvalidateRect();

                            }
                        } else {
                            if (expendPharseBtn != null) {
                                expendPharseBtn.setShow(true);
                                isWordBtnShow = false;
                                expendPharseBtn.setEnable(false);
                                expendPharseBtn.invalidateRect(null);

                                if (expendPharseBtn.getCanvas() != null)
                                    expendPharseBtn.getCanvas()
                                            .doInvalidateRect();

                            }
                            if (expendWordBtn != null) {
                                expendWordBtn.setEnable(true);
                                expendWordBtn.setShow(false);
                                isWordBtnShow = false;
                                expendWordBtn.invalidateRect(null);

                                if (expendWordBtn.getCanvas() != null)
                                    expendWordBtn.getCanvas().doInvalidateRect();

                            }
                        }

                    }
                }
            }
        } else if (m_pKeyboard != null
                && (m_pKeyboard.getCategory() & 2) != 0
                && (m_pKeyboard.getMethodId() == 2)) {
            if ((m_nCurState & 0x1) != 0) // 如果选词栏是输入状态，则不显示查词栏
                isWordBtnShow = false;
            else if (isWordBtnShow == true) { // 显示查词
                IQSEngine pEngine = m_pQSParam.getEngineMgr()
                        .getCurrentEngine();
                pEngine.eventHandler(2, 169, 1, 0, -1);
            }
        }
    }

    public void setDigitMethod(boolean b) {

        isDigitMethod = b;
    }

    /**
     * 设置 Activity所用的最后一个键盘信息
     */
    public void setLastActivityKeyboardInfo(int methodId, int keyboardType) {
        // Methods 1002 and 26 are never recorded. Keyboard types 8 and 4 store a hard-keyboard
        // method id. Otherwise method 14 stores type 2 and every other method type 1.
        if (isMainKeyboard(methodId) && methodId != 1002 && methodId != 26) {
            if (keyboardType == 8
                    || keyboardType == 4) {
                mConfigSetting.setLastHardKeyboardActivityInputMethodId(methodId);
            } else if (methodId == 14) {
                mConfigSetting.setLastActivityKeyboardType(2);
            } else {
                mConfigSetting.setLastActivityKeyboardType(1);
            }
        }
    }

    /**
     * 保存最近使用的中文键盘
     */
    public void setLatestChineseKeyboard(int methodId, int keyboardType) {

        // Method 31 is always stored as type 2, whatever type was passed.
        if (methodId == 31)
            keyboardType = 2;

        // Only the listed method ids become the current Chinese keyboard and are persisted. Others
        // are ignored.
        switch (methodId) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 30:
        case 31:
        case 34:
            m_pKeyboardMgr.setCurrentCNKeyboard(methodId, keyboardType);
            mConfigSetting.setLastSoftKeyboardPinyinMethodIdAndType(methodId,
                    keyboardType);
            break;
        default:
            break;
        }

    }

    /**
     * 保存最近使用的英文键盘
     */
    public void setLatestEnglishKeyboard(int methodId, int keyboardType) {
        // Only method 14 is handled. Other ids change nothing.
        if (methodId == 14) {
            // Type 1 is accepted only if keyboard item (14, 65537) exists. Otherwise a toast is
            // shown, and type 2 is both applied and persisted.
            if (keyboardType == 1
                    && m_pKeyboardMgr.getKeyboardItem(14,
                            65537, 0) == null) {
                Toast.makeText(m_pQSParam.getContext(), 2131166359,
                        Toast.LENGTH_SHORT).show();
                m_pKeyboardMgr.setCurrentENKeyboard(14, 2);
                mConfigSetting.setLastSoftKeyboardEnglishMethodIdAndType(
                        14, 2);

            } else {
                m_pKeyboardMgr.setCurrentENKeyboard(methodId, keyboardType);
                mConfigSetting.setLastSoftKeyboardEnglishMethodIdAndType(methodId,
                        keyboardType);
            }
        }

    }

    public void setResponseInput(Boolean falg) {
        isResponseInput = falg;
    }

    /**
     * 弹出键盘调节视图
     */
    public void showKeyboardAdjustView() {
        // Handwriting methods 34 and 30 get a toast instead of the adjust view.
        if (m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() != 34
                && m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() != 30) {
  			// The SDK check runs before the accessibility query, and accessibility mode blocks
  			// adjusting.
  			if (Build.VERSION.SDK_INT >= 14 &&
            		m_pQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()) {
            	ToastManager.getInstance(m_pQSParam).show("TalkBack\u4e0d\u652f\u6301\u952e\u76d8\u5927\u5c0f\u8c03\u8282\u529f\u80fd", 100);
            } else {
	            int hardKey = m_pQSParam.getContext().getResources()
	                    .getConfiguration().hardKeyboardHidden;
	            int orientation = m_pQSParam.getContext().getResources()
	                    .getConfiguration().orientation;
	            // Adjusting is offered only when the hard keyboard is hidden. Landscape uses the
	            // adjust view, portrait uses the adjust manager, and any other configuration does
	            // nothing.
	            if (hardKey == Configuration.HARDKEYBOARDHIDDEN_YES
	                    && orientation == Configuration.ORIENTATION_LANDSCAPE) {
	                ((ViewManager) m_pQSParam.getViewManager()).showKeyboardAdjustView();
	                ((ViewManager) m_pQSParam.getViewManager()).getKeyboardAdjustView()
	                        .setAdjustListener(new KeyboardAdjustListener());
	            } else if (hardKey == Configuration.HARDKEYBOARDHIDDEN_YES
	                    && orientation == Configuration.ORIENTATION_PORTRAIT) {
	                m_pQSParam.getAdjustKvManager().adjust();
	            }
            }
        } else {
            ToastManager.getInstance(m_pQSParam).show(
                            "\u624b\u5199\u9762\u677f\u4e0d\u652f\u6301\u952e\u76d8\u5927\u5c0f\u8c03\u8282\u529f\u80fd", 100);
        }
    }

    public void updateSetting() {
        mPinyinCorrectionOn = ConfigSetting.getInstance().getPinyinCorrection();
        // The grid control is notified and then dropped, so a later use has to supply a new one.
        if (mSymbolDigitGridCtrl != null) {
            mSymbolDigitGridCtrl.ctrlProc(0, 1021, 0,
                    null);
            mSymbolDigitGridCtrl = null;
        }

    }

    public int switchKeyboardByKind(int kind, Object data) {
        int nPreId = 0;
        switch (kind) {
        case 1:
            break;

        case 2:
            if (m_pEngine != null
                    && m_pEngine.getIMContext().GetInfoContext().mStateId == 2
                    && m_pKeyboard != null
                    && (m_pKeyboard.getMethodId() == 30 || m_pKeyboard.getMethodId() == 34)
                    && (m_pKeyboard.getMethodId() != 14 || (m_pKeyboard.getCategory() & 2) == 0)) {
                return 0;
            }
            break;

        case 3: // 切回上一个键盘
        {
            if (m_pKeyboard != null
                    && m_pKeyboard.getMethodId() == 29) {
                m_pQSParam.getPlatform().performContextMenuAction(android.R.id.stopSelectingText);
            }

            // From method 14 or 1002, going back always returns to the last Chinese keyboard, not
            // to the stack. With none recorded it falls back to method 2, type 1.
            if (m_pKeyboard != null
                    && (m_pKeyboard.getMethodId() == 14 || m_pKeyboard
                            .getMethodId() == 1002))
            {
                QSKeyboardMgr.KeyboardInfo kbInfo = m_pKeyboardMgr
                        .getCurrentCNKeyboard();
                DataLogger.getInstance().log(DataLogger.FUN_KEY_EN_CN_SWITCH_CLICK);
                if (kbInfo == null)
                    return msgProc(
                            1011,
                            2,
                            m_pQSParam.getPlatform().getScreenOrientation()
                                    | 1);
                else
                    return msgProc(
                            1011,
                            kbInfo.methodId, kbInfo.kind
                                    | m_pQSParam.getPlatform().getScreenOrientation());
            }

            IQSKeyboard temp;
            // The stack top is taken to be the current keyboard. It is popped so the previous one
            // can be peeked. With a single entry the stack empties, and the saved soft method data
            // is used instead.
            if (mStackKeyboard.size() > 0) {
                mStackKeyboard.pop();
            }

            temp = null;
            if (mStackKeyboard.size() != 0) {
                temp = (IQSKeyboard) mStackKeyboard.peek();
            }

            if (temp != null) {
                int kb, type;

                kb = temp.getMethodId();
                // The low byte of the category is the keyboard type. Orientation bits sit above
                // it. For example, orientation 65536 | type 1 gives 65537.
                type = temp.getCategory() & 0xff;
                int nType = m_pQSParam.getPlatform().getScreenOrientation() | type;
                return msgProc(1011,
                        kb, nType);

            } else {
                SoftMethodData softData = SoftMethodData
                        .getData(mConfigSetting);

                int methodType = softData.getMethodType();

                int methodId = softData.getMethodId();

                int nType = m_pPlatform.getScreenOrientation()
                        | methodType;
                return msgProc(1011,
                        methodId, nType);

            }

        }

        case 4: // 中文键盘
            if (m_pKeyboard != null) {
                int cat = m_pKeyboard.getCategory();
                if ((cat & 1) == 0) {
                    // & binds tighter than |, so this clears bit 2 and sets bit 1 while keeping
                    // the other bits. For example, 0x10002 becomes 0x10001.
                    return msgProc(
                            1011,
                            2, cat
                                    & ~2
                                    | 1);
                }
            }
            break;
        case 5: // 英文键盘
            if (m_pKeyboard != null) {
                int cat = m_pKeyboard.getCategory();
                if ((cat & 2) == 0) {
                    // Mirror of case 4: clears bit 1 and sets bit 2. For example, 0x10001 becomes
                    // 0x10002.
                    return msgProc(
                            1011,
                            2, cat
                                    & ~1
                                    | 2);
                }
            }
            break;

        case 6: // 符号键盘
        {
            IQSKeyboard kb = m_pQSParam.getKeyboardMgr().getCurrentKeyboard();
            int methodId = kb.getMethodId();
            IQSKeyboard symbolKb = null;
            // Symbol keyboard 1001 is used only for method 30 in orientation 65536 with
            // full-screen handwriting off. Every other case uses 1000. Both look up type 0x10 in
            // the current orientation.
            if (m_pPlatform.getScreenOrientation() == 65536
                    && methodId == 30
                    && !mConfigSetting.getHwFullIsOpened()) {
                symbolKb = m_pKeyboardMgr.getKeyboardItem(
                        1001, m_pPlatform
                                .getScreenOrientation()
                                | 0x10, nPreId);
            } else {
                symbolKb = m_pKeyboardMgr.getKeyboardItem(1000,
                        m_pPlatform.getScreenOrientation()
                                | 0x10, nPreId);
            }
            if (symbolKb != null) {

                // Composition and candidates are cleared before the symbols are refreshed for the
                // new keyboard.
                clearCompAndCand();

                // 重新设置大小写
                autoCapitalUpper();

                String symbolCate = getContextSymbolCate();

                symbolCate = fixSymbolCate(symbolCate);

                // 更新符号
                try {
                    m_pQSParam.getViewManager().updateSymbol(symbolKb, symbolCate);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // 密码框时让符号面板显示数字
                if (isCurrentKeyboardPassword()) {
                    IQSCtrl pCtrlSymbol = symbolKb
                            .findChildByName("pnl_symbol");
                    if (pCtrlSymbol != null
                            && pCtrlSymbol instanceof QSSymbolCtrl) {
                        ((QSSymbolCtrl) pCtrlSymbol).msgProc(
                                -3, 0, 0);
                    }
                }
                // The digit panel is filled only on a soft keyboard in a password field.
                if (m_pQSParam.getViewManager().getIsHardKeyboard() == false
                        && isCurrentKeyboardPassword() == true) // 软键盘
                {
                    ((ViewManager) m_pQSParam.getViewManager())
                            .updateSymbolPanelDigit(symbolKb, mSymbolDigitGridCtrl);
                }
                return 1;
            }
            break;
        }

        case 7:
        {
            SoftMethodData softData = SoftMethodData
                    .getData(mConfigSetting);

            int methodId = softData.getMethodId();

            int methodType = softData.getMethodType();

            int nType = m_pPlatform.getScreenOrientation()
                    | methodType;
            return msgProc(1011,
                    methodId, nType);
        }

        default:
            return 1;

        }

        // 0 means nothing was switched. Case 1, case 2, and a missing symbol keyboard all end
        // here.
        return 0;
    }

    /**
     * 从本地跳转到个人中心
     * @return true 成功跳转 false 无网络，跳转失败
     */
    public boolean toPersonalCenter() {
        boolean isToPersonalCenter = true;
        Context context = m_pPlatform.getService();
        if (NetworkManager.IsNetworkAvailable(context) == false) {
            // The dialog is built on the application context, so it is attached to the keyboard
            // view before showing. Returns false without starting anything.
            QAlertDialog noRemindDialog = new QAlertDialog(context.getApplicationContext(), context.getString(2131166196), context.getString(2131166282),1);
               noRemindDialog.setPareView(m_pQSParam.getViewManager().getKeyboardView());
               noRemindDialog.show();
            isToPersonalCenter = false;
        } else {
            Intent intent = new Intent();
            intent.setClass(m_pPlatform.getService() , SettingsActivity.class); 
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        return isToPersonalCenter;
    }

    /** removeCache 为 true 时先清空云输入缓存 */
    public void toSetCloudPinyin(boolean removeCache) {
        // Cloud candidate state is reset before the new request is decided.
        m_pQSParam.getCloudCandMgr().setExist(false);
        m_pQSParam.getCloudCandMgr().setFirstCloud(null);

        IMContext imContext = m_pEngine.getIMContext();
        IMCandItem firItem = new IMCandItem();
        IMCandItem secItem = new IMCandItem();
        IMCandItem thirItem = new IMCandItem();
        // Reads the first three entries of cache 2. For input method 4, the extend buffer is
        // appended to each.
        m_pEngine.candGetCacheItem(2, 0, firItem);
        String info1 = null;
        if (m_pEngine.getActiveInputMethod() == 4) {
            info1 = (firItem.mCandBuffer + firItem.mExtendBuffer);
        } else {
            info1 = (firItem.mCandBuffer);
        }
        m_pEngine.candGetCacheItem(2, 1, secItem);
        String info21 = null;
        if (m_pEngine.getActiveInputMethod() == 4) {
            info21 = (secItem.mCandBuffer + secItem.mExtendBuffer);
        } else {
            info21 = (secItem.mCandBuffer);
        }

        m_pEngine.candGetCacheItem(2, 2, thirItem);
        String info22 = null;
        if (m_pEngine.getActiveInputMethod() == 4) {
            info22 = (thirItem.mCandBuffer + thirItem.mExtendBuffer);
        } else {
            info22 = (thirItem.mCandBuffer);
        }
        // The cache is evicted only when asked and only if it holds something.
        if(removeCache && mCloudPinyinBase != null &&
                mCloudPinyinBase.cloudPinyinCache != null && mCloudPinyinBase.cloudPinyinCache.getCurSize()>0){
                mCloudPinyinBase.cloudPinyinCache.evictAll();
        }
        // A cloud update is wanted only while keys are composed.
        if (imContext.GetComp().mKeyBuffer != null && imContext.GetComp().mKeyBuffer.length() > 0) {
            mCloudUpdate = true;
        } else {
            mCloudUpdate = false;
        }

        CloudCandManager cloudCandMgr = m_pQSParam.getCloudCandMgr();

        String tempKeyMap = cloudCandMgr.createCloudPy(imContext.GetComp().mKeyBuffer);
        boolean isPhrase = false;
        String halfStr = cloudCandMgr.getHalfCandStr();
        // A first candidate longer than one character, for example "ab", or any half candidate
        // counts as phrase mode.
        if (info1.length() > 1 || halfStr != null) {
            isPhrase = true;
        }
        cloudCandMgr.setPhraseMode(isPhrase);

        cloudCandMgr.clear();
        cloudCandMgr.setCommonCloud((cloudCandMgr.isExtend() == false));
        
        // && binds tighter than ||. A request is made either for a phrase in extend mode, or
        // outside extend mode when keys are composed and the first item has phrase bit 4.
        if (isPhrase && cloudCandMgr.isExtend()
                || (cloudCandMgr.isExtend() == false && mCloudUpdate
                        && (firItem.mPhraseInfo & 4L) != 0L)) {
            // Created lazily once, then reused for later requests.
            if (null == mCloudPinyinBase) {
                mCloudPinyinBase = new CloudPinyinBase(
                        m_pPlatform.getService(), m_pQSParam);
            }
            mCloudPinyinBase.getCloudPinyin(tempKeyMap, this.m_pCand1, info1,
                    info21, info22, m_pEngine);

        } else {
            short tempMode = m_pEngine.getIMContext().GetInfoContext().mTempMode;
            if (!cloudCandMgr.isExtend() && tempMode == 1) {
                // 如果选第一个词时，而且不需要云联想，应该收起浮层
                m_pQSParam.getViewManager().hideCloudWin();
            } else if (cloudCandMgr.isExtend() && !isPhrase) {
                // 如果请求词组而没有，应该收起浮层
                m_pQSParam.getViewManager().hideCloudWin();
            }
            // When no request is made, any pending cloud request is cancelled.
            cancelCloudPinyin();

        }

    }

}
