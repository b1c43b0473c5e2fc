/*
 * Shows the input method's one-time hint popups: a full-screen "to float" overlay, a
 * floating-keyboard tip, and drop-down tips anchored to a view and built from per-item Bundles.
 * Each popup is skipped when ConfigSetting already has its item flag, and once shown the flag is
 * set and committed. Anchored tips need setData first, then showTips, which builds a QTipsView,
 * writes x/y offsets through setLocation, shows the popup and drops the item's Bundle. The "to
 * float" overlay is retried every 200 ms through showTimer until the candidate and keyboard views
 * are attached and visible.
 */
package com.tencent.qqpinyin.tips;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

public class TipsManager {
	/**
	 * Item IDs, used both as ConfigSetting "shown" flag keys and as dataPool keys.
	 */
	public static final int TIPS_TOOLBAR = 1;
	public static final int TIPS_CLEAR_DIGIT = 2;
	public static final int TIPS_CLEAR_QWERTY = 3;
	public static final int TIPS_FLOATING = 4;
	public static final int TIPS_SETTING = 5;
	public static final int TIPS_VOICE = 6;
	public static final int TIPS_FLOAT_NEWTIP = 7;
	public static final int TIPS_TOFLOAT = 8;
	public static final int TIPS_FLOATING_ONCLICK = 9;
	

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static TipsManager mInstance = null;
	
	/**
	 * Bundles keyed by item ID: setData fills them, showTips reads them, and clearData removes
	 * them.
	 */
	private SparseArray dataPool;
	
	/**
	 * Index 0 is empty so that item IDs index these tables directly; indexes 1 to 3 match
	 * TIPS_TOOLBAR, TIPS_CLEAR_DIGIT and TIPS_CLEAR_QWERTY.
	 */
	public static final String TIPS_TARGET[] = { "", "\ue0d3", "\ue003", "\ue003" };
	public static final String TIPS_HINT[] = { "", "快捷入口定制", "左滑清空候选", "左滑清空候选" };
	
	public static final int TIPS_PART_TARGET = 1;
	public static final int TIPS_PART_HINT = 2;
	public static final int TIPS_PART_RECT = 3;
	
	private PopupWindow mPopupWindow;

	private QTipsView mQTipsView;
	
	private FloatingTipView mFloatingTipView;
	PopupWindow mPopupWindowFloating;
	
	PopupWindow mPopupWindowToFloatTip;
	
	Context mContext = null;
	
	/**
	 * Set by hidePopupWindowFloating; when it is true, the floating popup's dismiss listener does
	 * not record TIPS_FLOATING_ONCLICK.
	 */
	boolean isActiveCloseFloatWin = false;
	
	ToFloatTipView mToFloatTipView = null;
	
	/**
	 * Used by the floating tip's dismiss listener to restart the one-hand animation.
	 */
	IQSParam mQSParams;
	
	/**
	 * Read by the handler; it stays null until openToFloatTipWindow stores it, so messages posted
	 * before then are ignored.
	 */
	IQSParam mQSParam = null;
	
	/**
	 * Current retry timer started by showTimer.
	 */
	CountDownTimer mTimer;
	
	/**
	 * A what of 0, posted 100 ms after the overlay is shown, hides the key easter popup; any other
	 * what, posted when the overlay is dismissed, updates it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			if(mQSParam == null) {
				return;
			}
			
			if(msg.what == 0) {
				mQSParam.getViewManager().inVisibleKeyEasterPopupWin();
			} else {
				mQSParam.getViewManager().updateKeyEasterPopupWin();
			}
		};
	};

	/**
	 * The argument is not kept by the constructor, so callers such as ToFloatTipView pass null.
	 */
	public static TipsManager getInstance(IQSParam qsParam) {
		if (mInstance == null) {
			mInstance = new TipsManager(qsParam);
		}

		return mInstance;
	}

	private TipsManager(IQSParam qsParam) {
		mContext = QQPYInputMethodApplication.getApplictionContext();		
		dataPool = new SparseArray();
	}
	
