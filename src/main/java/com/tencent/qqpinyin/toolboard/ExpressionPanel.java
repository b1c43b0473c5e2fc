/*
 * Builds and drives the expression board: a pager of emoji, yan, third-party, doutu and GIF
 * content, picked by radio tabs at the top and paged by a scrollable strip of tabs at the bottom.
 * Switching type goes through switchTypeWithPage, which picks a start page from saved settings and
 * update flags, then asks a background HandlerThread for that type's controllers. The result comes
 * back to mainHandler on the UI thread, which fills the ExpViewPager adapter and rebuilds the
 * bottom tabs and the right-hand button. Page changes flow through pageChangeListener or
 * selectPage into onPageIndexChanged, which saves the page for each type in SettingsManager.
 * Delete, collect, tips and doutu-tips modes show another bar in place of titleBar2 until a
 * listener confirms or getTitle leaves them. The nested IconDrawable draws the tinted tab icons
 * with an optional indicator bar.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.ThirdExpListActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.balloon.BalloonRenderer;
import com.tencent.qqpinyin.expression.BaseExpressionController;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.EmojiRecentsManager;
import com.tencent.qqpinyin.expression.ExpPagerAdapter;
import com.tencent.qqpinyin.expression.ExpRecommendView;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.expression.ExpressionSharePopup;
import com.tencent.qqpinyin.expression.RepeatImageView;
import com.tencent.qqpinyin.expression.ThirdExpressionManager;
import com.tencent.qqpinyin.expression.ThirdFavoriteTab;
import com.tencent.qqpinyin.expression.YanFavoriteTab;
import com.tencent.qqpinyin.expression.YanTabProvider;
import com.tencent.qqpinyin.expression.db.ExpGifDatabase;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.QQEmojiRelativeLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.thirdexp.ExpViewPager;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.RadialGlowDrawable;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.CustomServiceDialog;
import com.tencent.qqpinyin.widget.DeleteExpView;
import com.tencent.qqpinyin.widget.RepeatButton;

import java.util.List;

/**
 * The branches below key on currentType: 0 emoji, 1 yan, 2 third-party, 3 doutu, 4 GIF, as the tab
 * handlers in onClick map them. The view fields are set by the constructor, initPanel and
 * initTipsViews, so none may be used before construction ends.
 */
public class ExpressionPanel extends BaseBoardPanel implements View.OnClickListener {
	private SettingsManager settings;

	private HorizontalScrollView bottomTabView;

	private ExpViewPager viewPager;

	private ImageView backButton4;

	private RadioButton emojiRadio, yanRadio, thirdRadio, doutuRadio, gifRadio;

	private View emojiTab, yanTab, thirdTab, gifTab, doutuTabLayout;

	private RelativeLayout delExpLayout;
	/**
	 * 最近为空时的默认View
	 */
	private View emptyRecentView;

	private TextView emptyRecentText;

	private ImageView favIcon;
	private TextView deleteText;

	private TextView cancelText;

	private View yanRedPoint,thirdRedPoint, doutuRedPoint, gifRedPoint;

	private View titleBar2;
	private ViewGroup deleteTitleBar;
	private View favDeleteLayout;

	private View tipsLayout;
	private TextView tipsOkText, tipsText;

	/**
	 * 个性化提示框
	 */
	private View crazyDoutuTipsView;

	private TextView verticalLine, deleteVerticalLine;

	private View bottomRightLine;

	private int normalColor, checkedColor, emptyTextColor;

	private DeleteExpView deleteView;

	private ExpressionInputController expManager;

	private ColorStateList tabTextColors;

	private HandlerThread bgThread;
	private Handler backgroundHandler;
	private Handler mainHandler;

	/**
	 * Holds -1 until the first switchTypeWithPage. mainHandler drops a loaded list whose positive
	 * type no longer matches this value, so it must be set before the background load is posted.
	 */
	private int currentType = -1;

	/**
	 * Minimum screen scale from ScreenScaler. The panel and tab design sizes are multiplied by it,
	 * e.g. a 124 tab width becomes 186 px at scale 1.5.
	 */
	private float scale = 1.0f;

	// 长按删除
	private DeleteListener deleteListener;
	// 编辑收藏
	private FavoriteEditListener favoriteEditListener;

	// 第三方表情提示框监听器
	private TipsListener tipsListener;

	// 个性化监听器
	private CrazyDoutuListener crazyDoutuListener;

	private ExpRecommendView expInfoLoader;

	private ExpressionSharePopup expDetailDialog;

	private String deleteTipsString, collectTipsString;

	/**
	 * Bottom-strip views for the current type, replaced on every buildTabs. A view's list position
	 * equals its pager page index, which updateTabSelection, the scrolling code and the red-point
	 * code rely on.
	 */
	List<View> tabViews = null;

	/**
	 * Width used only for tab scroll math. It is always 124 * scale, even for GIF tabs, which
	 * buildTabs lays out at 140 * scale.
	 */
	private int tabWidth = 0;

	/**
	 * Input view width, read once in the constructor. If that view has not been laid out yet this
	 * is 0, and the scroll math in scrollTabBar and getNearestTabSide then treats every tab as
	 * lying right of centre.
	 */
	private int screenWidth = 0;

	/**
	 * Gates the third-party red point together with the update flags. It is cleared when doutu is
	 * opened with a pending doutu-tab update, and set back to true by the constructor and
	 * initTitleBar.
	 */
	private boolean showThirdRedPoint;

	/**
	 * Whether the third-party type has local or recommended content. applyTypeSettings sets it for
	 * type 2, and updateEmptyHint reads it to decide on the empty text.
	 */
	private boolean hasRecommend = true;

	private PopupWindow tidyPopup;

	/**
	 * True when any of the three share targets that ShareUtils checks is installed. It is computed
	 * once at construction and returned by hideBoard.
	 */
	private boolean customServiceEnabled;
	private CustomServiceDialog customServiceDialog;

	/**
	 * The order of steps matters. mainHandler and expManager must exist before initPanel, because
	 * initPanel ends in switchToType, whose background load posts its result to mainHandler and
	 * fills the adapter taken from expManager.
	 */
	public ExpressionPanel(final ToolboardManager manager,
			SkinComponents skinHost) {
		super(13, manager, skinHost);
		sInitialized = true;
		// Both static fields are shared by every panel instance, so building a panel resets them
		// for all of them.
		ExpressionPanel.sSearchText = "";

		settings = SettingsManager.getInstance();
		updateCustomServiceState(context);
		expManager = this.skinHost.getExpressionPanel();
		expManager.reset();
		scale = ScreenScaler.getMinScale();
		// Receives the controller list from PageLoadHandler on the main looper. msg.what carries
		// the type the load was started for, and msg.obj carries the list, which may be empty.
		mainHandler = new Handler(skinHost.getContext().getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// A result for a type other than the current one is stale and is ignored. Type 0
				// is never filtered, so an emoji result is always applied. Example: a load for 3
				// is started, the user switches to 4, and the reply for 3 returns early.
				int type = msg.what;
				// 如果切换回现在用的pager，则直接显示
				if (type > 0 && type != currentType) {
					return;
				}
				@SuppressWarnings("unchecked")
				List<BaseExpressionController> list = (List<BaseExpressionController>) msg.obj;
				// Listeners are removed while pages and selection are rebuilt, so selectPage's
				// setCurrentItem does not also run pageChangeListener. The listener is added back
				// once the tabs exist.
				viewPager.clearOnPageChangeListeners();
				// With an empty or null list the adapter keeps its current views, but the
				// selection, the tabs and the bottom button are still rebuilt.
				if (CollectionUtils.isNotEmpty(list)) {
					expManager.setDataList(list);
					List<View> viewList = expManager.buildViews(list);
					ExpPagerAdapter adapter = (ExpPagerAdapter) viewPager
							.getAdapter();
					adapter.setViews(viewList);

				}

				selectPage(expManager.getCurrentIndex());
				buildTabs(type);
				viewPager.addOnPageChangeListener(pageChangeListener);

				// setupDeleteButton reads currentType, so the right-hand button matches the type
				// this reply was accepted for.
				setupDeleteButton();

			}
		};

		showThirdRedPoint = true;

		// At scale 1.5 tabs are 186 px wide; scrollToCenterTab multiplies this width by a tab
		// count.
		tabWidth = (int) (scale * 124);
		screenWidth = this.skinHost.getAnimator().getInputView().getWidth();
		panelView = LayoutInflater.from(context).inflate(
				R.layout.panel_expression, null);

		verticalLine = (TextView) panelView.findViewById(R.id.tv_verticalLine);
		deleteVerticalLine = (TextView) panelView
				.findViewById(R.id.tv_delete_verticalLine);

		bottomRightLine = panelView.findViewById(R.id.v_bottom_right_Line);

		View tipsVerticalLine = panelView.findViewById(R.id.v_tips_vertical_line);

		deleteView = (DeleteExpView) panelView
				.findViewById(R.id.exp_delete_view);

		final View v_exp_tab_bottom_line = panelView
				.findViewById(R.id.v_exp_tab_bottom_line);
		final View v_exp_tab_top_line = panelView
				.findViewById(R.id.v_exp_tab_top_line);

		// Tab separator lines use a fixed colour passed through NightModeFilter.tintColor on the
		// default skin, and the theme's tab line colour otherwise.
		int line_color = NightModeFilter.tintColor(0xFFBFC5D1);
		if (!BoardSwitches.isDefaultSkinActive()) {
			line_color = theme.getTabLineColor();
		}
		v_exp_tab_bottom_line.setBackgroundColor(line_color);
		v_exp_tab_top_line.setBackgroundColor(line_color);

		// Theme colours are read before initCrazyDoutuTips and initPanel, which both build icons
		// and text colours from normalColor and checkedColor.
		normalColor = theme.getNormalColor();
		checkedColor = theme.getCheckedColor();
		int verticalLineColor = theme.getDividerColor();

		emptyTextColor = theme.getEmptyTextColor();

		verticalLine.setBackgroundColor(verticalLineColor);
		bottomRightLine.setBackgroundColor(verticalLineColor);
		deleteVerticalLine.setBackgroundColor(verticalLineColor);

		initCrazyDoutuTips(verticalLineColor);

		tipsVerticalLine.setBackgroundColor(verticalLineColor);

		// initPanel finds tipsLayout and the other views initTipsViews uses, so it must run first. It
		// also starts the first page load through switchToType.
		initPanel();

