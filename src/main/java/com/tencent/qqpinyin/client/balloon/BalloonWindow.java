/*
 * Shows a popup balloon above an anchor rectangle on a parent view, holding one row with tip text,
 * an emoji icon, a vertical divider and a cross mark. attach copies colours, gradient stops, pen
 * colours and shadow geometry from the skin's sp and lp tip panels into a BalloonStyle, and
 * creates the PopupWindow once. show records the anchor, orientation and heights and starts a Home
 * key watch. present then shows or moves the popup and sets hasSkin so that draw paints the body.
 * The content view passes touches back through BalloonTouchHandler: onPress sets hoverIndex,
 * onRelease calls the listener when the last press hit, and the dismissal paths end in
 * onOtherAction. Call attach, then show, then present, because present, draw and onPress read the
 * anchor, location and parentView that show stores.
 */
package com.tencent.qqpinyin.client.balloon;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.skin.config.SkinConfig;
import com.tencent.qqpinyin.data.WordEntry;
import com.tencent.qqpinyin.expression.ExpImageCache;
import com.tencent.qqpinyin.expression.ExpressionInputController;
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
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.interfaces.SkinItemTable;
import com.tencent.qqpinyin.skin.interfaces.SkinRenderTable;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.render.GeometryState;
import com.tencent.qqpinyin.skin.render.GradientRender;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;

import java.io.IOException;

public final class BalloonWindow implements PopupWindow.OnDismissListener, BalloonTouchHandler {
	/**
	 * Static, so every instance shares it. attach sets it, and rescale sets it in landscape;
	 * present uses it as the popup width.
	 */
	public static int screenWidth;
	private Context context;
	private SkinHost skin;
	private FloatRect anchor;
	private View parentView;

	/**
	 * Base pixel sizes. The constructor multiplies only the two text sizes by scale. rescale
	 * recomputes all of these from base constants times xS or yS, except offsetX and paddingTop,
	 * which keep their values.
	 */
	public int textSizeLarge = 28;
	public int textSizeSmall = 28;
	public int paddingSmall = 10;
	public int offsetX = 0;
	public int paddingTop = 5;
	public int itemHeight = 60;
	public int arrowHeight = 24;
	public int paddingMedium = 10;
	public int paddingBottom = 10;
	public int arrowWidth = 24;
	public int spacing = 14;
	private int paddingHorizontal = 12;

	/**
	 * Balloon body width. The left 78% holds the tip text and icon, and the right 22% holds the
	 * cross that onPress hit-tests.
	 */
	private int width = 330;
	/**
	 * Corner radii for the body paths. rescale derives them from the skin size, or sets them to 0.
	 */
	private float radiusX = 2;
	private float radiusY = 2;

	/**
	 * itemHeight plus paddingBottom plus an optional image extra. show and rescale both compute
	 * it, from different style images.
	 */
	private int totalHeight;
	/**
	 * -1 means no row. drawCandidates highlights the row equal to hoverIndex, or to selectedIndex
	 * when hoverIndex is -1.
	 */
	private int selectedIndex = -1;
	private int hoverIndex = -1;
	/**
	 * Stays false until present runs; until then draw paints only a transparent rectangle.
	 */
	private boolean hasSkin = false;

	private boolean dismissed = false;
	private boolean floatingEnabled;
	private int anchorOffset;
	private int windowTop;
	private boolean fullscreenEnabled;
	private boolean isLandscape;
	private float lastSeparatorX;

	private PopupWindow popup;
	private BalloonTouchView contentView;
	private BalloonStyle style;

	/**
	 * Height plus y offset of the style's icon image, added to totalHeight by show.
	 */
	private int extraHeight = 0;
	private Paint fillPaint;
	private Paint bgPaint = new Paint();
	private Paint strokePaint = new Paint();
	private Paint linePaint = new Paint();
	private Paint selectPaint = new Paint();
	private EmojiCountPopup.Callback listener;
	private Paint textPaint;
	private Paint textPaintSmall;
	/**
	 * Set in present to the same popup top that onPress recomputes, so a touch y plus this offset
	 * can be compared in window coordinates.
	 */
	private float scrollOffset = 0;
	private WordEntry item;
	/**
	 * Horizontal position of the arrow tip. It is recomputed at the start of every skinned draw,
	 * before any path is built.
	 */
	private float arrowX = 0;
	/**
	 * Parent view position in its window, filled by show and read by present, onPress, draw and
	 * computeLeft.
	 */
	private int[] location = new int[2];
	/**
	 * A new watcher is created on each show and stopped in onOtherAction.
	 */
	private HomeKeyWatcher homeKeyMonitor = null;
	private float scale = 1.0f;

