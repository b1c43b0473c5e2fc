/*
 * Coordinates the keyboard's Android views and popup windows. The input, keyboard, handwriting,
 * full handwriting, composition, candidate, cloud candidate, symbol, common panel and key-easter
 * windows each get update, hide or query calls that take skin controls such as QSCandCtrl,
 * QSPanelCtrl and IQSKeyboard. It also exposes the underlying View objects and offers setters for
 * the hard keyboard, screen change and full handwriting window flags.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.client.Candidate1View;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.client.InputView;
import com.tencent.qqpinyin.client.KeyEasterView;
import com.tencent.qqpinyin.client.ToolbarView;
import com.tencent.qqpinyin.keyeaster.PicInfo;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

public interface IQSViewManager {
    /**
     * Direction codes 0 to 3, declared beside the int direction argument taken by clearScrollView,
     * resetScrollView, scrollToNextPage and scrollToPrePage.
     */
    static final int DIRECTION_UP                   = 0;
    static final int DIRECTION_DOWN                 = 1;
    static final int DIRECTION_LEFT                 = 2;
    static final int DIRECTION_RIGHT                = 3;
	
	public InputView getInputView();
	
    public PopupWindow getCloudCandWin();
    
    /**
     * Getter for the flag given to setIsHardKeyboard.
     */
    public boolean getIsHardKeyboard();

	public void setIsHardKeyboard(boolean bHardKeyboard);

	public void addHWView(IQSKeyboard keyboard);

	public void updateKeyboard(IQSKeyboard keyboard);
	
    public void updateSymbol(IQSKeyboard keyboard, String pkgPath);

	public void removeHWView();

	public void updateComp(IQSCompose comp);

	public void updateCandidate(QSCandCtrl candCtrl);

	public void updateCloudCandidate();
	
	public void updateKSBalloonHintWin(int x, int y, QSCtrl ctrl);
	
    public void addLeftKeyboardView();

    public void removeLeftKeyboardView();

	public boolean isLeftCand2WinShowing();
	
	/**
	 * Takes two candidate controls in one call: the first with an isCandPanel flag, the second
	 * with its own visibility, plus one x, y pair and a flag for the left second candidate window.
	 */
	public void updateCand(QSCandCtrl candCtrl, boolean isCandPanel, QSCandCtrl candCtrl2, boolean bVisible2, int x, int y, boolean isLeftCand2Vis);
	
	/**
	 * Single-control variants of updateCand, each with its own visibility flag and x, y position.
	 */
	public void updateCand1(QSCandCtrl candCtrl, boolean bVisible, int x, int y);
	
	public void updateCand2(QSCandCtrl candCtrl, boolean bVisible, int x, int y);
	
	public void updateCompAndCandLocation(int nCompX, int nCompY);

	public View getCandidateView();
	
	/**
	 * Unlike updateCand2 it has no visibility flag, only the control and x, y.
	 */
	public void updateLeftCand2(QSCandCtrl candCtrl, int x, int y);

	public boolean isKeyboardAdjustViewShown();
	
	/**
	 * The window area is passed as a single int, not a FloatRect.
	 */
	public void updateWindow(int nRect);
	
	public void recoverKeyboardViewLayout(IQSKeyboard keyboard);

	public void setScreenChangedFlag(boolean bChange);
	
	public void setFullHWWinDismiss(boolean bIfDismiss);

	public boolean isFullHWWinShow();
	
	public void hideFullHWWin();
	
	public void updateFullHWin();

	public boolean isSymbolWinShow();
	
	public void hideSymbolWin();
	
	public View getCompView();
	
	public void hideCompWin();
	
	public void onFinishInputView();
	
	public void hideCandWin();
	
	public void hideCloudWin();
	
	public void hideLeftCand2Win();
	
	public void hideCommonPanelWin();
	
	/**
	 * Fills the left second candidate window with defaults, using the candidate control plus the
	 * composition and toolbar tab controls.
	 */
	public void fillLeftCand2Default(QSCandCtrl candCtrl, QSCtrl compCtrl, QSCtrl toolbarTabCtrl);
	
	public View getSymbolView();
	
	public void clearScrollView(int direction);
	
	public void setScrollViewFontScale(float scale);
	
	public void scrollToNextPage(int direction);
	
	public void resetScrollView(int direction);
	
	public void scrollToPrePage(int direction);
	
	public void fullHWWinInit();
	
	/**
	 * Prepares the key-easter popup from a render rectangle, a PicInfo and an IQSParam, separate
	 * from the later update, inVisible and hide calls.
	 */
	public void initKeyEasterPopupWin(FloatRect renderRc, PicInfo info, IQSParam param);
	
	public void updateKeyEasterPopupWin();
	
	public void inVisibleKeyEasterPopupWin();
	
	public void hideKeyEasterPopupWin();
	
	public View getHWView();

	public View getKeyboardView();

	public View getCandView();

	public View getFullHWView();

	public boolean isFullHWWinAlive();
	
    public View getAbnormityView();

	/**
	 * Setter counterpart of isFullHWWinAlive.
	 */
	public void setFullHWWinAlive(boolean bIfAlive);
	
    public Candidate1View getSingleCand1View();
    
    public void setKeyboardViewLayout(int paddingWidth, int keyboardHeight);
    
    public KeyEasterView getKeyEasterView();
    
    public boolean isCommonPanelShow();

    public void 	initAccessibility();
    
    public QSCandCtrl getCandidateCtrl();
    
    public HorizontalScrollGridView getHorizontalScrollGridView();
    
    public ToolbarView getToolbarView();
    
    public void updateCommonPanel(QSPanelCtrl panelCtrl);
}
