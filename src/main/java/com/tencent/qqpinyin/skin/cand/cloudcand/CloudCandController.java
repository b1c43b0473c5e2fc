/*
 * Shows the first cloud candidate in a strip and commits it to the editor when it is tapped.
 * setItems turns the supplied words into items, and layoutItems measures them with the paint that
 * applyStyle set up. The item bounds feed both hit testing in handleEvent and drawing in
 * drawItems, and the strip bounds go to the layout listener. Because every layout pass calls that
 * listener, setLayoutListener must be called before setItems or setExpanded. A tap on an emoji
 * candidate takes the emoji route only if the latest drawItems call actually drew it, so the
 * outcome of a tap depends on what was last painted.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.expression.EmojiCache;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.report.sogou.DaBaiGouLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.ctrl.QSAbstractCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.task.CloudCandController.PinyinStruct;
import com.tencent.qqpinyin.toolboard.SkinPanelState;

import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class CloudCandController extends QSAbstractCtrl {
	private List<CandidateItem> items = null;
	private FloatRect layoutBounds = null;
	/**
	 * Set by setExpanded. When true, a tap sends an extra control message and always commits plain
	 * text rather than an emoji.
	 */
	private boolean expanded = false;
	private IconStyle style = null;
	private Paint paint = null;
	/**
	 * Alpha of the style colour, captured in applyStyle. Pressed items are drawn at half of this
	 * value.
	 */
	private int baseAlpha = -1;
	private CandExpPanel.OnStyleChangeListener layoutListener = null;
	private IQSCanvas drawCanvas;
	private static float defaultPadding = 20.0F;
	private float padding = defaultPadding;
	private static float defaultItemHeight = 66.0F;
	private float itemHeight = defaultItemHeight;
	/**
	 * Records whether the latest drawItems call drew the first item as an emoji. handleEvent reads
	 * it to choose the emoji commit path.
	 */
	private boolean emojiShown;

	public CloudCandController(SkinHost host) {
		this.skin = host;
		this.drawCanvas = host.getCanvas();
		this.items = new ArrayList<>();
		this.paint = new Paint();
		this.padding = defaultPadding;
		this.itemHeight = defaultItemHeight;
	}

	public final void setLayoutListener(
			CandExpPanel.OnStyleChangeListener layoutListener) {
		this.layoutListener = layoutListener;
	}

	@Override
	public final int handleEvent(int type, int event, int scrollX, Object params) {
		if ((params instanceof IntPoint)) {
			IntPoint point = (IntPoint) params;
			int numItems = this.items.size();
			CandidateItem targetItem = null;
			for (int itemIndex = 0; itemIndex < numItems; itemIndex++) {
				CandidateItem item = this.items.get(itemIndex);
				if ((item != null)
						&& (item.bounds.containsPoint(point.x + scrollX,
								point.y)))
					targetItem = item;
			}
			fadeOutAll();
			if (targetItem != null)
				if (event == 1) {
					this.skin.getSkinManager().playFeedback(true, null,
							5);
					targetItem.fadeState = 1;
				} else if ((event == 3) && (targetItem.content != null)) {
					// Only the plain-text branch that does not use a pending raw commit can set
					// this. It is true when handleSpecialCode does not recognise the yinjie code.
					boolean isToast = false;
					if (expanded)
						this.skin.getEventHandler().handleCtrlMessage(1013, 225, 100);
					String toastContent = targetItem.content;
					String content = EmojiCache.getCodeByKey(toastContent);
					// An emoji is committed only if the text maps to an emoji code, the strip is
					// not expanded, and the last draw showed the emoji.
					if ((TextUtils.isEmpty(content)) || (expanded)
							|| (!emojiShown)) {
						// A pending raw commit inserts the text unchanged and clears the flag, so
						// only the next tap is affected.
						if (this.skin.getCloudCandidates().isPendingRawCommit()) {
							this.skin.getRenderContext()
									.commitText(toastContent);
							this.skin.getCloudCandidates().setPendingRawCommit(false);
						} else {
							// yinjie is parsed as an int here; a non-numeric one sets no position.
							try {
								IMAdaptSogou.getInstance().setCloudCanPos(
										Integer.parseInt(targetItem.yinjie));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							isToast = handleSpecialCode(targetItem.yinjie);
							// The text that is committed, counted and logged below may differ from
							// the item's content, because it comes back from pickCloudSuggestion.
							toastContent = IMAdaptSogou.getInstance()
									.pickCloudSuggestion(toastContent);
							this.skin.getRenderContext()
									.commitText(toastContent);
						}
					} else {
						this.skin.getExpressionManager().commitSearchResult(content);
						PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b299");
						EmojiManager.logEmojiShowing(false);
					}
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b201");
					if (isToast) {
						if (!this.skin.getCloudCandidates().isActive()) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b208");
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b207");
						} else {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b204");
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b203");
						}
					}
					// Counts the characters of the committed text. On the emoji path this is the
					// length of the key, not of the emoji code.
					WordStatistics.getInstance().addTodayCount(
							Integer.valueOf(toastContent.length()));
					DaBaiGouLogger.getInstance().setCloudCategory(0);
					DaBaiGouLogger.getInstance().recordCloudCandLog(toastContent);
					// Runs after every tap commit on any path: it clears the composing text, sends
					// message 5034 and refreshes the view.
					this.skin.getViewManager().clearComposing();
					this.skin.getEventHandler().handleCtrlMessage(5034, 5034, 0);
					this.skin.getViewManager().refreshView();
				}
		}
		return 0;
	}

	/**
	 * Maps the candidate's numeric yinjie code to pingback logging. Codes -5, -4 and -3 are logged
	 * and return false. Any other number, or text that does not parse, returns true, which lets
	 * handleEvent log the toast events.
	 */
	private static boolean handleSpecialCode(String code) {
		int value;
		try {
			value = Integer.valueOf(code);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return true;
		}
		switch (value) {
		case -5:
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b413");
			return false;
		case -4:
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b412");
			EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
			// A missing EditorInfo gives an empty package name, which falls through to the last
			// branch.
			String packageString = editorInfo == null ? ""
					: editorInfo.packageName;
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b132");
			if ("com.tencent.mm".equals(packageString)) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b133");
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b135");
			} else if (ExpressionInputController.isQqPackage(packageString)) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b136");
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b138");
			} else {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b139");
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b141");
			}
			return false;
		case -3:
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b414");
			return false;
		default:
			return true;
		}
	}

	/**
	 * Paints onto the given canvas through drawCanvas, which is reattached whenever the canvas
	 * changes. Only items.get(0) is painted. It returns early once an emoji bitmap is drawn.
	 */
	public final void drawItems(Canvas canvas) {
		if (!this.items.isEmpty()) {
			if (this.drawCanvas != null) {
				if (this.drawCanvas.getCanvas() != canvas) {
					this.drawCanvas.attachCanvas(canvas);
				}
			} else {
				this.drawCanvas = new QSCanvas(canvas);
			}

			int allItemSize = this.items.size();

			// only the first candidate is drawn
			if (allItemSize > 1) {
				allItemSize = 1;
			}

			FloatRect drawRect = new FloatRect();
			// Reset on every draw, so the emoji tap path depends on this call having just run.
			this.emojiShown = false;
			paint.setColorFilter(NightMode.getColorFilter());

			for (int itemIndex = 0; itemIndex < allItemSize; itemIndex++) {

				CandidateItem cloudCandidate = this.items.get(itemIndex);

				String content = cloudCandidate.content;
				FloatRect itemRect = cloudCandidate.bounds;
				drawRect.x = itemRect.x;
				drawRect.y = itemRect.y;
				drawRect.width = itemRect.width;
				drawRect.height = itemRect.height;

				// set alpha
				if (cloudCandidate.fadeState == 2) {
					this.paint.setAlpha(this.baseAlpha);
				} else {
					this.paint.setAlpha((int) (this.baseAlpha * 0.5D));
				}

				Paint.FontMetrics fmPaint = this.paint.getFontMetrics();

				if (itemIndex == 0) {
					// try to find emoji
					if ((TextUtils.isEmpty(cloudCandidate.yinjie))
							&& (this.emojiShown = EmojiCache
									.isMultiFrameByKey(content))) {
						Bitmap emoji = EmojiCache.getBitmapByCode(EmojiCache
								.getCodeByKey(content));
						if (emoji != null) {
							// The emoji is scaled to 85% and centred inside the item's width and
							// height. The offsets ignore drawRect.x, which layoutItems sets to 0
							// for the first item.
							float emojiWidth = emoji.getWidth() * 0.85F;
							float emojiHeight = emoji.getHeight() * 0.85F;
							float x = (drawRect.width - emojiWidth) / 2.0F;
							float y = (drawRect.height - emojiHeight) / 2.0F;
							this.drawCanvas.drawBitmapRectFlipped(x, y,
									emojiWidth, emojiHeight, emoji);
							// The bitmap is recycled right after drawing, so each draw fetches a
							// new one from EmojiCache.
							emoji.recycle();
						}
						return;
					}
					// With centre alignment and a first-item width of textWidth plus padding, the
					// anchor x + (width - padding) / 2 equals x + textWidth / 2. For text 100 wide
					// and padding 20, the text spans 0 to 100 and the 20 px gap sits on the right.
					// Subtracting (bottom + top) / 2 centres the glyph box vertically.
					canvas.drawText(
							content,
							drawRect.x
									+ (drawRect.width - this.padding)
									/ 2.0F,
							drawRect.y
									+ drawRect.height
									/ 2.0F
									- (fmPaint.bottom + fmPaint.top) / 2.0F,
							this.paint);
				} else {
					canvas.drawText(content,
							drawRect.x + drawRect.width / 2.0F,
							drawRect.y + drawRect.height / 2.0F
									- (fmPaint.bottom + fmPaint.top) / 2.0F,
							this.paint);
				}
			}
		}
	}

	/**
	 * Rebuilds every item from the list, using the list index as the id and a key-mapper value as
	 * the textId, then lays them out again. An empty list leaves no items.
	 */
	public final void setItems(List<PinyinStruct> list) {
		this.items.clear();
		for (int i = 0; i < list.size(); i++) {
			CandidateItem item = new CandidateItem();
			String str = list.get(i).getWord();
			int j = this.skin.getCtrlManager().getKeyMapper()
					.getIntValue(str, 80000);
			item.content = str;
			item.textId = j;
			item.id = i;
			item.yinjie = list.get(i).getYinJie();
			this.items.add(item);
		}
		layoutItems();
	}

	public final void applyStyle(IconStyle style) {
		if (style != null) {
			this.style = style;
			this.baseAlpha = -1;
			this.paint.setAntiAlias(true);
			// When a default skin is found, the text size is also scaled by the smaller of the two
			// screen scale factors. In both cases it is multiplied by the candidate font scale.
			if (SkinPanelState.defaultSkinFound)
				this.paint
						.setTextSize(style.getTextSize()
								* Math.min(ImeSkinController.scaleWidth,
										ImeSkinController.scaleHeight)
								* SettingsManager.getInstance()
										.getCandidateFontScale());
			else
				this.paint.setTextSize(style.getTextSize()
						* SettingsManager.getInstance()
								.getCandidateFontScale());
			this.paint.setColor(style.getIconSize());
			// baseAlpha was just reset to -1, so this check always passes here and takes the alpha
			// from the colour set on the line above.
			if (this.baseAlpha == -1)
				this.baseAlpha = this.paint.getAlpha();
			this.paint.setTypeface(style.getIconTypeface());
			this.paint.setTextAlign(Paint.Align.CENTER);
		}
	}

	public final void fadeOutAll() {
		for (CandidateItem item : this.items) {
			item.fadeState = 2;
		}
	}

	/**
	 * Lays items out left to right from x = 0. Each item's width is its measured text width, or
	 * its emoji span width, plus padding: one padding for the first item and two for the rest.
	 * With padding 20, text widths 100 and 80 give rects [0, 120] and [120, 240]. If no style has
	 * been applied, the bounds stay null and null is passed to the listener.
	 */
	private void layoutItems() {
		this.layoutBounds = null;
		if (this.style != null) {
			int numItems = this.items.size();
			SettingsManager.getInstance().getCandidateFontScale();
			float totalWidth = 0.0F;
			for (int itemIndex = 0; itemIndex < numItems; itemIndex++) {

				CandidateItem item = this.items.get(itemIndex);
				String content = item.content;

				float itemWidth = this.paint.measureText(content);
				if ((TextUtils.isEmpty(item.yinjie))
						&& (EmojiCache.isMultiFrameByKey(item.content))) {
					itemWidth = EmojiCache.getSpanWidthByKey(item.content);
				}

				FloatRect rect = null;
				if (itemIndex == 0) {
					rect = new FloatRect(totalWidth, 0.0F, itemWidth
							+ this.padding, this.itemHeight);
				} else {
					rect = new FloatRect(totalWidth, 0.0F, itemWidth
							+ 2.0F * this.padding, this.itemHeight);
				}
				item.bounds = rect;
				totalWidth += rect.width;
			}

			// only the first candidate counts towards the layout width
			int allItemSize = this.items.size();
			if (allItemSize > 1) {
				allItemSize = 1;
			}
			float boundsWidth = 0;
			if (allItemSize == 1) {
				FloatRect itemRect = this.items.get(0).bounds;
				if (itemRect != null) {
					boundsWidth = itemRect.width;
				}
			} else {
				for (int i = 0; i < allItemSize; i++) {
					FloatRect itemRect = this.items.get(i).bounds;
					if (itemRect != null) {
						boundsWidth += itemRect.width;
					}
				}
			}
			this.layoutBounds = new FloatRect(0.0F, 0.0F, boundsWidth,
					this.itemHeight);
		}
		this.layoutListener.setCandidateBounds(this.layoutBounds);
	}

	@Override
	public final void setPosition(float scaleX, float scaleY) {
		// Example: scaleX 1.5 gives a padding of 30. This does not lay the items out again, so the
		// new values apply from the next setItems or setExpanded call.
		this.padding = (defaultPadding * scaleX);
		this.itemHeight = (defaultItemHeight * scaleY);
	}

	public final void setExpanded(boolean visible) {
		this.expanded = visible;
		layoutItems();
	}

	@Override
	public final void reset() {
		// Clears the items without a new layout pass, so the listener keeps the old bounds.
		this.items.clear();
	}

	private final class CandidateItem {
		private int id;
		private FloatRect bounds = null;
		private int textId = -1;
		private String content = null;
		private String yinjie = null;
		/**
		 * Becomes 1 while pressed and returns to 2 through fadeOutAll.
		 */
		private int fadeState = 2;

		private CandidateItem() {
		}

		@Override
		public final String toString() {
			return "CtrlInfo [id=" + this.id + ", textId=" + this.textId
					+ ", content=" + this.content + ", yinjie=" + this.yinjie
					+ "]";
		}
	}
}
