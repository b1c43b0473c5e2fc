/*
 * Receives voice recognition results, ends the voice session and forwards the results to the
 * host's event handler as three messages: 6003, then the score, then the candidate list.
 */
package com.tencent.qqpinyin.input;

import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.ResultListener;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.voice.VoiceInputController;

import java.util.List;

public final class VoiceListener implements ResultListener {
    private SkinHost host;
    private CtrlListener sink;
    
    public VoiceListener(SkinHost host) {
        super();
        this.host = host;
        // The handler is read once here; a handler the host sets later is not seen.
        sink = host.getEventHandler();
    }
    
    @Override
    public final void setCandidateList(List<CharSequence> list, int voiceScore) {
        VoiceInputController.getInstance(host).finishSession();
        sink.handleCtrlMessage(6003, 3, null);
        sink.handleCtrlMessage(5043, voiceScore, null);
        sink.handleCtrlMessage(1014, 3, list);
    }
}
