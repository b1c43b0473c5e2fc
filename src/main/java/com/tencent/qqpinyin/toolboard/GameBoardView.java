/*
 * Builds the game-phrase toolboard: a row of top tabs made from GamePhraseDatabase root nodes, a
 * scrollable strip of bottom tabs for the chosen top node's children, and a ViewPager with one
 * page per child that lists phrases to commit. Choosing a top tab runs loadBottomTabs and then
 * loadTab. Bottom-tab clicks and pager swipes drive each other through shared indices, because
 * each button id equals its child position. Pages are cached per node id and rebuilt when the
 * quick/detail mode toggles. Static fields keep the last top tab, the last bottom tab per top tab,
 * and the view mode across instances.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.GamePhraseDatabase;
import com.tencent.qqpinyin.data.TreeNode;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.screenstyle.QQRelativeLayout;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.widge.GridViewWithHeaderAndFooter;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.util.UnderlineDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class GameBoardView extends ToolboardItem {
	private LayoutInflater inflater = null;
	private int screenWidth = 0;
	/**
	 * Width in pixels of one bottom tab, set by loadBottomTabs to 124 times
	 * ImeSkinController.scaleWidth; the scroll code subtracts half of it to centre a tab.
	 */
	private int tabWidth = 0;
	
	private List<TreeNode> topItems;
	private TreeNode topItem;
	private TreeNode bottomItem;
	private TreeNode rightItem;
	private RadioGroup topGroup;
	private RadioGroup bottomGroup;
	private RadioGroup rightGroup;
	private Button returnButton;
	private HorizontalScrollView bottomScroll;
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	/**
	 * Holds the bottom-tab RadioButtons, not the pager pages, in child order, so index i names
	 * both a button and a page. The local variable of the same name in loadTab shadows this field,
	 * which is why the scroll code there qualifies it with GameBoardView.this.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Pager pages keyed by TreeNode id, so returning to a top tab reuses its pages. Cleared on a
	 * mode switch, because each page is built for one view mode.
	 */
	private Map<String, List<View>> pageCache = new HashMap<String, List<View>>();
	/**
	 * Number of bottom tabs; the scroll code only runs when the current pager index is below it.
	 */
	private int pageCount;
	/**
	 * Position of the checked top tab, compared on click so that tapping the tab that is already
	 * checked closes the board.
	 */
	private int topIndex;
	private ImageView switchModeButton;

	private boolean oneHandMode = false;
	private boolean landscape = false;
	
	/**
	 * Name of the last chosen top tab, kept across instances so loadTopTabs can reselect it; when
	 * no root node has this name, the first tab is used.
	 */
	private static String lastTopName = "";
	/**
	 * Maps a top-tab name to the name of the bottom tab last shown under it; loadTab reads it to
	 * reopen that page. It is seeded so that "嘲讽" opens on "通用".
	 */
	private static Map<String, String> tabMemory = new HashMap<String, String>();
	static {
		tabMemory.put("嘲讽", "通用");
	}
	
	private static final int MODE_QUICK = 1000;
	private static final int MODE_DETAIL = 1001;
	/**
	 * Chooses between a grid of phrases (quick) and a list with side tabs (detail) for
	 * non-terminal pages; static, so the choice carries over to the next board.
	 */
	private static int viewMode = MODE_DETAIL;

	public GameBoardView(BoardManager boardManager, SkinHost host) {
		super(19, boardManager, host);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The floating keyboard gets its own layout; oneHandMode below reads the same check and
		// picks margins and column counts later.
		if (FloatingKeyboardController.isFloatingEnabled()) {
			rootView = inflater.inflate(R.layout.game_board_layout_onehand, null);
		} else {
			rootView = inflater.inflate(R.layout.game_board_layout, null);
		}
		// Opening the board clears the flag that the return button and a re-tap of the checked top
		// tab set.
		if (SettingsManager.getInstance().isGameDefaultClose()) {
			SettingsManager.getInstance().setGameDefaultClose(false);
		}
		initRootView();
		topItems = GamePhraseDatabase.getInstance(context).getRootNodes();
		oneHandMode = FloatingKeyboardController.isFloatingEnabled();
		landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		topGroup = (RadioGroup) rootView.findViewById(R.id.rg_top);
		bottomGroup = (RadioGroup) rootView.findViewById(R.id.rg_bottom);
		returnButton = (Button) rootView.findViewById(R.id.bt_return);
		bottomScroll = (HorizontalScrollView) rootView.findViewById(R.id.hsv_bottom);
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_content);
		switchModeButton = (ImageView) rootView.findViewById(R.id.ib_switch_mode);
		View returnDivid = rootView.findViewById(R.id.return_divid);
		View dividid1 = rootView.findViewById(R.id.divid1);
		View dividid0 = rootView.findViewById(R.id.divid0);
		

		// Closes the board, records the closing in the same settings flag, then logs the click.
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BoardManager.dismissBoard();
				SettingsManager.getInstance().setGameDefaultClose(true);
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b563");
				// 返回按钮上报
			}
		});
		
		returnButton.setTypeface(typeface);
		returnButton.setText("\ue0dc");
		
		// 皮肤化
		ToolboardStyle style = SkinManager.getInstance().getToolboardSkin();
		int linkColor = style.getLinkColor();
		int newTipColor = style.getNewTipColor();
		dividid0.setBackgroundColor(style.getMainColor());
		returnDivid.setBackgroundColor(style.getMainColor());
		dividid1.setBackgroundColor(style.getMainColor());
		returnButton.setTextColor(createTextColor(linkColor, newTipColor));
		
		// Posting defers setWidth to the button's message queue, so it runs after construction;
		// 215 is a raw pixel width and is only used in landscape without the floating keyboard.
		if (landscape && !oneHandMode) {
			returnButton.post(new Runnable() {
				@Override
				public void run() {
					returnButton.setWidth(215);
				}
			});
		}

		// Must run first: it sets topItem, which the next two calls read. loadBottomTabs must
		// precede loadTab, because the pager's scroll handling reads the pageViews and pageCount
		// that it fills.
		loadTopTabs();
		
		// Width of the keyboard view at this moment; the scroll logic compares tab edges with it
		// and with its half.
		screenWidth = this.host.getKeyboardManager().getKeyboardView().getWidth();
		loadBottomTabs(topItem);
		loadTab(topItem);
		
		// 默认详情模式
		updateModeIcon();
		switchModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the mode, then drops every cached page because they were built in the
				// old mode. Only the current top tab is rebuilt now; the others are rebuilt on
				// their next visit.
				viewMode = (viewMode == MODE_DETAIL) ? MODE_QUICK : MODE_DETAIL;
				updateModeIcon();
				pageCache.clear();
				loadTab(topItem);
			}
		});
	}
	
	private void updateModeIcon() {
		int iconResId = (viewMode == MODE_QUICK) ? R.drawable.quick : R.drawable.detial;
		ViewUtils.setBackgroundResource(switchModeButton, iconResId);
	}
	
	/**
	 * Shows the pages for one top-level node. It takes them from pageCache or builds them,
	 * installs a fresh adapter and page listener, reopens the remembered bottom tab, and scrolls
	 * the tab strip so the current tab stays visible.
	 */
	private void loadTab(final TreeNode tab) {
		final List<TreeNode> children = new ArrayList<TreeNode>();
		// This local list holds pager pages and hides the field of the same name, which holds the
		// bottom buttons.
		List<View> pageViews = pageCache.get(tab.id);
		if (pageViews == null) {
			pageViews = buildPages(tab);
		}
		pageCache.put(tab.id, pageViews);
		// Removes the listener installed for the previous top tab, whose closure captured a
		// different tab.
		viewPager.clearOnPageChangeListeners();
		pagerAdapter = new ViewListPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// Bottom buttons use their child position as id, so checking arg0 selects the tab
				// that matches the swiped page.
				bottomGroup.check(arg0);
				TreeNode selected = tab.getChildren().get(arg0);
				if (selected != null) {
					// Remembers the page under the current top tab's name, so loadTab can reopen
					// it later.
					tabMemory.put(topItem.getName(), selected.getName());
				}
				// Scrolls the strip only if the tabs overflow and the current tab's right edge is
				// past mid-screen. The scroll target centres the tab: with screenWidth 1080,
				// tabWidth 124 and a left edge of 700, it scrolls to 700 - (540 - 62) = 222,
				// placing the tab at 478 to 602.
				int side = getPageSide();
				int pagesize = viewPager.getCurrentItem();
				if (pagesize < pageCount) {
					if (side == 0) {
						// 从右边？
						View currView = GameBoardView.this.pageViews.get(pagesize);
						View view = GameBoardView.this.pageViews.get(pageCount - 1);
						int left = view.getLeft() + view.getWidth();
						if (left > screenWidth && (currView.getLeft() + currView.getWidth() > screenWidth / 2)) {
							bottomScroll.smoothScrollTo(currView.getLeft()
									- (screenWidth / 2 - tabWidth / 2), 0);
						}
					} else  if (side == 1) {
						// 左边？
						View currView = GameBoardView.this.pageViews.get(pagesize);
						if (currView.getLeft() +  currView.getWidth() > screenWidth / 2) {
							bottomScroll.smoothScrollTo(currView.getLeft()
									- (screenWidth / 2 - tabWidth / 2), 0);
						} else {
							bottomScroll.smoothScrollTo(0, 0);
						}
					} 
				}
			}
		});
		// Reopens the remembered bottom tab. indexOf looks for a child equal to a probe node
		// carrying the remembered name; if none matches, the pager stays on page 0.
		String label = tabMemory.get(tab.getName());
		if (!TextUtils.isEmpty(label)) {
			TreeNode temp = new TreeNode("", label);
			int pos = tab.getChildren().indexOf(temp);
			if (pos != -1) {
				viewPager.setCurrentItem(pos);
			}
		}
		// Repeats the scroll after 100 ms, giving the newly added tab buttons time for layout so
		// that getLeft and getWidth report real positions.
		bottomScroll.postDelayed(new Runnable() {
			@Override
			public void run() {
				int side = getPageSide();
				int pagesize = viewPager.getCurrentItem();
				if (pagesize < pageCount) {
				if (side == 0) {
					// 从右边？
					View currView = GameBoardView.this.pageViews.get(pagesize);
					View view = GameBoardView.this.pageViews.get(pageCount - 1);
					int left = view.getLeft() + view.getWidth();
					if (left > screenWidth && (currView.getLeft() + currView.getWidth() > screenWidth / 2)) {
						bottomScroll.smoothScrollTo(currView.getLeft()
								- (screenWidth / 2 - tabWidth / 2), 0);
					}
				} else  if (side == 1) {
					// 左边？
					View currView = GameBoardView.this.pageViews.get(pagesize);
					if (currView.getLeft() + currView.getWidth() > screenWidth / 2) {
						bottomScroll.smoothScrollTo(currView.getLeft()
								- (screenWidth / 2 - tabWidth / 2), 0);
					} else {
						bottomScroll.smoothScrollTo(0, 0);
					}
				} 
				}
			}
		}, 100);
	}
	
	/**
	 * Builds one page per child of the given node, in child order so page i matches bottom button
	 * i. A terminal child becomes a plain phrase list. A non-terminal child becomes a grid in
	 * quick mode, or a list with side tabs in detail mode.
	 */
	private List<View> buildPages(TreeNode tab) {
		final List<TreeNode> children = tab.getChildren();
		List<View> pages = new ArrayList<View>();
		for (TreeNode node : children) {
			View view;
			// A terminal node's own children are the phrases, so the list adapter uses the node
			// directly.
			if (node.isTerminal()) {
				view = inflater.inflate(R.layout.game_listview, null);
				final ListView listView = (ListView) view.findViewById(R.id.lv_content);
				final Drawable divider = context.getResources().getDrawable(R.drawable.phrase_listview_driver);
				listView.setDivider(NightMode.applyToDrawable(divider));
				listView.setAdapter(new ListItemAdapter(context, node));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				// The margins are raw pixels: 50 in landscape without the floating keyboard, and
				// 16 otherwise.
				if (landscape && !oneHandMode) {
					params.setMargins(50, 0, 50, 0);
				} else {
					params.setMargins(16, 0, 16, 0);
				}
			} else {
				if (viewMode == MODE_QUICK) {
					view = inflater.inflate(R.layout.game_gridview, null);
					GridViewWithHeaderAndFooter gridView = 
							(GridViewWithHeaderAndFooter) view.findViewById(R.id.gv_content);
					// 嘲讽的特殊Header
					if ("嘲讽".equals(topItem.getName())) {
						View topView = inflater.inflate(R.layout.rl_gridview_top_view, gridView, false);
						TextView tipView = (TextView) topView.findViewById(R.id.tv_tip);
						int tipColor = SkinManager.getInstance().getToolboardSkin().getLinkColor();
						tipView.setText("敌方".equals(node.getName()) ? R.string.game_board_tips_1 : R.string.game_board_tips_2);
						tipView.setTextColor(tipColor);
						gridView.addHeader(topView);
					}
					gridView.setAdapter(new GridItemAdapter(context, node));
					// Landscape without the floating keyboard uses 6 columns with wider spacing;
					// every other case uses 4.
					if (landscape && !oneHandMode) {
						gridView.setPadding(40, 10, 40, 0);
						gridView.setHorizontalSpacing(48);
						gridView.setVerticalSpacing(10);
						gridView.setNumColumns(6);
					} else {
						gridView.setPadding(22, 10, 22, 0);
						gridView.setHorizontalSpacing(12);
						gridView.setVerticalSpacing(10);
						gridView.setNumColumns(4);
					}
				} else {
					view = inflater.inflate(R.layout.game_detail_listview, null);
					ListView listView = (ListView) view.findViewById(R.id.lv_content);
					// The field is reassigned for each page before resolveRightSelection uses it,
					// so after the loop it refers to the last detail page's group.
					rightGroup = (RadioGroup) view.findViewById(R.id.rg_right);
					// Returns the node whose phrases fill the list: the page node itself when it
					// is terminal, or else its first sub-category.
					TreeNode child = resolveRightSelection(node, listView);
					final Drawable divider = context.getResources().getDrawable(R.drawable.phrase_listview_driver);
					listView.setDivider(NightMode.applyToDrawable(divider));
					listView.setAdapter(new ListItemAdapter(context, child));
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
					if (landscape && !oneHandMode) {
						params.setMargins(50, 0, 50, 0);
					} else {
						params.setMargins(16, 0, 16, 0);
					}
				}
			}
			// Pages are made non-focusable.
			view.setFocusable(false);
			pages.add(view);
		}
		return pages;
	}
	
	/**
	 * Grid cells for quick mode; each cell shows one child phrase of the node and commits it when
	 * tapped.
	 */
	private final class GridItemAdapter extends ItemAdapterBase {
		public GridItemAdapter(Context context, TreeNode node) {
			super(context, node, R.layout.game_gridview_item);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				if (FloatingKeyboardController.isFloatingEnabled() && (convertView instanceof QQRelativeLayout))
					((QQRelativeLayout) convertView).forcePortrait();
			}
			TextView textView = (TextView) convertView.findViewById(R.id.tv_grid_content);
			// A new listener is attached on every getView. It reads the tag when clicked, so a
			// recycled cell commits the phrase it currently shows.
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View convertView) {
					// The parameter is the clicked text view, whose tag holds its TreeNode.
					TreeNode tag = (TreeNode) convertView.getTag();
					host.getInputManager().commitText(tag.getName());
					// With no editor info the package name is empty, so neither branch below
					// matches and the text is only committed.
					String currentProcessPkg = ExpressionInputController.getEditorInfo() != null?ExpressionInputController.getEditorInfo().packageName:"";
					// For this one package, the input window is hidden and a DONE action is sent
					// after the commit. For editors where isWeixinEditor or isQqEditor holds, a
					// SEND action is sent instead.
					if (currentProcessPkg.equals("com.tencent.tmgp.sgame")) {
						host.getInputManager().getInputMethodService().hideWindow();
						host.getInputManager().getInputConnection().performEditorAction(EditorInfo.IME_ACTION_DONE);
					} else if (ExpressionInputController.isWeixinEditor() || ExpressionInputController.isQqEditor()) {
						host.getInputManager().getInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEND);
					}
					// Logs a usage event keyed by the current top tab; other top-tab names log
					// nothing.
					if (topItem != null) {
						String st = topItem.getName();
						if ("嘲讽".equals(st)) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b564");
							// 上报嘲讽
						} else if ("称赞".equals(st)) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b565");
							// 称赞
						} else if ("战术".equals(st)) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b566");
							// 战术
						}
					}
				}
			});
			TreeNode child = (TreeNode) getItem(position);
			textView.setText(child.getName());
			ToolboardStyle style = SkinManager.getInstance().getToolboardSkin();
			textView.setTextColor(style.getWarningColor());
			// The background tint uses the normal indicator color, and the pressed indicator color
			// when the cell is pressed, checked or focused.
			ViewUtils.setBackgroundTint(textView, createTextColor(style.getNormalIndicator(), style.getPressedIndicator()));
			textView.setTag(child);
			return convertView;
		}
	}
	
	/**
	 * List rows showing one child phrase each; the tap handling matches the grid cells, and only
	 * the layout and colors differ.
	 */
	private final class ListItemAdapter extends ItemAdapterBase {
		public ListItemAdapter(Context context, TreeNode node) {
			super(context, node, R.layout.game_listview_item);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Unlike the grid, the row is inflated without a parent.
				convertView = inflater.inflate(layoutId, null);
				if (FloatingKeyboardController.isFloatingEnabled() && (convertView instanceof QQRelativeLayout))
					((QQRelativeLayout) convertView).forcePortrait();
			}
			
			TextView textView = (TextView) convertView.findViewById(R.id.tv_listview_item);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View convertView) {
					// The tag is read at click time, so recycled rows commit their current phrase.
					TreeNode tag = (TreeNode) convertView.getTag();
					host.getInputManager().commitText(tag.getName());
					String currentProcessPkg = ExpressionInputController.getEditorInfo() != null?ExpressionInputController.getEditorInfo().packageName:"";
					if (currentProcessPkg.equals("com.tencent.tmgp.sgame")) {
						host.getInputManager().getInputMethodService().hideWindow();
						host.getInputManager().getInputConnection().performEditorAction(EditorInfo.IME_ACTION_DONE);
					} else if (ExpressionInputController.isWeixinEditor() || ExpressionInputController.isQqEditor()) {
						host.getInputManager().getInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEND);
					}
					if (topItem != null) {
						String st = topItem.getName();
						if ("嘲讽".equals(st)) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b564");
							// 上报嘲讽
						} else if ("称赞".equals(st)) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b565");
							// 称赞
						} else if ("战术".equals(st)) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b566");
							// 战术
						}
					}
				}
			});
			
			TreeNode child = (TreeNode) getItem(position);
			String name = child.getName();
			textView.setText(name);
			
			ToolboardStyle style = SkinManager.getInstance().getToolboardSkin();
			int linkColor = style.getLinkColor();
			int newTipColor = style.getNewTipColor();
			// The phrase text uses the link color, and the new-tip color when it is pressed,
			// checked or focused.
			textView.setTextColor(GameBoardView.createTextColor(linkColor, newTipColor));
			textView.setTag(child);
			return convertView;
		}
	}

	/**
	 * Exposes the children of one TreeNode to a list or grid; each row's id is its position.
	 */
	private abstract class ItemAdapterBase extends BaseAdapter {
		protected LayoutInflater inflater;
		protected int layoutId;
		private Context context;
		private TreeNode item;
		public ItemAdapterBase(Context context, TreeNode tab, int layoutId) {
			this.context = context;
			this.item = tab;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}
		@Override
		public int getCount() {
			// Delegates to the node, so a node with no children gives an empty list.
			return item.childCount();
		}
		@Override
		public Object getItem(int position) {
			return item.getChild(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	// 皮肤化文字颜色选择器
	public static ColorStateList createTextColor(int normal, int pressed) {
		// ColorStateList uses the first state set that matches, so pressed, checked and focused
		// views get the pressed color and all others get the normal one; a checked tab, for
		// example, shows the pressed color.
		int[][] states = new int[][] { new int[] {android.R.attr.state_pressed, }, 
				new int[] {android.R.attr.state_checked, },
				new int[] {android.R.attr.state_focused, },  
				new int[] {} 
				};
		int[] colors = new int[] { pressed, pressed, pressed, normal,
		};
		ColorStateList colorList = new ColorStateList(states, colors);
		return colorList;
	}
	
	/**
	 * Builds a background that shows the pressed drawable when an enabled view is pressed,
	 * selected, checked or focused, and the normal drawable otherwise. Entries are matched in
	 * order.
	 */
	public static StateListDrawable createStateBackground(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        drawable.addState(new int[] {android.R.attr.state_selected, android.R.attr.state_enabled }, pressed);
        drawable.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_enabled }, pressed);
        drawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused }, pressed);
        // Any enabled view that has not matched above stops here, so the entries after it only
        // apply to disabled views.
        drawable.addState(new int[] { android.R.attr.state_enabled }, normal);
        drawable.addState(new int[] { android.R.attr.state_focused }, pressed);
        drawable.addState(new int[] { android.R.attr.state_window_focused }, normal);
        drawable.addState(new int[] { }, normal);
        return drawable;
    }
	
	/**
	 * Sets up the side tabs of one detail page and returns the node whose phrases the list shows
	 * first. A terminal node hides the side tabs and is returned as is. Otherwise there is one
	 * button per child, and a click swaps the list adapter to that child.
	 */
	private TreeNode resolveRightSelection(TreeNode node, final ListView listView) {
		final List<TreeNode> children;
		if (node.isTerminal()) {
			rightGroup.setVisibility(View.GONE);
			rightItem = node;
			return rightItem;
		} else {
			children = node.getChildren();
			rightGroup.removeAllViews();
			rightGroup.clearCheck();
			// Button ids are child positions, so getId indexes straight into children.
			View.OnClickListener click = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = v.getId();
					if (i != -1) {
						rightItem = children.get(i);
						ListItemAdapter adapter = new ListItemAdapter(context, rightItem);
						listView.setAdapter(adapter);
					}
				}
			};
			ToolboardStyle style = SkinManager.getInstance().getToolboardSkin();
			int normal = style.getTintColor();
			int pressed = style.getHighlightTipColor();
			// Text scales by the smaller of the two skin factors, so it is never scaled past the
			// tighter of the two dimensions.
			float scale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
			
			RadioGroup.LayoutParams params = 
					new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, (int) (90*ImeSkinController.scaleHeight));
			int i = 0;
			for (TreeNode child : children) {
				Drawable bg = style.getTabBackground();
				RadioButton radioButton = new RadioButton(context);
				radioButton.setButtonDrawable(context.getResources().getDrawable(android.R.color.transparent));
				radioButton.setText(child.getName());
				radioButton.setBackgroundDrawable(bg);
				radioButton.setGravity(Gravity.CENTER);
				radioButton.setId(i);
				radioButton.setTextColor(GameBoardView.createTextColor(normal, pressed));
				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
				radioButton.setMaxLines(1);
				radioButton.setPadding(0, 0, 0, 0);
				radioButton.setOnClickListener(click);
				rightGroup.addView(radioButton, params);
				i++;
			}
			// A non-terminal node needs at least one child, since the first one is selected and
			// returned by default.
			rightItem = children.get(0);
			rightGroup.check(0);
			return rightItem;
		}
	}
	/**
	 * Rebuilds the bottom tab strip for a top-level node, with one button per child. It refills
	 * the pageViews field and pageCount, on which loadTab's scroll code relies.
	 */
	private void loadBottomTabs(TreeNode node) {
		final List<TreeNode> children = node.getChildren();
		bottomGroup.removeAllViews();
		bottomGroup.clearCheck();

		// With scaleWidth 1.5, for example, each tab is (int) (124 × 1.5) = 186 pixels wide.
		tabWidth = (int) (124*ImeSkinController.scaleWidth);
		RadioGroup.LayoutParams params = 
				new RadioGroup.LayoutParams(tabWidth, (int) (90*ImeSkinController.scaleHeight));
		float scale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = v.getId();
				if (i != -1) {
					bottomItem = children.get(i);
					// Remembers the choice under the top tab's name, so the same bottom tab
					// reopens later.
					tabMemory.put(topItem.getName(), bottomItem.getName());
					// Changing the page fires onPageSelected, which checks this button and scrolls
					// the strip.
					viewPager.setCurrentItem(i, true);
				}
			}
		};
		ToolboardStyle style = SkinManager.getInstance().getToolboardSkin();
		ViewUtils.setBackground(bottomGroup, new ColorDrawable(style.getLineColor()));
		int normal = style.getTintColor();
		int pressed = style.getHighlightTipColor();
		pageCount = ListUtils.count(children);
		// Cleared so indices keep matching the pager pages being installed next.
		pageViews.clear();
		int idx = 0;
		int i = 0;
		for (TreeNode child : children) {
			Drawable bg = style.getTabBackground();
			// The lookup uses the child's own name as the key, so idx ends at the last child whose
			// name has a non-empty entry in tabMemory, or stays 0.
			String memory = tabMemory.get(child.getName());
			if (!TextUtils.isEmpty(memory)) {
				idx = i;
			}
			RadioButton radioButton = new RadioButton(context);
			radioButton.setButtonDrawable(context.getResources().getDrawable(android.R.color.transparent));
			radioButton.setText(child.getName());
			radioButton.setBackgroundDrawable(bg);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setId(i);
			radioButton.setTextColor(GameBoardView.createTextColor(normal, pressed));
			radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
			radioButton.setMaxLines(1);
			radioButton.setPadding(0, 0, 0, 0);
			radioButton.setOnClickListener(click);
			bottomGroup.addView(radioButton, params);
			pageViews.add(radioButton);
			i++;
		}
		// Assumes at least one child, since the item at idx is read directly.
		bottomItem = children.get(idx);
		bottomGroup.check(idx);		
		// The mode switch is hidden under the "战术" top tab.
		switchModeButton.setVisibility("战术".equals(topItem.getName()) ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Builds the equal-width top tabs from the root nodes and checks the one named lastTopName, or
	 * else the first. A change of checked tab reloads the bottom strip and pages.
	 */
	private void loadTopTabs() {
		// Returning true consumes touches that reach the group itself.
		topGroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				return true;
			}
		});
		final List<TreeNode> topList = topItems;
		// Zero width with weight 1 gives every top tab an equal share of the row.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0,
				RadioGroup.LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		float scale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
		View.OnClickListener click = new View.OnClickListener() {
			public void onClick(View v) {
				int i = v.getId();
				// Tapping the tab that is already checked closes the board and sets the same flag
				// as the return button; any other tap only records the new index.
				if (topIndex == i) {
					BoardManager.dismissBoard();
					SettingsManager.getInstance().setGameDefaultClose(true);
					return;
				}
				topIndex = i;
			}
		};
		ToolboardStyle style = SkinManager.getInstance().getToolboardSkin();
		int linkColor = style.getLinkColor();
		int newTipColor = style.getNewTipColor();
		int i = 0;
		int index = 0;
		for (TreeNode child : topList) {
			// If several nodes share the name, the last one wins.
			if (child.getName().equals(lastTopName))
				index = i;

			RadioButton radioButton = new RadioButton(context);
			radioButton.setText(child.getName());

			// The checked tab is drawn with an underline in the new-tip color; the others are
			// transparent.
			StateListDrawable drawable = new StateListDrawable();
			ColorDrawable clearDrawable = new ColorDrawable(Color.TRANSPARENT);
			UnderlineDrawable underline = new UnderlineDrawable(newTipColor);
			drawable.addState(new int[] { android.R.attr.state_checked }, underline);
			drawable.addState(new int[] { }, clearDrawable);
		
			radioButton.setButtonDrawable(context.getResources().getDrawable(android.R.color.transparent));
			ViewUtils.setBackground(radioButton, drawable);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
			radioButton.setId(i);
			radioButton.setTextColor(GameBoardView.createTextColor(linkColor, newTipColor));
			radioButton.setPadding(0, 0, 0, 0);
			radioButton.setTag(child.getName());
			topGroup.addView(radioButton, params);
			radioButton.setOnClickListener(click);
			++i;
		}
		// The first selection is made before the change listener is attached, so it does not
		// trigger refresh; the constructor loads the content itself.
		topItem = topList.get(index);
		topGroup.check(index);
		lastTopName = topItem.getName();
		topIndex = index;

		topGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Button ids are positions in topList, so checkedId indexes it directly.
				topItem = topList.get(checkedId);
				lastTopName = topItem.getName();
				refresh();
			}
		});
	}
	/**
	 * Reloads the view for topItem; the bottom tabs must come first, because loadTab's scroll
	 * handling reads the state they set.
	 */
	protected final void refresh() {
		loadBottomTabs(topItem);
		loadTab(topItem);
	}

	@Override
	protected final void applyBackground(Drawable drawable) {
		// A null drawable leaves the current background in place.
		if (drawable != null)
			ViewUtils.setBackground(rootView, drawable);
	}
	
	/**
	 * Returns 0 when the current bottom tab's right edge lies past half of screenWidth, and 1 when
	 * it does not. For example, with screenWidth 1080, a tab spanning 400 to 524 gives 1.
	 */
	private int getPageSide() {
		int side = 0;
		try {
			// 页数从0开始，看对应view的位置
			int pagesize = viewPager.getCurrentItem();
			View currView = GameBoardView.this.pageViews.get(pagesize);
			int left = currView.getLeft();
			if (left + currView.getWidth() > screenWidth / 2) {
				side = 0;
			} else {
				side = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return side;
	}
}
