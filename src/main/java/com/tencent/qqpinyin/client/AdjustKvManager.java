/*
 * Lets the user resize and move the soft keyboard through a full-screen overlay, and stores the
 * result as a width ratio, a skin size and left/right padding in ConfigSetting. adjust() sets the
 * size limits and opens a PopupWindow that holds AdjustView. On ACTION_DOWN its touch handler
 * picks a handle, on ACTION_MOVE it reshapes kvRect through kvViewDraw or shifts it through
 * kvViewMove, and on ACTION_UP it calls resize(). resize() writes the settings and reruns init(),
 * which turns them into input view padding, the input manager's size and the overlay position. The
 * view and the manager share kvRect, left, right, maxLine and mPointDirection.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PathEffect;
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
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.client.FloatingKeyboardController.SnapEdge;
import com.tencent.qqpinyin.client.balloon.BalloonHintStyle;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.toolboard.ToolboardConst;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.ToastManager;

public class AdjustKvManager {
	/**
	 * Set by resize() so the next init() also pushes the new keyboard size into the input manager;
	 * init() clears it again.
	 */
	private boolean isNeedAdjust = false;
	/**
	 * Set by resize() so the next init() also moves or re-shows the popup to match the new
	 * keyboard height; init() clears it once it has done so.
	 */
	private boolean isResize = false;
	private Rect winRect = new Rect();
	Typeface mTypeface;
	float screenWidth;
	float screenHeight;
	/**
	 * Target keyboard width: the visible frame width times the stored width ratio, recomputed on
	 * every init().
	 */
	private float kvWidth;
	float kvPreWidth;
	/**
	 * Target keyboard height: the standard portrait height times the scale picked by the stored
	 * skin size.
	 */
	private float kvHeight;
	float kvPreHeight;
	private float maxHeight;
	private float minHeight;
	private float maxWidth;
	private float minWidth;
	/**
	 * Left and right padding of the input view in pixels; kvRect's horizontal edges are derived
	 * from them in setKvRect().
	 */
	int left;
	int right;
	float heightBitmap;
	float widthIconBitmap;
	float widthIconCornerBitmap;
	float heightIconBitmap;
	float cornerRadius;
	// Edge limit flags: 0x0001 left, 0x0010 right, 0x0100 top.
	int maxLine = 0;
	/**
	 * Handle the current gesture grabbed on ACTION_DOWN; outside means the whole keyboard is
	 * dragged instead of resized.
	 */
	SnapEdge mPointDirection = SnapEdge.outside;
	private static final float RESTORE_DEFAULT_BTN_WIDTH_RATE = 1.0F / 3.0F;

	/**
	 * True once the finger has moved at least 5 pixels from the down point in the current gesture,
	 * so a still touch on the overlay can still close it.
	 */
	boolean kvViewMove = false;
	int defaultColor = 0xfff4f4f4;
	int holdColor = 0xff63d4f6;
	int limitColor = 0xffef4343;
	/**
	 * Ratios for the limits computed in adjust(): width against the screen width, height against
	 * the standard keyboard height.
	 */
	private float maxWidthScale = 1.0F;
	private float minWidthScale = 0.6F;
	private float maxHeightScale = 1.2F;
	private float minHeightScale = 0.8F;
	/**
	 * Minimum movement in base units; kvViewMove scales it by the smaller absolute factor before
	 * comparing.
	 */
	private int MIN_GESTURE_RANGE = (int) (6);
	/**
	 * Multipliers that enlarge the touch area around each handle beyond the handle's drawn size.
	 */
	private float widthScale = 1.5F;
	private float heightScale = 1.5F;
	/**
	 * Static, so hideWindow() and isWindowShow() see the last popup opened by any instance.
	 */
	private static PopupWindow mPopupWindow;
	private QSInputMgr mInputMgr;
	private AdjustView mAdjustView;
	IQSParam mParams;
	InputMethodService mContext;
	/**
	 * Keyboard bounds in overlay coordinates, edited live while dragging and drawn by AdjustView.
	 */
	RectF kvRect = new RectF();

	public AdjustKvManager(IQSParam param, QSInputMgr inputMgr) {
		mParams = param;
		mContext = mParams.getPlatform().getService();
		mInputMgr = inputMgr;
	}

	/**
	 * Full-screen backdrop placed behind the padded input view, so the area freed by shrinking the
	 * keyboard is filled. For skins that are neither night nor default, the fill is the first
	 * short-press foreground color of the balloon hint style when it has one, otherwise the
	 * fallback color, and then a black layer at alpha 0x7f (about half) darkens it.
	 */
	public Drawable mBackGroundDrawable = new Drawable() {
		@Override
		public void draw(Canvas canvas) {
			if (ToolboardConst.isNightSkin()) {
				Paint paint = new Paint();
				paint.setColor(0xff69707b);
				canvas.drawRect(new Rect(0, 0, mParams.getPlatform().getScreenWidth(), mParams.getPlatform()
						.getScreenHeight()), paint);
			} else if (ToolboardConst.isDefaultSkin()) {
				Paint paint = new Paint();
				paint.setColor(0xff8294a5);
				canvas.drawRect(new Rect(0, 0, mParams.getPlatform().getScreenWidth(), mParams.getPlatform()
						.getScreenHeight()), paint);
			} else {
				int mFGColor = 0xff8294a5;
				BalloonHintStyle style = mParams
						.getBalloonHintManager().getBalloonHintStyle();
				if (style != null && style.getShortPressFGColor() != null
						&& style.getShortPressFGColor().length > 0) {
					mFGColor = style.getShortPressFGColor()[0];
				}
				Paint paint = new Paint();
				paint.setColor(mFGColor);
				canvas.drawRect(new Rect(0, 0, mParams.getPlatform().getScreenWidth(), mParams.getPlatform()
						.getScreenHeight()), paint);
				paint.setColor(0x7f000000);
				canvas.drawRect(new Rect(0, 0, mParams.getPlatform().getScreenWidth(), mParams.getPlatform()
						.getScreenHeight()), paint);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.UNKNOWN;
		}
	};

	/**
	 * Places the restore-defaults button from kvRect: it is 2/9 of the keyboard width wide,
	 * centered horizontally, and starts 8% of the height below the middle. With a 1080x600
	 * keyboard at 0,0 the button spans x 420..660 and y 348..432, since the height is 0.7/5 = 14%
	 * of 600. A new RectF is returned on every call, so callers may change it.
	 */
	final RectF getDefaultRect() {
		RectF rect = kvRect;
		RectF defaultRect = new RectF();
		defaultRect.left = rect.left + rect.width() / 2 - RESTORE_DEFAULT_BTN_WIDTH_RATE * rect.width() * 1 / 3;
		defaultRect.right = defaultRect.left + RESTORE_DEFAULT_BTN_WIDTH_RATE * rect.width() * 2 / 3;
		defaultRect.top = rect.top + rect.height() / 2 + rect.height() * 0.08F;
		defaultRect.bottom = defaultRect.top + rect.height() * 0.7F / 5;
		return defaultRect;
	}

	/**
	 * Maps a height ratio to the 1..9 skin size that init() reads back through brevityHeight[size
	 * - 1]. Each step covers 0.05, and any ratio falls onto the upper end of its band. For
	 * example, 1.03 gives 4, which init() turns into 1.05; 0.97 gives 5, which becomes 1.0. Ratios
	 * at or below 0.8 clamp to 9 and those above 1.15 to 1.
	 */
	private int gethResize(float heightResize) {
		int hRes = 0;
		if (heightResize <= 0.8F) {
			hRes = 9;
		}

		else if (heightResize > 0.8F && heightResize <= 0.85F) {
			hRes = 8;
		}

		else if (heightResize > 0.8F && heightResize <= 0.85F) {
			hRes = 8;
		}

		else if (heightResize > 0.85F && heightResize <= 0.9F) {
			hRes = 7;
		}

		else if (heightResize > 0.9F && heightResize <= 0.95F) {
			hRes = 6;
		}

		else if (heightResize > 0.95F && heightResize <= 1.0F) {
			hRes = 5;
		}

		else if (heightResize > 1.0F && heightResize <= 1.05F) {
			hRes = 4;
		}

		else if (heightResize > 1.05F && heightResize <= 1.1F) {
			hRes = 3;
		}

		else if (heightResize > 1.1F && heightResize <= 1.15F) {
			hRes = 2;
		}

		else if (heightResize > 1.15F && heightResize <= 1.2F) {
			hRes = 1;
		}

		else if (heightResize > 1.2F) {
			hRes = 1;
		}

		return hRes;
	}

	/**
	 * Does nothing when no popup was created or it is already hidden. Dismissing fires the
	 * listener set in openResizeWindow, which saves the padding.
	 */
	public static void hideWindow() {
		if (mPopupWindow == null || !mPopupWindow.isShowing())
			return;
		mPopupWindow.dismiss();
	}

	/**
	 * Hit test for the restore button, using view-relative coordinates. The area is widened
	 * downward by two thirds of the button height so a touch a little below the button still
	 * counts.
	 */
	final boolean isButtonInside(MotionEvent e) {
		RectF defaultRect = getDefaultRect();
		defaultRect.top = defaultRect.top - 0;
		defaultRect.bottom = defaultRect.bottom + defaultRect.height() * 2 / 3;
		if (defaultRect.contains((int) e.getX(), (int) e.getY())) {
			return true;
		}
		return false;
	}

	/**
	 * True only for a short, nearly still touch whose end point lies outside kvRect; the overlay
	 * uses it to close on taps beside the keyboard.
	 */
	final boolean isTapOutside(MotionEvent e1, MotionEvent e2) {
		if (isConsideredSingleTap(e1, e2)) {
			if (!kvRect.contains((int) e2.getRawX(), (int) e2.getRawY())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Each handle test builds its touch area around kvRect, scaled by heightBitmap times
	 * widthScale/heightScale, and tests raw screen coordinates. This one is a box centered on the
	 * middle of the left edge, reaching heightBitmap*1.5 to each side and up and down.
	 */
	final boolean isTapResizeIconLeft(MotionEvent event) {
		RectF rect = kvRect;

		RectF leftRect = new RectF();
		leftRect.left = rect.left - heightBitmap * widthScale + 0;
		leftRect.top = rect.top + rect.height() / 2 - heightBitmap * heightScale + 0;
		leftRect.right = rect.left + heightBitmap * widthScale + 0;
		leftRect.bottom = rect.top + rect.height() / 2 + heightBitmap * heightScale + 0;
		if (leftRect.contains((int) event.getRawX(), (int) event.getRawY())) {
			return true;
		}

		return false;
	}

	/**
	 * Corner area from just outside the top-left corner to one third of the keyboard's width and
	 * height. onTouchEvent tests it after the left, right and top areas, so where they overlap the
	 * edge handle wins.
	 */
	final boolean isTapResizeIconLeftTop(MotionEvent event) {
		RectF rect = kvRect;
		RectF leftRect = new RectF();
		leftRect.left = rect.left - heightBitmap * widthScale + 0;
		leftRect.top = rect.top - heightBitmap * heightScale + 0;
		leftRect.right = rect.left + rect.width() / 3 + 0;
		leftRect.bottom = rect.top + rect.height() / 3 + 0;

		if (leftRect.contains((int) event.getRawX(), (int) event.getRawY())) {
			return true;
		}

		return false;
	}

	/**
	 * Mirror of the left area, centered on the middle of the right edge.
	 */
	final boolean isTapResizeIconRight(MotionEvent event) {
		RectF rect = kvRect;
		RectF rightRect = new RectF();
		rightRect.left = rect.right - heightBitmap * widthScale + 0;
		rightRect.top = rect.top + rect.height() / 2 - heightBitmap * heightScale + 0;
		rightRect.right = rect.right + heightBitmap * widthScale + 0;
		rightRect.bottom = rect.top + rect.height() / 2 + heightBitmap * heightScale + 0;
		if (rightRect.contains((int) event.getRawX(), (int) event.getRawY())) {
			return true;
		}

		return false;
	}

	/**
	 * Top-right counterpart of the left-top area, reaching inward one third of the width and
	 * height. Its outward reach to the right uses heightScale.
	 */
	final boolean isTapResizeIconRightTop(MotionEvent event) {
		RectF rect = kvRect;
		RectF rightRect = new RectF();
		rightRect.left = rect.right - rect.width() / 3 + 0;
		rightRect.top = rect.top - heightBitmap * heightScale + 0;
		rightRect.right = rect.right + heightBitmap * heightScale + 0;
		rightRect.bottom = rect.top + rect.height() / 3 + 0;
		if (rightRect.contains((int) event.getRawX(), (int) event.getRawY())) {
			return true;
		}

		return false;
	}

	/**
	 * Area centered horizontally on the top edge, reaching one third of the height into the
	 * keyboard.
	 */
	final boolean isTapResizeIconTop(MotionEvent event) {
		RectF rect = kvRect;
		RectF topRect = new RectF();
		topRect.left = rect.left + rect.width() / 2 - heightBitmap * widthScale + 0;
		topRect.top = rect.top - heightBitmap * heightScale + 0;
		topRect.right = rect.left + rect.width() / 2 + heightBitmap * widthScale + 0;
		topRect.bottom = rect.top + rect.height() / 3 + 0;
		if (topRect.contains((int) event.getRawX(), (int) event.getRawY())) {
			return true;
		}

		return false;
	}

	/**
	 * Applies one move step to kvRect for the grabbed handle. Edges move freely and only the two
	 * corners keep the aspect ratio. In the corner cases dx is first clamped to the screen and
	 * width limits, then turned into a proportional height change and clamped again against the
	 * height limits. Finally the width is applied and the top is set so that height = width *
	 * kvHeight / kvWidth.
	 */
	final void kvViewDraw(float dx, float dy) {
		switch (mPointDirection) {
		case top:
			kvViewDrawTop(dy);
			break;
		case left:
			kvViewDrawLeft(dx);
			break;
		case right:
			kvViewDrawRight(dx);
			break;
		// Positive delta moves the left edge right and shrinks the keyboard. Example: kvWidth
		// 1080, kvHeight 600, rect 1080x600, dx 54 gives deltaHeight 30. kvViewDrawLeft(54) leaves
		// width 1026, and the top moves by 600 - 1026*600/1080 = 30, giving height 570.
		case leftop:
			float delta = 0.0f;
			if (kvRect.left + dx < 0) {
				delta = -kvRect.left + 0;
			} else {
				delta = dx + 0;
			}

			// The width may not go above the screen width or below minWidth; these clamps rewrite
			// delta so the resulting width hits the limit exactly.
			if (kvRect.width() - delta >= screenWidth) {
				delta = kvRect.width() - screenWidth + 0;
			}

			if (kvRect.width() - delta <= minWidth) {
				delta = kvRect.width() - minWidth + 0;
			}

			if (delta != 0) {
				float deltaHeight = kvHeight * delta / kvWidth + 0;
				if (kvRect.height() - deltaHeight >= maxHeight) {
					deltaHeight = kvRect.height() - maxHeight + 0;
					delta = kvWidth * deltaHeight / kvHeight + 0;
				}

				if (kvRect.height() - deltaHeight <= minHeight) {
					delta = (kvRect.height() - minHeight) * kvWidth / kvHeight + 0;
				}
				kvViewDrawLeft(delta);
				kvViewDrawTop(kvRect.height() - kvRect.width() * kvHeight / kvWidth);
			}

			break;
		// Positive dwi moves the right edge right and grows the keyboard. The right edge is first
		// clamped to the screen width, then to minWidth, and then to the height limits through the
		// proportional dhe.
		case rightop:
			float dwi = 0.0f;
			if (kvRect.right + dx < screenWidth) {
				dwi = dx + 0;
			} else {
				dwi = screenWidth - kvRect.right + 0;
			}
			if (kvRect.width() + dwi <= minWidth) {
				dwi = minWidth - kvRect.width() + 0;
			}

			float dhe = kvHeight * dwi / kvWidth + 0;
			if (kvRect.height() + dhe >= maxHeight) {
				dhe = maxHeight - kvRect.height() + 0;
				dwi = kvWidth * dhe / kvHeight + 0;

			}
			if (kvRect.height() + dhe <= minHeight) {
				dhe = minHeight - kvRect.height() + 0;
				dwi = kvWidth * dhe / kvHeight + 0;
			}
			kvViewDrawRight(dwi);
			kvViewDrawTop(kvRect.height() - kvRect.width() * kvHeight / kvWidth);
			break;
		default:
			break;
		}
	}

	/**
	 * Moves kvRect's left edge and the left padding by the same amount and then enforces the
	 * bounds. At each bound it sets the left-limit flag in maxLine, which makes the move handler
	 * require the finger to stay on the handle. When all bounds are met it clears only the low
	 * nibble, which leaves the right and top flags as they were.
	 */
	private void kvViewDrawLeft(float dwi) {
		kvRect.left += dwi + 0;
		left += dwi + 0;
		if (left <= 0) {
			left = 0;
		}

		if (kvRect.left <= 0) {
			kvRect.left = 0;
			maxLine |= 0x0001;
		} else if (kvRect.width() >= screenWidth) {
			kvRect.left = 0;
			kvRect.right = screenWidth;
			left = 0;
			right = 0;
			maxLine |= 0x0001;

		} else if (kvRect.width() <= minWidth) {
			kvRect.left = kvRect.right - minWidth + 0;
			left = (int) (0 + kvRect.left);
			right = (int) (0 + (screenWidth - minWidth - left));
			maxLine |= 0x0001;
		} else {
			maxLine &= ~0x000f;
		}
	}

	/**
	 * Mirror of kvViewDrawLeft: moving the right edge right by dwi lowers the right padding by the
	 * same amount. The right-limit flag is set at the screen edge, at full width or at the minimum
	 * width.
	 */
	private void kvViewDrawRight(float dwi) {
		kvRect.right += dwi + 0;
		right -= dwi + 0;
		if (right <= 0) {
			right = 0;
		}
		if (kvRect.right >= screenWidth) {
			kvRect.right = screenWidth;
			maxLine |= 0x0010;
		} else if (kvRect.width() >= screenWidth) {
			kvRect.left = 0;
			kvRect.right = screenWidth;
			left = 0;
			right = 0;
			maxLine |= 0x0010;
		} else if (kvRect.width() <= minWidth) {
			kvRect.right = kvRect.left + minWidth + 0;
			left = (int) (0 + kvRect.left);
			right = (int) (0 + (screenWidth - minWidth - left));
			maxLine |= 0x0010;
		} else {
			maxLine &= ~0x00f0;
		}
	}

	/**
	 * Only the top edge moves, because the keyboard stays anchored to the bottom. Results are
	 * truncated to whole pixels. At maxHeight or minHeight the top is pinned to bottom minus that
	 * height and the top-limit flag is set.
	 */
	private void kvViewDrawTop(float dhe) {
		kvRect.top = (int) (kvRect.top + dhe + 0);
		if (kvRect.height() >= maxHeight) {
			kvRect.top = (int) (kvRect.bottom - maxHeight + 0);
			maxLine |= 0x0100;
		} else if (kvRect.height() <= minHeight) {
			kvRect.top = (int) (kvRect.bottom - minHeight + 0);
			maxLine |= 0x0100;

		} else {
			maxLine &= ~0x0f00;
		}
	}

	/**
	 * Stores the new width ratio, the padding and the skin size derived from heightResize, and
	 * persists them. The two flags make the following init() resize the input manager and
	 * reposition the popup. The order matters: kvRect must be rebuilt after init() has recomputed
	 * kvHeight, and the board caches are cleared so they redraw at the new size.
	 */
	final void resize(float widthResize, float heightResize, int left, int right) {

		ConfigSetting.getInstance().setAdjustWidthResize(widthResize);
		ConfigSetting.getInstance().setAdjustLocationLeft(left);
		ConfigSetting.getInstance().setAdjustLocationRight(right);
		ConfigSetting.getInstance().setSkinSize(gethResize(heightResize));
		ConfigSetting.getInstance().writeBack();
		isNeedAdjust = true;
		isResize = true;
		init();

		setKvRect();
		ToolboardManager.clearBoardCache();
		mParams.getExpressionManager().freshBoard();
	}

	/**
	 * Persists only the padding, without touching size settings, and realigns kvRect with it. It
	 * runs on popup dismissal and after each whole-keyboard drag step.
	 */
	final void save() {
		ConfigSetting.getInstance().setAdjustLocationLeft(left);
		ConfigSetting.getInstance().setAdjustLocationRight(right);
		ConfigSetting.getInstance().writeBack();
		setKvRect();
	}

	/**
	 * Rebuilds kvRect from the padding and kvHeight, with the keyboard's bottom on the bottom of
	 * the visible frame. Example: screen 1080x1920, left 100, right 116, kvHeight 600 gives
	 * 100,1320 to 964,1920.
	 */
	final void setKvRect() {
		kvRect.left = 0 + left;
		kvRect.right = 0 + (screenWidth - right);
		kvRect.top = 0 + (screenHeight - kvHeight);
		kvRect.bottom = 0 + screenHeight;
		if (kvRect.left <= 0) {
			kvRect.left = 0;
		}
		if (kvRect.right >= screenWidth) {
			kvRect.right = screenWidth;
		}
	}

	/**
	 * Refuses with a toast for keyboards whose method id is 34 or 30, or when the accessibility
	 * manager reports enabled. Otherwise it reloads the stored geometry and sets the limits
	 * kvViewDraw clamps against. With a 1080-wide screen the width may range from 648 to 1080, and
	 * the height from 0.8 to 1.2 times the standard height. These limits are only set here, so
	 * resizing depends on this call having run first.
	 */
	public void adjust() {
		if (mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34 || mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 30) {
			ToastManager.getInstance(mParams).show("手写面板不支持键盘大小调节功能", 100);
		} else {
			if (Build.VERSION.SDK_INT >= 14
					&& mParams.getAccessibilityProviderManager().isAccessibilityManagerEnable()) {
				ToastManager.getInstance(mParams).show("TalkBack不支持键盘大小调节功能", 100);
			} else {
				init();
				maxWidth = maxWidthScale * screenWidth;
				minWidth = minWidthScale * screenWidth;
				maxHeight = maxHeightScale * kvPreHeight;
				minHeight = minHeightScale * kvPreHeight;
				openResizeWindow();
			}
		}
	}

	/**
	 * Turns the stored settings into live layout. It does nothing in landscape while the hard
	 * keyboard is hidden. Otherwise it reads the visible frame, the padding, the width ratio and
	 * the skin size, sizes the keyboard, and pads the input view so the keyboard sits between the
	 * paddings over the backdrop drawable.
	 */
	public void init() {
		int hardKeyboard = mContext.getResources().getConfiguration().hardKeyboardHidden;
		int orientation = mContext.getResources().getConfiguration().orientation;
		if (hardKeyboard == Configuration.HARDKEYBOARDHIDDEN_YES
				&& orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return;
		} else {
			mParams.getViewManager().getKeyboardView().getWindowVisibleDisplayFrame(winRect);
			screenWidth = winRect.width();
			screenHeight = winRect.height();
			left = ConfigSetting.getInstance().getAdjustLocationLeft();

			kvPreHeight = QSInputMgr.mPortKeyboardStandHeight;
			kvPreWidth = screenWidth;
			kvWidth = kvPreWidth * ConfigSetting.getInstance().getAdjustWidthResize();
			right = ConfigSetting.getInstance().getAdjustLocationRight();
			int heightSize = ConfigSetting.getInstance().getSkinSize();
			// Indexed by skin size minus one, so sizes 1..9 give scales 1.2 down to 0.8, matching
			// the bands in gethResize.
			float[] brevityHeight = new float[] { 1.2f, 1.15f, 1.1f, 1.05f, 1.0f, 0.95f, 0.9f, 0.85f, 0.8f };
			kvHeight = kvPreHeight * brevityHeight[heightSize - 1];
			if (isNeedAdjust) {
				mInputMgr.resize(kvWidth, kvHeight);
			}
			LayoutParams linesParams = mContext.getWindow().getWindow().getAttributes();
			linesParams.width = LayoutParams.MATCH_PARENT;
			linesParams.height = LayoutParams.WRAP_CONTENT;
			mContext.getWindow().getWindow().setAttributes(linesParams);
			mBackGroundDrawable.invalidateSelf();
			// If the paddings and width do not add up to the screen width, the side whose padding
			// is zero keeps it and the other side takes the rest. Example: screen 1080, kvWidth
			// 864, right 0, left 100 gives left 216. When neither side is zero, the stored values
			// are kept as they are.
			if (left + right + kvWidth != screenWidth) {
				if (right == 0) {
					left = (int) (0 + (screenWidth - right - kvWidth));
				}
			}

			if (left + right + kvWidth != screenWidth) {
				if (left == 0) {
					right = (int) (0 + (screenWidth - left - kvWidth));
				}
			}
			mParams.getViewManager().getInputView().setPadding(left, 0, right, 0);
			mParams.getViewManager().getInputView().setBackgroundDrawable(mBackGroundDrawable);
			isNeedAdjust = false;
			// The overlay is as tall as the visible frame, so it is offset by kvHeight -
			// screenHeight vertically (negative when the keyboard is shorter than the frame).
			if (mPopupWindow != null && isResize) {
				InputView inputView = mParams.getViewManager().getInputView();
				if (mPopupWindow.isShowing()) {
					mPopupWindow.update(0, (int) (kvHeight - screenHeight), (int) screenWidth, (int) screenHeight);
				} else {
					mPopupWindow.showAtLocation(inputView, Gravity.LEFT | Gravity.TOP, 0,
							(int) (kvHeight - screenHeight));
				}
				isResize = false;
			}
		}
	}

	/**
	 * A tap here means the two events are no further apart in time than the long-press timeout and
	 * less than 30 pixels apart, since the squared distance must stay under 900. It returns false
	 * when either event is null.
	 */
	public boolean isConsideredSingleTap(MotionEvent ev1, MotionEvent ev2) {

		boolean result = false;
		if (ev2 == null || ev1 == null) {
			return false;
		}
		long deltaTime = ev2.getEventTime() - ev1.getEventTime();

		if (deltaTime > ViewConfiguration.getLongPressTimeout()) {
			return false;
		}

		int deltaX = (int) (ev2.getX()) - (int) (ev1.getX());
		int deltaY = (int) (ev2.getY()) - (int) (ev1.getY());
		int distance = (deltaX * deltaX + deltaY * deltaY);

		if (distance < 900) {
			result = true;
		}

		return result;
	}

	public boolean isWindowShow() {
		if (mPopupWindow != null) {
			return mPopupWindow.isShowing();
		}

		return false;
	}

	/**
	 * Slides the whole keyboard sideways without changing its size. Moves smaller than the scaled
	 * gesture range are ignored, and since mPrePoint is still updated after such a call, those
	 * steps are not added up. The left padding grows by dx and the right padding shrinks by the
	 * same amount, both clamped to 0..screenWidth-kvWidth, and the left or right limit flag is set
	 * when an edge is reached.
	 */
	public void kvViewMove(int dx, int dy) {
		if (Math.abs(dx) + Math.abs(dy) < MIN_GESTURE_RANGE
				* Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY)) {
			return;
		} else {
			left += dx + 0;
			right -= dx + 0;
			if (left <= 0) {
				left = 0;
				maxLine |= 0x0001;
			} else if (left >= screenWidth - kvWidth) {
				left = (int) (0 + (screenWidth - kvWidth));
				maxLine |= 0x0010;
			} else {
				maxLine = maxLine & 0x0f0f0f0f & 0x00000000;
			}

			if (right <= 0) {
				right = 0;
			}
			if (right >= screenWidth - kvWidth) {
				right = (int) (0 + (screenWidth - kvWidth));
			}

			// When both paddings are zero the keyboard fills the width, so all flags are reset and
			// only the side the drag was heading to is marked.
			if (left == 0 && right == 0) {
				maxLine = maxLine & 0x0f0f0f0f & 0x00000000;
				if (dx > 0) {
					maxLine |= 0x0010;
				} else {
					maxLine |= 0x0001;
				}
			}

			mParams.getViewManager().getInputView().setPadding(left, 0, right, 0);
			setKvRect();

			mParams.getAbnormityManager().openOrUpdateWin();
		}
	}

	/**
	 * Works only while the input view is shown. Any earlier overlay is dismissed before a new view
	 * and popup replace it. Mode 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED, so the overlay does not
	 * interact with the input method.
	 */
	public void openResizeWindow() {
		if (mParams.getPlatform().isInputViewShown() == true) {
			if (mParams.getViewManager().getInputView().getWindowToken() != null){
				AdjustKvManager.hideWindow();
			}
			mAdjustView = new AdjustView(mContext, mParams);
			mPopupWindow = new PopupWindow(mAdjustView);
			mPopupWindow.setInputMethodMode(2);
			if (mPopupWindow != null && !mPopupWindow.isShowing()) {
				InputView inputView = mParams.getViewManager().getInputView();
				mPopupWindow.showAtLocation(inputView, Gravity.LEFT | Gravity.TOP, 0,
						(int) (kvHeight - screenHeight));
			}

			// Closing the overlay by any route persists the padding. For method id 30 the current
			// keyboard's handwriting view is also re-added through addHWView.
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					save();
					if (mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 30) {
						mParams.getViewManager().addHWView(mParams.getKeyboardMgr().getCurrentKeyboard());
					}
				}
			});

			// Any key event, including back, closes the overlay and is consumed.
			mAdjustView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					hideWindow();
					return true;
				}
			});
		}
	}

	/**
	 * Full-frame overlay that draws the keyboard frame, its handles and the restore button, and
	 * turns touches into resize or move steps on the outer manager's state.
	 */
	class AdjustView extends View {
		private boolean mPressRestoreDefaultBtn = false;
		private QSPoint mPrePoint = new QSPoint(0, 0);
		private IQSParam mParams;
		private MotionEvent down = null;

		public AdjustView(Context context, IQSParam param) {
			super(context);
			mParams = param;
			init();
		}

		/**
		 * Aligns kvRect with the current padding, loads the icon font from the pool or falls back
		 * to the asset, and scales the handle sizes from base-unit values to the screen width.
		 */
		private void init() {
			setKvRect();

			mTypeface = mParams.getPoolMgr().getFontPool().getTypeface("fonts/QSIcon.ttf");

			if (mTypeface == null) {
				mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/QSIcon.ttf");
			}

			screenWidth = mParams.getPlatform().getScreenWidth();
			heightBitmap = 60 * screenWidth / QSInputMgr.mStandWidth;
			widthIconBitmap = 84 * screenWidth / QSInputMgr.mStandWidth;
			widthIconCornerBitmap = 65 * screenWidth / QSInputMgr.mStandWidth;
			heightIconBitmap = 12 * screenWidth / QSInputMgr.mStandWidth;
			cornerRadius = 3 * screenWidth / QSInputMgr.mStandWidth;
		}

		/**
		 * Draws one dashed edge 2 pixels wide, inset by 1 pixel so the stroke stays inside kvRect.
		 * The pattern uses 10-pixel dashes and gaps.
		 */
		private void drawDirLine(Canvas canvas, int color, SnapEdge dir) {

			RectF rect = kvRect;
			Paint paint = new Paint();
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			float[] dashFloat = new float[4];
			dashFloat[0] = 10;
			dashFloat[1] = dashFloat[0];
			dashFloat[2] = dashFloat[1];
			dashFloat[3] = dashFloat[2];
			PathEffect effects = new DashPathEffect(dashFloat, 1);
			paint.setPathEffect(effects);
			switch (dir) {
			case left:
				canvas.drawLine(rect.left + 1, rect.top, rect.left + 1, rect.bottom, paint);
				break;
			case right:
				canvas.drawLine(rect.right - 1, rect.top, rect.right - 1, rect.bottom, paint);
				break;
			case top:
				canvas.drawLine(rect.left, rect.top + 1, rect.right, rect.top + 1, paint);
				break;
			case bottom:
				canvas.drawLine(rect.left, rect.bottom - 1, rect.right, rect.bottom - 1, paint);
				break;
			default:
				break;
			}
		}

		/**
		 * Builds the shape for every handle on each call and fills only the one asked for; values
		 * without a shape here draw nothing. The radius arrays follow Path.addRoundRect order:
		 * top-left, top-right, bottom-right and bottom-left, each as an x,y pair. So each edge bar
		 * rounds the corners that face into the keyboard.
		 */
		private void drawBitmapIcon(Canvas canvas, int color, SnapEdge dir) {

			RectF rect = kvRect;

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);

			Path topPath = new Path();
			RectF topRect = new RectF(rect.left + rect.width() / 2 - widthIconBitmap / 2, rect.top, rect.left
					+ rect.width() / 2 + widthIconBitmap / 2, rect.top + heightIconBitmap);
			float[] topRadius = { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
			topPath.addRoundRect(topRect, topRadius, Direction.CCW);

			Path leftPath = new Path();
			RectF leftRect = new RectF(rect.left, rect.top + rect.height() / 2 - widthIconBitmap / 2, rect.left
					+ heightIconBitmap, rect.top + rect.height() / 2 + widthIconBitmap / 2);
			float[] iconRadius = { 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 };
			leftPath.addRoundRect(leftRect, iconRadius, Direction.CCW);

			Path rightPath = new Path();
			RectF rightRect = new RectF(rect.right - heightIconBitmap, rect.top + rect.height() / 2 - widthIconBitmap
					/ 2, rect.right, rect.top + rect.height() / 2 + widthIconBitmap / 2);
			float[] rightRadius = { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius };
			rightPath.addRoundRect(rightRect, rightRadius, Direction.CCW);

			// Each corner handle is an L made of a horizontal bar and a vertical bar, joined by a
			// small square that fills the inner corner.
			Path leftTopPath = new Path();
			RectF horizonLeftTopRect = new RectF(rect.left, rect.top, rect.left + widthIconCornerBitmap, rect.top
					+ heightIconBitmap);
			float[] LeftHorizonTopRadius = { 0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0 };
			leftTopPath.addRoundRect(horizonLeftTopRect, LeftHorizonTopRadius, Direction.CCW);
			RectF verticalLeftTopRect = new RectF(rect.left, rect.top, rect.left + heightIconBitmap, rect.top
					+ widthIconCornerBitmap);
			float[] LeftVerticalTopRadius = { 0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0 };
			leftTopPath.addRoundRect(verticalLeftTopRect, LeftVerticalTopRadius, Direction.CCW);
			RectF cornerLeftTopRect = new RectF(rect.left, rect.top, rect.left + heightIconBitmap + cornerRadius / 2,
					rect.top + heightIconBitmap + cornerRadius / 2);
			float[] LeftCornerTopRadius = { 0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0 };
			leftTopPath.addRoundRect(cornerLeftTopRect, LeftCornerTopRadius, Direction.CCW);

			Path rightTopPath = new Path();
			RectF horizonRightTopRect = new RectF(rect.right - widthIconCornerBitmap, rect.top, rect.right, rect.top
					+ heightIconBitmap);
			float[] rightHorizonTopRadius = { 0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius };
			rightTopPath.addRoundRect(horizonRightTopRect, rightHorizonTopRadius, Direction.CCW);
			RectF verticalRightTopRect = new RectF(rect.right - heightIconBitmap, rect.top, rect.right, rect.top
					+ widthIconCornerBitmap);
			float[] rightVerticalTopRadius = { 0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius };
			rightTopPath.addRoundRect(verticalRightTopRect, rightVerticalTopRadius, Direction.CCW);
			RectF cornerRightTopRect = new RectF(rect.right - heightIconBitmap - cornerRadius / 2, rect.top,
					rect.right, rect.top + heightIconBitmap + cornerRadius / 2);
			float[] rightCornerTopRadius = { 0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius };
			rightTopPath.addRoundRect(cornerRightTopRect, rightCornerTopRadius, Direction.CCW);

			switch (dir) {
			case left:
				canvas.drawPath(leftPath, paint);
				break;
			case right:
				canvas.drawPath(rightPath, paint);
				break;
			case top:
				canvas.drawPath(topPath, paint);
				break;
			case leftop:
				canvas.drawPath(leftTopPath, paint);
				break;
			case rightop:
				canvas.drawPath(rightTopPath, paint);
				break;
			default:
				break;
			}

		}

		private void backgroudColor(Canvas canvas) {
			Paint paint = new Paint();
			paint.setColor(0x4c000000);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(kvRect, paint);
		}

		/**
		 * limitDraw runs last so its color paints over the normal or held colors.
		 */
		private void drawIcon(Canvas canvas) {
			if (mPointDirection != SnapEdge.outside) {
				holdDraw(canvas);
			} else {
				defaultDraw(canvas);
			}

			limitDraw(canvas);
		}

		private void defaultDraw(Canvas canvas) {
			drawDirLine(canvas, defaultColor, SnapEdge.top);
			drawDirLine(canvas, defaultColor, SnapEdge.right);
			drawDirLine(canvas, defaultColor, SnapEdge.left);
			drawDirLine(canvas, defaultColor, SnapEdge.bottom);
			drawBitmapIcon(canvas, defaultColor, SnapEdge.top);
			drawBitmapIcon(canvas, defaultColor, SnapEdge.left);
			drawBitmapIcon(canvas, defaultColor, SnapEdge.right);
			drawBitmapIcon(canvas, defaultColor, SnapEdge.bottom);
			drawBitmapIcon(canvas, defaultColor, SnapEdge.leftop);
			drawBitmapIcon(canvas, defaultColor, SnapEdge.rightop);
		}

		/**
		 * While a handle is held, the corners and the edges that move take the hold color, and the
		 * edge opposite the grabbed one stays in the default color. Later draws paint over earlier
		 * ones, so when left is held the right corner is redrawn in the default color.
		 */
		private void holdDraw(Canvas canvas) {
			drawBitmapIcon(canvas, holdColor, SnapEdge.leftop);
			drawBitmapIcon(canvas, holdColor, SnapEdge.rightop);
			if (mPointDirection == SnapEdge.left) {
				drawDirLine(canvas, defaultColor, SnapEdge.right);
				drawBitmapIcon(canvas, defaultColor, SnapEdge.right);
				drawBitmapIcon(canvas, defaultColor, SnapEdge.rightop);
			} else {
				drawDirLine(canvas, holdColor, SnapEdge.right);
				drawBitmapIcon(canvas, holdColor, SnapEdge.right);
			}
			if (mPointDirection == SnapEdge.right) {
				drawDirLine(canvas, defaultColor, SnapEdge.left);
				drawBitmapIcon(canvas, defaultColor, SnapEdge.left);
				drawBitmapIcon(canvas, defaultColor, SnapEdge.leftop);
			} else {
				drawDirLine(canvas, holdColor, SnapEdge.left);
				drawBitmapIcon(canvas, holdColor, SnapEdge.left);
			}
			if (mPointDirection == SnapEdge.bottom) {
				drawDirLine(canvas, defaultColor, SnapEdge.top);
				drawBitmapIcon(canvas, defaultColor, SnapEdge.top);
				drawBitmapIcon(canvas, defaultColor, SnapEdge.leftop);
				drawBitmapIcon(canvas, defaultColor, SnapEdge.rightop);
			} else {
				drawDirLine(canvas, holdColor, SnapEdge.top);
				drawBitmapIcon(canvas, holdColor, SnapEdge.top);
			}
			if (mPointDirection == SnapEdge.top) {
				drawDirLine(canvas, defaultColor, SnapEdge.bottom);
				drawBitmapIcon(canvas, defaultColor, SnapEdge.bottom);
			} else {
				drawDirLine(canvas, holdColor, SnapEdge.bottom);
				drawBitmapIcon(canvas, holdColor, SnapEdge.bottom);
			}
		}

		/**
		 * Colors the outline for the limit the active handle has reached. A corner handle counts
		 * either of its two flags. With no matching handle, for example during a whole-keyboard
		 * drag, only the left or right edge flagged by kvViewMove is shown.
		 */
		private void limitDraw(Canvas canvas) {
			if (mPointDirection == SnapEdge.rightop && (maxLine & 0x0110) != 0) {
				drawDirLine(canvas, limitColor, SnapEdge.top);
				drawDirLine(canvas, limitColor, SnapEdge.left);
				drawDirLine(canvas, limitColor, SnapEdge.right);
				drawDirLine(canvas, limitColor, SnapEdge.bottom);
				drawBitmapIcon(canvas, limitColor, SnapEdge.top);
				drawBitmapIcon(canvas, limitColor, SnapEdge.left);
				drawBitmapIcon(canvas, limitColor, SnapEdge.right);
				drawBitmapIcon(canvas, limitColor, SnapEdge.bottom);
				drawBitmapIcon(canvas, limitColor, SnapEdge.leftop);
				drawBitmapIcon(canvas, limitColor, SnapEdge.rightop);
			} else if (mPointDirection == SnapEdge.leftop && (maxLine & 0x0101) != 0) {
				drawDirLine(canvas, limitColor, SnapEdge.top);
				drawDirLine(canvas, limitColor, SnapEdge.left);
				drawDirLine(canvas, limitColor, SnapEdge.right);
				drawDirLine(canvas, limitColor, SnapEdge.bottom);
				drawBitmapIcon(canvas, limitColor, SnapEdge.top);
				drawBitmapIcon(canvas, limitColor, SnapEdge.left);
				drawBitmapIcon(canvas, limitColor, SnapEdge.right);
				drawBitmapIcon(canvas, limitColor, SnapEdge.bottom);
				drawBitmapIcon(canvas, limitColor, SnapEdge.leftop);
				drawBitmapIcon(canvas, limitColor, SnapEdge.rightop);

			} else if (mPointDirection == SnapEdge.top && (maxLine & 0x0100) != 0) {
				drawDirLine(canvas, limitColor, SnapEdge.top);
				drawDirLine(canvas, limitColor, SnapEdge.right);
				drawDirLine(canvas, limitColor, SnapEdge.left);
				drawBitmapIcon(canvas, limitColor, SnapEdge.top);
				drawBitmapIcon(canvas, limitColor, SnapEdge.left);
				drawBitmapIcon(canvas, limitColor, SnapEdge.right);
				drawBitmapIcon(canvas, limitColor, SnapEdge.leftop);
				drawBitmapIcon(canvas, limitColor, SnapEdge.rightop);

			} else if (mPointDirection == SnapEdge.left && (maxLine & 0x0001) != 0) {
				drawDirLine(canvas, limitColor, SnapEdge.top);
				drawDirLine(canvas, limitColor, SnapEdge.bottom);
				drawDirLine(canvas, limitColor, SnapEdge.left);
				drawBitmapIcon(canvas, limitColor, SnapEdge.top);
				drawBitmapIcon(canvas, limitColor, SnapEdge.left);
				drawBitmapIcon(canvas, limitColor, SnapEdge.bottom);
				drawBitmapIcon(canvas, limitColor, SnapEdge.leftop);

			} else if (mPointDirection == SnapEdge.right && (maxLine & 0x0010) != 0) {
				drawDirLine(canvas, limitColor, SnapEdge.top);
				drawDirLine(canvas, limitColor, SnapEdge.right);
				drawDirLine(canvas, limitColor, SnapEdge.bottom);
				drawBitmapIcon(canvas, limitColor, SnapEdge.top);
				drawBitmapIcon(canvas, limitColor, SnapEdge.right);
				drawBitmapIcon(canvas, limitColor, SnapEdge.bottom);
				drawBitmapIcon(canvas, limitColor, SnapEdge.rightop);
			} else if ((maxLine & 0x0001) != 0) {
				drawDirLine(canvas, limitColor, SnapEdge.left);
				drawBitmapIcon(canvas, limitColor, SnapEdge.left);
			} else if ((maxLine & 0x0010) != 0) {
				drawDirLine(canvas, limitColor, SnapEdge.right);
				drawBitmapIcon(canvas, limitColor, SnapEdge.right);
			}

		}

		/**
		 * Draws the restore button filled (lighter while pressed) with a translucent border. The
		 * text is centered using its measured width, and the baseline is placed at top + (height -
		 * textSize)/2 - ascent, where ascent is negative and so moves the text down.
		 */
		private void textButton(Canvas canvas) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			float round = 10.0f * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
			int fontSize = (int) (getDefaultRect().width() / 5);

			paint.setColor(mPressRestoreDefaultBtn ? 0xff4d5b6f : 0xff30425a);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(getDefaultRect(), round, round, paint);

			paint.setColor(0x66ffffff);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4 * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY));
			canvas.drawRoundRect(getDefaultRect(), round, round, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(1);
			paint.setTextSize(fontSize);
			String text = "恢复默认";
			float length = paint.measureText(text);
			paint.setTextAlign(Align.LEFT);
			float x = 0 + getDefaultRect().left + (getDefaultRect().width() - length) / 2;
            int y = (int) (0 + getDefaultRect().top + (getDefaultRect().height() - paint.getTextSize()) / 2 - paint.ascent());
			canvas.drawText(text, x, y, paint);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			backgroudColor(canvas);
			textButton(canvas);
			drawIcon(canvas);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Fills the whole visible frame so touches beside the keyboard also reach this view.
			setMeasuredDimension((int) screenWidth, (int) screenHeight);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A copy of the down event is kept, because the move and up branches measure total
				// travel and tap distance from it.
				down = MotionEvent.obtain(event);
				mPrePoint.x = (int) event.getRawX();
				mPrePoint.y = (int) event.getRawY();
				mPressRestoreDefaultBtn = false;
				kvViewMove = false;
				if (isButtonInside(event) == true) {
					mPressRestoreDefaultBtn = true;
				}
				// Handles are tested in this order, so where their areas overlap the edge handles
				// win over the corners.
				if (isTapResizeIconLeft(event)) {
					mPointDirection = SnapEdge.left;
				} else if (isTapResizeIconRight(event)) {
					mPointDirection = SnapEdge.right;
				} else if (isTapResizeIconTop(event)) {
					mPointDirection = SnapEdge.top;
				} else if (isTapResizeIconLeftTop(event)) {
					mPointDirection = SnapEdge.leftop;
				} else if (isTapResizeIconRightTop(event)) {
					mPointDirection = SnapEdge.rightop;
				} else {
					mPointDirection = SnapEdge.outside;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// dx and dy are measured from the previous event, not from the down point, so each
				// step applies only the new movement.
				int dx = (int) event.getRawX() - mPrePoint.x;
				int dy = (int) event.getRawY() - mPrePoint.y;
				// Once a handle has hit a limit, further moves apply only while the finger is
				// still over that handle's area, so dragging far past the limit does not keep
				// pushing.
				if (mPointDirection == SnapEdge.left) {
					if ((maxLine & 0x0001) == 0) {
						kvViewDraw(dx, dy);
					} else if (isTapResizeIconLeft(event)) {
						kvViewDraw(dx, dy);
					}

				} else if (mPointDirection == SnapEdge.right) {
					if ((maxLine & 0x0010) == 0) {
						kvViewDraw(dx, dy);
					} else if (isTapResizeIconRight(event)) {
						kvViewDraw(dx, dy);
					}
				} else if (mPointDirection == SnapEdge.top) {
					if ((maxLine & 0x0100) == 0) {
						kvViewDraw(dx, dy);
					} else if (isTapResizeIconTop(event)) {
						kvViewDraw(dx, dy);
					}
				} else if (mPointDirection == SnapEdge.leftop) {
					if ((maxLine & 0x0101) == 0) {
						kvViewDraw(dx, dy);
					} else if (isTapResizeIconLeftTop(event)) {
						kvViewDraw(dx, dy);
					}

				} else if (mPointDirection == SnapEdge.rightop) {
					if ((maxLine & 0x0110) == 0) {
						kvViewDraw(dx, dy);
					} else if (isTapResizeIconRightTop(event)) {
						kvViewDraw(dx, dy);
					}
				} else {
					// With no handle, the keyboard slides sideways and each step is saved at once.
					kvViewMove(dx, dy);
					save();
				}

				// The press on the restore button is dropped if the finger leaves it or travels at
				// least a fifth of its width from the down point.
				if (mPressRestoreDefaultBtn == true) {
					if (!isButtonInside(event) || (event.getRawX() - down.getRawX())
							* (event.getRawX() - down.getRawX()) + (event.getRawY() - down.getRawY())
							* (event.getRawY() - down.getRawY()) >= getDefaultRect().width() / 5
							* getDefaultRect().width() / 5) {
						mPressRestoreDefaultBtn = false;
					}
				}
				mPrePoint.x = (int) event.getRawX();
				mPrePoint.y = (int) event.getRawY();
				if ((event.getRawX() - down.getRawX()) * (event.getRawX() - down.getRawX())
						+ (event.getRawY() - down.getRawY()) * (event.getRawY() - down.getRawY()) >= 25) {
					kvViewMove = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// All limit flags are cleared at the end of every gesture.
				maxLine = maxLine & 0x0f0f0f0f & 0x00000000;

				dx = (int) event.getRawX() - mPrePoint.x;
				dy = (int) event.getRawY() - mPrePoint.y;
				mPrePoint.x = (int) event.getRawX();
				mPrePoint.y = (int) event.getRawY();
				// Restore resets the width ratio to 1, the skin size to 5 and the padding to zero,
				// then closes the overlay.
				if (mPressRestoreDefaultBtn && isButtonInside(event)) {
					mPressRestoreDefaultBtn = false;
					resize(1f, 1f, 0, 0);
					mPointDirection = SnapEdge.outside;
					maxLine = maxLine & 0x0f0f0f0f & 0x00000000;
					AdjustKvManager.hideWindow();
					down = null;
				} else {
					mPressRestoreDefaultBtn = false;
					if (isTapOutside(down, event)) {
						AdjustKvManager.hideWindow();
						mPrePoint = new QSPoint(0, 0);
						down = null;
						mPointDirection = SnapEdge.outside;
					} else {
						// A finished handle drag applies its last step and then stores the ratios
						// rounded to two decimals. Example: a 918-wide rect over a kvPreWidth of
						// 1080 gives 0.85. The ratios then go through resize().
						if (mPointDirection != SnapEdge.outside) {
							kvViewDraw(dx, dy);
							float widthResize = Math.round(kvRect.width() / kvPreWidth * 100) / 100.0f;
							float heightResize = Math.round(kvRect.height() / kvPreHeight * 100) / 100.0f;
							resize(widthResize, heightResize, left, right);
							mPointDirection = SnapEdge.outside;
							maxLine = maxLine & 0x0f0f0f0f & 0x00000000;
							down = null;
						} else {
							if (mPointDirection == SnapEdge.outside) {
								// A touch that neither hit a handle nor moved 5 pixels closes the
								// overlay, even inside the keyboard area.
								if (kvViewMove == false) {
									mPointDirection = SnapEdge.outside;
									hideWindow();
									down = null;
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}

			// Redraws after every event except ACTION_DOWN.
			if (action != MotionEvent.ACTION_DOWN) {
				invalidate();
			}
			return true;
		}
	}

	/**
	 * Closes the overlay after a configuration change. Landscape with a hidden hard keyboard
	 * removes the padding. Portrait reapplies the stored layout unless one-hand mode is open. In
	 * either case the board caches are cleared so they redraw.
	 */
	public void screenChange() {
		hideWindow();
		int hardKeyboard = mContext.getResources().getConfiguration().hardKeyboardHidden;
		int orientation = mContext.getResources().getConfiguration().orientation;
		if (hardKeyboard == Configuration.HARDKEYBOARDHIDDEN_YES
				&& orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mParams.getViewManager().getInputView().setPadding(0, 0, 0, 0);

		} else if (hardKeyboard == Configuration.HARDKEYBOARDHIDDEN_YES
				&& orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (!OneHandManager.getIsOpen()) {
				init();
			}
		}
		ToolboardManager.clearBoardCache();
		mParams.getExpressionManager().freshBoard();
	}

	/**
	 * When a hard keyboard becomes available, the window attributes are reset to full width at the
	 * origin and the padding is cleared, so the soft keyboard layout no longer applies.
	 */
	public void switchHardKeyboard() {
		hideWindow();
		if (mContext.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			LayoutParams linesParams = mContext.getWindow().getWindow().getAttributes();
			linesParams.width = LayoutParams.MATCH_PARENT;
			linesParams.height = LayoutParams.WRAP_CONTENT;
			linesParams.x = 0;
			linesParams.y = 0;
			mContext.getWindow().getWindow().setAttributes(linesParams);
			mParams.getViewManager().getInputView().setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Re-attaches the backdrop after invalidating it, so a skin change shows its new fill colors.
	 */
	public void updateBackGround() {
		mBackGroundDrawable.invalidateSelf();
		mParams.getViewManager().getInputView().setBackgroundDrawable(mBackGroundDrawable);
	}

}
