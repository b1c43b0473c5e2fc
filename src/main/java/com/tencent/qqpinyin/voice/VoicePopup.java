/*
 * Hosts the active voice board inside a PopupWindow placed over the keyboard. If the popup is
 * already open, show reuses it and calls release on the board. Otherwise createBoard picks a board
 * from the recognize modes, and the board is laid out by one of two paths. showToolboard builds a
 * shadowed toolboard with layout-change tracking and a deferred refreshPosition. updateSize sizes
 * and shows the popup directly. Both paths post board.dismiss after showing and call board.hide
 * and the dismiss callback on close. dispatchEvent forwards touch actions to the board. width,
 * height, anchorView, container and toolboard are shared state set by whichever path ran last.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.event.ResultEvent;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.InputViewHost;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.BoardShadowLayout;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.SystemBarHelper;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.util.WindowUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音容器
 */
public class VoicePopup {

	/**
	 * Created once in the constructor and reused for every show; only its content container may be
	 * replaced.
	 */
	private PopupWindow popup;
	private int width;
	/**
	 * Static, so it is shared by all instances. Both layout paths set it to the candidate view,
	 * and refreshPosition and layoutChangeListener read it.
	 */
	private static View anchorView;
	private int anchorHeight;
	private int toolbarHeight;
	/**
	 * Board height from the last layout path, returned by getPopupHeight. In updateSize's non-34
	 * branch it equals anchorHeight, while the window itself gets a taller popupHeight.
	 */
	private int height = 0;
	private boolean portrait = false;
	private boolean pending = false;
	private String pendingText = "";
	private FrameLayout toolboard;

	IVoiceView board;

	Context context;

	SkinComponents host;

	Runnable dismissCallback;

	FrameLayout container;

	/**
	 * recognizeMode and lastRecognizeMode from this object decide which board is built and which
	 * layout path runs.
	 */
	VoiceInputManager.VoiceState callbacks;

	public VoicePopup(Context context, SkinComponents host, VoiceInputManager.VoiceState callbacks) {
		this.context = context;
		this.host = host;
		this.callbacks = callbacks;
		// The popup never takes focus and does not need the input method, and touches outside it
		// are not delivered to it. Clipping is disabled so the computed x and y are used even if
		// the window extends past the screen edges.
		this.popup = new PopupWindow(this.context);
		this.container = new FrameLayout(this.context);
		this.popup.setOutsideTouchable(false);
		this.popup.setFocusable(false);
        this.popup.setClippingEnabled(false);
        this.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
	}

	public IVoiceView getBoard() {
		return this.board;
	}

	public int getPopupHeight() {
		return this.height;
	}

	public int getAnchorHeight() {
		return this.anchorHeight;
	}

	public int getToolbarHeight() {
		return this.toolbarHeight;
	}

