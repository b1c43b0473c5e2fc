/*
 * Shows a popup balloon above an anchor key with a four-by-two grid of input modes plus a bottom
 * row, and highlights the cell under the finger. On release it either sends the chosen mode and
 * flags through the host's event handler, or turns the balloon into a shorter menu of up to four
 * easter-egg actions. attach must run before applyScale and show, since they use the context and
 * views it creates; the content view then calls back through BalloonTouchHandler for touches and
 * drawing. Cells are encoded as row * 10 + col, applyMode turns a hovered cell into mode and
 * flags, and onOtherAction restores the grid layout and dismisses.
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
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.activity.KeyEasterFeedBackActivity;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.skin.config.SkinConfig;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;
import com.tencent.qqpinyin.eggs.EasterEggManager;
import com.tencent.qqpinyin.eggs.EggSharePopup;
import com.tencent.qqpinyin.eggs.EggText;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.core.SkinTable;
import com.tencent.qqpinyin.skin.ctrl.ButtonItem;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.SimpleCtrlInfo;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.CandidateCache;
import com.tencent.qqpinyin.skin.interfaces.RenderItem;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.PopupController;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.interfaces.SkinItemTable;
import com.tencent.qqpinyin.skin.interfaces.SkinRenderTable;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.render.GeometryState;
import com.tencent.qqpinyin.skin.render.GradientRender;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.skinstore.util.TempFileHelper;
import com.tencent.qqpinyin.util.BitmapScaler;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

/**
 * Per-showing geometry and selection live in mutable fields, so draw and updateSelection must read
 * the same layout values to agree on where each cell is.
 */
public final class BalloonPanel implements BalloonTouchHandler {
	private View anchorView;
	private BalloonStyle skinStyle;
	/**
	 * Shared by all instances: filled from display metrics in attach, and screenWidth is re-read
	 * by applyScale in landscape; showPopup uses screenWidth as the popup width.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Unscaled balloon width in pixels; applyScale multiplies it by scalex into cellWidth, e.g.
	 * 274 * 1.5 = 411.
	 */
	public static int defaultWidth = 274;

	/**
	 * Input mode and flag bits given to show; applyMode rewrites them as the finger moves over
	 * cells, and onRelease sends the latest pair, merged with the render context's extra flags, to
	 * the event handler.
	 */
	private int mode;
	private int flags;
	/**
	 * Unscaled layout defaults; the constructor replaces the text sizes and applyScale replaces
	 * the rest with values scaled from these same base numbers.
	 */
	public int titleTextSize = 34;
	public int subTextSize = 24;
	public int padding = 10;
	public int ignoreEdge = 0;
	/**
	 * Vertical inset of the balloon body inside the popup window; entering the easter menu adds
	 * shiftOffset to it and onOtherAction subtracts it again.
	 */
	public int topOffset = 5;
	/**
	 * Height of the balloon body without the arrow: 500 * scaleY for the grid, 400 * scaleY for
	 * the easter menu.
	 */
	public int contentHeight = 500;
	public int lineHeight = 24;
	public int lineGap = 10;
	public int arrowGap = 13;
	public int arrowWidth = 60;
	public int iconSize = 36;
	private float scaleX = 1;
	private float scaleY = 1;
	/**
	 * Body height plus arrow gap, plus an extra band for skin geometry when present; it drives the
	 * popup height and the top position used for hit testing.
	 */
	private int totalHeight;
	private Context context;
	private PopupWindow popupWindow;
	private BalloonTouchView contentView;
	private FloatRect anchorRect;
	private float cornerRadiusX = 8;
	private float cornerRadiusY = 8;
	/**
	 * Cell indices encoded as row * 10 + col, so 0, 1, 10, 11, 20, 21, 30, 31 are the grid and 40
	 * is the bottom row; -1 means none. selectedIndex is the mode in use when shown, hoverIndex
	 * the cell under the finger.
	 */
	private int selectedIndex = -1;
	private int hoverIndex = -1;
	/**
	 * Set by showPopup; until then draw paints only a transparent rectangle.
	 */
	private boolean visible = false;
	private int cellWidth = defaultWidth;
	private int offsetY = 0;
	private Paint fillPaint = new Paint();
	private Paint strokePaint = new Paint();
	private Paint highlightPaint = new Paint();
	private Paint backgroundPaint;

	private Paint textPaint;

	private Paint subTextPaint;

	private Paint hintPaint;

	/**
	 * Offset added to the touch y in updateSelection so touches line up with the body; set in
	 * showPopup and again when the easter menu opens.
	 */
	private float yShift = 0;
	/**
	 * Horizontal position of the arrow tip: the anchor rectangle's centre in window coordinates,
	 * recomputed at the start of each draw.
	 */
	private float arrowX = 0;
	/**
	 * Anchor view position in its window, filled in show and used to turn anchor-relative
	 * rectangles into window coordinates.
	 */
	private int[] anchorLocation = new int[2];
	/**
	 * Height removed when the easter menu shrinks the body; adding it to topOffset keeps the
	 * body's bottom edge and arrow in place. With scaleY 1, contentHeight 500 becomes 400,
	 * shiftOffset is 100, topOffset 5 becomes 105 and the bottom stays at 505.
	 */
	private int shiftOffset = 0;
	private SkinHost host;
	private HomeKeyWatcher homeKeyHelper = null;

	/**
	 * Grid labels indexed by 2 * row + col; an empty second label makes drawItems draw the first
	 * label alone, centred in its cell.
	 */
	private String[] primaryLabels = {"拼音", "拼音", "双拼", "笔画", "手写", "五笔", "英文", "英文"};
	private String[] secondaryLabels = {"九键", "全键", "", "", "", "", "九键", "全键"};
	private boolean easterEnabled = false;
	private boolean easterMode = false;
	/**
	 * Number of easter menu rows: 4, minus one for each optional row that is absent, computed when
	 * the menu opens.
	 */
	private int rowCount = 4;
	/**
	 * Easter menu icons, decoded the first time draw needs them and recycled and cleared by
	 * onOtherAction.
	 */
	private Bitmap favorIcon = null;
	private Bitmap shutUpOnIcon = null;
	private Bitmap closeIcon = null;
	private Bitmap moreFavorIcon = null;
	private Bitmap shutUpOffIcon = null;
	private Bitmap infoIcon = null;
	private Bitmap openIcon = null;
	/**
	 * Assigned from EasterEggManager in drawItems, so it stays null until the grid has been drawn
	 * once.
	 */
	private EasterEggManager easterData = null;
	private EggSharePopup shareHelper;
	/**
	 * Easter action of the highlighted row, written by draw while it paints that row's highlight
	 * and read by onRelease; it is therefore the value left by the last draw, and -1 after
	 * onOtherAction.
	 */
	private int pendingAction = -1;

	private SettingsManager settings = null;

	/**
	 * Smaller of the two skin scale factors, so text keeps its proportions on stretched layouts,
	 * e.g. scales 1.5 and 1.2 give 1.2 and a title size of 40.
	 */
	private float density = 1.0f;
	public BalloonPanel() {
		density = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
		titleTextSize = (int)(34 * density);
		subTextSize = (int)(24 * density);
		// Text paints are sized here from density; applyScale later overwrites the sizes, and
		// attach sets centre alignment, which the draw code relies on when it passes a cell's
		// centre as the text x.
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(titleTextSize);
		subTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		subTextPaint.setTextSize(subTextSize);
		hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hintPaint.setTextSize(subTextSize);
	}

	/**
	 * Must come first: it loads skin colours, builds the popup around a BalloonTouchView, records
	 * the screen size and configures the text paints.
	 */
	public void attach(Context c, SkinHost h) {
		this.context = c;
		this.host = h;

		// Returns without building a style when the host or its candidate manager is missing,
		// leaving skinStyle as it was.
		loadSkinConfig();

		contentView = new BalloonTouchView(c);
		popupWindow = new PopupWindow(contentView);
		// Outside touches are delivered to the popup, and the transparent background leaves only
		// what draw paints visible.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.balloon_anim_style);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextAlign(Paint.Align.CENTER);
		subTextPaint.setTypeface(Typeface.DEFAULT);
		subTextPaint.setTextAlign(Paint.Align.CENTER);
		hintPaint.setTypeface(Typeface.DEFAULT);
		hintPaint.setTextAlign(Paint.Align.CENTER);
		settings = SettingsManager.getInstance();
	}

