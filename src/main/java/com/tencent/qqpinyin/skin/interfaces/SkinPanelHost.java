/*
 * Sets a layout size and creates a CandidateController from the same mode, width and height ints.
 * It also finds a PanelCtrl by name, and refreshes or releases.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;

public interface SkinPanelHost {
	public void setLayoutSize(int mode, int width, int height);
	public void release();
	public PanelCtrl findControl(String name);
	public void refresh();
	public CandidateController createCandidate(int mode, int width, int height);
}
