/*
 * Draws a one-row hint balloon above a key: a tip string, an emoji bitmap and a cross made of two
 * lines, painted through draw() onto a BalloonTouchView held by a PopupWindow. attach() stores the
 * context and skin host, reads colours and box states from skin controls with loadSkinStyle(), and
 * creates the window the first time it runs. showAt() records the anchor and its window position,
 * resets the selection and starts a home-key watcher; refreshPosition() then shows or moves the
 * window. A touch down in the right-hand cross strip sets the selection, the next touch up reports
 * it, and every dismissal path ends in onDismiss(), which stops the watcher and reports onClosed.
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

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl.Bitmask;
import com.tencent.qqpinyin.skin.ctrl.ButtonStateCtrl;
import com.tencent.qqpinyin.skin.ctrl.IndexedCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.ElementRegistry;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.skin.interfaces.ItemList;
import com.tencent.qqpinyin.skin.render.BoxState;
import com.tencent.qqpinyin.skin.render.GroupedRenderer;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.toolboard.BoardSwitches;

import java.io.IOException;

/**
 * Popup balloon shown above a key, holding a tip text, an emoji bitmap and a close cross. It draws
 * itself through BalloonRenderer callbacks from BalloonTouchView and tells the listener about
 * selection, showing and dismissal. Call attach() before showAt(), because showAt reads
 * the context and skinHost that attach() stores.
 */
