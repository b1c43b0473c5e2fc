/*
 * Shows a popup balloon above an anchor key that offers input modes in a grid of four two-cell
 * rows plus one full-width bottom strip, and can swap that grid for a single-column menu of
 * easter-egg actions. init builds the popup and reads skin styling, setScale sizes everything,
 * show records the anchor and preselects the current mode, and refresh puts the window on screen.
 * Touch events go through hitTest, which updates selectedIndex and, in the grid, the action code
 * and parameter; onTouchUp then switches mode, opens the column menu, or runs the row action that
 * the last draw recorded in pendingAction. Opening the column menu changes cellHeight, topOffset
 * and totalHeight, and onCancel restores them, frees the icons and dismisses the popup.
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
import com.tencent.qqpinyin.custom_skin.SkinConfigManager;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.easter2.EasterManager;
import com.tencent.qqpinyin.easter2.EggPeriod;
import com.tencent.qqpinyin.easter2.EggSharePopup;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.ctrl.ButtonStateCtrl;
import com.tencent.qqpinyin.skin.ctrl.IndexedCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.ElementRegistry;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.InputViewHost;
import com.tencent.qqpinyin.skin.interfaces.ItemList;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.skin.render.BoxState;
import com.tencent.qqpinyin.skin.render.GroupedRenderer;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.util.BitmapScaler;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.widget.keyboard_actionbar.PrivacyDialogs;

/**
 * Balloon hint that lets the user switch the input mode from a 4×2 grid.
 * The bottom row opens an expanded single-column menu for key easter eggs.
 */
public class InputModeBalloon implements BalloonRenderer {

	// ========================================================================
	// Layout sizing constants
	// ========================================================================

	/** Popup window width. */
	public static int popupWidth;
	/**
	 * Screen height taken from the screen size in init; static, so every instance shares it.
	 */
	public static int popupHeight;
	/**
	 * Unscaled balloon width; setScale multiplies it by the width scale to get cellWidth.
	 */
	public static int baseWidth = 266;

	/**
	 * Primary label size; the constructor and setScale both derive it as 30 times the smaller
	 * scale.
	 */
	public int largeTextSize = 30;
	/** Size for secondary labels. */
	public int smallTextSize = 22;

	/** Overridden by {@link #setScale(float, float)}. */
	public int padding = 10;

	/** Horizontal offset of the balloon; reset to 0 by {@link #getHorizontalOffset()}. */
	public int horizontalOffset = 0;
	/** Top padding before the first grid row. */
	public int topOffset = 5;

	/** Height of the balloon body. Overridden by {@link #setScale(float, float)}. */
	public int cellHeight = 452;

	/** Vertical position of the primary (large) text within each cell. Overridden by {@link #setScale(float, float)}. */
	public int textOffsetY = 24;
	/** Gap between primary and secondary text. Overridden by {@link #setScale(float, float)}. */
	public int lineGap = 10;
	/** Height of the arrow below the grid. Overridden by {@link #setScale(float, float)}. */
	public int extraHeight = 0;
	/** Rendered width of the arrow tip (zero = hidden). Overridden by {@link #setScale(float, float)}. */
	public int arrowWidth = 0;

	/** Left margin of the icons in the expanded view. Overridden by {@link #setScale(float, float)}. */
	public int iconMargin = 36;
	// ========================================================================
	// Layout and state fields
	// ========================================================================

	/**
	 * Anchor view for popup positioning and window token resolution.
	 */
	private View anchorView;
	/**
	 * Key rectangle in anchor-view coordinates; its x, width and height drive horizontal
	 * centering, the popup's vertical position and the view height.
	 */
	private FloatRect anchorRect;

	/**
	 * Set in init; also used to decode icons and to build share and detail screens.
	 */
	private Context context;
	/**
	 * Created once in init around balloonView and reused by every show and refresh.
	 */
	private PopupWindow popupWindow;
	/**
	 * Touch and drawing surface that forwards events and draw calls back to this renderer.
	 */
	private BalloonTouchView balloonView;
	/**
	 * Stays null until loadSkinTips finds skin info; setScale and drawBackground read it directly,
	 * so loadSkinTips must have built it before they run.
	 */
	private BalloonStyle skinStyle;

	/** Balloon height including the arrow area. */
	private int totalHeight;

	/**
	 * Full balloon width, not the width of one column; drawing divides it by 2 for a column and by
	 * 4 for a column center.
	 */
	private int cellWidth = baseWidth;

	/** Current horizontal scale applied via {@link #setScale(float, float)}. */
	private float widthScale = 1.0f;
	/** Current vertical scale applied via {@link #setScale(float, float)}. */
	private float heightScale = 1.0f;

	/** Horizontal corner radius. */
	private float cornerRadiusX = 10f;
	/** Vertical corner radius. */
	private float cornerRadiusY = 10f;

	/**
	 * Pre-selected item index, derived from the action code passed at {@link #show}.
	 * <br>Encoded as row * 10 + column; 40 is the bottom row.
	 */
	private int defaultSelection = -1;
	/**
	 * Current hover position.
	 */
	private int selectedIndex = -1;
	/** Whether the balloon is drawn. */
	private boolean visible = false;

	// ========================================================================
	// Expanded (single-column) mode
	// ========================================================================

	/** Whether the expanded single-column view is currently shown. */
	private boolean expanded;
	/** Number of buttons in the current expanded view. */
	private int buttonCount = 4;

	// Bitmap icons loaded on demand
	private Bitmap favorIcon;
	/**
	 * Each icon is decoded on first use by drawExpandedButtons and reused until recycleBitmaps
	 * recycles and clears it when the column menu is cancelled.
	 */
	private Bitmap shutUpOnIcon;
	private Bitmap closeIcon;
	private Bitmap moreFavorIcon;
	private Bitmap shutUpOffIcon;
	private Bitmap infoIcon;
	private Bitmap openIcon;

	/**
	 * Assigned on every grid draw in drawButtons; the column menu and performPendingAction rely on
	 * a grid frame having been drawn first.
	 */
	private EasterManager easterEggManager;

	/** Pending action code for expanded buttons. */
	private int pendingAction = -1;
	/**
	 * Assigned in init; holds the like count and the voice and hidden flags the column menu
	 * toggles.
	 */
	private SettingsManager settings;

	/**
	 * Cleared by show and set only when a move event arrives in anchor-view coordinates.
	 */
	private boolean pressed;
	/**
	 * Height of the skin icon box (spacing plus height) added below the body in show.
	 */
	private int hintOffset;
	/**
	 * Seeded by show, then rewritten by mapSelectionToAction as the hover moves; onItemClick sends
	 * these values to the message handler.
	 */
	private int actionCode, actionParam;
	/**
	 * Carries the skin shadow layer; draw sets its alpha to 0 before drawBackground draws the
	 * shadow path with it.
	 */
	private Paint shadowPaint;
	/**
	 * Replaced with a fresh Paint on every draw, then given the gradient shaders for the outline
	 * strokes.
	 */
	private Paint gradientPaint;

	/**
	 * Fills the highlighted cell or row in both views.
	 */
	private Paint highlightPaint;

	/**
	 * Shared by the body fill and the icon bitmaps; draw sets its alpha to 0 while hidden and to
	 * 255 when visible.
	 */
	private Paint fillPaint;
	/** Y offset added to touch points when hit testing. */
	private float windowOffsetY;

	/**
	 * Each text paint is center-aligned in init, so every drawText x coordinate is the text
	 * center.
	 */
	private Paint labelPaint;
	private Paint subLabelPaint;

	private Paint smallLabelPaint;

	/**
	 * Horizontal center of the anchor key in window coordinates, recomputed on each draw; the
	 * arrow tip is placed there.
	 */
	private float pointerX;
	/**
	 * Anchor view position in its window as {x, y}, filled in show; popup placement, hit tests and
	 * touch conversion all add it.
	 */
	private int[] anchorLocation;
	/**
	 * Recomputed on each grid draw; onItemClick only opens the column menu when the last drawn
	 * frame showed an egg category.
	 */
	private boolean hasEasterEgg;
	/**
	 * How far topOffset grew when the column menu opened; restoreLayout subtracts it again and
	 * resets it to 0.
	 */
	private int heightDelta;
	/**
	 * A new watcher is created by each show; pressing or long-pressing the home key closes the
	 * share popup and the balloon.
	 */
	private HomeKeyWatcher homeListener;
	private SkinComponents viewHost;

	/**
	 * Eight labels, two per row for rows 0 to 3, read as labelsMain[row * 2 + col] to match
	 * selection index row * 10 + col.
	 */
	private String[] labelsMain;

	/** Sub-labels shown beneath primary labels. */
	private String[] labelsSub;

	/**
	 * Share popup for the easter egg.
	 */
	private EggSharePopup shareHelper;

	/**
	 * Smallest screen scale, used only for the initial text sizes.
	 */
	private float density = 1f;

	public InputModeBalloon() {
		// Text sizes start from the smallest screen scale and are recomputed in setScale.
		density = ScreenScaler.getMinScale();
		// Example: a minimum scale of 1.5 gives 45 px main text and 33 px secondary text until
		// setScale runs.
		largeTextSize = (int) (30 * density);
		smallTextSize = (int) (22 * density);
		anchorLocation = new int[2];

		labelsMain = new String[]{
				"拼音", "拼音", "双拼", "笔画", "手写", "五笔", "英文", "英文",
		};
		labelsSub = new String[]{
				"九键", "全键", "", "", "", "", "九键", "全键",
		};

		// Only fillPaint and the three text paints are built anti-aliased here; draw's draw filter
		// adds anti-aliasing and bitmap filtering to every paint anyway.
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		highlightPaint = new Paint();
		shadowPaint = new Paint();
		gradientPaint = new Paint();

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTextSize(largeTextSize);
		subLabelPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
		subLabelPaint.setTextSize(smallTextSize);
		smallLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallLabelPaint.setTextSize(smallTextSize);
	}

