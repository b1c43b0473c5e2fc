package com.tencent.qqpinyin.skin.interfaces;

import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.client.Candidate1View;
import com.tencent.qqpinyin.client.ClientCallback;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.client.HwModeIndicator;
import com.tencent.qqpinyin.client.InputView;
import com.tencent.qqpinyin.client.ScrollGridView;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.easter2.EggPeriod;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.thirdexp.ExpItem;

/**
 * Host for the input UI. It exposes its views and popups, and takes show, hide and update
 * requests.
 */
public interface InputViewHost {
	public View getPanelView();
	public View getCandidateView();
	public View getKeyboardView();
	public InputView getInputView();
	public Candidate1View getFirstCandidateView();
	public HorizontalScrollGridView getHorizontalGrid();
	public HwModeIndicator getClientHelper();
	public View getStatusView();
	public View getSymbolView();
	public ToolbarViewNew getToolbar();
	public ClientCallback getClientCallback();
	public HandwriteTouchView getHandwriteView();
	public SkinPanelBase getActivePanel();
	public View getOverlayView();
	
	public PopupWindow getPopupWindow();
	public PopupWindow getSecondaryPopup();
	public void dismissAll();
	public void resetState();
	public ScrollGridView getScrollGrid();
	
	public void showCandidates();
	public void hideCandidates();
	
	public void showToolbar();
	public void hideToolbar();
	public boolean isToolbarShowing();
	public void toggleToolbar();
	
	public boolean isSymbolShowing();
	public void dismissPopup();
	public boolean isPopupShowing();
	public void onReset();
	public void showExpItem(ExpItem expItem);
	
	/**
	 * Several ways to show a candidate: plain, anchored to one control, spanning two controls, or
	 * at x and y with or without animation.
	 */
	public void showCandidate(CandidateController candidate);
	public void showCandidateFor(CandidateController candidate, IQSCtrl ctrl);
	public void showCandidateBetween(CandidateController candidate, IQSCtrl startCtrl, IQSCtrl endCtrl);
	/**
	 * Swaps two candidate controllers. Each controller has its own flag, and two indices and a
	 * swipe flag are passed along.
	 */
	public void swapCandidates(CandidateController candidate, boolean flag, CandidateController candidate2, boolean flag1,
			int principalIndex, int currentIndex, boolean isSwipping);
	public void showCandidateAnimated(CandidateController candidate, boolean animate, int x, int y);
	public void showCandidateAt(CandidateController candidate, int x, int y);
	public void showInputPreview(FloatRect r, EggPeriod period, SkinComponents comps);
	void setCandidateVisible(boolean visible);

	void setHintText(boolean showOrHide, CharSequence hint);

	void setTextVisible(boolean visible, String text);
	
	/**
	 * The client flag and the IME flag are set together in one call.
	 */
	public void setFlags(boolean clientFlag, boolean imeFlag);
	public void setModeVisible(boolean visible, int modeCode);

	void addControl(SkinControl control);

	/**
	 * Touch points travel as a flat float array. getTouchPoints is the matching getter.
	 */
	void setTouchPoints(float[] points);

	public void showSymbolPanel();
	public void setMode(int mode);
	/**
	 * The current position comes before the start position.
	 */
	public void setCursorPosition(int curPos, int startPos);
	public void onControlAction(int paramInt, int state, IQSCtrl ctrl);
	/**
	 * A panel can be added with or without a name.
	 */
	public void addPanel(SkinPanelBase panel);
	public void addNamedPanel(SkinPanelBase panel, String name);
	public void restoreState();
	public void onSkinChanged();
	public void onLayoutChanged();
	public boolean isKeyboardShown();
	public View getViewByName(String name);
	public void setToolbarVisible(boolean flag);
	public void setTouchMode(int mode);
	public void detachPanel(SkinPanelBase panel);
	public void setCandidateLocked(boolean locked);
	public void setSkinIndex(int idx);
	
	public void setCandidateEnabled(boolean flag);
	public void setTouchEnabled(boolean flag);
	public void setPageIndex(int idx);
	public void setAnimated(boolean flag);
	public void setRowCount(int count);
	public void onRefresh();
	public void setHighlight(boolean flag);

	public void setMaxCount(int count);
	public void clearCandidates();
	
	public boolean isShowing();
	public boolean isCandidateShowing();
	
	public void onResume();
	public boolean isTouchActive();
	public void hideKeyboard();
	public boolean isPanelActive();
	
	public void updateKeyboard();
	public void updateCandidateView();
	
	public void updateToolbar();
	public void updateLayout();
	public float[] getTouchPoints();
	
	public void onTouchDown();
	public void onTouchUp();
	public void onTouchMove();
	public void onTouchCancel();
	
	public void prepareLayout();
	public void finishLayout();
	
	public void startAnimation();
	public void stopAnimation();
	public void hideAllPanels();
	
	public boolean isLandscape();
	public boolean isFullscreen();
	public int getMode();
	public int getState();
	public void setStatusText(String text);
	/**
	 * Same parameter list as showCandidateAnimated.
	 */
	public void showCandidateAtPosition(CandidateController c, boolean animate, int x, int y);
	public void setState(int state);
	
	public void setCursor(int arg1, int arg2);
	public void removePanel(SkinPanelBase panel);
	public CandidateController getCurrentCandidate();
}
