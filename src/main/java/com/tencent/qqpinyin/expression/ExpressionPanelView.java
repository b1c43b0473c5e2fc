/*
 * Draws a grid of expression items (text with inline emoji images from assets) in one custom view
 * and turns taps and long presses on them into commits or listener callbacks. The constructor
 * derives sizes from the host keyboard views and the skin scale. A caller then appends HintRegion
 * rows through addRow, using getters such as getGap, getItemWidth and getRowHeight; the regions'
 * bounds are set outside this view. onDraw paints each item's background in one of two styles
 * chosen by the listener's mode, then draws its label through drawItemText and measureTextWidth.
 * onTouchEvent and a delayed runnable share pressedItem, downEvent and longPressTriggered to tell
 * a tap from a long press.
 */
package com.tencent.qqpinyin.expression;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.HintRegion;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.report.sogou.CategoryStats;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class ExpressionPanelView extends View {
	protected Paint textPaint;
	private Paint shapePaint;// 画框框
	/**
	 * Items per row; itemWidth divides the remaining content width by this count.
	 */
	private int columns = 4;// 一行4列
	/**
	 * gap, innerPadding and topPadding start as unscaled base sizes and are multiplied by scale in
	 * the constructor, after contentHeight has already used the base values.
	 */
	private int gap = 12;
	private int innerPadding = 9;
	private int topPadding = 12;
	private int itemWidth;
	private int contentWidth;
	/**
	 * Set by computeOffset from contentHeight, topPadding and gap.
	 */
	public int offsetX;
	public int contentHeight;
	private int rowHeight;
	public int panelHeight;
	public int viewWidth;
	private Bitmap normalBg;
	private Bitmap nightBg;
	private Bitmap pressedBg;
	private Bitmap nightPressedBg;
	/**
	 * Item under the finger since ACTION_DOWN; in mode 0 it is drawn with the pressed background,
	 * and it is cleared on up, on cancel or when the long press fires.
	 */
	private HintRegion pressedItem = null;
	/**
	 * Rows in insertion order; both findItemAt and onDraw walk them in this order, and an empty
	 * list makes onDraw show emptyHint.
	 */
	protected List<List<HintRegion>> itemRows = new ArrayList<>();

	protected Context context;
	private ExpressionPanelView.SelectionCallback<String> listener;
	private float scale=1.f;
	/**
	 * The constructor sets this to scale/1.5, so with scale 1.5 emoji keep their pixel size, and
	 * with scale 1.2 they shrink to 0.8.
	 */
	private float emojiScale=1.5f;//Emoji图片缩放，目标 1.5 如果 屏幕分辨率 为1.5那么Emoji图片不缩放

	private int textColor;
	private int emptyTextColor;
	protected String emptyHint = "「 没有推荐颜文字喔 」";
	/**
	 * When set, onDraw shows emptyHint even if rows exist.
	 */
	protected boolean paused;//为 true 时不绘制表情项
	protected SkinHost skinProvider;
	public boolean portrait;//横竖屏,true 竖屏

	public static int spanCount=3;
	public interface SelectionCallback<T> {

		/**
		 * Invoked when an expression item is long-pressed
		 * @param from Source view
		 * @param expression Text of the item
		 */
		void onItemClick(View from, T expression);

		/**
		 * Invoked when an item is tapped while the mode is not 0
		 * @param expression Text of the item
		 */
		void onItemDelete(T expression);

		/**
		 * query whether this expression should be highlighted
		 * @param expression Text of expression
		 */
		boolean isRecommended(T expression);

		/**
		 * 当前显示模式，0 时表情项绘制在点九背景上
		 *
		 * @return Current mode
		 */
		int getMode();

	}

	/**
	 * Sizes come from the host views' current width and height, so those views should already be
	 * laid out when this runs.
	 */
	public ExpressionPanelView(Context ctx, SkinHost skinHost, ExpressionPanelView.SelectionCallback<String> listener) {
		super(ctx);
		this.skinProvider = skinHost;
		this.context = ctx;
		this.listener = listener;
		// Takes the smaller of the two skin scale factors so scaled sizes fit both dimensions.
		scale=Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
		emojiScale=scale/1.5f;
		portrait = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		boolean floatKeyboardEnabled=FloatingKeyboardController.isFloatingEnabled();
		if (floatKeyboardEnabled){
			portrait=true;//悬浮键盘时按竖屏处理
		}
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(32 * scale);

		shapePaint = new Paint();
		shapePaint.setAntiAlias(true);
		shapePaint.setColorFilter(NightMode.getColorFilter());
		normalBg = BitmapFactory.decodeResource(getResources(), R.drawable.yan_bg);
		nightBg = BitmapFactory.decodeResource(getResources(), R.drawable.yan_night_bg);
		pressedBg = BitmapFactory.decodeResource(getResources(), R.drawable.yan_bg_press);
		nightPressedBg = BitmapFactory.decodeResource(getResources(), R.drawable.yan_night_bg_press);
		// viewWidth and contentWidth come from the main keyboard view's width, not from this
		// view's own width.
		View backgroundView = skinHost.getViewManager().getMainView();
		viewWidth = backgroundView.getWidth();
		int toolboardSkinType = 0;
		if (this.skinProvider != null
				&& this.skinProvider.getThemeController().getCurrentTheme() != null) {
			toolboardSkinType = this.skinProvider
					.getThemeController().getCurrentTheme().getStyleId();
		}

		// Style id 34 sizes the panel from the bar view height, 4.3 times in portrait and 3 times
		// in landscape; other styles use five sixths of the main view height in portrait and 5/6.2
		// of it in landscape.
		if (toolboardSkinType == 34) {
			panelHeight = portrait ? (int) (this.skinProvider.getViewManager().getBarView().getHeight() * 4.3f) :
					(int) (this.skinProvider.getViewManager().getBarView().getHeight() * 3.0f);
			// Uses gap and topPadding before they are scaled: (12*2 + 12*3.5 + 40) = 106, times
			// scale; with panelHeight 500 and scale 1, contentHeight is 394.
			contentHeight = (int) (panelHeight
					- (gap * 2 + topPadding * 3.5d + 40) * scale);
		}else {
			// In portrait the integer arithmetic truncates after dividing by 6: a height of 601
			// gives 100*5 = 500.
			panelHeight = portrait ? this.skinProvider.getViewManager().getMainView().getHeight() * 1 / 6 * 5
					: (int) (this.skinProvider.getViewManager().getMainView().getHeight() * 1 / 6.2f * 5.0f);
			contentHeight = (int) (panelHeight
					- (gap * 2 + topPadding * 3.5d + 40) * scale);
		}

		// Three rows share the content height; 394 gives a rowHeight of 131.
		rowHeight = contentHeight / 3;

		// From here on, gap, topPadding and innerPadding are in scaled pixels, which is what their
		// getters return.
		innerPadding = (int) (innerPadding * scale);
		topPadding = (int) (topPadding * scale);
		gap = (int) (gap * scale);
		// Example with a width of 1080 and scale 1: contentWidth = 1080 - 60 = 1020, itemWidth =
		// (1020 - 60) / 4 = 240.
		contentWidth = backgroundView.getWidth() - gap * 5;
		itemWidth = (contentWidth - gap * 5) / columns;

		// Default and night skins take resource colors and pass the hint color through NightMode;
		// other skins take the hint color from the toolboard style, and it keeps its field default
		// of 0 when no style is returned.
		if (SkinPanelState.defaultSkin) {
			textColor = this.context.getResources().getColor(R.color.yan_text_color);
			emptyTextColor = NightMode.applyToColor(this.context.getResources().getColor(R.color.empty_recent_normal));
		} else if (SkinPanelState.isNightSkin()) {
			textColor = this.context.getResources().getColor(R.color.yan_text_night_skin_color);
			emptyTextColor = NightMode.applyToColor(this.context.getResources().getColor(R.color.empty_recent_night));
		} else {//其他皮肤取皮肤中的颜色值
			ToolboardStyle ts = SkinManager.getInstance().getToolboardSkin();

			if (ts != null) {
				emptyTextColor = ts.getCoverColor();
			}
			textColor = this.context.getResources().getColor(R.color.yan_text_color);
		}
	}

	/**
	 * Landscape adds one more gap than portrait. Example: contentHeight 394, topPadding 12, gap
	 * 12, cur 2 in portrait gives 394*2/3 = 262, plus 12, plus 12*1 = 286.
	 */
	public final void computeOffset(boolean landScape, int cur) {
		int index = landScape ? cur : cur - 1;
		int baseY = contentHeight * cur / 3 + topPadding;//基础 Y 轴偏移
		offsetX = baseY + gap * index;
	}



	public final void addRow(List<HintRegion> row) {
		itemRows.add(row);
	}

	/**
	 * Splits the text into plain and emoji segments, then sums their widths.
	 */
	public final float measureWidth(String text) {
		return measureTextWidth(text, null);
	}

	public final int getRowHeight() {
		return rowHeight;
	}

	/**measureTextWidth测量出非 PNG(Emoji的宽度),并计算出PNG的宽度
	 * @param text txt
	 * @param textArr  已拆分的片段，为 null 时由 text 拆分
	 * @return 总宽度
	 */
	private int measureTextWidth(String text, List<String> textArr) {
		// The total is an int, so each text segment's float width is truncated as it is added.
		int width = 0;
		// Callers that have already split the text pass the list so it is not split twice.
		if (textArr == null)
		{//表情
			textArr=YanPageView.splitEmojiText(text);
		}
		for (String elem : textArr) {
			// Segments containing the marker are treated as emoji; substring(6) drops a
			// six-character leading marker and leaves the asset name.
			if (elem.contains("Emoji:")){
				String emojiStr = elem.substring(6);
				if (!TextUtils.isEmpty(emojiStr)){
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Only the image bounds are decoded, so measuring loads no pixel data.
					options.inJustDecodeBounds = true;

					String assetPath = "expression/emoji/"+emojiStr+".png";
					try {
						InputStream inputStream = context.getAssets().open(assetPath);
						BitmapFactory.decodeStream(inputStream, null, options);
						inputStream.close();
						// A 72-pixel-wide image with emojiScale 0.8 adds 57.
						width += (int)(options.outWidth*emojiScale);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else {
				width += textPaint.measureText(elem);
			}
		}
		return width;
	}

	/**
	 * Centers the label in rect by measuring it first, then places the text and emoji segments
	 * left to right from that start x.
	 */
	private void drawItemText(Canvas canvas, String text, RectF rect) {
		if (rect == null) {
			return;
		}
		List<String> textArr = YanPageView.splitEmojiText(text);

		int textW = measureTextWidth(text, textArr);
		float x = rect.left + (rect.width() - textW)
				/ 2;
				//drawText的y坐标，并不是text的中线对着y坐标所在直线，而是text的baseline对着y坐标所在直线
		Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
		// Centers the font's top-to-bottom extent vertically; subtracting the negative fmi.top
		// moves from the box top down to the baseline. Example: rect 0..100 with fmi.top -30 and
		// fmi.bottom 8 gives (100 - 8 - 30)/2 + 30 = 61.
		float y = (int)(rect.top + (rect.bottom - rect.top - fmi.bottom + fmi.top) / 2
				- fmi.top);


		int baseDx = 0;
		for (String elem : textArr) {
			if (elem.contains("Emoji:")){
				String emojiStr = elem.substring(6);
				if (!TextUtils.isEmpty(emojiStr)){
					String path = "expression/emoji/"+emojiStr+".png";
					try {
						InputStream inputStream = context.getAssets().open(path);
						// Unlike measureTextWidth, this decodes and scales the full bitmap on
						// every draw.
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*emojiScale), (int)(bitmap.getHeight()*emojiScale), false);
						// Emoji are centered vertically in rect on their own, independent of the
						// text baseline.
						canvas.drawBitmap(bitmap, x+baseDx, rect.top + (rect.height() - bitmap.getHeight()) / 2, textPaint);
						// baseDx grows by each drawn segment's width so the next segment starts
						// after it.
						baseDx += bitmap.getWidth();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else {
				canvas.drawText(elem, x+baseDx, y, textPaint);
				baseDx += textPaint.measureText(elem);
			}
		}


	}

	/**
	 * 查找当前坐标 {x,y} 所在的对象
	 */
	private HintRegion findItemAt(float x, float y) {
		// Returns the first item, in row order, whose bounds contain the point; once one is found,
		// the remaining rows are skipped, and null means nothing was hit.
		int size = itemRows.size();
		HintRegion selected = null;
		for (int i = 0; i < size; i++) {
			List<HintRegion> row = itemRows.get(i);
			if (row == null || row.size() == 0 || selected != null)
				continue;
			for (HintRegion item : row) {
				RectF bounds = item.getBounds();
				if (bounds != null && bounds.contains(x, y)) {
					selected = item;
					break;
				}
			}
		}
		return selected;
	}



	public final int getInnerPadding() {
		return innerPadding;
	}

	public final int getTopPadding() {
		return topPadding;
	}

	public final int getGap() {
		return gap;
	}

	public final int getItemWidth() {
		return itemWidth;
	}

	public final int getContentWidth() {
		return contentWidth;
	}

	public final int getViewWidth() {
		return viewWidth;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no rows, or while paused, only emptyHint is drawn, centered across viewWidth.
		if (itemRows.size() == 0 || paused) {
			float emptyTextX = (viewWidth - textPaint.measureText(emptyHint)) / 2;
			Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
			// Rebuilds the full content height as rowHeight*3 + gap*2 + 3.5*topPadding;
			// subtracting fmi.bottom and fmi.top and then halving centers the text box on half
			// that height.
			float emptyTextY = (int)((rowHeight * 3 + gap * 2 + 3.5 * topPadding - fmi.bottom - fmi
					.top) / 2);
			textPaint.setStyle(Paint.Style.FILL);//前景样式
			textPaint.setColor(emptyTextColor);
			canvas.drawText(emptyHint, emptyTextX, emptyTextY, textPaint);
			return;
		}

		// Read once per frame: 0 draws nine-patch backgrounds, and any other value draws filled
		// rounded boxes with outlines.
		int mode=listener.getMode();
		// Re-read so the stroke width and badge size follow the current skin scale.
		scale= Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
		int len = itemRows.size();
		for (int index = 0; index < len; index++) {
			List<HintRegion> row = itemRows.get(index);
			// A null or empty row ends the whole draw, so rows after it are not painted.
			if (row == null || row.size() == 0)
				return;
			for (HintRegion item : row) {
				RectF rect = item.getBounds();
				if (mode == 0) {
					Bitmap bg;
					// The item pressed on ACTION_DOWN gets the pressed bitmap; night skins use the
					// night variants.
					if (pressedItem != null && item.equals(pressedItem)) {
						if (SkinPanelState.isNightSkin()) {
							bg = nightPressedBg;
						} else {
							bg = pressedBg;
						}
					} else if (SkinPanelState.isNightSkin()) {
						bg = nightBg;
					} else {
						bg = normalBg;
					}
					if (bg != null && !bg.isRecycled()) {
						// The nine-patch stretches the bitmap to the item bounds using the chunk
						// stored in the resource.
						NinePatch patch = new NinePatch(bg, bg.getNinePatchChunk(), null);
						Paint paint = new Paint();
						paint.setColorFilter(NightMode.getColorFilter());
						patch.setPaint(paint);
						patch.draw(canvas, rect);
					}
				} else {
					RectF paddingRect=item.getBounds();
					float paddingWidth=1.0f*scale;
					RectF backRectF;
					RectF selectedRectF;
					// Recommended items get their own fill, a blue corner badge with an icon and a
					// solid blue outline; other items get a translucent blue outline.
					if (listener.isRecommended(item.getLabel())) {//绘制 recommend
						if (SkinPanelState.isNightSkin()){
							shapePaint.setColor(0xff1c1f26);
							shapePaint.setStyle(Paint.Style.FILL);
							canvas.drawRoundRect(paddingRect, 4f,4f, shapePaint);
						}else {
							shapePaint.setColor(0xb2ffffff);
							shapePaint.setStyle(Paint.Style.FILL);
							canvas.drawRoundRect(paddingRect, 4f,4f, shapePaint);
						}

						Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_exp_commend_tips_selected);
						int bitmapWidth=bitmap.getWidth();
						int bitmapHeight=bitmap.getHeight();
						// A triangle in the bottom-right corner with legs of 36*scale, with a
						// small arc at the corner itself.
						Path path = new Path();
						RectF arcRectF=new RectF(paddingRect.right-6,paddingRect.bottom-6, paddingRect.right, paddingRect.bottom);
						path.addArc(arcRectF,0,90);
						path.lineTo(paddingRect.right-3*scale,paddingRect.bottom);
						path.lineTo(paddingRect.right-36*scale,paddingRect.bottom);
						path.lineTo(paddingRect.right,paddingRect.bottom-36*scale);
						path.lineTo(paddingRect.right,paddingRect.bottom-3*scale);
						path.close();

						shapePaint.setColor(0xff4f9dfd);
						shapePaint.setStyle(Paint.Style.FILL);
						canvas.drawPath(path, shapePaint);
						canvas.drawBitmap(bitmap,paddingRect.right-bitmapWidth,paddingRect.bottom-bitmapHeight,shapePaint);

						shapePaint.setColor(0xff4f9dfd);
						shapePaint.setStyle(Paint.Style.STROKE);
						shapePaint.setStrokeWidth(paddingWidth);
						// Grows the rect by half the stroke width so the stroke lies outside the
						// fill instead of covering its edge.
						backRectF=new RectF(paddingRect.left-0.5f*paddingWidth,paddingRect.top-0.5f*paddingWidth,
								paddingRect.right+0.5f*paddingWidth,paddingRect.bottom+0.5f*paddingWidth);
						canvas.drawRoundRect(backRectF, 4f,4f, shapePaint);
					}else {
						if (SkinPanelState.isNightSkin()){
							shapePaint.setColor(0xff323742);
							shapePaint.setStyle(Paint.Style.FILL);
							canvas.drawRoundRect(paddingRect, 4f,4f, shapePaint);
						}else {
							shapePaint.setColor(0xb2f9fcfd);
							shapePaint.setStyle(Paint.Style.FILL);
							canvas.drawRoundRect(paddingRect, 4f,4f, shapePaint);
						}

						shapePaint.setColor(0x4c4f9dfd);
						shapePaint.setStyle(Paint.Style.STROKE);
						shapePaint.setStrokeWidth(paddingWidth);
						selectedRectF=new RectF(paddingRect.left-0.5f*paddingWidth,paddingRect.top-0.5f*paddingWidth,
								paddingRect.right+0.5f*paddingWidth,paddingRect.bottom+paddingWidth*0.5f);
						canvas.drawRoundRect(selectedRectF, 4f,4f, shapePaint);
					}
				}
				// textPaint is also used for emptyHint with a different color, so its style and
				// color are set again before each label.
				textPaint.setStyle(Paint.Style.FILL);
				textPaint.setColor(textColor);
				drawItemText(canvas, item.getLabel(), rect);
			}
		}
	}

	/**
	 * 移动距离超过该值时取消长按
	 */
	private static final int SCROLL_SLOP = 30;

	/**
	 * A copy of the last ACTION_DOWN, used to measure how far the finger has moved; it is cleared
	 * on ACTION_UP.
	 */
	private MotionEvent downEvent = null;
	/**
	 * Set when the long press fires so the following ACTION_UP is not also taken as a tap; that
	 * ACTION_UP resets it.
	 */
	private boolean longPressTriggered = false;
	/**
	 * Posted on ACTION_DOWN in mode 0 after the system long-press timeout; it reports the pressed
	 * item through onItemClick and clears it, so the up event commits nothing.
	 */
	private Runnable longPressRunnable = new Runnable() {

		@Override
		public void run() {
			if (itemRows.size() > 0) {
				longPressTriggered = true;
				if (pressedItem != null) {
					listener.onItemClick(ExpressionPanelView.this, pressedItem.getLabel());
				}
				pressedItem = null;
			}
		}
	};



	@SuppressLint({"ClickableViewAccessibility","Recycle"})
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Stays true for down, cancel and move; returning true on ACTION_DOWN keeps the rest of
		// the gesture coming to this view.
		boolean handled = true;
		int mode=listener.getMode();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// obtain makes a copy because the framework reuses the event object it passes in.
			downEvent=MotionEvent.obtain(event);
			pressedItem = findItemAt(event.getX(), event.getY());

			// A long press is only scheduled in mode 0; in other modes a tap goes to onItemDelete.
			if (!longPressTriggered&&mode==0) {
					postDelayed(longPressRunnable,
							ViewConfiguration.getLongPressTimeout());
			}
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (!longPressTriggered) {
				removeCallbacks(longPressRunnable);
			}
			pressedItem = null;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!longPressTriggered) {
				boolean moved = false;
				if(downEvent != null) {
					int fingerX1 = (int) downEvent.getX();
					int fingerY1 = (int) downEvent.getY();
					int fingerX2 = (int) event.getX();
					int fingerY2 = (int) event.getY();
					// Comparing the squared distance with SCROLL_SLOP squared avoids a square
					// root: moving 20 px in x and 25 px in y gives 1025 > 900, which cancels the
					// long press, while pressedItem stays set.
					int squareRootPitch =(fingerX1-fingerX2)*(fingerX1-fingerX2)+(fingerY1 - fingerY2)*(fingerY1 - fingerY2);
					if(squareRootPitch > SCROLL_SLOP*SCROLL_SLOP) {
						moved = true;
					}
				}else {
					// Without a recorded down event, any move cancels the long press.
					moved = true;
				}
				if (moved) {
					removeCallbacks(longPressRunnable);
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!longPressTriggered) {
				removeCallbacks(longPressRunnable);
				if (mode == 0) {
					if (pressedItem != null) {
						// Commits only when the finger lifts over the same item it went down on.
						HintRegion pi = findItemAt(event.getX(), event.getY());
						if (pressedItem.equals(pi)) {
							String label = pressedItem.getLabel();
							// Commits the label, records it among recent items, logs pingback
							// events chosen by the host editor's package and counts a category
							// click.
							skinProvider.getExpressionManager().commitText(label);
							YanRecentsManager.getInstance(context).push(label);
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b62");
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b132");
							EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
							// A null EditorInfo becomes an empty package name, which falls through
							// to the last branch.
							String packageName = editorInfo == null ? "" : editorInfo.packageName;
							if ("com.tencent.mm".equals(packageName)) {
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b133");
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b135");
							} else if (ExpressionInputController.isQqPackage(packageName)) {
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b136");
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b138");
							} else {
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b139");
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b141");
							}
							CategoryStats.getInstance().recordCategoryClick();
						}
					}
					pressedItem = null;
				}else {
					// Outside mode 0, a tap reports pressedItem wherever the finger lifts.
					if (pressedItem != null) {
						listener.onItemDelete(pressedItem.getLabel());
					}
					pressedItem = null;
				}
				invalidate();
			}else {
				// After a long press, this up event only re-arms long-press detection for the next
				// touch.
				longPressTriggered = false;
			}
			downEvent=null;
			handled = false;
		} else {
			handled = false;
		}
		return handled;
	}

}