	// ========================================================================
	// Lifecycle
	// ========================================================================

	public void init(Context ctx, SkinComponents viewHost) {
		this.context = ctx;
		this.viewHost = viewHost;
		// loadSkinTips reads viewHost, so it must run after viewHost is stored; it fills skinStyle
		// before any scaling uses it.
		loadSkinTips();

		balloonView = new BalloonTouchView(ctx);
		popupWindow = new PopupWindow(balloonView);
		// A non-null background drawable is set together with outside-touchable so the window
		// handles touches outside its content.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.balloon_anim_style);
		// Popup width and height start as the full screen size; setScale replaces the width with
		// the keyboard width in landscape.
		int[] windowSize = ScreenAspectChecker.getScreenSize(viewHost.getContext(), false);
		popupWidth = windowSize[0];
		popupHeight = windowSize[1];

		// Center alignment makes the x passed to drawText the text center rather than its left
		// edge.
		labelPaint.setTypeface(Typeface.DEFAULT);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		subLabelPaint.setTypeface(Typeface.DEFAULT);
		subLabelPaint.setTextAlign(Paint.Align.CENTER);
		smallLabelPaint.setTypeface(Typeface.DEFAULT);
		smallLabelPaint.setTextAlign(Paint.Align.CENTER);

		settings = SettingsManager.getInstance();
	}

	public void show(FloatRect anchor, View anchorView, int actionCode, int actionParam) {
		// Must be called after init, since it uses context, viewHost and balloonView-backed state;
		// each call starts a new home-key watcher.
		homeListener = new HomeKeyWatcher(context);
		homeListener.setListener(new HomeKeyWatcher.HomeKeyListener() {
			@Override
			public void onHomePressed() {
				cancelOverlays();
				onCancel();
			}

			@Override
			public void onHomeLongPressed() {
				cancelOverlays();
				onCancel();
			}
		});
		homeListener.startWatch();

		// These seed the selection through mapActionToSelection and are sent unchanged if the user
		// releases without moving to another cell.
		this.actionCode = actionCode;
		this.actionParam = actionParam;
		this.anchorRect = anchor;
		this.anchorView = anchorView;
		this.pressed = false;

		// anchorLocation must be filled before any geometry, drawing or hit test uses it.
		this.anchorView.getLocationInWindow(anchorLocation);

		// Example: icon box spacing 4 and height 6 with cellHeight 452 and extraHeight 0 give
		// hintOffset 10 and totalHeight 462.
		BoxState tipsBox = null;
		if (skinStyle != null && skinStyle.getIconImage() != null) {
			tipsBox = skinStyle.getIconImage();
			// The skin icon shadow (radius plus y offset) is added below the body so the shadow is
			// not clipped. It is not scaled here, unlike the value added in setScale.
			hintOffset = (int) (tipsBox.getSpacing() + tipsBox.getHeight());
			totalHeight = cellHeight + extraHeight + hintOffset;
		} else {
			totalHeight = cellHeight + extraHeight;
		}

		// Example: actionCode 2 with actionParam 1 preselects index 0, the first cell of the top
		// row.
		mapActionToSelection();
	}

	// ========================================================================
	// User actions
	// ========================================================================