		initTipsViews();
	}

	/**
	 * On the default skin the supplied drawable is ignored and a tinted solid colour is painted
	 * instead. The top strip gets tinted white on the default skin, the theme title bar colour
	 * otherwise, and no background when theme is null. Nothing happens before panelView exists.
	 */
	@Override
	protected void applyBackground(Drawable drawable) {
		if (BoardSwitches.defaultSkinActive) {
			drawable = new ColorDrawable(NightModeFilter.tintColor(0xFFF0F3F5));
		}
		if (panelView != null) {
			View bg = panelView.findViewById(R.id.v_expression_board_bg);
			View topBg = panelView.findViewById(R.id.v_expression_board_top_bg);
			DeprecatedViewHelper.setBackground(bg, drawable);
			Drawable topDrawable = null;
			if (BoardSwitches.defaultSkinActive) {
				topDrawable = new ColorDrawable(
						NightModeFilter.tintColor(0xFFFFFFFF));
			} else {
				if (theme != null) {
					topDrawable = new ColorDrawable(theme.getTitleBarColor());
				}
			}
			DeprecatedViewHelper.setBackground(topBg, topDrawable);
		}
	}

	/**
	 * 个性化提示框
	 */
	private void initCrazyDoutuTips(int lineColor) {
		// Styles the doutu tips bar that showCrazyDoutuMode toggles. Its done button routes
		// through onClick to the CrazyDoutuListener, and the text colours use the theme colours
		// already loaded.
		crazyDoutuTipsView = panelView
				.findViewById(R.id.rl_panel_crazy_doutu_tips);
		final TextView crazyTipsTextView = (TextView) panelView
				.findViewById(R.id.tv_panel_crazy_doutu_tips);
		final TextView crazyDoneTextView = (TextView) panelView
				.findViewById(R.id.tv_panel_crazy_doutu_done);
		final View line = panelView.findViewById(R.id.v_panel_crazy_doutu_line);
		DeprecatedViewHelper.setBackground(line, new ColorDrawable(lineColor));

		crazyTipsTextView.setTextColor(normalColor);

		crazyDoneTextView.setTextColor(ColorBlendUtils.createPressedColorStateList(
				normalColor, checkedColor));
		crazyDoneTextView.setOnClickListener(this);
	}

	/**
	 * The state is enabled as soon as one of the three checks succeeds.
	 */
	private void updateCustomServiceState(Context context) {
		customServiceEnabled = ShareUtils.isWeixinInstalled(context)
				|| ShareUtils.isQqInstalled(context)
				|| ShareUtils.isWeiboInstalled(context);
	}

	public boolean hideBoard() {
		return customServiceEnabled;
	}

	/**
	 * Must run after initPanel, which finds tipsLayout. The tip strings are loaded once here and
	 * reused by showTipsBar. The OK button's layout background must be non-null, because a colour
	 * filter is set on it directly. The method ends with the tips bar hidden.
	 */
	private void initTipsViews() {
		deleteTipsString = context.getResources().getString(
				R.string.third_exp_delete_tips);
		collectTipsString = context.getResources().getString(
				R.string.third_exp_collect_tips);
		tipsOkText = (TextView) panelView.findViewById(R.id.tv_tips_ok);
		tipsOkText
				.setTextColor(NightModeFilter.tintColor(Color.WHITE));
		tipsOkText.getBackground().setColorFilter(
				NightModeFilter.getColorFilter());
		tipsText = (TextView) panelView.findViewById(R.id.tv_show_tips);
		ImageView delBtn = (ImageView) panelView
				.findViewById(R.id.iv_tips_cancel);
		delBtn.setImageDrawable(new IconDrawable(context,
				R.drawable.ic_face_panel_close_fav, normalColor, scale));
		tipsText.setTextColor(normalColor);
		delBtn.setOnClickListener(this);
		tipsOkText.setOnClickListener(this);

		tipsLayout.setVisibility(View.GONE);

	}

	/**
	 * A non-null listener enters delete mode and replaces any earlier delete listener; null leaves
	 * the mode. The stored listener is later confirmed by the fav/delete button through
	 * cancelEditing, or dropped by getTitle.
	 */
	public void setDeleteListener(DeleteListener listener) {
		if (listener != null) {
			deleteListener = listener;
			showDeleteMode(true);
		} else {
			showDeleteMode(false);
			deleteListener = null;
		}
	}

	/**
	 * Same pattern as setDeleteListener, for collect mode. Both modes share deleteTitleBar, so
	 * setting one while the other is active only swaps the text and icon; both listeners stay
	 * stored.
	 */
	public void setFavoriteEditListener(FavoriteEditListener listener) {
		if (listener != null) {
			favoriteEditListener = listener;
			showCollectMode(true);
		} else {
			showCollectMode(false);
			favoriteEditListener = null;
		}
	}

	/**
	 * Shows the doutu tips bar in place of titleBar2 while a listener is set. The bar's done
	 * button calls the listener's onDeleteConfirm, and getTitle calls getMode and drops the
	 * listener.
	 */
	public void setCrazyDoutuListener(CrazyDoutuListener listener) {
		if (listener != null) {
			crazyDoutuListener = listener;
			showCrazyDoutuMode(true);
		} else {
			showCrazyDoutuMode(false);
			crazyDoutuListener = null;
		}
	}

	private void showDeleteMode(boolean show) {
		if (show) {
			deleteText.setText(R.string.exp_del);
			// Icon colors come from tabTextColors, which initPanel sets, so no edit mode may be shown
			// before initPanel. Delete and collect share deleteTitleBar and differ only in text and
			// icon.
			int normalColor = tabTextColors.getDefaultColor();
			// getColorForState returns the default colour when the list has no pressed state, so
			// both icons then share one tint.
			int checkedColor = tabTextColors.getColorForState(
					new int[] { android.R.attr.state_pressed }, normalColor);
			IconDrawable normalDrawable = new IconDrawable(context,
					R.drawable.ic_face_panel_del, normalColor, scale);
			IconDrawable pressDrawable = new IconDrawable(context,
					R.drawable.ic_face_panel_del, checkedColor, scale);
			StateListDrawable stateList = DrawableFactory.createPressedSelector(normalDrawable,
					pressDrawable);
			favIcon.setImageDrawable(stateList);
			titleBar2.setVisibility(View.GONE);
			deleteTitleBar.setVisibility(View.VISIBLE);
		} else {
			titleBar2.setVisibility(View.VISIBLE);
			deleteTitleBar.setVisibility(View.GONE);
		}
	}

	private void showCollectMode(boolean show) {
		if (show) {
			deleteText.setText(R.string.exp_collect);
			int normalColor = tabTextColors.getDefaultColor();
			int checkedColor = tabTextColors.getColorForState(
					new int[] { android.R.attr.state_pressed }, normalColor);
			IconDrawable normalDrawable = new IconDrawable(context,
					R.drawable.ic_face_panel_press_fav, normalColor, scale);
			IconDrawable pressDrawable = new IconDrawable(context,
					R.drawable.ic_face_panel_press_fav, checkedColor, scale);
			StateListDrawable stateList = DrawableFactory.createPressedSelector(normalDrawable,
					pressDrawable);
			favIcon.setImageDrawable(stateList);
			deleteTitleBar.setVisibility(View.VISIBLE);
			titleBar2.setVisibility(View.GONE);
		} else {
			deleteTitleBar.setVisibility(View.GONE);
			titleBar2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 使用个性化
	 */
	private void showCrazyDoutuMode(boolean show) {
		// Only swaps the tips view against titleBar2. Unlike the delete and collect modes, it does
		// not touch deleteTitleBar.
		if (show) {
			crazyDoutuTipsView.setVisibility(View.VISIBLE);
			titleBar2.setVisibility(View.GONE);
		} else {
			crazyDoutuTipsView.setVisibility(View.GONE);
			titleBar2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * editMode 1 or 7 shows the delete prompt, and 2 or 4 shows the collect prompt. Any other
	 * value changes nothing and leaves the previous listener and tags in place. The mode and item
	 * are kept as tags on the two text views, so the tv_tips_ok click can pass them back to
	 * onTipsConfirm. Example: editMode 4 sets the collect text and tag 4.
	 */
	public void showTipsBar(TipsListener listener, int editMode, ExpItem item) {
		boolean isDelete = false, shouldShow = false;
		isDelete = (1 == editMode || 7 == editMode);
		shouldShow = isDelete
				|| (2 == editMode || 4 == editMode);
		if (shouldShow) {
			tipsListener = listener;
			tipsOkText
					.setText(isDelete ? R.string.third_exp_immediately_delete
							: R.string.third_exp_immediately_collect);
			tipsText.setText(isDelete ? deleteTipsString : collectTipsString);
			tipsOkText.setTag(Integer.valueOf(editMode));
			tipsText.setTag(item);
			// Only the first call hides titleBar2. A repeated call while the bar is showing only
			// updates the text, the tags and the listener.
			if (tipsLayout.getVisibility() != View.VISIBLE) {
				tipsLayout.setVisibility(View.VISIBLE);
				titleBar2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Closes the tips bar and restores titleBar2. It does nothing before initPanel or when the bar
	 * is already hidden. tipsListener is left set.
	 */
	public void showBoard() {
		if (tipsLayout != null) {
			if (tipsLayout.getVisibility() == View.VISIBLE) {
				titleBar2.setVisibility(View.VISIBLE);
				tipsLayout.setVisibility(View.GONE);
			}
		}
	}



	/**
	 * Finds, wires and styles the type tabs and title bars, and puts the adapter from expManager
	 * on the pager. It ends by opening the last used type, so every view that mainHandler touches
	 * must be found before that final call.
	 */
	@Override
	public void initPanel() {
		super.initPanel();

		backButton4 = (ImageView) panelView.findViewById(R.id.iv_exp_back);
		emojiTab = panelView.findViewById(R.id.rl_emoj);
		emojiRadio = (RadioButton) panelView.findViewById(R.id.tv_emojBoard);
		yanTab = panelView.findViewById(R.id.rl_yan);
		yanRadio = (RadioButton) panelView.findViewById(R.id.tv_Yan);
		thirdTab = panelView.findViewById(R.id.rl_third);
		thirdRadio = (RadioButton) panelView.findViewById(R.id.tv_third);
		doutuTabLayout = panelView.findViewById(R.id.rl_doutu);
		doutuRadio = (RadioButton) panelView.findViewById(R.id.tv_doutu);
		gifTab = panelView.findViewById(R.id.rl_gif);
		gifRadio = (RadioButton) panelView.findViewById(R.id.tv_gif);
		emojiTab.setOnClickListener(this);
		emojiRadio.setOnClickListener(this);
		yanTab.setOnClickListener(this);
		yanRadio.setOnClickListener(this);
		thirdTab.setOnClickListener(this);
		thirdRadio.setOnClickListener(this);
		backButton4.setOnClickListener(this);

		// Only the emoji container starts selected. Later type switches drive the radio buttons
		// through updateTabChecked, not these containers.
		emojiTab.setSelected(true);

		doutuTabLayout.setOnClickListener(this);
		doutuRadio.setOnClickListener(this);
		gifTab.setOnClickListener(this);
		gifRadio.setOnClickListener(this);

		// On the default skin the stroke colour is 0, which makes IconDrawable skip its indicator
		// bar. Only themed skins draw a bar under the checked icon.
		int strokeColor = BoardSwitches.defaultSkinActive ? 0
				: checkedColor;
		int otherColor = checkedColor;
		scale = ScreenScaler.getMinScale();
		IconDrawable normalDrawable = new IconDrawable(context,
				R.drawable.ic_face_emoji_normal, normalColor, scale);
		IconDrawable pressDrawable = new IconDrawable(context,
				R.drawable.ic_face_emoji_chcked, otherColor, scale, strokeColor);
		StateListDrawable stateList = DrawableFactory.createCheckedStateSelector(normalDrawable,
				pressDrawable);
		DeprecatedViewHelper.setBackground(emojiRadio, stateList);

		normalDrawable = new IconDrawable(context,
				R.drawable.ic_face_yan_normal, normalColor, scale);
		pressDrawable = new IconDrawable(context,
				R.drawable.ic_face_yan_checked, otherColor, scale, strokeColor);
		stateList = DrawableFactory.createCheckedStateSelector(normalDrawable, pressDrawable);
		DeprecatedViewHelper.setBackground(yanRadio, stateList);

		normalDrawable = new IconDrawable(context,
				R.drawable.ic_face_pic_normal, normalColor, scale);
		pressDrawable = new IconDrawable(context,
				R.drawable.ic_face_pic_checked, otherColor, scale, strokeColor);
		stateList = DrawableFactory.createCheckedStateSelector(normalDrawable, pressDrawable);
		DeprecatedViewHelper.setBackground(thirdRadio, stateList);

		normalDrawable = new IconDrawable(context,
				R.drawable.ic_face_doutu_normal, normalColor, scale);
		pressDrawable = new IconDrawable(context,
				R.drawable.ic_face_doutu_checked, otherColor, scale, strokeColor);
		stateList = DrawableFactory.createCheckedStateSelector(normalDrawable, pressDrawable);
		DeprecatedViewHelper.setBackground(doutuRadio, stateList);

		normalDrawable = new IconDrawable(context,
				R.drawable.ic_face_gif_normal, normalColor, scale);
		pressDrawable = new IconDrawable(context,
				R.drawable.ic_face_gif_checked, otherColor, scale, strokeColor);
		stateList = DrawableFactory.createCheckedStateSelector(normalDrawable, pressDrawable);
		DeprecatedViewHelper.setBackground(gifRadio, stateList);


		tabTextColors = DrawableFactory.createPressedColorList(normalColor, checkedColor);

		// Remote or custom skins get a pressed colour derived from normalColor by adjustColor with
		// 0.8; built-in skins use checkedColor.
		boolean hasRemote = theme.isRemoteSkin() || theme.isCustomSkin();
		int darkcolor = hasRemote ? ColorBlendUtils.adjustColor(normalColor, 0.8f)
				: checkedColor;

		Drawable closeExpIconDrawable = BitmapHelper.createScaledStatefulDrawable(
				context, R.drawable.toolbar_left_close, normalColor, darkcolor,
				scale, 60, 60);

		backButton4.setImageDrawable(closeExpIconDrawable);



		// 以下是表情面板的标题部分控件
		yanRedPoint = panelView.findViewById(R.id.v_yanRedPoint);
		thirdRedPoint = panelView.findViewById(R.id.v_thirdRedPoint);
		doutuRedPoint = panelView.findViewById(R.id.v_doutu_RedPoint);
		gifRedPoint = panelView.findViewById(R.id.v_gifRedPoint);
		DeprecatedViewHelper.setBackground(yanRedPoint, new RadialGlowDrawable());
		DeprecatedViewHelper.setBackground(thirdRedPoint, new RadialGlowDrawable());
		DeprecatedViewHelper.setBackground(doutuRedPoint, new RadialGlowDrawable());
		DeprecatedViewHelper.setBackground(gifRedPoint, new RadialGlowDrawable());

		titleBar2 = panelView.findViewById(R.id.ll_titleBar);

		// 长按表情删除变为删除模式 使用同一布局栏 隐藏titleBar2显示deleteTitleBar
		deleteTitleBar = (ViewGroup) panelView
				.findViewById(R.id.ll_deleteTitleBar);
		tipsLayout = panelView.findViewById(R.id.ll_show_tips);

		// On themed skins bg stays null, so the three bars get no background of their own.
		Drawable bg = null;
		if (BoardSwitches.defaultSkinActive) {
			bg = new ColorDrawable(NightModeFilter.tintColor(0xFFFFFFFF));
		}
		DeprecatedViewHelper.setBackground(titleBar2, bg);
		DeprecatedViewHelper.setBackground(deleteTitleBar, bg);
		DeprecatedViewHelper.setBackground(tipsLayout, bg);

		deleteText = (TextView) panelView.findViewById(R.id.tv_delete);
		favIcon = (ImageView) panelView.findViewById(R.id.iv_exp_fav_icon);
		favDeleteLayout = panelView.findViewById(R.id.ll_exp_fav_del);
		deleteText.setText(R.string.exp_del);
		favDeleteLayout.setOnClickListener(this);
		deleteText.setTextColor(tabTextColors);

		cancelText = (TextView) panelView.findViewById(R.id.tv_cancel);
		cancelText.setOnClickListener(this);
		cancelText.setTextColor(theme.getCancelTextColor());

		viewPager = (ExpViewPager) panelView.findViewById(R.id.viewpager);

		expManager.setViewPager(viewPager);

		viewPager.setAdapter(expManager.getPagerAdapter());

		// 底部类型条
		final View expTabContainer = panelView
				.findViewById(R.id.expTabContainer);
		bottomTabView = (HorizontalScrollView) panelView
				.findViewById(R.id.exp_bottom_tab_view);
		// 底部类型条的背景颜色,分隔线颜色
		final View mBottombar = panelView
				.findViewById(R.id.exp_panel_bottom_line);

		int white = NightModeFilter.tintColor(0xFFFFFFFF);

		// Bottom strip colours are tinted fixed colours on the default skin and theme colours
		// otherwise. With no theme, the stroke stays 0 and the background stays tinted white.
		int strokeColorInt = 0;
		if (BoardSwitches.isDefaultSkinActive()) {
			strokeColorInt = NightModeFilter.tintColor(0xFFD1D7DE);
			white = NightModeFilter.tintColor(0xFFFFFFFF);
		} else if (theme != null) {
			strokeColorInt = theme.getBottomLineColor();
			white = theme.getBarBackgroundColor();
		}
		expTabContainer.setBackgroundColor(white);

		mBottombar.setBackgroundColor(strokeColorInt);

		delExpLayout = (RelativeLayout) panelView
				.findViewById(R.id.del_exp_relative);

		emptyRecentView = panelView.findViewById(R.id.ll_emptyRecent);
		emptyRecentText = (TextView) panelView.findViewById(R.id.tv_emptyRecent);
		emptyRecentText.setTextColor(emptyTextColor);

		// Opens the type stored as last used, which starts the first background page load.
		switchToType(isSupportedType());
	}

	/**
	 * Routes every click registered on this panel. Tapping the tab of the type already shown
	 * dismisses the whole board instead of reloading it. That early return also skips the
	 * candidate-popup check at the end; every other path ends by dismissing a showing candidate
	 * popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The fav/delete button confirms and leaves whichever edit mode is active. Cancel leaves
		// the modes without confirming them, through getTitle.
		case R.id.ll_exp_fav_del:
			cancelEditing();
			break;
		case R.id.tv_cancel:
			getTitle();
			break;
		case R.id.rl_emoj:
		case R.id.tv_emojBoard:
			if (currentType == 0) {
				ToolboardManager.dismissBoard();
				return;
			}
			this.skinHost.getInputClient().playKeyFeedback(true, null, 5);
			switchToType(0);
			break;
		case R.id.rl_yan:
		case R.id.tv_Yan:
			if (currentType == 1) {
				ToolboardManager.dismissBoard();
				return;
			}
			this.skinHost.getInputClient().playKeyFeedback(true, null, 5);
			switchToType(1);
			break;
		case R.id.rl_third:
		case R.id.tv_third:
			if (currentType == 2) {
				ToolboardManager.dismissBoard();
				return;
			}
			this.skinHost.getInputClient().playKeyFeedback(true, null, 5);
			switchToType(2);
			// For types 2 to 4, the doutu opening dialog is offered while its show flag is set.
			// showCrazyDoutuDialog clears that flag, so the dialog appears once until the setting
			// is set again.
			if (SettingsManager.getInstance().isShowCrazyDoutuTips()
					&& ExpressionInputController.isExpressionAllowed()) {
				showCrazyDoutuDialog(context, skinHost);
			}
			break;
		case R.id.rl_doutu:
		case R.id.tv_doutu:
			if (currentType == 3) {
				ToolboardManager.dismissBoard();
				return;
			}
			this.skinHost.getInputClient().playKeyFeedback(true, null, 5);
			switchToType(3);
			if (SettingsManager.getInstance().isShowCrazyDoutuTips()
					&& ExpressionInputController.isExpressionAllowed()) {
				showCrazyDoutuDialog(context, skinHost);
			}
			break;
		case R.id.rl_gif:
		case R.id.tv_gif:
			if (currentType == 4) {
				ToolboardManager.dismissBoard();
				return;
			}
			this.skinHost.getInputClient().playKeyFeedback(true, null, 5);
			switchToType(4);
			if (SettingsManager.getInstance().isShowCrazyDoutuTips()
					&& ExpressionInputController.isExpressionAllowed()) {
				showCrazyDoutuDialog(context, skinHost);
			}
			break;
		case R.id.iv_exp_back:

			skinHost.getInputClient().playKeyFeedback(true, null, 5);
			ToolboardManager.dismissBoard();
			break;
		// The edit mode and item were stored as tags by showTipsBar, and the bar is closed before
		// the listener runs. A missing mode tag means the bar was never filled, so nothing is
		// confirmed.
		case R.id.tv_tips_ok:
			showBoard();
			Integer editMode = (Integer) tipsOkText.getTag();
			ExpItem item = (ExpItem) tipsText.getTag();
			if (editMode != null) {
				if (tipsListener != null) {
					tipsListener.onTipsConfirm(editMode, item);
				}
			}
			break;
		case R.id.iv_tips_cancel:
			showBoard();
			break;
		case R.id.tv_panel_crazy_doutu_done:
			if (crazyDoutuListener != null) {
				crazyDoutuListener.onDeleteConfirm();
			}
			break;
		default:
			break;
		}
		if (skinHost.getAnimator().getCandidatePopup() != null
				&& skinHost.getAnimator().getCandidatePopup().isShowing()) {
			skinHost.getAnimator().dismissCandidatePopup();
		}
	}

	/**
	 * Each active listener gets its confirm call, then its bar is hidden and the listener is
	 * dropped. If both delete and collect listeners are set, both are confirmed, delete first.
	 */
	private void cancelEditing() {
		if (deleteListener != null) {
			deleteListener.onDeleteConfirm();
			showDeleteMode(false);
			deleteListener = null;
		}
		if (favoriteEditListener != null) {
			favoriteEditListener.onEditConfirm();
			showCollectMode(false);
			favoriteEditListener = null;
		}
	}

	/**
	 * Resets the static state and lets the third-party red point show again on the next type
	 * switch.
	 */
	public void initTitleBar() {
		showThirdRedPoint = true;
		sInitialized = true;
		ExpressionPanel.sSearchText = "";
	}

	/**
	 * Leaves every edit mode without confirming it. The delete and doutu listeners get getMode and
	 * the favourite listener gets onDeleteConfirm, then all are dropped, the tips bar closes and
	 * the current controller gets onRelease. It runs on cancel, on tab and page changes and before
	 * the tidy popup, so no edit mode survives those actions.
	 */
	public void getTitle() {
		if (null != deleteListener) {
			deleteListener.getMode();
			showDeleteMode(false);
			deleteListener = null;
		}

		if (null != favoriteEditListener) {
			favoriteEditListener.onDeleteConfirm();
			showCollectMode(false);
			favoriteEditListener = null;
		}

		if (crazyDoutuListener != null) {
			crazyDoutuListener.getMode();
			crazyDoutuListener = null;
		}

		showBoard();

		BaseExpressionController item = expManager.getCurrentItem();

		if (null != item) {
			item.onRelease();
		}
	}

	/**
	 * Static, so every panel instance sees the same value. The constructor and initTitleBar set it
	 * to true.
	 */
	public static boolean sInitialized;

	/**
	 * Static search text, reset to the empty string by the constructor and initTitleBar.
	 */
	public static String sSearchText;

	/**
	 * Rebuilds the bottom strip from expManager's tab views for a type. Each view is detached from
	 * its earlier parent, styled, wired to tabClickListener and added at a fixed width to a new
	 * horizontal container. Only type 2 tabs get the long-press delete overlay and touch
	 * forwarding. With an empty or null list the strip stays empty, and no scrolling or selection
	 * happens.
	 */
	private void buildTabs(int type) {
		bottomTabView.removeAllViews();
		LinearLayout container = new LinearLayout(context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		container.setLayoutParams(containerParams);
		container.setSoundEffectsEnabled(false);
		tabViews = expManager.getViewsForTab(type);
		// GIF tabs are wider: at scale 1.5 a GIF tab is 210 px and any other tab is 186 px.
		int width = (int) ((4 == type ? 140
				: 124) * scale);
		LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(
				width, ViewGroup.LayoutParams.MATCH_PARENT);
		containerLayout.gravity = Gravity.CENTER;
		if (CollectionUtils.isNotEmpty(tabViews)) {
			int index = 0;
			for (final View tabItem : tabViews) {
				DeprecatedViewHelper.setBackground(tabItem, theme.getTabItemBackground());
				tabItem.setSoundEffectsEnabled(false);
				tabItem.setOnClickListener(tabClickListener);
				if (type == 2) {
					tabItem.setOnTouchListener(tabTouchListener);
					tabItem.setLongClickable(true);
					setupTabLongClick(tabItem, index);
				} else {
					tabItem.setLongClickable(false);
				}

				// A View can have only one parent, so views reused from an earlier build are
				// detached first; otherwise addView throws IllegalStateException. removeAllViews
				// also detaches any siblings still in that old parent.
				ViewGroup parentGroup = (ViewGroup) tabItem.getParent();
				if (parentGroup != null) {
					parentGroup.removeAllViews();
				}
				// Doutu tabs 1, 3 and 4 carry red points driven by separate settings flags. A
				// point is hidden when its flag is off or when its page is the selected one; e.g.
				// with the flag on and current page 3, the point on tab 3 stays hidden.
				if (type == 3) {
					if (index == 1) {
						final boolean hasLocalNew = SettingsManager
								.getInstance().hasDoutuRecommendUpdate();
						View pointView = (View) tabItem
								.findViewById(R.id.third_recommend_red_point_id);
						if (pointView != null) {
							int visibility = (!hasLocalNew || index == expManager
									.getCurrentIndex()) ? View.INVISIBLE
									: View.VISIBLE;
							pointView.setVisibility(visibility);
						}
					} else if (index == 3) {
						boolean isWordCloundChanged = SettingsManager
								.getInstance().isWordCloudUpdate();
						View pointView = (View) tabItem
								.findViewById(R.id.word_cloud_red_point_id);
						if (pointView != null) {
							int visibility = (!isWordCloundChanged || index == expManager
									.getCurrentIndex()) ? View.INVISIBLE
									: View.VISIBLE;
							pointView.setVisibility(visibility);
						}
					} else if (index == 4) {
						boolean doutuChanged = SettingsManager.getInstance()
								.hasCrazyDoutuUpdate();
						View pointView = (View) tabItem
								.findViewById(R.id.crazy_doutu_red_point_id);
						if (pointView != null) {
							int visibility = (!doutuChanged || index == expManager
									.getCurrentIndex()) ? View.INVISIBLE
									: View.VISIBLE;
							pointView.setVisibility(visibility);
						}
					}
				}
				container.addView(tabItem, containerLayout);
				index++;
			}
			bottomTabView.addView(container);
			// 索引越界时重置到首页
			if ((currentType == 2)
					|| (currentType == 3)
					|| (currentType == 4)) {
				// For types 2 to 4, a saved index beyond the new tab count is reset to page 0;
				// e.g. index 6 with only 4 tabs.
				int currentIndex = expManager.getCurrentIndex();
				if (currentIndex >= tabViews.size()) {
					expManager.setCurrentIndex(0);
				}
			}
			// The centring scroll is posted 100 ms later instead of run now. HorizontalScrollView
			// clamps scrollTo to its child's measured width, and the new container is not measured
			// yet.
			Message scrollMsg = uiHandler.obtainMessage(MSG_SCROLL_TO_CENTER);
			uiHandler.sendMessageDelayed(scrollMsg, 100);
			// Syncs the field with the possibly reset index before marking the selected tab.
			currentIndex = expManager.getCurrentIndex();
			updateTabSelection(currentIndex);
		}
	}

	/**
	 * Stores the raw strip position under one tag key, and under another the position into
	 * expManager's ExpInfo list. When a recommend tab leads the strip, position 0 gets no long
	 * press and the rest shift by one, so tab 3 maps to ExpInfo 2. Without a recommend tab, every
	 * tab maps to its own position.
	 */
	private void setupTabLongClick(final View tabItem, final int index) {
		tabItem.setTag(R.id.real_third_bottom_id, index);
		if (expManager.getSpecialManager().hasRecommend()) {
			// 推荐
			int actualIndex = index - 1;
			if (actualIndex >= 0) {
				tabItem.setOnLongClickListener(tabLongClickListener);
				tabItem.setTag(R.id.express_third_bottom_bt_id, actualIndex);
			}
		} else {
			// 本地
			if (index >= 0) {
				tabItem.setOnLongClickListener(tabLongClickListener);
				tabItem.setTag(R.id.express_third_bottom_bt_id, index);
			}
		}
	}

	/**
	 * Expects each tab's plain tag to hold its page index as an Integer; a null tag throws on
	 * unboxing. A new index leaves edit modes, moves the pager without animation and scrolls the
	 * strip, and setCurrentItem also fires pageChangeListener. Tapping the current tab only clears
	 * the balloon hint and the popup.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int targetIndex = (Integer) v.getTag();
			boolean isSame = targetIndex == expManager.getCurrentIndex();
			if (!isSame) {
				getTitle();
				expManager.setCurrentIndex(targetIndex);
				viewPager.setCurrentItem(targetIndex, false);
				int nearestSide = getNearestTabSide();
				scrollTabBar(nearestSide);
			}

			onBalloonHint((BalloonRenderer) null);
			currentIndex = targetIndex;
			if (skinHost.getAnimator().getCandidatePopup() != null
					&& skinHost.getAnimator().getCandidatePopup().isShowing()) {
				skinHost.getAnimator().dismissCandidatePopup();
			}
		}
	};

	/**
	 * Acts only on the third-party type. It opens the delete overlay over the pressed tab with the
	 * tab's screen rectangle, its ExpInfo and its raw position. It always returns true, so the
	 * long press is consumed and no click follows.
	 */
	private View.OnLongClickListener tabLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (currentType == 2) {
				Object obj = v
						.getTag(R.id.express_third_bottom_bt_id);
				if (obj != null && obj instanceof Integer) {
					int index = (Integer) obj;
					ExpInfo expInfo = expManager.getExpInfo(index);
					Rect screenRect = getViewScreenRect(v);
					int realIndex = getRealPosition(v);
					deleteView.setTargetInfo(screenRect, scale, expInfo,
							realIndex);
					deleteView.show();
					onBalloonHint((BalloonRenderer) null);
				}
			}

			return true;
		}

		// A missing tag fails on unboxing; the exception is printed and -1 is returned.
		private int getRealPosition(View v) {
			int res = -1;
			try {
				res = (Integer) v
						.getTag(R.id.real_third_bottom_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
	};

	/**
	 * While the delete overlay is up, touches on a third-party tab go to deleteView and the
	 * parents are told not to intercept, so the scroll view does not take over the drag. Otherwise
	 * it returns false and normal click handling goes on.
	 */
	private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean shouldIntercept = false;
			if (deleteView.isVisible()) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				shouldIntercept = deleteView.onTargetTouch(event);
			}
			return shouldIntercept;
		}
	};

	/**
	 * Moves the view's local drawing rectangle into screen coordinates using getLocationOnScreen.
	 * Example: a 0,0-186,120 rect at screen 300,1500 becomes 300,1500-486,1620.
	 */
	private Rect getViewScreenRect(View v) {
		Rect rect = new Rect();
		int[] xy = new int[2];
		v.getDrawingRect(rect);
		v.getLocationOnScreen(xy);
		rect.offset(xy[0], xy[1]);
		return rect;
	}

	/**
	 * Message codes for uiHandler. MSG_SCROLL_TABS carries the side in arg1 for scrollTabBar;
	 * MSG_SCROLL_TO_CENTER has no argument.
	 */
	private static final int MSG_SCROLL_TABS = 0;
	private static final int MSG_SCROLL_TO_CENTER = 1;

	/**
	 * Marks only the tab at the given position as selected. An index outside the list leaves every
	 * tab unselected.
	 */
	private void updateTabSelection(int current) {
		if (CollectionUtils.isEmpty(tabViews)) {
			return;
		}
		int index = 0;

		for (final View item : tabViews) {
			item.setSelected(current == index);
			index++;
		}
	}

	/**
	 * Returns 0 when the current tab's right edge lies past half the screen width, and 1
	 * otherwise. A failed lookup, such as no list or an index out of range, is printed and treated
	 * as 0. Example: screen 1080 with tab left 500 and width 124 gives right 624 > 540, so 0.
	 */
	private int getNearestTabSide() {
		int current = expManager.getCurrentIndex();
		int sideIndex = 0;
		try {
			View currentView = tabViews.get(current);
			int viewRight = currentView.getLeft() + currentView.getWidth();
			int screenHalfWidth = screenWidth / 2;
			if (viewRight > screenHalfWidth) {
				sideIndex = 0;
			} else {
				sideIndex = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sideIndex;
	}

	/**
	 * Index window computed by scrollToCenterTab; only scrollStart actually moves the strip.
	 */
	private int scrollStart = 0;
	private int scrollEnd = 0;

	/**
	 * Aims for a five-index window around the current tab and scrolls to the left edge of its
	 * first tab. Example: current 1 gives start -1, clamped to 0. Current 6 of 8 tabs gives end 8,
	 * clamped to 7, so start is 3 and the scroll is 3 * tabWidth, 558 px at scale 1.5.
	 */
	private void scrollToCenterTab() {
		scrollStart = expManager.getCurrentIndex() - 2;
		if (scrollStart < 0) {
			scrollStart = 0;
			scrollEnd = 4;
		} else {
			scrollEnd = expManager.getCurrentIndex() + 2;
			if (tabViews != null && scrollEnd >= tabViews.size()) {
				scrollEnd = tabViews.size() - 1;
				scrollStart = scrollEnd - 4;
				if (scrollStart < 0) {
					scrollStart = 0;
				}
			}
		}
		bottomTabView.scrollTo(tabWidth * scrollStart, 0);
	}

	/**
	 * With side 0 the strip centres the current tab when its right edge is past the middle, unless
	 * the last tab already fits on screen. With side 1 it centres the tab when its right edge is
	 * past the middle, and scrolls back to 0 otherwise. Positions come from getLeft inside the
	 * container, so they are unscrolled strip coordinates.
	 */
	private void scrollTabBar(int nearestSide) {
		int current = expManager.getCurrentIndex();
		int selectionIndex = current;
		// An index past the end of the strip leaves the scroll unchanged.
		if (selectionIndex >= tabViews.size()) {
			return;
		}
		// 靠右
		if (nearestSide == 0) {
			View currentView = tabViews.get(current);
			View lastView = tabViews.get(tabViews.size() - 1);

			if (lastView.getLeft() + lastView.getWidth() <= screenWidth) {// 最后一项在显示范围内
			} else {
				int viewRight = currentView.getLeft() + currentView.getWidth();
				int screenHalfWidth = screenWidth / 2;
				if (viewRight > screenHalfWidth) {
					// The centring offset is the tab's left edge minus (half the screen minus half
					// a tab). Example: screen 1080, tabWidth 186 and left 930 give 930 - (540 -
					// 93) = 483.
					int currentViewLeftOffset = currentView.getLeft()
							- (screenHalfWidth - tabWidth / 2);
					bottomTabView.smoothScrollTo(currentViewLeftOffset, 0);
				}

			}

		} else if (nearestSide == 1) {
			// 靠左
			View currentView = tabViews.get(current);
			int viewRight = currentView.getLeft() + currentView.getWidth();
			int screenHalfWidth = screenWidth / 2;
			if (viewRight > screenHalfWidth) {
				int currentViewLeftOffset = currentView.getLeft()
						- (screenHalfWidth - tabWidth / 2);
				bottomTabView.smoothScrollTo(currentViewLeftOffset, 0);

			} else {
				bottomTabView.smoothScrollTo(0, 0);
			}
		}

	}

	/**
	 * 删除键
	 */
	private void setupDeleteButton() {
		// Rebuilds the single right-hand button of the bottom strip for currentType. Type 2 gets a
		// more button with an optional red point, type 3 a search icon, type 4 nothing visible,
		// and the others a delete icon that repeats while held. Every visible variant sends its
		// click to panelClickListener, so performBottomAction decides what happens.
		delExpLayout.setVisibility(View.VISIBLE);
		delExpLayout.removeAllViews();
		bottomRightLine.setVisibility(View.VISIBLE);

		RepeatImageView imgView = new RepeatImageView(context);

		final boolean isThirdTab = (currentType == 2);

		if (isThirdTab) {
			imgView.setImageDrawable(theme.getMoreDrawable());
		} else {
			// 搜索
			if (currentType == 3) {
				// On the default skin the icon uses fixed tinted colours. Otherwise it uses the
				// theme colours, and remote or custom skins press to normalColor adjusted by 0.8.
				// With no theme, both colours are -1.
				int normalColor;
				int checkedColor;
				if (BoardSwitches.defaultSkinActive) {
					normalColor = NightModeFilter.tintColor(0xFF969CA6);
					checkedColor = NightModeFilter.tintColor(0xFF3399FF);
				} else if (theme != null) {
					normalColor = this.normalColor;
					boolean hasRemote = theme.isRemoteSkin()
							|| theme.isCustomSkin();
					checkedColor = hasRemote ? ColorBlendUtils.adjustColor(
							this.normalColor, 0.8f) : this.checkedColor;
				} else {
					normalColor = -1;
					checkedColor = -1;
				}
				EmojiManager.loadCateIcon(imgView, normalColor, checkedColor,
						"face_search", scale, 48);
			} else if (currentType == 4) {
				bottomRightLine.setVisibility(View.GONE);
				delExpLayout.setVisibility(View.GONE);
			} else {
				int normalColor;
				int checkedColor;
				if (BoardSwitches.defaultSkinActive) {
					normalColor = NightModeFilter.tintColor(0xFF969CA6);
					checkedColor = NightModeFilter.tintColor(0xFF3399FF);
				} else if (theme != null) {
					normalColor = this.normalColor;
					boolean hasRemote = theme.isRemoteSkin()
							|| theme.isCustomSkin();
					checkedColor = hasRemote ? ColorBlendUtils.adjustColor(
							this.normalColor, 0.8f) : this.checkedColor;
				} else {
					normalColor = -1;
					checkedColor = -1;
				}
				EmojiManager.loadCateIcon(imgView, normalColor, checkedColor,
						"face_del", scale, 48);
				// Holding the delete icon repeats every 50 ms through repeatListener, which
				// re-enters the same click path.
				imgView.setRepeatListener(repeatListener, 50L);
			}

		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		delExpLayout.addView(imgView, params);
		imgView.setOnClickListener(panelClickListener);
		imgView.setSoundEffectsEnabled(false);
		// The red point shows while the third-party recommend flag is set; performBottomAction
		// clears that flag when it opens the list page.
		if (isThirdTab) {
			TextView redPoint = new TextView(context);
			final boolean showRedPoint = settings.isThirdRecommandNew();// 第三方是否更新标志
			if (showRedPoint) {
				RelativeLayout.LayoutParams redPointParams = new RelativeLayout.LayoutParams(
						(int) (25 * scale), (int) (25 * scale));
				int leftOffset = (int)(delExpLayout.getWidth() - 30 * scale);
				int topOffset = (int) (8 * scale);
				int rightOffset = (int) (16 * scale);
				int bottomOffset = 0;
				redPointParams.setMargins(leftOffset, topOffset, rightOffset, bottomOffset);
				DeprecatedViewHelper.setBackground(redPoint, new RadialGlowDrawable());
				delExpLayout.addView(redPoint, redPointParams);
			}
		}
	}

	/**
	 * Edit modes are left before the action, so no delete or collect mode stays open while it
	 * runs.
	 */
	private View.OnClickListener panelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getTitle();
			performBottomAction();
			onBalloonHint((BalloonRenderer) null);
		}
	};

	/**
	 * Each repeat calls performClick on the held view, so held deletes take the same path as a
	 * tap. The one repeat count tested for here is left out.
	 */
	private RepeatButton.RepeatListener repeatListener = new RepeatButton.RepeatListener() {
		@Override
		public void onRepeat(View view, long duration, int repeatCount) {
			if (repeatCount != 0xFFFFFFFF) {
				view.performClick();
			}
		}
	};

	/**
	 * 底部右侧按钮：第三方进入列表页，个性化进入搜索，其余为删除
	 */
	private void performBottomAction() {
		// Reads currentType once and picks one of three branches: open the list page, leave doutu
		// search, or delete.
		int type = currentType;
		if (type == 2) {
			ToolboardManager.dismissBoard();
			skinHost.getInputController().hideInputView();
			settings.setThirdRecommandNew(false);
			settings.hasPendingWrites(16);
			// FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a
			// context that is not an Activity. CLEAR_TOP closes any activities above an existing
			// instance in that task.
			Intent intent = new Intent(context, ThirdExpListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			ExpressionInputController.placeholder();
			PingbackLogger.getInstance(
					QQPYInputMethodApplication.getApplictionContext()).log("b145");
		} else if (type == 3) {
			// Only outside the app's own editor is search mode torn down. The hint is cleared, two
			// keyboard types get their own panel handling, the floating candidate view is
			// refreshed, and the stored search mode and word are reset.
			if (!ExpressionInputController.isQqPinyinEditor()) {
				ToolboardManager.dismissBoard();
				PingbackLogger.getInstance(
						QQPYInputMethodApplication.getApplictionContext()).log("b365");
				skinHost.getAnimator().setHintText(true, (CharSequence) "");
				if (skinHost.getThemeLoader() != null
						&& skinHost.getThemeLoader().getCurrentPanel() != null) {
					int keyboardId = skinHost.getThemeLoader().getCurrentPanel().getKeyboardType();
					if (keyboardId == 30) {
						skinHost.getAnimator().detachPanel(
								skinHost.getThemeLoader().getCurrentPanel());
					} else if (keyboardId == 34) {
						skinHost.getAnimator().prepareLayout();
					}
				}
				if (FloatingKeyboardController.isFloatingEnabled()) {
					skinHost.getCandidateClient().scheduleRefresh();
				}
				SettingsManager.getInstance().setDoutuSearchMode(false);
				SettingsManager.getInstance().setDoutuSearchWord("");
				SettingsManager.getInstance().hasPendingWrites(16);
			}
		} else {
			// If the text right before the cursor equals the last inserted keyword, the whole
			// keyword is removed at once and cleared; otherwise a single key action is sent.
			// Example: keyword "hug" with "...hug" before the cursor deletes 3 characters.
			String lastText = skinHost.getExpressionPanel().getKeyword();
			PingbackLogger.getInstance(
					QQPYInputMethodApplication.getApplictionContext()).log("b84");
			if (lastText.length() > 0
					&& skinHost.getInputController().getTextBeforeCursorOrEmpty(lastText.length()).equals(lastText)) {
				skinHost.getInputController().getInputService().deleteSurroundingInput(lastText.length(), 0);
				skinHost.getExpressionPanel().setKeyword("");
				return;
			}
			skinHost.getInputController().sendKeyAction(67, 0, 3);
		}
	}

	/**
	 * Re-runs switchToType only when the selected type equals the one shown, which reloads it. A
	 * different type, or a panel without its pager, is left alone.
	 */
	@Override
	public void onSelectedChanged(int type) {
		super.onSelectedChanged(type);
		if (viewPager != null && currentType == type) {
			switchToType(type);
		}
	}

	/**
	 * Passes -1 so applyTypeSettings chooses the page. The exception is yan with a dirty
	 * favourites flag, which opens page 1.
	 */
	public void switchToType(int type) {
		int selectFirstPage = -1;
		if (1 == type) {
			final boolean hasYanTabUpdated = YanTabProvider.favoriteDirty;
			if (hasYanTabUpdated) {
				selectFirstPage = 1;
			}
		}
		switchTypeWithPage(type, selectFirstPage);
	}

	/**
	 * currentType is set first, because applyTypeSettings, startPageLoad and mainHandler's stale
	 * check all read it. The adapter cache is cleared and the radios updated before the background
	 * load is posted. The page chosen here is stored in expManager and applied when mainHandler
	 * calls selectPage.
	 */
	public void switchTypeWithPage(int type, int page) {
		currentType = type;
		expManager.setBoardType(currentType);
		applyTypeSettings(type, page);
		clearExpCache();
		updateTabChecked(type);
		startPageLoad();
		logDoutuPage(expManager.getCurrentIndex());
	}

	/**
	 * 根据不同的类型设置小红点选中等状态
	 *
	 * @param type
	 */
	private void applyTypeSettings(int type, int selectFirstPage) {
		// Picks the start page for a type, refreshes the red points on the other type tabs and
		// clears the update flags of the type being opened. A page other than -1 from the caller
		// is kept, except that a pending emoji update forces emoji page 1.
		int currentPage = selectFirstPage;
		final boolean hasYanTabUpdated = SettingsManager
				.getInstance().isYanUpdate();
		final boolean hasYanTabOnLineUpdated = SettingsManager
				.getInstance().isYanUpdate();
		final boolean thirdUpdate = SettingsManager.getInstance().hasThirdExpUpdate();// 第三方更新
		final boolean lastShowRedPoint = SettingsManager.getInstance().hasDoutuTabUpdate();



		if (0 == type) {
			if (currentPage == -1) {
				currentPage = getSavedPageForType(type);
			}

			boolean isQqMoji = SettingsManager.getInstance()
					.hasQqEmojiUpdate();
			if (isQqMoji) {
				SettingsManager.getInstance().setQqEmojiUpdate(false);
				currentPage = 1;
			}

			// 只要有更新
			boolean showRedPoint = hasYanTabUpdated || hasYanTabOnLineUpdated;
			// The yan point shows on any yan update. The third-party point below also needs no
			// pending doutu-tab update and showThirdRedPoint set; a doutu-tab update shows the
			// doutu point instead.
			yanRedPoint.setVisibility(showRedPoint ? View.VISIBLE : View.INVISIBLE);
			// 第三方红点控制
			int visibility = (thirdUpdate && !lastShowRedPoint
					&& showThirdRedPoint) ? View.VISIBLE
					: View.INVISIBLE;
			thirdRedPoint.setVisibility(visibility);
			// 个性化
			visibility = (lastShowRedPoint ? View.VISIBLE : View.INVISIBLE);
			doutuRedPoint.setVisibility(visibility);

		}

		else if (1 == type) {
			if (hasYanTabUpdated || hasYanTabOnLineUpdated) {
				SettingsManager.getInstance().setYanUpdate(
						false);
				SettingsManager.getInstance().setYanUpdate(
						false);
				SettingsManager.getInstance().hasPendingWrites(16);
			}

			if (currentPage == -1) {
				// An online yan update opens page 2; otherwise the saved yan page opens.
				if (hasYanTabOnLineUpdated) {
					currentPage = 2;
				} else {
					currentPage = getSavedPageForType(type);
				}
			}

			expManager.refreshIfUpdated();

			// 第三方红点
			int visibility = (thirdUpdate && !lastShowRedPoint
					&& showThirdRedPoint) ? View.VISIBLE
					: View.INVISIBLE;
			thirdRedPoint.setVisibility(visibility);
			// 个性化
			visibility = (lastShowRedPoint ? View.VISIBLE	: View.INVISIBLE);
			doutuRedPoint.setVisibility(visibility);
			// Yan
			yanRedPoint.setVisibility(View.INVISIBLE);
		}

		else if (2 == type) {
			int selected = getSavedPageForType(type);
			if ((-2 != selected) && thirdUpdate) {// 有更新
				SettingsManager.getInstance().setThirdExpUpdate(false);
				SettingsManager.getInstance().hasPendingWrites(16);

			}

			boolean favoriteDirty = hasYanTabUpdated || hasYanTabOnLineUpdated;
			yanRedPoint.setVisibility(favoriteDirty ? View.VISIBLE : View.INVISIBLE);
			thirdRedPoint.setVisibility(View.INVISIBLE);
			int visibility = (lastShowRedPoint ? View.VISIBLE : View.INVISIBLE);
			doutuRedPoint.setVisibility(visibility);

			boolean hasLocalExp = ExpRepository.getInstance().hasLocalExp();
			boolean hasRecommendData = expManager.checkThirdExps();
			// Stored for updateEmptyHint, which shows the empty text on this type when neither
			// source has content.
			hasRecommend = hasLocalExp || hasRecommendData;

			// Example traces: saved -1 with both local and recommended content gives page 1. Saved
			// -1 with either source missing gives 0. Saved 3 gives 3, but a pending third-party
			// update turns any saved value other than -2 into page 0.
			if (currentPage == -1) {
				int page = 1;
				if (selected != -1 && selected != -2) {
					page = selected;
				} else if (!hasLocalExp || !hasRecommendData) {
					page = 0;
				}
				currentPage = (-2 != selected && thirdUpdate) ? 0 : page;
			}

		} else if (3 == type) {// 个性化
			boolean wordCloundUpdate = SettingsManager
					.getInstance().hasDoutuRecommendUpdate();
			boolean favoriteDirty = hasYanTabUpdated || hasYanTabOnLineUpdated;
			yanRedPoint.setVisibility(favoriteDirty ? View.VISIBLE : View.INVISIBLE);

			final boolean tipsShowing = thirdUpdate && !lastShowRedPoint
					&& showThirdRedPoint;
			// 第三方红点
			thirdRedPoint.setVisibility(tipsShowing ? View.VISIBLE : View.INVISIBLE);
			doutuRedPoint.setVisibility(View.INVISIBLE);
			// A pending recommend update opens page 1, the tab where buildTabs shows that update's
			// red point.
			if (currentPage == -1) {
				// 有更新
				currentPage = wordCloundUpdate ? 1
						: getSavedPageForType(type);
			}
			// 个性化更新显示状态
			if (lastShowRedPoint) {
				// 个性化展开内容后，复位小红点状态
				showThirdRedPoint = false;
				// Opening doutu consumes its tab update and keeps the third-party point hidden
				// until initTitleBar or a new panel sets showThirdRedPoint again.
				SettingsManager.getInstance().setDoutuTabUpdate(false);
			}
			SettingsManager.getInstance().hasPendingWrites(16);


		} else if (4 == type) {// GIF
			if (currentPage == -1) {
				currentPage = getSavedPageForType(type);
			}
			int visibility = (!hasYanTabUpdated && !hasYanTabOnLineUpdated) ? View.INVISIBLE
					: View.VISIBLE;
			yanRedPoint.setVisibility(visibility);
			// 第三方红点
			visibility = (thirdUpdate && !lastShowRedPoint && showThirdRedPoint) ? View.VISIBLE
					: View.INVISIBLE;
			thirdRedPoint.setVisibility(visibility);
			// 个性化
			visibility = (lastShowRedPoint ? View.VISIBLE	: View.INVISIBLE);
			doutuRedPoint.setVisibility(visibility);
		}
		// The page is only stored here; selectPage applies it after the background load.
		expManager.setCurrentIndex(currentPage);
	}

	/**
	 * 保存当前类型所在的页
	 */
	private void resetTypeSetting() {
		// Persists the current page index under the current type. It runs on every page index
		// change, and getSavedPageForType reads the value back on the next switch. A type outside
		// 0 to 4 saves nothing but still requests the write.
		final int currentPage = expManager.getCurrentIndex();
		SettingsManager manager = SettingsManager.getInstance();
		switch (currentType) {
		case 0:
			manager.setEmojiPage(currentPage);
			break;
		case 1:
			manager.setYanPage(currentPage);
			break;
		case 2:
			manager.setThirdPage(currentPage);
			break;
		case 3:
			manager.setDoutuPage(currentPage);
			break;
		case 4:
			manager.setGifPage(currentPage);
			break;
		default:
			break;
		}
		manager.hasPendingWrites(16);
	}

	/**
	 * Returns the last expression type from settings; initPanel opens that type.
	 */
	public int isSupportedType() {
		return SettingsManager.getInstance().getLastExpressionType();
	}

	/**
	 * Reads back what resetTypeSetting stored; an unknown type gives page 0.
	 */
	private int getSavedPageForType(int type) {
		int currentPage = 0;
		SettingsManager manager = SettingsManager.getInstance();
		switch (type) {
		case 0:
			currentPage = manager.getEmojiPage();
			break;
		case 1:
			currentPage = manager.getYanPage();
			break;
		case 2:
			currentPage = manager.getThirdPage();
			break;
		case 3:
			currentPage = manager.getDoutuPage();
			break;
		case 4:
			currentPage = manager.getGifPage();
			break;
		default:
			break;
		}
		return currentPage;
	}

	/**
	 * Checks exactly one of the five radios and logs the type. An unknown type leaves the radios
	 * as they were and logs nothing.
	 */
	private void updateTabChecked(int type) {
		switch (type) {
		case 0:
			emojiRadio.setChecked(true);
			yanRadio.setChecked(false);
			thirdRadio.setChecked(false);
			doutuRadio.setChecked(false);
			gifRadio.setChecked(false);
			PingbackLogger.getInstance(
					QQPYInputMethodApplication.getApplictionContext()).log("b196");
			break;
		case 1:
			emojiRadio.setChecked(false);
			yanRadio.setChecked(true);
			thirdRadio.setChecked(false);
			doutuRadio.setChecked(false);
			gifRadio.setChecked(false);
			PingbackLogger.getInstance(
					QQPYInputMethodApplication.getApplictionContext()).log("b197");
			break;
		case 2:
			emojiRadio.setChecked(false);
			yanRadio.setChecked(false);
			thirdRadio.setChecked(true);
			doutuRadio.setChecked(false);
			gifRadio.setChecked(false);
			PingbackLogger.getInstance(
					QQPYInputMethodApplication.getApplictionContext()).log("b198");
			break;
		case 3:
			emojiRadio.setChecked(false);
			yanRadio.setChecked(false);
			thirdRadio.setChecked(false);
			doutuRadio.setChecked(true);
			gifRadio.setChecked(false);
			PingbackLogger.getInstance(
					QQPYInputMethodApplication.getApplictionContext()).log("b377");
			break;
		case 4:
			emojiRadio.setChecked(false);
			yanRadio.setChecked(false);
			thirdRadio.setChecked(false);
			doutuRadio.setChecked(false);
			gifRadio.setChecked(true);
			PingbackLogger.getInstance(
					QQPYInputMethodApplication.getApplictionContext()).log("b533");
			break;
		default:
			break;
		}
	}

	/**
	 * Runs only for the yan type and the strip view at position 3, so index - 3 is always 0 and
	 * only the first saved version flag is read. A visible non-text child is hidden, and the flag
	 * cleared and saved, only when that flag is true.
	 */
	private void clearYanRedPoint(View view, int index) {
		if (currentType != 1) {
			return;
		}
		if (index == 3) {
			if (view instanceof RelativeLayout) {
				RelativeLayout layout = (RelativeLayout) view;
				int count = layout.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = layout.getChildAt(i);
					if (!(child instanceof TextView)) {
						if (child.getVisibility() == View.VISIBLE) {
							List<Boolean> flags = YanTabProvider
									.getSavedVersionFlags();
							if (flags != null) {
								int index2 = index - 3;
								if (index2 < flags.size()
										&& flags.get(index2)) {
									flags.set(index2, false);
									YanTabProvider.saveVersionFlags(flags);
									SettingsManager.getInstance()
											.hasPendingWrites(16);
									child.setVisibility(View.INVISIBLE);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 个性化tab滑到对应页时清除该页的小红点
	 */
	private void clearRedPoint(View view, int index) {
		// Acts on doutu only. It hides the point on tab 1, 3 or 4 and clears the matching settings
		// flag if it is still set. Tabs 1 and 3 also request a settings write; the tab 4 flag is
		// only set to false.
		if (currentType != 3) {
			return;
		}

		if (view instanceof RelativeLayout) {
			if (index == 1) {
				View redPoint = view
						.findViewById(R.id.third_recommend_red_point_id);
				if (redPoint != null) {
					redPoint.setVisibility(View.INVISIBLE);
					if (SettingsManager.getInstance().hasDoutuRecommendUpdate()) {
						SettingsManager.getInstance().setDoutuRecommendUpdate(false);
						SettingsManager.getInstance().hasPendingWrites(16);
					}
				}
			} else if (index == 3) {
				View point = view.findViewById(R.id.word_cloud_red_point_id);
				if (point != null) {
					point.setVisibility(View.INVISIBLE);
					if (SettingsManager.getInstance().isWordCloudUpdate()) {
						SettingsManager.getInstance().setWordCloudUpdate(false);
						SettingsManager.getInstance().hasPendingWrites(16);
					}
				}
			} else if (index == 4) {
				View redPoint = view.findViewById(R.id.crazy_doutu_red_point_id);
				if (redPoint != null) {
					redPoint.setVisibility(View.INVISIBLE);
					if (SettingsManager.getInstance().hasCrazyDoutuUpdate()) {
						SettingsManager.getInstance().setCrazyDoutuUpdate(false);
					}
				}
			}
		}
	}
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The controller fetched here is the one for the page being left, because currentIndex
			// still holds the old position at this point.
			BaseExpressionController currentItem = expManager
					.getItemAt(currentIndex);
			if (null != currentItem) {
				currentItem.onShow();
			}
			currentIndex = position;
			onPageIndexChanged(currentIndex);

			// The direction of travel picks the scroll side: a lower page sends 1, a higher one 0.
			// handleMessage is called directly, so the scroll runs now rather than through the
			// queue, and edit modes are left. Reselecting the same page does neither.
			if (currentIndex < lastPage) {
				Message msg = uiHandler.obtainMessage(MSG_SCROLL_TABS);
				msg.arg1 = 1;
				uiHandler.handleMessage(msg);
				getTitle();
			} else if (currentIndex > lastPage) {
				Message msg = uiHandler.obtainMessage(MSG_SCROLL_TABS);
				msg.arg1 = 0;
				uiHandler.handleMessage(msg);
				getTitle();
			}

			BaseExpressionController item = expManager.getCurrentItem();
			if (item != null) {
				if (item.isLoaded()) {
					applyFirstTabRedPoint();
				}
				// Red points are cleared only for controllers in the states tested here.
				// applyFirstTabRedPoint runs once a controller reports that it is loaded.
				if (item.isStateTwo() || item.isStateSix()
					|| item.state == 9) {
					applyRedPointAt(position);
				}
				item.onModeChanged(currentIndex);
			}
			updateExpiryState();
			// lastPage is updated after the direction check above, because that check compares
			// against the previous page.
			lastPage = position;
			logDoutuPage(position);
			if (skinHost.getAnimator().getCandidatePopup() != null
					&& skinHost.getAnimator().getCandidatePopup().isShowing()) {
				skinHost.getAnimator().dismissCandidatePopup();
			}

		}

	};
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * the panel, and that thread must have one. buildTabs posts MSG_SCROLL_TO_CENTER to it;
	 * onPageSelected calls it directly for MSG_SCROLL_TABS.
	 */
	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int param = msg.arg1;
			switch (msg.what) {
			case MSG_SCROLL_TABS:
				scrollTabBar(param);
				break;
			case MSG_SCROLL_TO_CENTER:
				scrollToCenterTab();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Logs a page view only for doutu and only for pages 0 to 3; other positions log nothing.
	 */
	protected void logDoutuPage(int pos) {
		// 个性化tab各页的点击量
		if (3 == currentType) {
			switch (pos) {
			case 0:
				PingbackLogger.getInstance(
						QQPYInputMethodApplication.getApplictionContext()).log("b504");
				break;
			case 1:
				PingbackLogger.getInstance(
						QQPYInputMethodApplication.getApplictionContext()).log("b505");
				break;
			case 2:
				PingbackLogger.getInstance(
						QQPYInputMethodApplication.getApplictionContext()).log("b506");
				break;
			case 3:
				PingbackLogger.getInstance(
						QQPYInputMethodApplication.getApplictionContext()).log("b507");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * currentIndex tracks the pager's selected page and is read by onPageSelected before it is
	 * updated. lastPage is the page of the previous selection and gives the swipe direction.
	 */
	private int currentIndex = 0;
	private int lastPage = 0;

	/**
	 * 清除颜表情新表情提示
	 */
	private void applyFirstTabRedPoint() {
		// Reads the strip view at position 3, not 0, and passes its plain tag as the index. A tag
		// of another type throws ClassCastException, which is printed and ignored. At least four
		// tabs are needed.
		if (CollectionUtils.isNotEmpty(tabViews)
				&& tabViews.size() > 3) {
			final View firstView = tabViews
					.get(3);
			try {
				Integer index = (Integer) firstView.getTag();
				if (index != null) {
					clearYanRedPoint(firstView, index.intValue());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清除本地以及搜索黄点逻辑
	 *
	 * @param index
	 *            对应于滑动到pager的index
	 */
	private void applyRedPointAt(final int index) {
		// Needs more than three tabs and a position inside the list; clearRedPoint then acts only
		// on doutu pages 1, 3 and 4.
		int tabSize = CollectionUtils.size(tabViews);
		if (CollectionUtils.isNotEmpty(tabViews)
				&& tabSize > 3
				&& index < tabSize) {
			final View expView = tabViews.get(index);
			clearRedPoint(expView, index);
		}
	}

	/**
	 * expManager's index is set first, because updateEmptyHint and resetTypeSetting both read it
	 * from there.
	 */
	private void onPageIndexChanged(int index) {
		expManager.setCurrentIndex(index);
		updateEmptyHint(currentType);
		updateTabSelection(index);
		resetTypeSetting();
	}

	/**
	 * Programmatic counterpart of onPageSelected, used after a load. It moves the pager without
	 * animation and does the same bookkeeping, but no tab scrolling, no leaving of edit modes and
	 * no logging.
	 */
	public void selectPage(int index) {
		currentIndex = index;
		viewPager.setCurrentItem(index, false);
		onPageIndexChanged(index);
		BaseExpressionController item = expManager.getCurrentItem();
		if (item != null) {
			if (item.isLoaded()) {
				applyFirstTabRedPoint();
			}
			if (item.isStateTwo() || item.isStateSix()
				|| item.state == 9) {
				applyRedPointAt(index);
			}
			item.onModeChanged(index);
		}
		updateExpiryState();
		lastPage = index;
	}

	/**
	 * Shows the recommendation view only for favourites or recommended controllers that have
	 * content, network and a version newer than the stored one. Example: info.version 5 against
	 * stored 3 shows it; stored 5, or version 0, hides it. Every other path hides it.
	 */
	private void updateExpiryState() {
		final BaseExpressionController controller = expManager.getCurrentItem();
		if (controller == null) {
			hideExpInfo();
			return;
		}
		if (controller.isStateTwo()) {// 收藏
			ExpInfo info = expManager.getFavoriteExp();
			if (info == null || CollectionUtils.isEmpty(info.expItems)
					|| !DictConfigClient.isNetworkAvailable(context)) {
				hideExpInfo();
				return;
			}
			DictConfigClient.getInstance(context);
			SettingsManager.getInstance().forceCommitConfig();
			long lastUpdate = info.version;
			final boolean update = lastUpdate > SettingsManager.getInstance()
					.getFavoriteExpVersion();
			if (update && lastUpdate > 0) {
				showExpInfo(info, false);
				return;
			}

		} else if (controller.isStateFive()) {// 推荐
			ExpInfo info = expManager.getLastTextExp();
			if (info == null || TextUtils.isEmpty(info.picList)
					|| !DictConfigClient.isNetworkAvailable(context)) {
				hideExpInfo();
				return;
			}
			DictConfigClient.getInstance(context);
			SettingsManager.getInstance().forceCommitConfig();
			long lastUpdate = info.version;
			final boolean update = lastUpdate > SettingsManager.getInstance()
					.getRemoteExpVersion();
			if (update && lastUpdate > 0) {
				showExpInfo(info, false);
				return;
			}
		}
		hideExpInfo();
	}

	/**
	 * 整理收藏面板
	 *
	 * @param type
	 */
	public void showTidyDialog(final int type, final int index) {
		// Covers the input view plus the toolbar with a popup anchored at the toolbar's window
		// position. Cancel only leaves edit modes. Tidy clicks the tab at index, waits 500 ms for
		// that page to become current, then starts the tidy action on yan favourites (type 1) or
		// third-party favourites (type 3). index must lie inside tabViews.
		ViewGroup parent = (ViewGroup) skinHost.getAnimator().getInputView();
		ViewGroup inputView = (ViewGroup) skinHost.getAnimator().getToolbar();
		View dialog = LayoutInflater.from(context).inflate(
				R.layout.include_exp_tidy_dialog, parent, false);
		int width = parent.getWidth();
		int height = parent.getHeight() + inputView.getHeight();
		tidyPopup = new PopupWindow(dialog, width, height);

		View cancelButton = dialog.findViewById(R.id.tv_exp_fav_cancel);
		View okButton = dialog.findViewById(R.id.tv_exp_fav_tidy);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_exp_fav_cancel:
					getTitle();
					tidyPopup.dismiss();
					break;
				case R.id.tv_exp_fav_tidy:
					tidyPopup.dismiss();
					getTitle();
					// performClick goes through tabClickListener, which switches the pager to that
					// page.
					tabViews.get(index).performClick();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							BaseExpressionController item = expManager
									.getCurrentItem();
							if (1 == type) {
								if (item != null
										&& item instanceof YanFavoriteTab) {
									((YanFavoriteTab) item).applyAction(1,
											null, null);
								}
							} else if (3 == type) {
								if (item != null
										&& item instanceof ThirdFavoriteTab) {
									((ThirdFavoriteTab) item).onTipsConfirm(1,
											null);
								}
							}
						}
					}, 500);

					break;

				default:
					break;
				}
			}
		};
		int[] location = new int[2];
		inputView.getLocationInWindow(location);

		// Any edit mode is closed before the popup appears.
		getTitle();

		cancelButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		tidyPopup.showAtLocation(inputView, Gravity.TOP | Gravity.LEFT,
				location[0], location[1]);
	}

	/**
	 * Dismisses the tidy popup if it is showing; the reference is kept for reuse checks.
	 */
	private void dismissTidyDialog() {
		if (tidyPopup != null && tidyPopup.isShowing()) {
			tidyPopup.dismiss();
		}
	}

	/**
	 * After super.showPanel this tears down transient state. It dismisses popups and dialogs,
	 * gives the current controller onShow then onDismiss, quits the background thread, clears
	 * every handler queue and empties Glide's memory cache. The next startPageLoad recreates the
	 * thread and handler.
	 */
	@Override
	public void showPanel() {
		super.showPanel();
		getTitle();
		ExpGifDatabase.needRefresh = true;
		if (null != expDetailDialog) {
			expDetailDialog.dismissPopup();
		}
		ThirdExpressionManager.dismissTipsDialog();

		BaseExpressionController item = expManager.getCurrentItem();
		if (null != item) {
			item.onShow();
			item.onDismiss();
		}

		dismissTidyDialog();

		if (bgThread != null) {
			bgThread.quit();
			bgThread = null;
		}
		if (backgroundHandler != null) {
			backgroundHandler.removeCallbacksAndMessages(null);
			backgroundHandler = null;
		}
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		dismissCrazyDoutuDialog();

		// 释放Glide占用的空间
		if (context != null) {
			Glide.get(this.context).clearMemory();
		}

	}

	/**
	 * Asks expManager to refresh all of its controllers.
	 */
	@Override
	public void onShow() {
		expManager.refreshAll();
	}

	/**
	 * Creates the background thread and its handler on first use, since showPanel tears them down,
	 * then posts the current type as the message code. The adapter is told the selected type
	 * before the load is posted.
	 */
	private void startPageLoad() {
		expManager.clearPageListener();
		((ExpPagerAdapter) viewPager.getAdapter()).setSelectedIndex(currentType);
		if (bgThread == null) {
			bgThread = new HandlerThread("background_thread");
			bgThread.start();
		}
		if (backgroundHandler == null) {
			backgroundHandler = new PageLoadHandler(bgThread.getLooper());
		}
		backgroundHandler.sendEmptyMessage(currentType);
	}

	/**
	 * Runs on bgThread. It builds the controller list for the type in msg.what there, then hands
	 * the list to mainHandler with the same code, so the view work happens on the main looper.
	 */
	private class PageLoadHandler extends Handler {
		public PageLoadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type = msg.what;
			List<BaseExpressionController> list = expManager
					.getItemsForTab(type);
			mainHandler.obtainMessage(type, list).sendToTarget();
		}
	}

	/**
	 * Creates the recommendation view on first use. hideExpInfo drops it, so each show after a
	 * hide builds a new one.
	 */
	private void showExpInfo(ExpInfo expInfo, boolean updateView) {
		if(expInfoLoader == null) {
			expInfoLoader = new ExpRecommendView(skinHost, panelView);

		}
		expInfoLoader.showRecommend(expInfo, updateView);
	}

	private void hideExpInfo() {
		if (expInfoLoader != null) {
			expInfoLoader.hideRecommend();
			expInfoLoader = null;
		}
	}

	private void clearExpCache() {
		expManager.clearAdapter();
	}

	/**
	 * 表情最近为空时的内容填充
	 *
	 * @param type
	 */
	public void updateEmptyHint(int type) {
		// Hides the hint first. It then shows it for the emoji type on page 0 when the recents are
		// empty, or for the third-party type when it has no content.
		emptyRecentView.setVisibility(View.GONE);
		if (type == 0
				&& EmojiRecentsManager.getInstance(context).isShowEmpty()
				&& expManager.getCurrentIndex() == 0) {
			emptyRecentText.setText(R.string.exp_emoji_empty);
			emptyRecentView.setVisibility(View.VISIBLE);
		} else if (type == 2
				&& !hasRecommend) {
			emptyRecentText.setText(R.string.exp_recommend_empty);
			emptyRecentView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The four doutu helpers below act only while the doutu type is shown. Local means the current
	 * controller is in state two, remote means state five, and the reset methods send
	 * onModeChanged(0) to that controller.
	 */
	public boolean isLocalTabSelected() {
		if (currentType != 3) {
			return false;
		}

		BaseExpressionController items = expManager.getCurrentItem();
		if (items != null && items.isStateTwo()) {
			return true;
		}
		return false;
	}

	public void resetLocalTab() {
		if (currentType != 3) {
			return;
		}

		BaseExpressionController items = expManager.getCurrentItem();
		if (items != null && items.isStateTwo()) {
			items.onModeChanged(0);
		}
	}

	public boolean isRemoteTabSelected() {
		if (currentType != 3) {
			return false;
		}
		BaseExpressionController items = expManager.getCurrentItem();
		if (items != null && items.isStateFive()) {
			return true;
		}
		return false;
	}

	public void resetRemoteTab() {
		if (currentType != 3) {
			return;
		}
		BaseExpressionController items = expManager.getCurrentItem();
		if (items != null && items.isStateFive()) {
			items.onModeChanged(0);
		}
	}

	/**
	 * Only a QQEmojiRelativeLayout root takes the balloon. Callers in this class pass null after a
	 * click or a page change.
	 */
	@Override
	public void onBalloonHint(BalloonRenderer renderer) {
		if (panelView != null && panelView instanceof QQEmojiRelativeLayout) {
			final QQEmojiRelativeLayout layout = (QQEmojiRelativeLayout) panelView;
			layout.setBalloonHint(renderer);
		}

	}

	/**
	 * Delete-mode callbacks: onDeleteConfirm comes from the fav/delete button through
	 * cancelEditing, and getMode from getTitle when the mode is left.
	 */
	public interface DeleteListener {
		void onDeleteConfirm();

		void getMode();
	}

	/**
	 * Doutu tips callbacks: onDeleteConfirm comes from the done button, and getMode from getTitle.
	 */
	public interface CrazyDoutuListener {
		void onDeleteConfirm();

		void getMode();
	}

	// 第三方tips
	public interface TipsListener {
		/**
		 * Receives the edit mode and item that showTipsBar stored, when the OK text is tapped.
		 */
		void onTipsConfirm(int dialogType, ExpItem expItem);
	}

	/**
	 * onEditConfirm comes from cancelEditing, and onDeleteConfirm from getTitle when collect mode
	 * is left.
	 */
	public interface FavoriteEditListener {
		void onEditConfirm();

		void onDeleteConfirm();
	}

	/**
	 * 用于第三方表情分享
	 */
	@Override
	public void onExpItemClick(ExpInfo expInfo) {

		// Without network only a toast appears. Otherwise the share popup is created once, reused,
		// and shown over the input view.
		if (DictConfigClient.isNetworkAvailable(context)) {
			if (expDetailDialog == null) {
				expDetailDialog = new ExpressionSharePopup(context, skinHost);
			}
			PingbackLogger.getInstance(
					QQPYInputMethodApplication.getApplictionContext()).log("b440");
			expDetailDialog.showSharePopup(
					skinHost.getAnimator().getInputView(), expInfo);
		} else {
			// 网络异常
			ToastUtil
					.getInstance(skinHost)
					.show((CharSequence) context.getString(R.string.network_error_toast_text),
							Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Builds a dialog bound to the input view's window token and gives its buttons rounded
	 * pressed-state backgrounds. Once shown, it clears the show-tips setting, so onClick offers it
	 * only once. OK turns the feature on, closes the board, clears the board cache and refreshes a
	 * toolbar item.
	 */
	private void showCrazyDoutuDialog(final Context mContext,
			final SkinComponents skinHost) {
		LayoutInflater flater = LayoutInflater.from(mContext);
		// A previous dialog is dismissed and dropped before the new one is built.
		if (customServiceDialog != null) {
			customServiceDialog.dismiss();
			customServiceDialog = null;
		}
		customServiceDialog = new CustomServiceDialog(mContext,
				skinHost.getAnimator()
						.getInputView().getWindowToken());
		customServiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int layoutId = R.layout.dialog_crazy_doutu_open_tips;
		View customView = flater.inflate(layoutId, null, false);
		customServiceDialog.setContentView(customView);
		customServiceDialog.setCanceledOnTouchOutside(false);

		final int cornerRadius = DensityUtils.dp2px(mContext, 5.0f);
		DeprecatedViewHelper.setBackground(
				customView.findViewById(R.id.v_crazy_doutu_open_tips_container),
				DrawableFactory.createRoundRect(0xFFFFFFFF, (float) cornerRadius));

		TextView cancelButton = (TextView) customView
				.findViewById(R.id.tv_crazy_doutu_open_tips_cancel);
		TextView okButton = (TextView) customView
				.findViewById(R.id.tv_crazy_doutu_open_tips_ok);

		int radius = DensityUtils.dp2px(mContext, 3.0f);
		int pressedColor = ColorBlendUtils.blendColor(436207616, 0xFF3399FF);
		float radiusF = radius;
		Drawable okNormalDrawable = DrawableFactory.createRoundRect(0xFF3399FF,
				radiusF);
		Drawable okPressedDrawable = DrawableFactory.createRoundRect(pressedColor,
				radiusF);
		StateListDrawable okListDrawable = DrawableFactory.createPressedSelector(okNormalDrawable,
				okPressedDrawable);
		DeprecatedViewHelper.setBackground(okButton, okListDrawable);

		int cancelPressedColor = ColorBlendUtils.blendColor(436207616, 0xFFFFFFFF);
		int cancelStrokeColor = ColorBlendUtils.adjustColor(0xFF969CA6, 0.6f);
		Drawable cancelNormalDrawable = DrawableFactory.createRoundedRectWithStroke(0xFFFFFFFF,
				radiusF, cancelStrokeColor, 2);
		Drawable cancelPressedDrawable = DrawableFactory.createRoundedRectWithStroke(cancelPressedColor,
				radiusF, cancelStrokeColor, 2);
		StateListDrawable cancelListDrawable = DrawableFactory.createPressedSelector(
				cancelNormalDrawable, cancelPressedDrawable);
		DeprecatedViewHelper.setBackground(cancelButton, cancelListDrawable);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissCrazyDoutuDialog();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsManager.getInstance().setCrazyDoutuEnabled(true);
				String interceptStrng = mContext
						.getResources()
						.getString(
								R.string.tips_crazy_doutu_tips_opend);
				ToastUtil.getInstance(null).show((CharSequence) interceptStrng,
						Toast.LENGTH_SHORT);
				dismissCrazyDoutuDialog();
				ToolboardManager.dismissBoard();
				ToolboardManager.clearBoardCache();
				// A failure to refresh the toolbar item is printed and ignored; the setting stays enabled.
				try {
					ExpressionPanel.this.skinHost.getAnimator().getToolbar().refreshItem(24);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		customServiceDialog.show();
		SettingsManager.getInstance().setShowCrazyDoutuTips(false);
	}

	/**
	 * Drops the reference only when the dialog is showing; showCrazyDoutuDialog dismisses any
	 * instance still kept.
	 */
	public void dismissCrazyDoutuDialog() {
		if (customServiceDialog != null && customServiceDialog.isShowing()) {
			customServiceDialog.dismiss();
			customServiceDialog = null;
		}
	}

	/**
	 * Draws a tinted, scaled bitmap centred in its bounds, plus a bar along the bottom when built
	 * with a non-zero stroke colour; used for the type tabs and mode icons.
	 */
	public static class IconDrawable extends Drawable {

		Bitmap iconBitmap;
		private RectF rect = new RectF();
		private float rectWidth;
		private float rectHeight;
		private int backgroundColor;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public IconDrawable(Context context, int id, int color, float scale) {
			this(context, id, color, scale, 0);
		}

		/**
		 * The bitmap is decoded, scaled to 0.65 times scale, then tinted. Each step that returns a
		 * new bitmap recycles its input; a step that returns the same bitmap keeps it. A stroke
		 * colour of 0 means no bar.
		 */
		public IconDrawable(Context context, int id, int color, float scale,
				int strokeColor) {
			this.paint.setColor(strokeColor);
			this.paint.setStyle(Paint.Style.FILL);
			this.backgroundColor = strokeColor;
			// The bar size is in design units times scale: at scale 1.5 it is 90 by 6 px.
			this.rectHeight = 4.0f * scale;
			this.rectWidth = 60.0f * scale;
			float iconScale = 0.65f;
			Bitmap origin = BitmapFactory.decodeResource(context.getResources(),
					id);
			Bitmap scaledBitmap = ExpressionBitmapCache.scaleBitmap(origin,
					scale * iconScale);
			if (origin != scaledBitmap) {
				BitmapHelper.recycleBitmap(origin);
			}

			iconBitmap = BitmapHelper.tintBitmap(scaledBitmap, color);
			if (scaledBitmap != iconBitmap) {
				BitmapHelper.recycleBitmap(scaledBitmap);
			}
		}

		/**
		 * The bar's bottom edge sits at twice the vertical centre, which is the bottom of the
		 * bounds when they start at y 0. Example: bounds 0,0-186,120 at scale 1.5 give a bar from
		 * 48,114 to 138,120.
		 */
		@Override
		public void draw(Canvas canvas) {
			float xCenter = this.getBounds().exactCenterX();
			float yCenter = this.getBounds().exactCenterY();

			canvas.drawBitmap(iconBitmap, xCenter - (iconBitmap.getWidth() / 2),
					yCenter - (iconBitmap.getHeight() / 2), null);
			// 选中时在底部绘制指示条
			if (backgroundColor != 0) {
				rect.set(xCenter - this.rectWidth / 2.0f, 2.0f * yCenter
						- this.rectHeight, xCenter + this.rectWidth / 2.0f,
						2.0f * yCenter);
				canvas.drawRect(rect, paint);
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

			return 0;
		}

	}
}
