/*
 * Creates panels from three ints, adds them, and resizes or positions them by int id. It reports
 * the current panel and a count filtered by an int group. It returns current and default
 * KeyboardManager.KeyboardEntry styles.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.keyboard.KeyboardManager;

public interface PanelManager {
	public SkinPanelBase createPanel(int layoutType, int panelType, int style);
	public KeyboardManager.KeyboardEntry getCurrentStyle();
	
	public int getPanelCount(int groupFilter);
	public SkinPanelBase getCurrentPanel();
	public void addPanel(SkinPanelBase panel);
	public KeyboardManager.KeyboardEntry getDefaultStyle();
	
	public void resizePanel(int panelId, int width);
	public void setPanelPosition(int panel, int x);
	
}
