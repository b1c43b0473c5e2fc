/*
 * Contract for setting up and fetching candidate controllers by mode, index and count, refreshing
 * or releasing them, and finding a PanelCtrl by name.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;

public interface CandidateCache {
    void setupCandidates(int mode, int index, int count);
    void refresh();
    void release();
    PanelCtrl getCtrlByName(String name);
    CandidateController getCandidate(int mode, int index, int count);
}