	/**
	 * Scales the text sizes once from the skin controller factors; rescale later replaces them
	 * with values from its own arguments.
	 */
	public BalloonWindow() {
		super();
		scale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
		textSizeLarge = (int) (textSizeLarge * scale);
		textSizeSmall = (int) (textSizeSmall * scale);
		// Anti-aliased fill paint that carries the body gradient and is also used to draw the
		// emoji bitmap.
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSizeLarge);
		textPaintSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaintSmall.setTextSize(textSizeSmall);
		linePaint.setAntiAlias(true);
	}

	public final void attach(Context envCtx, SkinHost skinCtx) {
		context = envCtx;
		this.skin = skinCtx;
		// The style is built only when both the skin and its candidate manager exist. Otherwise
		// style keeps its earlier value, which is null on a first call, and draw then skips
		// everything but the background.
		if (this.skin != null && this.skin.getCandidateManager() != null) {
			this.style = new BalloonStyle();
			CandidateCache candMgr = this.skin.getCandidateManager();
			// The sp tip panel's own item leads through the render table to a round rect, whose
			// fill gradient supplies the shadow colours and sizes.
			final PanelCtrl spPanel = candMgr
					.getCtrlByName("all_all_sp_tips");
			if (spPanel != null) {
				final String spPanelName = spPanel.getName();
				SkinRenderTable skinRenderTable = this.skin.getCtrlManager()
						.getLayoutManager();

				SkinItemTable skinItemTable = this.skin.getCtrlManager()
						.getAddressManager();
				SkinTable.MaskRule maskRule = this.skin.getCtrlManager()
						.getAddressManager().getItemByName(spPanelName);
				if (maskRule != null) {
					// Expects the panel's rule to hold at least one mask row with two entries; the
					// second entry indexes the item table.
					SkinItem simpleCtrlInfo = skinItemTable
							.getItemAt(maskRule.masks[0][1]);
					if (simpleCtrlInfo != null
							&& simpleCtrlInfo instanceof SimpleCtrlInfo) {
						RenderItem drawable = skinRenderTable
								.getItemAt(((SimpleCtrlInfo) simpleCtrlInfo).getCount());
						if (drawable != null
								&& drawable instanceof QSRoundRect) {
							// The fill id must point at a GradientRender; any other render type at
							// that slot makes this cast throw.
							GradientRender gradientRender = (GradientRender) skinRenderTable
									.getItemAt(((QSRoundRect) drawable).getFillId());
							if (gradientRender != null) {
								this.style.setShadowColors(gradientRender
										.getColors());
								this.style.setShadowSizes(gradientRender
										.getPositions());
							}

						}
					}
				}

				// The balloon_sp button's state entry gives the main body gradient. draw feeds
				// rotations as the colours and shadowRadii as the stops of the body's vertical
				// LinearGradient.
				final IQSCtrl spChild = spPanel
						.findChildByName("balloon_sp");
				if (spChild != null && spChild instanceof SingleButtonCtrl) {
					SingleButtonCtrl ctrl = (SingleButtonCtrl) spChild;

					maskRule = this.skin.getCtrlManager().getAddressManager()
							.getItemByName(ctrl.getName());
					if (maskRule != null) {
						SkinItem buttonItem = skinItemTable.getItemAt(maskRule
								.matchValue(33554432));
						if (buttonItem != null
								&& buttonItem instanceof ButtonItem) {
							ButtonItem button = (ButtonItem) buttonItem;
							RenderItem drawable = skinRenderTable
									.getItemAt(button.getCount());
							if (drawable != null
									&& drawable instanceof QSRoundRect) {
								QSRoundRect roundRect = (QSRoundRect) drawable;
								GradientRender gradientRender = (GradientRender) skinRenderTable
										.getItemAt(roundRect.getFillId());
								if (gradientRender != null) {
									this.style.setRotations(gradientRender
											.getColors());
									this.style.setShadowRadii(gradientRender
											.getPositions());
									// Each optional array is copied only when present, so a
									// missing one leaves the earlier style value untouched.
									if (gradientRender.getAltColors() != null) {
										this.style
												.setBorderWidths(gradientRender
														.getAltColors());
									}
									if (gradientRender.getAltPositions() != null) {
										this.style
												.setSpacings(gradientRender
														.getAltPositions());
									}
									if (gradientRender.getEndColors() != null) {
										this.style
												.setGradientColors(gradientRender
														.getEndColors());
									}
									if (gradientRender.getEndPositions() != null) {
										this.style.setCornerRadii(gradientRender
												.getEndPositions());
									}
								}

								QSPen pen = (QSPen) skinRenderTable
										.getItemAt(roundRect.getPenId());
								if (pen != null) {
									// The same pen colour is stored in two style fields.
									this.style.setBgColor(pen.getColor());
									this.style.setLineSpacing(pen.getColor());
								}

								// The round rect's item height, cast to short, indexes the slot
								// table. The resulting geometry becomes the icon image whose
								// height and y set extraHeight in show.
								GeometryState geometry = (GeometryState) skin
										.getCtrlManager()
										.getSlotManager()
										.getItemAt(
												(short) roundRect
														.getItemHeight());
								if (geometry != null) {
									this.style.setIconImage(geometry);
								}
							}

							this.style.setTextSize(button.getMode());
						}
					}
				}
			}

			// The lp tip panel goes through the same lookup chain. Its fill sets text colours and
			// width ratios, and its round rect radii become the size that rescale turns into
			// corner radii.
			final PanelCtrl lpPanel = candMgr
					.getCtrlByName("all_all_lp_tips");
			final IQSCtrl lpChild;
			if (lpPanel != null) {
				final String lpPanelName = lpPanel.getName();

				SkinRenderTable skinRenderTable = this.skin.getCtrlManager()
						.getLayoutManager();

				SkinItemTable skinItemTable = this.skin.getCtrlManager()
						.getAddressManager();
				SkinTable.MaskRule maskRule = this.skin.getCtrlManager()
						.getAddressManager().getItemByName(lpPanelName);
				if (maskRule != null) {
					SkinItem simpleCtrlInfo = skinItemTable
							.getItemAt(maskRule.masks[0][1]);
					if (simpleCtrlInfo != null
							&& simpleCtrlInfo instanceof SimpleCtrlInfo) {
						RenderItem drawable = skinRenderTable
								.getItemAt(((SimpleCtrlInfo) simpleCtrlInfo).getCount());
						if (drawable != null
								&& drawable instanceof QSRoundRect) {
							QSRoundRect roundRect = (QSRoundRect) drawable;
							GradientRender gradientRender = (GradientRender) skinRenderTable
									.getItemAt(roundRect.getFillId());
							if (gradientRender != null) {
								this.style.setTextColors(gradientRender.getColors());
								this.style.setWidthRatios(gradientRender
										.getPositions());
							}

							// Radii are truncated to whole pixels here and scaled by xS and yS
							// only later, in rescale.
							this.style
									.setSize(new PixelPoint(
											(int) roundRect.getRadiusX(),
											(int) roundRect.getRadiusY()));
						}
					}
				}

				// This block runs after the balloon_sp one, so any alt or end arrays found here
				// replace the border gradient and outline colours taken from balloon_sp.
				lpChild = lpPanel
						.findChildByName("balloon_lp");
				if (lpChild != null && lpChild instanceof SingleButtonCtrl) {
					SingleButtonCtrl ctrl = (SingleButtonCtrl) lpChild;
					maskRule = this.skin.getCtrlManager().getAddressManager()
							.getItemByName(ctrl.getName());
					if (maskRule != null) {
						SkinItem skinItem = skinItemTable.getItemAt(maskRule
								.matchValue(33554432));
						if (skinItem != null && skinItem instanceof ButtonItem) {
							ButtonItem button = (ButtonItem) skinItem;
							RenderItem drawable = skinRenderTable
									.getItemAt(button.getCount());
							if (drawable != null
									&& drawable instanceof QSRoundRect) {
								QSRoundRect roundRect = (QSRoundRect) drawable;
								GradientRender gradientRender = (GradientRender) skinRenderTable
										.getItemAt(roundRect.getFillId());
								if (gradientRender != null) {
									this.style.setFontSizes(gradientRender
											.getColors());
									this.style.setLineRatios(gradientRender
											.getPositions());
									if (gradientRender.getAltColors() != null) {
										this.style
												.setBorderWidths(gradientRender
														.getAltColors());
									}
									if (gradientRender.getAltPositions() != null) {
										this.style
												.setSpacings(gradientRender
														.getAltPositions());
									}
									if (gradientRender.getEndColors() != null) {
										this.style
												.setGradientColors(gradientRender
														.getEndColors());
									}
									if (gradientRender.getEndPositions() != null) {
										this.style.setCornerRadii(gradientRender
												.getEndPositions());
									}
								}

								QSPen pen = (QSPen) skinRenderTable
										.getItemAt(roundRect.getPenId());
								if (pen != null) {
									// draw passes the border colour value to buildArrowPath as the
									// widening amount when it is non-zero, and uses 2 otherwise.
									this.style.setBorderColor(pen.getColor());
									this.style.setAlpha(pen.getColor());
								}

								GeometryState geometry = (GeometryState) this.skin
										.getCtrlManager()
										.getSlotManager()
										.getItemAt(
												(short) roundRect
														.getItemHeight());
								if (geometry != null) {
									// draw reads this geometry as the shadow layer's radius
									// (height), offsets (x, y) and colour (width). rescale uses
									// its height plus y for totalHeight.
									this.style.setBackgroundImage(geometry);
								}
							}

							// drawCandidates uses the value stored here as the tip text colour and
							// as the divider and cross colour when the row is not highlighted.
							this.style.setPaddingLeft(button.getMode());
						}

						// The second state key of the same rule gives another button. Its mode,
						// stored as paddingTop, becomes the highlight fill colour in
						// drawCandidates.
						skinItem = skinItemTable.getItemAt(maskRule
								.matchValue(16777216));
						if (skinItem != null && skinItem instanceof ButtonItem) {
							ButtonItem button = (ButtonItem) skinItem;
							RenderItem drawable = skinRenderTable
									.getItemAt(button.getCount());
							if (drawable != null
									&& drawable instanceof QSRoundRect) {
								QSRoundRect roundRect = (QSRoundRect) drawable;
								GradientRender gradientRender = (GradientRender) skinRenderTable
										.getItemAt(roundRect.getFillId());
								if (gradientRender != null) {
									this.style.setIconIds(gradientRender
											.getColors());
									this.style.setDashes(gradientRender
											.getPositions());
								}

								GeometryState geometry = (GeometryState) this.skin
										.getCtrlManager()
										.getSlotManager()
										.getItemAt(
												(short) roundRect
														.getItemHeight());
								if (geometry != null) {
									this.style.setBorderImage(geometry);
								}
							}

							this.style.setPaddingTop(button.getMode());
						}
					}
				}
			}
		}

		// The popup and content view are made only on the first attach and reused afterwards. A
		// transparent background leaves only the drawn path visible. Outside touches are allowed,
		// and every dismissal reaches onDismiss.
		if (popup == null) {
			contentView = new BalloonTouchView(context);
			popup = new PopupWindow(contentView);
			popup.setOutsideTouchable(true);
			popup.setBackgroundDrawable(new ColorDrawable(0));
			popup.setAnimationStyle(R.style.balloon_anim_style);
			popup.setOnDismissListener(this);
		}
		// Centre alignment makes the x passed to drawText the horizontal centre of the text, which
		// drawCandidates relies on.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaintSmall.setTypeface(Typeface.DEFAULT);
		textPaintSmall.setTextAlign(Paint.Align.CENTER);
	}

	public final void show(FloatRect item, View parent, WordEntry wordEntry) {
		floatingEnabled = FloatingKeyboardController.isFloatingEnabled();
		if (floatingEnabled && skin != null
				&& skin.getCandidateDisplay() != null) {
			// With the floating keyboard on, anchorOffset takes the top of the candidate bounds.
			anchorOffset = skin.getCandidateDisplay().getCandidateBounds().top;
		}

		Configuration config = QQPYInputMethodApplication.getInstance()
				.getResources().getConfiguration();
		// In landscape, fullscreen mode is asked of the input host when one is reachable. In
		// portrait both flags are cleared.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
			if (skin.getRenderContext() != null
					&& skin.getRenderContext().getInputHost() != null) {
				fullscreenEnabled = skin.getRenderContext().getInputHost()
						.onEvaluateFullscreenMode();
			} else {
				fullscreenEnabled = false;
			}
		} else {
			isLandscape = false;
			fullscreenEnabled = false;
		}

		this.item = wordEntry;
		// Pressing or long-pressing Home dismisses the balloon through onOtherAction, the same
		// path as an outside touch.
		homeKeyMonitor = new HomeKeyWatcher(context);
		homeKeyMonitor.setListener(new HomeKeyWatcher.HomeKeyListener() {
			@Override
			public void onHomePressed() {
				onOtherAction();
			}

			@Override
			public void onHomeLongPressed() {
				onOtherAction();
			}
		});
		homeKeyMonitor.startWatch();

		this.anchor = item;
		this.parentView = parent;
		this.dismissed = false;
		// These coordinates must be current before present or draw run, since every x and y the
		// balloon uses is offset by them.
		parentView.getLocationInWindow(location);

		// Example: itemHeight 60, paddingBottom 10 and an icon image 20 high at y 4 give
		// extraHeight 24 and totalHeight 94; without an icon image, totalHeight is 70.
		if (this.style != null && this.style.getIconImage() != null) {
			this.extraHeight = (int) (this.style.getIconImage().getHeight() + this.style
					.getIconImage().getY());
			this.totalHeight = itemHeight + paddingBottom + extraHeight;
		} else {
			this.totalHeight = itemHeight + paddingBottom;
		}
		// Clears any earlier highlight so each new show starts with no row marked.
		selectedIndex = -1;
		hoverIndex = -1;
	}

	@Override
	public final void onRelease() {
		// The listener hears about the word entry only when the last press hit the cross area; the
		// balloon is dismissed either way.
		if (listener != null && hoverIndex != -1) {
			listener.onCountChanged(item, item.flags);
		}
		onOtherAction();
	}

	@Override
	public final void onDrag(Point point, int index) {
		if (isShowing()) {
			return;
		}
	}

	@Override
	public final void onPress(Point point) {
		int selected = -1;
		// Popup top in window coordinates. Example: location[1] 1000, anchor.y 50, totalHeight 70,
		// anchor.height 40 and paddingBottom 10 give 950. present stores the same 950 in
		// scrollOffset, so the test reduces to touch y between paddingTop and paddingTop +
		// itemHeight, 5 to 65. x must lie in the right 22% of the body, where the cross is drawn.
		int y = (int) (location[1] + anchor.y - totalHeight
				- (anchor.height / 1) + paddingBottom);
		if (!(point.y + scrollOffset > paddingTop + itemHeight + y)
				&& !(point.y + scrollOffset < paddingTop + y)
				&& !(point.x < computeLeft() + width * 0.78f)
				&& !(point.x > computeLeft() + width)) {
			// Inside the band this yields 0. At the exact bottom edge it yields 1, which the index
			// <= 0 test rejects, leaving -1.
			int index = (int) ((point.y + scrollOffset - y - paddingTop) / (itemHeight / 1));
			if (index <= 0) {
				selected = index;
			}
		}
		hoverIndex = selected;
		// Repaints so drawCandidates can show or clear the highlight at once.
		contentView.invalidate();
	}

	@Override
	public final void onOutside() {
		onOtherAction();
	}

	@Override
	public final void onOtherAction() {
		// The indices are cleared before dismissing so that a repaint during the exit animation
		// shows nothing highlighted. The watcher is stopped only if it is still running, and
		// popup.dismiss then triggers onDismiss.
		hoverIndex = -1;
		selectedIndex = -1;
		if (homeKeyMonitor != null && homeKeyMonitor.isWatching()) {
			homeKeyMonitor.stopWatch();
		}
		if (popup != null) {
			popup.dismiss();
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		// Clears no flags and adds anti-aliasing and bitmap filtering to everything drawn on this
		// canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		if (!hasSkin) {
			fillPaint.reset();
			fillPaint.setAlpha(0);
			// Before present sets hasSkin, only this fully transparent rectangle is painted.
			canvas.drawRect(new RectF(0, 0, width, totalHeight), fillPaint);
		} else {
			fillPaint.setAlpha(0xff);
			fillPaint.setAntiAlias(true);
			bgPaint.setAlpha(0);
			bgPaint.setAntiAlias(true);
			bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			// A new paint each frame stops a shader set on an earlier frame from carrying over.
			strokePaint = new Paint();
			strokePaint.setStrokeWidth(1);
			strokePaint.setAntiAlias(true);
			// Anchor centre plus the parent's window x. Example: anchor.x 100, width 40,
			// location[0] 0 give 120.
			arrowX = this.anchor.x + this.anchor.width / 2 + location[0];
			// The body gradient needs at least two colours and two stops. Without them nothing
			// beyond the background is drawn, not even the text row.
			if (style != null && style.getRotations() != null && style.getShadowRadii() != null
					&& style.getRotations().length > 1 && style.getShadowRadii().length > 1) {
				// The body is a rounded rectangle from computeLeft() to computeLeft() + width,
				// spanning paddingTop to paddingTop + itemHeight, plus a downward triangle.
				// clampHorizontal adds 0, so with paddingTop 5, itemHeight 60 and paddingBottom 10
				// the rectangle runs from 5 to 65 and the arrow tip sits at 75.
				Path path = new Path();
				float rectLeft = computeLeft() - 0;
				int left = clampHorizontal();
				int top = left + (0 + paddingTop);
				float rectRight = computeLeft() + width + 0;
				clampHorizontal();
				int bottom = itemHeight + paddingTop;
				RectF rectF = new RectF(rectLeft + 0, top, rectRight + 0, bottom);
				float[] radii = new float[]{(float) radiusX, (float) radiusY,
						(float) radiusX, (float) radiusY, (float) radiusX,
						(float) radiusY, (float) radiusX, (float) radiusY};

				path.addRoundRect(rectF, radii, Path.Direction.CCW);
				left = clampHorizontal();
				float leftPoint = this.arrowX + 0 - this.arrowWidth / 2;
				top = left + paddingTop + itemHeight;
				path.moveTo(leftPoint, top);
				float centerPoint = this.arrowX + 0;
				top = clampHorizontal() + paddingTop + itemHeight + paddingBottom;
				path.lineTo(centerPoint, top);
				left = clampHorizontal();
				path.lineTo(this.arrowX + 0 + this.arrowWidth / 2, left
						+ paddingTop + itemHeight);
				// The shadow outline is the same shape one pixel shorter with corner radii 1.2
				// times larger. Its triangle starts from the tip instead of the left base.
				Path shadowPath = new Path();

				rectLeft = computeLeft() - 0;
				left = clampHorizontal();
				top = left + (paddingTop + 0);
				rectRight = computeLeft() + width + 0;
				clampHorizontal();
				bottom = itemHeight - 1 + paddingTop;
				rectF = new RectF(rectLeft + 0, top, rectRight + 0, bottom);
				float shadowRadiusX = this.radiusX * 1.2f;
				float shadowRadiusY = this.radiusY * 1.2f;
				radii = new float[]{(float) shadowRadiusX,
						(float) shadowRadiusY, shadowRadiusX, shadowRadiusY,
						shadowRadiusX, shadowRadiusY, shadowRadiusX,
						shadowRadiusY};

				shadowPath.addRoundRect(new RectF(rectF), radii, Path.Direction.CCW);
				left = clampHorizontal();
				float x = this.arrowX + 0;
				top = left + paddingBottom + itemHeight - 1 + paddingTop;
				shadowPath.moveTo(x, top);
				x = this.arrowX + 0 - this.arrowWidth / 2;
				top = clampHorizontal() + itemHeight - 1 + paddingTop;
				shadowPath.lineTo(x, top);
				left = clampHorizontal();
				shadowPath.lineTo(this.arrowX + 0 + this.arrowWidth / 2, left
						+ itemHeight - 1 + paddingTop);
				// Geometry values are used directly: height as blur radius, x and y as offsets,
				// width as the shadow colour.
				GeometryState geometry = this.style.getBackgroundImage();
				if (geometry != null) {
					bgPaint.setShadowLayer(geometry.getHeight(),
							geometry.getX(), geometry.getY(),
							geometry.getWidth());
				}

				canvas.drawPath(shadowPath, bgPaint);
				// The order is shadow, widened border, widened outline, then the body on top.
				// strokePaint keeps Paint's default fill style, so each widened shape is filled,
				// and the body drawn last leaves only a rim as wide as the widening.
				if (this.style.getBorderWidths() != null) {
					final LinearGradient shader = new LinearGradient(0, 0, 0,
							totalHeight, this.style.getBorderWidths(),
							this.style.getSpacings(),
							Shader.TileMode.CLAMP);
					strokePaint.setShader(shader);
					if (style.getBorderColor() == 0) {
						canvas.drawPath(buildArrowPath(2), strokePaint);
					} else {
						canvas.drawPath(buildArrowPath(style.getBorderColor()),
								strokePaint);
					}
				}
				if (this.style.getGradientColors() != null) {
					final int outlineColor = this.style.getGradientColors()[0];
					// Keeps the RGB of the outline colour with alpha zero. The outline stays solid
					// to 60% of totalHeight and then fades to transparent at the bottom.
					final int transparentColor = outlineColor & 0x00FFFFFF;
					final LinearGradient shader = new LinearGradient(0, 0, 0,
							totalHeight, new int[]{outlineColor, outlineColor,
									transparentColor}, new float[]{0f, 0.6f,
									1f}, Shader.TileMode.CLAMP);
					strokePaint.setShader(shader);
					canvas.drawPath(buildArrowPath(1), strokePaint);
				}

				// Both the body gradient and the outline run vertically over totalHeight, starting
				// at y 0.
				final LinearGradient shader = new LinearGradient(0, 0, 0,
						totalHeight, this.style.getRotations(),
						this.style.getShadowRadii(), Shader.TileMode.CLAMP);
				fillPaint.setShader(shader);

				canvas.drawPath(path, fillPaint);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(0xffced7e1);
				paint.setStrokeWidth(1);

				drawCandidates(canvas);
			}
		}
	}

	private void drawCandidates(Canvas canvas) {
		// The loop below runs once, for row 0. The left 78% of the width centres text, gap and
		// icon. The divider comes a spacing after the icon, and the cross is centred in the
		// remaining 22%.
		int selectColor = style.getRotations()[0];
		selectPaint.setColor(style.getPaddingTop());
		int index = hoverIndex != -1 ? hoverIndex : selectedIndex;
		textPaint.setTextSize(textSizeLarge);
		// Metrics are read at textSizeLarge. textSizeSmall is computed by the same formula
		// everywhere here, so vertical centring matches the size actually drawn.
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		SkinConfig config = SkinManager.getInstance().getCustomSkin();
		float blockWidth = width * 0.78f;
		Path roundRectPath = new Path();
		float iconSize = 36f * scale;
		Bitmap bitmap = loadEmoji(iconSize);
		for (int i = 0; i <= 0; i++) {
			textPaint.setTextSize(i == 0 ? textSizeSmall : textSizeLarge);
			String tipText = context.getResources().getString(
					R.string.emoji_multiple_tips);
			float textWidth = textPaint.measureText(tipText);

			// Centres text, gap and icon within the left block. Example: width 330 gives a block
			// of 257.4; text width 150, iconSize 36 and spacing 14 (gap 10) give a margin of 30.7,
			// so textStartX is left + 30.7 + 75.
			float center = (blockWidth - (textWidth + iconSize + (spacing
					* 10 / 14))) / 2.0f;
			float textStartX = computeLeft() + center + (float) textWidth / 2f;

			// Row centre minus half of top plus bottom places the glyphs vertically centred. With
			// paddingTop 5 and itemHeight 60 the centre line is 35.
			float textY = paddingTop + itemHeight * i / 1
					+ itemHeight / 2 - (fontMetrics.top + fontMetrics.bottom)
					/ 2;
			textPaint.setColor(style.getPaddingLeft());
			if (i == index) {
				// With a custom skin that has a shadow, the divider and cross use that skin's
				// value as a colour. For the other skin flag they use the first body gradient
				// colour.
				if (config != null && config.hasShadow()) {
					linePaint.setColor(config.getNightIconSize());
				} else if (SkinManager.isQisSkin) {
					linePaint.setColor(selectColor);
				} else {
					linePaint.setColor(0xffffffff);// 选中时候的白色竖线。
				}

				roundRectPath.reset();

				// Highlight left edge: text end + gap + icon + spacing, the same x as the divider.
				// The highlight fills from there to the body's right edge, rounded only on its
				// right corners.
				float highlightLeft = textStartX + (float) textWidth / 2f
						+ (int) (spacing * 10 / 14) + iconSize + (float) spacing;
				int highlightTop = paddingTop + itemHeight * i / 1;
				float highlightRight = computeLeft() + width;
				clampHorizontal();
				int highlightBottom = (i + 1) * itemHeight / 1 + paddingTop;
				RectF rectF = new RectF(highlightLeft, highlightTop, highlightRight + 0, highlightBottom);
				float[] radii = new float[]{
						0, // topLeft
						0, // topLeftY
						radiusX, // topRight
						radiusY, // topRightY
						radiusX, // bottomRight
						radiusY, // bottomRightY
						0, // bottomLeft
						0 // bottomLeftY
				};
				roundRectPath.addRoundRect(rectF, radii, Path.Direction.CCW);

				float rightPoint = highlightLeft + 0;
				float centerPoint = this.arrowX + 0;
				// isRightAligned comes from the computeLeft calls earlier in this draw. When the
				// arrow lies inside the highlighted part, the triangle joins the highlight so the
				// arrow is tinted too.
				if (isRightAligned && centerPoint > rightPoint) {
					clampHorizontal();
					roundRectPath.moveTo(centerPoint - this.arrowWidth / 2,
							itemHeight + paddingTop);
					float arrowBottom = clampHorizontal() + itemHeight
							+ paddingBottom + paddingTop;
					roundRectPath.lineTo(centerPoint, arrowBottom);
					clampHorizontal();
					roundRectPath.lineTo(centerPoint + this.arrowWidth / 2,
							itemHeight + paddingTop);
				}
				canvas.drawPath(roundRectPath, selectPaint);
			} else {
				linePaint.setColor(style.getPaddingLeft());
			}

			canvas.drawText(tipText, textStartX, textY, textPaint);

			// A square icon of iconSize, placed one gap after the text and centred on the row.
			float bitmapStart = textStartX + (float) textWidth / 2f
					+ (int) (spacing * 10 / 14);
			float bitmapY = paddingTop + itemHeight * i / 1 + itemHeight / 2
					- iconSize / 2;
			float bitmapEnd = bitmapStart + iconSize;
			float bitmapYEnd = paddingTop + itemHeight * 1f / 2f + iconSize / 2
					+ itemHeight * i / 1;
			Rect rect = new Rect((int) bitmapStart, (int) bitmapY,
					(int) bitmapEnd, (int) bitmapYEnd);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, rect, fillPaint);
			}

			// The divider is 2 px wide and spans the full row height.
			float lineStart = bitmapEnd + spacing;
			lastSeparatorX = lineStart;
			float lineY = paddingTop;
			float lineEnd = paddingTop + itemHeight;
			linePaint.setStrokeWidth(2);
			canvas.drawLine(lineStart, lineY, lineStart, lineEnd, linePaint);

			float crossBlockWidth = width * 0.22f;
			// Centres a square with side textSizeLarge in the right 22%, measured from the
			// divider. Example: width 330 and text size 28 give (72.6 − 28) / 2 = 22.3.
			float div = (crossBlockWidth - textSizeLarge) / 2.0f;
			float crossStartX = spacing + bitmapEnd + div;
			float crossEndX = crossStartX + textSizeLarge;
			// The two diagonals drawn below form an X of stroke width 3 centred on the row.
			final int crossStartY = paddingTop + itemHeight / 2 - textSizeLarge
					/ 2;
			final int crossEndY = paddingTop + itemHeight / 2 + textSizeLarge
					/ 2;
			linePaint.setStrokeWidth(3);
			canvas.drawLine(crossStartX, crossStartY, crossEndX, crossEndY,
					linePaint);
			canvas.drawLine(crossEndX, crossStartY, crossStartX, crossEndY,
					linePaint);
		}
	}

	private Bitmap loadEmoji(float size) {
		// A frequency of 1 selects a file in the expression folder, decoded from disk; any other
		// value opens an asset under expression/emoji. Both use the entry's pinyin as the file
		// name.
		String filePath = "expression/emoji/" + item.pinyin;
		if (item.frequency == 1) {
			filePath = ExpressionInputController.getExpFolder() + item.pinyin;
		}
		Bitmap bitmap = null;
		Bitmap source = null;
		try {
			if (item.frequency == 1) {
				source = BitmapFactory.decodeFile(filePath);
			} else {
				source = BitmapFactory.decodeStream(context.getAssets().open(
						filePath));
			}
			if (source != null) {
				// Scale factor is target size over source width. Example: a 72 px wide source at
				// size 36 gives 0.5.
				bitmap = ExpImageCache.scaleBitmap(source, size
						/ (float) source.getWidth());
			}
			// The source is recycled only when scaling returned a different bitmap, so the
			// returned one stays usable. A failed decode or a missing asset returns null, and the
			// icon is then skipped.
			if (source != null && source != bitmap) {
				source.recycle();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public final void present() {
		// Does nothing until show has stored a parent view. hasSkin turns on here, and the
		// listener's onConfirm runs before the popup appears.
		if (parentView != null) {
			if (popup != null && contentView != null && parentView != null) {
				hasSkin = true;
				contentView.setHandler(this);
				if (this.listener != null) {
					this.listener.onConfirm();
				}
				float candidateScale = SkinManager.getInstance()
						.getSkinScale();
				// Popup y offset. The skin scale is subtracted as pixels. Example: 1000 + 50 − 70
				// + 10 − 1 = 989.
				int yoff = (int) (location[1]
						+ anchor.y
						- totalHeight
						+ paddingBottom - candidateScale);
				scrollOffset = (int) (location[1] + anchor.y - totalHeight
						- (anchor.height / 1) + paddingBottom);
				int[] rootLocation = new int[2];
				// windowTop records the screen y of the skin's root view.
				skin.getViewManager().getRootView().getLocationOnScreen(rootLocation);
				windowTop = rootLocation[1];
				// If the popup is already up, or the parent's window token is missing or dead, the
				// existing popup is moved with update instead of calling showAtLocation, which
				// needs a live token.
				if (popup.isShowing()
						|| parentView.getWindowToken() == null
						|| !parentView.getWindowToken().isBinderAlive()) {
					popup.update(0, yoff, screenWidth, this.getHeight());
				} else {
					popup.setWidth(screenWidth);
					popup.setHeight(this.getHeight());
					// The popup spans the full screen width from the top right. Horizontal
					// placement is handled inside draw through computeLeft.
					popup.showAtLocation(parentView, Gravity.TOP | Gravity.RIGHT, 0,
							yoff);
				}
			}
		}
	}

	@Override
	public final int getHeight() {
		// Example: totalHeight 70, paddingTop 5 and anchor height 40 give 70 + 10 + 40 = 120.
		return (int) (totalHeight + (paddingTop * 2) + anchor.height);
	}

	/**
	 * Written by computeLeft and read by drawCandidates within the same draw.
	 */
	private boolean isRightAligned = false;

	private int clampHorizontal() {
		// Both branches set offsetX to 0 and the method returns 0 in every case, so each
		// coordinate that adds its result is unchanged by it.
		int parentWidth = parentView.getWidth();
		if (anchor.x + anchor.width / 2.0f - 0 < width / 2) {
			offsetX = 0;
		} else if (anchor.x + anchor.width / 2.0f + width / 2 + 0 > parentWidth) {
			offsetX = 0;
		}

		return 0;
	}

	/**
	 * 锚点x过右对齐，过左居左对齐，否则在锚点下居中
	 */
	private float computeLeft() {
		// Example with width 330 and parent width 1080: an anchor centre at 100 (below 165) aligns
		// left at paddingHorizontal. A centre at 1000 (over 1080 − 165) aligns right at 1080 − 330
		// − 12 = 738. A centre at 500 gives location[0] + 500 − 165. In portrait, without the
		// floating keyboard, the user's left adjustment is added; with it, location[0] is added
		// instead.
		int widthScreen = parentView.getWidth();
		boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		float x;
		if (anchor.x + anchor.width / 2 < width / 2) {
			isRightAligned = false;
			if (FloatingKeyboardController.isFloatingEnabled())
				x = paddingHorizontal + location[0];
			else {
				x = isPortrait ? paddingHorizontal
						+ SettingsManager.getInstance().getAdjustLeft()
						: paddingHorizontal + 0;
			}
		} else if (anchor.x + anchor.width / 2 + width / 2 > widthScreen) {
			isRightAligned = true;
			if (FloatingKeyboardController.isFloatingEnabled())
				x = widthScreen - width - paddingHorizontal + location[0];
			else {
				x = isPortrait ? widthScreen - width
						+ SettingsManager.getInstance().getAdjustLeft()
						- paddingHorizontal : widthScreen - width
						- paddingHorizontal;
			}
		} else {
			isRightAligned = false;
			x = (float) 0 + location[0] + anchor.x + (anchor.width - width)
					/ 2;
		}
		return x;
	}

	private Path buildArrowPath(int widen) {
		Path path = new Path();
		// Same shape as the body, grown by widen pixels on each side. The arrow base widens by
		// widen on both ends and the tip drops by widen, so the fill shows as a rim of that width
		// around the body.
		float rectLeft = computeLeft() - widen;
		float offset = clampHorizontal();
		int rectTop = (int) (offset + (0 + paddingTop) - widen);
		float rectRight = computeLeft() + width + widen;
		clampHorizontal();
		int rectBottom = itemHeight + paddingTop + widen;
		RectF rectF = new RectF(rectLeft + 0, rectTop, rectRight + 0, rectBottom);
		float shadowRadiusX = radiusX;
		float shadowRadiusY = radiusY;
		float[] radii = new float[]{shadowRadiusX, shadowRadiusY,
				shadowRadiusX, shadowRadiusY, shadowRadiusX, shadowRadiusY,
				shadowRadiusX, shadowRadiusY};

		path.addRoundRect(rectF, radii, Path.Direction.CCW);
		float x = arrowX + 0;
		float y = clampHorizontal() + itemHeight + paddingBottom + paddingTop
				+ widen;
		path.moveTo(x, y);
		int centerY = clampHorizontal();
		path.lineTo(arrowX + 0 - arrowWidth / 2 - widen, centerY + paddingTop
				+ itemHeight + widen);
		y = clampHorizontal();
		path.lineTo(arrowX + 0 + arrowWidth / 2 + widen, y + paddingTop
				+ itemHeight + widen);
		return path;
	}

	public final boolean isShowing() {
		// False before the first attach, since no popup exists yet.
		return popup == null ? false : popup.isShowing();
	}

	public final void setListener(EmojiCountPopup.Callback listener) {
		// The listener receives onConfirm from present, onCountChanged from a release on the cross
		// and onBalloonDismissed from every dismissal.
		this.listener = listener;
	}

	@Override
	public final void reset() {
		if (isShowing()) {
			onOtherAction();
		}
	}

	@Override
	public final void onDismiss() {
		if (listener != null) {
			listener.onBalloonDismissed();
		}
	}

	public final void rescale(float xS, float yS) {
		scale = Math.min(ImeSkinController.scaleWidth,
				ImeSkinController.scaleHeight);
		paddingSmall = (int) (10.0f * xS);
		// Text sizes follow the smaller factor. Example: xS 1.5 and yS 1.2 give text 33, width
		// 495, itemHeight 72 and spacing 21.
		textSizeLarge = (int) ((xS > yS ? yS : xS) * 28.0f);
		textSizeSmall = (int) ((xS > yS ? yS : xS) * 28.0f);
		spacing = (int) (14.0f * xS);
		paddingBottom = (int) (10.0f * yS);
		arrowWidth = (int) (24.0f * xS);
		width = (int) (330.0f * xS);
		arrowHeight = (int) (24.0f * yS);
		paddingMedium = (int) (10.0f * yS);
		itemHeight = (int) (60.0f * yS);
		paddingHorizontal = (int) (12.0f * xS);
		// A skin size of zero, or no size, gives square corners.
		if (style != null && style.getSize() != null) {
			final PixelPoint position = style.getSize();
			radiusX = position.x * xS;
			radiusY = position.y * yS;
		} else {
			radiusX = radiusY = 0;
		}

		textPaint.setTextSize(textSizeLarge);
		// Uses the background image, scaled by yS, where show uses the unscaled icon image. The
		// next show therefore replaces the totalHeight computed here.
		if (this.style != null && this.style.getBackgroundImage() != null) {
			this.totalHeight = itemHeight + (int) (paddingBottom)
					+ (int) ((this.style.getBackgroundImage().getHeight() + this.style
							.getBackgroundImage().getY()) * yS);
		} else {
			this.totalHeight = itemHeight + paddingBottom + 0;
		}
		Context context = QQPYInputMethodApplication.getInstance();
		// Only in landscape are the static screen width and the content layout refreshed.
		if (context != null && context.getResources() != null
				&& context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			if (contentView != null) {
				contentView.requestLayout();
			}
		}
	}


}
