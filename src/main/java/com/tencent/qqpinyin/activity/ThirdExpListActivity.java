/*
 * Shows the online third-party expression catalogue: a list of expression packages under a header
 * carousel of ads, with a waiting dialog for login and a network-error view that retries on tap.
 * loadData starts an ExpFetchTask on its own thread and an ad request at the same time, and both
 * report back only through the shared handler, whose message codes drive every view change. The
 * list and carousel adapters are handed to the ExpDownloadManager singleton, which is also told to
 * cancel its tasks whenever the page is left. Two broadcast receivers react to package installs
 * and QQ login, and onDestroy unregisters them and detaches the adapters.
 */
package com.tencent.qqpinyin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.expression.ExpManager;
import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.thirdexp.ExpAdsData;
import com.tencent.qqpinyin.thirdexp.ExpDownloadManager;
import com.tencent.qqpinyin.thirdexp.ExpFetchTask;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItemAd;
import com.tencent.qqpinyin.thirdexp.ExpListView;
import com.tencent.qqpinyin.thirdexp.ExpOnLineListAdapter;
import com.tencent.qqpinyin.thirdexp.ExpOnlineFlowViewAdapter;
import com.tencent.qqpinyin.thirdexp.ExpUrlBuilder;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.flowview.CircleFlowIndicator;
import com.tencent.qqpinyin.widget.flowview.ViewFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方下载表情主页面
 * 
 */
public class ThirdExpListActivity extends CustomTitleBarActivity implements LoginListener {
	/** 表情列表 */
	private ExpListView expListView = null;
	/** 在线表情接口解析数据后列表 */
	private List<ExpInfo> expInfos = new ArrayList<ExpInfo>();
	/** 广告位列表 */
	private List<ExpItemAd> adItems = new ArrayList<ExpItemAd>();
	/**
	 * Raw ad entries from message 1; buildAdItems turns them into adItems, and showNetworkError
	 * and hideAds empty both lists together.
	 */
	private ArrayList<Bundle> adBundles = new ArrayList<Bundle>();
	/** 网络出错页面 */
	private LinearLayout networkErrorView = null;
	/** 加载页面 */
	private LinearLayout loadingView = null;
	/** viewFlow */
	private RelativeLayout flowLayout = null;
	/** back键 */
	private ImageButton backButton = null;
	/**
	 * Carousel and its page dots live in headerView, not in the activity layout.
	 */
	private ViewFlow viewFlow = null;
	private CircleFlowIndicator flowIndicator = null;

	private int currentPage = 0;
	/** 当前点击的表情位置 */
	private int clickedPosition = -1;
	/** ExpListView头部视图 */
	private View headerView = null;

	/**
	 * Registered in registerReceivers and released in unregisterReceivers from onDestroy.
	 */
	private BroadcastReceiver packageReceiver;
	private LayoutInflater inflater;
	private ExpOnLineListAdapter listAdapter;
	private ExpOnlineFlowViewAdapter flowAdapter;

	private Context appContext;
	/**
	 * Replaced by a new task on every loadData call; results arrive as handler message 0.
	 */
	private ExpFetchTask expListLoader;

