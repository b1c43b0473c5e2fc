/*
 * Contract for a voice panel view: root and child lookup, visibility changes, message and progress
 * updates, and release.
 */
package com.tencent.qqpinyin.voice;

import android.os.Message;
import android.view.View;

public interface IVoiceView {
    View getRootView();
    View findView(int id);
    void hide();
    void show();
    void dismiss();
    void handleVoiceMessage(Message message);
    void updateProgress(int currentCount, int totalCount);
    void release();
}
