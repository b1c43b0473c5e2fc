/*
 * Announces the focused candidate of the current input engine through the accessibility provider
 * manager, using AccessibilityUtils to turn the candidate word into its spoken form. Nothing is
 * spoken without an engine, a candidate control and a non-empty candidate.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

public class HardKeyboardAccessibilityProvider {

    private Context mContext;
    private AccessibilityManager mAccessibilityManager;
    private IQSParam mParams;
    private View parentView;

    public HardKeyboardAccessibilityProvider(Context context,
            AccessibilityManager accessibilityManager, IQSParam params){
        mContext = context;
        mAccessibilityManager = accessibilityManager;
        mParams = params;
    }

    public void speak(QSCandCtrl candCtrl) {
        IQSEngine engine = mParams.getEngineMgr().getCurrentEngine();
        if (engine == null) {
            return;
        }
        if (candCtrl == null) {
            return;
        }
        IMContext context = engine.getIMContext();
        short tempMode = context.GetInfoContext().mTempMode;
        short stateId = context.GetInfoContext().mStateId;
        // Stays silent only when stateId is 1 and tempMode is neither 2 nor 3; for example,
        // stateId 1 with tempMode 0 returns, stateId 1 with tempMode 2 speaks, and any other
        // stateId speaks.
        if (!(stateId == 2 || tempMode == 3 || tempMode == 2 || stateId != 1)) {
            return;
        }
        IMCandItem cand = new IMCandItem();
        // Fills cand from the engine's cache using the id of the focused candidate.
        engine.candGetCacheItem(2,
                candCtrl.getFocusCandItemId(), cand);
        String toastString = "";
        if (cand.mCandBuffer != null
                && cand.mCandBuffer.length() != 0) {
            toastString = AccessibilityUtils.getInstance()
                    .getAccessibilityDis(cand.mCandBuffer);
            mParams.getAccessibilityProviderManager().speak(toastString, 0);
        }
    }

    public void uninstall(){
    }

}
