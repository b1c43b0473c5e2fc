/*
 * Shows a popup balloon above a pressed keyboard key and turns the finger's movement into a chosen
 * character. A press first records the key through setKeyData and then calls showAt. While the
 * finger moves, handleSwipe switches the short-press text between centre, up and down variants,
 * and the long-press timer can replace the balloon with a row of alternative characters that
 * onTouchMove selects by horizontal position. onTouchUp reports the chosen text and value to the
 * PressListener and resets the per-press state. The popup always spans the display width, and
 * onDraw paints the body at the x offset from getHintX using skin images or gradients. init,
 * setStyle and applyScale must run before any press, because drawing and sizing read the popup,
 * skin components and style they set.
 */
package com.tencent.qqpinyin.client.balloon;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.ctrl.SkinCtrlView;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.impl.DrawableManager.SkinElement;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.loader.KeyboardUtils;
import com.tencent.qqpinyin.skin.render.BoxState;
import com.tencent.qqpinyin.skin.render.ImageRenderer;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.WindowUtil;

import java.io.File;

/**
 * A single shared instance comes from getInstance. All touch, layout and drawing state lives in
 * instance fields, so only one key's balloon is tracked at a time.
 */
public class BalloonHint {

	protected Typeface iconTypeface;

	private static BalloonHint instance;

	/**
	 * These sizes are reference values at scale 1; applyScale multiplies them by the current scale
	 * factors.
	 */
	public int textSize = 54;
	public int horizontalPadding = 29;
	public int topPadding = 31;

	public int horizontalShift = 0;
	public int verticalShift = 0;

	/**
	 * The rounded body runs from topInset down to bodyHeight - topInset, so the inset is taken off
	 * both the top and the bottom.
	 */
	private float topInset = 12;

	public int cellGap = 0;
	/**
	 * cellWidth sets the rounding step for long-press cells: showLongPress rounds each hint's
	 * measured width up to a multiple of it.
	 */
	public int cellHeight = 76;
	public int cellWidth = 60;

	/**
	 * This is the height of the body alone; balloonHeight adds extraHeight and, in setStyle and
	 * applyScale, the icon image's spacing and height.
	 */
	public int bodyHeight = 138;

	public int extraHeight = 0;
	public int arrowWidth = 0;

	/**
	 * This is true while the alternative-character row is shown. It switches onTouchMove,
	 * onTouchUp and onDraw from the short-press path to the long-press path.
	 */
	private boolean longPressActive = false;

	/**
	 * This holds the first finger position whose squared distance from the press reached
	 * SkinCtrlView.minSlideDistance. While it is set, showPopup lifts the balloon for up and down
	 * swipes.
	 */
	private Point moveAnchor = null;

	/**
	 * These are the short-press balloon widths; showAt uses the first when bit value 2 is set in
	 * keyFlags and the second otherwise.
	 */
	private int shortWidthA = 118;
	private int shortWidthB = 118;

	public int shadowOffset = 9;


	private Context context;

	private SkinComponents skinManager;
	private BalloonHintUtils.BalloonHintData hintData;

	private Point touchPoint;
	private Point anchorPoint;

	private View anchorView;
	private PopupWindow popupWindow;
	private BalloonHintView balloonView;

	private int balloonWidth;
	private int balloonHeight;
	/**
	 * This is the width of every long-press cell: the widest hint, rounded up to a multiple of
	 * cellWidth.
	 */
	private int cellMaxWidth = 0;

	private PressListener pressListener;
	private BalloonStyle style;

	/**
	 * During a long press, touchPoint moves to the finger only after a horizontal move of at least
	 * this many pixels.
	 */
	public static float defaultSlideThreshold = 30.0F;
	public float slideThreshold;

	private float cornerRadiusX = 6;
	private float cornerRadiusY = 6;

	private float arrowRadiusX = 6;
	private float arrowRadiusY = 6;

	private FloatRect keyRect;

	/**
	 * This is a copy of longPressData.selectedIndex taken when the row opens. onTouchUp writes it
	 * back, or 0 when it is -1, so dragging does not change the default for the next long press.
	 */
	private int selectedIndex = -1;
	private int pressMode = 0;
	private int keyFlags = 0;
	private boolean isLowerCase = true;
	private CountDownTimer longPressTimer;
	private CountDownTimer tapTimer;
	/**
	 * When this is false, onDraw paints only a transparent rectangle instead of the balloon.
	 */
	private boolean needsRedraw = false;
	/**
	 * handleSwipe clears this once the finger swipes down past the key; drawShortPressText uses it
	 * to choose the text colour.
	 */
	private boolean shortPressEnabled = true;
	private float arrowCenterX = 0;
	/**
	 * setKeyData fills this with the anchor view's position in its window. It is added to key
	 * coordinates because the popup is placed in window coordinates.
	 */
	private int[] windowLocation = new int[2];
	/**
	 * handleSwipe sets this from the last classified swipe. It controls the text case and whether
	 * showPopup lifts the balloon.
	 */
	PointDirection pointDirection = PointDirection.circle;
	/**
	 * applyScale sets this to scaleY; drawShortPressText uses it to scale the style's top inset.
	 */
	private float density = 1F;
	private float scale;
	private float verticalOffset;

	/**
	 * When the mode is 1, dismissIfAllowed keeps the balloon and the long-press timer alive.
	 */
	int mode = 0;

	/**
	 * This is the pressed key's control. Its bounds drive long-press selection; showAt sets it and
	 * onTouchUp clears it.
	 */
	private IQSCtrl ctrl = null;

	/**
	 * When this is set, the short-press balloon appears as soon as the key is pressed and again
	 * whenever the finger returns to the key area.
	 */
	private boolean isInstant = false;

	/**
	 * Must run before any show or hide, because it creates the content view and the popup. The
	 * popup is not touchable, so touch events are not delivered to it. The indicator typeface
	 * comes from the skin's font manager when available, otherwise from the bundled asset font.
	 */
	public void init(Context context, SkinComponents skinManager) {
		balloonView = new BalloonHintView(context);
		popupWindow = new PopupWindow(balloonView);
		popupWindow.setAnimationStyle(R.style.balloon_anim_style);
		popupWindow.setTouchable(false);
		this.context = context;
		this.skinManager = skinManager;
		this.popupWidth = skinManager.getInputController().getDisplayWidth();

		if (skinManager != null) {
			iconTypeface = skinManager.getComponentRegistry().getFontManager().loadTypeface("QSIndicator");
		}

		if(iconTypeface == null) {
			iconTypeface = Typeface.createFromAsset(this.context.getAssets(),"fonts/QSIcon.ttf");
		}
	}