	/**
	 * Handles main-grid item click. Either switches to the associated keyboard mode
	 * or, for the bottom row, opens the expanded easter egg view.
	 */
	private void onItemClick() {
		// Every index other than 40, including a fallback to defaultSelection, sends code 1011
		// with the current action and the parameter OR'd with the orientation mode, then closes.
		if (selectedIndex != 40) {
			viewHost.getMessageHandler().handleCallback(1011, actionCode,
					actionParam | viewHost.getInputController().getOrientationMode());
			onCancel();
		} else {
			InputViewHost uihost = viewHost.getAnimator();
			if (uihost != null) {
				// Clears the host's hint text before the bottom strip is handled.
				uihost.setHintText(false, (CharSequence) "");
			}

			// Without an egg category in the last frame, or with the manager disabled, the strip
			// closes the balloon and either shows the warm prompt or, when that prompt is not
			// shown, opens the feedback activity.
			if (!hasEasterEgg || !EasterManager.getInstance().isEnabled()) {
				onCancel();
				viewHost.getMessageHandler().handleCallback(5037, null, null);
				boolean showWarm = PrivacyDialogs.showWarmPrompt(viewHost);
				if (!showWarm) {
					KeyEasterFeedBackActivity.launchFromNotification(context);
					ExpressionInputController.placeholder();
				}
				return;
			}

			// Example at height scale 1: cellHeight shrinks from 452 to 400, heightDelta is 52 and
			// topOffset grows from 5 to 57, so the body bottom stays at 457.
			expanded = true;
			int normalCellHeight = cellHeight;
			cellHeight = (int) (400 * heightScale);
			heightDelta = normalCellHeight - cellHeight;
			topOffset += heightDelta;
			totalHeight = cellHeight + extraHeight;

			// Recomputed with the new totalHeight so hit tests keep using the same formula as
			// windowTop in hitTestExpanded.
			windowOffsetY = (int) (anchorLocation[1] + anchorRect.y - totalHeight
					- anchorRect.height / 5 + extraHeight);

			// Like and hide rows are always present, so buttonCount ends between 2 and 4, one less
			// for each optional row that is missing.
			buttonCount = 4;
			if (!easterEggManager.isEnglishEnabled()) buttonCount--;
			if (easterEggManager.getEnglishShortcut() == null) buttonCount--;

			// The next draw takes the expanded branch in drawContent and sets pendingAction from
			// the highlighted row.
			balloonView.invalidate();

			if (uihost != null) {
				ToolbarViewNew tvn = uihost.getToolbar();
				if (tvn != null) {
					// Only when the host has a toolbar: sends code 1049 with the current action
					// and makes the toolbar visible.
					viewHost.getMessageHandler().handleCallback(1049, actionCode,
							actionParam | viewHost.getInputController().getOrientationMode());
					tvn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Executes the pending action for the currently selected expanded button.
	 */
	private void performPendingAction() {
		// Releasing off every row (pendingAction -1) or without agreement closes the balloon
		// without acting; the warm prompt is shown only in the second case.
		if (pendingAction == -1 || !PrivacyStateUtils.checkAndReportAgreement(context)) {
			viewHost.getMessageHandler().handleCallback(5037, null, null);
			onCancel();
			if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
				PrivacyDialogs.showWarmPrompt(viewHost);
			}
			return;
		}

		// Values 0 to 3 name the rows by meaning, not by position, because drawExpandedButtons
		// skips optional rows but keeps these numbers.
		switch (pendingAction) {
			case 0: // 点个赞 (like)
				// A nonzero count makes the top row show the repeat-like icon and label on later
				// expansions.
				int favorCount = settings.getEasterLikeCount();
				settings.setEasterLikeCount(favorCount + 1);

				// Called after each settings change in this method.
				settings.hasPendingWrites(1);
				// Value 2 is Configuration.ORIENTATION_LANDSCAPE; with a floating keyboard, in
				// landscape, or with the egg hidden, a like only updates the count.
				boolean just_skin = FloatingKeyboardController.isFloatingEnabled()
						|| 2 == viewHost.getContext().getResources()
						.getConfiguration().orientation
						|| settings.isEasterHidden();
				if (!just_skin) {
					String screenShot = ScreenshotHelper.saveViewScreenshot(context,
							viewHost.getAnimator().getInputView());

					String categoryName = easterEggManager.getCurrentCategoryName();
					String picPath = "";
					EggPeriod currentItem = easterEggManager.getCurrentItem();
					if (currentItem != null) {
						String resourceId = currentItem.getName();
						String resourcePath = easterEggManager.getResourcePath(resourceId);
						// When the manager has no stored path for the item, the item name itself
						// is used as the picture reference.
						picPath = TextUtils.isEmpty(resourcePath) ? resourceId : resourcePath;
					}

					// picPath is only non-empty when currentItem was non-null, so
					// currentItem.getEndTime() below is reached only with a current item.
					if (!TextUtils.isEmpty(screenShot)
							&& !TextUtils.isEmpty(categoryName)
							&& !TextUtils.isEmpty(picPath)) {
						shareHelper = new EggSharePopup(context, viewHost);
						shareHelper.showSharePopup(anchorView, screenShot, categoryName,
								picPath, currentItem.getEndTime());
					}
				}
				break;
			case 1: // 快闭嘴 / 快发声
				boolean current = settings.isEasterVoiceOn();
				// Toggles the flag that drawExpandedButtons reads to pick between the two voice
				// icons and labels.
				settings.setEasterVoiceOn(!current);
				settings.hasPendingWrites(1);
				break;
			case 2: // 看详情 (view details)
				openEasterEggDetail();
				break;
			case 3: // 滚蛋吧 / 请回来
				boolean prev = settings.isEasterHidden();
				// The keyboard view is invalidated so it redraws with the new hidden state.
				settings.setEasterHidden(!prev);
				settings.hasPendingWrites(1);
				viewHost.getAnimator().getInputView().invalidate();
				break;
		}
		// Runs after any row, including a pendingAction outside 0 to 3, so the balloon always
		// closes here.
		viewHost.getMessageHandler().handleCallback(5037, null, null);
		onCancel();
		if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
			PrivacyDialogs.showWarmPrompt(viewHost);
		}
	}

	/**
	 * Opens the easter egg detail page via {@link QQBrowserActivity}.
	 */
	private void openEasterEggDetail() {
		// The details row is only drawn when getEnglishShortcut() is non-null, so both URL fields
		// get that value; the title appends 详情 to the category name.
		BoardEventBean bean = new BoardEventBean();
		bean.isKeyEaster = true;
		bean.keyEasterTitle = easterEggManager.getCurrentCategoryName() + "详情";
		bean.actUrl = easterEggManager.getEnglishShortcut();
		bean.actShareUrl = easterEggManager.getEnglishShortcut();
		bean.actShareTitle = String.format(context.getString(R.string.key_easter_share_title), easterEggManager.getCurrentCategoryName());
		bean.actShareSummary = context.getString(R.string.key_easter_share_msg);
		EggPeriod currentItem = easterEggManager.getCurrentItem();
		if (currentItem != null) {
			// The share picture is left unset when there is no current item.
			bean.actSharePic = currentItem.getName();
		}
		QQBrowserActivity.startWithBoard(context, bean, false);
	}

	/**
	 * Releases every cached bitmap icon of the expanded view.
	 */
	private void recycleBitmaps() {
		// Clearing each field forces drawExpandedButtons to decode that icon again on the next
		// expansion.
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

	// ========================================================================
	// Touch handling
	// ========================================================================

	@Override
	public void onTouchDown(Point point) {
		// hitTest updates selectedIndex (and the action in the grid); the redraw is what moves the
		// highlight and, in the column menu, sets pendingAction.
		hitTest(point);
		balloonView.invalidate();
	}

	@Override
	public void onTouchUp() {

		// In the grid the first release switches mode or opens the column menu; once expanded, the
		// next release runs the recorded row action.
		if (expanded) {
			performPendingAction();
		} else {
			onItemClick();
		}
	}

	@Override
	public void onTouchMove(Point point, int fromBalloon) {
		// A null anchorRect means show has not run, so there is nothing to hit-test against.
		if (anchorRect == null) {
			onCancel();
		} else {
			// Example: totalHeight 462, anchor height 80 and anchor view height 300 shift y by
			// 242; x gains the anchor's window x.
			if (fromBalloon == 0) {
				// Convert anchor view coordinates to balloon coordinates.
				point.y += totalHeight + (int) anchorRect.height
						- anchorView.getHeight();
				point.x += anchorLocation[0];
				pressed = true;
			}
			hitTest(point);
			balloonView.invalidate();
		}
	}

	@Override
	public void onOutside() {
		// A touch outside the popup closes it without sending any action.
		onCancel();
	}

	// ========================================================================
	// Canvas drawing
	// ========================================================================

	@Override
	public void draw(Canvas canvas) {

		// The filter sets anti-aliasing and bitmap filtering on every paint used on this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// visible is only set true by showAtPoint; before that, draw clears the area with a fully
		// transparent rectangle and stops.
		if (!visible) {
			fillPaint.reset();
			fillPaint.setAlpha(0);
			canvas.drawRect(new RectF(0, 0, cellWidth, totalHeight), fillPaint);
			return;
		} else {
			fillPaint.setAlpha(255);
			fillPaint.setAntiAlias(true);
		}

		shadowPaint.setAlpha(0);
		shadowPaint.setAntiAlias(true);
		shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		gradientPaint = new Paint();
		gradientPaint.setStrokeWidth(1);
		gradientPaint.setAntiAlias(true);

		// Key center in window x; getAnchorX uses the same anchorRect values to place the body.
		pointerX = anchorRect.x + anchorRect.width / 2.0f + anchorLocation[0];

		// Background first, so highlights, icons and labels from drawContent land on top of the
		// body fill.
		drawBackground(canvas);
		drawContent(canvas);
	}

	/**
	 * Background color of the selected item.
	 */
	private int getSelectedColor() {
		// Delegates to getSelectedColorBase.
		return getSelectedColorBase();
	}

	private int getSelectedColorBase() {
		// The default skin uses a fixed color passed through NightModeFilter.tintColor; custom
		// skins reuse the grid color.
		if (BoardSwitches.defaultSkinActive) {
			return NightModeFilter.tintColor(0xFF4AA5FF);
		}
		return getGridColor();
	}

	/**
	 * Fill color of the balloon body.
	 */
	private int getOutlineColor() {
		if (BoardSwitches.defaultSkinActive) {
			return NightModeFilter.tintColor(0xFFFFFFFF);
		}
		// Custom skins use the toolboard background color forced to full opacity.
		return SkinColorUtils.withAlphaValue(SkinManager.getInstance().getToolboardConfig().getBackgroundColor(), 255);
	}

	/**
	 * Color of the inner grid lines.
	 */
	private int getGridColor() {
		if (BoardSwitches.defaultSkinActive) {
			return NightModeFilter.tintColor(0xFFCCD0D7);
		}
		// Custom skins draw grid lines in the toolboard text color at 30 percent alpha.
		return SkinColorUtils.withAlpha(SkinManager.getInstance().getToolboardConfig().getTextColor(), 0.3f);
	}

	/**
	 * Color of the body outline stroke drawn in drawBackground.
	 */
	private int getStrokeColor() {
		if (BoardSwitches.defaultSkinActive) {
			return NightModeFilter.tintColor(0xFFBFC5D1);
		}
		return getGridColor();
	}

	/**
	 * Primary label color.
	 */
	private int getTextColor() {
		if (BoardSwitches.defaultSkinActive) {
			return NightModeFilter.tintColor(0xFF3C4048);
		}
		return SkinManager.getInstance().getToolboardConfig().getTextColor();
	}

	/**
	 * Custom skins reuse the main text color for secondary labels.
	 */
	private int getSubTextColor() {
		if (BoardSwitches.defaultSkinActive) {
			return NightModeFilter.tintColor(0xFF969CA6);
		}
		return getTextColor();
	}

	/**
	 * Label color inside a highlighted cell; custom skins keep the normal text color.
	 */
	private int getHighlightTextColor() {
		if (BoardSwitches.defaultSkinActive) {
			return NightModeFilter.tintColor(0xFFFFFFFF);
		}
		return getTextColor();
	}

	/**
	 * Draws the grid view: highlights, labels and the bottom strip text; it also refreshes
	 * easterEggManager and hasEasterEgg for onItemClick.
	 */
	private void drawButtons(Canvas canvas) {
		Paint selectPaint = this.highlightPaint;
		selectPaint.setColor(getSelectedColor());
		labelPaint.setColor(getTextColor());
		subLabelPaint.setColor(getSubTextColor());

		// With defaultSelection -1 (an unknown action code in show) nothing is drawn here, not
		// even labels.
		if (defaultSelection == -1) {
			return;
		} else {
			// The hover wins; without one the current mode stays highlighted.
			int currentSelection = (selectedIndex == -1) ? defaultSelection : selectedIndex;
			labelPaint.setTextSize(largeTextSize);
			subLabelPaint.setTextSize(smallTextSize);

			// Subtracting top plus bottom of these metrics from a y value moves the baseline so
			// the text sits around that y.
			Paint.FontMetrics labelMetrics = labelPaint.getFontMetrics();
			Paint.FontMetrics subLabelMetrics = subLabelPaint.getFontMetrics();
			SkinConfigManager skinConfig = SkinManager.getInstance().getCustomSkinConfig();

			// Example: row 2, col 1 is selection 21 and reads label index 5.
			for (int row = 0; row < 4; ++row) {
				// 绘制左右两个格子
				for (int col = 0; col < 2; ++col) {
					labelPaint.setColor(getTextColor());
					subLabelPaint.setColor(getSubTextColor());
					if (row * 10 + col == currentSelection) {
						labelPaint.setColor(getHighlightTextColor());
						subLabelPaint.setColor(getHighlightTextColor());
						Path path = new Path();

						// Top-row cells round only their outer top corner; the radii array runs
						// top-left, top-right, bottom-right, bottom-left.
						if (row == 0) {
							if (col == 0) {
								path.addRoundRect(new RectF(getAnchorX() + getHorizontalOffset(), topOffset + 0,
										getAnchorX() + cellWidth / 2 + getHorizontalOffset(), cellHeight / 5.0f + topOffset), new float[]{cornerRadiusX, cornerRadiusY, 0, 0, 0, 0, 0, 0}, Path.Direction.CCW);
							} else {
								path.addRoundRect(new RectF(getAnchorX() + getHorizontalOffset() + cellWidth / 2, topOffset + 0,
										getAnchorX() + cellWidth + getHorizontalOffset(), cellHeight / 5.0f + topOffset), new float[]{0, 0, cornerRadiusX, cornerRadiusY, 0, 0, 0, 0}, Path.Direction.CCW);
							}
						} else {
							// Example: cellHeight 452, cellWidth 266, row 1, col 1 spans x 133 to
							// 266 and y 90 to 180.8 plus offsets; the top uses integer division,
							// the bottom float.
							path.addRect(new RectF(getAnchorX() + getHorizontalOffset() + cellWidth * col / 2, cellHeight * row / 5 + topOffset,
									getAnchorX() + cellWidth * (col + 1) / 2 + getHorizontalOffset(), cellHeight * (row + 1) / 5.0f + topOffset), Path.Direction.CCW);
						}

						canvas.drawPath(path, selectPaint);
					}

					String primaryLabel = labelsMain[row * 2 + col];
					String secondaryLabel = labelsSub[row * 2 + col];
					// With a sub-label, the main label sits textOffsetY into the cell and the
					// sub-label lineGap below it; otherwise the main label is centered at
					// cellHeight / 10.
					if (!"".equals(secondaryLabel)) {
						// Column centers are cellWidth * 1/4 and 3/4, for example 66.5 and 199.5
						// at a width of 266.
						canvas.drawText(primaryLabel, getAnchorX() + getHorizontalOffset() + cellWidth * (col * 2 + 1) / 4.0f, cellHeight * row / 5.0f + topOffset + textOffsetY - (labelMetrics.top + labelMetrics.bottom),
								labelPaint);
						canvas.drawText(secondaryLabel, getAnchorX() + getHorizontalOffset() + cellWidth * (col * 2 + 1) / 4.0f, cellHeight * row / 5.0f + topOffset + textOffsetY - (labelMetrics.top + labelMetrics.bottom) + lineGap - (subLabelMetrics.top + subLabelMetrics.bottom),
								subLabelPaint);
					} else {
						canvas.drawText(primaryLabel, getAnchorX() + getHorizontalOffset() + cellWidth * (col * 2 + 1) / 4.0f, cellHeight * row / 5.0f + topOffset + cellHeight / 10.0f - (labelMetrics.top + labelMetrics.bottom) / 2.0f,
								labelPaint);
					}
				}
			}

			// easter区域

			labelPaint.setColor(getTextColor());
			subLabelPaint.setColor(getSubTextColor());
			// Index 40 is the full-width bottom strip: rounded bottom corners plus the arrow
			// triangle, all in one path.
			if (currentSelection == 40) {
				smallLabelPaint.setTextSize(smallTextSize);
				labelPaint.setColor(getHighlightTextColor());
				subLabelPaint.setColor(getHighlightTextColor());
				// In custom-skin mode the color filters are removed from the label paints while
				// the strip is highlighted.
				if (skinConfig != null && skinConfig.isCustomSkinMode()) {
					labelPaint.setColorFilter(null);
					smallLabelPaint.setColorFilter(null);
				}
				Path path = new Path();
				path.addRoundRect(new RectF(getAnchorX() + getHorizontalOffset(), topOffset + 0 + cellHeight * 4 / 5.0f,
						getAnchorX() + cellWidth + getHorizontalOffset(), cellHeight + topOffset), new float[]{0, 0, 0, 0, cornerRadiusX, cornerRadiusY, cornerRadiusX, cornerRadiusY}, Path.Direction.CCW);

				// The arrow is a triangle below the body, extraHeight tall and arrowWidth wide.
				// Both scale from 0 in setScale, so it has no area.
				path.moveTo(pointerX + getHorizontalOffset() - arrowWidth / 2, cellHeight + topOffset);
				path.lineTo(pointerX + getHorizontalOffset(), cellHeight + extraHeight + topOffset);
				path.lineTo(pointerX + getHorizontalOffset() + arrowWidth / 2, cellHeight + topOffset);
				canvas.drawPath(path, selectPaint);

			}

			// Fallback strip text when no egg category is available.
			String secondaryLabel = "求表情";
			String secondaryLabel1 = "";

			easterEggManager = EasterManager.getInstance();


			// An egg counts only when the shortcut for this method string is enabled, the manager
			// is enabled and a category name exists.
			hasEasterEgg = false;
			if (easterEggManager.isShortcutEnabled("\\method_qwerty_english") && easterEggManager.isEnabled()) {
				String categoryName = easterEggManager.getCurrentCategoryName();
				if (categoryName != null) {
					secondaryLabel1 = "点击查看彩蛋详情";
					secondaryLabel = categoryName;
					hasEasterEgg = true;
				}
			}
			// Example at cellHeight 452: two lines centered near 393.2 px, or one line centered at
			// 406.8 px, both plus topOffset.
			if (hasEasterEgg) {
				smallLabelPaint.setTextSize(smallTextSize);

				canvas.drawText(secondaryLabel, getAnchorX() + getHorizontalOffset() + cellWidth / 2.0f, topOffset + cellHeight * 87 / 100.0f - (labelMetrics.top + labelMetrics.bottom) / 2.0f,
						labelPaint);
				canvas.drawText(secondaryLabel1, getAnchorX() + getHorizontalOffset() + cellWidth / 2.0f, topOffset + cellHeight * 87 / 100.0f - (labelMetrics.top + labelMetrics.bottom) / 2.0f + lineGap - (subLabelMetrics.top + subLabelMetrics.bottom),
						smallLabelPaint);
			} else {
				canvas.drawText(secondaryLabel, getAnchorX() + getHorizontalOffset() + cellWidth / 2.0f, topOffset + cellHeight * 9 / 10.0f - (labelMetrics.top + labelMetrics.bottom) / 2.0f,
						labelPaint);
			}
		}
	}

	/**
	 * Rows stack top to bottom as like (always), voice (if English is enabled), details (if a
	 * shortcut exists) and hide/show (always); each is cellHeight / buttonCount tall.
	 */
	private void drawExpandedButtons(Canvas canvas) {

		Paint highlightPaint = this.highlightPaint;
		highlightPaint.setColor(getSelectedColor());
		labelPaint.setColor(getTextColor());
		labelPaint.setTextSize(largeTextSize);
		Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();

		Path path = new Path();

		// Icons use the smaller scale so they stay square.
		float scale = (widthScale > heightScale) ? heightScale : widthScale;
		// Example: scale 1 gives a 74 px icon.
		float iconSize = scale * 400.0f * 37.0f / 200.0f;
		int i, y;
		Rect defaultRect = null;
		// A like count of 0 shows the first-like icon and label; any other count shows the
		// repeat-like pair.
		int state = settings.getEasterLikeCount();
		// The top row rounds only its top corners.
		if (selectedIndex == 0) {
			labelPaint.setColor(getHighlightTextColor());
			path.addRoundRect(new RectF(getAnchorX() + getHorizontalOffset(), topOffset, getAnchorX() + cellWidth + getHorizontalOffset(),
							cellHeight / (buttonCount * 1.0f) + topOffset),
					new float[]{cornerRadiusX, cornerRadiusY, cornerRadiusX, cornerRadiusY, 0, 0, 0, 0}, Path.Direction.CCW);

			canvas.drawPath(path, highlightPaint);
			// pendingAction is assigned here, during drawing, from the highlighted row, and is
			// reset to -1 in onCancel or when a hit test finds no row. performPendingAction therefore acts on whatever row
			// was last drawn highlighted, so a redraw must follow each hit test.
			pendingAction = 0;
		} else {
			labelPaint.setColor(getTextColor());
		}
		if (state == 0) {
			if (this.favorIcon == null) {
				favorIcon = loadScaledBitmap(R.drawable.favor, iconSize);
			}
			// Example: cellHeight 400, buttonCount 4 and a 74 px icon center row 0 at y 50, so the
			// icon spans 13 to 87 plus topOffset, starting iconMargin from the left.
			defaultRect = new Rect((int) (getAnchorX() + getHorizontalOffset() + this.iconMargin), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) - iconSize / 2), (int) (getAnchorX() + getHorizontalOffset() + this.iconMargin + iconSize), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) + iconSize / 2));
			canvas.drawBitmap(favorIcon, null, defaultRect, fillPaint);

			// Adding half the text width to a centered paint puts the label's left edge at 3.5
			// times iconMargin, for example 126 px at margin 36.
			canvas.drawText("点个赞", getAnchorX() + getHorizontalOffset() + this.iconMargin * 3.5f + labelPaint.measureText("点个赞") / 2.f, topOffset + cellHeight * 1 * 1.0f / (buttonCount * 2) - (fontMetrics.top + fontMetrics.bottom) / 2,
					labelPaint);
		} else {
			if (this.moreFavorIcon == null) {
				moreFavorIcon = loadScaledBitmap(R.drawable.more_favor, iconSize);
			}

			defaultRect = new Rect((int) (getAnchorX() + getHorizontalOffset() + this.iconMargin), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) - iconSize / 2), (int) (getAnchorX() + getHorizontalOffset() + this.iconMargin + iconSize), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) + iconSize / 2));
			canvas.drawBitmap(moreFavorIcon, null, defaultRect, fillPaint);
			canvas.drawText("继续赞", getAnchorX() + getHorizontalOffset() + this.iconMargin * 3.5f + labelPaint.measureText("继续赞") / 2.f, topOffset + cellHeight * 1 * 1.0f / (buttonCount * 2) - (fontMetrics.top + fontMetrics.bottom) / 2,
					labelPaint);
		}

		// y is one more than the index of the row drawn next; it advances only when an optional
		// row is drawn.
		i = 1;
		y = 2;
		// The voice row, when present, is always index 1.
		if (easterEggManager.isEnglishEnabled()) {
			if (selectedIndex == 1) {
				labelPaint.setColor(getHighlightTextColor());
				// 点击背景
				path.reset();
				path.addRect(new RectF(getAnchorX() + getHorizontalOffset(), topOffset + i * cellHeight * 1.0f / buttonCount,
								getAnchorX() + cellWidth + getHorizontalOffset(), topOffset + y * cellHeight * 1.0f / buttonCount),
						Path.Direction.CCW);
				canvas.drawPath(path, highlightPaint);
				pendingAction = 1;
			} else {
				labelPaint.setColor(getTextColor());
			}

			if (settings.isEasterVoiceOn()) {
				if (this.shutUpOnIcon == null) {
					shutUpOnIcon = loadScaledBitmap(R.drawable.shut_up_on, iconSize);
				}
				defaultRect = new Rect((int) (getAnchorX() + getHorizontalOffset() + this.iconMargin), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) - iconSize / 2 + cellHeight * 1.0f * i / buttonCount), (int) (getAnchorX() + getHorizontalOffset() + this.iconMargin + iconSize), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) + iconSize / 2 + cellHeight * 1.0f * i / buttonCount));
				canvas.drawBitmap(shutUpOnIcon, null, defaultRect, fillPaint);
				// 3 / (2 * buttonCount) of cellHeight is the vertical center of row 1.
				canvas.drawText("快闭嘴", getAnchorX() + getHorizontalOffset() + this.iconMargin * 3.5f + labelPaint.measureText("快闭嘴") / 2.f, topOffset + cellHeight * 3 * 1.0f / (buttonCount * 2) - (fontMetrics.top + fontMetrics.bottom) / 2,
						labelPaint);
			} else {
				if (this.shutUpOffIcon == null) {
					shutUpOffIcon = loadScaledBitmap(R.drawable.shut_up_off, iconSize);
				}
				defaultRect = new Rect((int) (getAnchorX() + getHorizontalOffset() + this.iconMargin), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) - iconSize / 2 + cellHeight * 1.0f * i / buttonCount), (int) (getAnchorX() + getHorizontalOffset() + this.iconMargin + iconSize), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) + iconSize / 2 + cellHeight * 1.0f * i / buttonCount));
				canvas.drawBitmap(shutUpOffIcon, null, defaultRect, fillPaint);
				canvas.drawText("快发声", getAnchorX() + getHorizontalOffset() + this.iconMargin * 3.5f + labelPaint.measureText("快发声") / 2.f, topOffset + cellHeight * 3 * 1.0f / (buttonCount * 2) - (fontMetrics.top + fontMetrics.bottom) / 2,
						labelPaint);
			}
			// After the voice row, the next row index becomes 2.
			y++;
		}
		// 看详情

		if (easterEggManager.getEnglishShortcut() != null) {
			// The details row is index 1 without the voice row and index 2 with it.
			if (selectedIndex == y - 1) {
				labelPaint.setColor(getHighlightTextColor());
				// 点击背景
				path.reset();
				path.addRect(new RectF(getAnchorX() + getHorizontalOffset(), topOffset + (y - 1) * cellHeight * 1.0f / buttonCount,
								getAnchorX() + cellWidth + getHorizontalOffset(), topOffset + y * cellHeight * 1.0f / buttonCount),
						Path.Direction.CCW);
				canvas.drawPath(path, highlightPaint);
				pendingAction = 2;
			} else {
				labelPaint.setColor(getTextColor());
			}
			if (this.infoIcon == null) {
				infoIcon = loadScaledBitmap(R.drawable.info, iconSize);
			}
			defaultRect = new Rect((int) (getAnchorX() + getHorizontalOffset() + this.iconMargin), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) - iconSize / 2 + cellHeight * 1.0f * (y - 1) / buttonCount), (int) (getAnchorX() + getHorizontalOffset() + this.iconMargin + iconSize), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) + iconSize / 2 + cellHeight * 1.0f * (y - 1) / buttonCount));
			canvas.drawBitmap(infoIcon, null, defaultRect, fillPaint);
			// (2y - 1) / (2 * buttonCount) of cellHeight is the center of row y - 1.
			canvas.drawText("看详情", getAnchorX() + getHorizontalOffset() + this.iconMargin * 3.5f + labelPaint.measureText("看详情") / 2.f, topOffset + cellHeight * (2 * y - 1) * 1.0f / (buttonCount * 2) - (fontMetrics.top + fontMetrics.bottom) / 2,
					labelPaint);

			y++;
		}

		// By now y - 1 equals buttonCount - 1, since both start from 2 and grow by one per
		// optional row, so this is always the last row.
		if (selectedIndex == y - 1) {
			labelPaint.setColor(getHighlightTextColor());
			// 点击背景
			path.reset();
			path.addRoundRect(new RectF(getAnchorX() + getHorizontalOffset(), topOffset + (y - 1) * cellHeight * 1.0f / buttonCount,
					getAnchorX() + cellWidth + getHorizontalOffset(), topOffset + cellHeight), new float[]{0, 0, 0, 0, cornerRadiusX, cornerRadiusY, cornerRadiusX, cornerRadiusY}, Path.Direction.CCW);

			// Same zero-size arrow as the grid's bottom strip, tipped at pointerX.
			path.moveTo(pointerX + getHorizontalOffset() - arrowWidth / 2, cellHeight + topOffset);
			path.lineTo(pointerX + getHorizontalOffset(), cellHeight + extraHeight + topOffset);
			path.lineTo(pointerX + getHorizontalOffset() + arrowWidth / 2, cellHeight + topOffset);
			canvas.drawPath(path, highlightPaint);
			pendingAction = 3;
		} else {
			labelPaint.setColor(getTextColor());
		}
		// The hidden flag picks between the two icons and labels; performPendingAction toggles it.
		if (!settings.isEasterHidden()) {
			if (this.closeIcon == null) {
				closeIcon = loadScaledBitmap(R.drawable.close, iconSize);
			}
			defaultRect = new Rect((int) (getAnchorX() + getHorizontalOffset() + this.iconMargin), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) - iconSize / 2 + cellHeight * 1.0f * (y - 1) / buttonCount), (int) (getAnchorX() + getHorizontalOffset() + this.iconMargin + iconSize), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) + iconSize / 2 + cellHeight * 1.0f * (y - 1) / buttonCount));
			canvas.drawBitmap(closeIcon, null, defaultRect, fillPaint);
			canvas.drawText("滚蛋吧", getAnchorX() + getHorizontalOffset() + this.iconMargin * 3.5f + labelPaint.measureText("滚蛋吧") / 2.f, topOffset + cellHeight * (2 * y - 1) * 1.0f / (buttonCount * 2) - (fontMetrics.top + fontMetrics.bottom) / 2,
					labelPaint);
		} else {
			if (this.openIcon == null) {
				openIcon = loadScaledBitmap(R.drawable.open, iconSize);
			}
			defaultRect = new Rect((int) (getAnchorX() + getHorizontalOffset() + this.iconMargin), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) - iconSize / 2 + cellHeight * 1.0f * (y - 1) / buttonCount), (int) (getAnchorX() + getHorizontalOffset() + this.iconMargin + iconSize), topOffset + (int) ((cellHeight * 1.0f) / (buttonCount * 2) + iconSize / 2 + cellHeight * 1.0f * (y - 1) / buttonCount));
			canvas.drawBitmap(openIcon, null, defaultRect, fillPaint);
			canvas.drawText("请回来", getAnchorX() + getHorizontalOffset() + this.iconMargin * 3.5f + labelPaint.measureText("请回来") / 2.f, topOffset + cellHeight * (2 * y - 1) * 1.0f / (buttonCount * 2) - (fontMetrics.top + fontMetrics.bottom) / 2,
					labelPaint);
		}
	}

	/**
	 * Example: a 100 px wide source with iconSize 74 gives factor 0.74 and uses BitmapScaler; a
	 * factor of 1 or more uses a filtered matrix copy.
	 */
	private Bitmap loadScaledBitmap(int resId, float iconSize) {
		Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), resId);

		Bitmap target = null;
		float scaleSize = iconSize / srcBitmap.getWidth();
		if (scaleSize >= 1) {
			Matrix matrix = new Matrix();
			matrix.postScale(scaleSize, scaleSize);

			target = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
		} else {
			target = new BitmapScaler(srcBitmap).scaleTo((int) (srcBitmap.getWidth() * scaleSize), (int) (srcBitmap.getHeight() * scaleSize));
		}

		// The decoded source is recycled only when scaling produced a different bitmap, so a
		// source returned unchanged stays usable.
		if (target != null && target != srcBitmap) {
			if (!srcBitmap.isRecycled()) {
				srcBitmap.recycle();
			}
			srcBitmap = target;
		}
		return srcBitmap;
	}

	private void drawContent(Canvas canvas) {

		// The expanded flag alone picks the view; drawBackground and drawGrid read the same flag.
		if (expanded) {
			drawExpandedButtons(canvas);
		} else {
			drawButtons(canvas);
		}
	}

	// ========================================================================
	// Layout helpers
	// ========================================================================

	/**
	 * Horizontal offset of the balloon; always 0.
	 */
	private int getHorizontalOffset() {
		// Both tests repeat the edge cases of getAnchorX and only write 0 into horizontalOffset;
		// the fall-through returns 0 without writing.
		int windowWidth = anchorView.getWidth();

		if (anchorRect.x + anchorRect.width / 2.0f - 0.0f < cellWidth / 2) {
			horizontalOffset = 0;
			return 0;
		}
		if (anchorRect.x + anchorRect.width / 2.0f + cellWidth / 2 + 0.0f > windowWidth) {
			horizontalOffset = 0;
			return 0;
		}
		return 0;
	}

	/**
	 * Returns the X coordinate of the balloon's left edge.
	 *
	 * @return left edge position in px
	 */
	private float getAnchorX() {
		// Example: anchor x 400, width 100, cellWidth 266, view width 1080 and window x 0 fall in
		// the centered case, giving 400 + (100 - 266) / 2 = 317.
		int windowWidth = anchorView.getWidth();
		boolean portrait = viewHost.getContext().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Near the left edge the body is pinned: at the anchor's window x when floating, at the
		// adjust-left setting in portrait, otherwise at 0.
		if (anchorRect.x + anchorRect.width / 2.0f < cellWidth / 2) {
			if (FloatingKeyboardController.isFloatingEnabled()) {
				return anchorLocation[0];
			}
			return portrait ? SettingsManager.getInstance().getAdjustLeft() : 0.0f;
		} else if (anchorRect.x + anchorRect.width / 2.0f + cellWidth / 2 > windowWidth) {
			if (FloatingKeyboardController.isFloatingEnabled()) {
				return anchorLocation[0] + windowWidth - cellWidth;
			}
			return portrait
					? (float) (windowWidth - cellWidth + SettingsManager.getInstance().getAdjustLeft())
					: windowWidth - cellWidth;
		} else {
			return anchorLocation[0] + anchorRect.x + (anchorRect.width - cellWidth) / 2;
		}
	}

	/**
	 * Builds the balloon body path with corner radii from skin.
	 */
	private Path buildBodyPath() {
		Path bodyPath = new Path();
		// Same rectangle as the grid lines and highlights, so all of them line up.
		RectF bodyRect = new RectF(
				getAnchorX() + getHorizontalOffset(),
				topOffset + 0,
				getAnchorX() + cellWidth + getHorizontalOffset(),
				cellHeight + topOffset);

		bodyPath.addRoundRect(bodyRect, new float[]{
				cornerRadiusX, cornerRadiusY,   // top-left
				cornerRadiusX, cornerRadiusY,   // top-right
				cornerRadiusX, cornerRadiusY,   // bottom-right
				cornerRadiusX, cornerRadiusY    // bottom-left
		}, Path.Direction.CCW);
		return bodyPath;
	}

	/**
	 * Shows or updates the popup at the current anchor.
	 */
	public void refresh() {
		// Needs show to have set anchorRect and anchorView.
		if (anchorView != null) {
			showAtPoint(new Point((int) anchorRect.x, (int) anchorRect.y));
		}
	}

	/**
	 * Shows or updates the popup window above the anchor.
	 */
	private void showAtPoint(Point point) {
		if (popupWindow == null || balloonView == null
				|| anchorView == null) {
			return;
		}

		// Must be set before the popup draws, or draw only paints a transparent rectangle.
		visible = true;
		// Hands this renderer to the view so its draw and touch callbacks reach this object.
		balloonView.setBalloonHint(this);

		// popupX is passed as the y argument. Example: window y 1500, anchor y 20, totalHeight 462
		// and extraHeight 0 give 1058.
		int popupX = (int) (anchorLocation[1] + anchorRect.y - totalHeight + extraHeight);
		// Subtracts a fifth of the anchor height; hit tests add this value to touch y and compare
		// against the same formula.
		windowOffsetY = (int) (anchorLocation[1] + anchorRect.y - totalHeight
				- anchorRect.height / 5 + extraHeight);

		// An already showing window is moved and resized, and so is one whose anchor has no live
		// window token; otherwise it is shown at the top-right gravity with x 0.
		if (popupWindow.isShowing()
				|| anchorView.getWindowToken() == null
				|| anchorView.getWindowToken().isBinderAlive() == false) {
			// Height is content height plus the anchor height, matching getViewHeight.
			popupWindow.update(0, popupX, popupWidth, getContentHeight() + (int) anchorRect.height);
		} else {
			popupWindow.setWidth(popupWidth);
			popupWindow.setHeight(getContentHeight() + (int) anchorRect.height);
			popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT,
					0, popupX);
		}

		// Code 5036 is sent after every show or update.
		viewHost.getMessageHandler().handleCallback(5036, null, null);
	}

	/** Builds the outline path expanded by {@code expand} px on each side. */
	private Path buildOutlinePath(int expand) {
		// Example: expand 1 grows each side by 1 px while keeping the body's corner radii.
		Path outlinePath = new Path();
		RectF outlineRect = new RectF(
				getAnchorX() + getHorizontalOffset() - expand,
				topOffset + 0 - expand,
				getAnchorX() + cellWidth + getHorizontalOffset() + expand,
				cellHeight + topOffset + expand);

		outlinePath.addRoundRect(outlineRect, new float[]{
				cornerRadiusX, cornerRadiusY,   // top-left
				cornerRadiusX, cornerRadiusY,   // top-right
				cornerRadiusX, cornerRadiusY,   // bottom-right
				cornerRadiusX, cornerRadiusY    // bottom-left
		}, Path.Direction.CCW);
		return outlinePath;
	}

	private Path buildShadowPath() {
		// Radii are 1.2 times the body's and the bottom sits 1 px higher than the body.
		Path outlinePath = new Path();
		RectF outlineRect = new RectF(new RectF(
				getAnchorX() + getHorizontalOffset(),
				topOffset + 0,
				getAnchorX() + cellWidth + getHorizontalOffset(),
				cellHeight + topOffset - 1));

		outlinePath.addRoundRect(outlineRect, new float[]{
				cornerRadiusX * 1.2f, cornerRadiusY * 1.2f,   // top-left
				cornerRadiusX * 1.2f, cornerRadiusY * 1.2f,   // top-right
				cornerRadiusX * 1.2f, cornerRadiusY * 1.2f,   // bottom-right
				cornerRadiusX * 1.2f, cornerRadiusY * 1.2f    // bottom-left
		}, Path.Direction.CCW);

		return outlinePath;
	}

	/**
	 * Applies the display scale factors to all sizes.
	 *
	 * @param wScale width scale
	 * @param hScale height scale
	 */
	public void setScale(float wScale, float hScale) {

		// On fold layouts the width scale is multiplied by the height ratio and the height scale
		// by the width ratio.
		if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
			widthScale = wScale * ScreenScaler.getHeightRatio();
			heightScale = hScale * ScreenScaler.getWidthRatio();
		} else {
			widthScale = wScale;
			heightScale = hScale;
		}

		padding = (int) (10 * widthScale);
		// Example: scales 1.2 by 0.9 use 0.9, giving 27 px and 19 px text.
		largeTextSize = (int) (30 * ((widthScale > heightScale) ? heightScale : widthScale));
		smallTextSize = (int) (22 * ((widthScale > heightScale) ? heightScale : widthScale));
		this.iconMargin = (int) (36 * widthScale);
		// Multiplying 0 keeps extraHeight and arrowWidth at 0 for every scale.
		extraHeight = (int) (0 * heightScale);
		arrowWidth = (int) (0 * widthScale);
		cellWidth = (int) (baseWidth * widthScale);
		textOffsetY = (int) (24 * heightScale);
		lineGap = (int) (10 * heightScale);

		// The cell height follows the current view, so scaling while expanded keeps the column
		// menu's 400 base.
		if (!expanded) {
			this.cellHeight = (int) (452 * heightScale);
		} else {
			this.cellHeight = (int) (400 * heightScale);
		}


		// The skin size comes from the lp tip corner radii read in loadSkinTips; without it the
		// radius is 10 scaled per axis.
		if (skinStyle != null && skinStyle.getSize() != null) {
			PixelPoint ss = skinStyle.getSize();
			cornerRadiusX = ss.x * widthScale;
			cornerRadiusY = ss.y * heightScale;
		} else {
			cornerRadiusX = 10 * widthScale;
			cornerRadiusY = 10 * heightScale;
		}
		labelPaint.setTextSize(largeTextSize);
		subLabelPaint.setTextSize(smallTextSize);

		// Example: icon spacing 4 and height 6 at height scale 1.5 add 15 px here.
		if (skinStyle.getIconImage() != null) {
			BoxState bg = skinStyle.getIconImage();
			totalHeight = cellHeight + extraHeight
					+ (int) ((bg.getSpacing() + bg.getHeight()) * heightScale);
		} else {
			totalHeight = cellHeight + extraHeight;
		}

		// In landscape, the popup width follows the keyboard width instead of the screen width set
		// in init.
		if (viewHost.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			popupWidth = viewHost.getInputController().getDisplayWidth();
			balloonView.requestLayout();
		}
	}

	private void drawBackground(Canvas canvas) {
		// Layers in order: shadow, optional gradient outline, optional fading edge, outline
		// stroke, body fill, a 20 percent white overlay, then grid lines.
		Path bodyPath = buildBodyPath();
		Path outlinePath = buildShadowPath();
		BoxState boxState = skinStyle.getBackgroundImage();
		if (boxState != null) {
			// The box fields are used as shadow radius, dx, dy and color in that order.
			shadowPaint.setShadowLayer(boxState.getSpacing(), boxState.getWidth(), boxState.getHeight(), boxState.getCount());
		}
		canvas.drawPath(outlinePath, shadowPaint);

		if (skinStyle.getBorderWidths() != null) {
			// Vertical gradient from 0 to totalHeight using skin colors and stop positions.
			LinearGradient linearGradient = new LinearGradient(
					0, 0, 0, totalHeight,
					skinStyle.getBorderWidths(), skinStyle.getSpacings(), Shader.TileMode.CLAMP);
			gradientPaint.setShader(linearGradient);

			// 渐变线
			if (skinStyle.getBorderColor() == 0)
				canvas.drawPath(buildOutlinePath(1), gradientPaint);
			else {
				canvas.drawPath(buildOutlinePath(skinStyle.getBorderColor()), gradientPaint);
			}
		}

		// 绘制外边白色
		if (skinStyle.getGradientColors() != null) {
			// The first skin color stays solid to 60 percent of the height, then fades to the same
			// RGB at alpha 0.
			int color = skinStyle.getGradientColors()[0];
			LinearGradient linearGradient = new LinearGradient(
					0, 0, 0, totalHeight,
					new int[]{color, color, 0x00ffffff & color}, new float[]{0, 0.6f, 1}, Shader.TileMode.CLAMP);
			gradientPaint.setShader(linearGradient);
			canvas.drawPath(buildOutlinePath(1), gradientPaint);
		}

		int gridColor = getStrokeColor();
		Paint paint = new Paint();
		paint.setColor(gridColor);
		// Stroke width 0 draws a hairline one pixel wide at any scale.
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(bodyPath, paint);

		int fillColor = getOutlineColor();
		fillPaint.setColor(fillColor);
		canvas.drawPath(bodyPath, fillPaint);

		// A 20 percent white layer is drawn over the body fill after night tinting.
		fillPaint.setColor(NightModeFilter.tintColor(SkinColorUtils.withAlpha(0xffffffff, 0.2f)));
		canvas.drawPath(bodyPath, fillPaint);
		drawGrid(canvas);
	}

	protected Path buildRectPath(FloatRect rect) {
		// Truncates the rect's own x and y, then shifts horizontal lines down and vertical lines
		// right by half a pixel so 1 px strokes cover whole pixels; the caller's rect is changed.
		Path path = new Path();
		rect.x = (int) rect.x;
		rect.y = (int) rect.y;
		if (rect.width > rect.height) {
			rect.y += 0.5f;
		} else if (rect.width < rect.height) {
			rect.x += 0.5f;
		}
		// Three segments, left open; for a zero-height rect the path runs out and back along one
		// line.
		path.moveTo(rect.x, rect.y);
		path.lineTo(rect.x + rect.width, rect.y);
		path.lineTo(rect.x + rect.width, rect.y + rect.height);
		path.lineTo(rect.x, rect.y + rect.height);
		return path;
	}

	/**
	 * Draws the interior grid lines that separate content rows/columns.
	 */
	private void drawGrid(Canvas canvas) {

		// The grid gets 4 horizontal lines between 5 rows; the column menu gets buttonCount - 1.
		int divisionCount = expanded ? buttonCount : 5;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getGridColor());
		paint.setStrokeWidth(1.0f);
		paint.setStyle(Paint.Style.STROKE);

		for (int row = 1; row < divisionCount; row++) {
			float left = getAnchorX() + getHorizontalOffset();
			// Integer division: cellHeight 452 puts the first line at 90 plus topOffset.
			float lineY = topOffset + (cellHeight * row) / divisionCount;
			float right = getAnchorX() + getHorizontalOffset() + cellWidth;

			canvas.drawPath(buildRectPath(new FloatRect(
					left, lineY, right - left, lineY - lineY)), paint);
		}

		// The vertical divider stops at 4/5 of the height, for example 361 px at 452, leaving the
		// bottom strip undivided.
		if (!expanded) {
			float left = getAnchorX() + getHorizontalOffset() + cellWidth / 2;
			float right = getAnchorX() + getHorizontalOffset() + cellWidth / 2;
			float topY = topOffset;
			float bottomY = topOffset + cellHeight * 4 / 5;

			canvas.drawPath(buildRectPath(new FloatRect(
					left, topY, right - left, bottomY - topY)), paint);
		}
	}

	private void hitTestCollapsed(Point point) {
		// Same formula as windowOffsetY, so the y terms cancel and y checks compare the touch with
		// topOffset and topOffset + cellHeight.
		int windowTop = (int) (anchorLocation[1] + anchorRect.y - totalHeight
				- anchorRect.height / 5 + extraHeight);
		int windowLeft = (int) (anchorLocation[0] + anchorRect.x
				+ (anchorRect.width - cellWidth) / 2);

		// Any touch off the body falls back to the preselected mode and remaps the action, so
		// releasing outside re-applies that mode.
		if (point.y + windowOffsetY > (topOffset + cellHeight + windowTop)) {
			selectedIndex = defaultSelection;
			applySelection();
			return;
		}

		if (point.y + windowOffsetY < (topOffset + windowTop)) {
			selectedIndex = defaultSelection;
			applySelection();
			return;
		}

		if (point.x < windowLeft) {
			selectedIndex = defaultSelection;
			applySelection();
			return;
		}

		if (point.x > (windowLeft + cellWidth)) {
			selectedIndex = defaultSelection;
			applySelection();
			return;
		}

		float buttonHeight = cellHeight / 5.0f;
		float buttonWidth = cellWidth / 2.0f;

		// Example: topOffset 5, cellHeight 452 and y 200 give row 2; x 150 from the left with 133
		// px columns gives col 1, index 21.
		int row = (int) ((point.y + windowOffsetY - windowTop - topOffset) / buttonHeight);
		// Row 4 is the full-width strip, so its column is forced to 0 for index 40; y exactly on
		// the bottom bound yields row 5 and index 50.
		int col = row != 4 ? (int) ((point.x - windowLeft) / buttonWidth) : 0;
		selectedIndex = 10 * row + col;
		applySelection();
	}

	/**
	 * Hit-test for the expanded single-column view.
	 */

	private void hitTestExpanded(Point point) {
		// Same geometry as hitTestCollapsed, but touches off the body clear the selection instead
		// of falling back.
		int windowTop = (int) (anchorLocation[1] + anchorRect.y - totalHeight
				- anchorRect.height / 5 + extraHeight);
		int windowLeft = (int) (anchorLocation[0] + anchorRect.x
				+ (anchorRect.width - cellWidth) / 2);

		if (point.y + windowOffsetY > (topOffset + cellHeight + windowTop)) {
			selectedIndex = -1;
			return;
		}

		if (point.y + windowOffsetY < (topOffset + windowTop)) {
			selectedIndex = -1;
			return;
		}

		if (point.x < windowLeft) {
			selectedIndex = -1;
			return;
		}

		if (point.x > windowLeft + cellWidth) {
			selectedIndex = -1;
			return;
		}

		// Integer division: 400 / 3 gives 133 px rows, so y 399 computes row 3 and the next line
		// turns it into -1.
		float buttonHeight = cellHeight / buttonCount;
		int row = (int) ((point.y + windowOffsetY - windowTop - topOffset) / buttonHeight);
		selectedIndex = row > buttonCount - 1 ? -1 : row;
	}

	/**
	 * Dispatches to the appropriate hit-test based on current mode.
	 */
	private void hitTest(Point point) {
		// An empty hover clears pendingAction here; any other row gets its action only on the next
		// draw.
		if (expanded) {
			hitTestExpanded(point);
			if (selectedIndex == -1) {
				pendingAction = -1;
			}
		} else {
			hitTestCollapsed(point);
		}
	}

	/**
	 * Translates the current selection index into an action code + param.
	 */
	private void mapSelectionToAction() {
		// Indices without a case, such as 40, 50 or -1, leave actionCode and actionParam
		// unchanged.
		switch (selectedIndex) {
			case 0:  // 拼音 九键
				actionCode = 2;
				actionParam = 1;
				break;
			case 1:  // 拼音 全键
				actionCode = 2;
				actionParam = 2;
				break;
			case 10: // 双拼
				actionCode = 31;
				actionParam = 2;
				break;
			case 11: // 笔画
				actionCode = 5;
				actionParam = 1;
				break;
			case 20: // 手写
				// Handwriting sends one of two codes depending on the full-screen handwriting
				// setting, always with parameter 16.
				if (SettingsManager.getInstance().isHwFullOpen()) {
					actionCode = 34;
				} else {
					actionCode = 30;
				}
				actionParam = 16;
				break;
			case 21: // 五笔
				actionCode = 4;
				actionParam = 2;
				break;
			case 30: // 英文 九键
				actionCode = 14;
				actionParam = 1;
				break;
			case 31: // 英文 全键
				actionCode = 14;
				// The byte cast leaves the value 2 unchanged.
				actionParam = (byte) 2;
				break;
		}
	}

	/**
	 * Maps the action code + param passed to {@link #show} into a default selection index,
	 * so that the current keyboard mode is highlighted when the balloon opens.
	 */
	private void mapActionToSelection() {
		// Inverse of mapSelectionToAction; for pinyin and English, bit 0 of the parameter picks
		// the first column, otherwise the second, for example parameter 3 gives index 0.
		int base;
		switch (actionCode) {
			case 2:    // 拼音
				base = (actionParam & 1) != 0 ? 0 : 1;
				defaultSelection = base;
				break;
			case 5:    // 笔画
				defaultSelection = 11;
				break;
			case 4:    // 五笔
				defaultSelection = 21;
				break;
			case 14:   // 英文
				base = (actionParam & 1) != 0 ? 30 : 31;
				defaultSelection = base;
				break;
			case 31:   // 双拼
				defaultSelection = 10;
				break;
			case 30:   // 手写
			case 34:
				defaultSelection = 20;
				break;
			// Unknown codes leave nothing preselected, which makes drawButtons draw nothing.
			default:
				defaultSelection = -1;
				break;
		}
		selectedIndex = defaultSelection;
	}

	/**
	 * Resets the balloon state and dismisses the popup.
	 */
	@Override
	public void onCancel() {
		// Clearing defaultSelection means a later draw without a new show draws no grid labels.
		selectedIndex = -1;
		pendingAction = -1;
		defaultSelection = -1;

		// Only the expanded view changes the layout and loads icons, so only it needs undoing.
		// restoreLayout must run before expanded is cleared, because setScale picks the cell
		// height from expanded.
		if (expanded) {
			restoreLayout();
			recycleBitmaps();
		}
		expanded = false;
		if (homeListener != null && homeListener.isWatching()) {
			// Keep watching the home key while the share popup is still showing.
			if (shareHelper == null || !shareHelper.isShowing()) {
				homeListener.stopWatch();
			}
		}

		// popupWindow is null only if init never ran.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Closes the share popup and stops the home key watcher.
	 */
	public void cancelOverlays() {
		// Separate from onCancel so the home-key path can close the share popup, which onCancel
		// leaves open.
		if (shareHelper != null) {
			shareHelper.dismiss();
		}
		if (homeListener != null && homeListener.isWatching()) {
			homeListener.stopWatch();
		}
	}

	/**
	 * Restores the original layout dimensions after exiting the expanded view.
	 */
	private void restoreLayout() {
		// totalHeight is rebuilt without the skin icon offset; show or setScale add it back later.
		cellHeight = (int) (452 * heightScale);
		totalHeight = cellHeight + extraHeight;
		topOffset -= heightDelta;
		heightDelta = 0;
	}

	/**
	 * Returns the total content height including top/bottom padding (2 * topOffset).
	 */
	public int getContentHeight() {
		// Example: totalHeight 462 with topOffset 5 gives 472.
		return totalHeight + topOffset * 2;
	}

	/**
	 * Returns the content height plus the anchor height.
	 */
	@Override
	public int getViewHeight() {
		// Needs show to have set anchorRect.
		return (int) (getContentHeight() + anchorRect.height);
	}

	/**
	 * Updates the action code + param from the current selection.
	 */
	private void applySelection() {
		// Both hit tests call this after every selection change, including fallbacks.
		mapSelectionToAction();
	}

	public boolean isPopupShowing() {
		// popupWindow exists only after init.
		return popupWindow.isShowing();
	}

	/**
	 * Loads the balloon styling from the skin's {@code all_all_sp_tips} and
	 * {@code all_all_lp_tips} controls.
	 */

	public void loadSkinTips() {
		// Without host or skin info, any earlier skinStyle is kept; otherwise a fresh style
		// replaces it, so fields missing from this skin are not carried over.
		if (viewHost == null || viewHost.getSkinInfo() == null) {
			return;
		}

		skinStyle = new BalloonStyle();
		SkinPanelHost panel = viewHost.getSkinInfo();

		// small tips
		PanelCtrl spPanelCtrl = panel.findControl("all_all_sp_tips");
		if (spPanelCtrl != null) {
			String spCtrlName = spPanelCtrl.getName();
			ItemList itemList = viewHost.getComponentRegistry().getItemList();
			ElementRegistry reg = viewHost.getComponentRegistry().getElementRegistry();
			ElementRegistryImpl.Bitmask bm = viewHost.getComponentRegistry().getElementRegistry().lookup(spCtrlName);
			LayoutItem spctrlItem = null;
			if (bm != null) {
				spctrlItem = reg.get(bm.pairs[0][1]);
				if (spctrlItem != null) {
					if (spctrlItem instanceof IndexedCtrl) {
						IndexedCtrl imageCtrl = (IndexedCtrl) spctrlItem;
						DrawElement pro = itemList.getItem(imageCtrl.getLevel());
						if (pro != null) {
							if (pro instanceof QSRoundRect) {
								GroupedRenderer SPgroupRenderer = (GroupedRenderer) itemList.getItem(((QSRoundRect) pro).getBrushId());
								if (SPgroupRenderer != null) {
									skinStyle.setShadowColors(SPgroupRenderer.getPrimaryCodes());
									skinStyle.setShadowSizes(SPgroupRenderer.getPrimaryWeights());
								}
							}
						}
					}
				}
			}

			// The button state registered under key 0x02000000 supplies rotations, radii, optional
			// gradient stops, pen colors and the icon box that show and setScale add below the
			// body.
			IQSCtrl balloon_sp = spPanelCtrl.findChildByName("balloon_sp");
			if (balloon_sp != null && balloon_sp instanceof SingleButtonCtrl) {
				SingleButtonCtrl spSingleCtrl = (SingleButtonCtrl) balloon_sp;
				bm = viewHost.getComponentRegistry().getElementRegistry().lookup(spSingleCtrl.getName());
				if (bm != null) {
					spctrlItem = reg.get(bm.findValue(0x02000000));
					if (spctrlItem != null) {
						if (spctrlItem instanceof ButtonStateCtrl) {
							ButtonStateCtrl stateCtrl = (ButtonStateCtrl) spctrlItem;
							DrawElement pro = itemList.getItem(stateCtrl.getLevel());
							if (pro != null) {
								if (pro instanceof QSRoundRect) {
									QSRoundRect tipRoundRect = (QSRoundRect) pro;
									GroupedRenderer SPgroupRenderer = (GroupedRenderer) itemList.getItem(tipRoundRect.getBrushId());
									if (SPgroupRenderer != null) {
										skinStyle.setRotations(SPgroupRenderer.getPrimaryCodes());
										skinStyle.setShadowRadii(SPgroupRenderer.getPrimaryWeights());
										// 初始化该状态对应的渐变色配置
										if (SPgroupRenderer.getSecondaryCodes() != null) {
											skinStyle.setBorderWidths(SPgroupRenderer.getSecondaryCodes());

										}
										if (SPgroupRenderer.getSecondaryWeights() != null) {
											skinStyle.setSpacings(SPgroupRenderer.getSecondaryWeights());
										}
										//边渐色
										if (SPgroupRenderer.getTertiaryCodes() != null) {
											skinStyle.setGradientColors(SPgroupRenderer.getTertiaryCodes());
										}
										//边渐色
										if (SPgroupRenderer.getTertiaryWeights() != null) {
											skinStyle.setCornerRadii(SPgroupRenderer.getTertiaryWeights());
										}

									}
									QSPen pen = (QSPen) itemList.getItem(tipRoundRect.getPenId());
									if (pen != null) {
										skinStyle.setBgColor(pen.getColor());
										skinStyle.setLineSpacing(pen.getColor());
									}

									// The rounded rect's height value is used as a dimension id
									// looked up through the font helper.
									BoxState tipsBox = (BoxState) viewHost.getComponentRegistry().getFontHelper().getDimension((short) tipRoundRect.getHeight());
									if (tipsBox != null) {
										skinStyle.setIconImage(tipsBox);
									}
								}
							}
							skinStyle.setTextSize(stateCtrl.getFrameIndex());
						}
					}
				}
			}
		}


		// lp tips
		PanelCtrl lpPanelCtrl = panel.findControl("all_all_lp_tips");
		if (lpPanelCtrl != null) {
			String lpCtrlName = lpPanelCtrl.getName();
			ItemList itemList = viewHost.getComponentRegistry().getItemList();
			ElementRegistry reg = viewHost.getComponentRegistry().getElementRegistry();
			ElementRegistryImpl.Bitmask bm = viewHost.getComponentRegistry().getElementRegistry().lookup(lpCtrlName);
			LayoutItem spctrlItem = null;
			if (bm != null) {
				spctrlItem = reg.get(bm.pairs[0][1]);
				if (spctrlItem != null) {
					if (spctrlItem instanceof IndexedCtrl) {
						IndexedCtrl imageCtrl = (IndexedCtrl) spctrlItem;
						DrawElement pro = itemList.getItem(imageCtrl.getLevel());
						if (pro != null) {
							if (pro instanceof QSRoundRect) {
								QSRoundRect tipRoundRect = (QSRoundRect) pro;
								GroupedRenderer SPgroupRenderer = (GroupedRenderer) itemList.getItem(tipRoundRect.getBrushId());
								if (SPgroupRenderer != null) {
									skinStyle.setTextColors(SPgroupRenderer.getPrimaryCodes());
									skinStyle.setWidthRatios(SPgroupRenderer.getPrimaryWeights());
								}
								skinStyle.setSize(new PixelPoint((int) tipRoundRect.getRadiusX(), (int) tipRoundRect.getRadiusY()));
							}
						}
					}
				}

			}

			// This child runs after the small tip, so where both define gradient stops, edge
			// colors or radii, the large-tip values overwrite them.
			IQSCtrl balloon_lp = lpPanelCtrl.findChildByName("balloon_lp");
			if (balloon_lp != null && balloon_lp instanceof SingleButtonCtrl) {
				SingleButtonCtrl lpCtrl = (SingleButtonCtrl) balloon_lp;
				bm = viewHost.getComponentRegistry().getElementRegistry().lookup(lpCtrl.getName());
				if (bm != null) {
					// 选中
					spctrlItem = reg.get(bm.findValue(0x02000000));
					if (spctrlItem != null) {
						if (spctrlItem instanceof ButtonStateCtrl) {
							ButtonStateCtrl stateCtrl = (ButtonStateCtrl) spctrlItem;
							DrawElement pro = itemList.getItem(stateCtrl.getLevel());
							if (pro != null) {
								if (pro instanceof QSRoundRect) {
									QSRoundRect tipRoundRect = (QSRoundRect) pro;
									GroupedRenderer SPgroupRenderer = (GroupedRenderer) itemList.getItem(tipRoundRect.getBrushId());
									if (SPgroupRenderer != null) {
										skinStyle.setFontSizes(SPgroupRenderer.getPrimaryCodes());
										skinStyle.setLineRatios(SPgroupRenderer.getPrimaryWeights());
										// 初始化该状态对应的渐变色配置
										if (SPgroupRenderer.getSecondaryCodes() != null) {
											skinStyle.setBorderWidths(SPgroupRenderer.getSecondaryCodes());
										}
										if (SPgroupRenderer.getSecondaryWeights() != null) {
											skinStyle.setSpacings(SPgroupRenderer.getSecondaryWeights());
										}

										//边渐色
										if (SPgroupRenderer.getTertiaryCodes() != null) {
											skinStyle.setGradientColors(SPgroupRenderer.getTertiaryCodes());
										}
										//边渐色
										if (SPgroupRenderer.getTertiaryWeights() != null) {
											skinStyle.setCornerRadii(SPgroupRenderer.getTertiaryWeights());
										}

									}
									// The pen color becomes both the border value drawBackground
									// uses as outline expansion and the alpha.
									QSPen pen = (QSPen) itemList.getItem(tipRoundRect.getPenId());
									if (pen != null) {
										skinStyle.setBorderColor(pen.getColor());
										skinStyle.setAlpha(pen.getColor());
									}

									BoxState tipsBox = (BoxState) viewHost.getComponentRegistry().getFontHelper().getDimension((short) tipRoundRect.getHeight());
									if (tipsBox != null) {
										// This box supplies the shadow layer drawn in
										// drawBackground.
										skinStyle.setBackgroundImage(tipsBox);
									}
								}
							}
							skinStyle.setPaddingLeft(stateCtrl.getFrameIndex());
						}
					}

					// The state under key 0x01000000 supplies max lines, the border image and the
					// top padding, which is a fixed value for the default skin.
					spctrlItem = reg.get(bm.findValue(0x01000000));
					if (spctrlItem != null) {
						if (spctrlItem instanceof ButtonStateCtrl) {
							ButtonStateCtrl ctrl = (ButtonStateCtrl) spctrlItem;
							DrawElement drawElement = itemList.getItem(ctrl.getLevel());
							if (drawElement != null) {
								if (drawElement instanceof QSRoundRect) {
									QSRoundRect tipRoundRect = (QSRoundRect) drawElement;
									if ((GroupedRenderer) itemList.getItem(tipRoundRect.getBrushId()) != null) {
										skinStyle.setMaxLines(tipRoundRect.getLineWidth());
									}
									BoxState tipsBox = (BoxState) viewHost.getComponentRegistry().getFontHelper().getDimension((short) tipRoundRect.getHeight());
									if (tipsBox != null) {
										skinStyle.setBorderImage(tipsBox);
									}
								}
							}

							if (BoardSwitches.defaultSkinActive) {
								skinStyle.setPaddingTop(0xFF3399FF);
							} else {
								skinStyle.setPaddingTop(ctrl.getFrameIndex());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True after any move event arrived in anchor-view coordinates since the last show.
	 */
	public boolean isPressed() {
		return pressed;
	}

	@Override
	public void onDetach() {

	}
}
