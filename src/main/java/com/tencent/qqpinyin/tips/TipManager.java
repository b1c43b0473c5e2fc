/*
 * Singleton that manages the keyboard's tip popups: a one-time keyboard-switch tip covering the
 * window, a one-time English prediction tip anchored to the trigger view, and an overlay popup.
 * Each tip is gated by a shown flag in SettingsManager, set as soon as the tip appears, so each
 * shows once. The English tip retries on short timers until the trigger view is attached to a
 * window. Dismiss listeners record whether the switch tip was closed by the user and notify the
 * host that created the singleton.
 */
package com.tencent.qqpinyin.tips;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.util.InputEditorUtil;

/**
 * 提示管理器，单例模式+静态工厂
 * 
 */
public final class TipManager {
	private static TipManager instance = null;

	/**
	 * 提示内容
	 */
	public static final String[] tipTexts = { "",
			"快捷入口定制",
			"左滑清空候选",
			"左滑清空候选", };
	/**
	 * 提示图标key
	 */
	public static final String[] tipIcons = { "",
			"\ue0d3",
			"\ue003",
			"\ue003", };

	/**
	 * 单例
	 */
	private TipManager(SkinHost host) {
		this.context = QQPYInputMethodApplication.getAppContext();
		this.bundles = new SparseArray<Bundle>();
		this.ownerHost = host;
	}

	/**
	 * 返回类实例对象
	 * 
	 * @return
	 */
	public static TipManager getInstance(SkinHost host) {
		// Only the first call's host is kept as ownerHost; later calls ignore the argument.
		if (instance == null)
			instance = new TipManager(host);
		return instance;
	}

	private RoundTextView overlay;

	/**
	 * 暂存数据
	 */
	private SparseArray<Bundle> bundles;

	/**
	 * popupwindow容器，用于把overlay放到屏幕层上
	 */
	private PopupWindow hintPopup;

	/**
	 * 获取当前的APP实例
	 */
	private Context context = null;

	/**
	 * 窗体持有者
	 */
	private SkinHost ownerHost;

	/**
	 * 隐藏气泡，传入是否要求立马隐藏的开关
	 * 
	 * @param immediate
	 *            true -- 直接隐藏
	 */
	public void dismissOverlay(boolean immediate) {
		// Hides when there is no overlay, on request, or once the step width reaches 1000; mode 2
		// with unit 10 gives exactly 1000 and is hidden, while mode 1 with unit 10 gives 500 and
		// stays.
		if (this.overlay == null
				|| (immediate || (this.overlay.getStepWidth() >= 1000))) {
			// 当前的气泡被要求隐藏、气泡已经是完整样式，进行隐藏
			if (this.hintPopup != null) {
				this.hintPopup.dismiss();
			}

			this.overlay = null;
		}
	}

	private SkinHost inputHost;
	private PopupWindow tipPopup;
	private FloatTipView floatTip;
	/**
	 * 当前提示popup是否被用户主动消失
	 */
	private boolean dismissedByUser = false;

