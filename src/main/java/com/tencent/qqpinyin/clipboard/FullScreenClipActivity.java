/*
 * Shows clips full screen on two pager pages, local clips at index 0 and cloud clips at index 1,
 * each backed by a fragment. onCreate binds the header views, reads the intent to choose the start
 * page, a login request and a pending item id, and then builds the pager. That order matters
 * because setupViewPager reads needLogin and initialPage, and onPageChanged styles the tab views.
 * A swipe, a tab click or setStyle changes the page, and each change reaches onPageChanged, which
 * recolours the tabs and suspends or resumes cloud refresh. The select button opens a selection
 * screen for the current page and closes this one.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.catedict.MyFragmentPagerAdapter;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FullScreenClipActivity extends BaseFragmentActivity implements ClipPanelStyle{

		/**
		 * Intent boolean extra; when true and the account is not logged in, the cloud fragment's
		 * login flow is started once onCreate has returned.
		 */
		public static String NEED_LOGIN_KEY = "need_login";
		boolean needLogin;
		/**
		 * Intent string extra; the value "cloud" opens the cloud page first, while any other value
		 * or no value opens the local page.
		 */
		public static String ACTION_KEY = "action";

		private PagerAdapter pagerAdapter;
		private List<Fragment> fragments;
		private ViewPager viewPager;
		private TextView checkboxView;
		private View cloudClipLayout;
		private View localClipLayout;
		private TextView localClipText;
		private View localClipBar;
		private TextView cloudClipText;
		private View cloudClipBar;
		private View backButton;
		private FullScreenCloudClipFragment cloudFragment;
		private FullScreenLocalClipFragment localFragment;
		/**
		 * -1 means no page has been applied yet, so the first onPageChanged call always takes
		 * effect.
		 */
		private int currentPage  = -1;

		private int initialPage = 0;

	/**
	 * Item id from the intent's "id" extra, handed to the cloud fragment the first time the cloud
	 * page is shown.
	 */
	private int pendingId = -1;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_clip_full_screen);
			bindViews();
			loadIntent();
			setupViewPager();
		}

		private void loadIntent() {
			Intent intent = getIntent();
			String action = intent.getStringExtra(ACTION_KEY);
			needLogin = intent.getBooleanExtra(NEED_LOGIN_KEY, false);
			if ("cloud".equals(action)){
				initialPage = 1;
			}else{
				initialPage = 0;
			}
			pendingId = intent.getIntExtra("id", -1);
		}

		/**
		 * Reports the current page as the style, 0 for local and 1 for cloud, or 0 before the
		 * pager exists.
		 */
		@Override
		public int getStyle() {
			if (viewPager != null) {
				return viewPager.getCurrentItem();
			}

			return 0;
		}

		@Override
		public void setStyle(int style) {
			if (viewPager != null) {
				viewPager.setCurrentItem(style);
			}
		}

		private void setupViewPager() {
			viewPager = (ViewPager) findViewById(R.id.full_screen_viewpager);
			cloudFragment = new FullScreenCloudClipFragment();
			localFragment = new FullScreenLocalClipFragment();
			fragments = new ArrayList<Fragment>();
			fragments.add(localFragment);
			fragments.add(cloudFragment);
			// List order fixes the page indices, 0 local and 1 cloud, which the tab clicks and
			// onPageChanged rely on.
			pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					onPageChanged(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}

			});
			if (needLogin && !AccountApi.Holder.getInstance(this).isLogin()) {
				// Posting runs the login click on a later pass of the main thread, after the
				// current setup has finished.
				viewPager.post(new Runnable(){
					@Override
					public void run() {
						cloudFragment.onLoginClick();
					}
				});
			}
			// setCurrentItem may not fire onPageSelected when the page is already current, such as
			// page 0 on a new pager, so onPageChanged is called directly; its currentPage check
			// makes a second call harmless.
			viewPager.setCurrentItem(initialPage);
			onPageChanged(initialPage);
		}

		private void bindViews() {
			backButton = findViewById(R.id.full_screen_back);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}

			});
			checkboxView = (TextView) findViewById(R.id.full_screen_checkbox);
			checkboxView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onCheckboxClick();
				}

			});
			localClipLayout = findViewById(R.id.localclip_layout);
			localClipLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					viewPager.setCurrentItem(0);
				}

			});
			cloudClipLayout = findViewById(R.id.cloudclip_layout);
			cloudClipLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					viewPager.setCurrentItem(1);
				}

			});
			localClipText = (TextView) findViewById(R.id.localclip_text);
			localClipBar = findViewById(R.id.localclip_bar);
			cloudClipText = (TextView) findViewById(R.id.cloudclip_text);
			cloudClipBar = findViewById(R.id.cloudclip_bar);
		}

		/**
		 * Acts only when the index differs from currentPage. Index 0 suppresses and stops cloud
		 * refresh; any other index enables refresh and passes pendingId to the cloud fragment.
		 */
		private void onPageChanged(int index) {
			if (currentPage != index){
				currentPage = index;
				if (currentPage == 0){
					cloudFragment.setRefreshSuppressed(true);
					cloudFragment.stopRefresh();
					// The active tab gets text colour 0xff4f5a69 and a visible bar, the other tab
					// gets 0xff989fa8 and an invisible bar.
					localClipText.setTextColor(0xff4f5a69);
					localClipBar.setVisibility(View.VISIBLE);
					cloudClipText.setTextColor(0xff989fa8);
					cloudClipBar.setVisibility(View.INVISIBLE);
				}else {
					localClipText.setTextColor(0xff989fa8);
					localClipBar.setVisibility(View.INVISIBLE);
					cloudClipText.setTextColor(0xff4f5a69);
					cloudClipBar.setVisibility(View.VISIBLE);
					cloudFragment.setRefreshSuppressed(false);
					cloudFragment.setPendingPage(true, pendingId);
					// Cleared so that later returns to the cloud page pass -1 instead of the
					// intent's id again.
					pendingId = -1;
				}
			}
		}
	/**
	 * Opens the selection screen for the current page and finishes this activity, but only when
	 * that page has items; the cloud page also needs a non-empty sgid from the current user,
	 * otherwise a login toast is shown and nothing opens.
	 */
	private void onCheckboxClick() {
		Intent intent = new Intent();
		String sgid;
		if (currentPage == 0){
			if (!localFragment.hasNoData()) {
				intent.setClass(this, SelectLocalClipActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}else{
			User user = UserManager.getInstance().getCurrentUser();
			if (user == null) {
				// A missing user is treated like an empty sgid, which leads to the login toast.
				sgid = "";
			} else {
				sgid = user.getSgid();
			}
			if(sgid == null || "".equals(sgid)) {
				ToastUtil.showToast(this, R.string.login_toast_text, 0);
				return;
			}
			if (!cloudFragment.isListEmpty()) {
				intent.setClass(this, SelectCloudClipActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
	}
		@Override
		protected void onResume() {
			super.onResume();

		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (cloudFragment != null) {
				// Sets the same suppression flag used when leaving the cloud page, now at activity
				// teardown.
				cloudFragment.setRefreshSuppressed(true);
			}
		}

		@Override
		public void setSelectEnabled(boolean enabled) {
			if (checkboxView == null){
				return;
			}
			// Enabled shows the select text in opaque white; disabled uses 0x80ffffff, the same
			// white at half alpha.
			if (enabled) {
				checkboxView.setTextColor(0xffffffff);
			} else {

				checkboxView.setTextColor(0x80ffffff);
			}
		}
		@Override
		public void onUserInteraction() {
			// Reports each user interaction to the monitor before the default handling.
			SilentCallMonitor.onUserInteraction();
			super.onUserInteraction();
		}
	}
