/*
 * Builds and drives the cloud candidate strip. init creates the control, the candidate scroll
 * view, the tip view and the row holding them, wrapped in a right-aligned container that getLayout
 * returns. refreshStyle rebuilds the style from the active skin and hands it to all three views,
 * and state, scale and extension are fanned out the same way so the views stay in step. The class
 * also keeps a word list and a current word for membership checks, and turns composing input plus
 * a committed prefix into the remaining pinyin. init must run first, because the other view
 * methods use the views without null checks.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.skin.ctrl.TouchRegionCtrl;
import com.tencent.qqpinyin.skin.data.api.SkinHeader;
import com.tencent.qqpinyin.skin.loader.StyleResolver;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.TextStyle;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.toolboard.BoardSwitches;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudCandManager {

	public interface CloudRectListener {
		public void setCloudRect(FloatRect rect);
	}

	/**
	 * Implemented by the scroll view. The tip view reports its recomputed rectangle through it, or
	 * null when the tip view has no style.
	 */
	public interface TipRectListener {
		public void setTipRect(FloatRect rect);
	}

	// 候选区域面板
	private RelativeLayout container;

	private CloudCandLayout layout = null;
	private CloudCandView scrollView = null;
	private CloudTipView tipView = null;
	private SkinComponents host = null;
	private CloudCandStyle style = null;
	private Context context = null;
	private CloudCandCtrl ctrl = null;
	private boolean extended = false;
	private CloudTipView.STATE state = CloudTipView.STATE.NONE;
	private int iconColor = -1;

	public CloudCandManager() {
		style = new CloudCandStyle();
	}

	/**
	 * Dismissing only collapses the extended strip; visibility and state are left unchanged.
	 */
	public void dismiss() {
		setExtended(false);
	}

	/**
	 * Tip height and width in pixels at scale 1; setScreenScale rescales them.
	 */
	private int tipHeight = 68;
	private int tipWidth = 164;
	private float scale = 1.0f;

	private boolean keepVisible = false;
	private boolean compact = false;
	private boolean hasMore = false;

	public boolean isKeepVisible() {
		return keepVisible;
	}

	public void setKeepVisible(boolean visible) {
		keepVisible = visible;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public boolean isCompact() {
		return compact;
	}

	private boolean suspended = false;

	public void setSuspended(boolean sus) {
		suspended = sus;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void showLayout() {
		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
		}
	}

	Matcher alnumMatcher;
	Matcher hanziMatcher;

	/**
	 * The pattern is compiled once and the cached matcher is reset for each later text, so a
	 * returned matcher is only valid until the next call.
	 */
	private Matcher matchAlnum(String text) {
		if (alnumMatcher == null) {
			alnumMatcher = Pattern.compile("[0-9a-zA-Z]").matcher(text);
		} else {
			alnumMatcher.reset(text);
		}
		return alnumMatcher;
	}

	private Matcher matchHanzi(String text) {
		if (hanziMatcher == null) {
			// Matches a run of CJK ideographs plus at most one trailing apostrophe, so removing
			// the matches also drops the separator after each Hanzi run.
			hanziMatcher = Pattern.compile("[\\u4e00-\\u9fa5]+'?").matcher(text);
		} else {
			hanziMatcher.reset(text);
		}
		return hanziMatcher;
	}

	/**
	 * Returns null in two cases: the input holds anything besides ASCII letters, digits and
	 * apostrophes (1 counts as an apostrophe), or the prefix substitution fails. Otherwise it
	 * returns the input in lowercase; if a prefix is set, the leading part is first replaced by
	 * the prefix and the Hanzi runs are removed. When a prefix is set, partialText is also updated
	 * to the composing text up to the cursor.
	 */
	public String normalizeInput(String input) {
		input = input.replace('1', '\'');
		String cand = matchAlnum(input.replace("'", "")).replaceAll("");
		if (0 < cand.length()) {
			return null;
		} else {
			if (null != prefix) {
				int len = prefixText.replace("'", "").length();
				int k = 0;
				int it;
				// Walks back from the end, counting non-apostrophe characters until it reaches the
				// letter count of prefixText. For "ni1hao" with prefixText "hao", the input
				// becomes "ni'hao", the walk counts o, a and h and stops at index 3, and "ni'" is
				// replaced by the prefix. If the prefix is Hanzi with one trailing apostrophe,
				// removing the Hanzi runs leaves "hao".
				for (it = input.length() - 1; 0 <= it && len != k; --it) {
					if ('\'' == input.charAt(it)) {
						continue;
					}
					++k;
				}
				++it;
				// This is reached only when the walk ran out and landed on an apostrophe at index
				// 0; that apostrophe is then skipped.
				if (it < input.length() && '\'' == input.charAt(it)) {
					++it;
				}
				String sub = input.substring(0, it);
				String replace = prefix;
				// When prefixText has no letters, the whole input is replaced and the prefix's
				// last character is dropped.
				if (input.length() == it) {
					replace = prefix.substring(0, prefix.length() - 1);
				}
				try {
					// replaceFirst treats sub as a regular expression, so a pattern that fails to
					// compile ends in the catch and returns null.
					cand = input.replaceFirst(sub, replace);
				} catch (Exception e) {
					return null;
				}
				input = matchHanzi(cand).replaceAll("");
				int cursorPos = IMAdaptSogou.getInstance().getComposer().getCursorPosition();
				if (0 < cursorPos) {
					partialText = IMAdaptSogou.getInstance().getComposer().getComposing().subSequence(0, cursorPos)
							.toString();
				} else {
					partialText = null;
				}
			} else {
				partialText = null;
			}
			return input.toLowerCase();
		}
	}

	public void init(SkinComponents host) {
		if (host == null) {
			return;
		}
		this.host = host;
		context = host.getContext();

		// Wiring order matters: the listeners are set before refreshStyle, because setting the tip
		// view's style reports its rectangle to the scroll view at once.
		ctrl = new CloudCandCtrl(host);
		scrollView = new CloudCandView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setQSCloudCtrl(ctrl);
		ctrl.setRectListener(scrollView);

		tipView = new CloudTipView(context, host);
		tipView.setTipRectChangeListener(scrollView);

		layout = new CloudCandLayout(context, host);
		layout.addView(tipView);
		layout.addView(scrollView);

		layout.setScrollView(scrollView);
		layout.setTipView(tipView);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The row sits against the container's right edge; -1 is the RelativeLayout value for
		// TRUE.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

		container = new RelativeLayout(context);
		container.addView(layout, layoutParams);

		refreshStyle();
	}

	public void setLayoutHidden(final boolean hidden) {
		if (hidden) {
			layout.setVisibility(View.INVISIBLE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requires init. All three views receive the same style object, so each sees any later change
	 * to it.
	 */
	public void refreshStyle() {
		initStyle(host);
		scrollView.setCloudCandStyle(style);
		tipView.setCloudCandStyle(style);
		layout.setCloudCandStyle(style);
	}

	public void setWidth(int width) {
		scrollView.setDefaultScreenWidth(width);
	}

	/**
	 * In fold layout the x factor takes the height ratio and the y factor the width ratio. Tip
	 * height follows y and tip width follows the smaller factor; with x 0.5 and y 0.75, the height
	 * is 51 and the width 82.
	 */
	public void setScreenScale(float scaleX, float scaleY) {
		// 折叠布局下按屏幕比例修正缩放
		if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
			scaleX *= ScreenScaler.getHeightRatio();
			scaleY *= ScreenScaler.getWidthRatio();
		}
		scale = scaleY;
		tipHeight = (int) (68 * scaleY);
		if (scaleX > scaleY) {
			tipWidth = (int) (164 * scaleY);
		} else {
			tipWidth = (int) (164 * scaleX);
		}
		scrollView.setScale(scaleX, scaleY);
		tipView.applyScale(scaleX, scaleY);
		layout.setScale(scaleX, scaleY);
	}

	/**
	 * Each view keeps its own copy of the state. The manager stores the raw value, while the tip
	 * view and the layout fold EXP and ALTERNATIVE into DOWNED.
	 */
	public void setState(CloudTipView.STATE state) {
		tipView.setState(state);
		layout.setState(state);
		scrollView.setState(state);
		this.state = state;
	}

	public CloudTipView.STATE getState() {
		return state;
	}

	/**
	 * The style is refreshed first, so the scroll view already holds the current skin's style when
	 * it receives the candidates.
	 */
	public void setCandidates(List<CloudCandTask.PinyinItem> cands, boolean hasMore) {
		this.hasMore = hasMore;
		refreshStyle();
		scrollView.setCloudCand(cands);
	}

	/**
	 * True only when the current word is non-empty and equals the first entry of the word list.
	 */
	public boolean isCurrentFirst() {
		boolean res = false;
		if (words != null && 0 < words.size() && currentWord != null && !TextUtils.isEmpty(currentWord)) {
			res = currentWord.equals(words.get(0));
		}
		return res;
	}

	private String currentWord;

	public void setCurrentWord(String currentWord) {
		this.currentWord = currentWord;
	}

	private List<String> words = null;

	private boolean reported = false;

	public boolean isReported() {
		return reported;
	}

	/**
	 * A successful result logs one of two pingback events, depending on compact mode; a failure
	 * logs nothing.
	 */
	public void setWords(List<String> words, boolean succeeded) {
		this.words = words;
		this.reported = succeeded;
		if (reported) {
			if (isCompact()) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b202");
			} else {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b206");
			}
		}
	}

	/**
	 * A linear scan using equals; returns false when either the list or the current word is null.
	 */
	public boolean containsCurrentWord() {
		boolean res = false;
		if (null != words && null != currentWord) {
			for (int it = 0; it < words.size(); ++it) {
				if (words.get(it).equals(currentWord)) {
					return true;
				}
			}
		}
		return res;
	}

	private String prefix;

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	private String prefixText;

	public void setPrefixText(String text) {
		prefixText = text;
	}

	public String getPartialText() {
		return partialText;
	}

	private String partialText;

	public void setExtended(boolean extended) {
		scrollView.setExtend(extended);
		this.extended = extended;
	}

	public boolean isExtended() {
		return extended;
	}

	public void refreshCtrl() {
		if (ctrl != null) {
			ctrl.reset();
		}
	}

	/**
	 * Chooses one style source, in this order: an explicit icon style header, then fixed
	 * default-skin values, then the skin item stored by setIconColor if one was given. A
	 * non-default user font then overrides the text typeface whichever source was used.
	 */
	private void initStyle(SkinComponents host) {
		if (iconStyle != null) {
			applyIconStyle();
		} else {
			if (BoardSwitches.defaultSkinActive) {
				// 默认字体皮肤不读皮肤文件
				style.setFillColor(0xFFFFFFFF);
				style.setStrokeColor(0xFFBFC5D1);
				style.setRadius(SkinColorUtils.dpToPx(5));
				style.setIconColor(0xFF3C4048);
				style.setFontSize(42);
				Typeface iconTypeface = host.getComponentRegistry().getFontManager().loadTypeface("QSIcon");
				style.setIconTypeface(iconTypeface);
			} else {
				// -1 means no item index was supplied.
				if (iconColor != -1) {
					applyIconItem(iconColor);
				}
			}
		}
		if (!FontManager.defaultFontName.equals(FontManager.getInstance().getCurrentFontItem())) {
			style.setTextTypeface(FontManager.getInstance().getTypeface());
		}
	}

	public CloudCandCtrl getCtrl() {
		// Returns the control attached to the scroll view, or null before init.
		if (scrollView == null) {
			return null;
		}
		return scrollView.getQSCloudCtrl();
	}

	/**
	 * Only a touch region control at that index is used; anything else leaves the style unchanged.
	 * The text style of the control's layer supplies the text font, and the bundled icon font is
	 * loaded from assets. The control's index, layer id and image id become the icon color and the
	 * top and bottom layers.
	 */
	private void applyIconItem(int index) {
		LayoutItem item = host.getComponentRegistry().getElementRegistry().get(index);
		if (item == null || !(item instanceof TouchRegionCtrl)) {
			return;
		}
		TouchRegionCtrl ctrl = (TouchRegionCtrl) item;
		TextStyle aStyle = host.getComponentRegistry().getFontManager().getStyle(ctrl.getLayer());
		style.setFontSize(42);
		if (aStyle != null) {
			Typeface typeface = host.getComponentRegistry().getFontManager().loadTypeface(aStyle.getFontName());
			style.setTextTypeface(typeface);
		}
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QSIcon.ttf");
		style.setIconTypeface(typeface);
		applyItemStyle(ctrl);
	}

	private SkinHeader iconStyle;

	public void setIconStyle(SkinHeader style) {
		this.iconStyle = style;
	}

	/**
	 * Maps header fields onto the style: the title names the text font, the index gives the icon
	 * color, and the key info is registered as a shape whose id becomes the top layer. The bottom
	 * layer is not touched.
	 */
	private void applyIconStyle() {
		style.setFontSize(42);
		style.setTextTypeface(host.getComponentRegistry().getFontManager().loadTypeface(iconStyle.getTitle()));
		style.setIconTypeface(host.getComponentRegistry().getFontManager().loadTypeface("QSIcon"));
		style.setIconColor(iconStyle.getIndex());
		StyleResolver resolver = new StyleResolver(host);
		int info = resolver.registerShape(iconStyle.getKeyInfo());
		style.setTopLayerId(info);
	}

	private void applyItemStyle(TouchRegionCtrl ctrl) {
		int color = ctrl.getIndex();
		style.setIconColor(color);
		int topLayer = ctrl.getLayerId();
		style.setTopLayerId(topLayer);
		int bottomLayer = ctrl.getImageId();
		style.setBottomLayerId(bottomLayer);
	}

	/**
	 * Before returning, asks both children to relayout and the container to redraw; returns null
	 * before init.
	 */
	public RelativeLayout getLayout() {
		if (container != null) {
			scrollView.requestLayout();
			tipView.requestLayout();
			container.invalidate();
		}
		return container;
	}

	/**
	 * Returns the scaled tip height, not the container's measured height.
	 */
	public int getHeight() {
		return tipHeight;
	}

	public void setIconColor(int color) {
		iconColor = color;
	}
}