	public void show(SkinHost host) {
		// Flag 4 is set right after the first display, so the switch tip shows at most once.
		if (SettingsManager.getInstance().isTipShowed(4)) {
			return;
		}
		if (host == null)
			return;

		// 键盘切换提示
		inputHost = host;
		Configuration config = this.context.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT
				&& !SettingsManager.getInstance().isOneHandPortGesture())
			return;
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
				&& !SettingsManager.getInstance().isOneHandLandGesture())
			return;
		// A new popup is built only with the hardware keyboard hidden, tips not blocked, the panel
		// not 34 or 30, and no switch popup showing.
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			if (Build.VERSION.SDK_INT >= 14 && host.getSystemHelper().isEnabled())
				return;
			if (!host.getViewManager().isBlockingTips()) {
				if (host.getPanelManager().getCurrentPanel().getPanelId() != 34)
					if (host.getPanelManager().getCurrentPanel().getPanelId() != 30)
						if (tipPopup == null || !tipPopup.isShowing()) {
							floatTip = new FloatTipView(context, host);
							tipPopup = new PopupWindow(floatTip);
							tipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
							if (this.tipPopup != null
									&& !this.tipPopup.isShowing()) {
								// Reset before showing, so a later automatic dismissal is not
								// counted as the user's.
								dismissedByUser = false;
								Rect rect = new Rect();
								host.getViewManager().getWindowView().getWindowVisibleDisplayFrame(rect);
								View softKeyBoardLayout = host.getViewManager().getKeyboardLayout();
								int[] location = new int[2];
								softKeyBoardLayout.getLocationOnScreen(location);
								tipPopup.setWidth(rect.width());
								tipPopup.setHeight(rect.height());
								// The popup takes the visible frame's size; its y offset subtracts
								// the keyboard layout's screen y and adds the frame's top.
								tipPopup.showAtLocation(softKeyBoardLayout,
										Gravity.TOP | Gravity.LEFT, 0, -location[1] + rect.top);
								SettingsManager.getInstance().setTipShown(4, true);
							}
							tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
									// hide(true) sets dismissedByUser before dismissing; every
									// other close, including the one from the key listener,
									// records flag 9.
									if (!dismissedByUser) {
										SettingsManager.getInstance().setTipShown(9,
												true);
									}
								}
							});
							floatTip.setOnKeyListener(new View.OnKeyListener() {
								@Override
								public boolean onKey(View v, int keyCode, KeyEvent event) {
									tipPopup.dismiss();
									return true;
								}
							});
						}
			}
		}
	}

	public boolean isPopupShowing() {
		return tipPopup != null ? tipPopup.isShowing() : false;
	}

	/**
	 * 消失
	 * 
	 * @param setShowedTipFlag
	 *            由用户消失还是自动消失tips
	 */
	public void hide(boolean setShowedTipFlag) {
		if (this.tipPopup == null || !this.tipPopup.isShowing()) {
			return;
		}
		// Must be set before dismiss, because the dismiss listener reads it.
		dismissedByUser = setShowedTipFlag;
		this.tipPopup.dismiss();
	}

	/**
	 * 英文联想初始时的锚点提示
	 */
	private PopupWindow englishPopup;
	private int retryCount = 0;

	/**
	 * 当输入框被聚焦时，根据情况决定是否要弹出气泡
	 * 
	 * @param host
	 * @param editor
	 */
	public void onEditorStart(SkinHost host, EditorInfo editor) {
		// Flag 11 is set once the English tip has been shown, so it appears only once.
		if (SettingsManager.getInstance().isTipShowed(11) || host == null
				|| editor == null)
			return;

		// 检验各前置条件是否已经完成
		// 1 部分输入框类型不提示
		switch (InputEditorUtil.getKeyboardType(editor, host)) {
		case 1:
		case 2:
		case 3:
			return;
		default:
			break;
		}
		// 2 只在竖屏时提示
		Configuration config = this.context.getResources().getConfiguration();
		if (config.orientation != Configuration.ORIENTATION_PORTRAIT)
			return;
		// 3 并没有弹出浮动键盘
		if (FloatingKeyboardController.isFloatingEnabled())
			return;
		// 4 软键盘及面板状态
		if (config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 14 && host.getSystemHelper().isEnabled()) {
			return;
		}
		if (host.getViewManager().isBlockingTips()) {
			return;
		}
		if (host.getPanelManager().getCurrentPanel() == null) {
			return;
		}
		// 5 避免重复、重入
		if (this.tipPopup != null && this.tipPopup.isShowing()) {
			return;
		} else {
			// retryCount restarts on each editor start; the guard above only looks at the
			// keyboard-switch popup.
			retryCount = 0;
			showAnchored(host, editor);
		}
	}

	/**
	 * 确定合适的UI展示状态之后，开始锚点式弹出
	 * 
	 * @param host
	 * @param editor
	 */
	private void showAnchored(SkinHost host, EditorInfo editor) {
		// 英文联想气泡
		int triggerY = host.getViewManager().getTriggerView() != null ? host.getViewManager().getTriggerView()
				.getHeight()
				: 0;
		int bubbleWidth = 0;
		int bubbleHeight = 0;

		// Width undoes the width resize, and height adds the trigger view; a 720 x 400 panel,
		// resize 1.0 and an 80 px trigger view give a 720 x 480 bubble.
		bubbleWidth = (int) (host.getPanelManager().getCurrentPanel().getWidth() / SettingsManager
				.getInstance().getAdjustWidthResize());
		bubbleHeight = (int) (host.getPanelManager().getCurrentPanel().getHeight())
				+ triggerY;

		EnglishTipView view = new EnglishTipView(this.context);
		View triggerView = host.getViewManager().getTriggerView();
		// Without a window token the popup cannot be attached, so it waits and retries.
		if (triggerView != null && triggerView.getWindowToken() != null) {
			int[] pos = new int[2];
			triggerView.getLocationInWindow(pos);

			this.englishPopup = new PopupWindow(view);
			Context appContext = this.context;
			view.layout(this.englishPopup, bubbleWidth, bubbleHeight);
			this.englishPopup
					.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			this.englishPopup.setHeight(bubbleHeight);
			this.englishPopup.setWidth(bubbleWidth);
			this.englishPopup.setOutsideTouchable(true);
			this.englishPopup.showAtLocation(triggerView, Gravity.TOP | Gravity.LEFT, pos[0],
					pos[1]);
			SettingsManager.getInstance().setTipShown(11, true);

			this.englishPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Notifies the host kept when the singleton was created, not the host passed
					// in.
					if (ownerHost != null) {
						ownerHost.getViewManager().getTipListener().onTipDismissed();
					}
				}
			});
		} else {
			this.scheduleRetry(host, editor);
		}
	}

	/**
	 * 触发view尚未就绪时，每200ms重试一次，最多10次
	 * 
	 * @param host
	 * @param editor
	 */
	private void scheduleRetry(final SkinHost host, final EditorInfo editor) {
		final long interval = 200;
		// Total time equals the interval, so onFinish fires once after about 200 ms and onTick
		// does nothing.
		new CountDownTimer(interval, interval) {
			@Override
			public void onTick(final long time) {
			}

			@Override
			public void onFinish() {
				View triggerView = host.getViewManager().getTriggerView();
				if (triggerView != null && triggerView.getWindowToken() != null) {
					showAnchored(host, editor);
				} else {
					int maxCount = 10;
					if (retryCount < maxCount) {
						scheduleRetry(host, editor);
					}
				}
			}
		}.start();
		// Counted as soon as the timer starts, so onFinish already sees this attempt; the tenth
		// failed retry finds 10 < 10 false and stops, giving at most 10 timers in a chain.
		this.retryCount++;
	}

	/**
	 * 取消所有提示
	 */
	public void dismissAll() {
		// hide(false) leaves dismissedByUser false, so the switch tip's listener records flag 9.
		this.hide(false);

		if (this.englishPopup != null && this.englishPopup.isShowing()) {
			this.englishPopup.dismiss();
		}
	}

}