public class BalloonHintPopup implements PopupWindow.OnDismissListener, BalloonRenderer
	{
		/**
		 * Set by showAt(); its width bounds the balloon in computeLeft() and it is the parent view
		 * for the window. Until showAt() runs it is null, and refreshPosition() and showWindow()
		 * do nothing.
		 */
		private View anchorView;
		private BalloonTouchView balloonView;
		/**
		 * Text size in pixels: 28 times the minimum screen scale in the constructor, or 28 times
		 * the smaller of scaleX and scaleY after setScale().
		 */
		public int fontSize = 28;
		/**
		 * 图标尺寸
		 */
		public int iconSize = 18;
		public int gap = 10;
		private float textEnd;
		/**
		 * Static, so all instances share one popup width. It is reread from the input controller
		 * in attach() and, in landscape, in setScale().
		 */
		public static int popupWidth;//pop宽度

		/**
		 * 小箭头x
		 */
		private float arrowX;
		/**
		 * 小箭头偏移x
		 */
		public int edgeOffset = 0;
		/**
		 * 小箭头右偏移
		 */
		private boolean arrowRight;
		/**
		 * view上边距
		 */
		public int topMargin = 5;

		/**
		 * Set in showWindow() from the same formula updateHoverIndex() uses for anchorY, so in
		 * pixel.y + arrowY - anchorY the two cancel and the touch y is compared in view
		 * coordinates against topMargin..topMargin+contentHeight.
		 */
		private float arrowY;
		private FloatRect anchorRect;
		/**
		 * 高度
		 */
		private int balloonHeight;
		/**
		 *  balloon高度
		 */
		public int contentHeight = 60;//为1元素时的高度
		public int iconPadding = 24;
		public int shadowGap = 10;
		private int windowY;
		/**
		 * Fill colour of the balloon body and arrow in drawBackground(), tinted for night mode in
		 * showAt().
		 */
		private int arrowColor;
		/**
		 * 小箭头高
		 */
		public int arrowTipOffset = 10;
		/**
		 * 小箭头宽度
		 */
		public int arrowWidth = 24;
		private int textColor;
		/**
		 * Body width in pixels, 312 times scaleX after setScale(); drawTips gives 80% of it to
		 * text and emoji and places the cross in the remaining 20%.
		 */
		private int balloonWidth = 312;
		/**
		 * 贴边时的左右间距
		 */
		private int sideInset = 12;
		private Context context;

		/**
		 *  文本与图标间隙
		 */
		public int textGap = 10;


		/**
		 * Created once in attach() and reused for every show, so later attach() calls keep the
		 * same view and dismiss listener.
		 */
		private PopupWindow popupWindow;
		/**
		 * Anchor view position in its window, filled in showAt(); [0] shifts x positions and [1]
		 * shifts the window y.
		 */
		private int [] anchorLocation= new int[2];


		/**
		 * A new watcher is made on each showAt(), after any running one is stopped, so only one
		 * watcher listens at a time.
		 */
		private HomeKeyWatcher homeKeyManager = null;
		private boolean dismissed = false;

		/**
		 * 上间隙
		 */
		private int headerOffset = 0;

		private Paint shadowPaint = new Paint();
		private Paint gradientPaint = new Paint();

		private Paint fillPaint = new Paint();
		private Paint strokePaint = new Paint();

		private Paint backgroundPaint ;
		/**
		 * Null until loadSkinStyle() finds skin info. drawBackground() and drawTips() read it
		 * without a null check, so it must exist before the balloon is drawn while visible.
		 */
		private BalloonStyle balloonStyle;

		private Paint textPaint;
		/**
		 * False until showWindow(); while false, draw() paints only a fully transparent rectangle.
		 */
		private boolean visible = false;
		/**
		 * Set in setScale(); on a fold layout the height ratio scales x and the width ratio scales
		 * y.
		 */
		private float scaleX = 1.0f;
		private float scaleY = 1.0f;
		/**
		 * Minimum screen scale; it sizes the emoji, the text shift and the corner radii
		 * independently of scaleX and scaleY.
		 */
		private float scale = 1.0f;

		/**
		 * Phrase shown in the balloon: its code names the bitmap file, order 1 selects the custom
		 * expression folder, and it is handed back in onSelected().
		 */
		private PhraseItem emojiItem;
		private EmojiMultiplierBalloon.BalloonListener hintListener;
		private SkinComponents skinHost;
		/**
		 * Both set in refreshOrientation() from the floating-keyboard flag and the candidate
		 * window's y position.
		 */
		private boolean isOnlineMode;
		private int onlineCandidateCount;
		/**
		 * 当前是横向
		 */
		private boolean landscape;
		/**
		 * 横屏全屏模式
		 */
		private boolean fullscreenMode;
		/**
		 * balloon选择的index
		 */
		private int selectedIndex = -1;
		/**
		 * balloon默认的index
		 */
		private int defaultIndex = -1;

		/**
		 * 圆角半径
		 */
		private float cornerRadiusX = 6;
		private float cornerRadiusY = 6;

		/**
		 * 设置scale值
		 */
		public BalloonHintPopup() {
			// Sizes are scaled here so text is usable before any setScale() call; for example a
			// scale of 1.5 gives fontSize 42 and iconSize 27.
			scale = ScreenScaler.getMinScale();
			fontSize = (int) (28 * scale);
			iconSize = (int) (18 * scale);
			backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			backgroundPaint.setStyle(Paint.Style.FILL);

			//绘制文本
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(fontSize);

			strokePaint.setAntiAlias(true);
		}

		/**
		 * Must run before showAt(), which reads context and skinHost; the skin style is reloaded
		 * on every call.
		 */
		public void attach(Context context, SkinComponents skinHost)
		{
			this.context = context;
			this.skinHost = skinHost;
			loadSkinStyle();
			if (popupWindow == null) {
				balloonView = new BalloonTouchView(context);
				popupWindow = new PopupWindow(balloonView);
				popupWindow.setOutsideTouchable(true);
				// A transparent background drawable lets outside-touch dismissal take effect
				// without painting anything behind the balloon.
				popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
				popupWindow.setAnimationStyle(R.style.balloon_anim_style);
				popupWindow.setOnDismissListener(this);
			}
			// The window spans the full display width, and the balloon is positioned inside it by
			// computeLeft().
			popupWidth =  skinHost.getInputController().getDisplayWidth();
			textPaint.setTypeface(Typeface. DEFAULT);
			// drawTips() positions text by its centre, so this alignment must be in place before
			// the first draw.
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
		/**
		 * Prepares state only and does not show the window; refreshPosition() must follow to show
		 * it.
		 */
		public void showAt(FloatRect anchor, View anchorView ,PhraseItem emojiItem)
		{
			refreshOrientation();
			this.emojiItem = emojiItem;

			if (homeKeyManager != null && homeKeyManager.isWatching()) {
				homeKeyManager.stopWatch();
			}
			/** 创建KeyWatcher */
			homeKeyManager = new HomeKeyWatcher(context);
			/** 创建KeyWatcherListener */
			homeKeyManager.setListener(new HomeKeyWatcher.HomeKeyListener()
			{
				@Override
				public void onHomePressed()
				{
					onCancel();
				}

				@Override
				public void onHomeLongPressed()
				{
					onCancel();
				}
			});
			homeKeyManager.startWatch();
			this.anchorRect = anchor;
			this.anchorView = anchorView;
			dismissed = false;
			// Every later layout step (computeLeft, arrowX, the window y) depends on this
			// location, so it is captured at show time.
			this.anchorView.getLocationInWindow(anchorLocation);
			// 计算总高度 = 内容高度 + 小箭头高度 (+ 样式中的额外高度)
			if(balloonStyle != null && balloonStyle.getIconImage() != null) {
				// Example: icon spacing 4 and height 8 give headerOffset 12 and balloonHeight 60 +
				// 10 + 12 = 82.
				headerOffset = (int) (balloonStyle.getIconImage().getSpacing() + balloonStyle.getIconImage().getHeight());
				balloonHeight = contentHeight + arrowTipOffset + headerOffset;
			}else {
				balloonHeight = contentHeight + arrowTipOffset ;
			}
			resetSelection();
			// Colours are retinted on every show, so a night-mode switch between shows takes
			// effect.
			textColor = NightModeFilter.tintColor(0xFFFFFFFF);
			arrowColor = NightModeFilter.tintColor(0xFF3399FF);
		}

		/**
		 * A selection is reported only when the preceding touch down landed in the cross strip;
		 * the balloon is dismissed in either case.
		 */
		@Override
		public void onTouchUp() {
			if(hintListener != null && selectedIndex != -1) {
				hintListener.onSelected(emojiItem, emojiItem.kind);
			}
			this.onCancel();
		}

		@Override
		public void onTouchDown(Point pixel) {
			// Pointer index 1 keeps the vertical bounds checks in updateHoverIndex() active.
			updateHoverIndex(pixel, 1);
			balloonView.invalidate();
		}

		@Override
		public void onTouchMove(Point pixel, int idx) {
			if(!isShowing()) return;
		}

		@Override
		public void onOutside() {
			this.onCancel();
		}

		@Override
		public void draw(Canvas canvas)
		{
			// Anti-aliasing and bitmap filtering are enabled for everything drawn on this canvas,
			// including the scaled emoji.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			if(!visible) {
				backgroundPaint.reset();
				backgroundPaint.setAlpha(0);
				canvas.drawRect(new RectF(0,0,balloonWidth,balloonHeight),backgroundPaint);
				return;
			}
			backgroundPaint.setAlpha(0xff);
			backgroundPaint.setAntiAlias(true);
			shadowPaint.setAlpha(0);
			shadowPaint.setAntiAlias(true);
			shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			// A fresh paint each frame means a shader from the previous frame is never reused when
			// a style has no gradients.
			gradientPaint = new Paint();
			gradientPaint.setStrokeWidth(1);
			gradientPaint.setAntiAlias(true);
			// Anchor centre in window x; for example rect x 100, width 40 and window x 0 give 120.
			arrowX = anchorRect.x+anchorRect.width /2 + anchorLocation[0];
			drawBackground(canvas);
			drawContent(canvas);
		}
		/**
		 * Lays out text, emoji and cross left to right in one row; the highlight is drawn first so
		 * everything else sits on top of it.
		 */
		private void drawTips(Canvas canvas) {
			// The highlight colour comes from the style's paddingTop value, set in
			// loadSkinStyle().
			fillPaint.setColor(balloonStyle.getPaddingTop());
			int targetIndex = selectedIndex == -1 ? defaultIndex : selectedIndex;

			textPaint.setTextSize(fontSize);
			textPaint.setColor(textColor);
			strokePaint.setColor(textColor);
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			Path path = new Path();


			// The bitmap is decoded and scaled again on every draw; when it is null only the emoji
			// is skipped.
			float emojiSize = 36*scale;
			Bitmap  bm = loadEmojiBitmap(emojiSize);

			String s = context.getResources().getString(R.string.emoji_multiple_tips);

			float remainingWidth = balloonWidth * 0.8f ;
			float textWidth = textPaint.measureText(s);
			float emojiWidth = emojiSize;
			float spaceWidth = this.textGap * 10/14;
			// Centres text plus emoji in the 80% region. Example: width 312 gives 249.6; textGap
			// 10 gives spaceWidth 7 through integer division; with text 150 and emoji 36, startX
			// is left + 28.3.
			float startX = computeLeft() + (remainingWidth - (textWidth + emojiWidth + spaceWidth)) / 2f;
			// textPaint is centre-aligned (set in attach()), so textX is the centre of the text,
			// shifted right by 10*scale.
			float textX = startX + textWidth / 2f + 10*scale;
			// When the cross row is active, the highlight runs from just past the emoji to the
			// body's right edge; the radii array rounds only the top-right and bottom-right
			// corners.
			if(targetIndex == 0) {
				path.reset();
				float right = textX + textWidth / 2f + spaceWidth + emojiWidth + textGap;
				RectF rectf = new RectF(right, contentHeight * 0 / 1f + topMargin, computeLeft() + balloonWidth + clampOffsetX(), contentHeight * 1 / 1f + topMargin);//矩形边界区域
				float [] rad = {0,0,	cornerRadiusX,cornerRadiusY,cornerRadiusX,cornerRadiusY,0,0};
				path.addRoundRect(rectf, rad, Path.Direction.CCW);
				// computeLeft(), called at startX above, has already set arrowRight for this
				// frame; the arrow is added only when it lies right of the highlight's left edge.
				if (arrowRight && (arrowX > right)) {
					path.moveTo(arrowX + clampOffsetX() - arrowWidth / 2, contentHeight + topMargin);// 左下角
					path.lineTo(arrowX + clampOffsetX(), contentHeight + arrowTipOffset + topMargin);// 中下角
					path.lineTo(arrowX + clampOffsetX() + arrowWidth / 2, contentHeight + topMargin);// 右下角
				}
				canvas.drawPath(path,fillPaint);
			}
			// 绘制文本
			canvas.drawText(s, textX, topMargin + (contentHeight * 0 / 1) + contentHeight / 2 - (fontMetrics.top + fontMetrics.bottom) / 2f, textPaint);
			//绘制emoji表情，emojiX为左边界，emojiY为纵向中心
			float emojiX = textX + textWidth / 2f + spaceWidth;
			float emojiY = topMargin + contentHeight / 2;
			float emojiRight = emojiSize + emojiX;
			if (bm != null) {
				canvas.drawBitmap(bm, null, new Rect((int) emojiX, (int) (emojiY - emojiSize / 2f), (int) emojiRight, (int) (topMargin + contentHeight * 1.0f / 2f + emojiSize / 2f)), null);
			}
			textEnd = textGap + emojiRight;
			//绘制叉
			float xLeft = emojiRight + (balloonWidth * 0.2f - iconSize) / 2f;
			float xRight = xLeft + iconSize;
			float xTop = contentHeight / 2 + topMargin - iconSize / 2;
			float xBottom = topMargin + contentHeight / 2 + iconSize / 2;
			strokePaint.setStrokeWidth(3);
			canvas.drawLine(xLeft,xTop,xRight,xBottom,strokePaint);
			canvas.drawLine(xRight,xTop,xLeft,xBottom,strokePaint);
		}
		//获取emoji表情
		private Bitmap loadEmojiBitmap(float emojiSize) {
			String       path = "expression/emoji/" + emojiItem.code;
			if (emojiItem.order == 1) { //是否是自定义的表情
				path = ExpressionInputController.getExpFolder() + emojiItem.code;
			}
			Bitmap bm = null;
			Bitmap pre = null;
			try {
				if(emojiItem.order == 1) {
					pre = BitmapFactory.decodeFile(path);
				}else {
					pre = BitmapFactory.decodeStream(context.getAssets().open(path));
				}
				if (pre == null) {
					return null;
				}
				// Scales the decoded width to emojiSize; for example a 72-pixel bitmap and an
				// emojiSize of 54 give 0.75.
				float radio = emojiSize/(pre.getWidth());
				bm = ExpressionBitmapCache.scaleBitmap(pre, radio);
				// The original is recycled only when the scaler returned a different bitmap, so
				// the returned one stays usable.
				if(pre!=null && pre!=bm){
					pre.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
				bm = null;
			}
			return  bm;
		}

	/**
		 * 绘制内容
		 *
		 * @param canvas
		 */
		private void drawContent(Canvas canvas)
		{
			drawTips(canvas);
		}

		private int clampOffsetX() {
			int w = this.anchorView.getWidth();
			if ((anchorRect.x + anchorRect.width / 2f) - 0 < balloonWidth / 2) {
				this.edgeOffset = 0;
				return 0;
			} else if ((anchorRect.x + anchorRect.width / 2f) + balloonWidth / 2 + 0 > w) {
				this.edgeOffset = 0;
				return 0;
			} else {
				return 0;
			}
		}

		/**
		 * Chooses the body's left edge, and as a side effect sets arrowRight, which drawTips()
		 * reads afterwards. Near the left edge the body is pinned at sideInset, near the right
		 * edge it is pinned to the right, and otherwise it is centred on the anchor; for example
		 * window x 0, rect x 200, width 40 and balloonWidth 312 give 200 + (40 - 312) / 2 = 64.
		 */
		private float computeLeft() {
			int w = this.anchorView.getWidth();
			float left = 0;
			boolean isPortrait = context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT;
			if (anchorRect.x + anchorRect.width / 2f < balloonWidth / 2) {
				arrowRight = false;
				// With the floating keyboard the window x is added; in portrait the user's left
				// adjustment is added instead.
				if(FloatingKeyboardController.isFloatingEnabled()){
					left = anchorLocation[0] + sideInset ;
				}else if(isPortrait){ //竖屏
					left = SettingsManager.getInstance().getAdjustLeft()+sideInset ;
				}else {
					left = 0 + sideInset ;
				}
			} else if (anchorRect.x + anchorRect.width / 2f + balloonWidth / 2 > w) {
				arrowRight = true;
				if(FloatingKeyboardController.isFloatingEnabled()){
					left = anchorLocation[0]+w - balloonWidth - sideInset ;
				}else if(isPortrait) {//竖屏
					left = w - balloonWidth + SettingsManager.getInstance().getAdjustLeft()-sideInset ;
				}else {
					left = w - balloonWidth-sideInset ;
				}
			} else {
				arrowRight = false;
				left = anchorLocation[0] + anchorRect.x + (anchorRect.width - balloonWidth)/2f;
			}
			return left;
		}
		/**
		 * The rounded body and the downward arrow are added to one path so a single fill draws
		 * both; with arrowWidth 24 the arrow base spans arrowX ± 12 and its tip lies
		 * arrowTipOffset below the body.
		 */
		private Path buildBalloonPath()
		{
			Path path = new Path();
			RectF rectf = new RectF(computeLeft() + clampOffsetX(), topMargin + 0, computeLeft() + balloonWidth + clampOffsetX(), topMargin + contentHeight);//矩形边界区域
			float [] rad = {cornerRadiusX,cornerRadiusY,	cornerRadiusX,cornerRadiusY,	cornerRadiusX,cornerRadiusY,cornerRadiusX,cornerRadiusY};
			path.addRoundRect(rectf, rad, Path.Direction.CCW);
			path.moveTo(arrowX + clampOffsetX() - arrowWidth / 2, contentHeight + topMargin);// 左下角
			path.lineTo(arrowX + clampOffsetX(), contentHeight + arrowTipOffset + topMargin);// 中下角
			path.lineTo(arrowX + clampOffsetX() + arrowWidth / 2, contentHeight + topMargin);// 右下角
			return path;
		}
		/**
		 * 更新
		 */
		public void refreshPosition() {
			if (this.anchorView != null) {
				showWindow(new Point((int) anchorRect.x,(int) anchorRect.y));
			}
		}



		private void showWindow(Point pixel)
		{
			if (popupWindow == null || balloonView == null || anchorView == null) {
				return;
			}
			// Setting visible here, before the window appears, makes the first draw paint content
			// rather than the transparent placeholder.
			visible = true;
			balloonView.setBalloonHint(this);
			if (hintListener != null) {
				hintListener.onShow();
			}

			float scale = SkinManager.getInstance().getSkinScale();
			// Window top: anchor window y plus rect y minus the balloon height, with the arrow
			// height added back and the skin scale subtracted; for example 800 + 20 - 70 + 10 - 1
			// = 759.
			int y = (int) (anchorLocation[1] + anchorRect.y - balloonHeight + arrowTipOffset - scale);
			arrowY = (int)(anchorLocation[1]+anchorRect.y - balloonHeight -  ((anchorRect.height) / 1f)  + arrowTipOffset);
			int[] a = new int[2];
			skinHost.getAnimator().getKeyboardView().getLocationOnScreen(a);
			windowY = a[1];
			// 创建窗口
			if (!popupWindow.isShowing() && anchorView.getWindowToken()!= null && anchorView.getWindowToken().isBinderAlive()) {
				popupWindow.setWidth(popupWidth);
				popupWindow.setHeight(getViewHeight());
				// With TOP|RIGHT gravity and x 0 the full-width window is flush with the right
				// edge, so computeLeft() x values map directly to it.
				popupWindow.showAtLocation(anchorView, Gravity.TOP|Gravity.RIGHT, 0, y);
			} else {
				popupWindow.update(0, y, popupWidth, getViewHeight());
			}
		}

		/**
		 * Recomputes every size field from its base design value times the axis scale, so it can
		 * be called again on a layout change without compounding.
		 */
		public void setScale(float sx,float sy) {
			if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
				scaleX = sx*ScreenScaler.getHeightRatio();
				scaleY = sy*ScreenScaler.getWidthRatio();
			} else {
				scaleX = sx;
				scaleY = sy;
			}
			//设置字体
			scale = ScreenScaler.getMinScale();
			gap = (int) (10*scaleX);
			// The smaller axis scale keeps text and cross within both dimensions; for example sx
			// 1.2 and sy 0.9 give fontSize 25.
			fontSize = (int) (28*(scaleX > scaleY?scaleY:scaleX));
			iconSize = (int) (18*(scaleX > scaleY?scaleY:scaleX));
			textGap = (int) (10*scaleX);
			arrowTipOffset = (int) (10*scaleY);
			arrowWidth = (int) (24*scaleX);
			balloonWidth = (int) (312*scaleX);
			iconPadding = (int) (24*scaleY);
			shadowGap = (int) (10*scaleY);
			contentHeight = (int) (60*scaleY);
			sideInset=(int) (12*scaleX);
			cornerRadiusY = 6*scale;
			cornerRadiusX = 6*scale;
			textPaint.setTextSize(fontSize);
			if(balloonStyle != null && balloonStyle.getIconImage() != null && balloonStyle.getBackgroundImage() != null) {
				// Gated on the icon and background images; the extra height comes from the background image's
				// offsets scaled by scaleY.
				balloonHeight = contentHeight  + arrowTipOffset + (int) ((balloonStyle.getBackgroundImage().getSpacing() + balloonStyle.getBackgroundImage().getHeight()) * scaleY);
			}else {
				// showAt() recomputes balloonHeight with its own rule, so the value set here lasts
				// only until the next show.
				balloonHeight = contentHeight  + arrowTipOffset ;
			}
			// In landscape the shared popup width is reread and the view relaid out, so the window
			// matches the current display width.
			Context c = AppContext.getActiveContext();
			if (c != null && c.getResources()!= null){
				if(c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					//横屏时重新获取宽度
					popupWidth =  skinHost.getInputController().getDisplayWidth();
					if (balloonView != null) {
						balloonView.requestLayout();
					}
				}

			}
		}



		/**
		 * Body and arrow enlarged by boardSize pixels on every side; filled under the body, only a
		 * ring of that width stays visible.
		 */
		private	Path buildShadowPath (int boardSize) {
			Path path = new Path();
			RectF rectf = new RectF(computeLeft() + clampOffsetX()-boardSize, topMargin + 0 -boardSize, computeLeft() + balloonWidth + clampOffsetX()+boardSize, topMargin + contentHeight+boardSize); // 矩形边界区域
			float [] rad = {cornerRadiusX,cornerRadiusY,	cornerRadiusX,cornerRadiusY,	cornerRadiusX,cornerRadiusY,	cornerRadiusX,cornerRadiusY};
			path.addRoundRect(rectf, rad, Path.Direction.CCW);
			path.moveTo(arrowX + clampOffsetX(), contentHeight + arrowTipOffset + topMargin + boardSize); // 中下角
			path.lineTo(arrowX + clampOffsetX() - arrowWidth / 2 - boardSize, contentHeight + topMargin + boardSize); // 左下角
			path.lineTo(arrowX + clampOffsetX() + arrowWidth / 2 + boardSize, contentHeight + topMargin + boardSize ); // 右下角
			return  path ;
		}

		/**
		 * One pixel shorter than the body path, so the shadow-layer fill stays inside the body
		 * outline.
		 */
		private Path buildBorderPath() {
			Path path = new Path();
			RectF rectf = new RectF(new RectF(computeLeft() + clampOffsetX(), topMargin + 0, computeLeft() + balloonWidth + clampOffsetX(), topMargin + contentHeight - 1)); // 矩形边界区域
			float [] rad = {cornerRadiusX,cornerRadiusY,	cornerRadiusX,cornerRadiusY,	cornerRadiusX,cornerRadiusY,	cornerRadiusX,cornerRadiusY};
			path.addRoundRect(rectf, rad, Path.Direction.CCW);
			path.moveTo(arrowX + clampOffsetX(), contentHeight + arrowTipOffset + topMargin - 1); // 中下角
			path.lineTo(arrowX + clampOffsetX() - arrowWidth / 2, contentHeight + topMargin - 1); // 左下角
			path.lineTo(arrowX + clampOffsetX() + arrowWidth / 2, contentHeight + topMargin - 1); // 右下角
			return path;
		}
		/**
		 * Draw order matters: the shadow path, then the gradient rings, then the solid body on
		 * top, so each ring shows only as a border around the body.
		 */
		private void drawBackground(Canvas canvas)
		{
			Path path = buildBalloonPath();
			Path shadowPath2 = buildBorderPath();
			BoxState boxState = balloonStyle.getBackgroundImage();
			if(boxState !=null) {
				// The shadow layer takes the box state's spacing as blur radius, width and height
				// as x and y offsets, and count as colour.
				shadowPaint.setShadowLayer(boxState.getSpacing(), boxState.getWidth(), boxState.getHeight(), boxState.getCount());
			}
			canvas.drawPath(shadowPath2, shadowPaint);
			if(balloonStyle.getBorderWidths() != null) {
				// A vertical gradient over the balloon height, using the borderWidths values as
				// colours and spacings as their stop positions.
				LinearGradient lg = new LinearGradient(0, 0, 0, balloonHeight, balloonStyle.getBorderWidths(), balloonStyle.getSpacings(), Shader.TileMode.CLAMP);
				gradientPaint.setShader(lg);
				int borderColor = balloonStyle.getBorderColor();
				// A borderColor of 0 gives a 2-pixel ring; any other value is used directly as the
				// ring width.
				if(borderColor == 0){
					Path shadowPath3 = buildShadowPath(2);
					canvas.drawPath(shadowPath3, gradientPaint);
				}else {
					Path shadowPath3 = buildShadowPath(borderColor);
					canvas.drawPath(shadowPath3, gradientPaint);
				}
			}
			if(balloonStyle.getGradientColors() != null) {
				int gradientColor =  balloonStyle.getGradientColors()[0];
				// Keeps the first colour solid to 60% of the height, then fades it to fully
				// transparent; masking with 0x00ffffff clears only the alpha byte.
				LinearGradient vt = new LinearGradient(0,0,0,balloonHeight ,new int[]{gradientColor,gradientColor,gradientColor & 0x00ffffff},new float[]{0f,0.6f,1.0f},Shader.TileMode.CLAMP);
				gradientPaint.setShader(vt);
				Path shadowPath3 = buildShadowPath(1);
				canvas.drawPath(shadowPath3, gradientPaint);
			}
			backgroundPaint.setColor(arrowColor);
			canvas.drawPath(path, backgroundPaint);
			drawOutline(canvas);
		}


		private void drawOutline(Canvas canvas) {
			//轮廓
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(0xFFCED7E1);
			p.setStrokeWidth(1);
		}

		/**
		 * Maps a touch to a selection: the vertical checks confine it to the content row, and the
		 * horizontal check confines it to the cross strip.
		 */
		private void updateHoverIndex(Point pixel, int pointerIndex)
		{
			int anchorY = (int)(anchorLocation[1]+anchorRect.y-balloonHeight-((anchorRect.height)/ 1f)+arrowTipOffset);
			int anchorX = anchorLocation[0];
			float anchorAX = anchorRect.x;
			float aw = anchorRect.width;
			int bW  = balloonWidth;
			// Index 2 recomputes the same values and, below, skips the vertical checks.
			if(pointerIndex == 2) {

				anchorY = (int)(anchorLocation[1]+anchorRect.y-balloonHeight-((anchorRect.height)/ 1f)+arrowTipOffset);
				anchorX = anchorLocation[0];
				anchorAX = anchorRect.x;
				aw = anchorRect.width;
				bW  = balloonWidth;
			}
			if(pointerIndex!=2 && pixel.y+arrowY>anchorY+contentHeight+topMargin){
				selectedIndex = -1;
				return;
			}else if(pointerIndex!=2 && pixel.y+arrowY<anchorY+topMargin) {
				selectedIndex = -1;
				return;
			}
			// Only the rightmost 22% of the body counts; for example left 64 and width 312 accept
			// x from 307.36 to 376.
			if(pixel.x < computeLeft()+balloonWidth*0.78f) {
				selectedIndex = -1;
			}
			else if(pixel.x > computeLeft()+balloonWidth ) {
				selectedIndex = -1;
			}else {
				float itemHeight =  contentHeight / 1;
				// With one row the quotient is 0 inside the row; any value above 0 is turned back
				// to -1.
				selectedIndex = (int) ((pixel.y+arrowY - anchorY - topMargin) / (itemHeight));
				selectedIndex = selectedIndex>0 ? -1 : selectedIndex;
			}
		}

		private void resetSelection() {
			selectedIndex = -1;
			defaultIndex = -1;
		}

		/**
		 * Clearing the selection here means a stale index cannot be reported later; dismiss() then
		 * reaches onDismiss() through the listener set in attach().
		 */
		@Override
		public void onCancel()
		{
			selectedIndex = -1;
			defaultIndex = -1;
			if (homeKeyManager != null && homeKeyManager.isWatching()) {
				homeKeyManager.stopWatch();
			}

			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
		/**
		 * @return 获取内容高度
		 */
		public int getContentHeight()
		{
			// Adds topMargin above and below; for example a balloonHeight of 70 and topMargin 5
			// give 80.
			return balloonHeight +  topMargin * 2;
		}
		/**
		 * @return 获取视图高度
		 */
		@Override
		public int getViewHeight()
		{
			// Window height, which adds the anchor rect height; for example 80 + 48 = 128.
			return (int) (getContentHeight() + (anchorRect.height));
		}

		public boolean isShowing() {
			if(popupWindow==null){
				return false;
			}
			return popupWindow.isShowing();
		}
		/**
		 * Builds a fresh style from two skin panels: each is resolved through the element registry
		 * to a round-rect element, whose brush supplies colour and weight arrays, whose pen
		 * supplies a colour, and whose height indexes a box state. With no skin info it returns
		 * early and leaves the previous style in place.
		 */
		public void loadSkinStyle()
		{
			if(this.skinHost == null || this.skinHost.getSkinInfo() == null) return;
			this.balloonStyle = new  BalloonStyle();
			SkinPanelHost panel =this.skinHost.getSkinInfo();
			PanelCtrl balloon = panel.findControl("all_all_sp_tips");
			if(balloon != null) {
				String baName = balloon.getName();
				ItemList itemList = this.skinHost.getComponentRegistry().getItemList();
				ElementRegistry reglist = this.skinHost.getComponentRegistry().getElementRegistry();
				Bitmask lookUp = reglist.lookup(baName);
				if(lookUp != null) {
					// Only the second value of the lookup's first pair is used to find the panel
					// item.
					LayoutItem findItem = reglist.get(lookUp.pairs[0][1]);
					if (findItem != null && findItem instanceof IndexedCtrl) {
						DrawElement dce = itemList.getItem(((IndexedCtrl) findItem).getLevel());
						if (dce != null && dce instanceof QSRoundRect) {
							GroupedRenderer gce = (GroupedRenderer) itemList.getItem(((QSRoundRect) dce).getBrushId());
							if (gce != null) {
								this.balloonStyle.setShadowColors(gce.getPrimaryCodes());
								this.balloonStyle.setShadowSizes(gce.getPrimaryWeights());
							}
						}
					}
				}

				IQSCtrl bstate = balloon.findChildByName("balloon_sp");
				if(bstate != null && bstate instanceof SingleButtonCtrl) {
					SingleButtonCtrl btCtrl = (SingleButtonCtrl) bstate;
					Bitmask lookUp2 = reglist.lookup(btCtrl.getName());
					if(lookUp2 != null) {
						LayoutItem findItem2 = reglist.get(lookUp2.findValue(33554432));
						if (findItem2 != null && findItem2 instanceof ButtonStateCtrl) {
							DrawElement dce = itemList.getItem(((ButtonStateCtrl) findItem2).getLevel());
							if (dce != null && dce instanceof QSRoundRect) {
								GroupedRenderer gce = (GroupedRenderer) itemList.getItem(((QSRoundRect) dce).getBrushId());
								if (gce != null) {
									this.balloonStyle.setRotations(gce.getPrimaryCodes());
									this.balloonStyle.setShadowRadii(gce.getPrimaryWeights());
									if (gce.getSecondaryCodes() != null) {
										// The second panel below calls these same four setters, so
										// where both brushes supply values, the later one wins.
										this.balloonStyle.setBorderWidths(gce.getSecondaryCodes());
									}
									if (gce.getSecondaryWeights() != null) {
										this.balloonStyle.setSpacings(gce.getSecondaryWeights());
									}
									if (gce.getTertiaryCodes() != null) {
										this.balloonStyle.setGradientColors(gce.getTertiaryCodes());
									}
									if (gce.getTertiaryWeights() != null) {
										this.balloonStyle.setCornerRadii(gce.getTertiaryWeights());
									}
								}
								QSPen pen = (QSPen) itemList.getItem(((QSRoundRect) dce).getPenId());
								if (pen != null) {
									this.balloonStyle.setBgColor(pen.getColor());
									this.balloonStyle.setLineSpacing(pen.getColor());
								}
								// This box state becomes the icon image that showAt() adds to the
								// balloon height.
								BoxState boxState = (BoxState) skinHost.getComponentRegistry().getFontHelper().getDimension((short) ((QSRoundRect)dce).getHeight());
								if (boxState != null) {
									this.balloonStyle.setIconImage(boxState);
								}
							}
							this.balloonStyle.setTextSize(((ButtonStateCtrl) findItem2).getFrameIndex());
						}
					}
				}
			}
			PanelCtrl lbloonCtrl = panel.findControl("all_all_lp_tips");
			if(lbloonCtrl != null) {
				String baName = lbloonCtrl.getName();
				ItemList itemList = this.skinHost.getComponentRegistry().getItemList();
				ElementRegistry reglist = this.skinHost.getComponentRegistry().getElementRegistry();
				Bitmask lookUp = reglist.lookup(baName);
				if(lookUp != null) {
					LayoutItem findItem = reglist.get(lookUp.pairs[0][1]);
					if (findItem != null && findItem instanceof IndexedCtrl) {
						DrawElement dce = itemList.getItem(((IndexedCtrl) findItem).getLevel());
						if (dce != null && dce instanceof QSRoundRect) {
							GroupedRenderer gce = (GroupedRenderer) itemList.getItem(((QSRoundRect) dce).getBrushId());
							if (gce != null) {
								this.balloonStyle.setTextColors(gce.getPrimaryCodes());
								this.balloonStyle.setWidthRatios(gce.getPrimaryWeights());
							}
							this.balloonStyle.setSize(new PixelPoint(((int)((QSRoundRect) dce).getRadiusX()), (int)((QSRoundRect) dce).getRadiusY()));
						}
					}
				}
				IQSCtrl bstate = lbloonCtrl.findChildByName("balloon_lp");
				if(bstate != null && bstate instanceof SingleButtonCtrl) {
					SingleButtonCtrl btCtrl = (SingleButtonCtrl) bstate;
					Bitmask lookUp2 = reglist.lookup(btCtrl.getName());
					if(lookUp2 != null) {
						LayoutItem findItem2 = reglist.get(lookUp2.findValue(33554432));
						if (findItem2 != null && findItem2 instanceof ButtonStateCtrl) {
							DrawElement dce = itemList.getItem(((ButtonStateCtrl) findItem2).getLevel());
							if (dce != null && dce instanceof QSRoundRect) {
								GroupedRenderer gce = (GroupedRenderer) itemList.getItem(((QSRoundRect) dce).getBrushId());
								if (gce != null) {
									this.balloonStyle.setFontSizes(gce.getPrimaryCodes());
									this.balloonStyle.setLineRatios(gce.getPrimaryWeights());
									if (gce.getSecondaryCodes() != null) {
										this.balloonStyle.setBorderWidths(gce.getSecondaryCodes());
									}
									if (gce.getSecondaryWeights() != null) {
										this.balloonStyle.setSpacings(gce.getSecondaryWeights());
									}
									if (gce.getTertiaryCodes() != null) {
										this.balloonStyle.setGradientColors(gce.getTertiaryCodes());
									}
									if (gce.getTertiaryWeights() != null) {
										this.balloonStyle.setCornerRadii(gce.getTertiaryWeights());
									}
								}

								QSPen pen = (QSPen) itemList.getItem(((QSRoundRect) dce).getPenId());
								if (pen != null) {
									this.balloonStyle.setBorderColor(pen.getColor());
									this.balloonStyle.setAlpha(pen.getColor());
								}
								BoxState boxState = (BoxState) skinHost.getComponentRegistry().getFontHelper().getDimension((short) ((QSRoundRect)dce).getHeight());
								if (boxState != null) {
									// Used by setScale() for extra height and by drawBackground()
									// as shadow-layer parameters.
									this.balloonStyle.setBackgroundImage(boxState);
								}
							}
							this.balloonStyle.setPaddingLeft(((ButtonStateCtrl) findItem2).getFrameIndex());
						}
						LayoutItem findYItem2 = reglist.get(lookUp2.findValue(16777216));
						if (findYItem2 != null && findYItem2 instanceof ButtonStateCtrl) {
							DrawElement dce = itemList.getItem(((ButtonStateCtrl) findYItem2).getLevel());
							if (dce != null && dce instanceof QSRoundRect) {
								GroupedRenderer gce = (GroupedRenderer) itemList.getItem(((QSRoundRect) dce).getBrushId());
								if (gce != null){
									this.balloonStyle.setMaxLines(((QSRoundRect) dce).getLineWidth());
								}
								BoxState boxState = (BoxState) skinHost.getComponentRegistry().getFontHelper().getDimension((short) ((QSRoundRect)dce).getHeight());
								if (boxState != null) {
									this.balloonStyle.setBorderImage(boxState);
								}
							}

							// With the default skin active, the highlight fill is forced to the
							// same base blue as the body colour, not read from the control.
							if (BoardSwitches.defaultSkinActive){
								balloonStyle.setPaddingTop(0xFF3399FF);
							}else{
								this.balloonStyle.setPaddingTop(((ButtonStateCtrl) findYItem2).getFrameIndex());
							}

						}
					}
				}
			}
		}


		public void setListener(EmojiMultiplierBalloon.BalloonListener hintListener) {
			this.hintListener = hintListener;
		}
		/**
		 * Cancels only a showing balloon, so detaching a hidden one does not report a close.
		 */
		@Override
		public void onDetach() {
			if(!isShowing()) {
				return;
			}
			this.onCancel();
		}
		/**
		 * Records floating mode, the candidate window's y position, orientation and landscape
		 * fullscreen state before each show.
		 */
		private void refreshOrientation() {
			isOnlineMode = FloatingKeyboardController.isFloatingEnabled();
			if (isOnlineMode) {
				if (skinHost != null && skinHost.getCandidateClient() != null) {
					onlineCandidateCount = skinHost.getCandidateClient().getWindowPosition().y;
				}
			}
			if (AppContext.getActiveContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				landscape = true;
				if (skinHost.getInputController() != null
						&& skinHost.getInputController().getInputService() != null) {
					// Fullscreen is read from the input service when it is available and otherwise
					// treated as off.
					fullscreenMode = skinHost.getInputController().getInputService().onEvaluateFullscreenMode();
				} else {
					fullscreenMode = false;
				}
			} else {
				landscape = false;
				fullscreenMode = false;
			}
		}

	@Override
	public void onDismiss() {
		if (homeKeyManager != null && homeKeyManager.isWatching()) {
			homeKeyManager.stopWatch();
		}
		if(hintListener != null) {
			hintListener.onClosed();
		}
	}
}