	/**
	 * Sizes the popup from the live panel and candidate views and shows it at the candidate view's
	 * window position. Width always equals the panel width.
	 */
	private void updateSize() {
		this.portrait = this.host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		this.anchorHeight = this.host.getAnimator().getPanelView().getHeight();
		this.width = this.host.getAnimator().getPanelView().getWidth();
		this.toolbarHeight = this.host.getAnimator().getCandidateView().getHeight();

		int[] xy = new int[2];
		anchorView = this.host.getAnimator().getCandidateView();
		anchorView.getLocationInWindow(xy);
		int x = xy[0];
		int y = xy[1];
		final boolean isLandscape = FloatingKeyboardController.isFloatingEnabled();
		int rowcount = this.host.getThemeLoader().getCurrentPanel().getKeyboardType();
		int popupHeight;
		
		// For keyboard type 34 the height comes from the skin size setting, which must be 1 to 9
		// to index scale. For example, size 5 picks 1.0, so a 900 px portrait keyboard stays 900;
		// size 1 picks 1.2 and gives 1080.
		if(rowcount == 34) {
			final int skin_size = SettingsManager.getInstance().getSkinSize();
			final float[] scale = {1.2f, 1.15f, 1.1f, 1.05f, 1.0f, 0.95f, 0.9f, 0.85f, 0.8f};
			if (isLandscape) {
				// Floating keyboard: a fixed base scaled by scaleHeight plus the toolbar. For
				// example, scaleHeight 1.0 and a 100 px toolbar give 446 + 100 = 546.
				height = (int) (DEFAULT_HEIGHT_FLOATING * ImeSkinController.scaleHeight) + this.toolbarHeight;
			} else {
			    // isLandscape is always false here, so portrait alone chooses between the portrait
			    // and landscape keyboard heights.
			    if(portrait || isLandscape) {
					height = (int) (ImeSkinController.portraitHeight * scale[skin_size-1]);
				}else{
					height = (int) (ImeSkinController.landscapeHeight * scale[skin_size-1]);
				}

				// Fold layouts shrink or grow the height by the width ratio, e.g. 1000 * 0.8 =
				// 800.
				if (DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext())) {
					height = (int) (height * ScreenScaler.getWidthRatio());
				}
			}

			popupHeight = this.height;

            // Moves the top edge so the popup's bottom lands at the candidate top plus toolbar
            // plus panel height. For example, y 500, panel 600, toolbar 100 and height 800 give y
            // = 400.
            y += anchorHeight + toolbarHeight - this.height;
        }else {

            // Other keyboards use the panel height for the board. The window adds the toolbar
            // height and the input view's fullscreen padding.
            height = anchorHeight;

            popupHeight = height + toolbarHeight
                    + host.getAnimator().getInputView().getFullscreenPadding();

        }


        popup.setHeight(popupHeight);
        popup.setWidth(width);

