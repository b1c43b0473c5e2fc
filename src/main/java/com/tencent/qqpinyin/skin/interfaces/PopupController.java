/*
 * Contract for the view layer that shows and hides the candidate bar, keyboard, toolbar, balloon,
 * panels and popups. It hands out the Android Views and the client views behind them and receives
 * lifecycle callbacks. Callers push state in through setters for size, margins, alpha, flags,
 * float values, controls and candidate controllers, and they read visibility back through boolean
 * queries.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.view.View;

import com.tencent.qqpinyin.client.Candidate1View;
import com.tencent.qqpinyin.expression.ExpressionView;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.client.IconIndicatorView;
import com.tencent.qqpinyin.client.InputView;
import com.tencent.qqpinyin.client.ScrollGridView;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.eggs.EggText;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.thirdexp.ExpItem;

public interface PopupController {

    /**
     * Lifecycle callbacks are declared one by one (resume, pause, start, stop, attach, detach,
     * show, hide, close, reset, refresh, destroy). An interface cannot fix their order, so the
     * order of calls is decided by the caller.
     */
    public abstract void onResume();

    public abstract ScrollGridView getScrollGridView();

	  /**
	   * The show and hide calls here pair with the boolean queries further down, such as
	   * isCandidateShown and isKeyboardShown; the toolbar has a show call and a query but no hide.
	   */
	  public abstract void showCandidates();

	  public abstract void hideCandidates();

	  public abstract void showKeyboard();

	  public abstract void hideKeyboard();

	  public abstract void showToolbar();

	  public abstract boolean isToolbarShown();

	  public abstract View getKeyboardView();

	  public abstract boolean isKeyboardShown();

	  public abstract void hideBalloon();

	  public abstract void showBalloon();

	  public abstract void updateLayout();

	  public abstract void resetLayout();

	  public abstract void showPanel();

	  public abstract boolean isPanelShown();

	  public abstract ToolbarViewNew getToolbarView();

	  public abstract void onToolbarChanged();

	  public abstract void onKeyboardChanged();

	  public abstract ExpressionView getExpressionView();

	  public abstract boolean isCandidateShown();

	  public abstract boolean isInputShown();

	  public abstract void onInputStart();

	  /**
	   * Setter block in which the caller pushes page index, overall size and controls; setCtrlAt
	   * takes a slot index, a state int and the control.
	   */
	  public abstract void setPageIndex(int page);

	  public abstract void setSize(int width, int height);

	  public abstract void setCtrlAt(int index, int state, IQSCtrl ctrl);

	  public abstract void setCandidate(CandidateController candidate);

	  /**
	   * The pair and range variants attach a second control or candidate controller next to the
	   * first; what their boolean arguments do rests with the implementation.
	   */
	  public abstract void setCandidatePair(CandidateController candidate, IQSCtrl md, IQSCtrl md2);

	  public abstract void setCandidateRange(CandidateController candidate, boolean first, CandidateController candidateEx, boolean addWhitelist, boolean legacy);

	  /**
	   * Takes a FloatRect target and an EggText together.
	   */
	  public abstract void setBrushTarget(FloatRect brushTarget, EggText eggText);

	  public abstract void setSkinController(BaseCtrl skinController);

	  public abstract void setControl(AbstractPanel control);

	  public abstract void setControlText(AbstractPanel control, String text);

	  public abstract void setExpItem(ExpItem expItem);

	  public abstract void setHint(String hint);

	  public abstract void setFlag(boolean flag);

	  public abstract void setFlagText(boolean flag, CharSequence text);

	  /**
	   * Pairs with getFloatValues further down; both pass a float array.
	   */
	  public abstract void setFloatValues(float[] floatValues);

	  public abstract void onClose();

	  public abstract HandwriteTouchView getHandwriteView();

	  public abstract AbstractPanel getCurrentControl();

	  public abstract void onLayoutDone();

	  public abstract void onDetach();

	  public abstract View getRootView();

	  public abstract boolean isLandscape();

	  public abstract int getOrientation();

	  public abstract void onShow();

	  public abstract void removeCandidate(CandidateController candidate);

	  public abstract void setEnabledFlag(boolean enabledFlag);

	  public abstract void setAlphaValue(int alpha);

	  public abstract void removeControl(AbstractPanel control);

	  public abstract int getHeight();

	  public abstract void updateCandidate(CandidateController candidate);

	  public abstract void setVisibleFlag(boolean visibleFlag);

	  /**
	   * Size can be set as a pair through setSize or one dimension at a time through setWidth and
	   * setHeight; getHeight reads the height back as an int.
	   */
	  public abstract void setHeight(int height);

	  public abstract void onHide();

	  public abstract void selectCandidate(CandidateController candidate);

	  public abstract void setPressedFlag(boolean pressedFlag);

	  public abstract void setWidth(int width);

	  public abstract void setLocked(boolean locked);

	  /**
	   * Margins are set one side at a time (left, top and right) as ints; no bottom margin setter
	   * is declared.
	   */
	  public abstract void setMarginLeft(int marginLeft);

	  /**
	   * Several getters return concrete client view classes (InputView, HandwriteTouchView,
	   * ExpressionView, ToolbarViewNew and others), so implementers are tied to those types.
	   */
	  public abstract InputView getInputView();

	  public abstract void setMarginTop(int marginTop);

	  public abstract void onDestroy();

	  public abstract void setMarginRight(int marginRight);

	  public abstract void onPause();

	  public abstract void onStart();

	  public abstract void onStop();

	  public abstract float[] getFloatValues();

	  public abstract void onReset();

	  public abstract void onRefresh();

	  public abstract HorizontalScrollGridView getHorizontalGridView();

	  /**
	   * Takes no argument, so the size to restore must be held by the implementation.
	   */
	  public abstract void restoreKeyboardSize();

	  public abstract CandidateController getCurrentCandidate();

	  public abstract View getCandidateView();

	  public abstract View getPopupView();

	  public abstract View getOverlayView();

	  public abstract Candidate1View getCandidate1View();

	  public abstract IconIndicatorView getCandidateLayout();

	  public abstract View getBalloonView();

	  public abstract void onAttach();

	  /**
	   * The members from here on take at most one argument; they dismiss or reset popups and views
	   * and report symbol, suggestion, multi-panel, search-panel and expression-mode state.
	   */
	  public abstract void showSubCand(CandidateController controller);
	  public abstract void dismissCloudPopup();
	  public abstract void hideSuggestAndCloudPopup();
	  public abstract boolean isSuggestShown();
	  public abstract boolean isSymbolShowing();
	  public abstract void resetAllViews();
	  public abstract void resetCandidatePopup();
	  public abstract void dismissExpressionPopups();
	  public abstract void dismissHandwriteHelper();
	  public abstract void refreshSearchLayout();
	  public abstract boolean isMultiPanelShowing();
	  public abstract boolean isSearchPanelDue();
	  public abstract void onResumeHandwrite();
	  /**
	   * The bits of the flags argument that matter are set by the implementation.
	   */
	  public abstract void resetGridScroll(int flags);
	  public abstract void setKeyboardDrawEnabled(boolean enabled);
	  /**
	   * Together with isExpMode, forms a settable and readable boolean.
	   */
	  public abstract void setExpMode(boolean expMode);
	  public abstract boolean isExpMode();
	  public abstract void setToolbarExpanded(boolean toolbarExpanded);

}