	/**
	 * Created lazily by startLogin and reused; it is cancelled by the login broadcast or by
	 * onResume when the network is up.
	 */
	private WaitingDialog loginDialog;
	private BroadcastReceiver loginReceiver;
	/**
	 * Set when a package detail page is opened; onResume compares wasLoggedIn with the current
	 * login state to decide whether the list must be redrawn.
	 */
	private boolean needsLoginRefresh;
	private boolean wasLoggedIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将android默认的标题栏关闭
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exp_online_list);
		
		Intent intent = new Intent();
		clickedPosition = intent.getIntExtra("position", -1);
		appContext = this.getApplicationContext();
		
		FoldDeviceDetector.applyFoldUi(getApplicationContext());
		inflater = LayoutInflater.from(this);
		// initViews also starts the first load, so the handler field must already be set, which
		// holds because field initializers run before onCreate.
		initViews();
		SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 24);
		// Receivers are registered after initViews, so a login broadcast can only reach a
		// listAdapter field that may still be null, which the receiver checks.
		registerReceivers();
	}

	/**
	 * Picks the header layout by fold state, wires the list, buttons and error view, then shows
	 * the loading view and starts loadData.
	 */
	private void initViews() {
		boolean isFoldView = FoldDeviceDetector.isFolded(this);
		int headLayout = isFoldView ? R.layout.exp_online_list_head_fold : R.layout.exp_online_list_head;
		headerView = inflater.inflate(headLayout, expListView, false);
		viewFlow = (ViewFlow) headerView.findViewById(R.id.exp_online_list_viewflow);
		flowLayout = (RelativeLayout) headerView.findViewById(R.id.exp_online_list_viewflow_layout);
		flowIndicator = (CircleFlowIndicator) headerView.findViewById(R.id.exp_online_list_viewflowindic);
		// Kept hidden until message 1 brings at least two ads.
		flowIndicator.setVisibility(View.INVISIBLE);

		networkErrorView = (LinearLayout) findViewById(R.id.network_error);
		expListView = (ExpListView) findViewById(R.id.exp_list);
		// The header is added here, before the adapter is set in message 0, because older ListView
		// versions reject addHeaderView after setAdapter.
		expListView.addHeaderView(headerView);
		expListView.setHeadView(headerView);

		backButton = (ImageButton) findViewById(R.id.go_back);
		backButton.setOnClickListener(backClickListener);
		findViewById(R.id.iv_exp_my).setOnClickListener(myExpClickListener);

		expListView.setVisibility(View.VISIBLE);
		expListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id rather than the position, which counts the header row, indexes expInfos;
				// negative or out-of-range ids are ignored.
				if (id < 0 || expInfos == null || id >= expInfos.size()) {
					return;
				}
				Intent intent = new Intent(ThirdExpListActivity.this, ThirdExpInfoActivity.class);
				intent.putExtra("expPkgId", expInfos.get((int) id).expPkgId);
				intent.putExtra("expType", expInfos.get((int) id).expType);
				// Request code 100 is matched in onActivityResult, where RESULT_OK closes this
				// page too.
				startActivityForResult(intent, 100);
				SettingProcessBroadcastReceiver.sendSettingBroadcast(ThirdExpListActivity.this, 22);
				// Records the login state before the detail page opens so onResume can tell
				// whether login changed while it was shown.
				wasLoggedIn = AccountApi.Holder.getInstance(ThirdExpListActivity.this).isLogin();
				needsLoginRefresh = true;
			}
		});

		networkErrorView.setVisibility(View.GONE);
		networkErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so repeated taps cannot start several loads; showNetworkError enables
				// it again on the next failure.
				networkErrorView.setEnabled(false);
				loadData();
			}
		});
		loadingView = (LinearLayout) findViewById(R.id.full_screen_loading);
		loadingView.setVisibility(View.VISIBLE);
		loadData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (100 == requestCode && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * 注册广播接收器,监听应用安装状态变化<br>
	 */
	private void registerReceivers() {
		// 监听应用安装/卸载状态的广播
		packageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
					String packageName = intent.getDataString();
					// getDataString gives "package:<name>", and the 8-character prefix "package:"
					// is cut off to get the name used for the APK path.
					if (!TextUtils.isEmpty(packageName) && packageName.length() > 8) {
						packageName = packageName.substring(8);
						// 删除安装包
						FileUtils.deleteQuietly(ExpManager.getInstance().getApkPath(packageName));
						// A matching install or replace deletes the downloaded APK and closes this
						// page.
						finish();
					}
				} 
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter.addDataScheme("package");
		registerReceiver(packageReceiver, intentFilter);

		loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// On login, any waiting dialog is dismissed and the list is redrawn so download
				// buttons reflect the new state.
				if ("com.tencent.qqpinyin.action.QQ_USER_LOGIN".equals(intent.getAction())) {
					if (loginDialog != null && loginDialog.isShowing())
						loginDialog.cancel();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				}
			}
		};
		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction("com.tencent.qqpinyin.action.QQ_USER_LOGIN");
		registerReceiver(loginReceiver, loginFilter); 
	}

	private void loadData() {
		// Reset so results from this new load are accepted again after showNetworkError set it.
		loadStopped = false;
		expListLoader = new ExpFetchTask(this.getApplicationContext(), handler);
		expListLoader.setRequestType(4);
		Thread exploadThread = new Thread(expListLoader);
		exploadThread.setName("ExpListTask");
		exploadThread.start();

		// 拉取广告
		ExpUrlBuilder.requestAds(this.getApplicationContext(), new JsonDataParser<ExpAdsData>() {
			@Override
			public void onResult(ExpAdsData result) {
				if (result == null || !CollectionUtils.isNotEmpty(result.adsList)) {
					handler.obtainMessage(-6).sendToTarget();
				} else {
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("exp_ad_list", result.adsList);
					handler.obtainMessage(1, bundle).sendToTarget();
				}
			}

			@Override
			public void onError(AppException error) {
				// Cancelled requests send nothing, so the carousel is left as it is.
				if (error.type != AppException.ErrorType.CANCEL) {
					handler.obtainMessage(-6).sendToTarget();
				}
			}
		});
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Leaving via the back button stops all pending downloads before closing.
			if (ExpDownloadManager.getInstance().hasTasks()) {
				ExpDownloadManager.getInstance().cancelAll();
			}
			finish();
		}
	};

	private View.OnClickListener myExpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SettingProcessBroadcastReceiver.sendSettingBroadcast(ThirdExpListActivity.this, 16);
			Intent intent = new Intent(ThirdExpListActivity.this, ThirdExpMgrActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Set by showNetworkError so list or ad messages that arrive late are dropped until loadData
	 * clears it.
	 */
	boolean loadStopped = false;
	/*
	 * onCreate时启动数据加载线程，这里监听消息来更新界面
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// List result: an empty or missing "exp_list" is treated like a network error;
			// otherwise running downloads are cancelled and the adapter is created once, then only
			// notified on later loads.
			case 0: {
				if (loadStopped || isFinishing())
					return;
				Bundle bundle = msg.getData();
				ArrayList<ExpInfo> loaded = bundle.getParcelableArrayList("exp_list");
				expInfos.clear();
				if (loaded != null)
					expInfos.addAll(loaded);
				if (CollectionUtils.isEmpty(expInfos)) {
					showNetworkError();
					break;
				}
				if (ExpDownloadManager.getInstance().hasTasks()) {
					ExpDownloadManager.getInstance().cancelAll();
				}
				if (listAdapter == null) {
					listAdapter = new ExpOnLineListAdapter(ThirdExpListActivity.this, handler, expInfos, expListView);
					expListView.setAdapter(listAdapter);
					expListView.setOnScrollListener(listAdapter);
					// The download manager keeps this adapter to refresh rows; onDestroy clears
					// it.
					ExpDownloadManager.getInstance().setListAdapter(listAdapter);
				} else if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				loadingView.setVisibility(View.GONE);
				expListView.setVisibility(View.VISIBLE);
				networkErrorView.setVisibility(View.GONE);
				break;
			}
			// Ad result: the carousel adapter is built only on the first non-empty result, so
			// later ad messages rebuild adItems but do not replace the adapter.
			case 1: {
				if (loadStopped || isFinishing())
					return;
				Bundle bundle = (Bundle) msg.obj;
				if (bundle == null) {
					hideAds();
					break;
				}
				ArrayList<Bundle> list = bundle.getParcelableArrayList("exp_ad_list");
				if (list != null) {
					adBundles.clear();
					adBundles.addAll(list);
					buildAdItems();
					if (adItems == null || adItems.size() == 0) {
						hideAds();
					} else {
						if (flowAdapter == null) {
							// Side buffer equals the ad count, e.g. 3 ads gives a buffer of 3.
							viewFlow.setmSideBuffer(adItems.size());
							flowAdapter = new ExpOnlineFlowViewAdapter(ThirdExpListActivity.this, handler, adItems);
							viewFlow.setAdapter(flowAdapter);
							// A single ad is shown still, with no indicator, scrolling or auto
							// flow.
							if (adItems.size() == 1) {
								flowIndicator.setVisibility(View.INVISIBLE);
								viewFlow.setIsScroll(false);
								viewFlow.stopAutoFlow();
							} else {
								flowIndicator.setVisibility(View.VISIBLE);
								viewFlow.setIsScroll(true);
								viewFlow.setFlowIndicator(flowIndicator);
								viewFlow.setTimeSpan(1500);
								// 自动滚动启动后向前滚动足够多的项，以制造左边无限多的假象
								viewFlow.setSelection(adItems.size() * 1000);
								viewFlow.startAutoFlow();
							}
							ExpDownloadManager.getInstance().setFlowAdapter(flowAdapter);
						} 
					}
				}
				break;
			}
			// These three failure codes all drop the loading view and show the error page.
			case -1:
			case -2:
			case -7: {
				loadingView.setVisibility(View.GONE);
				showNetworkError();
				break;
			}
			case -6:
				hideAds();
				break;
			// Sent by an adapter holding the row position in arg1; the position is kept for
			// handleLoginSuccess to update that row.
			case 101:
				clickedPosition = msg.arg1;
				startLogin(msg.arg1);
				break;
			case 100:
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Copies the string fields of each ad bundle into a new ExpItemAd; when adBundles is empty,
	 * adItems is left as it was.
	 */
	protected void buildAdItems() {
		if (adBundles != null && adBundles.size() > 0) {
			adItems.clear();
			for (int i = 0; i < adBundles.size(); i++) {
				ExpItemAd adsItem = new ExpItemAd();
				Bundle bundle = adBundles.get(i);
				adsItem.expPkgId = bundle.getString("expPkgId");
				adsItem.expAdPicUrl = bundle.getString("adsPicUrl");
				adsItem.adsType = bundle.getString("adsType");
				adsItem.actUrl = bundle.getString("adsActUrl");
				adsItem.actShareUrl = bundle.getString("adsActShareUrl");
				adsItem.actSharePic = bundle.getString("adsActSharePic");
				adsItem.actShareTitle = bundle.getString("adsActShareTitle");
				adsItem.actShareSummary = bundle.getString("adsActShareSummary");
				adItems.add(adsItem);
			}
		}
	}

	/**
	 * Clears all loaded data and blocks further handler updates via loadStopped, leaving the
	 * tappable error view as the only way to reload.
	 */
	protected void showNetworkError() {
		loadStopped = true;
		expInfos.clear();
		adItems.clear();
		adBundles.clear();
		expListView.setVisibility(View.GONE);
		networkErrorView.setVisibility(View.VISIBLE);
		networkErrorView.setEnabled(true);
	}

	/**
	 * Only hides the indicator and empties the ad lists; the carousel adapter and its auto flow
	 * are not touched.
	 */
	protected void hideAds() {
		flowIndicator.setVisibility(View.INVISIBLE);
		adItems.clear();
		adBundles.clear();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without network the error view is shown over whatever is loaded, but no data is cleared.
		if (!DictConfigClient.isNetworkAvailable(this)) {
			if (networkErrorView != null) {
				networkErrorView.setEnabled(true);
				networkErrorView.setVisibility(View.VISIBLE);
			}
		} else {
			if (loginDialog != null && loginDialog.isShowing())
				loginDialog.cancel();
			// Reloads only when the error view is up and nothing was loaded; otherwise the
			// existing list is simply shown again.
			if (networkErrorView.getVisibility() == View.VISIBLE && CollectionUtils.isEmpty(expInfos)) {  //网络错误界面
				loadData();
			} else {
				if (expListView != null)
					expListView.setVisibility(View.VISIBLE);
				if (networkErrorView != null)
					networkErrorView.setVisibility(View.GONE);
			}
			// The flag stays set until a login change is seen, so later resumes keep checking.
			if (needsLoginRefresh) {
				if (wasLoggedIn != AccountApi.Holder.getInstance(this).isLogin()) {
					listAdapter.notifyDataSetChanged();
					needsLoginRefresh = false;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
		// The download manager singleton would otherwise keep references to this destroyed
		// activity's adapters.
		ExpDownloadManager.getInstance().setFlowAdapter((ExpOnlineFlowViewAdapter) null);
		ExpDownloadManager.getInstance().setListAdapter((ExpOnLineListAdapter) null);
		if (viewFlow != null)
			viewFlow.stopAutoFlow();
		// Drops pending messages and the delayed runnable from handleLoginSuccess so none run
		// after destroy.
		handler.removeCallbacksAndMessages(null);
		System.gc();
	}

	private void unregisterReceivers() {
		// Each unregister is wrapped so a failure on one receiver does not skip the other.
		if (packageReceiver != null) {
			try {
				unregisterReceiver(packageReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (loginReceiver != null) {
			try {
				unregisterReceiver(loginReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home响应
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
			sendBroadcast(new Intent("com.tencent.qqpinyin.exp_data_change"));
			if (ExpDownloadManager.getInstance().hasTasks()) {
				ExpDownloadManager.getInstance().cancelAll();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Downloads are cancelled after super.onBackPressed has started finishing the activity.
		if (ExpDownloadManager.getInstance().hasTasks()) {
			ExpDownloadManager.getInstance().cancelAll();
		}
	}

	private void startLogin(int msg) {
		// Without network only a centred toast is shown; no login or dialog starts.
		if (!DictConfigClient.isNetworkAvailable(appContext)) {
			Toast toast = ToastUtil.makeText(appContext, appContext.getString(R.string.no_network_message),
                    Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		// This activity is passed as the LoginListener, so results come back through
		// handleLoginSuccess and handleLoginError.
		AccountApi.Holder.getInstance(this).login(this);
		if (loginDialog == null) {
			loginDialog = WaitingDialog.createDialog(ThirdExpListActivity.this);
			loginDialog.setMessage(appContext.getString(R.string.sync_login_wait_msg));
			loginDialog.setCancelButton(appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			loginDialog.hideButtonBar(true);
		}
		// The dialog is not shown once the activity is finishing.
		if (!ThirdExpListActivity.this.isFinishing())
			loginDialog.show();
	}

	@Override
	public void handleLoginSuccess() {
		// Waits 500 ms before updating the download button of the row saved from message 101.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listAdapter.updateDownloadBtn(expListView, clickedPosition);
			}
		}, 500);
		UserManager.getInstance().addHandler(null);
	}

	@Override
	public void handleLoginError(int errorCode, String errorMessage) {	
	}
	
	@Override
	public void onUserInteraction() {
		SilentCallMonitor.onUserInteraction();
		super.onUserInteraction();
	}
}
