/*
 * Drives the cloud-candidate strip and the picture-expression row shown above the keyboard.
 * bindSkin builds the views: a root RelativeLayout holding the panel, which in turn holds the tip
 * view and the scrolling candidate list. The style, scale and tip-state methods use those views
 * directly, so bindSkin must run first, and each of them pushes its value into all three views
 * together. For expressions, buildExpressionList picks one picture for currentKey from the history
 * and recent lists. A left swipe expands the row through PaddingUpdateListener and
 * SlideEndListener, and onExpressionClick shares the picture and records it in the history.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ThirdExpManager;
import com.tencent.qqpinyin.expression.db.ThirdFavoriteManager;
import com.tencent.qqpinyin.screenstyle.QQLinearLayout;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.skin.layout.grid.SkinFontSet;
import com.tencent.qqpinyin.skin.xml.RenderFactory;
import com.tencent.qqpinyin.skin.ctrl.ElementInfo;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.interfaces.FontSource;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.util.TempFileHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.widge.horizontal.HListView;
import com.tencent.qqpinyin.thirdexp.DouTuImageCache;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class CandExpPanel {

	private CloudCandLayout panelView = null;
	private CloudCandScrollView candList = null;
    private CloudTipView tipView = null;
    private SkinHost skinHost = null;
    private IconStyle iconStyle = null;
	Context context = null;
    private CloudCandController listController = null;
    private boolean layoutFlag = false;
    private CloudTipView.STATE tipState = CloudTipView.STATE.NONE;
    private int styleIndex = -1;
	/**
	 * Row height in pixels before scaling; applyScale replaces it with 66 times the vertical
	 * scale.
	 */
	private int baseHeight = 66;
	/**
	 * Upper height bound; applyScale sets it to 160 times the smaller of the two scale factors.
	 */
	private int maxHeight = 160;
    private boolean expressionOn = false;
    private boolean skinMode = false;
    private SkinFontSet cloudTheme;

    private boolean hasHint = false;
    String currentKey;
    private String currentWord;
    private String pendingInput;
    //当前输入的composing拼音
    private String composingText;
    private String pinyinPrefix;
    /**
     * Keyword-to-picture entries read from the favorite store; buildExpressionList shows nothing
     * unless this list holds at least one entry.
     */
    List<ExpItem> recentExps = new ArrayList<ExpItem>();
    /**
     * Pictures the user has already sent, re-read after each click in onExpressionClick; an entry
     * with expType 1 and a keyword equal to currentKey takes priority over recent ones.
     */
    List<ExpItem> historyExps = new ArrayList<ExpItem>();
    /**
     * Extra pictures supplied through setPinnedExps; they are appended after the local items when
     * the row is expanded, and having any of them is enough to enable the swipe.
     */
    List<ExpItem> pinnedExps = new ArrayList<ExpItem>();

    private View expView;
    private RelativeLayout tipLayout;
    HListView selectionList;
    private ImageView multiIcon;
    QuickAdapter<ExpItem> adapter;
    private QQLinearLayout slideHint;
    private SettingsManager settings;
    private List<String> candidates = null;
    private boolean wordsLoaded = false;
    private RelativeLayout rootLayout;
    private boolean tipShown = false;
    private float scale = 1.0f;
    /**
     * File URIs of local images loaded through Picasso, added by ExpGridAdapter and
     * ExpIconCallback each time they load one.
     */
    Set<Uri> usedUris = new HashSet<Uri>();

    public CandExpPanel() {
        iconStyle = new IconStyle();
    }

	public final boolean getExpressionOn() {
		return expressionOn;
	}
	
	public final void setExpressionOn(boolean expressionOn) {
		this.expressionOn = expressionOn;
	}
	
	public final void setSkinMode(boolean skinMode) {
		this.skinMode = skinMode;
	}
	
	public final boolean getSkinMode() {
		return skinMode;
	}
	
	public final void setTipShown(boolean tipShown) {
		this.tipShown = tipShown;
	}
	
	public final boolean getTipShown() {
		return tipShown;
	}
	
    public final void showPanel() {
        if (panelView != null)
            panelView.setVisibility(View.VISIBLE);
    }

    /**
     * 
     * @param key
     * @return          小写的拼音串；含字母数字以外的字符时返回 null
     */
    public final String normalizeInput(final String key) {
        
		// Two copies of the key are kept: realKey, stripped of separators, is used only for the
		// character check, while orinKey, with each '1' turned into a separator, is the one
		// rewritten and returned.
		String realKey = key;
		String orinKey = key.replace('1', '\''); // 符号 ' 替换
		String lowerKey;
		realKey = realKey.replace("'", "");

		// 数字键盘过滤
		Pattern pattern = Pattern.compile("[0-9a-zA-Z]");
		Matcher matcher = pattern.matcher(realKey);

		// Anything left after removing letters and digits means the key has other characters, so
		// the result is null; an empty key passes the check.
		if (matcher.replaceAll("").length() > 0) {
			return null;
		}

        // With a prefix set, pendingInput must also be set: its length without separators is the
        // number of trailing letters still being typed, and everything in front of them is swapped
        // for the prefix.
        if (pinyinPrefix != null) {
            int num = pendingInput.replace("'", "").length();
            // 从末尾向前数出 num 个非分隔符字符
            int index = orinKey.length() - 1;
            int count = 0;
            // Example: orinKey ni'hao with pendingInput hao gives num 3; the loop counts o, a and
            // h and stops with index 2, so num2 is 3 and the head ni' is the part to replace.
            while (index >= 0 && count != num) {
                if (orinKey.charAt(index) != '\'') {
                    count++;
                }
                index--;
            }
            int num2 = index + 1;
            // Only when the key holds fewer letters than num does the loop run out and leave num2
            // at 0; a leading separator is then moved into the head.
            if (num2 < orinKey.length() && orinKey.charAt(num2) == '\'') {
                num2 ++;
            }
            //整个输入都被替换时，前缀去掉最后一个字母
            String tempPrefix = pinyinPrefix;
            // num2 equals the key length when num is 0 or the head took in every character,
            // leaving no tail; in that case the prefix loses its last character.
            if (orinKey.length() == num2) {
                tempPrefix = pinyinPrefix.substring(0, pinyinPrefix.length() - 1);
            }
            //将 orinKey 的前半部分替换为前缀
            orinKey = orinKey.replaceFirst(orinKey.substring(0,num2), tempPrefix);
            //删除中文及其后的分隔符
            Pattern pat = Pattern.compile("[\\u4e00-\\u9fa5]+'?");
            matcher = pat.matcher(orinKey);
            orinKey = matcher.replaceAll("");
            // The composing text is cut at the composer's cursor position; with the cursor at 0 it
            // is null, and it is also null whenever no prefix is set.
            int composeLength = IMAdaptSogou.getInstance().getComposer().getCursorPosition();
            if (composeLength > 0) {
                composingText = IMAdaptSogou.getInstance().getComposer().getComposing().subSequence(0, composeLength).toString();
            } else {
                composingText = null;
            }
        } else {
            composingText = null;
        }
		lowerKey = orinKey.toLowerCase();
        return lowerKey;
	}
	
    /**
     * 应用皮肤
     * 
     * @param host 皮肤部件宿主接口
     */
    public final void bindSkin(SkinHost host) {
        // With a null host nothing is built, and the methods that use candList, tipView or
        // panelView expect a call here with a real host first.
        if (host != null) {
            skinHost = host;
            context = skinHost.getContext();
            listController = new CloudCandController(skinHost);
            panelView = new CloudCandLayout(context, skinHost);
            candList = new CloudCandScrollView(context);
            candList.setHorizontalScrollBarEnabled(false);
            candList.setController(listController);
            // The controller reports layout changes to the scroll view, and both the tip view and
            // the panel hold a reference to that same list.
            listController.setLayoutListener(candList);
        	tipView = new CloudTipView(context);
        	tipView.setCandidateView(candList);
        	panelView.addView(tipView);
        	panelView.addView(candList);
        	panelView.setCandidateView(candList);
        	panelView.setTipView(tipView);
            // The panel is pinned to the right edge of the root layout, which is what
            // getRootLayout returns.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            this.rootLayout = new RelativeLayout(this.context);
        	this.rootLayout.addView(panelView, lp);

            settings = SettingsManager.getInstance();
            // tipLayout starts empty; buildExpressionList adds the expression row to it and reset
            // clears it.
            tipLayout = new RelativeLayout(this.context);
            // The recent and history lists are loaded now, so the first buildExpressionList
            // already has data.
            loadExpressionLists();
        }
    }

    public final void setPanelHidden(boolean viewbgIsHidden) {
        // INVISIBLE rather than GONE, so the panel keeps its place in the layout while hidden.
        if (viewbgIsHidden) {
            panelView.setVisibility(View.INVISIBLE);
        } else {
            panelView.setVisibility(View.VISIBLE);
        }
    }
    
	public final void updateIconStyle() {
		// One source sets the style, checked in order: an explicit cloud theme, the default skin,
		// then the skin element at styleIndex; if none applies, the style keeps its earlier
		// values.
		final SkinHost host = this.skinHost;
		if (this.cloudTheme != null) {
			// Text size follows the vertical scale from applyScale; for example, font size 40 at
			// scale 1.5 gives 60.
			this.iconStyle.setTextSize((int)(this.cloudTheme.getFontSize() * this.scale));
			Typeface localTypeface = host.getCtrlManager().getTextManager().getTypeface(this.cloudTheme.getFontName());
            this.iconStyle.setIconTypeface(localTypeface);
            this.iconStyle.setTextTypeface(host.getCtrlManager().getTextManager().getTypeface("QSIcon"));
            this.iconStyle.setIconSize(this.cloudTheme.getFontStyle());
            RenderFactory factory = new RenderFactory(host);
            int color = factory.getColor(this.cloudTheme.getLayout());
            this.iconStyle.setIconColor(color);
			
		} else if (SkinPanelState.defaultSkinFound) {
			// The default skin uses fixed fill, stroke and text-size values and the bundled QSIcon
			// font asset.
			this.iconStyle.setFillColor();
			this.iconStyle.setStrokeColor();
			this.iconStyle.setStrokeWidth();
			this.iconStyle.setIconSize(0xFF566376);
			this.iconStyle.setTextSize(46);
			Typeface localTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/QSIcon.ttf");
			this.iconStyle.setTextTypeface(localTypeface);
		} else if (this.styleIndex != -1) {
			int index = this.styleIndex;
            SkinItem localItem = host.getCtrlManager().getElementTable().getElement(index);
            if ((localItem != null) && (localItem instanceof ElementInfo)) {
                ElementInfo localElementInfo = (ElementInfo) localItem;
                // The font is looked up by the element's getColorId value; without a font, only
                // the text typeface and the icon attributes below are set.
                FontSource localFontSource = host.getCtrlManager().getTextManager().getFont(localElementInfo.getColorId());
                if (localFontSource != null) {
                    // The element's font size is enlarged by 23/19, so size 38 becomes 46.
                    this.iconStyle.setTextSize((int) (localFontSource.getSize() * 23.0F / 19.0F));
                	Typeface localTypeface = host.getCtrlManager().getTextManager().getTypeface(localFontSource.getName());
                    this.iconStyle.setIconTypeface(localTypeface);
                }
                Typeface localTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/QSIcon.ttf");
                this.iconStyle.setTextTypeface(localTypeface);
                int fontSize = localElementInfo.getStyleId();
                this.iconStyle.setIconSize(fontSize);
                int color = localElementInfo.getIconColor();
                this.iconStyle.setIconColor(color);
                int textColor = localElementInfo.getExtraId();
                this.iconStyle.setTextColor(textColor);
            }
		}
		// Whichever branch ran, a non-default user font replaces the icon typeface.
		if(!FontManager.defaultFontName.equals(FontManager.getInstance().getCurrentFontName())){
			iconStyle.setIconTypeface(FontManager.getInstance().getTypeface());
		} 
		// The same IconStyle instance is handed to the list, the tip view and the panel.
		candList.setStyle(iconStyle);
		tipView.setStyle(iconStyle);
		panelView.setStyle(iconStyle);
	}
	
    public final void setListHeight(int width) {
    	// The value is passed on as the list's screen width.
    	candList.setScreenWidth(width);
    }
    
	public final void applyScale(float scaleX, float scaleY) {
		// Only the vertical factor is kept; updateIconStyle uses it for the theme text size, so
		// scaling must happen before styling for the size to reflect it.
		this.scale = scaleY;
		// Example: scaleX 1.5 and scaleY 1.2 give baseHeight 79 (66 × 1.2 = 79.2, truncated) and
		// maxHeight 192, because the smaller factor 1.2 is used.
		this.baseHeight = (int) (66.0F * scaleY);
		if (scaleX > scaleY)
            this.maxHeight = (int) (160.0F * scaleY);
		else
            this.maxHeight = (int) (160.0F * scaleX);
		candList.setScale(scaleX, scaleY);
		tipView.setScale(scaleX, scaleY);
		panelView.setScale(scaleX, scaleY);
	}
	
	public final void setTipState(CloudTipView.STATE state) {
		// Keeps the tip view, panel and list in step; setTipStateSilently changes only the stored
		// value and touches no view.
		tipView.setState(state);
		panelView.setState(state);
		candList.setState(state);
		tipState = state;
	}

	public final CloudTipView.STATE getTipState() {
		return tipState;
	}
	
	public final void setTipStateSilently(CloudTipView.STATE state) {
		tipState = state;
	}
	
	public final void setDataList(List<com.tencent.qqpinyin.task.CloudCandController.PinyinStruct> list, boolean hasHint) {
        // hasHint is only stored here; the list receives the pinyin structures as given.
        this.hasHint = hasHint;
		candList.setCandidates(list);
	}

    /**
     * @return true 表示当前汉字候选第一个与打字汉字一致
     */
    public final boolean isFirstCandidateMatched() {
        // True only with a non-empty candidate list and a non-empty current word equal to its
        // first entry.
        return this.candidates != null && this.candidates.size() > 0
                && this.currentWord != null && !TextUtils.isEmpty(this.currentWord)
                && this.currentWord.equals(this.candidates.get(0));
    }

    public final void setCurrentWord(final String word) {
        this.currentWord = word;
    }

    public final boolean getWordsLoaded() {
        return this.wordsLoaded;
    }

    public final void setWords(final List<String> words, boolean loaded) {
        // A pingback event is logged on every call with loaded true, with one code in skin mode
        // and another otherwise; a call with false only stores the list.
        this.candidates = words;
        this.wordsLoaded = loaded;
        if (this.wordsLoaded) {
            if (skinMode) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b202");
            } else {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b206");
            }
        }
    }

    public final boolean containsCurrentWord() {
        // A linear scan using equals; the result is false when either the list or the word is
        // unset.
        if (this.candidates == null || this.currentWord == null)
            return false;
        for (String word : this.candidates) {
            if (word.equals(this.currentWord))
                return true;
        }
        return false;
    }

    public final void setPinyinPrefix(String prefix) {
        this.pinyinPrefix = prefix;
    }
    
    public final void setPendingInput(final String input) {
        // Must be set before normalizeInput whenever a prefix is set, because that path reads its
        // length.
        this.pendingInput = input;
    }

    public final String getComposingText() {
        return this.composingText;
    }

    public final void setLayoutFlag(boolean flag) {
        // The flag is also forwarded to the list as its keep-visible setting.
        candList.setKeepVisible(flag);
        this.layoutFlag = flag;
    }

    public final boolean getLayoutFlag() {
        return this.layoutFlag;
    }
    
    public final void refreshAdapter() {
    	// Does nothing before bindSkin, while there is no controller.
    	if(listController != null)
    		listController.reset();
    }

    public final void setCloudTheme(SkinFontSet theme) {
        this.cloudTheme = theme;
    }

    public RelativeLayout getRootLayout() {
    	return this.rootLayout;
    }
    
	public RelativeLayout getTipLayout() {
		return this.tipLayout;
	}
	
	public int getBaseHeight() {
		return this.baseHeight;
	}

	public int getMaxHeight() {
		return this.maxHeight;
	}

	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}

    public void buildExpressionList() {

        // The row is built only when there is a key and at least one recent entry; every call
        // inflates a fresh row and adds it to tipLayout, and reset removes it.
        if (!TextUtils.isEmpty(currentKey) && !ListUtils.isEmpty(recentExps)) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            expView = inflater.inflate(R.layout.candidate_picture_expression, tipLayout, false);
            multiIcon = (ImageView) expView.findViewById(R.id.cand_picture_muti);
            selectionList = (HListView) expView.findViewById(R.id.hlv_cand_picture_selection);
            // The slide hint appears only once: the setting is marked immediately, and the hint
            // shakes 6 pixels sideways for 50 ms, repeated three times in reverse mode.
            if (!settings.isCandExpTipsShowed()) {
                slideHint = (QQLinearLayout)expView.findViewById(R.id.cand_picture_slide_hint);
                slideHint.setVisibility(View.VISIBLE);
                settings.markCandExpTipsShowed();
                TranslateAnimation trans = new TranslateAnimation(0.0f, 6.0f, 0.0f, 0.0f);
                trans.setDuration(50);
                trans.setRepeatCount(3);
                trans.setRepeatMode(Animation.REVERSE);
                slideHint.setAnimation(trans);
                trans.start();
            }

            // At most one picture is shown while collapsed: a history entry of expType 1 for this
            // key wins, otherwise the first recent entry for the key; it is copied into a new item
            // flagged localFlag 1, so the adapter uses its path directly.
            boolean useHistory = false;
            List<ExpItem> exps = new ArrayList<ExpItem>();
            ExpItem exp = new ExpItem();
            if (ListUtils.isNotEmpty(historyExps)) {
                for (ExpItem e : historyExps) {
                    if (currentKey.equals(e.keyword) && e.expType == 1) {
                        exp.keyword = e.keyword;
                        exp.expPicUrl = e.expPicUrl;
                        exp.expType = e.expType;
                        exp.originUrl = e.originUrl;
                        exp.localFlag = 1;
                        exps.add(exp);
                        useHistory = true;
                        break;
                    }
                }
            }
    
            if (!useHistory) {
                for (ExpItem e : recentExps) {
                    if (currentKey.equals(e.keyword)) {
                        exp.keyword = e.keyword;
                        exp.expPicUrl = e.expPicUrl;
                        exp.expType = e.expType;
                        exp.originUrl = e.originUrl;
                        exp.localFlag = 1;
                        exps.add(exp);
                        break;
                    }
                }
            }
            // The multi icon and swipe are enabled only when there is more to reveal, meaning a
            // history match or pinned pictures; otherwise the list's touch listener is cleared.
            if (!useHistory && !ListUtils.isNotEmpty(pinnedExps)) {
                multiIcon.setVisibility(View.GONE);
                selectionList.setOnTouchListener(null);
            } else {
                multiIcon.setVisibility(View.VISIBLE);
                multiIcon.setOnTouchListener(swipeTouchListener);
                selectionList.setOnTouchListener(swipeTouchListener);
            }
            // A new adapter is made each time, bound to this panel so that its item views use
            // clickListener and report loaded files to usedUris.
            adapter = new ExpGridAdapter(this, context);
            selectionList.setAdapter(adapter);
            adapter.replaceAll(exps);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tipLayout.addView(expView, lp);
            skinHost.getViewManager().updateLayout();
        }
    }

    public void reset() {
        // Clears the key, the adapter items and every view in tipLayout, ready for the next
        // buildExpressionList.
        this.currentKey = null;
        if (this.adapter != null) {
            this.adapter.clear();
        }
        if (this.tipLayout != null) {
            this.tipLayout.removeAllViews();
        }
    }

    public void onExpressionClick(View v) {
        // The clicked view's list position selects the adapter item, which is then changed in
        // place below.
        int position = selectionList.getPositionForView(v);
        ExpItem exp = (ExpItem) adapter.getItem(position);

        if (exp != null) {
            String url = exp.expPicUrl;
			if (!TextUtils.isEmpty(url)) {
				boolean fuzzy = false;
				// The item is re-keyed to the current key before it is shared and saved.
				exp.keyword = currentKey;
				exp.sharePath = url;
				// Local items from the history or recent lists are shared from their own path; any
				// other item must already be in the DouTu image cache.
				if (exp.localFlag == 1) {
					ThirdExpManager.shareExp(exp, skinHost, 0);
				} else {
					DouTuImageCache cache = DouTuImageCache.getInstance();
					String tempPath;
					String cachePath = cache.getCachedPath(exp.expPicUrl);
					// Not cached yet: the host gets message 5046 and the click ends without
					// sharing or saving anything.
					if (TextUtils.isEmpty(cachePath)) {
						skinHost.getEventHandler().handleCtrlMessage(5046, 0, 0);
						return;
					}

					// The cached file is copied to a temp file and the copy is shared. The item
					// itself is rewritten to point at the cache path, with its former URL kept in
					// originUrl, which is the field SlideEndListener compares with pinned URLs.
					tempPath = TempFileHelper.copyToTempFile(context, cachePath);
					ExpItem tempExp = new ExpItem();
					tempExp.sharePath = tempPath;
					tempExp.expPicUrl = tempPath;
					tempExp.keyword = currentKey;
					tempExp.expType = 1;
					ThirdExpManager.shareExp(tempExp, skinHost, 0);

					exp.originUrl = exp.expPicUrl;
					exp.sharePath = cachePath;
					exp.expPicUrl = cachePath;
                    exp.keyword = currentKey;
                    exp.expType = 1;
				}

				// If the history already has an entry for this keyword, the save passes true and
				// that entry's old path; otherwise the item is saved with false and null after the
				// message is sent.
				for (ExpItem expItem : historyExps) {
					if (expItem.keyword.equals(exp.keyword)) {
						ThirdFavoriteManager.getInstance(context).saveCandPicture(exp, true, expItem.expPicUrl);
						fuzzy = true;
						break;
					}
				}


				skinHost.getEventHandler().handleCtrlMessage(5046, 0, 0);

				if (!fuzzy) {
					ThirdFavoriteManager.getInstance(context).saveCandPicture(exp,
							false, null);
				}

				// The history is re-read so the next build or expansion includes this click.
				historyExps = ThirdFavoriteManager.getInstance(context).getCandPictureCommits();
			}
        }
    }

    public void loadExpressionLists() {
        // Both lists are replaced with fresh ones from the favorite store; bindSkin calls this
        // once.
        this.recentExps = ThirdFavoriteManager.getInstance(context).getCandPictureKeywords();
        this.historyExps = ThirdFavoriteManager.getInstance(context).getCandPictureCommits();
    }

    public void setPinnedExps(List<ExpItem> exps) {
        this.pinnedExps = exps;
    }

    /**
     * Tracks horizontal position from down to up; only a right-to-left move longer than the system
     * touch slop expands the row, and every event is consumed.
     */
    private View.OnTouchListener swipeTouchListener = new View.OnTouchListener() {
        float downX, upX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int SWIPE_MIN_DISTANCE = ViewConfiguration.get(context).getScaledTouchSlop();

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                // right to left swipe
                if (downX - upX > SWIPE_MIN_DISTANCE) {
                    // Padding scales with the icon height, which is read before the icon is
                    // hidden: a 160-pixel icon gives left 14 and top 10, and an 80-pixel one gives
                    // 7 and 5.
                    int sh = multiIcon.getHeight();
                    int pLeft = 14 * sh / 160;
                    int pTop = 10 * sh / 160;
                    multiIcon.setVisibility(View.GONE);
                    tipLayout.removeView(multiIcon);
                    // Removing the listener makes the expansion a one-time action for this row.
                    selectionList.setOnTouchListener(null);
                    if (slideHint != null) {
                        if (slideHint.getVisibility() == View.VISIBLE) {
                            slideHint.setVisibility(View.GONE);
                        }
                    }
                    // The animator only supplies frames; each update applies the same padding, and
                    // when it ends SlideEndListener fills in the full list.
                    ValueAnimator animator = ValueAnimator.ofInt(pLeft);
                    animator.setDuration(50);
                    animator.addUpdateListener(new PaddingUpdateListener(CandExpPanel.this, pLeft, pTop));
                    animator.start();
                    animator.addListener(new SlideEndListener(CandExpPanel.this));
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                upX = event.getX();
                break;
            }
            }
            return true;
        }

    };

    /**
     * Shared by every item view that the adapter binds.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
	public void onClick(View v) {
            onExpressionClick(v);    
        }
	};

    public interface RectListener {
        void onRect(FloatRect rect);
    }

    public interface RectChangeListener {
        void onRectChange(FloatRect rect);
    }
}
