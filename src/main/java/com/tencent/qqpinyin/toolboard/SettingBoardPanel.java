/*
 * Builds the settings toolboard panel: a scroll view holding a login info view, a toolbar and a
 * grid of tool items from BoardConfigLoader, with up to two ads from AdDataStore mixed into the
 * grid. The constructor binds views in hideBoard() and picks a skin config. initPanel() then
 * builds the grid, or, when no items are loaded yet, registers on EventBus and builds it later in
 * onToolsDataChange(). A position-1 ad goes first and shows a tip when its cell is drawn; a
 * position-2 ad goes last and shows a tip when the user scrolls to the bottom. Once either tip
 * appears, the ad is marked in AdDataStore, and later panels skip its tip.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.event.ToolsDataChangeEvent;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.ExpandableHeightGridView;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolboard.bean.SettingBoardAd;
import com.tencent.qqpinyin.toolboard.bean.ToolboardIconBean;
import com.tencent.qqpinyin.toolboard.bean.ToolboardItemBean;
import com.tencent.qqpinyin.toolboard.theme.BoardConfigLoader;
import com.tencent.qqpinyin.toolboard.theme.DefaultToolboardSkin;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.widget.ObservableScrollView;
import com.tencent.qqpinyin.widget.ScrollViewListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;

public class SettingBoardPanel extends BaseBoardPanel implements View.OnClickListener {
	protected List<ToolboardItemBean> toolItems;
	float boardWidth;
	private ToolboardSkin config;
	private ObservableScrollView scrollView;
	
	/*
	 * 用户信息布局
	 */
	SettingBoardLoginInfoView loginInfoView;
	private SettingBoardToolbar toolbar;
	private ExpandableHeightGridView gridView;
	private SettingBoardAdapter adapter;

	private boolean shown;
	/**
	 * adReported and itemAdShown make the c107 report fire once per panel, for the bottom ad and
	 * the first-cell ad. adShown and itemAdPosted stop a second tip for each of them.
	 */
	private boolean itemAdShown;
    private boolean adReported;
	private boolean adShown;

    // ad view
    private SettingBoardItemView adItemView = null;

	private SettingBoardItemView cachedItemView = null;

	public SettingBoardPanel(ToolboardManager boardListener, SkinComponents skinHost) {
		super(1, boardListener, skinHost);
		panelView = LayoutInflater.from(context).inflate(R.layout.setting_board_layout, null);
		// Must run first: it fills gridView, loginInfoView, scrollView and toolbar, which the
		// lines below and initPanel() use.
		hideBoard();
		this.config = this.theme;
		// Without a theme a default skin is used, and its background is painted on the grid and
		// the login view here.
		if (this.config == null) {
			this.config = new DefaultToolboardSkin(this.context);
			this.gridView.setBackgroundColor(this.config.getBackgroundColor());
			this.loginInfoView.setBackgroundColor(this.config.getBackgroundColor());
		}
		initPanel();
	}

	@Override
	protected void applyBackground(Drawable drawable) {
		DeprecatedViewHelper.setBackground(scrollView, drawable);
	}

	@Override
	public void hidePanel() {
		super.hidePanel();
		this.shown = false;
		// A config whose background color is 0 is reset each time the panel hides.
		if (this.config.getBackgroundColor() == 0) {
			this.config.reset();
		} else {
			this.config.getBackgroundColor();
		}
	}

	@Override
	public void showPanel() {
		this.toolbar.hide();
		this.shown = true;
		InputController.getInstance(skinHost).dismissTranslateBubble();
        loginInfoView.cancelAnimations();
	}

	/**
	 * Rebuilds the grid on the main thread once tool items become available. The panel is
	 * registered only when initPanel() found no items.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onToolsDataChange(ToolsDataChangeEvent event) {
		this.toolItems = BoardConfigLoader.getInstance(context).getBoardItems();
		if (this.toolItems != null)
			buildList(this.config);
	}

	@Override
	public void initPanel() {
		super.initPanel();
		this.toolItems = BoardConfigLoader.getInstance(context).getBoardItems();
		Configuration config = this.skinHost.getContext().getResources().getConfiguration();
		int ori = config.orientation;
		PointF screen = ScreenScaler.getScreenScale();
		// boardWidth takes the y screen scale in portrait or floating mode, and the x scale in
		// landscape.
		if (ori == Configuration.ORIENTATION_PORTRAIT
				|| FloatingKeyboardController.isFloatingEnabled()) {
			this.boardWidth = screen.y;
		} else {
			this.boardWidth = screen.x;
		}
		bindToolbar(this.config);
		if (this.toolItems != null) {
			buildList(this.config);
		} else {
			EventBus.getDefault().register(this);
		}
	}

	private void bindToolbar(ToolboardSkin config) {
		toolbar.show(this.skinHost, this.boardListener);
	}

	private void buildList(ToolboardSkin config) {
        loginInfoView.bind(AppUtils.createToolboardPanel(context), this.skinHost);
		int ori = this.skinHost.getContext().getResources().getConfiguration().orientation;
		final boolean landscape = (ori != Configuration.ORIENTATION_PORTRAIT);
		final boolean floating = FloatingKeyboardController.isFloatingEnabled();
		// 6 columns in landscape without floating, otherwise 4, and 8 whenever the fold layout
		// applies. Example: a floating keyboard in landscape gets 4.
		int cols = (landscape && !floating) ? 6 : 4;
        if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
            cols = 8;
        }
		gridView.setNumColumns(cols);

		// A new adapter is created on each build, so the ads are queried again from AdDataStore.
		this.adapter = new SettingBoardAdapter(this.context, this.toolItems);
		gridView.setAdapter(this.adapter);

		this.scrollView.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
				// y == 0 (the top) does nothing. The bottom test compares the scroll offset plus
				// the visible height with the content height. Example: height 500 with padding 10
				// and 10, content 1280; the bottom is reached at y = 800.
				if (y != 0) {
					View view = scrollView;
					int scrollViewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
					if (y + scrollViewHeight == ((ViewGroup)view).getChildAt(0).getHeight()) {
						//认为滚到底
						//广告位
						if (adapter != null) {
							final ToolboardItemBean item = adapter.getAdItem();
							if (item != null) {
								// The tip anchors on the grid child at the adapter's last
								// position, which is the ad cell.
								final View lastChild = ((ViewGroup) gridView).getChildAt(gridView.getCount() - 1);
								final String url = item.adInfo.url;
								final int id = item.adInfo.id;
								if (!adReported) {
                                    PingbackLogger.logKeyValue("c107", String.valueOf(item.adInfo.id));
									adReported = true;
								}
								// hasShown comes from the database, so an ad marked earlier is
								// skipped. adShown is set only when the tip really appeared, so a
								// failed attempt is retried on the next scroll to the bottom;
								// posting runs the attempt on a later turn of the main thread.
								if (item.adInfo.hasShown == 0 && !adShown) {
									lastChild.post(new Runnable() {
										@Override
										public void run() {
											boolean ret = InputController.getInstance(null).showTranslateTip(skinHost, lastChild, url);
											if (ret) {
												AdDataStore.getInstance(context).markAdShown(id);
												adShown = true;
											}
										}
									});
								}
							}
						}
					} else {
						//dismiss the ad.
						InputController.getInstance(null).dismissTranslateBubble();
					}
				}
			}
		});
	}

	private void hideBoard() {
		loginInfoView = (SettingBoardLoginInfoView) panelView.findViewById(R.id.user_logout_info_container);
		gridView = (ExpandableHeightGridView) panelView.findViewById(R.id.gv_setting_items);
		gridView.setFocusable(false);
		scrollView = (ObservableScrollView) this.panelView.findViewById(R.id.scroll_view);
		toolbar = ((SettingBoardToolbar)panelView.findViewById(R.id.setting_toolbar));
	}

	/**
	 * Grid adapter over a copy of the tool items, so adding ads does not change the list that was
	 * passed in.
	 */
	private class SettingBoardAdapter extends BaseAdapter {
		private Context context;
		private List<ToolboardItemBean> items;
		private LayoutInflater inflater;

		public SettingBoardAdapter(Context context, List<ToolboardItemBean> list) {
			this.context = context;
			this.items = new ArrayList<ToolboardItemBean>(list);
			List<SettingBoardAd> data = AdDataStore.getInstance(context).getAds();
			if (CollectionUtils.isNotEmpty(data)) {
				// Both flags mean the slot is still free. Ads arrive in id order, so the first ad
				// for each position wins. Example: ads 3 (position 2), 5 (position 1) and 7
				// (position 2) give [ad 5, tools..., ad 3], and ad 7 is dropped.
				boolean titleAdAdded = true;
				boolean itemAdAdded = true;
				for (SettingBoardAd ad : data) {
					if (ad.position == 1 && titleAdAdded) {
						ToolboardItemBean adItem = new ToolboardItemBean();
						adItem.adInfo = ad;
						ToolboardIconBean icon = new ToolboardIconBean();
						icon.setText(ad.name);
						adItem.setId("-1");
						adItem.setOrder("-1");
						adItem.setOrderInToolbar("-1");
						adItem.setIconInfo(icon);
						this.items.add(0, adItem);
						titleAdAdded = false;
					} else if (ad.position == 2 && itemAdAdded) {
						ToolboardItemBean adItem = new ToolboardItemBean();
						adItem.adInfo = ad;
						ToolboardIconBean icon = new ToolboardIconBean();
						icon.setText(ad.name);
						adItem.setId("-2");
						adItem.setOrder("-2");
						adItem.setOrderInToolbar("-2");
						adItem.setIconInfo(icon);
						this.items.add(adItem);
						itemAdAdded = false;
					}
				}
			}
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Get the last item, if is ad, return it. Else return null.
		 * @return The ad item which is the last one in gridview.
		 */
		public ToolboardItemBean getAdItem() {
			if (getCount() == 0) {
				return null;
			}
			ToolboardItemBean item = (ToolboardItemBean) getItem(getCount() - 1);
			// A position-1 ad is never returned here, even when it is the only item.
			if (item != null && item.adInfo != null && item.adInfo.position == 2 && !TextUtils.isEmpty(item.adInfo.url)) {
				return item;
			}
			return null;
		}

		@Override
		public int getCount() {
			return this.items == null ? 0 : this.items.size();
		}

		@Override
		public Object getItem(int i) {
			return this.items.get(i);
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when given. Every cell is inflated from
			// setting_board_item_layout, which the cast to SettingBoardItemView below relies on.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.setting_board_item_layout, parent, false);
			}
			final ToolboardItemBean item = (ToolboardItemBean)getItem(position);
			// Only a position-1 ad with a url gets a tip, and its view is kept in adItemView for
			// the posted task. itemAdShown limits the c107 report to one per panel, and
			// itemAdPosted limits the tip the same way; itemAdPosted is set only after the tip
			// appeared.
			if (item.adInfo != null && item.adInfo.position == 1 && !TextUtils.isEmpty(item.adInfo.url)) {
				adItemView = (SettingBoardItemView) convertView;
				final String url = item.adInfo.url;
				final int id = item.adInfo.id;
				if (!itemAdShown) {
                    PingbackLogger.logKeyValue("c107", String.valueOf(item.adInfo.id));
					itemAdShown = true;
				}
				if (item.adInfo.hasShown == 0 && !itemAdPosted) {
					adItemView.post(new Runnable() {
						@Override
						public void run() {
							boolean ret = InputController.getInstance(null).showTranslateTip(skinHost, adItemView, url);
							if (ret) {
								AdDataStore.getInstance(context).markAdShown(id);
								itemAdPosted = true;
							}
						}
					});
				}
			}
			((SettingBoardItemView)convertView).bind(item,
					SettingBoardPanel.this.boardListener,
					SettingBoardPanel.this.skinHost);
			return convertView;
		}
	}

	private boolean itemAdPosted;

	@Override
	public void onClick(View view) {
		// Any click on a view that uses this panel as its listener closes the board.
		ToolboardManager.dismissBoard();
	}

}