	/**
	 * Eight full-width punctuation marks are drawn with the icon typeface. Any other string uses
	 * the skin font named by style.getText(), or the default typeface when that font cannot be
	 * loaded.
	 */
	private void setTypefaceFor(String hintStr) {
		if(hintStr.equals("（") || hintStr.equals("）") || hintStr.equals("？") || hintStr.equals("！")
				|| hintStr.equals("：") || hintStr.equals("；") || hintStr.equals("、") || hintStr.equals("。")) {
			textPaint.setTypeface(iconTypeface);
		} else {
			Typeface typeface = skinManager.getComponentRegistry().getFontManager().loadTypeface(style.getText());
			if (typeface != null) {
				textPaint.setTypeface(typeface);
			} else {
				textPaint.setTypeface(Typeface.DEFAULT);
			}
		}
	}

	/**
	 * The popup is always as wide as the display; the balloon is placed horizontally by drawing at
	 * getHintX inside it, not by moving the window.
	 */
	public void updatePopupWidth() {
		this.popupWidth =  skinManager.getInputController().getDisplayWidth();
	}

	/**
	 * This static field is shared by every instance; the instance methods write it through this.
	 */
	public static int popupWidth;


	public void setPressListener(PressListener pressListener) {
		this.pressListener = pressListener;
	}

	/**
	 * Recomputes balloonHeight for the new style. For example, bodyHeight 138, extraHeight 0, and
	 * an icon box with spacing 10 and height 20 give 168; without an icon box it is 138.
	 */
	public void setStyle(BalloonStyle style) {
		this.style = style;
		if (this.style.getIconImage() != null ) {
			balloonHeight = (int) (bodyHeight + extraHeight + this.style.getIconImage().getSpacing() + this.style.getIconImage().getHeight());
		} else {
			balloonHeight = bodyHeight + extraHeight;
		}

		popupWidth = skinManager.getInputController().getDisplayWidth();

	}

	public BalloonStyle getStyle() {
		return style;
	}

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static BalloonHint getInstance() {
		if (instance == null) {
			instance = new BalloonHint();
		}
		return instance;
	}

	public void setLowerCase(boolean b) {
		isLowerCase = b;
	}