	public void openToFloatTipWindow(IQSParam qsParam){
		// Nothing happens once TIPS_TOFLOAT is recorded, or when there is no parameter object.
		if(ConfigSetting.getInstance().getIsTipsShowed(TIPS_TOFLOAT) || qsParam == null) {
			return;
		}
		
		mQSParam = qsParam;
		View candView = qsParam.getViewManager().getCandidateView();
		final View keyboardView = qsParam.getViewManager().getKeyboardView();
		// A popup cannot be shown while either view has no window token or the input view is
		// hidden, so the work is handed to showTimer, which polls until they are ready.
		if(candView == null || !candView.isShown() || 
				!qsParam.getPlatform().isInputViewShown() ||
				keyboardView.getWindowToken() == null ||
				candView.getWindowToken() == null){
			showTimer(qsParam);
			return;
		}
		
		mToFloatTipView = new ToFloatTipView(mContext, qsParam);
		mPopupWindowToFloatTip = new PopupWindow(mToFloatTipView);
		mPopupWindowToFloatTip.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mPopupWindowToFloatTip.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		// Any key event sent to the overlay dismisses it and is consumed.
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				mPopupWindowToFloatTip.dismiss();				
				return true;
			}
		};
		mToFloatTipView.setOnKeyListener(keyListener);
		
		// When the keyboard state rules the tip out, it returns without recording the flag, so a
		// later call can try again.
		if(!isOpenToFloatTips(qsParam) || mPopupWindowToFloatTip == null || mPopupWindowToFloatTip.isShowing()) {
			return;
		}
		
		// The y offset is the input view height minus the visible frame height; for example, a
		// 1200 px root with a 1100 px frame gives y = 100.
		Rect rect = new Rect();
		qsParam.getViewManager().getKeyboardView()
				.getWindowVisibleDisplayFrame(rect);
		View rootView = qsParam.getViewManager().getInputView();
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessageDelayed(msg, 100);
		mPopupWindowToFloatTip.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0,
				rootView.getHeight() - rect.height());
		
		// Recorded only after the popup is actually shown.
		ConfigSetting.getInstance().setIsTipsShowed(TIPS_TOFLOAT, true);
		ConfigSetting.getInstance().commit(16);
	}
	
	/**
	 * Returns true only in portrait with the hard keyboard hidden, accessibility off (not checked
	 * below API 14), one-hand mode closed, the symbol window hidden, a current keyboard method id
	 * that is neither 34 nor 30, and either category bit 0 clear or a method id other than 12; any
	 * exception, such as a null keyboard, yields false.
	 */
	final boolean isOpenToFloatTips(IQSParam qsParam){
		try {
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					&& mContext.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
					&& (Build.VERSION.SDK_INT < 14 || !qsParam.getAccessibilityProviderManager().isAccessibilityManagerEnable())
					&& !OneHandManager.getIsOpen() && !qsParam.getViewManager().isSymbolWinShow() && qsParam.getKeyboardMgr()
					.getCurrentKeyboard().getMethodId() != 34 
					&& qsParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() != 30
					&& ((qsParam.getKeyboardMgr().getCurrentKeyboard().getCategory() & 1) == 0
					|| qsParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() != 12)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * After 200 ms, onFinish re-checks the same view conditions as openToFloatTipWindow; if they
	 * still fail, it cancels itself and starts a fresh timer, so polling goes on until the views
	 * are ready. Unlike openToFloatTipWindow, it does not check the TIPS_TOFLOAT flag.
	 */
	final void showTimer(final IQSParam qsParam){
		final View candView = qsParam.getViewManager().getCandidateView();
		final View keyboardView = qsParam.getViewManager().getKeyboardView();
		mTimer = new CountDownTimer(200, 200) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				if(candView == null || !candView.isShown() || 
						!qsParam.getPlatform().isInputViewShown() ||
						keyboardView.getWindowToken() == null ||
						candView.getWindowToken() == null){
					if(mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					showTimer(qsParam);
					return;
				} else{
					// Polling stops here, and no flag is recorded.
					if(!isOpenToFloatTips(qsParam)){
						return;
					}
				    

					// Reuses a view and popup left by an earlier call; the listeners are set again
					// each time.
					if(mToFloatTipView == null) {
						mToFloatTipView = new ToFloatTipView(mContext, qsParam);		
					}
					
					if(mPopupWindowToFloatTip == null) {
						mPopupWindowToFloatTip = new PopupWindow(mToFloatTipView);
					}

					mPopupWindowToFloatTip.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
					mPopupWindowToFloatTip.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					});
					View.OnKeyListener keyListener = new View.OnKeyListener() {
						@Override
						public boolean onKey(View arg0, int keyCode, KeyEvent event) {
							mPopupWindowToFloatTip.dismiss();				
							return true;
						}
					};
					mToFloatTipView.setOnKeyListener(keyListener);

					Rect rect = new Rect();
					qsParam.getViewManager().getKeyboardView()
							.getWindowVisibleDisplayFrame(rect);
					View rootView = qsParam.getViewManager().getInputView();
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessageDelayed(msg, 100);
					mPopupWindowToFloatTip.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0,
							rootView.getHeight() - rect.height());
					
					ConfigSetting.getInstance().setIsTipsShowed(TIPS_TOFLOAT, true);
					ConfigSetting.getInstance().commit(16);
				}
			}
		};
		
		mTimer.start();
	}
	

	/**
	 * Returns only when both flags are recorded, so after an automatic close (which leaves
	 * TIPS_FLOATING_ONCLICK unset) the tip can appear again.
	 */
	public void openFloatingTipWindow(IQSParam qsParam) {

		if ((ConfigSetting.getInstance().getIsTipsShowed(TIPS_FLOATING) 
				&& ConfigSetting.getInstance().getIsTipsShowed(TIPS_FLOATING_ONCLICK)) || qsParam == null) {
			return;
		}
		mQSParams = qsParam;
		if(qsParam != null){
			// The same conditions as isOpenToFloatTips, minus the one-hand and category checks,
			// plus the floating popup not already showing; the empty branch means the tip goes
			// ahead.
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					&& mContext.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
					&& (Build.VERSION.SDK_INT < 14 || !qsParam.getAccessibilityProviderManager().isAccessibilityManagerEnable())
					&& !qsParam.getViewManager().isSymbolWinShow() && qsParam.getKeyboardMgr()
					.getCurrentKeyboard().getMethodId() != 34 
					&& qsParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() != 30
					&& (mPopupWindowFloating == null || !mPopupWindowFloating.isShowing())) {
			} else {
				return;
			}
		}
	
		mFloatingTipView = new FloatingTipView(mContext, qsParam);
		mPopupWindowFloating = new PopupWindow(mFloatingTipView);
		
		mPopupWindowFloating.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		
		if(mPopupWindowFloating == null || mPopupWindowFloating.isShowing()){
			return;
		}

		// The one-hand animation is paused while the tip is up; the dismiss listener restarts it.
		mQSParams.getOneHandManager().stopTransAnimationTimerTask();
		
		// Reset so that any dismissal other than hidePopupWindowFloating(true) counts as a click.
		isActiveCloseFloatWin = false;
		
		Rect rect = new Rect();
		qsParam.getViewManager().getKeyboardView()
				.getWindowVisibleDisplayFrame(rect);
		View rootView = qsParam.getViewManager().getInputView();
		// The y offset is rect.top minus the root's on-screen y, which puts the popup's top at the
		// visible frame's top; for example, a root at 800 with a frame top of 50 gives -750.
		int[] location = new int[2];  
		rootView.getLocationOnScreen(location);
		mPopupWindowFloating.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0,
				-location[1] + rect.top);
		
		ConfigSetting.getInstance().setIsTipsShowed(TipsManager.TIPS_FLOATING, true);
		ConfigSetting.getInstance().commit(16);
		
		mPopupWindowFloating.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// TIPS_FLOATING_ONCLICK is recorded unless the close was marked automatic.
				if(!isActiveCloseFloatWin){
					ConfigSetting.getInstance().setIsTipsShowed(TipsManager.TIPS_FLOATING_ONCLICK, true);
					ConfigSetting.getInstance().commit(16);
				}
				
				mQSParams.getOneHandManager().startTransAnimationTimerTask();
			}
		});

		View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				mPopupWindowFloating.dismiss();				
				return true;
			}
		};

		mFloatingTipView.setOnKeyListener(keyListener);
	}

	/**
	 * closeAuto is stored only when the popup is actually showing, so a call made while it is
	 * hidden does not change how the next dismissal is counted.
	 */
	public void hidePopupWindowFloating(boolean closeAuto) {
		if (mPopupWindowFloating != null && mPopupWindowFloating.isShowing()) {
			isActiveCloseFloatWin = closeAuto;
			mPopupWindowFloating.dismiss();
		}
	}
	
	public void hidePopupWindowToFloatTip() {
		if (mPopupWindowToFloatTip != null && mPopupWindowToFloatTip.isShowing()) {
			mPopupWindowToFloatTip.dismiss();
		}
	}
	
	/**
	 * Passes false, so this close is recorded as a click.
	 */
	public void hidePopup(){
		hidePopupWindowFloating(false);
		hidePopupWindowToFloatTip();
	}

	public boolean isWindowFloatingShow() {
		if (mPopupWindowFloating != null) {
			return mPopupWindowFloating.isShowing();
		}
		return false;
	}

	/**
	 * Returns false when the item's flag is set or its Bundle is missing; otherwise it returns
	 * true even if setSourceData rejects the data, in which case nothing is shown and the flag
	 * stays clear. Stopping and hiding the previous tip first keeps at most one anchored tip on
	 * screen.
	 */
	public boolean showTips(int itemID, View anchor) {
		ConfigSetting cfg = ConfigSetting.getInstance();
		if (cfg.getIsTipsShowed(itemID)) 
			return false;
		
		if (mQTipsView != null) {
			mQTipsView.stopTimer();
		}
		hideWindow(true);

		mQTipsView = getViewById(itemID);
		Bundle data = (Bundle) dataPool.get(itemID);

		if (data == null) {
			return false;
		}

		if (mQTipsView.setSourceData(data)) {
			mPopupWindow = new PopupWindow(mQTipsView,
					mQTipsView.getRealWidth(), mQTipsView.getRealHeight(), false);
			
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setTouchable(false);

			// Must run before showAsDropDown reads x and y; for items that setLocation skips, such
			// as the toolbar tip, those keys must already be in the Bundle
			// (ToolBarTips.onPreAnalysis writes them), and a missing key reads as 0.
			setLocation(itemID);

			mPopupWindow.showAsDropDown(anchor, data.getInt("x"),
					data.getInt("y"));

			cfg.setIsTipsShowed(itemID, true);
			cfg.commit(16);
		}
		// The Bundle is dropped whether or not the tip was shown.
		clearData(itemID);
		return true;
	}

	/**
	 * Dismisses when there is no tip view, when unCondition is true, or when the view's getTime()
	 * has reached 1000; otherwise the tip is left up.
	 */
	public void hideWindow(boolean unCondition) {
		if (mQTipsView == null || unCondition
				|| mQTipsView.getTime() >= 1000) {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			mQTipsView = null;
		}
	}

	/**
	 * Returns null for TIPS_VOICE, TIPS_SETTING and any ID not listed.
	 */
	private QTipsView getViewById(int itemID) {
		QTipsView view = null;

		switch (itemID) {
		case TIPS_VOICE:
			break;
		case TIPS_TOOLBAR:
			view = new ToolBarTips(mContext);
			break;
		case TIPS_CLEAR_QWERTY:
		case TIPS_CLEAR_DIGIT:
			view = new ClearTips(mContext);
			break;
		case TIPS_SETTING:
			break;
		}
		return view;
	}

	/**
	 * Returns false once the item's flag is recorded. The first Bundle is stored as given, and
	 * later ones are merged into it with putAll, so repeated keys are overwritten; null data
	 * leaves the pool unchanged and still returns true.
	 */
	public boolean setData(int itemId, Bundle data) {
		
		if (ConfigSetting.getInstance().getIsTipsShowed(itemId)) {
			return false;
		}

		if (data != null) {

			Bundle bundle = (Bundle) dataPool.get(itemId);

			if (bundle != null) {
				bundle.putAll(data);
			} else {
				dataPool.append(itemId, data);
			}
		}
		
		return true;
	}
	
	public void clearData(int itemId) {
		
		// An ID of 0 clears every item; no item uses 0.
		if (itemId == 0) {
			dataPool.clear();
		} else {
			dataPool.remove(itemId);
		}
		
	}

	public void setLocation(int itemId) {
		
		Bundle data = (Bundle) dataPool.get(itemId);

		switch (itemId) {
		case TIPS_VOICE:
			break;
		case TIPS_TOOLBAR:
			break;
		case TIPS_CLEAR_QWERTY:
		case TIPS_CLEAR_DIGIT:
			// For the clear tips, the offset is the anchor's left/top minus the stroke width; for
			// example, left 40.7 with a stroke of 2 truncates to 40 and gives x = 38.
			int left = (int) data.getFloat("left");
			int top = (int) data.getFloat("top");

			int x = left - QTipsView.mStrokeWidth;
			int y = top - QTipsView.mStrokeWidth;

			data.putInt("x", x);
			data.putInt("y", y);

			break;
		case TIPS_SETTING:
			break;
		}
	}

}