        // A new container is made only when the popup is closed. An open popup keeps its
        // container, which is emptied and refilled below.
        if(!popup.isShowing()) {
			container = new FrameLayout(context);
		}
		container.removeAllViews();
		// The board's root view must not have another parent when it is added here, or addView
		// throws.
		container.addView(board.getRootView());
		popup.setBackgroundDrawable(new ColorDrawable(0));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowUtil.dismissPopupSafely(popup);
            }
        });
		popup.setContentView(container);
		// Posted so that board.dismiss, which registers the board with EventBus, runs once the
		// container is attached.
		container.post(new Runnable() {
			@Override
			public void run() {
				board.dismiss();
			}
		});

        WindowUtil.showPopupSafely(popup, anchorView, Gravity.TOP | Gravity.LEFT, x, y);
		// Set after showing. It unregisters the board first, then runs the dismiss callback.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				board.hide();
				if (dismissCallback != null) {
					dismissCallback.run();
				}
			}
		});
	}

	/**
	 * A popup that is already open is reused only when the mode is not 4 and the device is not
	 * foldable; otherwise a new board is built. The toolboard path runs only for a VoiceBoard,
	 * which createBoard builds when lastRecognizeMode is 3 and the mode is not 4. Every other
	 * board goes through updateSize.
	 */
	public PopupWindow show(VoiceLevelListener listener) {
		boolean isFoldDevice = FoldDeviceDetector.isFoldDevice();

		if (popup.isShowing() && callbacks.recognizeMode != 4 && !isFoldDevice) {
			if (board != null) {
				board.release();
			}
		} else {
			createBoard(listener);
			if (callbacks.recognizeMode != 4 && callbacks.lastRecognizeMode == 3) {
				showToolboard();
			} else {
				updateSize();
			}
		}
		return popup;
	}

	/**
	 * Base height in pixels for a floating type-34 keyboard, before scaleHeight is applied.
	 */
	private final static int DEFAULT_HEIGHT_FLOATING = 446;

	private void showToolboard() {
		// Replaces the listener for this path. On close it detaches the layout listener, refreshes
		// the skin if the panel is active, clears a type-34 panel, posts ResultEvent false, runs
		// the dismiss callback, unregisters the board and resets the navigation bar color.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				host.getAnimator().getPanelView().removeOnLayoutChangeListener(layoutChangeListener);
				if (host.getAnimator().isPanelActive()) {
					host.getAnimator().onSkinChanged();
				}
				clearKeyboardMode();
				EventBus.getDefault().post(new ResultEvent(popup, false));
				if (dismissCallback != null) {
					dismissCallback.run();
				}
				board.hide();
				SystemBarHelper.resetNavigationBarColor(host);
			}
		});
		// Removing before adding keeps the listener attached once, even when showToolboard runs
		// again.
		host.getAnimator().getPanelView().removeOnLayoutChangeListener(layoutChangeListener);
		host.getAnimator().getPanelView().addOnLayoutChangeListener(layoutChangeListener);
		
		anchorView = host.getAnimator().getCandidateView();
		this.anchorHeight = host.getAnimator().getPanelView().getHeight();
		this.toolbarHeight = host.getAnimator().getCandidateView().getHeight();

		// Stays 0 when the loader or panel is missing, which sends the sizing to the floating or
		// default branch.
		int rowCount = 0;
		if (host.getThemeLoader() != null && host.getThemeLoader().getCurrentPanel() != null) {
			rowCount = host.getThemeLoader().getCurrentPanel().getKeyboardType();
		}
		final boolean isLandscape = FloatingKeyboardController.isFloatingEnabled();
		
		// True only when the hardware keyboard is reported hidden. With a hardware keyboard
		// exposed, type 34 is sized by the later branches instead.
		final boolean keyboardHidden = context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
		if (rowCount == 34 && keyboardHidden) {
			final int skin_size = SettingsManager.getInstance().getSkinSize();
			final float[] scale = {1.2f, 1.15f, 1.1f, 1.05f, 1.0f, 0.95f, 0.9f, 0.85f, 0.8f};
			// Portrait and landscape each use their own keyboard height as the base length.
			float keyH = ImeSkinController.portraitHeight;
			if(host.getContext().getResources().
	                getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				keyH = ImeSkinController.landscapeHeight;
			}

			// Floating one-hand mode scales the base height by the portrait or landscape ratio
			// from settings and takes its width from the candidate client panel.
			if (isLandscape) {
				if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					height = (int) (keyH * SettingsManager.getInstance().getOneHandPortHeight());
				}else {
					height = (int) (keyH * SettingsManager.getInstance().getOneHandLandHeight());
				}
				width = host.getCandidateClient().getPanelWidth();
			} else {
				// Docked mode uses the skin size scale, e.g. size 3 gives 1.1, so a 900 px base
				// becomes 990.
				height = (int) (keyH * scale[skin_size-1]);
				width = host.getAnimator().getCandidateView().getWidth();

				if (DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext())) {
					height = (int) (height * ScreenScaler.getWidthRatio());
				}
			}
		} else if (isLandscape) {
			this.height = host.getCandidateClient().getPanelHeight();
			this.width = host.getCandidateClient().getPanelWidth();
		} else {
			this.height = this.anchorHeight + this.toolbarHeight + host.getAnimator().getInputView().getFullscreenPadding();
			this.width = host.getAnimator().getCandidateView().getWidth();
		}
		popup.setHeight(this.height);
		popup.setWidth(this.width);
		// Keeps the container of an open popup so refreshPosition can update that window instead
		// of showing a new one.
		if(!popup.isShowing()) {
			container = new FrameLayout(context);
		}
		toolboard = new BoardShadowLayout(context, host);

		container.setBackgroundColor(0);
		toolboard.setBackgroundColor(0);
		container.setSoundEffectsEnabled(false);
		toolboard.setSoundEffectsEnabled(false);

		toolboard.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                WindowUtil.dismissPopupSafely(popup);
            }
        });

		// The top padding is the skin scale truncated to int, e.g. 1.5 becomes 1. The floating
		// keyboard adds 1 px on the other three sides; the docked keyboard adds none.
		int[] pads = new int[4];
		if (FloatingKeyboardController.isFloatingEnabled()) {
			pads[0] = 1;
			pads[1] = (int) SkinManager.getInstance().getSkinScale();
			pads[2] = 1;
			pads[3] = 1;
		} else {
			pads[0] = 0;
			pads[1] = (int) SkinManager.getInstance().getSkinScale();
			pads[2] = 0;
			pads[3] = 0;
		}
		toolboard.setPadding(pads[0], pads[1], pads[2], pads[3]);

		container.removeAllViews();
		container.addView(toolboard, this.width, this.height);

		popup.setContentView(container);

		if (anchorView != null) {
			// Drops a refresh still waiting from an earlier call, so only the newest position is
			// applied.
			if (layoutRunnable != null) {
				anchorView.removeCallbacks(layoutRunnable);
			}
			int hardKeyboardHidden = context.getResources().getConfiguration().hardKeyboardHidden;
        	if(rowCount == 34 && hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
        		// Reports the board size without the toolbar, e.g. width 1080 and height 800 with
        		// a 100 px toolbar give 1080 and 700.
        		host.getAnimator().setCursorPosition(width, height - toolbarHeight);
			}
			layoutRunnable = new Runnable() {
				@Override
				public void run() {
                    refreshPosition();
				}
			};
			// Deferred to the anchor's queue so the refresh reads positions after the current
			// layout. layoutChangeListener re-posts the same runnable whenever the panel layout
			// changes.
			anchorView.post(layoutRunnable);
		}
		if (rowCount == 34) {
			host.getAnimator().onLayoutChanged();
			host.getAnimator().showSymbolPanel();
			host.getAnimator().dismissAll();
		}

		// toolboard was assigned just above, so this block always runs.
		if (toolboard != null) {
			toolboard.removeAllViews();
			if (board != null) {
				toolboard.addView(board.getRootView(), new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

			// Only the top margin is non-zero. For example, width 1080, height 800 and skin scale
			// 2 give updateSkin(1080, 798, 800). The cast holds because this path is reached only
			// when createBoard built a VoiceBoard.
			int[] margins = new int[4];
			margins[1] = (int) SkinManager.getInstance().getSkinScale();
			((VoiceBoard) board).updateSkin(width - margins[0] - margins[2],
					this.height - margins[1] - margins[3], this.height);
		}
	}

	private void createBoard(VoiceLevelListener listener) {
		// Mode 4 always builds a slide board. Otherwise lastRecognizeMode 1 or 3 chooses the
		// board; any other value leaves the previous board in place.
		if (callbacks.recognizeMode == 4) {
			board = new SlideVoiceBoard(context, host, listener);
		} else {
			if (callbacks.lastRecognizeMode == 1) {
				board = new VoiceSpaceBoard(callbacks, host);
			} else if (callbacks.lastRecognizeMode == 3) {
				board = new VoiceBoard(callbacks, host, listener);
				((VoiceBoard) board).setVoicePageCallback(dismissCallback);
			}
		}
	}

	/**
	 * Action 1 ends the gesture and action 2 moves it; other actions are ignored. The board must
	 * already exist.
	 */
	public void dispatchEvent(int action, int x, int y) {
		switch (action) {
		case 1:
			board.show();
			break;
		case 2:
			board.updateProgress(x, y);
			break;
		}
	}

	/**
	 * 当前面板行数为34时清除该面板
	 */
	private void clearKeyboardMode() {
		// Returns quietly when the loader, the current panel or the host animator is missing.
		PanelManager panelManager = host.getThemeLoader();
		if (panelManager == null) {
			return;
		}

		SkinPanelBase panel = panelManager.getCurrentPanel();
		InputViewHost inputHost = host.getAnimator();
		if (panel == null || inputHost == null) {
			return;
		}
		if (34 == panel.getKeyboardType()) {
			inputHost.removePanel((SkinPanelBase) null);
		}
	}

	/**
	 * 在popup位置布局变化后重新调整位置
	 */
	private void refreshPosition() {
		// Floating keyboards take their position from the candidate client's window; docked
		// keyboards use the anchor's window location.
		int[] xy = new int[2];
		if(FloatingKeyboardController.isFloatingEnabled()){
			xy[0] = host.getCandidateClient().getWindowPosition().x;
			xy[1] = host.getCandidateClient().getWindowPosition().y;
		}else{
			anchorView.getLocationInWindow(xy);
		}
		Context context = host.getContext();
		int hardKeyboardHidden = context.getResources().getConfiguration().hardKeyboardHidden;
		int orientation = context.getResources().getConfiguration().orientation;
		int rowcount = 0;
		if(host.getThemeLoader() != null && host.getThemeLoader().getCurrentPanel() != null ) {
			rowcount = host.getThemeLoader().getCurrentPanel().getKeyboardType();
		}
		if (popup.isShowing()) {
			// An open docked type-34 board in landscape with the hardware keyboard hidden is
			// refreshed in place without moving. Every other open popup is moved and resized to
			// the stored width and height. The early return skips the navigation bar color and the
			// ResultEvent below.
			if (rowcount == 34 && hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
					&& !FloatingKeyboardController.isFloatingEnabled() && orientation != Configuration.ORIENTATION_PORTRAIT) {
				popup.update();
			} else {
				popup.update(xy[0], xy[1], width, this.height);
			}
			return;
		} else {
			popup.setBackgroundDrawable(new ColorDrawable(0));

			// First showing: the toolboard is re-added at the stored size before the window is
			// shown.
			if (rowcount == 34 && hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
				container.removeAllViews();
				container.addView(toolboard, this.width, this.height);
				if (FloatingKeyboardController.isFloatingEnabled() || orientation == Configuration.ORIENTATION_PORTRAIT) {
					WindowUtil.showPopupSafely(popup, anchorView, Gravity.TOP | Gravity.LEFT, xy[0], xy[1]);
				} else {
                    // Docked landscape type-34 boards hang from the bottom of the candidate view.
                    // They are raised by the navigation bar height only on fold layouts in
                    // landscape.
                    int navBarHeight = 0;
                    if (DisplayModeHelper.shouldUseFoldLayoutNow() && DisplayModeHelper.isLandscape()) {
                        navBarHeight = UiUtils.getNavigationBarHeightIfAny(this.context);
                    }
                    WindowUtil.showPopupSafely(popup, host.getAnimator().getCandidateView(), Gravity.BOTTOM | Gravity.LEFT, 0, navBarHeight);
				}
			} else {
                WindowUtil.showPopupSafely(popup, anchorView, Gravity.TOP | Gravity.LEFT, xy[0], xy[1]);
            }

			// Registers the board with EventBus after the toolboard is attached.
			toolboard.post(new Runnable() {
				@Override
				public void run() {
					board.dismiss();
				}
			});
		}
		if (SkinManager.getInstance().getToolboardConfig() != null) {
			ToolboardSkin skin = SkinManager.getInstance().getToolboardConfig();
			// Uses the voice-specific navigation bar color when it is non-zero and falls back to
			// the general color otherwise.
			int d = skin.getVoiceNavigationBarColor() == 0 ? skin.getNavigationBarColor() : skin.getVoiceNavigationBarColor();
			SystemBarHelper.setNavigationBarColor(host, d);
		}
		// Posted with true only on the first showing. The showToolboard dismiss listener posts the
		// matching false.
		EventBus.getDefault().post(new ResultEvent(popup, true));
	}

    private Runnable layoutRunnable;
	/**
	 * Attached to the panel view only by showToolboard, and only acts while the popup is showing
	 * and a refresh runnable exists.
	 */
	View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if (layoutRunnable != null && popup.isShowing()) {
				anchorView.post(layoutRunnable);
			}
		}
	};

	/**
	 * Read at dismiss time by both dismiss listeners, but passed to a VoiceBoard only when
	 * createBoard runs.
	 */
	public void setDismissCallback(Runnable listener) {
		dismissCallback = listener;
	}
}