	/**
	 * Both timers are created once and reused by every press. The long-press timer's interval
	 * equals its total time, so onFinish fires once after the system long-press timeout. The tap
	 * timer clears the long-press state and hides the popup after 200 ms.
	 */
	private BalloonHint() {
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textSize = (int) (54 * ScreenScaler.getMinScale());
		textPaint.setTextSize(textSize);
		slideThreshold = defaultSlideThreshold;
		longPressTimer = new CountDownTimer(ViewConfiguration.getLongPressTimeout(),
				ViewConfiguration.getLongPressTimeout()) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				showLongPress();
			}
		};
		tapTimer = new CountDownTimer(200, 200) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				longPressActive = false;
				lastTime = 0;
				hidePopup();
			}
		};


	}

	public void setSlideThreshold(float slideThreshold) {
		this.slideThreshold = slideThreshold;
	}

	/**
	 * Runs when the long-press timer finishes. It chooses the lower- or upper-case alternatives,
	 * lets the listener veto the row, sizes the balloon, then shows it or redraws it in place.
	 */
	private void showLongPress() {
		if (SettingsManager.getInstance().isKeyboardHandwriting()) {
			HandwriteTouchView touchView = skinManager.getAnimator().getHandwriteView();
			if(touchView != null && touchView.getVisibility() == View.VISIBLE) {
				touchView.setTempState(true);
			}
		}
		// Nothing happens when the chosen list is null, so keys without alternatives for the
		// current case keep their short-press balloon.
		String[] hints = null;
		if (isLowerCase) {
			hints = hintData.longPressData.lowerTexts;
		} else {
			hints = hintData.longPressData.upperTexts;
		}
		if (hints != null) {
			if (pressListener != null) {
				if (!pressListener.canShowLongPress()) {
					return;
				}
			}
			// From here the row is active, and selectedIndex keeps the data's starting index for
			// onTouchUp to restore.
			longPressActive = true;
			selectedIndex = hintData.longPressData.selectedIndex;
			if (hints.length > 0) {
				cellMaxWidth = 0;
				for (int i = 0; i < hints.length; i++) {
					// The -1 keeps exact multiples from rounding up. With cellWidth 60, a width of
					// 120 gives 119/60+1 = 2 cells (120 px), while 130 gives 129/60+1 = 3 cells
					// (180 px).
					int recWidth = (int) textPaint.measureText(hints[i]) - 1;
                    int recCount = recWidth / cellWidth + 1;
                    if (recCount * cellWidth > cellMaxWidth) {
                    	cellMaxWidth = recCount * cellWidth;
                    }
				}

				if (style.getIconImage() != null) {
					balloonHeight = bodyHeight;
				} else {
					balloonHeight = bodyHeight + extraHeight;
				}
				// Example: padding 29, three hints with cellMaxWidth 60 and gap 0 give 29*2 + 180
				// + 0 = 238.
				balloonWidth = horizontalPadding * 2 + cellMaxWidth * hints.length + cellGap * (hints.length - 1);

				if (anchorView != null && touchPoint != null) {
					int width = anchorView.getWidth();
					int keyWidth = keyRect != null ? (int) keyRect.width : 0;
					if (width - touchPoint.x - keyWidth < slideThreshold * 4) {
						hintData.longPressData.selectedIndex = hintData.longPressData.selectedIndex;
					}
				}

			} else {
				balloonWidth = 0;
			}

			int sdkInt  = Build.VERSION.SDK_INT;
			// If the short-press balloon is already up, only its content changes; otherwise the
			// popup is opened at the key.
			if (isShowing()) {
				balloonView.invalidate();
			} else {
				show();
			}
			int current = Build.VERSION.SDK_INT;
			// The accessibility announcement is made only on API 14 and above, and only when the
			// row really opened.
			if (current >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && longPressActive) {
				this.skinManager.getAccessibilityHelper().speak(context.getString(R.string.default_balloon));
			}
		}

	}

	/**
	 * Must be called before showAt for the same key; it records the key rectangle, the anchor view
	 * and that view's window position. In landscape mode (as decided by KeyboardUtils from the
	 * flags), when alternative texts exist, it overwrites both case lists in the passed data
	 * object. It also overwrites the up-swipe text and value with the alternative at the current
	 * index, so the change persists in that object.
	 */
	public void setKeyData(BalloonHintUtils.BalloonHintData data, FloatRect keyRect, View anchorView, int flags, int keyFlags) {
		this.keyRect = keyRect;
		this.anchorView = anchorView;
		this.hintData = data;
		this.pressMode = flags;
		this.keyFlags = keyFlags;
		this.anchorView.getLocationInWindow(windowLocation);
		if(KeyboardUtils.isLandscapeMode(this.pressMode, this.keyFlags) && data.longPressData.altTexts != null){
			data.longPressData.lowerTexts = data.longPressData.altTexts;
			data.longPressData.lowerValues = data.longPressData.altValues;
			data.longPressData.upperTexts = data.longPressData.altTexts;
			data.longPressData.upperValues = data.longPressData.altValues;
			if(!TextUtils.isEmpty(data.shortPressData.upText)) {
				data.shortPressData.upText = data.longPressData.altTexts[data.longPressData.selectedIndex];
				data.shortPressData.upValue = data.longPressData.altValues[data.longPressData.selectedIndex];
			}
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Mode 1 keeps the balloon and the pending long press through this call.
	 */
	public void dismissIfAllowed() {
		if (mode != 1) {
			hidePopup();
			longPressTimer.cancel();
			longPressActive = false;
		}
	}

	/**
	 * Starts a new press. It resets the current text to the centre variant, the direction to
	 * circle and the swipe anchor. It hides the popup unless the previous press was under 200 ms
	 * ago, then hides it again unless the mode is 1. The long-press timer starts only when the
	 * caller allows it and long-press data exists. The short-press balloon opens at once only when
	 * needShow is set; otherwise handleSwipe opens it later.
	 */
	public void showAt(Point anchorPoint, boolean hasLongPress, boolean needShow, IQSCtrl ctrl) {
		this.isInstant = needShow;
		moveAnchor = null;
		if (this.hintData != null && this.hintData.shortPressData != null) {
			this.hintData.shortPressData.currentText = this.hintData.shortPressData.centerText;
			this.hintData.shortPressData.currentValue = this.hintData.shortPressData.centerValue;
		}
		pointDirection = PointDirection.circle;
		hideIfStale();
		if(tapTimer != null) {
			longPressActive = false;
			tapTimer.cancel();
		}
		if (this.hintData != null) {
			dismissIfAllowed();
			if (hasLongPress && this.hintData.longPressData != null) {
				longPressTimer.start();
			}
			// Both points start at the press position; touchPoint later follows the finger, while
			// anchorPoint stays as the reference for long-press selection.
			this.anchorPoint = anchorPoint;
			touchPoint = anchorPoint;
			this.ctrl = ctrl;

			if (this.hintData.shortPressData != null) {
				shortPressEnabled = true;
				// When no current text is set, the up-swipe text decides whether a short-press
				// balloon is sized at all.
				String text = this.hintData.shortPressData.currentText != null
						? this.hintData.shortPressData.currentText
						: this.hintData.shortPressData.upText;
				if (text != null) {
					if (text instanceof String) {
						if((keyFlags & 2) != 0) {
							balloonWidth = shortWidthA;
						} else {
							balloonWidth = shortWidthB;
						}

					}
					longPressActive = false;
					if (isInstant) {
						if (style.getIconImage() != null) {
							balloonHeight = bodyHeight;
						} else {
							balloonHeight = bodyHeight + extraHeight;
						}
						show();
					}
				}
			}
		}
	}

	/**
	 * With the long-press row open, the finger's x picks a cell. Otherwise the move is passed to
	 * handleSwipe as a swipe on the short-press balloon.
	 */
	public void onTouchMove(Point pos) {
		if (hintData == null) {return;}
		if (touchPoint == null) {return;}
		if (longPressActive) {
			if(hintData.longPressData == null || hintData.longPressData.lowerTexts == null) {return;}
			// At the last cell while moving right, or at the first cell while moving left, the
			// selection cannot change, so the move is ignored. Both tests are measured from
			// touchPoint, not from the previous event.
			if (hintData.longPressData.selectedIndex == (hintData.longPressData.lowerTexts.length - 1) && (pos.x - touchPoint.x) >= 0) {
				return;
			} else if (hintData.longPressData.selectedIndex == 0 && (pos.x - touchPoint.x) <= 0) {
				return;
			}

			// The reference x is the press position, or the key centre taken from ctrl's bounds
			// when no press point is stored; ctrl must be set in that case.
			float deltaX = 0;
			if (this.anchorPoint == null) {
				deltaX = (ctrl.getBounds().x + ctrl.getBounds().width / 2.0f);
			} else {
				deltaX = anchorPoint.x;
			}

			// In portrait, segments are 1.5 key widths wide (stepFactor) and the three-cell split
			// uses full key widths. In landscape, the three-cell split uses 0.75 key widths.
			float presFactor = 0.75F;
			float stepFactor =1;
			// 获取横竖屏状态
			boolean isPortrait = skinManager.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			if (isPortrait) {
				stepFactor = 1.5F;
				presFactor = 1;
			}

			// When keyboard mode bit 0 is set, indices follow fixed thresholds. For example, with
			// key width 100, portrait, six texts and deltaX 500: index 5 lies beyond 600 (the
			// divisor is 6), index 4 beyond 590, index 3 beyond 560, index 2 beyond 530 (divisor 5
			// for these), index 1 beyond 500, and index 0 is anything else.
			if (skinManager.getThemeLoader().getCurrentPanel() != null && (skinManager.getThemeLoader().getCurrentPanel().getKeyboardMode() & 1) != 0) {
				// 分段处理
				if (pos.x > (deltaX + stepFactor * 4 * ctrl.getBounds().width / (hintData.longPressData.lowerTexts.length))) {
					hintData.longPressData.selectedIndex = hintData.longPressData.lowerTexts.length - 1;
				} else if (pos.x > (deltaX + stepFactor * 3 * ctrl.getBounds().width / (hintData.longPressData.lowerTexts.length - 1))) {
					hintData.longPressData.selectedIndex = 4;
				} else if (pos.x > (deltaX + stepFactor * 2 * ctrl.getBounds().width / (hintData.longPressData.lowerTexts.length - 1))) {
					hintData.longPressData.selectedIndex = 3;
				} else if (pos.x > (deltaX + stepFactor * 1 * ctrl.getBounds().width / (hintData.longPressData.lowerTexts.length - 1))) {
					hintData.longPressData.selectedIndex = 2;
				} else if (pos.x > deltaX) {
					hintData.longPressData.selectedIndex = 1;
				} else {
					hintData.longPressData.selectedIndex = 0;
				}

			} else {
				// 均分处理
				if (hintData.longPressData.lowerTexts.length % 2 == 0) {
					if (pos.x > deltaX) {
						hintData.longPressData.selectedIndex = 1;
					} else {
						hintData.longPressData.selectedIndex = 0;
					}
				} else {
					// Near the left edge, cells are counted from the key's left edge. With width
					// 100 and presFactor 0.75, x up to left+75 gives 0, up to left+150 gives 1,
					// and beyond that gives 2.
					if ((ctrl.getBounds().x - ctrl.getBounds().width) < 0.0f) {
						if(pos.x <= (ctrl.getBounds().x + ctrl.getBounds().width * presFactor)) {
							hintData.longPressData.selectedIndex = 0;
						} else if (pos.x <= (ctrl.getBounds().x + ctrl.getBounds().width * presFactor * 2.0f)){
							hintData.longPressData.selectedIndex = 1;
						} else {
							hintData.longPressData.selectedIndex = 2;
						}
					} else if ((ctrl.getBounds().x + ctrl.getBounds().width * 2.0f) > this.skinManager.getAnimator().getKeyboardView().getWidth()) {
						if(pos.x >= ctrl.getBounds().x) {
							hintData.longPressData.selectedIndex = 2;
						} else if (pos.x >= (ctrl.getBounds().x - ctrl.getBounds().width * presFactor)){
							hintData.longPressData.selectedIndex = 1;
						} else {
							hintData.longPressData.selectedIndex = 0;
						}
					} else {
						// In the middle, with width 100 and presFactor 0.75, the finger must be
						// more than 75 px from the reference x to select the outer cells.
						if (pos.x > (deltaX + ctrl.getBounds().width * presFactor)) {
							hintData.longPressData.selectedIndex = 2;
						} else if (pos.x < (deltaX - ctrl.getBounds().width * presFactor)) {
							hintData.longPressData.selectedIndex = 0;
						} else {
							hintData.longPressData.selectedIndex = 1;
						}
					}
				}
			}

			// touchPoint follows the finger only after a move of at least slideThreshold, which
			// feeds the end-of-row checks above.
			if ((pos.x - touchPoint.x) >= slideThreshold) {
				touchPoint = pos;
			} else if ((pos.x - touchPoint.x) <= 0.0f - slideThreshold) {
				touchPoint = pos;
			}
			needsRedraw = true;
			balloonView.invalidate();
		} else {
			if (hintData.shortPressData != null) {
				shortPressEnabled = true;

				handleSwipe(pos);
			}
			needsRedraw = true;
		}
	}
	/**
	 * Offsets are measured from the press point. A move longer than a quarter of the key height
	 * cancels the long press; for example, key height 80 gives a limit of 20, and a move of (15,
	 * 15) has a squared distance of 450 > 400.
	 */
	private void handleSwipe(Point pos) {
		long xOffset = (pos.x - touchPoint.x);
		long yOffset = (pos.y - touchPoint.y);
		long distanceSquare = xOffset * xOffset + yOffset * yOffset;

		if (distanceSquare > (keyRect.height / 4.0f * (keyRect.height / 4.0f))) {

			longPressTimer.cancel();
		}

		// An upward swipe lies within 60 degrees of vertical (sqrt(3)*|dy| > |dx|) and ends more
		// than a quarter key height above the key. It shows the up text, or hides the popup when
		// the key has none.
		if (yOffset < 0 && Math.sqrt(3) * Math.abs(yOffset) > Math.abs(xOffset)
				&& pos.y < keyRect.y - 1.0f * keyRect.height / 4) {
			longPressTimer.cancel();
			if (hintData.shortPressData.upText != null) {
				showPopup(pos);
				hintData.shortPressData.currentText = hintData.shortPressData.upText;
				hintData.shortPressData.currentValue = hintData.shortPressData.upValue;
			} else {
				hidePopup();
			}
			pointDirection = PointDirection.up;
		} else if (pos.x > (keyRect.x - 1.f * keyRect.width / 4)
				&& pos.x <= (keyRect.x + 5.f * keyRect.width / 4) && pos.y >= (keyRect.y - 1.f * keyRect.height / 4)
				&& pos.y <= (keyRect.y + 5.f * keyRect.height / 4)) {
			pointDirection = PointDirection.circle;

			hintData.shortPressData.currentText = hintData.shortPressData.centerText;
			hintData.shortPressData.currentValue = hintData.shortPressData.centerValue;

			if(isInstant) {
				showPopup(pos);
			} else {
				hidePopup();
			}
		} else if (yOffset > 0 && Math.sqrt(3) * Math.abs(yOffset) > Math.abs(xOffset)) {
			pointDirection = PointDirection.down;
			if (pos.y > (keyRect.y + 5.f * keyRect.getHeight() / 4)) {
				longPressTimer.cancel();
				shortPressEnabled = false;
				if (hintData.shortPressData.downText != null) {
					hintData.shortPressData.currentText = hintData.shortPressData.downText;
					hintData.shortPressData.currentValue = hintData.shortPressData.downValue;
					showPopup(pos);
					pointDirection = PointDirection.down;
				} else {
					hidePopup();
				}
			}
		} else if (xOffset > 0 && Math.abs(xOffset) > Math.sqrt(3) * Math.abs(yOffset)) {
			pointDirection = PointDirection.right;
			longPressTimer.cancel();
			hidePopup();
		} else if (xOffset < 0 && Math.abs(xOffset) > Math.sqrt(3) * Math.abs(yOffset)) {
			pointDirection = PointDirection.left;
			longPressTimer.cancel();
			hidePopup();
		}
		// The anchor is fixed once, at the first point that is far enough away; later moves do not
		// change it until the next showAt.
		if(distanceSquare >= SkinCtrlView.minSlideDistance && moveAnchor == null) {
			moveAnchor = pos;
		}
	}

	/**
	 * Classifies the last swipe relative to the pressed key; circle means the finger is back over
	 * the key area.
	 */
	public enum PointDirection{
		up,
		down,
		left,
		right,
		circle,
		outside
	}

	/**
	 * Reports the selection and ends the press. The listener receives the display text, the value
	 * and whether they came from the long-press row, and may receive nulls when data is missing.
	 * The popup is hidden even when no press was in progress.
	 */
	public void onTouchUp() {
		if (touchPoint != null) {
			if(longPressTimer != null) {
				longPressTimer.cancel();
			}

			String char1,char2;
			if (longPressActive) {
				if(hintData == null || hintData.longPressData == null) {
					char1 = null;
					char2 = null;
				} else {
					// Text and value come from the same index of the lists for the current case; a
					// missing list yields null for that half only.
					if (isLowerCase && hintData.longPressData.lowerTexts != null) {
						char1 = hintData.longPressData.lowerTexts[hintData.longPressData.selectedIndex];
					} else if(!isLowerCase && hintData.longPressData.upperTexts != null){
						char1 = hintData.longPressData.upperTexts[hintData.longPressData.selectedIndex];
					} else {
						char1 = null;
					}

					if (isLowerCase && hintData.longPressData.lowerValues != null) {
						char2 = hintData.longPressData.lowerValues[hintData.longPressData.selectedIndex];
					} else if(!isLowerCase && hintData.longPressData.upperValues != null) {
						char2 = hintData.longPressData.upperValues[hintData.longPressData.selectedIndex];
					} else {
						char2 = null;
					}

					// Restores the index saved when the row opened, so the data's default does not
					// move because of dragging.
					if (selectedIndex != -1) {
						hintData.longPressData.selectedIndex = selectedIndex;
					} else {
						hintData.longPressData.selectedIndex = 0;
					}
				}
				selectedIndex = -1;
			} else {
				if (hintData == null || hintData.shortPressData == null) {
					char1 = null;
					char2 = null;
				}else {
					// The short-press result is whatever handleSwipe last set: the centre, up or
					// down variant.
					char1 = hintData.shortPressData.currentText;
					char2 = hintData.shortPressData.currentValue;
				}

			}
			if (pressListener != null) {
				pressListener.onHintSelected(char1, char2, longPressActive);
			}
			touchPoint = null;
			moveAnchor = null;
			anchorPoint = null;
			longPressActive = false;
			lastTime = 0;
			ctrl = null;
		}
		hidePopup();
	}

	/**
	 * This holds the time of the last press seen by hideIfStale. onTouchUp and the tap timer reset
	 * it to 0, so the next press always counts as stale.
	 */
	private long lastTime = 0;

	/**
	 * Presses less than 200 ms apart keep the current popup up; otherwise it is hidden. Either
	 * way, the current time becomes the new reference.
	 */
	public void hideIfStale() {
		long currentTime =  System.currentTimeMillis();
		if(currentTime - lastTime >= 200) {
			hidePopup();
		}
		lastTime = currentTime;

	}

	/**
	 * On API 16 and above the popup is dismissed. Older versions keep the window and only redraw
	 * it transparent.
	 */
	public void clearHint() {
		int current = Build.VERSION.SDK_INT;
		if(current >= Build.VERSION_CODES.JELLY_BEAN){
			hidePopup();
		} else {
			needsRedraw = false;
			balloonView.invalidate();
		}
	}


	/**
	 * gradientPaint is replaced with a fresh Paint on every onDraw.
	 */
	private Paint shadowPaint = new Paint();
	private Paint gradientPaint = new Paint();

	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint;

	/**
	 * Returns the body's left x inside the full-width popup. A key whose centre is closer to the
	 * left edge than half the balloon is aligned left: to the window x when floating, to the
	 * adjust-left setting in portrait, or to 0 in landscape. A balloon that would overflow the
	 * anchor's right edge is right-aligned. Otherwise it is centred over the key; for example, key
	 * x 300, width 100, balloon 118 and window x 0 give 300 + (100-118)/2 = 291.
	 */
	private float getHintX() {
		float hintx = 0;
		int width = anchorView.getWidth();
		int ori = skinManager.getContext().getResources().getConfiguration().orientation;
		boolean isPortrait = ori == Configuration.ORIENTATION_PORTRAIT;
		if ((keyRect.x + keyRect.width / 2.0f) < (balloonWidth / 2)) {
			if (FloatingKeyboardController.isFloatingEnabled()) {
				hintx = windowLocation[0];
			}else {
				if (isPortrait) {
					hintx = SettingsManager.getInstance().getAdjustLeft();
				} else {
					hintx = 0;
				}
			}
		} else if ((keyRect.x + keyRect.width / 2.0f + balloonWidth / 2) > width) {
			if (FloatingKeyboardController.isFloatingEnabled()) {
				hintx = (windowLocation[0] + width - balloonWidth);
			}else {
				if (isPortrait) {
					hintx = width - balloonWidth + SettingsManager.getInstance().getAdjustLeft();
				} else {
					hintx = width - balloonWidth;
				}
			}
		} else {
			hintx = (windowLocation[0] + keyRect.x + (keyRect.width - balloonWidth) / 2.0f);
		}
		return hintx;
	}

	/**
	 * Always returns 0. Its only effect is to zero horizontalShift when the key is near either
	 * edge, using the same edge tests as getHintX.
	 */
	private int getOffsetX() {
		int hintx = 0;
		int width = anchorView.getWidth();
		if ((keyRect.x + keyRect.width / 2.0f - hintx) < (balloonWidth / 2)) {
			horizontalShift = 0;
		}else if ((keyRect.x + keyRect.width / 2.0f + balloonWidth / 2 + hintx) > width) {
			horizontalShift = 0;
		}
		return 0;
	}

	/**
	 * The body is a rounded rectangle plus a triangle whose tip sits extraHeight below the body at
	 * the key centre. applyScale sets both extraHeight and arrowWidth to 0, and then the triangle
	 * has no area.
	 */
	private Path buildBodyPath() {
		Path bodyPath = new Path();
		RectF rect = new RectF(getHintX() + getOffsetX(), topInset,
				getHintX() + balloonWidth + getOffsetX(), bodyHeight - topInset);
		float[] radii = new float[] { cornerRadiusX, cornerRadiusY, cornerRadiusX, cornerRadiusY, cornerRadiusX,
				cornerRadiusY, cornerRadiusX, cornerRadiusY };

		bodyPath.addRoundRect(rect, radii, Path.Direction.CCW);

		bodyPath.moveTo(arrowCenterX + getOffsetX(), bodyHeight + extraHeight - topInset);
		bodyPath.lineTo(arrowCenterX + getOffsetX() - arrowWidth / 2, bodyHeight - topInset);
		bodyPath.lineTo(arrowCenterX + getOffsetX() + arrowWidth / 2, bodyHeight - topInset);

		return bodyPath;
	}

	/**
	 * The same outline grown by lineWidth on every side. It is drawn underneath the body, so only
	 * a lineWidth-wide rim stays visible.
	 */
	private Path buildOutlinePath(int lineWidth) {
		Path outlinePath = new Path();
		RectF rect = new RectF(getHintX() + getOffsetX() - lineWidth, topInset + 0 - lineWidth,
				getHintX() + balloonWidth + getOffsetX()  + lineWidth, bodyHeight - topInset + lineWidth);
		float[] radii = new float[] { cornerRadiusX, cornerRadiusY, cornerRadiusX, cornerRadiusY, cornerRadiusX,
				cornerRadiusY, cornerRadiusX, cornerRadiusY };
		outlinePath.addRoundRect(rect, radii, Path.Direction.CCW);
		outlinePath.moveTo(arrowCenterX + getOffsetX(), bodyHeight + extraHeight - topInset + lineWidth);
		outlinePath.lineTo(arrowCenterX + getOffsetX()  - arrowWidth / 2 - lineWidth, bodyHeight - topInset + lineWidth);
		outlinePath.lineTo(arrowCenterX + getOffsetX()  + arrowWidth / 2 + lineWidth, bodyHeight - topInset + lineWidth);
		return outlinePath;
	}

	/**
	 * This shadow shape ends one pixel higher than the body and uses corner radii 1.2 times
	 * larger.
	 */
	private Path buildShadowPath() {
		Path shadowPath = new Path();
		RectF rect = new RectF(getHintX() + getOffsetX() , topInset, getHintX() + balloonWidth + getOffsetX() , bodyHeight - topInset - 1);
		float[] radii = new float[] { cornerRadiusX * 1.2f, cornerRadiusY * 1.2f, cornerRadiusX * 1.2f,
				cornerRadiusY * 1.2f, cornerRadiusX * 1.2f, cornerRadiusY * 1.2f, cornerRadiusX * 1.2f,
				cornerRadiusY * 1.2f };
		shadowPath.addRoundRect(rect, radii, Path.Direction.CCW);
		shadowPath.moveTo(arrowCenterX + getOffsetX(), bodyHeight + extraHeight - topInset - 1);
		shadowPath.lineTo(arrowCenterX + getOffsetX() - arrowWidth / 2, bodyHeight - topInset - 1);
		shadowPath.lineTo(arrowCenterX + getOffsetX() + arrowWidth / 2, bodyHeight - topInset - 1);

		return shadowPath;
	}

	/**
	 * Needs hintData, keyRect and style to be set. The long-press background looks up a skin
	 * round-rect by style.getGravity(), then its texture renderer, then its drawable, and falls
	 * back to the gradient body when any step is missing. The short-press path uses the skin
	 * bitmap for simple skins, or the same lookup with the dual-gradient fallback.
	 */
	public void onDraw(Canvas canvas) {
		if(!needsRedraw) {
			// reset also drops the shader and colour filter; the drawing branches below set them
			// again before painting.
			fillPaint.reset();
			fillPaint.setAlpha(0);
			canvas.drawRect(new RectF(0, 0, balloonWidth, balloonHeight), fillPaint);
			return;
		}
		fillPaint.setAlpha(255);
		fillPaint.setAntiAlias(true);
		shadowPaint.setAlpha(0);
		shadowPaint.setAntiAlias(true);
		shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		gradientPaint = new Paint();
		gradientPaint.setStrokeWidth(1);
		gradientPaint.setAntiAlias(true);

		applyNightFilter();

		// The arrow sits under the key centre in window coordinates, the same space getHintX uses.
		arrowCenterX =  keyRect.x + keyRect.width / 2.0f + windowLocation[0];
		DrawElement element;
		QSRoundRect box;
		ImageRenderer renderer;
		Drawable icon;
		if (longPressActive) {
			element = skinManager.getComponentRegistry().getItemList().getItem(style.getGravity());
			if (element == null) {
				// Without a skin element, the long-press row gets a gradient body only when both
				// gradient arrays have more than one entry; otherwise no background is drawn.
				if (style.getRotations().length > 1 && style.getShadowRadii().length > 1) {
						drawGradientBody(canvas);
				}
			} else {
				box = (QSRoundRect) element;
				renderer = (ImageRenderer)skinManager.getComponentRegistry().getItemList().getItem(box.getTextureId());
				if (renderer == null) {
					drawGradientBody(canvas);
				} else {
					SkinElement imageId = skinManager.getComponentRegistry().getImageManager().getImageKey(renderer.getImageId());
					icon = skinManager.getComponentRegistry().getImageManager().getDrawableByName(skinManager.getComponentRegistry().getKeyValueStore().getStringAt(imageId.getResourceId()));
					if (icon == null) {
						drawGradientBody(canvas);
					} else {
						icon.setBounds(new Rect((int) (getHintX() + getOffsetX()), 0,
								(int) (getHintX() + balloonWidth + getOffsetX() ), bodyHeight));
						icon.setColorFilter(NightModeFilter.getColorFilter());
						icon.draw(canvas);
					}
				}
			}
			// The row is drawn on top of whichever background was painted above.
			String[] hints = isLowerCase ? hintData.longPressData.lowerTexts : hintData.longPressData.upperTexts;
			drawLongPressItems(canvas, hints);
		} else {
			if (hintData.shortPressData != null && hintData.shortPressData.currentText != null) {
				if (SkinManager.isSimpleSkin) {
					drawSkinBitmapBody(canvas);
				}else {
					element = skinManager.getComponentRegistry().getItemList().getItem(style.getGravity());
					if (element == null) {
						drawDualGradientBody(canvas);
					} else {
						box = (QSRoundRect) element;
						renderer = (ImageRenderer)skinManager.getComponentRegistry().getItemList().getItem(box.getTextureId());
						if (renderer == null) {
							drawDualGradientBody(canvas);
						} else {
							SkinElement imageId = skinManager.getComponentRegistry().getImageManager().getImageKey(renderer.getImageId());
							icon = skinManager.getComponentRegistry().getImageManager().getDrawableByName(skinManager.getComponentRegistry().getKeyValueStore().getStringAt(imageId.getResourceId()));
							if (icon == null) {
								drawGradientBody(canvas);
							} else {
								icon.setBounds(new Rect((int) (getHintX() + getOffsetX()), 0 + verticalShift,
										(int) (getHintX() + balloonWidth + getOffsetX()), bodyHeight + verticalShift - 1));
								icon.setColorFilter(NightModeFilter.getColorFilter());
								icon.draw(canvas);
							}
						}
					}
				}

				drawShortPressText(canvas);
			}
		}
	}

	private void applyNightFilter() {
		fillPaint.setColorFilter(NightModeFilter.getColorFilter());
	}

	/**
	 * The bitmap is already scaled to the balloon size, so pickLeft is about getHintX. The top is
	 * moved down by the icon box height when one exists. If the file is missing, the dual gradient
	 * is used instead.
	 */
	private void drawSkinBitmapBody(Canvas canvas) {
		Bitmap image = loadSkinBitmap();
		if (image == null) {
			drawDualGradientBody(canvas);
			return;
		}
		BoxState box = style.getIconImage();
		float pickTop = 0;
		if (box != null) {
			pickTop = box.getHeight() + (balloonHeight - image.getHeight()) / 2;
		}
		float pickLeft = (balloonWidth - image.getWidth()) / 2 + getHintX();
		Paint paint = new Paint();
		paint.setColorFilter(NightModeFilter.getColorFilter());
		canvas.drawBitmap(image, pickLeft,pickTop,paint);
	}

	/**
	 * Builds the path from the app data directory, the skin folder resource and the style title.
	 * The file is decoded on every call and scaled with filtering to balloonWidth × balloonHeight;
	 * for example, a 236×276 image becomes 118×138 at a scale of 0.5 on both axes.
	 */
	private Bitmap loadSkinBitmap() {
		String title = style.getTitle();
		if (title == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(FileUtils.getAppDataDir(context)).append(context.getString(R.string.skin_file_folder)).append(File.separator).append(title);
		Bitmap bmp = BitmapFactory.decodeFile(builder.toString());
		if (bmp == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		float scalerY = (float)balloonHeight/bmp.getHeight();
		matrix.postScale((float)balloonWidth / bmp.getWidth(), scalerY);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * A single hint is centred in the body. Several hints are laid out as cells at
	 * horizontalPadding + j*(cellMaxWidth + cellGap); with padding 29, cell 60 and gap 0, cell 2
	 * spans 149 to 209 before the getHintX offset. The baseline is bodyHeight/2 + textSize/2 -
	 * bodyHeight/15; for 138 and 54 that is 69 + 27 - 9 = 87, using integer division on
	 * bodyHeight.
	 */
	private void drawLongPressItems(Canvas canvas, String[] hints) {
		textPaint.setColorFilter(NightModeFilter.getColorFilter());
		if (hints != null && hints.length == 1) {
			String str1 = hints[0];
			// The style's getPaddingLeft value is used here as the text colour.
			textPaint.setColor(style.getPaddingLeft());
			setTypefaceFor(str1);
			float len1 = textPaint.measureText(str1);
			float xVal = 0 * len1 + getOffsetX() + getHintX();
			canvas.drawText(str1, (balloonWidth / 2 - len1 / 2.0f) + xVal,
					bodyHeight / 2 + textPaint.getTextSize() / 2.0f - bodyHeight / 15 + verticalShift, textPaint);
		} else if (hints != null && hints.length > 1) {
			int selectedPos = hintData.longPressData.selectedIndex;
			int len = hints.length;
			for (int j = 0; j < len; j++) {
				String str = hints[j];
				RectF rect = new RectF();
				rect.left = horizontalPadding + j * (cellMaxWidth + cellGap);
				rect.top = topPadding;
				rect.right = horizontalPadding + j * (cellMaxWidth + cellGap) + cellMaxWidth;
				rect.bottom = topPadding + cellHeight;
				textPaint.setColor(style.getPaddingLeft());
				setTypefaceFor(str);
				float recLen = textPaint.measureText(str);
				float xOff = 0 * recLen;
				if (len > 1) {
					if (selectedPos == j) {
						drawHighlightedItem(canvas, str, rect);
					} else {
						canvas.drawText(str, rect.left + (cellMaxWidth - recLen) / 2.0f + xOff + getOffsetX() + getHintX(),
								bodyHeight / 2 + textPaint.getTextSize() / 2.0f - bodyHeight / 15 + verticalShift, textPaint);
					}
				}
			}
		}
	}

	/**
	 * Draws the selected cell as a rounded rectangle filled with the getMaxLines colour, with the
	 * text on it in the getPaddingTop colour. When getPaddingTop is 0, nothing is drawn for the
	 * selected cell.
	 */
	private void drawHighlightedItem(Canvas canvas, String str, RectF rect) {
		if (style.getPaddingTop() != 0) {
			textPaint.setColor(style.getPaddingTop());
			setTypefaceFor(str);
			float charLen = textPaint.measureText(str);
			textPaint.setColor(style.getMaxLines());
			canvas.drawRoundRect(
					new RectF(rect.left + getOffsetX() + getHintX(), rect.top, rect.right + getOffsetX() + getHintX(), rect.bottom),
					arrowRadiusX, arrowRadiusY, textPaint);
			textPaint.setColor(style.getPaddingTop());
			canvas.drawText(str, rect.left + (cellMaxWidth - charLen) / 2.0f + 0 * charLen + getOffsetX() + getHintX(),
					bodyHeight / 2 + textPaint.getTextSize() / 2.0f - bodyHeight / 15 + verticalShift, textPaint);
		}
	}

	/**
	 * Painted in order: the shadow path, a vertical gradient over balloonHeight - 2*topInset built
	 * from the style's colour and position arrays, then a 20% white overlay tinted for night mode
	 * on the same path.
	 */
	private void drawGradientBody(Canvas canvas) {
		Path bodyPath = buildBodyPath();
		Path shadowPath = buildShadowPath();

		if (style.getBackgroundImage() != null) {
			BoxState state = style.getBackgroundImage();
			shadowPaint.setShadowLayer(state.getSpacing(), state.getWidth(), state.getHeight(),
					state.getCount());
		}
		canvas.drawPath(shadowPath, shadowPaint);

		LinearGradient shader = new LinearGradient(0, 0, 0, balloonHeight - topInset * 2.f, style.getRotations(),
				style.getShadowRadii(), Shader.TileMode.CLAMP);
		fillPaint.setShader(shader);
		canvas.drawPath(bodyPath, fillPaint);

		fillPaint.setShader(null);
		int color = SkinColorUtils.withAlpha(Color.WHITE, 0.2f);
		fillPaint.setColor(NightModeFilter.tintColor(color));
		canvas.drawPath(bodyPath, fillPaint);
	}

	/**
	 * In lower-case mode the text is upper-cased only after a downward swipe; in upper-case mode
	 * it is always upper-cased. The colour is the getTextSize colour unless the short press was
	 * disabled and getPaddingTop is set, in which case the default skin uses getMaxLines. The
	 * baseline is centred in bodyHeight minus the scaled inset; with no inset, 138 and 54 give 69
	 * + 27 - 9.2 = 86.8.
	 */
	private void drawShortPressText(Canvas canvas) {
		if (hintData.shortPressData != null && hintData.shortPressData.currentText != null) {
			String text = new String(hintData.shortPressData.currentText);
			if (isLowerCase) {
				if (pointDirection == PointDirection.down) {
					text = text.toUpperCase();
				} else {
					text = text.toLowerCase();
				}
			} else {
				text = text.toUpperCase();
			}

			if(shortPressEnabled && style.getTextSize() != 0) {
				textPaint.setColor(style.getTextSize());
			} else if(style.getPaddingTop() != 0){
				if(BoardSwitches.defaultSkinActive) {
					textPaint.setColor(style.getMaxLines());
				} else {
					textPaint.setColor(style.getTextSize());
				}
			}else {
				textPaint.setColor(style.getTextSize());
			}

			setTypefaceFor(text);
			float len = textPaint.measureText(text);

			float insetTop = style.getInsetTop() * density;
			float usableHeight = bodyHeight - insetTop;

			textPaint.setColorFilter(NightModeFilter.getColorFilter());
			canvas.drawText(text, (balloonWidth / 2 - len / 2.0f) + 0 * len + getOffsetX() + getHintX(),
					usableHeight / 2.0f + textPaint.getTextSize() / 2.0f - usableHeight / 15 + verticalShift + insetTop,
					textPaint);
		}
	}

	/**
	 * Draws only when both gradient arrays have more than one entry. The order is: shadow, outer
	 * rim gradient (getBgColor wide, or 2 when that is 0), then a 1 px rim of the first gradient
	 * colour that fades to zero alpha below 60%. Last comes the body fill, which covers everything
	 * but the rims.
	 */
	private void drawDualGradientBody(Canvas canvas) {
		if (style.getRotations().length > 1 && style.getShadowRadii().length > 1) {
			Path bodyPath = buildBodyPath();
			Path shadowPath = buildShadowPath();
			BoxState state;
			state = style.getIconImage();
			if(state != null) {
				shadowPaint.setShadowLayer(state.getSpacing(), state.getWidth(), state.getHeight(), state.getCount());
			}
			canvas.drawPath(shadowPath, shadowPaint);
			if(style.getBorderWidths() != null) {
				LinearGradient shader = new LinearGradient(0, 0, 0, balloonHeight, style.getBorderWidths(),
						style.getSpacings(), Shader.TileMode.CLAMP);
				gradientPaint.setShader(shader);
				if(style.getBgColor() == 0) {
					canvas.drawPath(buildOutlinePath(2), gradientPaint);
				} else {
					canvas.drawPath(buildOutlinePath(style.getBgColor()), gradientPaint);
				}
			}

			if(style.getGradientColors() != null) {
				float[] pos = new float[] { 0, 0.6f, 1 };
				int color = style.getGradientColors()[0];
				// The mask keeps the RGB value and zeroes the alpha, so the rim fades to
				// transparent in the same colour.
				int[] colors = new int[] { color, color, color&0x00ffffff };
				LinearGradient shader = new LinearGradient(0, 0, 0, balloonHeight, colors,
						pos, Shader.TileMode.CLAMP);
				gradientPaint.setShader(shader);
				canvas.drawPath(buildOutlinePath(1), gradientPaint);
			}

			LinearGradient shader = new LinearGradient(0, 0, 0, balloonHeight, style.getRotations(),
					style.getShadowRadii(), Shader.TileMode.CLAMP);
			fillPaint.setShader(shader);
			canvas.drawPath(bodyPath, fillPaint);

		}
	}

	/**
	 * Opens the popup at the key's top-left corner; it does nothing until setKeyData has supplied
	 * an anchor view.
	 */
	public void show() {
		if (anchorView != null) {
			showPopup(new Point((int) keyRect.x, (int) keyRect.y));
		}
	}

	/**
	 * Places the full-width window at x 0, with y set so the balloon bottom sits verticalOffset
	 * below the key top. After the swipe anchor is set, up and down swipes lift it by (keyRect.y -
	 * p.y) + keyRect.height, clamped at 0; for example, key y 200, height 80 and finger y 150 give
	 * a lift of 130. A popup that is already showing, or whose anchor window is gone, is updated
	 * instead of shown again.
	 */
	private void showPopup(Point p) {
		if (popupWindow != null && balloonView != null && anchorView != null) {
			needsRedraw = true;
			balloonView.setBalloonHint(this);
			int offsetX = windowLocation[0];
			float offsetY = keyRect.x;
			float v = keyRect.width;
			int hintX = (int) getBodyWidth();
			int shouldPop = 0;
			if(moveAnchor != null) {
				if (pointDirection == PointDirection.up) {
					shouldPop = (int) ((int)(keyRect.y - p.y) + 1.0 * keyRect.height);
				}else if(pointDirection == PointDirection.down) {
					shouldPop = (int) ((int)(keyRect.y - p.y) + 1.0 * keyRect.height);
				}
			}
			if(shouldPop < 0) {
				shouldPop = 0;
			}
			// With keyboard mode bit 1 clear, the balloon overlaps the key by 7 scaled pixels;
			// with it set, by 3.
			if((skinManager.getThemeLoader().getCurrentPanel().getKeyboardMode() & 2) == 0) {
				verticalOffset = scale * 7;
			} else {
				verticalOffset = scale * 3;
			}
			int initY = (int) (windowLocation[1] + keyRect.y - balloonHeight + verticalOffset) - shouldPop;
			if(popupWindow.isShowing() || anchorView.getWindowToken() == null || !anchorView.getWindowToken().isBinderAlive()) {
				popupWindow.update(0, initY,  popupWidth, getBodyTotalHeight());
			}else {
				popupWindow.setWidth(popupWidth);
				popupWindow.setHeight(getBodyTotalHeight());
				WindowUtil.showPopupSafely(popupWindow, anchorView, Gravity.RIGHT | Gravity.TOP, 0, initY);
			}
		}

	}

	/**
	 * Undoes the temporary handwriting state set in showLongPress, and only when a popup is
	 * actually being dismissed.
	 */
	public void hidePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			if (SettingsManager.getInstance().isKeyboardHandwriting()) {
				HandwriteTouchView touchView = skinManager.getAnimator().getHandwriteView();
				if(touchView != null && touchView.getVisibility() == View.VISIBLE) {
					touchView.setTempState(false);
				}
			}
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}

		return false;
	}

	public int getBodyWidth() {
		return balloonWidth;
	}

	/**
	 * The window height leaves verticalShift of room both above and below the balloon.
	 */
	public int getBodyTotalHeight() {
		return balloonHeight + verticalShift * 2;
	}

	public boolean isLongPressActive() {
		return longPressActive;
	}

	/**
	 * Besides clearing the balloon, it stops a pending long press so the row cannot open
	 * afterwards.
	 */
	public void cancelHint() {
		clearHint();
		if(longPressTimer != null) {
			longPressTimer.cancel();
		}
		longPressActive = false;
	}

	/**
	 * Multiplies every reference size by the scale factors and truncates to int; for example,
	 * scaleX 0.5 gives horizontalPadding 14. style must already be set, because its icon image is
	 * read without a check. Unlike setStyle, the icon spacing and height are scaled by scaleY
	 * here. In landscape the popup width is refreshed and the view is laid out again.
	 */
	public void applyScale(float scaleX, float scaleY) {
		density  = scaleY;
		this.horizontalPadding = (int) (29 * scaleX);
		this.topPadding = (int) (31 * scaleY);
		this.cellGap =  (int) (0 * scaleX);
		this.textSize = (int) (54 * scaleX);
		this.shadowOffset = (int) (9 * scaleX);
		this.cellHeight = (int) (76 * scaleY);
		this.cellWidth = (int) (60 * scaleX);
		this.bodyHeight = (int) (138 * scaleY);
		this.extraHeight =  (int) (0 * scaleY);
		this.arrowWidth = (int) (0 * scaleX);
		this.shortWidthA = (int) (118 * scaleX);
		this.shortWidthB = (int) (118 * scaleX);
		this.topInset = 12 * scaleY;
		if(style != null && style.getSize() != null) {
			PixelPoint point = style.getSize();
			// When the style defines a size, it sets the body corner radii; otherwise they default
			// to 6 reference pixels.
			this.cornerRadiusX = (float) (point.x * scaleX);
			this.cornerRadiusY = (float) (point.y * scaleY);
		} else {
			this.cornerRadiusX = (float) (6 * scaleX);
			this.cornerRadiusY = (float) (6 * scaleY);
		}
		this.arrowRadiusX = (float) (6 * scaleX);
		this.arrowRadiusY = (float) (6 * scaleY);
		textPaint.setTextSize(textSize);

		if(style.getIconImage() != null ) {
			balloonHeight = (int) (bodyHeight + extraHeight + (style.getIconImage().getSpacing() + style.getIconImage().getHeight())*scaleY);
		}else {
			balloonHeight = bodyHeight + extraHeight;
		}

		int ori = skinManager.getContext().getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			this.popupWidth =  skinManager.getInputController().getDisplayWidth();
			balloonView.requestLayout();
		}
		scale = scaleY;
	}

	public PointDirection getPointDirection() {
		return pointDirection;
	}

	/**
	 * canShowLongPress can stop the long-press row from opening. onHintSelected receives the
	 * display text, the value and whether the long-press row produced them; either text or value
	 * may be null.
	 */
	public interface PressListener {
		boolean canShowLongPress();

		void onHintSelected(Object obj1, Object obj2, boolean isLongPress);
	}

}
