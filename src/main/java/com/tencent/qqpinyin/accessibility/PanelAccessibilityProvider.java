/*
 * Speaks the current input candidate through the accessibility helper. announceCandidate reads the
 * session's mode and state, fetches the current candidate from the session, and passes it to
 * AccessibilityText.getBlindText before speaking.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class PanelAccessibilityProvider
{
    private Context context;
    private AccessibilityManager accessibilityManager;
    private SkinComponents components;

    public PanelAccessibilityProvider(Context context, AccessibilityManager am, SkinComponents components)
    {
        this.context = context;
        this.accessibilityManager = am;
        this.components = components;
    }
    
    public void release()
    {

    }

    /**
     * Returns silently when there is no session, no controller, or an empty candidate.
     */
    public void announceCandidate(CandidateController candCtrl)
    {
        ImeSession session = components.getViewConfig().getSession();
        if(session == null || candCtrl == null)
            return;
        
        IMContext imContext = session.getContext();
        short candType = imContext.GetInfoContext().mTempMode;
        short keyboardStateId = imContext.GetInfoContext().mStateId;
        // Only state id 1 can stop the announcement, and only when the temp mode is neither 2 nor
        // 3. For example, state 1 with mode 0 returns, state 1 with mode 3 goes on, and state 2
        // always goes on.
        if (keyboardStateId != 2 && candType != 3 && candType != 2)
        {
            if (keyboardStateId == 1)
                return;
        }

        IMCandItem citem = new IMCandItem();
        session.selectCandidate(2, candCtrl.getCurrentCode(), citem);
        if(citem.mCandBuffer == null || citem.mCandBuffer.length() == 0)
            return;
        
        // The current code doubles as the index into the candidate list in getBlindText.
        String toAnnounce = AccessibilityText.getInstance().getBlindText(citem.mCandBuffer, candCtrl.getCurrentCode());

        components.getAccessibilityHelper().speakWithMode(toAnnounce, 0);
    }
}
