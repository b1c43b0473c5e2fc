/*
 * Lets the user resize and move the soft keyboard through a full-screen popup overlay, then saves
 * the result as padding, a width factor and a height level. startResize turns away some panel
 * types and TalkBack, then calls applyLayout to read the window frame, the keyboard rectangle and
 * the saved settings. It then derives the size bounds and shows the popup, which hosts a
 * ResizeView. ResizeView maps each touch to a handle, edits panelRect through the move methods or
 * shiftPadding, and on release saves through saveSettings, which calls applyLayout again. The
 * paddings, scaled sizes, panelRect, edgeFlags and dragEdge are shared by all these steps, and
 * applyLayout must run before the view is built.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.client.balloon.BalloonStyle;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.ToastUtil;

public class KeyboardResizer {

	/**
	 * A single popup shared by every instance, so the static dismissPopup can close it without a
	 * reference to the resizer that opened it.
	 */
	private static PopupWindow sharedPopup;

	/**
	 * Height of the keyboard before resizing, in pixels; the saved height factor is panelRect
	 * height divided by this value.
	 */
	private float baseHeight;
	/**
	 * Set to the screen width in applyLayout; the saved width factor is panelRect width divided by
	 * this value.
	 */
	private float baseWidth;
	private float fullWidth;
	/**
	 * Narrowest allowed keyboard width, minWidthRatio times screenWidth, set in startResize.
	 */
	private float minWidth;
	/**
	 * Tallest and shortest allowed heights, set in startResize from the ratios times baseHeight.
	 */
	private float maxHeight;
	private float minHeight;
	private ResizeView resizeView;

	/**
	 * Horizontal padding of the input view in pixels; updateRect places panelRect.left at
	 * leftPadding and panelRect.right at screenWidth minus rightPadding.
	 */
	private int leftPadding;
	private int rightPadding;

	/**
	 * Current keyboard size after the saved width factor and height level are applied; corner
	 * drags keep this width-to-height ratio.
	 */
	private float scaledWidth;
	private float scaledHeight;

	private float screenWidth;
	/**
	 * Bottom of the keyboard in screen coordinates (top plus height); it sets the popup height and
	 * is the fixed bottom of panelRect.
	 */
	private float keyboardBottom;

	private SkinComponents components;

	private InputMethodService service;

	private ImeSkinController controller;

	/**
	 * Both flags are set by saveSettings so that the next applyLayout resizes the keyboard and
	 * shows or moves the popup; applyLayout clears both afterwards.
	 */
	private boolean pendingApply = false;
	private boolean pendingShow = false;

	/**
	 * Reused buffer that receives the visible display frame, so no Rect is created on each layout.
	 */
	private Rect windowRect = new Rect();

	public KeyboardResizer(SkinComponents components, ImeSkinController controller) {
		this.components = components;
		// The service comes from the input controller and later supplies resources, the
		// configuration and the context for ResizeView.
		this.service = components.getInputController().getInputService();
		this.controller = controller;
	}

	public void startResize() {
		// Panel types 34 and 30 get a toast and return at once, so no popup is created for them.
		if (components.getThemeLoader().getCurrentPanel().getKeyboardType() == 34
				|| 30 == components.getThemeLoader().getCurrentPanel().getKeyboardType()) {
			ToastUtil.getInstance(components).show("手写面板不支持键盘大小调节功能", 100);
			return;
		}
		// The TalkBack check runs only on API 14 and above.
		if (Build.VERSION.SDK_INT >= 14) {
			if (components.getAccessibilityHelper().isTalkBackActive()) {
				ToastUtil.getInstance(components).show("TalkBack不支持键盘大小调节功能", 100);
				return;
			}
		}

		// applyLayout must run first because the bounds below multiply fresh screenWidth and
		// baseHeight values; for example, a width of 1080 and a base height of 600 give minWidth
		// 648, maxHeight 720 and minHeight 480.
		applyLayout();
		fullWidth = fullWidthRatio * screenWidth;
		minWidth = minWidthRatio * screenWidth;
		maxHeight = maxHeightRatio * baseHeight;
		minHeight = minHeightRatio * baseHeight;
		showResizePopup();
	}

	/**
	 * Reads the screen and keyboard geometry and the saved adjust settings, works out the scaled
	 * size and the paddings, and applies them to the input view. After saveSettings it also
	 * resizes the keyboard and shows or moves the popup.
	 */
	public void applyLayout() {
		final int hardKbdKind = service.getResources().getConfiguration().hardKeyboardHidden;
		final int orientation = components.getContext().getResources().getConfiguration().orientation;
		// In landscape with the hardware keyboard hidden it returns early, so every geometry field
		// keeps its earlier value.
		if (hardKbdKind == Configuration.HARDKEYBOARDHIDDEN_YES
				&& orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return;
		}
		components.getAnimator().getKeyboardView().getWindowVisibleDisplayFrame(windowRect);

		screenWidth = windowRect.width();
		Rect bounds = components.getAnimator().getInputView().getKeyboardRectInScreen();
		keyboardBottom = bounds.top + bounds.height();
		leftPadding = SettingsManager.getInstance().getAdjustLeft();
		// The base height adds 88 to the skin's base height and multiplies the sum by the skin
		// scale.
		baseHeight = (float) (88 + components.getSkinMetrics().getBaseHeight()) * components.getSkinMetrics().getScale();
		baseWidth = (float) screenWidth;
		scaledWidth = baseWidth * (float) SettingsManager.getInstance().getAdjustWidthResize();
		rightPadding = SettingsManager.getInstance().getAdjustRight();
		// skinSize is taken as a level from 1 to 9 and indexes scaleLevel from 0, so level 5 keeps
		// the height and level 1 raises it by 20 percent; a level outside 1 to 9 throws
		// ArrayIndexOutOfBoundsException.
		int skinSize = SettingsManager.getInstance().getSkinSize();
		float[] scaleLevel = {
				1.2f, 1.15f, 1.1f, 1.05f, 1.0f, 0.95f, 0.9f, 0.85f, 0.8f
		};
		// For example, baseHeight 600 at level 7 picks 0.9 and gives scaledHeight 540.
		scaledHeight = baseHeight * scaleLevel[skinSize - 1];
		// The controller is resized only when saveSettings has just stored new values.
		if (pendingApply) {
			controller.resizeKeyboard(scaledWidth, scaledHeight);
		}
		background.invalidateSelf();
		// If the paddings and width do not fill the screen and rightPadding is 0, leftPadding
		// takes the rest. For example, screen 1080, width 864, left 100 and right 0 give left 216.
		if (leftPadding + rightPadding + scaledWidth != screenWidth && rightPadding == 0) {
			leftPadding = (int) (screenWidth - rightPadding - scaledWidth);
		}
		// The same repair on the other side: with leftPadding 0, rightPadding takes whatever width
		// is left over.
		if (leftPadding + rightPadding + scaledWidth != screenWidth && leftPadding == 0) {
			rightPadding = (int) (screenWidth - leftPadding - scaledWidth);
		}
		components.getAnimator().getInputView().setPadding(leftPadding, 0, rightPadding, 0);
		components.getAnimator().getInputView().setKeyboardBackgroundDrawable(background);
		pendingApply = false;
		// After a save the popup is sized again to screenWidth by keyboardBottom. It is updated in
		// place if it is already showing; otherwise it is shown with a y offset of scaledHeight
		// minus keyboardBottom.
		if (sharedPopup != null && pendingShow) {
			InputView inputView = components.getAnimator().getInputView();
			if (sharedPopup.isShowing()) {
				sharedPopup.update(0, 0, (int) screenWidth, (int) keyboardBottom);
			} else {
				sharedPopup.setWidth((int) screenWidth);
				sharedPopup.setHeight((int) keyboardBottom);
				sharedPopup.showAtLocation(inputView,
						Gravity.LEFT | Gravity.TOP,
						0,
						(int) (scaledHeight - keyboardBottom));
			}
			pendingShow = false;
		}
	}

	/**
	 * Closes any resize popup when the configuration changes, then resets or reapplies the padding
	 * to suit the new orientation and keyboard state, and refreshes the toolboard cache and the
	 * expression panel.
	 */
	public void onConfigChanged() {
		dismissPopup();
		sendUpdateMessage();
		final int hardKbdKind = components.getContext().getResources().getConfiguration().hardKeyboardHidden;
		final int orientation = components.getContext().getResources().getConfiguration().orientation;
		if (hardKbdKind == Configuration.HARDKEYBOARDHIDDEN_YES
				&& orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape with the hardware keyboard hidden, all padding is removed, which
			// matches applyLayout skipping that case.
			components.getAnimator().getInputView().setPadding(0, 0, 0, 0);
		} else if (hardKbdKind == Configuration.HARDKEYBOARDHIDDEN_YES
				&& orientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait the saved layout is applied again, unless the floating keyboard mode is
			// on.
			if (!FloatingKeyboardController.isFloatingEnabled()) {
				applyLayout();
			}
		}
		ToolboardManager.clearBoardCache();
		components.getExpressionPanel().sendRefreshBroadcast();
	}

	/**
	 * Marks the background drawable as invalid and sets it on the input view again, without
	 * recomputing any geometry.
	 */
	public void refreshBackground() {
		background.invalidateSelf();
		components.getAnimator().getInputView().setKeyboardBackgroundDrawable(background);
	}

	/**
	 * Builds a new ResizeView and a new popup the size of the area from the top of the screen to
	 * the keyboard bottom, and shows it at the top-left corner. It returns early if the input view
	 * is not shown, which leaves the earlier popup, if any, in place.
	 */
	public void showResizePopup() {
		components.getAnimator().setHintText(false, "");
		if (!components.getInputController().isInputViewShown()) {
			return;
		}
		// An earlier popup is closed only while the input view is attached to a window.
		if (components.getAnimator().getInputView().getWindowToken() != null) {
			dismissPopup();
			sendUpdateMessage();
		}
		// A new view is made on every call; its init reads the paddings and sizes that applyLayout
		// has just set.
		this.resizeView = new ResizeView(service, components);
		sharedPopup = new PopupWindow(resizeView);
		sharedPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		sharedPopup.setWidth((int) screenWidth);
		sharedPopup.setHeight((int) keyboardBottom);
		// Clipping is off so the popup may extend to the full size it is given.
		sharedPopup.setClippingEnabled(false);

		if (sharedPopup != null && !sharedPopup.isShowing()) {
			InputView inputView = components.getAnimator().getInputView();
			sharedPopup.showAtLocation(inputView, Gravity.LEFT | Gravity.TOP, 0, 0);
		}

		// Whenever the popup closes, by any path, the current paddings are saved and the toolbar
		// is shown again; panel type 30 is also detached.
		sharedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				restoreSettings();
				if (components.getThemeLoader().getCurrentPanel().getKeyboardType() == 30) {
					components.getAnimator().detachPanel(components.getThemeLoader().getCurrentPanel());
				}
			}
		});
		// Any key event, down or up, closes the popup and is consumed, so keys do not reach the
		// keyboard while resizing.
		View.OnKeyListener keyListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				dismissPopup();
				sendUpdateMessage();
				return true;
			}
		};
		resizeView.setOnKeyListener(keyListener);
	}

	/**
	 * Static so it can close the shared popup from anywhere; it does nothing when no popup exists
	 * or the popup is hidden.
	 */
	public static void dismissPopup() {
		if (sharedPopup != null) {
			if (sharedPopup.isShowing()) {
				sharedPopup.dismiss();
			}
		}
	}

	/**
	 * Sends handler message 5047 only while the popup is showing.
	 */
	public void sendUpdateMessage() {
		if (sharedPopup != null) {
			if (sharedPopup.isShowing()) {
				components.getMessageHandler().handleCallback(5047, null, null);
			}
		}
	}

	/**
	 * Limit bits: 0x1 means the left edge hit a bound, 0x10 the right edge and 0x100 the top edge.
	 * Move methods set them, ACTION_MOVE reads them to limit further drags, and drawActiveHandles
	 * draws them in outlineColor.
	 */
	private int edgeFlags = 0;
	/**
	 * 当前拖动的边缘，outside表示拖动非边缘区域
	 */
	private FloatingKeyboardController.SnapEdge dragEdge = FloatingKeyboardController.SnapEdge.outside;

	/**
	 * Set once the finger has moved at least 5 pixels from the down event; a release on no handle
	 * without movement closes the popup.
	 */
	private boolean moved = false;

	/**
	 * highlightColor is used for idle and opposite handles, handleColor for handles during a drag,
	 * and outlineColor for handles at a limit.
	 */
	int highlightColor = 0xFFF4F4F4;
	int handleColor = 0xFF63D4F6;
	int outlineColor = 0xFFEF4343;

	/**
	 * 一些比例系数
	 * 宽度调节范围60%-100%
	 * 高度调节范围80%-120%
	 */
	private float fullWidthRatio = 1.f;
	/**
	 * minWidthRatio and maxHeightRatio are multiplied in startResize into minWidth and maxHeight.
	 */
	private float minWidthRatio = 0.6f;
	private float maxHeightRatio = 1.2f;
	private float minHeightRatio = 0.8f;
	/**
	 * Worked example: with both skin scales at 1.5 the threshold is 9 pixels, compared against
	 * |dx|+|dy| in shiftPadding.
	 */
	private int moveThresholdFactor = 6; // moves shorter than this * scale are ignored
	/**
	 * Edge hit boxes reach handleRadius times this factor on each side of the edge, so a touch
	 * slightly off the edge still hits it.
	 */
	private float hitWidthFactor = 1.5f;
	private float hitHeightFactor = 1.5f;

	/**
	 * The keyboard outline in popup coordinates; updateRect rebuilds it from the paddings, the
	 * move methods edit it in place, and all handle shapes and hit boxes derive from it.
	 */
	private RectF panelRect = new RectF();

	/**
	 * 移动边缘的处理
	 */
	private void moveEdge(float dx, float dy) {
		switch (dragEdge) {
		case left:
			moveLeft(dx);
			break;
		case right:
			moveRight(dx);
			break;
		case top:
			moveTop(dy);
			break;
		case leftop:
			// dx is clamped first so the left edge stays at 0 or more and the width stays between
			// minWidth and screenWidth; a clamped dx of 0 stops here.
			if (panelRect.left + dx < 0) {
				dx = -panelRect.left;
			}
			if (panelRect.width() - dx >= screenWidth) {
				dx = panelRect.width() - screenWidth;
			}
			if (panelRect.width() - dx <= minWidth) {
				dx = panelRect.width() - minWidth;
			}
			if (dx == 0) {
				return;
			}
			// Example: scaledWidth 1080, scaledHeight 540 and dx 100 give dh 50, so removing 100
			// pixels of width removes 50 of height.
			float dh = scaledHeight * dx / scaledWidth; // 按比例换算高度变化
			if (panelRect.height() - dh >= maxHeight) { // 两边调节的最值由较严格的一边决定
				dh = panelRect.height() - maxHeight;
				dx = scaledWidth * dh / scaledHeight;
			}
			// If shrinking would pass minHeight, dx is recomputed from the height still allowed
			// above minHeight.
			if (panelRect.height() - dh <= minHeight) {
				dx = (panelRect.height() - minHeight) * scaledWidth / scaledHeight;
			}
			moveLeft(dx);
			// The argument is the current height minus the height that fits the new width; for
			// example, width 980 at ratio 0.5 needs 490, so a height of 540 moves the top down by
			// 50.
			moveTop(panelRect.height() - panelRect.width() * scaledHeight / scaledWidth);
			break;
		case rightop:
			// Mirror of the left-top case: a positive dx widens the keyboard, so the clamps stop
			// the right edge at the screen and the width at minWidth.
			if (panelRect.right + dx >= screenWidth) {
				dx = screenWidth - panelRect.right;
			}
			if (panelRect.width() + dx <= minWidth) {
				dx = minWidth - panelRect.width();
			}
			dh = scaledHeight * dx / scaledWidth;
			if (panelRect.height() + dh >= maxHeight) {
				dh = maxHeight - panelRect.height();
				dx = scaledWidth * dh / scaledHeight;
			}
			if (panelRect.height() + dh <= minHeight) {
				dx = (minHeight - panelRect.height()) * scaledWidth / scaledHeight;
			}
			moveRight(dx);
			moveTop(panelRect.height() - panelRect.width() * scaledHeight / scaledWidth);
			break;
		default:
			break;
		}
	}

	/**
	 * 移动top edge
	 */
	private void moveTop(float dy) {
		panelRect.top += dy;
		panelRect.top = (int) panelRect.top;
		if (panelRect.height() >= maxHeight) {
			panelRect.top = (int) (panelRect.bottom - maxHeight);
			edgeFlags |= 0x100;
		} else if (panelRect.height() <= minHeight) {
			panelRect.top = (int) (panelRect.bottom - minHeight);
			edgeFlags |= 0x100;
		} else {
			edgeFlags &= ~0x0f00;
		}
	}

	/**
	 * 移动right edge
	 */
	private void moveRight(float dx) {
		panelRect.right += dx;
		rightPadding -= dx;
		if (rightPadding <= 0) {
			rightPadding = 0;
		}
		if (panelRect.right >= screenWidth) {
			panelRect.right = screenWidth;
			edgeFlags |= 0x10;
		} else if (panelRect.width() >= screenWidth) {
			panelRect.left = 0;
			panelRect.right = screenWidth;
			leftPadding = 0;
			rightPadding = 0;
			edgeFlags |= 0x10;
		} else if (panelRect.width() <= minWidth) {
			// Example: minWidth 648 and left 200 give right 848, leftPadding 200 and rightPadding
			// 1080 - 648 - 200 = 232.
			panelRect.right = panelRect.left + (float) minWidth;
			leftPadding = (int) (panelRect.left);
			rightPadding = (int) (screenWidth - minWidth - leftPadding);
			edgeFlags |= 0x10;
		} else {
			edgeFlags &= ~0x00f0;
		}
	}

	/**
	 * 移动left edge
	 */
	private void moveLeft(float dx) {
		panelRect.left += dx;
		leftPadding += dx;
		if (leftPadding <= 0) {
			leftPadding = 0;
		}
		if (panelRect.left <= 0) {
			panelRect.left = 0;
			edgeFlags |= 0x1;
		} else if (panelRect.width() >= screenWidth) {
			panelRect.left = 0;
			panelRect.right = screenWidth;
			leftPadding = 0;
			rightPadding = 0;
			edgeFlags |= 0x1;
		} else if (panelRect.width() <= minWidth) {
			panelRect.left = panelRect.right - (float) minWidth;
			leftPadding = (int) (panelRect.left);
			rightPadding = (int) (screenWidth - minWidth - leftPadding);
			edgeFlags |= 0x1;
		} else {
			edgeFlags &= ~0x000f;
		}
	}

	/**
	 * 为move事件，移动lp和rp，保证在合适范围内
	 */
	public void shiftPadding(int dx, int dy) {
		final float delatThreshold = moveThresholdFactor * Math.min(ImeSkinController.scaleWidth,
				ImeSkinController.scaleHeight);
		// Small jitters below the scaled threshold are dropped, and the paddings and rectangle
		// stay as they are.
		if (Math.abs(dx) + Math.abs(dy) < delatThreshold) {
			return;
		}
		leftPadding += dx;
		rightPadding -= dx;
		if (leftPadding <= 0) {
			leftPadding = 0;
			edgeFlags |= 0x1;
		} else if (leftPadding >= screenWidth - scaledWidth) {
			leftPadding = (int) (screenWidth - scaledWidth);
			edgeFlags |= 0x10;
		} else {
			edgeFlags &= 0x0;
		}
		if (rightPadding <= 0) {
			rightPadding = 0;
		}
		if (rightPadding >= screenWidth - scaledWidth) {
			rightPadding = (int) (screenWidth - scaledWidth);
		}
		// Both paddings at 0 means the keyboard spans the screen, so only the flag for the side
		// being dragged toward is set.
		if (leftPadding == 0 && rightPadding == 0) {
			edgeFlags &= 0x0;
			if (dx > 0) {
				edgeFlags |= 0x10;
			} else {
				edgeFlags |= 0x1;
			}
		}
		components.getAnimator().getInputView().setPadding(leftPadding, 0, rightPadding, 0);
		// panelRect is rebuilt from the new paddings so the overlay follows the shifted keyboard.
		updateRect();
	}

	/**
	 * Background set on the input view: it paints the whole display area in a single color chosen
	 * by night mode, the default skin or, below API 11, the balloon style.
	 */
	Drawable background = new Drawable() {

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public int getOpacity() {
			// UNKNOWN opacity leaves compositing to the framework, since the color depends on the
			// branch taken in draw.
			return PixelFormat.UNKNOWN;
		}

		@Override
		public void draw(Canvas canvas) {
			if (BoardSwitches.isNightModeActive()) {
				fillBackground(canvas, 0xff69707b);
			} else if (BoardSwitches.isDefaultSkinActive()) {
				fillBackground(canvas, 0xff8294a5);
			} else {
				if (Build.VERSION.SDK_INT < 11) {
					// The default color is used when the balloon style or its color array is
					// missing or empty; otherwise the first color is used.
					int bgColor = 0xff8294a5;
					BalloonStyle s = components.getCandidateView().getBalloon();
					if (s != null) {
						int colors[] = s.getRotations();
						if (colors != null && colors.length > 0) {
							bgColor = colors[0];
						}
					}
					Paint paint = new Paint();
					paint.setColor(bgColor);
					canvas.drawRect(new Rect(0, 0,
							components.getInputController().getDisplayWidth(), components.getInputController().getDisplayHeight()),
							paint);
					// A black layer at alpha 0x7f (127 of 255) darkens the balloon color by about
					// half.
					paint.setColor(0x7f000000);
					canvas.drawRect(new Rect(0, 0,
							components.getInputController().getDisplayWidth(), components.getInputController().getDisplayHeight()),
							paint);
				} else {
					ExpressionInputController.placeholder();
				}
			}
		}

		// Fills the rectangle from 0,0 to the display width and height reported by the input
		// controller.
		private void fillBackground(Canvas canvas, int color) {
			Paint paint = new Paint();
			paint.setColor(color);
			canvas.drawRect(new Rect(0, 0,
					components.getInputController().getDisplayWidth(), components.getInputController().getDisplayHeight()), paint);
		}
	};

	/**
	 * Icon font taken from the font manager, with the font asset loaded directly when the manager
	 * returns null.
	 */
	private Typeface iconFont;

	/**
	 * Overlay view inside the popup. It draws panelRect, its handles and the reset button, and
	 * turns touches into edge drags, whole-keyboard shifts, a reset or closing the popup.
	 */
	class ResizeView extends View {

		/**
		 * True while a press that began on the reset button has not left it or moved far; a
		 * release under that condition resets the layout.
		 */
		private boolean centerTouched = false;
		/**
		 * Raw position of the last handled event; it is updated on each move, so dx and dy are
		 * steps since the previous event, not totals.
		 */
		private PixelPoint downPoint = new PixelPoint(0, 0);
		/**
		 * Copy of the down event, made with obtain, used for tap and movement-distance checks; it
		 * is set back to null after a handled release.
		 */
		private MotionEvent lastEvent = null;

		private SkinComponents host;

		public ResizeView(Context context, SkinComponents host) {
			super(context);
			this.host = host;
			init();
		}

		/**
		 * Sizes the handles in proportion to screenWidth over designHeight; for example, when the
		 * two are equal, handleLength is 84 pixels.
		 */
		private void init() {
			updateRect();
			iconFont = host.getComponentRegistry().getFontManager().loadTypeface("fonts/QSIcon.ttf");
			if (iconFont == null) {
				iconFont = Typeface.createFromAsset(service.getAssets(), "fonts/QSIcon.ttf");
			}
			// screenWidth is replaced here by the display width from the input controller, which
			// later clamps and padding math use.
			screenWidth = host.getInputController().getDisplayWidth();
			handleRadius = 60 * screenWidth / ImeSkinController.designHeight;
			handleLength = 84 * screenWidth / ImeSkinController.designHeight;
			barLength = 65 * screenWidth / ImeSkinController.designHeight;
			barThickness = 12 * screenWidth / ImeSkinController.designHeight;
			cornerRadius = 3 * screenWidth / ImeSkinController.designHeight;
		}

		/**
		 * The order matters: the translucent panel is painted first, and the button and handles on
		 * top of it.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			drawBackground(canvas);
			drawResetButton(canvas);
			drawHandles(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			final int action = event.getAction();
			switch (action) {
			// The handle tests run in order, so left, right and top win over the corners where the
			// hit boxes overlap; the center test is separate and can be true at the same time.
			case MotionEvent.ACTION_DOWN: // 按下时更改点击的边缘值
				lastEvent = MotionEvent.obtain(event);
				downPoint.x = (int) event.getRawX();
				downPoint.y = (int) event.getRawY();
				centerTouched = false;
				moved = false;
				if (isOnCenterHandle(event)) {
					centerTouched = true;
				}
				if (isOnLeftHandle(event)) {
					dragEdge = FloatingKeyboardController.SnapEdge.left;
				} else if (isOnRightHandle(event)) {
					dragEdge = FloatingKeyboardController.SnapEdge.right;
				} else if (isOnTopHandle(event)) {
					dragEdge = FloatingKeyboardController.SnapEdge.top;
				} else if (isOnTopLeftHandle(event)) {
					dragEdge = FloatingKeyboardController.SnapEdge.leftop;
				} else if (isOnTopRightHandle(event)) {
					dragEdge = FloatingKeyboardController.SnapEdge.rightop;
				} else {
					dragEdge = FloatingKeyboardController.SnapEdge.outside;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Every release clears the limit flags before deciding what the release means.
				edgeFlags &= 0x0; // clean up flags
				int dx = (int) event.getRawX() - downPoint.x;
				int dy = (int) event.getRawY() - downPoint.y;
				downPoint.x = (int) event.getRawX();
				downPoint.y = (int) event.getRawY();
				// A press that both starts and ends on the reset button saves factor 1.0 and zero
				// paddings, which is level 5 and full width, then closes.
				if (centerTouched && isOnCenterHandle(event)) {
					centerTouched = false;
					saveSettings(1.f, 1.f, 0, 0);
					dragEdge = FloatingKeyboardController.SnapEdge.outside;
					edgeFlags &= 0;
					dismissPopup();
					sendUpdateMessage();
					lastEvent = null;
					break;
				}
				centerTouched = false;
				// A quick tap outside panelRect closes the popup without saving any size.
				if (isTapOutside(lastEvent, event)) {
					dismissPopup();
					sendUpdateMessage();
					downPoint = new PixelPoint(0, 0);
					lastEvent = null;
					dragEdge = FloatingKeyboardController.SnapEdge.outside;
					break;
				}
				// For an edge drag, the last step is applied and the factors are rounded to two
				// decimals. For example, 864/1080 gives 0.80, and 540/600 gives 0.90, which saves
				// as level 7.
				if (dragEdge != FloatingKeyboardController.SnapEdge.outside) {
					moveEdge(dx, dy);
					float scaleFactorX = (float) Math.round(panelRect.width() / baseWidth * 100) / 100.f;
					float scaleFactorY = (float) Math.round(panelRect.height() / baseHeight * 100) / 100.f;
					saveSettings(scaleFactorX, scaleFactorY, leftPadding, rightPadding);
					dragEdge = FloatingKeyboardController.SnapEdge.outside;
					edgeFlags &= 0;
					lastEvent = null;
				} else if (dragEdge == FloatingKeyboardController.SnapEdge.outside) {
					// A press on no handle that never moved closes the popup; a moved one only
					// stays shifted.
					if (!moved) {
						dragEdge = FloatingKeyboardController.SnapEdge.outside;
						dismissPopup();
						sendUpdateMessage();
						lastEvent = null;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:// 以界线为中心的移动
				dx = (int) event.getRawX() - downPoint.x;
				dy = (int) event.getRawY() - downPoint.y;
				if (dragEdge == FloatingKeyboardController.SnapEdge.left) {
					// Once the edge has hit a bound, further moves count only while the finger is
					// still over that handle, so the edge does not jump back when the finger
					// drifts off.
					if ((edgeFlags & 0x1) == 0) { // left点下的第一次滑动要保证在左贴边范围内有效
						moveEdge(dx, dy);
					} else // 已处于左贴边了,
					{
						if (isOnLeftHandle(event)) {
							moveEdge(dx, dy);
						}
					}
				} else if (dragEdge == FloatingKeyboardController.SnapEdge.right) {
					if ((edgeFlags & 0x10) == 0) { // right点下的第一次滑动要保证在右贴边范围内有效
						moveEdge(dx, dy);
					} else // 已处于右贴边了,
					{
						if (isOnRightHandle(event)) {
							moveEdge(dx, dy);
						}
					}
				} else if (dragEdge == FloatingKeyboardController.SnapEdge.top) {
					if ((edgeFlags & 0x100) == 0) {
						moveEdge(dx, dy);
					} else {
						if (isOnTopHandle(event)) {
							moveEdge(dx, dy);
						}
					}
				} else if (dragEdge == FloatingKeyboardController.SnapEdge.leftop) {
					// Corner drags combine the top bit with the matching side bit, so a bound on
					// either axis brings in the same on-handle check.
					if ((edgeFlags & 0x101) == 0) {
						moveEdge(dx, dy);
					} else {
						if (isOnTopLeftHandle(event)) {
							moveEdge(dx, dy);
						}
					}
				} else if (dragEdge == FloatingKeyboardController.SnapEdge.rightop) {
					if ((edgeFlags & 0x110) == 0) {
						moveEdge(dx, dy);
					} else {
						if (isOnTopRightHandle(event)) {
							moveEdge(dx, dy);
						}
					}
				} else // 未处于界线上的移动
				{
					// Dragging with no handle moves the whole keyboard, and the new paddings are
					// saved at once.
					shiftPadding(dx, dy);
					restoreSettings();
				}
				// The reset press is cancelled once the finger leaves the button or is at least a
				// fifth of the button width from the down point; squared distances avoid a square
				// root.
				if (centerTouched && (!isOnCenterHandle(event)
						|| ((event.getRawX() - lastEvent.getRawX())
								* (event.getRawX() - lastEvent
										.getRawX()) + (event.getRawY() - lastEvent
										.getRawY())
								* (event.getRawY() - lastEvent
										.getRawY()) >= getCenterHandleRect()
								.width() / 5 * getCenterHandleRect()
								.width()
								/ 5))) {
					centerTouched = false;
				}
				downPoint.x = (int) event.getRawX();
				downPoint.y = (int) event.getRawY();
				// 25 is 5 pixels squared, measured from the down event, not the previous move.
				if ((event.getRawX() - lastEvent.getRawX())
						* (event.getRawX() - lastEvent.getRawX())
						+ (event.getRawY() - lastEvent.getRawY())
						* (event.getRawY() - lastEvent.getRawY()) >= 25) {
					moved = true;
				}
				break;
			}
			// Every move and release redraws the overlay so handles and limit outlines follow the
			// state.
			if (action != MotionEvent.ACTION_DOWN) {
				this.invalidate();
			}
			return true;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension((int) screenWidth, (int) keyboardBottom);
		}

		/**
		 * Shades only panelRect with black at alpha 0x4C, passed through the night-mode color
		 * filter.
		 */
		private void drawBackground(Canvas canvas) {
			Paint backgroundPaint = new Paint();
			backgroundPaint.setColor(0x4C000000);
			backgroundPaint.setStyle(Paint.Style.FILL);
			backgroundPaint.setColorFilter(NightModeFilter.getColorFilter());
			canvas.drawRect(panelRect, backgroundPaint);
		}

		/**
		 * Idle or drag styling comes first; the limit overlay is drawn last so its outline color
		 * ends on top.
		 */
		private void drawHandles(Canvas canvas) {
			if (dragEdge != FloatingKeyboardController.SnapEdge.outside) {
				drawEdgeHandles(canvas);
			} else {
				drawIdleHandles(canvas);
			}
			drawActiveHandles(canvas);
		}

		/**
		 * When the dragged handle is at a bound, it draws the related outlines and bars again in
		 * outlineColor, and for corner drags every handle. The last two branches cover sideways
		 * shifts, where dragEdge stays outside but shiftPadding set 0x1 or 0x10.
		 */
		private void drawActiveHandles(Canvas canvas) {
			if (dragEdge == FloatingKeyboardController.SnapEdge.rightop
					&& (edgeFlags & 0x110) != 0) {
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.top);
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.left);
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.right);
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.bottom);

				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.top);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.left);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.right);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.bottom);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.leftop);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.rightop);
			} else if (dragEdge == FloatingKeyboardController.SnapEdge.leftop
					&& (edgeFlags & 0x101) != 0) {
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.top);
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.left);
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.right);
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.bottom);

				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.top);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.left);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.right);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.bottom);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.leftop);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.rightop);
			} else if (dragEdge == FloatingKeyboardController.SnapEdge.top
					&& (edgeFlags & 0x100) != 0) {
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.top);
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.right);
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.left);

				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.top);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.left);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.right);

				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.leftop);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.rightop);

			} else if (dragEdge == FloatingKeyboardController.SnapEdge.left
					&& (edgeFlags & 0x1) != 0) {
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.top);
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.bottom);
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.left);

				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.top);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.left);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.bottom);

				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.leftop);

			} else if (dragEdge == FloatingKeyboardController.SnapEdge.right
					&& (edgeFlags & 0x10) != 0) {
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.top);
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.right);
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.bottom);

				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.top);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.right);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.bottom);

				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.rightop);
			} else if ((edgeFlags & 0x1) != 0) {
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.left);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.left);
			} else if ((edgeFlags & 0x10) != 0) {
				strokeHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.right);
				fillHandle(canvas,
						outlineColor,
						FloatingKeyboardController.SnapEdge.right);
			}
		}

		/**
		 * The resting look, with dashed sides and bars in highlightColor, used when no edge is
		 * being dragged.
		 */
		private void drawIdleHandles(Canvas canvas) {
			strokeHandle(canvas,
					highlightColor,
					FloatingKeyboardController.SnapEdge.top);
			strokeHandle(canvas,
					highlightColor,
					FloatingKeyboardController.SnapEdge.right);
			strokeHandle(canvas,
					highlightColor,
					FloatingKeyboardController.SnapEdge.left);
			strokeHandle(canvas,
					highlightColor,
					FloatingKeyboardController.SnapEdge.bottom);
			fillHandle(canvas,
					highlightColor,
					FloatingKeyboardController.SnapEdge.top);
			fillHandle(canvas,
					highlightColor,
					FloatingKeyboardController.SnapEdge.left);
			fillHandle(canvas,
					highlightColor,
					FloatingKeyboardController.SnapEdge.right);
			fillHandle(canvas,
					highlightColor,
					FloatingKeyboardController.SnapEdge.bottom);
			fillHandle(canvas,
					highlightColor,
					FloatingKeyboardController.SnapEdge.leftop);
			fillHandle(canvas,
					highlightColor,
					FloatingKeyboardController.SnapEdge.rightop);
		}

		/**
		 * During a drag, corners and most sides use handleColor, while the side opposite the
		 * dragged edge and its corners use highlightColor to mark them as fixed.
		 */
		private void drawEdgeHandles(Canvas canvas) {

			// 角
			fillHandle(canvas,
					handleColor,
					FloatingKeyboardController.SnapEdge.leftop);
			fillHandle(canvas,
					handleColor,
					FloatingKeyboardController.SnapEdge.rightop);

			if (dragEdge == FloatingKeyboardController.SnapEdge.left) {
				strokeHandle(canvas,
						highlightColor,
						FloatingKeyboardController.SnapEdge.right);
				fillHandle(canvas,
						highlightColor,
						FloatingKeyboardController.SnapEdge.right);
				fillHandle(canvas,
						highlightColor,
						FloatingKeyboardController.SnapEdge.rightop);
			} else {
				strokeHandle(canvas,
						handleColor,
						FloatingKeyboardController.SnapEdge.right);
				fillHandle(canvas,
						handleColor,
						FloatingKeyboardController.SnapEdge.right);
			}

			if (dragEdge == FloatingKeyboardController.SnapEdge.right) {
				strokeHandle(canvas,
						highlightColor,
						FloatingKeyboardController.SnapEdge.left);
				fillHandle(canvas,
						highlightColor,
						FloatingKeyboardController.SnapEdge.left);
				fillHandle(canvas,
						highlightColor,
						FloatingKeyboardController.SnapEdge.leftop);
			} else {
				strokeHandle(canvas,
						handleColor,
						FloatingKeyboardController.SnapEdge.left);
				fillHandle(canvas,
						handleColor,
						FloatingKeyboardController.SnapEdge.left);
			}

			if (dragEdge == FloatingKeyboardController.SnapEdge.bottom) {
				strokeHandle(canvas,
						highlightColor,
						FloatingKeyboardController.SnapEdge.top);
				fillHandle(canvas,
						highlightColor,
						FloatingKeyboardController.SnapEdge.top);
				fillHandle(canvas,
						highlightColor,
						FloatingKeyboardController.SnapEdge.leftop);
				fillHandle(canvas,
						highlightColor,
						FloatingKeyboardController.SnapEdge.rightop);
			} else {
				strokeHandle(canvas,
						handleColor,
						FloatingKeyboardController.SnapEdge.top);
				fillHandle(canvas,
						handleColor,
						FloatingKeyboardController.SnapEdge.top);
			}

			if (dragEdge == FloatingKeyboardController.SnapEdge.top) {
				strokeHandle(canvas,
						highlightColor,
						FloatingKeyboardController.SnapEdge.bottom);
				fillHandle(canvas,
						highlightColor,
						FloatingKeyboardController.SnapEdge.bottom);
			} else {
				strokeHandle(canvas,
						handleColor,
						FloatingKeyboardController.SnapEdge.bottom);
				fillHandle(canvas,
						handleColor,
						FloatingKeyboardController.SnapEdge.bottom);
			}
		}

		/**
		 * Builds every handle shape each call and draws only the one named by edge. The radii
		 * arrays follow the top-left, top-right, bottom-right, bottom-left pairs of addRoundRect,
		 * which round the side of each bar facing into the panel.
		 */
		private void fillHandle(Canvas canvas, int color, FloatingKeyboardController.SnapEdge edge) {
			RectF rect = panelRect;
			Paint cp = new Paint();

			cp.setAntiAlias(true);
			cp.setStyle(Paint.Style.FILL);
			cp.setColor(color);
			cp.setColorFilter(NightModeFilter.getColorFilter());

			RectF r;
			Path p = new Path();
			// Top bar: handleLength wide, centered on the top edge, barThickness tall.
			r = new RectF(rect.left + rect.width() / 2 - handleLength / 2, rect.top,
					rect.left + rect.width() / 2 + handleLength / 2, rect.top + barThickness);
			p.addRoundRect(r,
					new float[] {
							0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius
					},
					Path.Direction.CCW);

			Path p2 = new Path();
			r = new RectF(rect.left, rect.top + rect.height() / 2 - handleLength / 2, rect.left + barThickness,
					rect.top + rect.height() / 2 + handleLength / 2);
			p2.addRoundRect(r,
					new float[] {
							0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0
					},
					Path.Direction.CCW);

			Path p3 = new Path();
			r = new RectF(rect.right - barThickness, rect.top + rect.height() / 2 - handleLength / 2, rect.right,
					rect.top + rect.height() / 2 + handleLength / 2);
			p3.addRoundRect(r,
					new float[] {
							cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius
					},
					Path.Direction.CCW);

			// The left-top corner mark is an L made of two barLength arms, plus a small square
			// that fills the joint where they meet.
			Path p4 = new Path();
			r = new RectF(rect.left, rect.top, rect.left + barLength, rect.top + barThickness);
			p4.addRoundRect(r,
					new float[] {
							0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0
					},
					Path.Direction.CCW);
			r = new RectF(rect.left, rect.top, rect.left + barThickness, rect.top + barLength);
			p4.addRoundRect(r,
					new float[] {
							0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0
					},
					Path.Direction.CCW);
			r = new RectF(rect.left, rect.top, rect.left + barThickness + cornerRadius / 2, rect.top + barThickness
					+ cornerRadius / 2);
			p4.addRoundRect(r,
					new float[] {
							0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0
					},
					Path.Direction.CCW);

			// The right-top corner mark mirrors p4, with the rounding placed on the bottom-left
			// side.
			Path p5 = new Path();
			r = new RectF(rect.right - barLength, rect.top, rect.right, rect.top + barThickness);
			p5.addRoundRect(r,
					new float[] {
							0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius
					},
					Path.Direction.CCW);
			r = new RectF(rect.right - barThickness, rect.top, rect.right, rect.top + barLength);
			p5.addRoundRect(r,
					new float[] {
							0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius
					},
					Path.Direction.CCW);
			r = new RectF(rect.right - barThickness - cornerRadius / 2, rect.top, rect.right, rect.top + barThickness
					+ cornerRadius / 2);
			p5.addRoundRect(r,
					new float[] {
							0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius
					},
					Path.Direction.CCW);

			switch (edge) {
			case left:
				canvas.drawPath(p2, cp);
				break;
			case right:
				canvas.drawPath(p3, cp);
				break;
			case top:
				canvas.drawPath(p, cp);
				break;
			case leftop:
				canvas.drawPath(p4, cp);
				break;
			case rightop:
				canvas.drawPath(p5, cp);
				break;
			default:
				break;
			}
		}

		/**
		 * The button fill turns lighter while centerTouched is true. The text size is a fifth of
		 * the button width, and the baseline is placed at top + (height - textSize)/2 - ascent so
		 * the text sits centered vertically.
		 */
		private void drawResetButton(Canvas canvas) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColorFilter(NightModeFilter.getColorFilter());
			float roundCorner = 10 * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
			int textSize = 0;
			final String resetString = "恢复默认";
			// Example: a 240-pixel-wide button gives text size 48.
			textSize = (int) (getCenterHandleRect().width() / 5);
			paint.setColor(centerTouched ? 0xff4d5b6f : 0xff30425a);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(getCenterHandleRect(), roundCorner, roundCorner, paint);
			paint.setColor(0x66ffffff);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4 * Math.min(ImeSkinController.scaleWidth,
					ImeSkinController.scaleHeight));
			canvas.drawRoundRect(getCenterHandleRect(), roundCorner, roundCorner, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xffffffff);
			paint.setStrokeWidth(1);
			paint.setTextSize(textSize);
			final float textWidth = paint.measureText(resetString);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(resetString,
					getCenterHandleRect().left + (getCenterHandleRect().width() - textWidth) / 2f,
					(int) (getCenterHandleRect().top + (getCenterHandleRect().height() - paint.getTextSize()) / 2f - paint
							.ascent()),
					paint);
		}

		/**
		 * Draws a dashed line with 10-pixel dashes and gaps along one side of panelRect, inset by
		 * 1 pixel so the 2-pixel stroke stays inside. Corner values draw nothing.
		 */
		private void strokeHandle(Canvas canvas, int color, FloatingKeyboardController.SnapEdge edge) {
			RectF rect = panelRect;
			Paint cp = new Paint();
			cp.setColor(color);
			cp.setStyle(Paint.Style.STROKE);
			cp.setStrokeWidth(2.0f);
			cp.setColorFilter(NightModeFilter.getColorFilter());
			float[] effect = {
					10, 10, 10, 10
			};
			cp.setPathEffect(new DashPathEffect(effect, 1));
			switch (edge) {
			case left:
				canvas.drawLine(rect.left + 1, rect.top,
						rect.left + 1, rect.bottom, cp);
				break;
			case right:
				canvas.drawLine(rect.right - 1, rect.top,
						rect.right - 1, rect.bottom, cp);
				break;
			case top:
				canvas.drawLine(rect.left, rect.top + 1,
						rect.right, rect.top + 1, cp);
				break;
			case bottom:
				canvas.drawLine(rect.left, rect.bottom - 1,
						rect.right, rect.bottom - 1, cp);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * handleRadius sizes the hit boxes, handleLength the side bars, barLength the corner arms,
	 * barThickness every bar, and cornerRadius their rounding; init sets them all.
	 */
	private float handleRadius;

	private float handleLength;

	private float barLength;

	private float barThickness;

	private float cornerRadius;

	/**
	 * Derived from panelRect on every call: the button is two ninths of the panel width, centered,
	 * and starts 8 percent of the height below the middle. For a panel of 1080 by 540 at 0,0 that
	 * gives left 420, right 660, top 313.2 and bottom 388.8.
	 */
	private RectF getCenterHandleRect() {
		RectF rect = panelRect;
		RectF hitRect = new RectF();
		hitRect.left = rect.left + rect.width() / 2 - rect.width() * (1.f / 3) * 1.f / 3;
		hitRect.right = hitRect.left + rect.width() * (1.f / 3) * 2.f / 3;
		hitRect.top = rect.top + rect.height() / 2 + rect.height() * 0.08f;
		hitRect.bottom = hitRect.top + rect.height() * 0.7f / 5;
		return hitRect;
	}

	/**
	 * True only for a tap whose raw release point lies outside panelRect.
	 */
	private boolean isTapOutside(MotionEvent downEvent, MotionEvent upEvent) {
		if (!isTap(downEvent, upEvent)) {
			return false;
		}
		if (panelRect.contains((int) upEvent.getRawX(), (int) upEvent.getRawY())) {
			return false;
		}
		return true;
	}

	/**
	 * Returns false for a missing event, for a press longer than the long-press timeout, or for
	 * movement of 30 pixels or more (900 is 30 squared), measured in view-local coordinates.
	 */
	public boolean isTap(MotionEvent downEvent, MotionEvent upEvent) {
		boolean isTap = false;
		if (upEvent == null || downEvent == null) {
			return false;
		}
		long deltaTime;
		deltaTime = upEvent.getEventTime() - downEvent.getEventTime();
		if (deltaTime > ViewConfiguration.getLongPressTimeout()) {
			return false;
		}
		int deltaX = (int) upEvent.getX() - (int) downEvent.getX();
		int deltaY = (int) upEvent.getY() - (int) downEvent.getY();
		isTap = (deltaX * deltaX + deltaY * deltaY < 900);
		return isTap;
	}

	/**
	 * The button hit box is extended downward by two thirds of its height; for example, 75.6
	 * becomes 126. It is tested against view-local coordinates.
	 */
	private boolean isOnCenterHandle(MotionEvent event) {
		RectF centerHandleRect = getCenterHandleRect();
		centerHandleRect.top = centerHandleRect.top;
		centerHandleRect.bottom = centerHandleRect.bottom + centerHandleRect.height() * 2 / 3;
		return centerHandleRect.contains((int) event.getX(),
				(int) event.getY());
	}

	/**
	 * A box 3 times handleRadius on each axis, centered on the middle of the left edge, so it
	 * reaches the same distance outside and inside the panel.
	 */
	private boolean isOnLeftHandle(MotionEvent event) {
		RectF rect = panelRect;
		RectF hitRect = new RectF();
		hitRect.left = rect.left - handleRadius * hitWidthFactor;
		hitRect.top = rect.top + rect.height() / 2 - handleRadius
				* hitHeightFactor;
		hitRect.right = rect.left + handleRadius * hitWidthFactor;
		hitRect.bottom = rect.top + rect.height() / 2 + handleRadius
				* hitHeightFactor;
		return hitRect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	private boolean isOnRightHandle(MotionEvent event) {
		RectF rect = panelRect;
		RectF hitRect = new RectF();
		hitRect.left = rect.right - handleRadius * hitWidthFactor;
		hitRect.top = rect.top + rect.height() / 2 - handleRadius
				* hitHeightFactor;
		hitRect.right = rect.right + handleRadius * hitWidthFactor;
		hitRect.bottom = rect.top + rect.height() / 2 + handleRadius
				* hitHeightFactor;
		return hitRect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	/**
	 * Starts above the top edge and reaches down a third of the panel height, centered
	 * horizontally within the box width.
	 */
	private boolean isOnTopHandle(MotionEvent event) {
		RectF rect = panelRect;
		RectF hitRect = new RectF();
		hitRect.left = rect.left + rect.width() / 2 - handleRadius
				* hitWidthFactor;
		hitRect.top = rect.top - handleRadius * hitHeightFactor;
		hitRect.right = rect.left + rect.width() / 2 + handleRadius
				* hitWidthFactor;
		hitRect.bottom = rect.top + panelRect.height() / 3;
		return hitRect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	/**
	 * Covers the outer third of the panel width and height from the top-left corner, plus a margin
	 * outside the corner.
	 */
	private boolean isOnTopLeftHandle(MotionEvent event) {
		RectF rect = panelRect;
		RectF hitRect = new RectF();
		hitRect.left = rect.left - handleRadius * hitWidthFactor;
		hitRect.top = rect.top - handleRadius * hitHeightFactor;
		hitRect.right = rect.left + panelRect.width() / 3;
		hitRect.bottom = rect.top + panelRect.height() / 3;
		return hitRect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	/**
	 * Mirror of the top-left box, covering the right third of the width.
	 */
	private boolean isOnTopRightHandle(MotionEvent event) {
		RectF rect = panelRect;
		RectF hitRect = new RectF();
		hitRect.left = rect.right - panelRect.width() / 3;
		hitRect.top = rect.top - handleRadius * hitHeightFactor;
		hitRect.right = rect.right + handleRadius * hitHeightFactor;
		hitRect.bottom = rect.top + panelRect.height() / 3;
		return hitRect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	/**
	 * Saves the width factor, paddings and height level, then sets both pending flags before
	 * applyLayout, which uses them to resize the keyboard and reposition the popup. updateRect
	 * then rebuilds panelRect from the new sizes.
	 */
	private void saveSettings(float scaleFactorX, float scaleFactorY, int leftPadding, int rightPadding) {
		SettingsManager.getInstance().setAdjustWidthResize(scaleFactorX);
		SettingsManager.getInstance().setAdjustLeft(leftPadding);
		SettingsManager.getInstance().setAdjustRight(rightPadding);
		SettingsManager.getInstance().setSkinSize(computeScaleLevel(scaleFactorY));
		SettingsManager.getInstance().hasPendingWrites(0x11);
		pendingApply = true;
		pendingShow = true;

		applyLayout();

		updateRect();
		ToolboardManager.clearBoardCache();
		components.getExpressionPanel().sendRefreshBroadcast();
	}

	/**
	 * Saves only the paddings, not the sizes; it runs after sideways shifts and when the popup
	 * closes.
	 */
	private void restoreSettings() {
		SettingsManager.getInstance().setAdjustLeft(leftPadding);
		SettingsManager.getInstance().setAdjustRight(rightPadding);
		SettingsManager.getInstance().hasPendingWrites(0x11);
		updateRect();
		components.getAnimator().showToolbar();
	}

	/**
	 * Rebuilds panelRect from the paddings, screenWidth, scaledHeight and keyboardBottom, then
	 * clamps the sides to the screen.
	 */
	private void updateRect() {
		panelRect.left = (float) (leftPadding);
		panelRect.right = (float) (screenWidth - rightPadding);
		panelRect.top = (float) (keyboardBottom - scaledHeight);
		panelRect.bottom = (float) (keyboardBottom);
		if (panelRect.left <= 0) {
			panelRect.left = 0f;
		}
		if (panelRect.right >= screenWidth) {
			panelRect.right = (float) screenWidth;
		}
	}

	// 高度比例越小，级别越大（1-9）
	private int computeScaleLevel(float previous) {
		// Bands are 0.05 wide around each scaleLevel entry, so a saved level maps back to the
		// closest height. For example, 0.9 gives 7, and 7 maps to 0.9. A NaN input fails every
		// comparison and gives 0.
		float resizeFactor = previous;
		return resizeFactor <= 0.825f ? 9
				: (resizeFactor > 0.825f && resizeFactor <= 0.875f) ? 8
						: (resizeFactor > 0.875f && resizeFactor <= 0.925f) ? 7
								: (resizeFactor > 0.925f && resizeFactor <= 0.975f) ? 6
										: (resizeFactor > 0.975f && resizeFactor <= 1.025f) ? 5
												: (resizeFactor > 1.025f && resizeFactor <= 1.075f) ? 4
														: (resizeFactor > 1.075f && resizeFactor <= 1.125f) ? 3
																: (resizeFactor > 1.125f && resizeFactor <= 1.175f) ? 2
																		: resizeFactor > 1.175f ? 1
																				: 0;
	}
}
