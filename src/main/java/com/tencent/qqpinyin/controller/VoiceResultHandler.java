/*
 * Forwards candidate changes to the UI. Any active voice input is cancelled first, then the
 * message handler gets three callbacks in order, the last carrying the candidate list. The handler
 * is captured once at construction, and clearing candidates does nothing.
 */
package com.tencent.qqpinyin.controller;

import com.tencent.qqpinyin.skin.interfaces.CandidateListener;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.voice.VoiceInputManager;

import java.util.List;

/**
 * 语音输入结果处理类
 */
public class VoiceResultHandler implements CandidateListener {

    private ControlCallback ui;
    private SkinComponents host;

    public VoiceResultHandler(SkinComponents host) {
        this.host = host;
        ui = host.getMessageHandler();
    }

    @Override
    public void onCandidatesChanged(List<CharSequence> candidates, int size) {
        VoiceInputManager.create(host).cancelIfActive();
        ui.handleCallback(6003, 3, null);
        // The size goes out on its own callback before the list itself.
        ui.handleCallback(5043, size, null);
        ui.handleCallback(1014, 3, candidates);
    }

    @Override
    public void onClear() {

    }

}
