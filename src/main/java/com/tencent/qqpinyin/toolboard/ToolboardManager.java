/*
 * Shows toolbar boards in one shared PopupWindow over the keyboard view, and runs the toolbar
 * actions that have no board. showBoard, switchBoard and openBoard take a board id, and
 * canShowBoard splits ids into two kinds. Ids with a board are built by createBoard, which caches
 * only id 13, and placed into boardContainer by applyBoard; the other ids are carried out at once
 * by handleToggleAction. openBoard sizes the popup and posts positionPopup on the keyboard view,
 * so the popup appears only after applyBoard has filled it. The popup, current board, cache and
 * tip popups are static, so static callers such as dismissBoard act on whatever the most recent
 * instance set up, and the popup's dismiss listener clears the views, board and receiver that
 * opening created.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.SparseArrayCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.activity.DictManagerMainActivity;
import com.tencent.qqpinyin.chat_bubble.ctrl.BubbleNoteToast;
import com.tencent.qqpinyin.chat_bubble.module.BubbleManager;
import com.tencent.qqpinyin.chat_bubble.view.ChatBubbleBoard;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.clipboard.ClipBoardPanel;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.event.BooleanValue;
import com.tencent.qqpinyin.event.ChatNoteClickEvent;
import com.tencent.qqpinyin.event.ResultEvent;
import com.tencent.qqpinyin.event.ToggleStateEvent;
import com.tencent.qqpinyin.event.ToolbarTipChangedEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.night.NightModeListener;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.engine.ImEngineManager;
import com.tencent.qqpinyin.skin.interfaces.ImeSessionHolder;
import com.tencent.qqpinyin.skin.interfaces.InputViewHost;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.tip.DarkModeTipsPopup;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolbar.ToolbarActivity;
import com.tencent.qqpinyin.toolbar.ad.ToolBarAdManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BoardLayoutUtil;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.util.WindowUtil;
import com.tencent.qqpinyin.voice.VoiceInputManager;

import org.greenrobot.eventbus.EventBus;

public class ToolboardManager {

	private FrameLayout boardContainer;
	/**
	 * Shared by every instance. createBoard stores only id 13 here, and many toggle actions call
	 * clearBoardCache, so the next open builds a fresh board.
	 */
	private static SparseArrayCompat<BaseBoardPanel> boardCache = new SparseArrayCompat<>();

	private static boolean boardActive = false;
	
	private FrameLayout outerLayout;
	/**
	 * Board placed in the popup. applyBoard sets it and the dismiss listener clears it. Static
	 * checks such as closeIfShowing and isCurrentBoard read it.
	 */
	private static BaseBoardPanel currentBoard;
	SettingsManager settings;
	
	/**
	 * Popup shown by action 18 when the system is in dark mode; dismissBoard closes it and drops
	 * the reference.
	 */
	private static DarkModeTipsPopup tipsView;
	
	private Context context;
	
	private static int sideOffset;
	private static int bottomOffset;
	/**
	 * Each constructor call replaces this static popup, so the static methods act on the popup of
	 * the most recently built instance.
	 */
	private static PopupWindow popupWindow;
	private int toolbarHeight;
	private int bottomBarHeight;
	private int popupWidth;
	/**
	 * Height in pixels chosen by openBoard. computePadding, setBackgroundStyle and the dark-mode
	 * tip also read it.
	 */
	int popupHeight = 0;
	/**
	 * Full-screen overlay for the handwriting tip. It is created on first show, reused afterwards,
	 * and nulled by dismissHandwriteTip.
	 */
	private static PopupWindow handwriteTipPopup = null;
	
	/**
	 * Id of the last board or action requested. Id 6 ties together the media receiver's
	 * registration, its handling of media events and its unregistering on dismiss. Ids 26 and 27
	 * turn off outside-touch dismissal.
	 */
	private int currentMode = 0;
	 
	private int pendingMode = 0;
	
	/**
	 * Pending positionPopup call on the keyboard view, kept so a newer openBoard can cancel it
	 * before it runs.
	 */
	private Runnable showRunnable;
	/**
	 * Told to reload or refresh toolbar state as boards open and close. It is dropped when the
	 * popup is dismissed, so it must be set again for the next board.
	 */
	private ToolbarViewNew.ToolbarCallback toolbarListener;

	public static void clearBoardCache(){
		// After this, the next createBoard(13) builds a new ExpressionPanel instead of reusing
		// one.
		boardCache.clear();
	}

	private SkinComponents toolbarHost;
	
	/**
	 * Captures the active context and configures the shared popup. A transparent background plus
	 * outside-touchable lets a touch outside the popup dismiss it. Not focusable and
	 * INPUT_METHOD_NOT_NEEDED keep focus and soft input with the editor. Disabling clipping lets
	 * the popup extend past the screen edges.
	 */
	public ToolboardManager(SkinComponents host) {
		toolbarHost = host;
		context = AppContext.getActiveContext();
		settings = SettingsManager.getInstance();
		popupWindow = new PopupWindow(context);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		popupWindow.setClippingEnabled(false);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Board type 4 is built as UtilityPanel; when it closes, the service restores the
				// editor selection.
				if(null != currentBoard && currentBoard.panelType == 4){
					toolbarHost.getService().restoreSelection();
				}
				boardActive = false;
				if (outerLayout != null)
					outerLayout.removeAllViews();
				if (boardContainer != null)
					boardContainer.removeAllViews();
				// Dropping both layouts makes the next openBoard build fresh containers. While
				// boardContainer is null, applyBoard builds a board but does not place it.
				outerLayout = null;
				boardContainer = null;
				if(toolbarHost.getAnimator().isPanelActive()){
					toolbarHost.getAnimator().onSkinChanged();
				}
				if (Build.VERSION.SDK_INT >= 14) {
					// 当弹出层消失时，计算是隐藏无障碍键盘还是显示无障碍键盘
					toolbarHost.getAccessibilityHelper().announceSymbolPanel(toolbarHost);
				}
				// The board is told it was dismissed and gets showPanel, pairing with the
				// hidePanel that applyBoard gives it. Only then is the static reference cleared.
				if (currentBoard != null) {
					currentBoard.onBoardDismissed();
					currentBoard.showPanel();
					currentBoard = null;
				}
				// This unregisters the receiver that openBoard registers for mode 6.
				// unregisterReceiver throws when the receiver is not registered, and that
				// exception is caught here.
				if (currentMode == 6) {
					try {
						context.unregisterReceiver(mediaReceiver);
					} catch (Exception e) {
					}
				}
				SettingsManager.getInstance().resetKeyboardState();
				if (toolbarListener != null) {
					toolbarListener.reloadToolbarState();
					toolbarListener = null;
				}
				// While the voice board shows, the type-34 keyboard panel is kept and no closing
				// ResultEvent is posted. Otherwise the false event pairs with the true one that
				// positionPopup posts.
				if (!VoiceInputManager.create(toolbarHost).isVoiceBoardShowing()) {
					clearCurrentPanel();
					EventBus.getDefault().post(new ResultEvent(popupWindow, false));
				}
				// Restores the animator's max count from the floating keyboard setting; openBoard
				// raises it to 255 while a board is open.
				toolbarHost.getAnimator().setMaxCount(FloatingKeyboardController.getAlphaValue());
				if (toolbarHost.getAnimator().isCrazyDouTuShowing()) {
					if (toolbarHost.getAnimator().isCrazyDouTuShowing()) {
						toolbarHost.getAnimator().hideToolbar();
					}
				}
				// Resets the top padding under the same non-floating condition that positionPopup
				// used when it applied the skin padding.
				if (!FloatingKeyboardController.isFloatingEnabled()) {
					BoardLayoutUtil.resetPadding(toolbarHost);
				}
			}
		});
	}
	
	/**
	 * Removes the current keyboard panel from the animator only when its keyboard type is 34. A
	 * missing theme loader, panel or animator makes it do nothing.
	 */
	private void clearCurrentPanel() {
		PanelManager pManager = toolbarHost.getThemeLoader();
		if (pManager != null) {
			SkinPanelBase panel = pManager.getCurrentPanel();
			InputViewHost view = toolbarHost.getAnimator();
			if (panel != null && view != null) {
				if (34 == panel.getKeyboardType()) {
					view.removePanel(null);
				}
			}
		}
	}
	

	/**
	 * @param listener 监听面板打开关闭的事件
	 */
	public void setBoardItemListener(ToolbarViewNew.ToolbarCallback listener) {
		toolbarListener = listener;
	}
	
	
	/**
	 * 生成面板
	 * 
	 * @param boardId
	 */
	public synchronized int showBoard(final int boardId) {
		// Example: id 25 with no bubble selected becomes 26, and 25's new-feature dot is cleared.
		// With a bubble selected and the keyboard not shown, 25 goes on unchanged; canShowBoard
		// rejects it and handleToggleAction runs case 25. Always returns openBoard's result, which
		// is 0.
		int tempID = boardId;
		// 修正面板id，如果聊天面板已经选择外观，则显示外观面板；否则显示聊天面板
		if (tempID == 25
				&& (!BubbleManager.getInstance().hasSelectedBubble() || toolbarHost.getAnimator().isKeyboardShown())) {
			tempID = 26;
			SettingsManager.getInstance().setNewFeatureDot(25, false);
		}
		return openBoard(tempID, true, false);
	}


	/**
	 * Returns 0 on every path. Asking again for the board type already current does nothing. Any
	 * other showing board is closed first, so only one board is open at a time. dismissBoard alone
	 * delays closing a type-6 board by 100 ms, so the popup is also dismissed directly here.
	 */
	public synchronized int openBoard(final int boardId, boolean isOpeningNewBoard, boolean isFromHWShortCut) {
		if (currentBoard != null && currentBoard.panelType == boardId ) {
			return 0;
		}
		
		if (isAnyBoardShowing()) {
			dismissBoard();
			WindowUtil.dismissPopupSafely(popupWindow);
		}
		
		// Under TalkBack, ids 13 and 14 are not treated as a new opening, so the toolbar is not
		// refreshed for them; createBoard refuses both under TalkBack as well.
		if (Build.VERSION.SDK_INT >= 14 && toolbarHost.getAccessibilityHelper().isTalkBackActive()) {
			if (13 == boardId || 14 == boardId ) {
				isOpeningNewBoard = false;
			}
		}
		if (toolbarListener != null) {
			toolbarListener.reloadToolbarState();
		}
		
		// Ids that canShowBoard rejects are actions. The action runs, and the toolbar closes
		// except for id 5. The id's tip count and feature dot are cleared, and each clear posts a
		// ToolbarTipChangedEvent.
		if (!canShowBoard(boardId)) {
			handleToggleAction(boardId, isFromHWShortCut);
			if (null != toolbarListener && boardId != 5) {
				toolbarListener.closeToolboard();
			}
			if (SettingsManager.getInstance().getNewTipCount(boardId) != 0) {
				SettingsManager.getInstance().setNewTipCount(boardId, 0);
				EventBus.getDefault().post(new ToolbarTipChangedEvent());
			}
			//有新特性小黄点时，点击后清除
			if(SettingsManager.getInstance().hasNewFeatureDot(boardId) == true){
				SettingsManager.getInstance().setNewFeatureDot(boardId, false);
				EventBus.getDefault().post(new ToolbarTipChangedEvent());
			}
			
			return 0; /* 默认需求，如果面板不显示，则直接执行完命令就算结束 */
		}
		if (boardId == 14 || boardId == 13) {
			StorageUtil.isStorageAvailable(context);
		}
		// region 显示浮层
		currentMode = boardId;

		final View parent = toolbarHost.getAnimator().getKeyboardView();
		
		toolbarHeight = toolbarHost.getAnimator().getToolbar().getHeight();
		bottomBarHeight = toolbarHost.getAnimator().getKeyboardView().getHeight();
		int currentPanelType = 0;
		if (toolbarHost.getThemeLoader() != null && toolbarHost.getThemeLoader().getCurrentPanel() != null) {
			currentPanelType = toolbarHost.getThemeLoader().getCurrentPanel().getKeyboardType();
		}
		// Type-34 panel with hardKeyboardHidden 2 (hardware keyboard hidden): the height is the
		// skin height scaled by the size setting. The table has nine entries, so the skin size
		// must be 1 to 9. Example: skin size 3 with a portrait skin height of 300 gives 1.1 × 300
		// = 330.
		if ( currentPanelType == 34
				&& toolbarHost.getContext().getResources().getConfiguration().hardKeyboardHidden == 2) {
			int skinSize = SettingsManager.getInstance().getSkinSize();
			float dp[] = {1.2f,1.15f,1.1f,1.05f,1f,0.95f,0.9f,0.85f,0.8f};
			float skinDp = ImeSkinController.portraitHeight;
			if(toolbarHost.getContext().getResources().getConfiguration().orientation == 2) {
				skinDp = ImeSkinController.landscapeHeight;
			}
			popupHeight = (int) (dp[skinSize-1] * skinDp);
			// A floating keyboard replaces that height with the skin height times the one-hand
			// ratio for the current orientation, e.g. 300 × 0.8 = 240.
			if (FloatingKeyboardController.isFloatingEnabled() ) {
				//浮动键盘
				if(toolbarHost.getContext().getResources().getConfiguration().orientation == 1){
					//竖屏 
					float v = SettingsManager.getInstance().getOneHandPortHeight();
					popupHeight = (int) (skinDp * v);
				}else{
					//横屏
					float v = SettingsManager.getInstance().getOneHandLandHeight();
					popupHeight = (int) (skinDp * v);
				}
			}

			// Fold layouts scale the result by the screen width ratio.
			if (DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext())) {
				popupHeight = (int)(popupHeight * ScreenScaler.getWidthRatio());
			}
		} else {
			// Otherwise the popup covers the toolbar, the keyboard view and the fullscreen
			// padding, e.g. 120 + 700 + 0 = 820.
			popupHeight = toolbarHeight + bottomBarHeight + toolbarHost.getAnimator().getInputView().getFullscreenPadding();
		}

		popupWidth = toolbarHost.getAnimator().getToolbar().getWidth();

		popupWindow.setHeight(popupHeight);
		popupWindow.setWidth(popupWidth);
		// A new outer layout and a new shadowed board container are built for each opening; the
		// dismiss listener empties and drops them.
		outerLayout = new FrameLayout(context);
		boardContainer = new BoardShadowLayout(context, toolbarHost);
		// A click on the outer layout, or any key on either layout, dismisses the popup, and the
		// key listener consumes every key by returning true. applyBoard makes the board view
		// clickable, so clicks on the board itself stay with the board.
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowUtil.dismissPopupSafely(popupWindow);
				InputController.getInstance(null).dismissTimedTips(true);
			}
		};
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				WindowUtil.dismissPopupSafely(popupWindow);
				InputController.getInstance(null).dismissAllTips();
				return true;
			}
		};
		outerLayout.setOnClickListener(clickListener);
		outerLayout.setOnKeyListener(keyListener);
		boardContainer.setOnKeyListener(keyListener);
		outerLayout.setBackgroundColor(Color.TRANSPARENT);
		boardContainer.setBackgroundColor(Color.TRANSPARENT);
		outerLayout.setSoundEffectsEnabled(false);
		boardContainer.setSoundEffectsEnabled(false);
		outerLayout.addView(boardContainer, popupWidth, popupHeight);
		popupWindow.setContentView(outerLayout);
		// Without a keyboard view the popup is filled but never shown.
		if (parent != null) {
			// Cancels a positionPopup still queued from an earlier call, so only the newest open
			// shows the popup.
			if (showRunnable != null) {
				parent.removeCallbacks(showRunnable);
			}
			int hkHideen= context.getResources().getConfiguration().hardKeyboardHidden;
			// The animator gets the popup width and the height above the keyboard view, e.g. a
			// 900-pixel popup over a 700-pixel keyboard view gives 200.
			if(currentPanelType == 34&& hkHideen == 2){
				int offset = 0;
				offset = popupHeight - bottomBarHeight;
				toolbarHost.getAnimator().setCursorPosition(popupWidth, offset);
			}
			showRunnable = new Runnable() {

				@Override
				public void run() {
					positionPopup(boardId);
				}
			};
			// Posting defers showing until the view's queue runs it, which is after applyBoard
			// below has put the board into boardContainer.
			parent.post(showRunnable);
		}
		
		if (currentPanelType == 34) {
			toolbarHost.getAnimator().onLayoutChanged();
			toolbarHost.getAnimator().showSymbolPanel();
			toolbarHost.getAnimator().dismissAll();
			
		}
		applyBoard(boardId, isOpeningNewBoard, isFromHWShortCut);
		if (toolbarListener != null && isOpeningNewBoard) {
			toolbarListener.refreshToolbarState();
		}
		// Listens for media eject and mount on file URIs while mode 6 is open; the dismiss
		// listener unregisters under the same mode check.
		if (currentMode == 6) {
			//动态注册广播
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addDataScheme("file");
			intentFilter.setPriority(1000);
			context.registerReceiver(mediaReceiver, intentFilter);

		}
		// Raised to 255 while the board is open; the dismiss listener restores it.
		toolbarHost.getAnimator().setMaxCount(255);
		return 0;
	}
	
	/**
	 * Evicts one cached board; createBoard only ever stores id 13.
	 */
	public static void removeCachedBoard(int boardId){
		boardCache.remove(boardId);
	}

	/**
	 * This and the following setters forward to the current board only when it is an
	 * ExpressionPanel and do nothing otherwise, so they take effect only while that board is
	 * current.
	 */
	public void setDeleteListener(ExpressionPanel.DeleteListener listener) {
		if (null != currentBoard && currentBoard instanceof ExpressionPanel) {
			((ExpressionPanel) currentBoard).setDeleteListener(listener);
		}
	}
	public void onExpItemChanged(ExpressionPanel.TipsListener listener, int type, ExpItem item) {
		if (null != currentBoard && currentBoard instanceof ExpressionPanel) {
			((ExpressionPanel) currentBoard).showTipsBar(listener, type, item);
		}
	}
	
	public void refreshBoard(){
		if(null != currentBoard && currentBoard instanceof ExpressionPanel){
			((ExpressionPanel) currentBoard).showBoard();
		}
	}
	
	
	public void setBoardCallback(ExpressionPanel.FavoriteEditListener favoriteEdit) {
		if (null != currentBoard && currentBoard instanceof ExpressionPanel) {
			((ExpressionPanel) currentBoard).setFavoriteEditListener(favoriteEdit);
		}
	}
	
	
	
	public void setBoardSelectionListener(ExpressionPanel.CrazyDoutuListener listener){
		if (null != currentBoard && currentBoard instanceof ExpressionPanel) {
			((ExpressionPanel) currentBoard).setCrazyDoutuListener(listener);
		}
	}
	
	/**
	 * Id 14 is evicted from the cache before switchBoard applies the id again inside the popup
	 * that is already set up, so that board is rebuilt.
	 */
	public void closeBoard(int boardType){
		if(boardType == 14 ){
			boardCache.remove(14);
		}
		switchBoard(boardType);
	}
	
	/**
	 * With id 14 the current board must be a FontPanel, or the cast throws; other ids do nothing.
	 */
	public void resetCandidateBoard( int boardType){
		if(boardType == 14){
			((FontPanel)currentBoard).hideBoard();
		}
	}

	private void getWindowLocation(View v, int[] location) {
		v.getLocationInWindow(location);
	}

	/**
	 * @param boardMode
	 *            The mode to display the board.
	 */
	private void positionPopup(final int boardMode) {
		int location[] = new int[2];
		final View parent = toolbarHost.getAnimator().getKeyboardView();

		getWindowLocation(parent, location);
		
		int hardKeyboardHidden = context.getResources().getConfiguration().hardKeyboardHidden;
		
		int orientation = context.getResources().getConfiguration().orientation;
		
		int currentPanelType = 0;
		if (toolbarHost.getThemeLoader() != null && toolbarHost.getThemeLoader().getCurrentPanel() != null) {
			currentPanelType = toolbarHost.getThemeLoader().getCurrentPanel().getKeyboardType();
		}
		
		// The type-34 branch resets the popup and container to the size openBoard computed before
		// showing.
		if (currentPanelType == 34 && hardKeyboardHidden == 2) {
			resizePopup(popupWidth, popupHeight);
			
			if (!FloatingKeyboardController.isFloatingEnabled()) {
				if(orientation == 1) {
					// 非浮动键盘——竖屏
					WindowUtil.showPopupSafely(popupWindow, parent, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
				} else {
					// 非浮动键盘——横屏
					int offset = 0;
					/* 横屏状态下如有导航栏，工具栏需要向上移动。 */
					if (DisplayModeHelper.shouldUseFoldLayoutNow() && DisplayModeHelper.isLandscape()) {
						offset = UiUtils.getNavigationBarHeightIfAny(context);
					}
					WindowUtil.showPopupSafely(popupWindow, parent, Gravity.LEFT | Gravity.BOTTOM, 0, offset);
				}
			} else {
				// 浮动键盘
				WindowUtil.showPopupSafely(popupWindow, parent, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
			}
		} else {
			WindowUtil.showPopupSafely(popupWindow, parent, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
		}
		// When not floating, the toolboard skin's top padding is applied, and a custom value of 0
		// falls back to the default. For example, custom 0 with default 12 gives 12, while custom
		// 20 gives 20.
		if (SkinManager.getInstance().getToolboardConfig() != null &&
				!FloatingKeyboardController.isFloatingEnabled()) {
			ToolboardSkin t = SkinManager.getInstance().getToolboardConfig();
			/**
			 * 根据皮肤设定的值调整顶部边距
			 */
			int padTop = t.getCustomPaddingTop() == 0 ? t.getDefaultPaddingTop() : t.getCustomPaddingTop();
			BoardLayoutUtil.applyPaddingTop(toolbarHost, padTop);
		}
		
		// Signals that the popup is shown; the dismiss listener posts the matching false event.
		EventBus.getDefault().post(new ResultEvent(popupWindow, true));
	}

	/**
	 * The container is removed and added again so its layout size matches the new popup size.
	 */
	private void resizePopup(int width, int popupHeight) {
		popupWindow.setHeight(popupHeight);
		popupWindow.setWidth(width);
		outerLayout.removeAllViews();
		outerLayout.addView(boardContainer, width, popupHeight);
	}

	/**
	 * Closes the board when storage is ejected or mounted, but only while mode 6 is current.
	 */
	private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_EJECT.equals(action)
					|| Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				if (currentMode == 6) {
					dismissBoard();
				}
			}
		}
	};

	/**
	 * Applies the same 25-to-26 redirect as showBoard, then calls applyBoard directly. It reuses
	 * the popup already set up instead of sizing and showing it as openBoard does.
	 */
	public void switchBoard(int boardMode) {
		int tempMode = boardMode;
		// 修正面板id，如果聊天面板已经选择外观，则显示外观面板；否则显示聊天面板
		if (tempMode == 25
				&& (!BubbleManager.getInstance().hasSelectedBubble() || toolbarHost.getAnimator()
						.isKeyboardShown())) {
			tempMode = 26;
			SettingsManager.getInstance().setNewFeatureDot(25, false);
		}
		applyBoard(tempMode, true, false);
	}

	/**
	 * Fills the open popup with a board. Its toggle-action path repeats openBoard's, so
	 * switchBoard can call it on its own.
	 */
	public void applyBoard(final int boardType, boolean isOpeningNewBoard, boolean isFromHWShortCut) {
		
		this.currentMode = boardType;
		if(toolbarListener != null && isOpeningNewBoard) {
			toolbarListener.reloadToolbarState();
		}
		
		// Id 16 below Honeycomb only shows a toast.
		if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB
				&& 16 == boardType) {
			String label = context
					.getString(R.string.clip_board_not_support);
			ToastUtil.getInstance(toolbarHost).show(label, 0);
			return;
		}

		if (!canShowBoard(boardType)) {

			handleToggleAction(boardType, isFromHWShortCut);
			if (null != toolbarListener && boardType != 5) {
				toolbarListener.closeToolboard();
			}
			if (SettingsManager.getInstance().getNewTipCount(boardType) != 0) {
				SettingsManager.getInstance().setNewTipCount(boardType, 0);
				EventBus.getDefault().post(new ToolbarTipChangedEvent());
			}
			if(SettingsManager.getInstance().hasNewFeatureDot(boardType) == true){
				SettingsManager.getInstance().setNewFeatureDot(boardType, false);
				EventBus.getDefault().post(new ToolbarTipChangedEvent());
			}

			return; /* 默认需求，如果面板不显示，则直接执行完命令就算结束 */
		}

		// The outgoing board gets showPanel before it is replaced, pairing with the hidePanel each
		// board receives once it is placed.
		if (currentBoard != null) {
			currentBoard.showPanel();
		}

		// Null when createBoard refused the id or has no board for it. Refusals are a pending
		// storage request or a non-portrait chat editor for 26, and TalkBack for 13 and 14.
		// Nothing further runs in that case.
		currentBoard = createBoard(boardType);
		
		if (currentBoard == null)
			return;

		reportBoardOpen(boardType, isFromHWShortCut);

		View v = currentBoard.getPanelView();

		// The views for 13 and 16 may still sit in an old container. A view that has a parent
		// cannot be added again, so the old parent is emptied first.
		if (boardType == 13) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}

		if (boardType == 16) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}

		updateOutsideTouch();
		v.setClickable(true);
		if (boardContainer != null) {
			boardContainer.removeAllViews();
			boardContainer.addView(v, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			
			// The board background gets the popup size minus padding, plus the full popup height.
			// For example, a 1080 × 820 popup with padding 0, 10, 0, 0 gives 1080 × 810.
			int padding[] = computePadding(boardType);
			
			currentBoard.setBackgroundStyle(popupWidth - padding[0] - padding[2],
					popupHeight - padding[1] - padding[3], popupHeight);
			currentBoard.hidePanel();
		}
		if (Build.VERSION.SDK_INT >= 14) {
			toolbarHost.getAccessibilityHelper().announcePanelSetting(boardType);
		}

		// Opening a board also clears its tip count and new-feature dot.
		if (SettingsManager.getInstance().getNewTipCount(boardType) != 0) {
			SettingsManager.getInstance().setNewTipCount(boardType, 0);
			EventBus.getDefault().post(new ToolbarTipChangedEvent());
		}
		if (SettingsManager.getInstance().hasNewFeatureDot(boardType) == true) {
			SettingsManager.getInstance().setNewFeatureDot(boardType, false);
			EventBus.getDefault().post(new ToolbarTipChangedEvent());
		}
	}

	/**
	 * A touch outside the popup dismisses every board except 26 and 27.
	 */
	private void updateOutsideTouch() {
		if( popupWindow != null){
			popupWindow.setOutsideTouchable(true);
			if( currentMode == 27 ||
					currentMode == 26  ) {
				popupWindow.setOutsideTouchable(false);
			}
		}
	}

	/**
	 * 计算面板内边距并应用到面板容器上
	 * @param boardType
	 * @return 左、上、右、下内边距
	 */
	private int[] computePadding(int boardType) {
		View parent = toolbarHost.getAnimator().getKeyboardView();
		boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		int[] padding = new int[4];
		
		boolean isFloatingKeyboard = FloatingKeyboardController.isFloatingEnabled();
		
		// Example for non-floating landscape with an unlisted id such as 27: sideOffset 0,
		// popupWidth 1080 and keyboard view width 1000 give left and right of 40 each. Top is the
		// skin scale cast to int, and bottom is bottomOffset.
		if (!isPortrait && !isFloatingKeyboard) {
			// 非浮动键盘——横屏
			if (boardType != 13 && boardType != 16 && boardType != 1 && boardType != 26
					&& boardType != 3 && boardType != 2 && boardType != 4 && boardType != 6
					&& boardType != 12 && boardType != 14) {
				padding[0] = sideOffset + (popupWidth - parent.getWidth()) / 2;
				padding[1] = (int) SkinManager.getInstance().getSkinScale();
				padding[2] = sideOffset + (popupWidth - parent.getWidth()) / 2;
				padding[3] = bottomOffset;
			} else {
				padding[0] = 0;
				padding[1] = (int) SkinManager.getInstance().getSkinScale();
				padding[2] = 0;
				padding[3] = 0;
			}
		} else if (boardType != 13 && boardType != 6 && boardType != 1 && boardType != 16
				&& boardType != 21 && boardType != 26 && boardType != 27 && boardType != 2
				&& boardType != 4 && boardType != 3 && boardType != 12 && boardType != 14
				&& boardType != 24) {
			// For these ids the top padding equals the keyboard view height, and a floating
			// keyboard adds a 1-pixel inset on the other three sides.
			if (boardType != 13 && boardType != 6) {
				if (isFloatingKeyboard) {
					// 浮动键盘
					padding[0] = 1;
					padding[1] = parent.getHeight();
					padding[2] = 1;
					padding[3] = 1;
				} else {
					padding[0] = 0;
					padding[1] = parent.getHeight();
					padding[2] = 0;
					padding[3] = 0;
				}
			} else {
				padding[0] = 0;
				padding[1] = (int) SkinManager.getInstance().getSkinScale();
				padding[2] = 0;
				padding[3] = 0;
			}
		} else if (isFloatingKeyboard) {
			// 浮动键盘
			padding[0] = 1;
			padding[1] = (int) SkinManager.getInstance().getSkinScale();
			padding[2] = 1;
			padding[3] = 1;
		} else {
			padding[0] = 0;
			padding[1] = (int) SkinManager.getInstance().getSkinScale();
			padding[2] = 0;
			padding[3] = 0;
		}
		boardContainer.setPadding(padding[0], padding[1], padding[2],
				padding[3]);
		return padding;
	}

	/**
	 * Logs one pingback event per known id; ids with no case, such as 17, 20 and 26, log nothing.
	 * applyBoard calls it for boards and handleToggleAction calls it for actions.
	 */
	public void reportBoardOpen(int boardType, boolean isFromHWShortCut) {
		switch (boardType) {
			case 1:
				PingbackLogger.logEvent(new String[]{"c2"});
				break;
			case 2:
				PingbackLogger.logEvent(new String[]{"c8"});
				break;
			case 3:
				PingbackLogger.logEvent(new String[]{"c16"});
				break;
			case 4:
				PingbackLogger.logEvent(new String[]{"c10"});
				break;
			case 5:
				PingbackLogger.logEvent(new String[]{"c11"});
				break;
			case 6:
				PingbackLogger.logEvent(new String[]{"c9"});
				break;
			case 7:
				PingbackLogger.logEvent(new String[]{"c17"});
				break;
			case 8:
				com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b146");
				PingbackLogger.logEvent(new String[]{"c23"});
				break;
			case 9:
				PingbackLogger.logEvent(new String[]{"c26"});
				break;
			case 10:
				// Id 10 logs an extra event only when not in portrait.
				if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
					com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b432");
				}
				PingbackLogger.logEvent(new String[]{"c19"});
				break;
			case 11:
				PingbackLogger.logEvent(new String[]{"c20"});
				break;
			case 12:
				PingbackLogger.logEvent(new String[]{"c21"});
				break;
			case 13:
				PingbackLogger.logEvent(new String[]{"c7"});
				break;
			case 14:
				PingbackLogger.logEvent(new String[]{"c22"});
				break;
			case 15:
				// Id 15 logs an extra event only when it comes from the handwriting shortcut.
				if (isFromHWShortCut) {
					com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(context).log("b528");
				}
				PingbackLogger.logEvent(new String[]{"c18"});
				break;
			case 16:
				PingbackLogger.logEvent(new String[]{"c15"});
				break;
			case 18:
				PingbackLogger.logEvent(new String[]{"c25"});
				break;
			case 19:
				com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b561");
				break;
			default:
				break;
		}
	}

	/**
	 * Forwards to the host's message handler and returns its result unchanged.
	 */
	public int sendCommand(final int command, final Object param1,
						   final Object param2) {
		return toolbarHost.getMessageHandler().handleCallback(command, param1, param2);
	}


	/**
	 * 如果指定的面板正在显示，则关闭它，否则不动作。
	 * @param boardType
	 */
	public static void closeIfShowing(int boardType ) {
		if ( currentBoard != null && currentBoard.panelType == boardType ) {
			ToolboardManager.dismissBoard();
		}
	}

	/**
	 * Static, so callers without an instance can close the shared popup. It also drops the
	 * dark-mode tip and the timed tips.
	 */
	public static void dismissBoard() {
		if(null != tipsView){
			tipsView.dismiss();
			tipsView = null;
		}
		
		InputController.getInstance(null).dismissTimedTips(true);

		// A type-6 board closes after 100 ms, and only if it is still current by then, so a board
		// opened in the meantime stays. new Handler() binds to the calling thread's Looper, so
		// this needs a thread that has one.
		if (null != currentBoard
				&& currentBoard.panelType == 6) {
			// 皮肤面板延时关闭
			final BaseBoardPanel skinBoard = currentBoard;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (popupWindow != null && currentBoard == skinBoard)
						WindowUtil.dismissPopupSafely(popupWindow);
				}
			}, 100L);

		} else {
			if (popupWindow != null)
				WindowUtil.dismissPopupSafely(popupWindow);
		}
	}

	/**
	 * Reflects the shared popup; false until some instance has been constructed.
	 */
	public static boolean isAnyBoardShowing() {
		if (null != popupWindow)
			return popupWindow.isShowing();
		return false;
	}

	/**
	 * Calls update(1, 1) on the shared popup, and only while it shows.
	 */
	public static void updateBoardSize() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update(1, 1);
		}
	}

	/**
	 * For id 13 it returns the cached board after resetting its title bar and type. Other known
	 * ids are built anew on each call. It returns null for unknown ids and for the refusals in
	 * cases 13, 14 and 26.
	 */
	public BaseBoardPanel createBoard(int mode) {
		BaseBoardPanel board = boardCache.get(mode);
		
		if(mode == 13 && board != null){
			ExpressionPanel expressionPanel = (ExpressionPanel) board;
			expressionPanel.initTitleBar();
			expressionPanel.getTitle();
			expressionPanel.switchToType(expressionPanel.isSupportedType());
		}
		if (board != null){
			return board;
		}
		// Outside touch is turned on before building; case 26 turns it off again for the chat
		// bubble board.
		popupWindow.setOutsideTouchable(true);
		switch (mode)
		{
		case 1:
			board = new SettingBoardPanel(this, toolbarHost);
			break;
		case 2:
			board = new KeyboardChangePanel(this, toolbarHost);
			break;
		case 3:
			board = new PhrasePanel(this, toolbarHost);
			break;
		case 4:
			board = new UtilityPanel(this, toolbarHost);
			break;
		case 6:
			//皮肤面板
			board = new SkinPanel(this, toolbarHost);
			break;
		case 12:
			board = new SoundPanel(this, toolbarHost);
			break;
		case 13:
			if (Build.VERSION.SDK_INT >= 14 && toolbarHost.getAccessibilityHelper().isTalkBackActive()) {
				ToastUtil.getInstance(toolbarHost).show("表情面板不支持talkback", 100);
				break;
			}
			board = new ExpressionPanel(this, toolbarHost);
			break;
		case 14:
			if (Build.VERSION.SDK_INT >= 14 && toolbarHost.getAccessibilityHelper().isTalkBackActive()) {
				ToastUtil.getInstance(toolbarHost).show("候选字体面板不支持talkback", 100);
				break;
			}
			board = new FontPanel(this, toolbarHost);
			break;
		case 16:
			board = new ClipBoardPanel(this, toolbarHost);
			break;
		case 21:
			board = new QuickPhraseBoard(this, toolbarHost);
			break;
		case 26:
			// A true result means a permission request was started, so no board is built this
			// time.
			if (checkStoragePermission(210)) {
				return null;
			}
			if(ExpressionInputController.isPortraitChatEditor()) {
				board = new ChatBubbleBoard(this,
						toolbarHost);
				popupWindow.setOutsideTouchable(false);
				break;
			}
			// Outside a portrait chat editor the popup is closed and a toast shown, and board
			// stays null.
			dismissBoard();
			ToastUtil.getInstance(toolbarHost).show(
					context.getString(R.string.bubble_unusing_msg), 0);
			break;
		case 27:
			board = new EmojiModePanel(this, toolbarHost);
			break;
		default:
			break;
		}

		// 只缓存表情面板
		if (board != null && mode == 13) {
			boardCache.put(mode, board);
		}
		return board;
	}

	/**
	 * Returns true for ids that have a board, and false for action ids and any unknown id. For 26
	 * the check has side effects. Outside a portrait chat editor it dismisses and shows a toast.
	 * Without storage permission it starts a request.
	 */
	private Boolean canShowBoard(int boardType) {
		Boolean canShow = true;

        switch (boardType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 12:
            case 13:
            case 14:
            case 16:
            case 21:
            case 26:
            case 27:
				canShow = true;
				break;
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 15:
            case 17:
            case 19:
            case 20:
            case 24:
            case 25:
            default:
                canShow = false;
                break;
        }

		if (boardType == 26) {
			if(!ExpressionInputController.isPortraitChatEditor()){
				canShow = false;
				dismissBoard();
				ToastUtil.getInstance(toolbarHost).show(
						context.getString(R.string.bubble_unusing_msg), 0);
			} else if (checkStoragePermission(210)) {
				canShow = false;
			}
		}

		return canShow;
	}


	/**
	 * Runs the action for an id that has no board; ids with no case do nothing beyond
	 * reportBoardOpen. Most cases close the popup. Those that change a setting also reset keyboard
	 * state, refresh the toolbar item and clear the board cache, so later boards are built against
	 * the new state.
	 */
	private void handleToggleAction(int boardType, boolean isFromHWShortCut) {
		ToolbarViewNew tvn = toolbarHost.getAnimator().getToolbar();

		SettingsManager setting = SettingsManager.getInstance();

		int hardKeyboardHidden = context.getResources().getConfiguration().hardKeyboardHidden;

		reportBoardOpen(boardType, isFromHWShortCut);

		switch (boardType) {

			// Stops and clears any voice input and reloads the toolbar, then starts voice with
			// argument 3.
			case 5: {
				dismissBoard();
				VoiceInputManager.create(toolbarHost).stopAndClear();
				if (toolbarListener != null)
					toolbarListener.reloadToolbarState();
				VoiceInputManager.create(toolbarHost).startVoice(3);
				break;
			}
			case 7: {
				String label;
				// Flips between two resource values: if the stored value equals the traditional
				// one, the other default is stored, otherwise the traditional one. The engine then
				// reapplies its options.
				if (setting.getTradSimpConf() == context.getResources().getInteger(
						R.integer.default_tradsimp_trad_conf)) {
					setting.setTradSimpConf(context.getResources().getInteger(
							R.integer.default_tradsimp_conf));
					label = context.getResources()
							.getString(R.string.tips_chinese_simplified_toggle);
				} else {
					setting.setTradSimpConf(context.getResources().getInteger(
							R.integer.default_tradsimp_trad_conf));
					label = context
							.getResources()
							.getString(
									R.string.tips_chinese_traditional_toggle);
				}

				setting.resetKeyboardState();
				((ImEngineManager) toolbarHost.getViewConfig()).applyOptions();

				dismissBoard();
				ToastUtil.getInstance(null).show(label, 0);
				tvn.refreshItem(boardType);
				clearBoardCache();
				break;
			}
			case 8: {
				// Opens dictionary management as a new task, then closes the board and hides the
				// input window.
				Intent intent = new Intent();
				intent.setClass(context, DictManagerMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				dismissBoard();
				toolbarHost.getAnimator().onLayoutChanged();
				toolbarHost.getService().hideWindow();
				ExpressionInputController.placeholder();
				break;
			}
			case 9: {
				Intent intent = new Intent();
				intent.setClass(context, SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				dismissBoard();
				toolbarHost.getAnimator().onLayoutChanged();
				toolbarHost.getService().hideWindow();
				ExpressionInputController.placeholder();
				break;
			}
			case 10: {
				// hardKeyboardHidden 1 means a hardware keyboard is in use, and case 10 refuses it
				// with a toast.
				if (hardKeyboardHidden == 1) {
					// 物理键盘
					dismissBoard();
					ToastUtil.getInstance(toolbarHost).show("蓝牙键盘不支持浮动键盘", 0);
					return;
				}
				toolbarHost.getCandidateClient().show();
				dismissBoard();
				clearBoardCache();
				break;
			}
			case 11: {
				if (hardKeyboardHidden == 1) {
					// 物理键盘
					dismissBoard();
					ToastUtil.getInstance(toolbarHost).show("蓝牙键盘不支持键盘大小调节功能", 0);
					return;
				}
				dismissBoard();
				// With a floating keyboard and no hardware keyboard, the candidate client shows
				// its full view instead of sending the resize command.
				if (FloatingKeyboardController.isFloatingEnabled() && hardKeyboardHidden == 2) {
					toolbarHost.getCandidateClient().showFullView();
					return;
				}
				// 调节键盘大小
				toolbarHost.getMessageHandler().handleCallback(1013, 4611, 0);
				break;
			}
			case 15: {
				// 手写模式切换
				String label;
				boolean needShowTip = true;
				// Turning handwriting off ends an active session with message 5034. When both the
				// session id and count are not -1, it also sends 5038; then it sends 5040 and
				// clears the handwriting view. No first-time tip follows.
				if (setting.isKeyboardHandwriting()) {
					setting.setKeyboardHandwriting(false);
					label = context.getResources().getString(
							R.string.tips_keyboard_handwrite_closed);
					ImeSessionHolder sessionHolder = toolbarHost.getViewConfig();
					if(sessionHolder.isSessionActive()){
						toolbarHost.getMessageHandler().handleCallback(5034, null, null);
						int sessionID = sessionHolder.getSessionId();
						int sessionCount = sessionHolder.getSessionCount();
						if (sessionID != -1 && sessionCount != -1) {
							toolbarHost.getMessageHandler().handleCallback(5038, sessionCount, sessionID);
						}
					}
					toolbarHost.getMessageHandler().handleCallback(5040, null, null);
					toolbarHost.getAnimator().getHandwriteView().clearWriting();
					needShowTip = false;
				} else {
					setting.setKeyboardHandwriting(true);
					label = context.getResources().getString(
							R.string.tips_keyboard_handwrite_opened);
					toolbarHost.getMessageHandler().handleCallback(5039, null, null);
				}

				dismissBoard();

				// Turning handwriting on shows the tip overlay once, provided the tip was never
				// shown and the keyboard is not floating; otherwise a toast appears.
				if (needShowTip) {
					if (!setting.isKeyboardHwTipShown() && !FloatingKeyboardController.isFloatingEnabled()) {
						showHandwriteTip();
					} else {
						ToastUtil.getInstance(null).show(label, 0);
					}
				} else {
					ToastUtil.getInstance(null).show(label, 0);
				}

				setting.resetKeyboardState();
				tvn.refreshToolbarState();// 刷新工具栏
				tvn.refreshItem(boardType);
				clearBoardCache();
				break;
			}
			case 17: {
				openToolbarActivity();
				break;
			}
			case 18: {
				int currentNightMode = setting.getNightMode();
				// When the system reports night mode, only the dark-mode tip appears and no
				// setting changes. The tip is shown from the toolbar's queue using the popup size
				// from the last openBoard.
				if (SkinManager.isNightMode(context, false)) {
					if (tipsView == null) {
						tipsView = new DarkModeTipsPopup(context, false);
					}
					final View v = toolbarHost.getAnimator().getToolbar();
					if (v != null) {
						v.post(new Runnable() {
							@Override
							public void run() {
								if (tipsView != null)
									tipsView.show(v, popupWidth, popupHeight, toolbarHost);
							}
						});
					}
					return;
				}
				long currentSkinID = SkinManager.getInstance().getCurrentSkinId();
				boolean needUpdateSkin;
				// If the current skin is 1 with mode 0, or 0 with mode 1, the skin is switched in
				// the background and the night-mode setting toggled with it, so the next tap takes
				// the other branch.
				if (currentNightMode == 0 && currentSkinID == 1L) {
					setting.setNightMode(1);
					TaskExecutor.submit(new Runnable() {
						@Override
						public void run() {
							SkinManager.getInstance().switchSkinQuiet(0L);
						}
					});
					needUpdateSkin = false;
				} else if (currentNightMode == 1 && currentSkinID == 0L) {
					setting.setNightMode(0);
					TaskExecutor.submit(new Runnable() {
						@Override
						public void run() {
							SkinManager.getInstance().switchSkinQuiet(1L);
						}
					});
					needUpdateSkin = false;
				} else {
					needUpdateSkin = true;
				}

				// The label follows the mode read before any change. The setting is written here
				// only when no background skin switch has already written it.
				String label;
				if (currentNightMode == 0) {
					if (needUpdateSkin) {
						setting.setNightMode(1);
					}
					label = context.getResources().getString(
							R.string.tips_night_mode_opend);
				} else {
					if (needUpdateSkin) {
						setting.setNightMode(0);
					}
					label = context.getResources().getString(
							R.string.tips_night_mode_closed);
				}
				// Only the plain toggle resets state and refreshes the item, cache and skin here.
				if (needUpdateSkin) {
					setting.resetKeyboardState();
				}

				dismissBoard();
				ToastUtil.getInstance(null).show(label, 0);
				if (needUpdateSkin) {
					tvn.refreshItem(boardType);
					clearBoardCache();
					refreshSkin();
				}
				break;
			}
			case 19: {
				EventBus.getDefault().post(new ChatNoteClickEvent());
				tvn.refreshItem(boardType);
				dismissBoard();
				break;
			}
			case 20: {
				// Toggles the translator; only switching it on shows a toast.
				boolean translateBarEnabled = toolbarHost.getInputController().isTranslatorEnabled();
				toolbarHost.getInputController().setTranslatorEnabled(!translateBarEnabled);
				if (!translateBarEnabled) {
					Toast.makeText(context, R.string.translate_bar_open, Toast.LENGTH_SHORT).show();
				}
				tvn.refreshItem(boardType);
				clearBoardCache();
				dismissBoard();
				break;
			}
			// Ids 22 and 23 neither close the board nor touch the cache. Each sends a message and
			// shows a hardware-keyboard tip, in opposite order.
			case 22: {
				toolbarHost.getMessageHandler().handleCallback(5052, null, null);
				InputController.getInstance(null).showHardSymbolTip(toolbarHost);
				break;
			}
			case 23: {
				InputController.getInstance(null).showHardEnTip(toolbarHost);
				toolbarHost.getMessageHandler().handleCallback(5051, null, null);
				break;
			}
			case 24: { // 疯狂斗图
				boolean crazyDouTuEnabled = setting.isCrazyDoutuEnabled();
				String label;
				if(crazyDouTuEnabled){
					setting.setCrazyDoutuEnabled(false);
					label = context.getResources().getString(R.string.tips_crazy_doutu_mode_closed);
				}else{
					// The storage request is made only while hasOpenedCrazyDoutu is false. If a
					// request starts, nothing is enabled this time.
					if(!setting.hasOpenedCrazyDoutu() && checkStoragePermission(206)){
						return;
					}
					setting.setCrazyDoutuEnabled(true);
					// The label depends on what is showing: the keyboard, emoji mode, or neither.
					if (toolbarHost.getAnimator().isKeyboardShown()) {
						label = context.getString(R.string.crazy_doutu_open_note);
					} else if (toolbarHost.getAnimator().isEmojiModeActive()) {
						label = context.getString(R.string.emoji_mode_close_crazy_doutu_tips);
					} else {
						label = context.getResources().getString(R.string.tips_crazy_doutu_mode_opend);
					}
				}

				setting.resetKeyboardState();
				dismissBoard();
				ToastUtil.getInstance(null).show(label, 0);
				tvn.refreshItem(boardType);
				clearBoardCache();
				EventBus.getDefault().post(new BooleanValue(!crazyDouTuEnabled));// true表示开启了疯狂斗图
				break;
			}
			case 25: {
				// Uses the same storage check as createBoard for 26. In a portrait chat editor it
				// shows the note toast and shows candidates. It then closes the popup and reopens
				// through showBoard(26).
				if (checkStoragePermission(210)) {
					return;
				}
				if(ExpressionInputController.isPortraitChatEditor()) {
					BubbleNoteToast.showNoteToast(this.context);
                    toolbarHost.getAnimator().setCandidateVisible(true);
					dismissBoard();
					showBoard(26);
					break;
				}
				dismissBoard();
				ToastUtil.getInstance(toolbarHost).show(
						context.getString(R.string.bubble_unusing_msg), 0);
				break;
			}
			case 28: {
				PingbackLogger.logEvent(new String[]{"c173"});
				// Same shape as case 24 but with no permission check, and it logs an event before
				// toggling.
				boolean magicVoiceEnabled = setting.isMagicVoiceEnabled();
				String label;
				if(magicVoiceEnabled){
					setting.setMagicVoiceEnabled(false);
					label = context.getResources().getString(R.string.magic_voice_close_toast);
				}else{
					setting.setMagicVoiceEnabled(true);
					if (toolbarHost.getAnimator().isKeyboardShown()) {
						label = context.getString(R.string.magic_voice_close_bubble_toast);
					} else if (toolbarHost.getAnimator().isEmojiModeActive()) {
						label = context.getString(R.string.magic_voice_close_emoji_toast);
					} else {
						label = context.getResources().getString(R.string.magic_voice_open_toast);
					}
				}

				setting.resetKeyboardState();
				dismissBoard();
				ToastUtil.getInstance(null).show(label, 0);
				tvn.refreshItem(boardType);
				clearBoardCache();
				EventBus.getDefault().post(new ToggleStateEvent(!magicVoiceEnabled));// true表示开启了魔音工坊
				break;
			}
			case 103: {
				ToolBarAdManager.getInstance(context).showAd(toolbarHost);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Returns true only on API 23 to 28 when external-storage write permission is missing, after
	 * starting a request through PermissionManager, and callers then stop. Any exception gives
	 * false, so the caller goes on.
	 */
	public static boolean checkStoragePermission(int boardMode){
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
					&& !PermissionUtils.hasPermission(AppContext.getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
				PermissionManager.from(AppContext.getAppContext())
						.request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
						.setFallbackStrategy(new DelegatingStrategy("存储权限申请",
								"用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"
						))
						.setStrategy(new ActivityStrategy("存储权限申请",
								"请在设置-应用-Lumo输入法中开启“存储”权限，以正常使用相关功能。"
						)).execute();
				return true;
			}

		}catch (Exception e){

		}
		return false;
	}
	/**
	 * 设置夜间模式
	 */
	public void setNightMode(boolean enable){
		if (enable){
			settings.setNightMode(1);
		}else{
			settings.setNightMode(0);
		}
		settings.resetKeyboardState();

		if (toolbarHost != null && toolbarHost.getAnimator() != null) {
			final ToolbarViewNew toolbar = toolbarHost.getAnimator().getToolbar();
			if (toolbar != null)
				toolbar.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(toolbar != null)
						toolbar.refreshItem(18);
						
						clearBoardCache();
						//通知皮肤等更改
						refreshSkin();
					}
				});
		}
	}
	
	/**
	 * 暗黑模式刷新
	 */
	private void refreshSkin(){
		NightModeFilter.resetColorFilter();
		toolbarHost.getAnimator().getToolbar().invalidate();
		((NightModeListener)toolbarHost.getAnimator()).onNightModeChanged();
		toolbarHost.getAnimator().getToolbar().onNightModeChanged();
		toolbarHost.getMessageHandler().handleCallback(5049, 0, 0);
	}

	/**
	 * Closes the board and hides the input window before starting the activity.
	 * FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not an activity.
	 */
	public void openToolbarActivity(){
		dismissBoard();
		toolbarHost.getAnimator().onLayoutChanged();
		toolbarHost.getService().hideWindow();
		Intent intent = new Intent(context, ToolbarActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		ExpressionInputController.placeholder();
	}

	/**
	 * The reference is dropped only when the tip was showing; a hidden popup is kept for reuse.
	 */
	public static void dismissHandwriteTip(){
		if (handwriteTipPopup != null && handwriteTipPopup.isShowing()){
			handwriteTipPopup.dismiss();
			handwriteTipPopup = null;
		}
	}

	/**
	 * Marks the tip as shown before building it, so it is not offered again even if showing fails.
	 * The popup spans the screen size; it is created once, then dismissed and refilled on later
	 * calls.
	 */
	private void showHandwriteTip(){
		if (context == null){
			return;
		}

		SettingsManager.getInstance().markKeyboardHwTipShown();

		int orientation = context.getResources().getConfiguration().orientation;
		boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

		LayoutInflater inflater = LayoutInflater.from(context);
		if(inflater == null){
			return;
		}
		View layout = null;
		if (isPortrait) {
			layout = inflater.inflate(R.layout.view_temphw_tip_port, null, false);
		} else {
			layout = inflater.inflate(R.layout.view_temphw_tip_landspace, null, false);
		}
		try{
			if (handwriteTipPopup == null) {
				int[] lParas = ScreenAspectChecker.getScreenSize(AppContext.getActiveContext(),false);
				handwriteTipPopup = new PopupWindow();
				handwriteTipPopup.setWidth(lParas[0]);
				handwriteTipPopup.setHeight(lParas[1]);
			} else {
				handwriteTipPopup.dismiss();
			}
			if (layout == null || handwriteTipPopup == null){
				return;
			}
			handwriteTipPopup.setContentView(layout);

			if (FloatingKeyboardController.isFloatingEnabled()) {
				// 浮动键盘
				handwriteTipPopup.showAtLocation(toolbarHost.getAnimator().getKeyboardView(), Gravity.LEFT | Gravity.TOP, 0, 0);
			} else {
				// 非浮动键盘
				Point ScreenSize = new Point();

				int[] ScreenSize_Scaled = ScreenAspectChecker.getScreenSize(toolbarHost.getContext(),false);
				ScreenSize.x = ScreenSize_Scaled[0];
				ScreenSize.y = ScreenSize_Scaled[1];
				int bottomHeight = toolbarHost.getInputController().getWindowTop();
				Rect outRect = new Rect(0, 0, ScreenSize.x, ScreenSize.y - bottomHeight);
				boolean isFullScreen = context.getResources().getConfiguration().orientation ==
						Configuration.ORIENTATION_LANDSCAPE;

				// Portrait, non-floating: offset = (int)((designDensity + 1) × candidate height −
				// area height) − 1 + board state. Example: density 1, candidate height 100, screen
				// height 2000 and window top 800 give (200 − 1200) − 1 = −1001 before the state is
				// added.
				int offsetY = 0;
				if (!FloatingKeyboardController.isFloatingEnabled() && !isFullScreen) {

					offsetY = (int) ((ImeSkinController.designDensity + 1.0F) * toolbarHost.getAnimator().getCurrentCandidate().getCandHeight() - outRect.height()) - 1;

					int _boardHeight = toolbarHost.getAnimator().getState();
					offsetY += _boardHeight;
				}

				// Landscape counts as full screen: the tip anchors to the toolbar's bottom-left
				// with offset 0.
				if (isFullScreen) {
					handwriteTipPopup.showAtLocation(toolbarHost.getAnimator().getToolbar(), Gravity.LEFT | Gravity.BOTTOM, 0,offsetY);
				} else {
					handwriteTipPopup.showAtLocation(toolbarHost.getAnimator().getKeyboardView(), Gravity.LEFT | Gravity.TOP, 0,offsetY);
				}
			}

			// Tapping the confirm button or anywhere else in the layout dismisses the tip.
			layout.findViewById(R.id.temp_hw_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToolboardManager.dismissHandwriteTip();
				}
			});
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToolboardManager.dismissHandwriteTip();
				}
			})
			;
			// 拦截内容区域的点击，避免关闭提示
			layout.findViewById(R.id.content_ll).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
				}
			});
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 单位换算
	 */
	public static float dpToPx(int unit, float value) {
		return TypedValue.applyDimension(unit, value, QQPYInputMethodApplication.getApplictionContext().getResources().getDisplayMetrics());
	}

	/**
	 * True when the popup shows and the current board's type is 13. It relies on currentBoard
	 * being set whenever the popup shows.
	 */
	public static boolean isHandwriteBoardShowing(){
		return isAnyBoardShowing() && currentBoard.panelType == 13;
	}

	public static boolean isFloatBoardShowing(){
		return isAnyBoardShowing() && currentBoard.panelType == 27;
	}
	/**
	 * Null when no board has been applied since the last dismiss.
	 */
	public static BaseBoardPanel getCurrentBoard() {
		return currentBoard;
	}
	
	/**
	 * True only while the popup shows and the current board has the given type.
	 */
	public boolean isCurrentBoard(int mode) {
		if (isAnyBoardShowing() ) {
			return null != currentBoard && currentBoard.panelType == mode;
		}
		return false;
	}
}