	/**
	 * Records the anchor and current mode for a new showing and picks the preselected cell;
	 * showPopup must follow to put the window on screen.
	 */
	public void show(FloatRect rect, View probablyAnchor, int mode, int flags) {
		// A new watcher for each showing; a Home press or long press closes any share popup and
		// then the balloon.
		homeKeyHelper = new HomeKeyWatcher(context);
		homeKeyHelper.setListener(new HomeKeyWatcher.HomeKeyListener() {
			@Override
			public void onHomePressed() {
				cancelHelpers();
				onOtherAction();
			}
			@Override
			public void onHomeLongPressed() {
				cancelHelpers();
				onOtherAction();
			}
		});
		homeKeyHelper.startWatch();
		this.mode = mode;
		this.flags = flags;
		this.anchorRect = rect;
		this.anchorView = probablyAnchor;
		this.pointerHandled = false;
		// Window position of the anchor, needed by the layout, arrow and hit-test maths.
		this.anchorView.getLocationInWindow(anchorLocation);
		// Without skin icon geometry the window needs body plus arrow; with it, the geometry's
		// height plus y offset is added on top, e.g. 500 + 13 + (6 + 2) = 521.
		if (skinStyle == null || skinStyle.getIconImage() == null) {
			totalHeight = contentHeight + arrowGap;
		} else {
			offsetY = (int) (skinStyle.getIconImage().getHeight() + skinStyle.getIconImage().getY());
			totalHeight = contentHeight + arrowGap + offsetY;
		}
		// Maps the incoming mode, and for modes 2 and 14 bit 0 of flags, to the cell to preselect,
		// as the inverse of applyMode: mode 2 with bit 0 clear selects cell 1, which applyMode
		// turns back into mode 2 with flags 2. Unlisted modes give -1, and drawItems then draws no
		// cells.
		switch (this.mode) {
			case 2:
				if ((flags & 1) == 0) {
					selectedIndex = 1;
				} else {
					selectedIndex = 0;
				}
				break;
			case 4:
				selectedIndex = 21;
				break;
			case 5:
				selectedIndex = 11;
				break;
			case 14:
				if ((flags & 1) == 0) {
					selectedIndex = 31;
				} else {
					selectedIndex = 30;
				}
				break;
			case 30:
			case 34:
				selectedIndex = 20;
				break;
			case 31:
				selectedIndex = 10;
				break;
			default:
				selectedIndex = -1;
				break;
		}
		// The finger starts on the current mode's cell.
		hoverIndex = selectedIndex;
	}

	/**
	 * Set by onDrag when it converts a pos 0 point and readable through isPointerHandled; show
	 * clears it.
	 */
	private boolean pointerHandled = false;

	@Override
	public void onPress(Point localCoord) {
		// Hit-tests the touch point and repaints so the new highlight shows.
		updateSelection(localCoord);
		contentView.invalidate();
	}

	@Override
	public void onDrag(Point localCoord, int pos) {
		// For pos 0 the point is moved into the space updateSelection expects: y by the balloon's
		// total height plus the anchor rectangle height minus the anchor view height, x by the
		// anchor's window x.
		if (pos == 0) {
			localCoord.y += (totalHeight + (int) anchorRect.height - anchorView.getHeight());
			localCoord.x += anchorLocation[0];
			pointerHandled = true;
		}

		updateSelection(localCoord);
		contentView.invalidate();
	}

	@Override
	public void onRelease() {
		// In the easter menu the action comes from pendingAction, but only while the finger is
		// over a row; with hoverIndex -1 the switch takes the no-op case.
		if (easterMode) {
			switch(hoverIndex == -1 ? -1 : pendingAction) {
				case 0: {
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b214");

					// Counts a like; a non-zero count makes the first row show the repeat-like
					// icon and label from then on.
					int favorAdd = settings.getFavorAdd();
					favorAdd ++;
					settings.setFavorAdd(favorAdd);
					settings.hasPendingWrites(1);
					// The screenshot share is offered only for the docked keyboard, not in
					// landscape, and with easter eggs switched on.
					if (!FloatingKeyboardController.isFloatingEnabled()
						&& (Configuration.ORIENTATION_LANDSCAPE != context.getResources().getConfiguration().orientation)
						&& !settings.isKeyEasterDisabled()) {

					Bitmap bitmapBoard = BitmapDrawableUtils.captureView(host.getViewManager().getInputView());
					String screenShotPath = TempFileHelper.saveBitmapToTemp(
						context, bitmapBoard, "screenshot");

					String name = easterData.getCurrentName();
					// title stays empty when there is no forced entry, so the emptiness check
					// below also ensures egg is non-null before egg.getContent() runs.
					String title = "";
					EggText egg = easterData.getForcedEntry();
					if (egg != null) {
						title = egg.getTitle();
						// A non-empty resolved path replaces the entry title.
						String query = easterData.resolveStaticPath(title);
						if (!TextUtils.isEmpty(query)) {
							title = query;
						}
					}
					if (!TextUtils.isEmpty(screenShotPath) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(title)) {
						shareHelper = new EggSharePopup(context, host);
						shareHelper.showPopup(anchorView, screenShotPath, name, title, egg.getContent());
					}
					}
					break;
				}
				case 1: {
					// Flips the sound hint setting; draw picks the other icon and label from it.
					boolean bHint = settings.isKeyEasterSoundHint();
					bHint = !bHint;

					settings.setKeyEasterSoundHint(bHint);
					settings.hasPendingWrites(1);
					break;
				}
				case 2: {
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b215");

					// Opens the in-app browser on the easter detail page, using the English key as
					// both page and share URL and the forced entry's title as share picture when
					// an entry exists.
					BoardEventBean bean = new BoardEventBean();
					bean.isKeyEaster = true;
					bean.keyEasterTitle = easterData.getCurrentName() + "详情";
					bean.actUrl = easterData.getEnglishKey();
					bean.actShareUrl = easterData.getEnglishKey();
					bean.actShareTitle = String.format(context.getString(R.string.key_easter_share_title), easterData.getCurrentName());
					bean.actShareSummary = context.getString(R.string.key_easter_share_msg);
					EggText egg = easterData.getForcedEntry();
					if (egg != null) {
						bean.actSharePic = egg.getTitle();
					}
					QQBrowserActivity.startWithBoardEvent(context, bean);
					break;
				}
				case 3: {
					// Toggles whether easter eggs are disabled, logs a different code for each
					// direction, and invalidates the input view so the keyboard repaints under the
					// new setting.
					boolean bClose = settings.isKeyEasterDisabled();

					settings.setCloseKeyEaster(!bClose);
					if (bClose) {
						PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b245");
					} else {
						PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b244");
					}

					settings.hasPendingWrites(1);
					host.getViewManager().getInputView().invalidate();
					break;
				}
				case -1:
				default:
					break;
			}

			// Sent after any easter release, including one that ran no action, before the balloon
			// closes.
			host.getEventHandler().handleEvent(5037, null, null);
			onOtherAction();
		} else {
			// Bottom row released: it either opens the easter menu in place or closes and opens
			// feedback.
			if (hoverIndex == 40) {
				PopupController o = host.getViewManager();
				if (o != null) {
					o.setFlagText(false, "");
				}

				// easterEnabled was set by the last drawItems, so the menu opens only if the
				// bottom row was drawn showing an easter title.
				if (easterEnabled && EasterEggManager.getInstance().isAllowed()) {
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b213");

					easterMode = true;
					// Shrinks the body to 400 * scaleY and pushes topOffset down by the difference
					// so the arrow stays on the anchor; totalHeight and yShift are then recomputed
					// with the same formulas as in showPopup.
					shiftOffset = contentHeight - (int)(400.0f * scaleY);
					contentHeight = (int)(400.0f * scaleY);
					topOffset = topOffset + shiftOffset;
					totalHeight = contentHeight + arrowGap;
					yShift = (int) (anchorLocation[1] + anchorRect.y - totalHeight - anchorRect.height / 5 + arrowGap);
					// Four rows, minus one when isEnglishEnabled() is false (the sound row) and
					// one when getEnglishKey() is null (the detail row); draw skips the same rows
					// under the same tests.
					rowCount = 4;
					if (!easterData.isEnglishEnabled()) {
						rowCount --;
					}
					if (easterData.getEnglishKey() == null) {
						rowCount --;
					}
					// The popup window is not resized; only the content is repainted in the new
					// layout.
					contentView.invalidate();

					if (o != null) {
						ToolbarViewNew tvn = o.getToolbarView();
						if (tvn != null) {
							// Only when a toolbar view exists is the event sent with the current
							// mode and merged flags and the toolbar made visible.
							host.getEventHandler().handleEvent(1049, mode, flags | host.getRenderContext().getExtraFlags());
							tvn.setVisibility(View.VISIBLE);
						}
					}
				} else {
					onOtherAction();

					KeyEasterFeedBackActivity.startEmojiFeedback(context);
				}
			} else {
				// Any other release, including one outside the body where hoverIndex fell back to
				// selectedIndex, sends the mode and flags that applyMode last set, merged with the
				// render context's extra flags.
				host.getEventHandler().handleEvent(1011, mode, flags | host.getRenderContext().getExtraFlags());
				onOtherAction();
			}
		}
	}

