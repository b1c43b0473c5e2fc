/*
 * Shows a swipeable panel of event banners in the tool board, one page per BoardEventBean from
 * EventManager, with a page indicator below it. init finds the pager and indicator, then builds
 * pages from the cached event list. If that list is null or empty, it shows a single placeholder
 * page, registers mCallback and asks EventManager to check for new events. The callback rebuilds
 * the adapter, rebinds the pager and refreshes SettingToolBoard when that board is current.
 * mPagePos is shared by the page listener, the indicator and the click listener, which closes the
 * board and opens the selected event's URL.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.event.EventManager;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityBoard extends BaseBoard {
	/**
	 * Index of the selected page; onPageSelected writes it, and the indicator and click listener
	 * read it.
	 */
	int mPagePos = 0;
	
	TextView mPageIndex;
	
	/**
	 * A null or empty list means only the placeholder page is shown.
	 */
	List mListBoardEventBean = null;
	
	BoardPagerAdapter mAdapter;
	
	private ViewPager mViewPager;
	
	private boolean mIsPort = true;
	
	PageIndexDrawable mPageIndexDrawable = null;
	
	private List mList;
	
	private EventManager mEventManager = null;
	
	private LayoutInflater inflater = null;
	
	private EventManager.Callback mCallback = new EventManager.Callback() {

		public void result(int type) {
			/**
			 * 更新成功，直接刷新
			 */
			if (type == 0) {
			    // The list is read again because a successful update can still leave it empty, and
			    // then the placeholder page is rebuilt.
			    mListBoardEventBean = mEventManager.getList();
			    if (null != mListBoardEventBean && mListBoardEventBean.size() > 0) {
			    	initAdapter();
			    } else {
			    	loadAdapter();
			    }
			    // Runs after either adapter build, because it binds the new mAdapter and creates
			    // an indicator drawable for it.
			    initViewPager();
			    
			    // 刷新 SettingToolBoard 中的活动入口状态
				BaseBoard curBoard = ToolboardManager.getCurrentBoard();
			    if ((curBoard != null) && (curBoard instanceof SettingToolBoard)) {
			    	SettingToolBoard setBoard = (SettingToolBoard)curBoard;
			    	setBoard.setActivityState();
			    }
			} else {
				// Any nonzero type keeps the placeholder page and shows a network error toast.
				loadAdapter();
				initViewPager();
				ToastManager.getInstance(mQSParam).show("网络异常，请稍候再试…", 100);
			}
		}

	};
	
	public ActivityBoard(ToolboardManager manager, IQSParam iQSParam) {
		super(102, manager, iQSParam);
		mSoundManager = SoundManager.getInstance(mContext);

		mConfigSetting = ConfigSetting.getInstance();
		
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Night skin and other skins inflate different root views.
		if (ToolboardConst.isNightSkin()) {
			mView = inflater.inflate(2130903141, null);
		} else {
			mView = inflater.inflate(2130903140, null);
		}

		Configuration cnf = mContext.getResources().getConfiguration();
		// Orientation is read only here, so banner sizes and the indicator margin follow the
		// orientation at construction.
		mIsPort = cnf.orientation == Configuration.ORIENTATION_PORTRAIT;

		// init uses mView and inflater, so it must run after both are set.
		init();
		mView.setBackgroundDrawable(null);
	}
	
	private ConfigSetting mConfigSetting;
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			mPagePos = position % mAdapter.getCount();

			// The indicator drawable is detached and set again around setPagePos, so the TextView
			// takes the updated drawable.
			mPageIndex.setBackgroundDrawable(null);
			mPageIndexDrawable.setPagePos(mPagePos);
			mPageIndex.setBackgroundDrawable(mPageIndexDrawable);
		}
	};
	
	/**
	 * Sets the banner image to 636x288, scaled by 0.77922076 in landscape, which gives 495x224
	 * after int truncation. It also sets a skin-dependent background and the shared click
	 * listener, then returns the image so callers can load a picture into it.
	 */
	private ImageView getPageItemView(final View view) {
		ImageView activityImg = (ImageView) view
				.findViewById(R.id.iv_toolboard_activity);

		RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) activityImg.getLayoutParams();
		pm.width = 636;
		pm.height = 288;

		// 横屏时按比例缩小
		float rate = 1.0F;
		if (!mIsPort) {
			rate = 0.77922076F;
		}

		pm.width = (int) (rate * pm.width);
		pm.height = (int) (rate * pm.height);

		if(ToolboardConst.isNightSkin()) {
			activityImg.setBackgroundResource(2130837819);
		} else {
			activityImg.setBackgroundResource(2130837818);
		}
		
		activityImg.setOnClickListener(activityListener);
		return activityImg;
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			mSoundManager.playSoundOfKeyPress(true, null, 5);
			// Acts only when mPagePos indexes an event, so a tap on the placeholder page over an
			// empty list does nothing.
			if (mPagePos < mListBoardEventBean.size()) {
			    DataLogger.getInstance().log(DataLogger.PANEL_ACTIVATION_ADV_CLICK);
				// The board, the IME window and the full handwriting window are hidden before the
				// browser page opens.
				ToolboardManager.dismissBoard();
				mQSParam.getPlatform().hideImeWindow();
				mQSParam.getViewManager().hideFullHWWin();
				BoardEventBean boardEventBean = (BoardEventBean) mListBoardEventBean
						.get(mPagePos);
				QQBrowserActivity.openUrl(mContext, boardEventBean);
			}
		}
	};

	/**
	 * Builds one page per event, sizing the image through getPageItemView and having EventManager
	 * load actPicUrl into it. The accessibility text uses actTitle, with a generic text when the
	 * title is null or empty. It requires mListBoardEventBean to be non-null.
	 */
	final void initAdapter() {
		
		mList = new ArrayList();

		for (int i = 0; i < mListBoardEventBean.size(); i++) {
			BoardEventBean boardEventBean = (BoardEventBean) mListBoardEventBean
					.get(i);

			View view = inflater.inflate(2130903142, null);

			ImageView activityImg = getPageItemView(view);

			mEventManager.setImageViewBitmap(activityImg,
					boardEventBean.actPicUrl);

			String activityText = "跳转到活动页面";
			if (null != boardEventBean.actTitle
					&& boardEventBean.actTitle.length() > 0) {
				activityText = "跳转到" + boardEventBean.actTitle + "页面";
			}
			view.setContentDescription(activityText);
			activityImg.setContentDescription(activityText);
			
			mList.add(view);
		}

		// The indicator starts invisible in init and is shown only when there are two or more
		// pages.
		if (mListBoardEventBean.size() > 1) {
			mPageIndex.setVisibility(View.VISIBLE);
		}
		
		mAdapter = new BoardPagerAdapter(mList);
		
	}
	
	/**
	 * Sets the indicator's bottom margin to 30 in portrait and 10 in landscape, then binds
	 * mAdapter to the pager and resets it to page 0. It must follow initAdapter or loadAdapter.
	 */
	final void initViewPager() {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPageIndex
				.getLayoutParams();
		if (mIsPort) {
			p.bottomMargin = 30;
		} else {
			p.bottomMargin = 10;
		}
		mPageIndex.setLayoutParams(p);

		mViewPager.setAdapter(mAdapter);

		mViewPager.setOnPageChangeListener(mPageChangeListener);

		mViewPager.setCurrentItem(0);

		mPageIndexDrawable = new PageIndexDrawable(mView, mPageIndex, mAdapter, mContext);

		mPageIndexDrawable.setPagePos(mPagePos);
		mPageIndex.setBackgroundDrawable(mPageIndexDrawable);

	}

	/**
	 * Builds a single placeholder page whose image is sized, skinned and clickable but gets no
	 * picture or description.
	 */
	final void loadAdapter() {
		mList = new ArrayList();

		View view = inflater.inflate(2130903142, null);

		getPageItemView(view);

		mList.add(view);
		mAdapter = new BoardPagerAdapter(mList);
	}
	
	public void init() {

		super.init();

		mViewPager = (ViewPager) mView
		.findViewById(R.id.vp_toolboard);

		mPageIndex = (TextView) mView.findViewById(R.id.tv_toolboard_pageindex);
		
		mPageIndex.setVisibility(View.INVISIBLE);

		mEventManager = EventManager.getInstance();

		mListBoardEventBean = mEventManager.getList();
		if (null != mListBoardEventBean && mListBoardEventBean.size() > 0) {
			initAdapter();
			initViewPager();
		} else {
			loadAdapter();
			initViewPager();
			// The callback is registered only when no cached events exist, and checkNew reports
			// back through mCallback.result.
			mEventManager.setCallback(mCallback);
			mEventManager.checkNew();			
		}
	}
}
