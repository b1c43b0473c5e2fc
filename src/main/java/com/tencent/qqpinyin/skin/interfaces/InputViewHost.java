/*
 * Declares what the rest of the input method asks of the on-screen input area. Getters return its
 * views, popups, toolbar, handwriting views and active panel. Other calls show or hide candidates,
 * symbols, the toolbar, balloon and hints, and handle paging, mode, skin and hard-keyboard
 * changes. There are also touch and layout notifications and lifecycle calls such as onResume,
 * onReset and release. Candidates are passed as CandidateController objects and panels as
 * SkinPanelBase.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.client.Candidate1View;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.client.HwModeIndicator;
import com.tencent.qqpinyin.client.InputView;
import com.tencent.qqpinyin.client.ScrollGridView;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.easter2.EggPeriod;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.thirdexp.ExpItem;

public interface InputViewHost {
	public View getPanelView();
	public View getCandidateView();
	public View getKeyboardView();
	public InputView getInputView();
	public Candidate1View getFirstCandidateView();
	public HorizontalScrollGridView getHorizontalGrid();
	public HwModeIndicator getModeIndicator();
	public View getStatusView();
	public View getSymbolView();
	public ToolbarViewNew getToolbar();
	public HWView getHandwritePanel();
	public HandwriteTouchView getHandwriteView();
	public SkinPanelBase getActivePanel();
	public View getOverlayView();
	
	/**
	 * Both getters return android PopupWindow objects.
	 */
	public PopupWindow getCandidatePopup();
	public PopupWindow getSecondaryPopup();
	public void dismissAll();
	public void resetState();
	public ScrollGridView getScrollGrid();
	
	public void showCandidates();
	public void hideCandidates();
	
	public void showToolbar();
	public void hideToolbar();
	public boolean isSearchTextEmpty();
	public void cancelExpSearch();
	public boolean isCrazyDouTuShowing();
	
	public boolean isSymbolShowing();
	public void dismissPopup();
	public boolean isPopupShowing();
	public void onReset();
	public void showExpItem(ExpItem expItem);
	
	/**
	 * The three overloads differ by how many IQSCtrl arguments come with the controller: none,
	 * one, or a start and an end control.
	 */
	public void showCandidate(CandidateController candidate);
	public void showCandidateFor(CandidateController candidate, IQSCtrl ctrl);
	public void showCandidateBetween(CandidateController candidate, IQSCtrl startCtrl, IQSCtrl endCtrl);
	/**
	 * Shows the left and right candidate popups. Each controller has its own show flag; the
	 * offsets and a keep-right flag are passed along.
	 */
	public void showExtendedCandidates(CandidateController candidate, boolean flag, CandidateController candidate2, boolean flag1,
			int principalIndex, int currentIndex, boolean isSwipping);
	/**
	 * A boolean, then an int x and y; showAuxCandidates below takes the same position without the
	 * boolean.
	 */
	public void showHorizontalCandidates(CandidateController candidate, boolean animate, int x, int y);
	public void showAuxCandidates(CandidateController candidate, int x, int y);
	/**
	 * Needs a FloatRect, an EggPeriod and the SkinComponents together.
	 */
	public void prepareDynamic(FloatRect r, EggPeriod period, SkinComponents comps);
	void setCandidateVisible(boolean visible);

	/**
	 * The boolean comes first and the text second; setTextVisible below uses the same order with a
	 * String.
	 */
	void setHintText(boolean showOrHide, CharSequence hint);

	void setTextVisible(boolean visible, String text);
	
	/**
	 * Two independent booleans: the client flag, then the IME flag.
	 */
	public void setFlags(boolean clientFlag, boolean imeFlag);
	public void setEmojiModeActive(boolean visible, int modeCode);
	public boolean isEmojiModeActive();

	void addControl(SkinControl control);

	/**
	 * setTouchPoints and getTouchPoints exchange the touch points as a float array.
	 */
	void setTouchPoints(float[] points);

	public void showSymbolPanel();
	public void setMode(int mode);
	/**
	 * Sizes the keyboard container: the width comes before the height.
	 */
	public void setCursorPosition(int curPos, int startPos);
	/**
	 * Same leading x, y and IQSCtrl as BalloonHost.showBalloon, without its boolean flag.
	 */
	public void showBalloon(int x, int y, IQSCtrl ctrl);
	/**
	 * A panel is added as the keyboard, or shown as the symbol panel under a sub-panel name.
	 */
	public void addPanel(SkinPanelBase panel);
	/**
	 * Overload of the no-argument showSymbolPanel that also takes a panel and a string name.
	 */
	public void showSymbolPanel(SkinPanelBase panel, String name);
	public void showClipTip();
	/**
	 * Hands the text already on the system clipboard to the candidate bar's clipboard offer; stable
	 * offers it right away.
	 */
	public void initClipboard(boolean stable);
	public void onSkinChanged();
	public void onLayoutChanged();
	public boolean isKeyboardShown();
	public View showCrazyDouTuPreview(String name);
	public void setHandwriteOn(boolean flag);
	public void setTouchMode(int mode);
	/**
	 * detachPanel and removePanel, further down, both take a SkinPanelBase.
	 */
	public void detachPanel(SkinPanelBase panel);
	public void setHardKeyboard(boolean hardKeyboard);
	public void setSkinIndex(int idx);
	
	/**
	 * Hard-keyboard state is set by boolean through setHardKeyboard and this call.
	 * applyHardKeyboardChange applies a change with two ints, and isHardKeyboardMode reads the
	 * state.
	 */
	public void onHardKeyboardChanged(boolean flag);
	public void shrinkHandwritePanel(boolean flag);
	public void setPageIndex(int idx);
	/**
	 * Both paging calls take an int type rather than a page number; setPageIndex above takes the
	 * index.
	 */
	public void scrollToNextPage(int type);
	public void scrollToPrePage(int type);
	public void setAnimated(boolean flag);
	public void setRowCount(int count);
	public void onRefresh();
	public void setActionbarEnabled(boolean flag);

	public void setMaxCount(int count);
	public void clearCandidates();
	public void clearPendingValue();
	public void resetCandidateViews();
	public void dismissToolPanels();
	public void release();
	
	public boolean isShowing();
	public boolean isActionbarEnabled();
	
	public void onResume();
	public boolean isTouchActive();
	public void hideKeyboard();
	public boolean isPanelActive();
	
	public void updateKeyboard();
	public void updateCandidateView();
	
	public void updateToolbar();
	public void updateLayout();
	public float[] getTouchPoints();
	
	/**
	 * All four touch notifications take no arguments.
	 */
	public void onTouchDown();
	public void onTouchUp();
	public void onTouchMove();
	public void onTouchCancel();
	
	public void prepareLayout();
	public void finishLayout();
	
	public void startAnimation();
	/**
	 * Whether the input view is running a show or hide animation.
	 */
	public boolean isAnimating();
	public void refreshFullHandwrite();
	public void showEmptyComposition();
	
	public boolean isCandidateHostReady();
	public void setPanelReady(boolean ready);
	/**
	 * Whether a password field's symbol panel shows the number pad in the candidate area.
	 */
	public boolean isSymbolKeyboardLocked();
	public void setSymbolKeyboardActive(boolean active);
	public boolean isLandscape();
	public void refreshComposing();
	public void prepareHandwritePopup();
	public boolean isHardKeyboardMode();
	public int getSearchSelection();
	public int getState();
	public void setStatusText(String text);
	/**
	 * Same parameter list as showHorizontalCandidates.
	 */
	public void showSecondaryRow(CandidateController c, boolean animate, int x, int y);
	public void setCursor(int state);
	
	public void applyHardKeyboardChange(int arg1, int arg2);
	public void removePanel(SkinPanelBase panel);
	/**
	 * Returns the same CandidateController type that the show calls accept.
	 */
	public CandidateController getCurrentCandidate();
	public void dismissCandidatePopup();
	public void hideSymbolPanel();
	public View getActionBarView();
}