	private void drawDividers(Canvas canvas) {
		// Horizontal lines split the body into equal rows, 5 for the grid and rowCount in the
		// easter menu; with contentHeight 500 and topOffset 5 the grid lines fall at y 105, 205,
		// 305 and 405.
		int italicLineCount = 5;
		if (easterMode) {
			italicLineCount = rowCount;
		}
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(0xffced7e1);
		linePaint.setStrokeWidth(1);
		linePaint.setColorFilter(NightMode.getColorFilter());
		for (int i = 1;i < italicLineCount;i++) {
			canvas.drawLine(getBalloonLeft() + getEdgeOffset(), this.topOffset + (this.contentHeight * i) / italicLineCount, this.cellWidth + (getBalloonLeft() + getEdgeOffset()), this.topOffset + (this.contentHeight * i) / italicLineCount, linePaint);
		}
		// The vertical centre line stops at 4/5 of the height, leaving the bottom row undivided.
		if (!easterMode) {
			canvas.drawLine(this.cellWidth / 2 + (getBalloonLeft() + getEdgeOffset()), this.topOffset, this.cellWidth / 2 + (getBalloonLeft() + getEdgeOffset()),  this.topOffset + (this.contentHeight * 4) / 5, linePaint);
		}
	}

	private Bitmap loadScaledBitmap(int resId, float size) {
		// Decodes a drawable and scales it so its width equals size, keeping the aspect ratio;
		// e.g. width 48 to size 74 gives a factor of about 1.54. Enlarging uses a filtered matrix,
		// shrinking uses BitmapScaler.
		Bitmap raw = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap result;
		float factor = size / raw.getWidth();
		if (factor >= 1.0) {
			Matrix m = new Matrix();
			m.postScale(factor, factor);
			result = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), m, true);
		} else {
			result = new BitmapScaler(raw).scale((int)(factor * raw.getWidth()), (int)(factor * raw.getHeight()));
		}
		// When a new bitmap was produced the decoded one is recycled, so only the scaled copy is
		// returned and cached.
		if (result != null && result != raw) {
			if (!raw.isRecycled()) {
				raw.recycle();
			}
			raw = result;
		}
		return raw;
	}

	//X
	private float getBalloonLeft() {
		// Left edge of the body in popup coordinates. If the anchor's centre is within half a
		// balloon width of either side of the anchor view, the body is pinned to that side, offset
		// by the anchor's window x when floating or by the adjust-left setting in portrait;
		// otherwise it is centred on the anchor, e.g. x 400, width 100, cellWidth 274 and window x
		// 0 give 313.
		int viewWidth = anchorView.getWidth();

		boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (anchorRect.x + anchorRect.width / 2 - 0 < cellWidth / 2) {
			if (FloatingKeyboardController.isFloatingEnabled()) {
				return anchorLocation[0];
			} else if (portrait) {
				return SettingsManager.getInstance().getAdjustLeft();
			} else {
				return 0;
			}
		} else if (anchorRect.x + anchorRect.width / 2 + cellWidth / 2 + 0 > viewWidth) {
			if (FloatingKeyboardController.isFloatingEnabled()) {
				return anchorLocation[0] + viewWidth - cellWidth;
			} else if (portrait) {
				return viewWidth - cellWidth + SettingsManager.getInstance().getAdjustLeft();
			} else {
				return viewWidth - cellWidth;
			}
		} else {
			return anchorLocation[0] + anchorRect.x + (anchorRect.width - cellWidth) / 2f;
		}
	}

	// Always 0; only resets ignoreEdge when the balloon reaches a screen edge.
	private int getEdgeOffset() {
		int viewWidth = anchorView.getWidth();
		if (anchorRect.x + anchorRect.width / 2 - 0 < cellWidth / 2) {
			ignoreEdge = 0;
			return 0;
		} else if (anchorRect.x + anchorRect.width / 2 + cellWidth / 2 + 0 > viewWidth) {
			ignoreEdge = 0;
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * Shows or moves the screen-wide popup so the body sits above the anchor; show must have run
	 * first to set the anchor and heights.
	 */
	public void showPopup() {
		if (anchorView == null) {
			return;
		}
		Point realCoord = new Point((int) anchorRect.x, (int) anchorRect.y);
		if (popupWindow == null || contentView == null || anchorView == null) {
			return;
		}

		visible = true;
		contentView.setHandler(this);
		// Window y puts the popup's top totalHeight above the anchor rectangle, less the arrow
		// gap, e.g. 1200 + 20 - 513 + 13 = 720; yShift uses the same formula less a fifth of the
		// anchor height.
		int y = (int) (anchorLocation[1] + anchorRect.y - totalHeight + arrowGap);
		yShift = (int) (anchorLocation[1] + anchorRect.y - totalHeight - anchorRect.height / 5 + arrowGap);
		// The window is shown only while the anchor has a live window token; otherwise the
		// existing window is moved and resized. Horizontal placement is left to draw, which
		// positions the body with getBalloonLeft inside the full-width window.
		if (!popupWindow.isShowing() && anchorView.getWindowToken() != null && anchorView.getWindowToken().isBinderAlive()) {
			popupWindow.setWidth(screenWidth);
			popupWindow.setHeight(getContentHeight() + (int) anchorRect.height);
			popupWindow.showAtLocation(anchorView, Gravity.TOP|Gravity.RIGHT, 0, y);
		} else {
			popupWindow.update(0, y, screenWidth, getContentHeight() + (int) anchorRect.height);
		}
		// Emitted each time the balloon is shown or updated.
		host.getEventHandler().handleEvent(5036, null, null);
	}

	@Override
	public void draw(Canvas canvas) {
		// 绘制小纸片
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

		backgroundPaint.setColorFilter(NightMode.getColorFilter());
		// Before showPopup only a transparent rectangle is painted; reset also clears the shader
		// and colour filter set on earlier passes.
		if (!visible) {
			backgroundPaint.reset();
			backgroundPaint.setAlpha(0);
			canvas.drawRect(new RectF(0, 0, cellWidth, totalHeight), backgroundPaint);
			return;
		}


		backgroundPaint.setAlpha(255);
		//背景色
		backgroundPaint.setAntiAlias(true);
		fillPaint.setAlpha(0);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// A fresh stroke paint each pass drops the shader left by the previous pass.
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(1);
		strokePaint.setAntiAlias(true);
		strokePaint.setColorFilter(NightMode.getColorFilter());
		Path path = new Path();
		arrowX = anchorRect.x + anchorRect.width / 2 + anchorLocation[0];
		// 第一张纸片
		if (skinStyle.getRotations().length > 1 && skinStyle.getShadowRadii().length > 1) {
			// Body path: a rounded rectangle plus a triangular arrow whose base, arrowWidth wide
			// and centred on arrowX, sits on the bottom edge and whose tip lies arrowGap below it.
			path.addRoundRect(new RectF(0 + getBalloonLeft() + getEdgeOffset(), 0 + topOffset, this.cellWidth + getBalloonLeft() + getEdgeOffset(), this.contentHeight + topOffset), new float[]{this.cornerRadiusX, this.cornerRadiusY, this.cornerRadiusX, this.cornerRadiusY, this.cornerRadiusX, this.cornerRadiusY, this.cornerRadiusX, this.cornerRadiusY}, Path.Direction.CCW);
			path.moveTo(arrowX + getEdgeOffset() - this.arrowWidth / 2, this.contentHeight + topOffset);
			path.lineTo(arrowX + getEdgeOffset(), this.contentHeight + this.arrowGap + topOffset);
			path.lineTo(arrowX + getEdgeOffset() + this.arrowWidth / 2, this.contentHeight + topOffset);

			// 小纸片阴影
			Path shadowPath = new Path();
			// Shadow shape: the same outline one pixel higher with corners 1.2 times rounder,
			// drawn first so the outlines and body paint over it.
			RectF targetRect = new RectF(0 + getBalloonLeft() + getEdgeOffset(), 0 + topOffset, cellWidth + getBalloonLeft() + getEdgeOffset(), contentHeight + topOffset -1);
			float f = 1.2f;
			shadowPath.addRoundRect(new RectF(targetRect), new float[]{cornerRadiusX * f, cornerRadiusY * f, cornerRadiusX * f, cornerRadiusY * f, cornerRadiusX * f, cornerRadiusY * f, cornerRadiusX * f, cornerRadiusY * f}, Path.Direction.CCW);
			shadowPath.moveTo(arrowX + getEdgeOffset(), this.contentHeight + this.arrowGap + topOffset - 1);
			shadowPath.lineTo(arrowX + getEdgeOffset() - this.arrowWidth / 2, this.contentHeight + topOffset - 1);
			shadowPath.lineTo(arrowX + getEdgeOffset() + this.arrowWidth / 2, this.contentHeight + topOffset - 1);

			// Shadow blur, offsets and colour come from the skin's shadow geometry when present.
			GeometryState geometryState = skinStyle.getBackgroundImage();
			if (geometryState != null) {
				fillPaint.setShadowLayer(geometryState.getHeight(), geometryState.getX(), geometryState.getY(), geometryState.getColor());
			}
			fillPaint.setColorFilter(NightMode.getColorFilter());
			canvas.drawPath(shadowPath, fillPaint);

			// Outer outline drawn with the skin's alternate gradient, grown two pixels beyond the
			// body, or by the getBorderColor() value when that is non-zero.
			if (skinStyle.getBorderWidths() != null) {
				LinearGradient s = null;
				s = new LinearGradient(0, 0, 0, totalHeight, skinStyle.getBorderWidths(), skinStyle.getSpacings(), Shader.TileMode.CLAMP);
				strokePaint.setShader(s);
				if (skinStyle.getBorderColor() == 0) {
					canvas.drawPath(buildOutlinePath(2), strokePaint);
				} else {
					canvas.drawPath(buildOutlinePath(skinStyle.getBorderColor()), strokePaint);
				}
			}
			// Inner one-pixel outline in the first end colour, solid to 60% of the height and
			// fading to fully transparent at the bottom, since the mask clears the alpha byte.
			if (skinStyle.getGradientColors() != null) {
				int lineColor = skinStyle.getGradientColors()[0];
				LinearGradient s = null;
				s = new LinearGradient(0, 0, 0, totalHeight, new int[]{lineColor, lineColor, lineColor & 0xffffff}, new float[]{0.0f, 0.6f, 1.0f}, Shader.TileMode.CLAMP);
				strokePaint.setShader(s);
				canvas.drawPath(buildOutlinePath(1), strokePaint);
			}

			// Body fill gradient runs top to bottom over totalHeight.
			LinearGradient s = null;
			s = new LinearGradient(0, 0, 0, totalHeight, skinStyle.getRotations(), skinStyle.getShadowRadii(), Shader.TileMode.CLAMP);

			backgroundPaint.setShader(s);
			canvas.drawPath(path, backgroundPaint);

			drawDividers(canvas);

			// Easter menu: each row is highlighted if hovered, which also sets pendingAction, then
			// drawn with an icon and a label.
			if (easterMode) {
				highlightPaint.setColor(skinStyle.getPaddingTop());//高亮色
				highlightPaint.setColorFilter(NightMode.getColorFilter());
				textPaint.setColorFilter(NightMode.getColorFilter());
				textPaint.setTextSize(titleTextSize);
				Paint.FontMetrics fm = textPaint.getFontMetrics();
				Path tmp = new Path();
				// Icon size depends only on the smaller scale: 400 * 37 / 200 = 74 pixels at scale
				// 1.
				float maxSizeIgnoreStretch = scaleX > scaleY ? scaleY : scaleX;
				float fixedSize = 400.0f * maxSizeIgnoreStretch;
				float raw = fixedSize * 37.0f / 200.f;
				SkinConfig config = SkinManager.getInstance().getCustomSkin();
				int newAdd = settings.getFavorAdd();

				//handle highlight
				if (hoverIndex == 0) {
					// A hovered row's text uses the custom skin's colour when it has a shadow,
					// otherwise white; the first row's highlight rounds only the top corners.
					if (config != null && config.hasShadow()) {
						textPaint.setColor(config.getNightIconSize());
					} else {
						textPaint.setColor(0xffffffff);
					}
					tmp.addRoundRect(new RectF(0 + getBalloonLeft() + getEdgeOffset(), 0 + topOffset, this.cellWidth + getBalloonLeft() + getEdgeOffset(), contentHeight/(rowCount * 1.0f) + topOffset), new float[]{this.cornerRadiusX, this.cornerRadiusY, this.cornerRadiusX, this.cornerRadiusY, 0, 0, 0, 0}, Path.Direction.CCW);
					canvas.drawPath(tmp, highlightPaint);
					pendingAction = 0;
				} else {
					textPaint.setColor(skinStyle.getPaddingLeft());//文字色
				}

				//handle leftIcon and pop
				if (0 == newAdd) {//点个赞
					if (favorIcon == null) {
						favorIcon = loadScaledBitmap(R.drawable.favor, raw);
					}
					// The icon sits iconSize from the left, centred on the row middle
					// contentHeight / (2 * rowCount); the centre-aligned label is meant to start
					// at iconSize * 3.5, hence half its width is added, and subtracting (top +
					// bottom) / 2 centres the glyphs vertically.
					canvas.drawBitmap(favorIcon, null, new Rect((int)(getBalloonLeft() + getEdgeOffset() + iconSize), topOffset + (int)(contentHeight*1.0f/(rowCount*2) - raw/2.0f), (int)(getBalloonLeft() + getEdgeOffset() + iconSize + raw), topOffset + (int)(contentHeight*1.0f/(rowCount*2) + raw/2.0f)), backgroundPaint);
					canvas.drawText("点个赞", getBalloonLeft() + getEdgeOffset() + iconSize * 3.5f + textPaint.measureText("点个赞") / 2, topOffset + contentHeight*1.0f/(rowCount*2) - (fm.top + fm.bottom)/2, textPaint);
				} else {
					if (moreFavorIcon == null) {
						moreFavorIcon = loadScaledBitmap(R.drawable.more_favor, raw);
					}
					canvas.drawBitmap(moreFavorIcon, null, new Rect((int)(getBalloonLeft() + getEdgeOffset() + iconSize), topOffset + (int)(contentHeight*1.0f/(rowCount*2) - raw/2.0f), (int)(getBalloonLeft() + getEdgeOffset() + iconSize + raw), topOffset + (int)(contentHeight*1.0f/(rowCount*2) + raw/2.0f)), backgroundPaint);
					canvas.drawText("继续赞", getBalloonLeft() + getEdgeOffset() + iconSize * 3.5f + textPaint.measureText("继续赞") / 2, topOffset + contentHeight*1.0f/(rowCount*2) - (fm.top + fm.bottom)/2, textPaint);
				}

				// i is the 1-based number of the next row, so skipped optional rows move later
				// rows up; e.g. without the sound row the detail row is row 1 and the last row is
				// row 2, matching the rowCount used by updateSelection.
				int i = 2;
				if (easterData.isEnglishEnabled()) {
					if (hoverIndex == i - 1) {
						if (config != null && config.hasShadow()) {
							textPaint.setColor(config.getNightIconSize());
						} else {
							textPaint.setColor(0xffffffff);
						}
						tmp.reset();
						tmp.addRect(new RectF(0 + getBalloonLeft() + getEdgeOffset(), 0 + topOffset + 1*contentHeight*1*1.0f/rowCount, this.cellWidth + getBalloonLeft() + getEdgeOffset(), topOffset + 1*contentHeight*2*1.0f/rowCount), Path.Direction.CCW);
						canvas.drawPath(tmp, highlightPaint);
						pendingAction = 1;
					} else {
						textPaint.setColor(skinStyle.getPaddingLeft());//文字色
					}

					// Icon and label depend on the current sound hint setting.
					if (settings.isKeyEasterSoundHint()) {
						if (shutUpOnIcon == null) {
							shutUpOnIcon = loadScaledBitmap(R.drawable.shut_up_on, raw);
						}
						canvas.drawBitmap(shutUpOnIcon, null, new Rect((int)(getBalloonLeft() + getEdgeOffset() + iconSize), topOffset + (int)(contentHeight*1.0f/(rowCount*2) - raw/2.0f + 1.0f*contentHeight*1.0f/rowCount), (int)(getBalloonLeft() + getEdgeOffset() + iconSize + raw), topOffset + (int)(contentHeight*1.0f/(rowCount*2) + raw/2.0f + 1.0f*contentHeight*1.0f/rowCount)), backgroundPaint);
						canvas.drawText("快闭嘴", getBalloonLeft() + getEdgeOffset() + iconSize * 3.5f + textPaint.measureText("快闭嘴") / 2, topOffset + 3.0f*contentHeight/(rowCount*2) - (fm.top + fm.bottom)/2, textPaint);
					} else {
						if (shutUpOffIcon == null) {
							shutUpOffIcon = loadScaledBitmap(R.drawable.shut_up_off, raw);
						}
						canvas.drawBitmap(shutUpOffIcon, null, new Rect((int)(getBalloonLeft() + getEdgeOffset() + iconSize), topOffset + (int)(contentHeight*1.0f/(rowCount*2) - raw/2.0f + 1.0f*contentHeight*1.0f/rowCount), (int)(getBalloonLeft() + getEdgeOffset() + iconSize + raw), topOffset + (int)(contentHeight*1.0f/(rowCount*2) + raw/2.0f + 1.0f*contentHeight*1.0f/rowCount)), backgroundPaint);
						canvas.drawText("快发声", getBalloonLeft() + getEdgeOffset() + iconSize * 3.5f + textPaint.measureText("快发声") / 2, topOffset + 3.0f*contentHeight/(rowCount*2) - (fm.top + fm.bottom)/2, textPaint);
					}
					i++;
				}

				if (easterData.getEnglishKey() != null) {
					if (hoverIndex == i - 1) {
						if (config != null && config.hasShadow()) {
							textPaint.setColor(config.getNightIconSize());
						} else {
							textPaint.setColor(0xffffffff);
						}
						tmp.reset();
						tmp.addRect(new RectF(0 + getBalloonLeft() + getEdgeOffset(), 0 + topOffset + 1.0f*(i-1)*contentHeight/rowCount, this.cellWidth + getBalloonLeft() + getEdgeOffset(), topOffset + 1.0f*i*contentHeight/rowCount), Path.Direction.CCW);
						canvas.drawPath(tmp, highlightPaint);
						pendingAction = 2;
					} else {
						textPaint.setColor(skinStyle.getPaddingLeft());//文字色
					}

					if (infoIcon == null) {
						infoIcon = loadScaledBitmap(R.drawable.info, raw);
					}
					canvas.drawBitmap(infoIcon, null, new Rect((int)(getBalloonLeft() + getEdgeOffset() + iconSize), topOffset + (int)(contentHeight*1.0f/(rowCount*2) - raw/2.0f + 1.0f*contentHeight*(i-1)/rowCount), (int)(getBalloonLeft() + getEdgeOffset() + iconSize + raw), topOffset + (int)(contentHeight*1.0f/(rowCount*2) + raw/2.0f + 1.0f*contentHeight*(i-1)/rowCount)), backgroundPaint);
					canvas.drawText("看详情", getBalloonLeft() + getEdgeOffset() + iconSize * 3.5f + textPaint.measureText("看详情") / 2, topOffset + 1.0f*(2*i-1)*contentHeight/(rowCount*2) - (fm.top + fm.bottom)/2, textPaint);
					i++;
				}

				// The last row is drawn in every case; its highlight rounds the bottom corners and
				// includes the arrow triangle so the tip is highlighted too.
				if (hoverIndex == i - 1) {
					if (config != null && config.hasShadow()) {
						textPaint.setColor(config.getNightIconSize());
					} else {
						textPaint.setColor(0xffffffff);
					}
					tmp.reset();
					tmp.addRoundRect(new RectF(0 + getBalloonLeft() + getEdgeOffset(), 0 + topOffset + 1.0f*(i-1)*contentHeight/rowCount, this.cellWidth + getBalloonLeft() + getEdgeOffset(), this.contentHeight + topOffset), new float[]{0, 0, 0, 0, this.cornerRadiusX, this.cornerRadiusY, this.cornerRadiusX, this.cornerRadiusY}, Path.Direction.CCW);
					tmp.moveTo(arrowX + getEdgeOffset() - this.arrowWidth / 2, this.contentHeight + topOffset);
					tmp.lineTo(arrowX + getEdgeOffset(), this.contentHeight + this.arrowGap + topOffset);
					tmp.lineTo(arrowX + getEdgeOffset() + this.arrowWidth / 2, this.contentHeight + topOffset);
					canvas.drawPath(tmp, highlightPaint);
					pendingAction = 3;
				} else {
					textPaint.setColor(skinStyle.getPaddingLeft());//文字色
				}

				// Close or reopen icon and label according to the current easter disabled setting.
				if (!settings.isKeyEasterDisabled()) {
					if (closeIcon == null) {
						closeIcon = loadScaledBitmap(R.drawable.close, raw);
					}
					canvas.drawBitmap(closeIcon, null, new Rect((int)(getBalloonLeft() + getEdgeOffset() + iconSize), topOffset + (int)(contentHeight*1.0f/(rowCount*2) - raw/2.0f + 1.0f*contentHeight*(i-1)/rowCount), (int)(getBalloonLeft() + getEdgeOffset() + iconSize + raw), topOffset + (int)(contentHeight*1.0f/(rowCount*2) + raw/2.0f + 1.0f*contentHeight*(i-1)/rowCount)), backgroundPaint);
					canvas.drawText("滚蛋吧", getBalloonLeft() + getEdgeOffset() + iconSize * 3.5f + textPaint.measureText("滚蛋吧") / 2, topOffset + 1.0f*(2*i-1)*contentHeight/(rowCount*2) - (fm.top + fm.bottom)/2, textPaint);
				} else {
					if (openIcon == null) {
						openIcon = loadScaledBitmap(R.drawable.open, raw);
					}
					canvas.drawBitmap(openIcon, null, new Rect((int)(getBalloonLeft() + getEdgeOffset() + iconSize), topOffset + (int)(contentHeight*1.0f/(rowCount*2) - raw/2.0f + 1.0f*contentHeight*(i-1)/rowCount), (int)(getBalloonLeft() + getEdgeOffset() + iconSize + raw), topOffset + (int)(contentHeight*1.0f/(rowCount*2) + raw/2.0f + 1.0f*contentHeight*(i-1)/rowCount)), backgroundPaint);
					canvas.drawText("请回来", getBalloonLeft() + getEdgeOffset() + iconSize * 3.5f + textPaint.measureText("请回来") / 2, topOffset + 1.0f*(2*i-1)*contentHeight/(rowCount*2) - (fm.top + fm.bottom)/2, textPaint);
				}
			} else {
				drawItems(canvas);
			}
		}
	}

	private void drawItems(Canvas canvas) {
		// Draws the mode grid and bottom row. The highlighted cell is hoverIndex, or selectedIndex
		// when nothing is hovered; with selectedIndex -1 nothing is drawn at all.
		highlightPaint.setColor(skinStyle.getPaddingTop());//高亮色
		highlightPaint.setColorFilter(NightMode.getColorFilter());
		textPaint.setColorFilter(NightMode.getColorFilter());
		subTextPaint.setColorFilter(NightMode.getColorFilter());
		// First body gradient colour, used as the highlighted text colour for full skins.
		int fullSkinColor = skinStyle.getRotations()[0];
		if (selectedIndex != -1) {
			int number;
			if (hoverIndex != -1) {
				number = hoverIndex;
			} else {
				number = selectedIndex;
			}
			textPaint.setTextSize(titleTextSize);
			subTextPaint.setTextSize(subTextSize);
			Paint.FontMetrics primaryMetrics = textPaint.getFontMetrics();
			Paint.FontMetrics secondaryMetrics = subTextPaint.getFontMetrics();
			//遍历所有的行列
			SkinConfig config = SkinManager.getInstance().getCustomSkin();
			// Four rows by two columns, each cell cellWidth / 2 wide and contentHeight / 5 tall;
			// text is centred at cellWidth * (2 * col + 1) / 4, e.g. 205.5 for column 1 with
			// cellWidth 274.
			for (int row = 0; row < 4; row++) {
				for (int col = 0; col < 2; col++) {
					textPaint.setColor(skinStyle.getPaddingLeft());//文字色
					subTextPaint.setColor(SkinStyleUtils.withAlpha((skinStyle.getPaddingLeft()), 0.9f));
					if (row * 10 + col == number) {
						if (config != null && config.hasShadow()) {
							textPaint.setColor(config.getNightIconSize());
							subTextPaint.setColor(config.getNightIconSize());
						} else if (SkinManager.isQisSkin) {
							textPaint.setColor(fullSkinColor);
							subTextPaint.setColor(fullSkinColor);
						} else {
							textPaint.setColor(0xffffffff);//文字色
							subTextPaint.setColor(0xffffffff);//文字色
						}
						Path tmp = new Path();
						//根据列数判断绘制圆角的哪四个角
						if (row == 0) {
							// Top row cells round only their outer top corner to follow the body's
							// shape.
							if (col == 0) {
								tmp.addRoundRect(new RectF(0 + getBalloonLeft() + getEdgeOffset(), 0 + topOffset, this.cellWidth / 2 + getBalloonLeft() + getEdgeOffset(), contentHeight / 5f + topOffset), new float[]{this.cornerRadiusX, this.cornerRadiusY, 0, 0, 0, 0, 0, 0}, Path.Direction.CCW);
							} else {
								tmp.addRoundRect(new RectF(0 + getBalloonLeft() + getEdgeOffset() + this.cellWidth / 2, 0 + topOffset, this.cellWidth + getBalloonLeft() + getEdgeOffset(), contentHeight / 5f + topOffset), new float[]{0, 0, this.cornerRadiusX, this.cornerRadiusY, 0, 0, 0, 0}, Path.Direction.CCW);
							}
						} else {
							tmp.addRect(new RectF(0 + getBalloonLeft() + getEdgeOffset() + cellWidth * col / 2, 0 + topOffset + contentHeight * row / 5, getBalloonLeft() + cellWidth * (col + 1) / 2 + getEdgeOffset(), topOffset + contentHeight * (row + 1) / 5f), Path.Direction.CCW);
						}
						canvas.drawPath(tmp, highlightPaint);
					}
					String primary = primaryLabels[2 * row + col];
					String secondary = secondaryLabels[2 * row + col];
					// Two-line cells put the first label lineHeight below the row top and the
					// second lineGap below that; one-line cells centre on the row's midpoint,
					// contentHeight / 10 below its top.
					if (!"".equals(secondary)) {
						canvas.drawText(primary, 0 + getBalloonLeft() + getEdgeOffset() + cellWidth * (col * 2 + 1) / 4f, topOffset + contentHeight * row / 5f + lineHeight - (primaryMetrics.top + primaryMetrics.bottom), textPaint);
						canvas.drawText(secondary, 0 + getBalloonLeft() + getEdgeOffset() + cellWidth * (col * 2 + 1) / 4f, topOffset + contentHeight * row / 5f + lineHeight - (primaryMetrics.top + primaryMetrics.bottom) + lineGap - (secondaryMetrics.top + secondaryMetrics.bottom), subTextPaint);
					} else {
						canvas.drawText(primary, 0 + getBalloonLeft() + getEdgeOffset() + cellWidth * (col * 2 + 1) / 4f, topOffset + contentHeight * row / 5f + contentHeight / 10f - (primaryMetrics.top + primaryMetrics.bottom) / 2, textPaint);
					}
				}
			}
			textPaint.setColor(skinStyle.getPaddingLeft());//文字色
			textPaint.setColorFilter(NightMode.getColorFilter());
			hintPaint.setColor(SkinStyleUtils.withAlpha((skinStyle.getPaddingLeft()), 0.9f));//提示文字色
			hintPaint.setColorFilter(NightMode.getColorFilter());
			// Bottom row highlighted: it spans the full width and, like the easter menu's last
			// row, includes the arrow.
			if (number == 40) { // 高亮长按更多
				hintPaint.setTextSize(subTextSize);
				// For custom skins with a shadow the night colour filter is dropped so the skin's
				// colour shows as given.
				if (config != null && config.hasShadow()) {
					textPaint.setColorFilter(null);
					hintPaint.setColorFilter(null);
					textPaint.setColor(config.getNightIconSize());
					hintPaint.setColor(config.getNightIconSize());
				} else if (SkinManager.isQisSkin) {
					textPaint.setColor(fullSkinColor);
					hintPaint.setColor(fullSkinColor);
				} else {
					textPaint.setColor(0xffffffff);//文字色
					hintPaint.setColor(0xffffffff);//文字色
				}
				Path tmp = new Path();
				tmp.addRoundRect(new RectF(0 + getBalloonLeft() + getEdgeOffset(), 0 + topOffset + contentHeight * 4 / 5f, this.cellWidth + getBalloonLeft() + getEdgeOffset(), this.contentHeight + topOffset), new float[]{0, 0, 0, 0, this.cornerRadiusX, this.cornerRadiusY, this.cornerRadiusX, this.cornerRadiusY}, Path.Direction.CCW);
				tmp.moveTo(arrowX + getEdgeOffset() - this.arrowWidth / 2, this.contentHeight + topOffset);
				tmp.lineTo(arrowX + getEdgeOffset(), this.contentHeight + this.arrowGap + topOffset);
				tmp.lineTo(arrowX + getEdgeOffset() + this.arrowWidth / 2, this.contentHeight + topOffset);
				canvas.drawPath(tmp, highlightPaint);
			}

			String tip = "";
			String title;
			// Easter state is refreshed on every draw; onRelease later relies on easterEnabled as
			// left by this pass.
			easterData = EasterEggManager.getInstance();
			easterEnabled = false;
			// The bottom row shows the current easter title and a tip only when isSwitchKey
			// accepts the given key, eggs are allowed and a name exists; otherwise it shows a
			// fixed label.
			if (easterData.isSwitchKey("\\method_qwerty_english") && easterData.isAllowed() && (title = easterData.getCurrentName()) != null) {
				tip = "点击查看彩蛋详情";
				easterEnabled = true;
			} else {
				title = "求表情";
			}

			//title
			if (easterEnabled) {
				// Two lines straddle 87% of the body height; the single title sits at 90%, the
				// middle of the bottom fifth.
				hintPaint.setTextSize(subTextSize);
				canvas.drawText(title, getBalloonLeft() + getEdgeOffset() + cellWidth / 2f, topOffset + contentHeight * 87/100f - (primaryMetrics.top + primaryMetrics.bottom) / 2, textPaint);
				canvas.drawText(tip, getBalloonLeft() + getEdgeOffset() + cellWidth / 2f, topOffset + contentHeight * 87/100f - (primaryMetrics.top + primaryMetrics.bottom) / 2 + lineGap - (secondaryMetrics.top + secondaryMetrics.bottom), hintPaint);
			} else {
				canvas.drawText(title, getBalloonLeft() + getEdgeOffset() + cellWidth / 2f, topOffset + contentHeight * 9/10f - (primaryMetrics.top + primaryMetrics.bottom) / 2, textPaint);
			}
		}
	}

	@Override
	public void onOtherAction() {
		// Closes the balloon from any path: clears selection and pending action, restores the grid
		// layout if the easter menu was open, and dismisses the popup.
		hoverIndex = -1;
		pendingAction = -1;
		selectedIndex = -1;
		if (easterMode) {
			// Undoes the easter resize: contentHeight back to 500 * scaleY and topOffset back by
			// shiftOffset.
			contentHeight = (int)(500.0f * scaleY);
			totalHeight = contentHeight + arrowGap;
			topOffset = topOffset - shiftOffset;
			shiftOffset = 0;

			//绘制时生成，取消时回收
			if (favorIcon != null && !favorIcon.isRecycled()) {
				favorIcon.recycle();
				favorIcon = null;
			}
			if (moreFavorIcon != null && !moreFavorIcon.isRecycled()) {
				moreFavorIcon.recycle();
				moreFavorIcon = null;
			}
			if (shutUpOnIcon != null && !shutUpOnIcon.isRecycled()) {
				shutUpOnIcon.recycle();
				shutUpOnIcon = null;
			}
			if (shutUpOffIcon != null && !shutUpOffIcon.isRecycled()) {
				shutUpOffIcon.recycle();
				shutUpOffIcon = null;
			}
			if (infoIcon != null && !infoIcon.isRecycled()) {
				infoIcon.recycle();
				infoIcon = null;
			}
			if (closeIcon != null && !closeIcon.isRecycled()) {
				closeIcon.recycle();
				closeIcon = null;
			}
			if (openIcon != null && !openIcon.isRecycled()) {
				openIcon.recycle();
				openIcon = null;
			}
		}
		easterMode = false;
		// The home watcher keeps running while the share popup is up, so a Home press can still
		// dismiss it through cancelHelpers.
		if (homeKeyHelper != null && homeKeyHelper.isWatching()) {
			if (shareHelper == null || !shareHelper.isPopupShowing()) {
				homeKeyHelper.stopWatch();
			}
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onOutside() {
		onOtherAction();
	}

	private Path buildOutlinePath(int outline) {
		// Body-and-arrow outline grown outward by outline pixels on every side, with the arrow
		// base widened and the tip lowered by the same amount; e.g. outline 2 gives a
		// 278-pixel-wide rectangle for cellWidth 274.
		Path path = new Path();
		path.addRoundRect(new RectF(0 + getBalloonLeft() + getEdgeOffset() - outline, 0 + topOffset - outline, this.cellWidth + getBalloonLeft() + getEdgeOffset() + outline, this.contentHeight + topOffset + outline), new float[]{this.cornerRadiusX, this.cornerRadiusY, this.cornerRadiusX, this.cornerRadiusY, this.cornerRadiusX, this.cornerRadiusY, this.cornerRadiusX, this.cornerRadiusY}, Path.Direction.CCW);
		path.moveTo(arrowX + getEdgeOffset(), this.contentHeight + this.arrowGap + topOffset + outline);
		path.lineTo(arrowX + getEdgeOffset() - this.arrowWidth / 2 - outline, this.contentHeight + topOffset + outline);
		path.lineTo(arrowX + getEdgeOffset() + this.arrowWidth / 2 + outline, this.contentHeight + topOffset + outline);
		return path;
	}

	@Override
	public void reset() {

	}

	public void cancelHelpers() {
		// Dismisses any share popup and stops the home watcher; the home listener calls it before
		// closing the balloon.
		if (shareHelper != null) {
			shareHelper.dismissPopup();
		}

		if(homeKeyHelper != null && homeKeyHelper.isWatching()){
			homeKeyHelper.stopWatch();
		}
	}

	private int getContentHeight() {
		// Popup content height: totalHeight with topOffset added top and bottom, e.g. 513 + 2 * 5
		// = 523.
		return totalHeight + topOffset * 2;
	}

	@Override
	public int getHeight() {
		// Adds the anchor rectangle height, matching the height showPopup gives the window.
		return (int) (getContentHeight() + anchorRect.height);
	}

	private void applyMode() {
		// Converts hoverIndex into the mode and flags that onRelease sends; -1, 40 and any
		// unlisted value leave both unchanged. Cell 20 picks mode 34 or 30 from isHwFullOpen.
		switch (hoverIndex) {
			case 0:
				mode = 2;
				flags = 1;
				break;
			case 1:
				mode = 2;
				flags = 2;
				break;
			case 10:
				mode = 31;
				flags = 2;
				break;
			case 11:
				mode = 5;
				flags = 1;
				break;
			case 20:
				if (SettingsManager.getInstance().isHwFullOpen()) {
					mode = 34;
				} else {
					mode = 30;
				}
				flags = 16;
				break;
			case 21:
				mode = 4;
				flags = 2;
				break;
			case 30:
				mode = 14;
				flags = 1;
				break;
			case 31:
				mode = 14;
				flags = 2;
				break;
			default:
				break;
		}
	}

	public boolean isShowing() {
		// Only valid after attach, which creates popupWindow.
		return popupWindow.isShowing();
	}

	public void loadSkinConfig() {
		// Builds a fresh BalloonStyle from two skin panels looked up by name: the first supplies
		// the body gradient, outline gradients, pen colour and icon geometry; the second supplies
		// corner radii, label and highlight colours, the border value and shadow geometry. Missing
		// pieces are skipped, leaving their style fields unset.
		if (host == null || host.getCandidateManager() == null) {
			return;
		}
		skinStyle = new BalloonStyle();
		CandidateCache candidateCache = host.getCandidateManager();
		//半屏展开的tip start
		PanelCtrl sp_tips_ctrl = candidateCache.getCtrlByName("all_all_sp_tips");
		if (sp_tips_ctrl != null) {
			String sp_tips_ctrl_name = sp_tips_ctrl.getName();
			SkinRenderTable skinRenderTable = host.getCtrlManager().getLayoutManager();
			SkinItemTable itemTable = host.getCtrlManager().getAddressManager();
			// 容器
			SkinTable.MaskRule sp_tips_range = host.getCtrlManager().getAddressManager().getItemByName(sp_tips_ctrl_name);
			if (sp_tips_range != null) {
				// masks[0][1] indexes the container's background item; its count leads to a
				// rounded rect whose fill gradient is stored.
				SkinItem skinItem = itemTable.getItemAt(sp_tips_range.masks[0][1]); //容器的背景
				if (skinItem != null && skinItem instanceof SimpleCtrlInfo) {
					RenderItem state = skinRenderTable.getItemAt(((SimpleCtrlInfo) skinItem).getCount());
					if (state != null && state instanceof QSRoundRect) {
						GradientRender color = (GradientRender) skinRenderTable.getItemAt(((QSRoundRect) state).getFillId());
						if (color != null) {
							skinStyle.setShadowColors(color.getColors());
							skinStyle.setShadowSizes(color.getPositions());
						}
					}
				}
			}
			// 按钮
			IQSCtrl sp_ctrl = sp_tips_ctrl.findChildByName("balloon_sp");
			if (sp_ctrl != null && sp_ctrl instanceof SingleButtonCtrl) {
				SingleButtonCtrl btn_ctrl = (SingleButtonCtrl) sp_ctrl;
				SkinTable.MaskRule range = host.getCtrlManager().getAddressManager().getItemByName(btn_ctrl.getName());
				if (range != null) {
					// The item matching this value supplies the button's rounded rect; its fill
					// becomes the body gradient used by draw, and non-null alternate and end
					// arrays become the outline gradients.
					int val = 33554432;
					SkinItem item = itemTable.getItemAt(range.matchValue(val));
					if (item != null && item instanceof ButtonItem) {
						ButtonItem btn_item = (ButtonItem) item;
						RenderItem state = skinRenderTable.getItemAt(btn_item.getRenderIndex());
						if (state != null && state instanceof QSRoundRect) {
							QSRoundRect roundRect = (QSRoundRect) state;
							GradientRender color = (GradientRender) skinRenderTable.getItemAt(roundRect.getFillId());
							if (color != null) {
								skinStyle.setRotations(color.getColors());
								skinStyle.setShadowRadii(color.getPositions());
								if (color.getAltColors() != null)
									skinStyle.setBorderWidths(color.getAltColors());
								if (color.getAltPositions() != null)
									skinStyle.setSpacings(color.getAltPositions());
								if (color.getEndColors() != null)
									skinStyle.setGradientColors(color.getEndColors());
								if (color.getEndPositions() != null)
									skinStyle.setCornerRadii(color.getEndPositions());
							}
							QSPen pen = (QSPen) skinRenderTable.getItemAt(roundRect.getPenId());
							if (pen != null) {
								skinStyle.setBgColor(pen.getColor());
								skinStyle.setLineSpacing(pen.getColor());
							}
							// Geometry found through the rect's item height becomes the icon image
							// whose height and y enlarge totalHeight in show.
							GeometryState geometryState = (GeometryState) host.getCtrlManager().getSlotManager().getGeometry((short) roundRect.getItemHeight());
							if (geometryState != null) {
								skinStyle.setIconImage(geometryState);
							}
						}
						skinStyle.setTextSize(btn_item.getMode());
					}
				}
			}
		}

		//半屏展开的tip end

		//底下泡泡的tip start
		PanelCtrl tipsCtrl = candidateCache.getCtrlByName("all_all_lp_tips");
		if (tipsCtrl != null) {
			String tipsName = tipsCtrl.getName();
			SkinRenderTable renderTable = host.getCtrlManager().getLayoutManager();
			SkinItemTable itemTable = host.getCtrlManager().getAddressManager();
			SkinTable.MaskRule range = host.getCtrlManager().getAddressManager().getItemByName(tipsName);
			if (range != null) {
				SkinItem item = itemTable.getItemAt(range.masks[0][1]); //容器的背景
				if (item != null && item instanceof SimpleCtrlInfo) {
					SimpleCtrlInfo info = (SimpleCtrlInfo) item;
					RenderItem state = renderTable.getItemAt(info.getCount());
					if (state != null && state instanceof QSRoundRect) {
						QSRoundRect roundRect = (QSRoundRect) state;
						GradientRender color = (GradientRender) renderTable.getItemAt(roundRect.getFillId());
						if (color != null) {
							skinStyle.setTextColors(color.getColors());
							skinStyle.setWidthRatios(color.getPositions());
						}
						// The container's radii become skinStyle's size, which applyScale scales
						// into cornerRadiusX and cornerRadiusY.
						skinStyle.setSize(new PixelPoint((int)roundRect.getRadiusX(), (int)roundRect.getRadiusY()));
					}
				}
			}
			IQSCtrl selectedCtrl = tipsCtrl.findChildByName("balloon_lp");
			if (selectedCtrl != null && selectedCtrl instanceof SingleButtonCtrl) {
				SingleButtonCtrl buttonCtrl = (SingleButtonCtrl) selectedCtrl;
				SkinTable.MaskRule range2 = host.getCtrlManager().getAddressManager().getItemByName(buttonCtrl.getName());
				if (range2 != null) {
					int val = 33554432;
					SkinItem item = itemTable.getItemAt(range2.matchValue(val));
					if (item != null && item instanceof ButtonItem) {
						ButtonItem btn_item = (ButtonItem) item;
						RenderItem state = renderTable.getItemAt(btn_item.getRenderIndex());
						if (state != null && state instanceof QSRoundRect) {
							QSRoundRect roundRect = (QSRoundRect) state;
							GradientRender color = (GradientRender) renderTable.getItemAt(roundRect.getFillId());
							if (color != null) {
								skinStyle.setFontSizes(color.getColors());
								skinStyle.setLineRatios(color.getPositions());
								// Non-null alternate and end arrays here replace those read from
								// the first panel, since this section runs second.
								if (color.getAltColors() != null)
									skinStyle.setBorderWidths(color.getAltColors());
								if (color.getAltPositions() != null)
									skinStyle.setSpacings(color.getAltPositions());
								if (color.getEndColors() != null)
									skinStyle.setGradientColors(color.getEndColors());
								if (color.getEndPositions() != null)
									skinStyle.setCornerRadii(color.getEndPositions());
							}
							QSPen pen = (QSPen) renderTable.getItemAt(roundRect.getPenId());
							if (pen != null) {
								// The pen colour is stored as the border value that draw uses as
								// the outer outline's offset when non-zero.
								skinStyle.setBorderColor(pen.getColor());
								skinStyle.setAlpha(pen.getColor());
							}
							GeometryState geometryState = (GeometryState) host.getCtrlManager().getSlotManager().getGeometry((short) roundRect.getItemHeight());
							if (geometryState != null) {
								// This geometry supplies the shadow layer in draw and the extra
								// height in applyScale.
								skinStyle.setBackgroundImage(geometryState);
							}
						}
						// This item's mode value becomes the normal label colour that draw reads
						// through getPaddingLeft.
						skinStyle.setPaddingLeft(btn_item.getMode());
					}
					// The item matching the second value supplies the highlight: its mode value
					// becomes the highlight colour that draw reads through getPaddingTop.
					val = 16777216;
					item = itemTable.getItemAt(range2.matchValue(val));
					if (item != null && item instanceof ButtonItem) {
						ButtonItem btn_item = (ButtonItem) item;
						RenderItem state = renderTable.getItemAt(btn_item.getRenderIndex());
						if (state != null && state instanceof QSRoundRect) {
							QSRoundRect roundRect = (QSRoundRect) state;
							GradientRender color = (GradientRender) renderTable.getItemAt(roundRect.getFillId());
							if (color != null) {
								skinStyle.setIconIds(color.getColors());
								skinStyle.setDashes(color.getPositions());
							}
							GeometryState geometryState = (GeometryState) host.getCtrlManager().getSlotManager().getGeometry((short) roundRect.getItemHeight());
							if (geometryState != null) {
								skinStyle.setBorderImage(geometryState);
							}
						}
						skinStyle.setPaddingTop(btn_item.getMode());
					}
				}
			}
		}
		//底下泡泡的tip end
	}

	public boolean isPointerHandled() {
		return pointerHandled;
	}

	private void updateSelection(Point realCoord) {
		// Turns a touch point into hoverIndex. Both branches compute the body's top as in
		// showPopup and its left as if centred on the anchor, and compare y + yShift against the
		// body.
		if (easterMode) {
			int balloonTop = (int)(anchorLocation[1] + anchorRect.y - totalHeight - anchorRect.height / 5 + arrowGap);
			int balloonLeft = (int)(anchorLocation[0] + anchorRect.x + (anchorRect.width - cellWidth) / 2);
			if (realCoord.y + yShift > this.topOffset + this.contentHeight + balloonTop || realCoord.y + yShift < this.topOffset + balloonTop || realCoord.x < balloonLeft || realCoord.x > balloonLeft + cellWidth) {
				hoverIndex = -1;
			} else {
				// Row height is contentHeight / rowCount in integer maths, e.g. 400 / 4 = 100, so
				// an offset of 250 gives row 2; anything past the last row becomes -1.
				float tmp = this.contentHeight / this.rowCount;
				hoverIndex = (int) ((realCoord.y + yShift - balloonTop - this.topOffset) / tmp);
				if (hoverIndex > this.rowCount - 1) {
					hoverIndex = -1;
				}
			}
		} else {
			//选中当前行列
			int selectedRow, selectedCol;
			// 判断是左右哪个区域
			int balloonTop = (int)(anchorLocation[1] + anchorRect.y - totalHeight - anchorRect.height / 5 + arrowGap);
			int balloonLeft = (int)(anchorLocation[0] + anchorRect.x + (anchorRect.width - cellWidth) / 2);
			// Outside the body the hover falls back to the preselected cell and applyMode restores
			// its mode, so lifting the finger outside keeps the current mode.
			if (realCoord.y + yShift > this.topOffset + this.contentHeight + balloonTop) {
				hoverIndex = selectedIndex;
				applyMode();
				return;
			}
			if (realCoord.y + yShift < this.topOffset + balloonTop) {
				hoverIndex = selectedIndex;
				applyMode();
				return;
			}
			if (realCoord.x < balloonLeft) {
				hoverIndex = selectedIndex;
				applyMode();
				return;
			}
			if (realCoord.x > balloonLeft + cellWidth) {
				hoverIndex = selectedIndex;
				applyMode();
				return;
			}
			// Rows are a fifth of the body: with contentHeight 500 an offset of 430 gives row 4,
			// the bottom row, whose single cell is column 0, index 40; elsewhere x picks a half,
			// e.g. 200 pixels in with cellWidth 274 is column 1.
			float tmp = this.contentHeight / 5f;
			selectedRow = (int) ((realCoord.y + yShift - balloonTop - this.topOffset) / tmp);
			if (selectedRow != 4) {
				int itemsPerRow = 2;
				selectedCol = (int) ((realCoord.x - balloonLeft) / (cellWidth / (float)itemsPerRow));
			} else {
				selectedCol = 0;
			}

			// Mode and flags follow the hover at once, so the release only has to send them.
			hoverIndex = selectedRow * 10 + selectedCol;
			applyMode();
		}
	}

	public void applyScale(float scalex, float scaley) {
		// Rescales all layout sizes from their base values: x lengths by scalex, y lengths by
		// scaley, text by the smaller of the two; e.g. scalex 1.5 and scaley 1.2 give cellWidth
		// 411, contentHeight 600, arrowGap 15 and title size 40.
		this.scaleX = scalex;
		this.scaleY = scaley;
		//小纸片的padding
		padding = (int)(10 * scalex);
		//标题字号
		titleTextSize = (int)(34 * (scalex > scaley ? scaley : scalex));
		// 副标题字号
		subTextSize = (int)(24 * (scalex > scaley ? scaley : scalex));
		//图标大小
		iconSize = (int)(36 * scalex);
		//箭头间距
		arrowGap = (int)(13 * scaley);
		//箭头大小
		arrowWidth = (int)(60 * scalex);

		cellWidth = (int)(defaultWidth * scalex);
		lineHeight = (int)(24 * scaley);
		lineGap = (int)(10 * scaley);
		// Keeps the easter menu's shorter body if it is open.
		if (!easterMode) {
			contentHeight = (int)(500 * scaley);
		} else {
			contentHeight = (int)(400 * scaley);
		}
		// Corner radii come from the skin's size scaled per axis, or are square when the skin
		// gives none.
		if (skinStyle == null || skinStyle.getSize() == null) {
			cornerRadiusX = 0;//圆角大小
			cornerRadiusY = 0;//圆角大小
		} else {
			PixelPoint point = skinStyle.getSize();
			//圆角大小
			cornerRadiusX = point.x * scalex;
			cornerRadiusY = point.y * scaley;
		}

		// The paints take the new sizes at once for the next draw.
		textPaint.setTextSize(titleTextSize);
		subTextPaint.setTextSize(subTextSize);
		if (skinStyle.getIconImage() != null && skinStyle.getBackgroundImage() != null) {
			// With offset and shadow geometry present, the extra height comes from the shadow geometry scaled
			// by scaley, unlike show(), which reads the offset geometry unscaled.
			totalHeight = contentHeight + arrowGap + (int) ((skinStyle.getBackgroundImage().getHeight() + skinStyle.getBackgroundImage().getY()) * scaley);
		} else {
			totalHeight = contentHeight + arrowGap;
		}
		// In landscape the screen width is re-read and the content view laid out again.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			this.contentView.requestLayout();
		}
	}
}
