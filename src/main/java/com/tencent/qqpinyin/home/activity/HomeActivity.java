/*
 * Runs the app's main two-tab screen (a home tab and a mine tab) and holds back its real setup
 * until the privacy check allows it. onCreate either shows a privacy dialog or calls doOncreate at
 * once; the PrivacyListener callbacks call doOncreate later, and mIsOnCreate keeps it to one run.
 * doOncreate builds the tab indicator with a custom center button and wires the pager adapter. It
 * then sends the launch intent through processIntent, which picks a tab from intent extras or from
 * parameters sent by a web page. EventBus events, received between onStart and onStop, open share,
 * report and voice-reply dialogs, and login, phone binding and permission results resume the flows
 * that asked for them.
 */
package com.tencent.qqpinyin.home.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.evrovan.annotation.RouterSchema;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.modulebus.routerbus.RouterBus;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.common.api.LoginCallbackInterface;
import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.home.activity.callback.BackPressHandler;
import com.tencent.qqpinyin.home.api.callback.HomeFragmentCallback;
import com.tencent.qqpinyin.home.api.listener.HomeListener;
import com.tencent.qqpinyin.home.base.WebFragment;
import com.tencent.qqpinyin.home.event.ThemeEnabled;
import com.tencent.qqpinyin.home.event.ThemeName;
import com.tencent.qqpinyin.home.event.ThemeSlotE;
import com.tencent.qqpinyin.home.fragment.HomeBottomDialogFragment;
import com.tencent.qqpinyin.home.fragment.MineFragment;
import com.tencent.qqpinyin.home.fragment.ReportPopupDialogJs;
import com.tencent.qqpinyin.home.fragment.SharePopupDialogJs;
import com.tencent.qqpinyin.home.fragment.SharePopupDialogSingleJs;
import com.tencent.qqpinyin.home.fragment.VoiceReplyDialogFragment;
import com.tencent.qqpinyin.home.jsbridge.JsStartActivityHandler;
import com.tencent.qqpinyin.home.model.ActionInfo;
import com.tencent.qqpinyin.home.model.AidTokenRequest;
import com.tencent.qqpinyin.home.model.AidTokenResponse;
import com.tencent.qqpinyin.home.model.EmptyPayload;
import com.tencent.qqpinyin.home.model.JsReplyParam;
import com.tencent.qqpinyin.home.model.PidRequest;
import com.tencent.qqpinyin.home.model.ResponseWrapper;
import com.tencent.qqpinyin.home.model.ShareInfo;
import com.tencent.qqpinyin.home.module.PostManager;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.home.net.TaskState;
import com.tencent.qqpinyin.home.widge.GradientCircleDrawable;
import com.tencent.qqpinyin.home.widge.ShadowBubbleDrawable;
import com.tencent.qqpinyin.home.widge.indicator.FixedIndicatorView;
import com.tencent.qqpinyin.home.widge.indicator.IndicatorView;
import com.tencent.qqpinyin.home.widge.indicator.IndicatorViewPager;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.skinstore.activity.base.BaseAppCompatActivity;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.callback.PrivacyListener;
import com.tencent.qqpinyin.skinstore.callback.SkinStoreNavigator;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleLinearLayout;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubblePopupWindow;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.indicator.viewpager.SViewPager;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The router schema lets RouterBus open this activity by a string key, the same way this class
 * opens other screens below.
 */
@RouterSchema("home://HomeActivity")
public class HomeActivity extends BaseAppCompatActivity implements HomeListener, PrivacyListener{
    private static final String TAG = "home";
    private static final boolean debug = false;
    
    /**
     * Static, so one receiver object is shared by every instance of this activity; doOncreate
     * registers it and onDestroy unregisters it only when doOncreate ran.
     */
    private static BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
	    @Override
		public void onReceive(Context context, Intent intent) {
		// Turns each connectivity broadcast into a ThemeEnabled event that carries whether a
		// network is available right now, so subscribers need no receiver of their own.
		boolean isOnline = NetworkUtils.isNetworkAvailable(context); 
		EventBus.getDefault().post(new ThemeEnabled(isOnline));
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mRootView = (ViewGroup) $(R.id.fl_home_container);
        // Scaling runs after setContentView because the views must already be inflated for it to
        // resize them.
        AutoLayoutScaler.applyScale(mRootView);
        
	    // Registered before the privacy branch so agreement broadcasts reach the activity even
	    // while setup is still deferred; onDestroy unregisters it whether or not doOncreate ran.
	    initPrivacyReceiver();
        Pair<Boolean, Boolean> status = PrivacyStateUtils.getPrivacyStates(getApplicationContext());
        // With the first flag false and the second true, setup waits: the privacy dialog is shown
        // and doOncreate runs later from onPrivacyAgreeClick or onPrivacyCancelClick. Every other
        // flag pair sets up at once.
        if (!status.first && status.second) {
            showInputPrivacyDialog();
        } else {
         	doOncreate();
        }    
    }
    
    private void doOncreate() {
	    // Set first because processIntent, the EventBus handlers and the cleanup in onDestroy all
	    // do nothing until this flag is true, and processIntent is called further down in this
	    // method.
	    mIsOnCreate = true;
        
        // Starts the PostManager request whose state isNotInBlackList reads later when a voice
        // reply is opened.
        PostManager.getInstance().requestPost(getApplicationContext());
        registerNetworkStateChange();
        
        DeviceProfile.Holder.get(this).syncLoginState();
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(this).initOriginalVoice();
        // Paired with the unregisterObserver call in onDestroy, which runs only when this method
        // ran.
        AccountManager.getInstance(getApplicationContext()).registerObserver(mObserver);
        mViewPager = (SViewPager) $(R.id.home_viewPager);
        indicator = (FixedIndicatorView) $(R.id.home_indicator);
		int idRes = R.layout.view_tab_main_center;
        // Folded devices get their own center-button layout.
        if (FoldDeviceDetector.isFolded(HomeActivity.this)) {
            idRes = R.layout.view_tab_main_center_fold;
        }
        // The inflater gets the indicator as parent only for layout params and does not attach the
        // view; setCenterView adds it below.
        centerView = getLayoutInflater().inflate(idRes, indicator, false);
        int[] colorN = new int[]{0xFF8168FF, 0xFF0084FF};
        // The pressed gradient is a slightly darker pair than the normal one, so the selector
        // below gives visible press feedback.
        int[] colorP = new int[]{0xFF735DE5, 0xFF0076E5};
        float radius = AutoLayoutScaler.scaleWidth(9);
        float offsetY = AutoLayoutScaler.scaleWidth(3);
        // The radius, shadow offset and circle size are design-unit values converted by
        // AutoLayoutScaler into screen sizes.
        int size = AutoLayoutScaler.scaleWidth(144);
        GradientCircleDrawable shadosCirNormal = new GradientCircleDrawable(colorN, 0xFFFFFFFF, size);
        shadosCirNormal.setShadow(radius, 0, offsetY, 0x4C0084FF);
        GradientCircleDrawable shadosCirPressed = new GradientCircleDrawable(colorP, 0xFFFFFFFF, size);
        shadosCirPressed.setShadow(radius, 0, offsetY, 0x4C0084FF);
        StateListDrawable drawableMine = createSelectorDrawable(shadosCirNormal, shadosCirPressed);
        // The center button and v_home_bg both get a software layer before their shadow-drawing
        // backgrounds are set.
        centerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        AutoLayoutScaler.applyScale(centerView);
        indicator.setCenterView(centerView);
        ViewUtils.setBackground(centerView, drawableMine);
        centerView.setOnClickListener(onClickListener);
        float radius_ = AutoLayoutScaler.scaleWidth(12);
        int bgColor = 0x19000000;
        ShadowBubbleDrawable bubble = new ShadowBubbleDrawable(radius_, 0, 0, bgColor);
        View v_home_bg = $(R.id.v_home_bg);
        v_home_bg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewUtils.setBackground(v_home_bg, bubble);
        
        // Swiping is off, so the page can change only through the indicator click listener below
        // or the goto methods, and a swipe cannot skip the login and privacy checks.
        mViewPager.setCanScroll(false);
        // With two tabs, a limit of 2 keeps both fragments alive, which the getFragmentAt lookups
        // in this class depend on.
        mViewPager.setOffscreenPageLimit(2);
        myAdapter = new HomeTabPagerAdapter(getSupportFragmentManager());
        indicatorViewPager = new IndicatorViewPager(indicator, mViewPager);
        indicatorViewPager.setAdapter(myAdapter);
        indicatorViewPager.setOnIndicatorItemClickListener(new IndicatorView.OnItemClickListener() {
				@Override
				public boolean onItemClick(final View view, int position) {
                    // Returning true consumes the click and leaves the page as it is. Every tab
                    // after the first is blocked while the privacy tip is shown.
                    if(position > 0 && isShowBaseModeWarmTip()) {
                        return true;
                    }
					// Tab 1 needs a login; the interceptor logs in and then switches to tab 1
					// itself, passing null data so that no reply dialog opens.
					if (position == 1 && !checkIsLogin()) {
						LoginBindPhoneInterceptor(1, null);
						return true;
                    }
                    // Swaps the tab icons and animations first; returning false then lets the
                    // indicator change the page.
                    myAdapter.selectPage(position);
					return false;
				}
			});
        indicatorViewPager.setOnPageChangeListener(new IndicatorViewPager.OnPageSelectedListener(){
				@Override
                public void onPageSelected(int pagePosition, int fragmentPosition) {
                    // Logs pingback value 1 for the first tab and 5 for the second.
                    if (fragmentPosition == 0) {
                        trackLog(1);
                    } else if (fragmentPosition == 1) {
                    	trackLog(5);
                    }
                    final Fragment fragment = myAdapter.getFragmentAt(fragmentPosition);
                    // Reload is posted to the pager so it runs after the page switch is done, and
                    // only for the second tab when its fragment implements HomeFragmentCallback.
                    if(fragment != null && fragment instanceof HomeFragmentCallback && fragmentPosition == 1 && mViewPager != null) {
                        mViewPager.post(new Runnable() {
                            public void run() {
                                ((HomeFragmentCallback)fragment).reload();
                            }
                        });
                    }
				}
			});

        // Called only after the adapter exists, because processIntent selects tabs and reads
        // fragments through it.
        processIntent(getIntent());

        // Posted sticky so subscribers that register after this call still receive the last
        // ThemeSlotE.
        EventBus.getDefault().postSticky(new ThemeSlotE());
	    if (PrivacyStateUtils.isAgreedOldUser()) {
	    	showInputOldUserWarmTipsDialog();
		}
    }
    
    private void registerNetworkStateChange() {
    	IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, intentFilter);
    }

    private void unregisterNetworkStateChange() {
	    unregisterReceiver(netWorkReceiver);
    }
    
    /**
     *触发退出的返回键
     */
    public final int MSG_ON_BACKPRESS_CLOSE_DELAY = 1001;
    ContentObserver mObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		}
	};

    @Override
    public void onBackPressed() {
    	Fragment f = myAdapter.getCurrentFragment();
		// The current fragment gets the press first; when its onBackPress returns true, the
		// activity does nothing more.
		if(f instanceof BackPressHandler && ((BackPressHandler)f).onBackPress()) {
			return;
		}
    	if (mBackPress) {
    		super.onBackPressed();
		} else {
			mBackPress = true;
			showToast("再次点击返回退出应用");
			mUIHandler.sendEmptyMessageDelayed(MSG_ON_BACKPRESS_CLOSE_DELAY, 2000);
		}
    }

    /**
     * True only inside the 2000 ms window after the first back press.
     */
    private boolean mBackPress = false;

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that builds the
	 * activity, which is the main thread.
	 */
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_ON_BACKPRESS_CLOSE_DELAY:
					mBackPress = false;
					break;//不退出
			}
		}
	};

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is routed directly; getIntent(), which createFragment reads, is not
		// replaced here.
		processIntent(intent);
	}

    @Override
	protected void onResume() {
		super.onResume();
		// mIsAgreeChanged is set by the privacy receiver. The check runs once per broadcast, and
		// the privacy dialog is dismissed only when checkAndReportAgreement returns true.
		if (this.mIsAgreeChanged) {
			if (PrivacyStateUtils.checkAndReportAgreement(getApplicationContext())) {
				if (mPrivacyDailog != null) {
					mPrivacyDailog.dismissAllowingStateLoss();
				}
			}
			// Cleared whether or not the check passed, so the next resume does not check again
			// without a new broadcast.
			this.mIsAgreeChanged = false;
		}
	}

    @Override
    protected void onStart() {
    	super.onStart();
    	// Registering here delivers any sticky TaskState or ThemeSlotE at once to the matching
    	// subscribers.
    	EventBus.getDefault().register(this);
    	// A share or report dialog still showing when the activity comes back to the foreground is
    	// closed.
    	if(mPopupDialog != null && mPopupDialog.isVisible()) {
    		mPopupDialog.dismiss();
    	}
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Events posted while stopped are missed, except sticky ones, which arrive again on the
    	// next onStart.
    	EventBus.getDefault().unregister(this);
        // Also hides the bubble popup so it does not stay over a stopped activity.
        hideDynamicPopupWindow();
    }

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * A fresh and valid state opens the community tab. A fresh but invalid state changes nothing
	 * and leaves the sticky event in place. A stale state is removed so later registrations do not
	 * receive it again.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    public void onPostContent(TaskState state) {
        if(!mIsOnCreate) return;
		if(state.isFresh()) {
			if(state.isValid()) {
				gotoCommunityWebFragment();
			}
		} else {
			EventBus.getDefault().removeStickyEvent(state);
		}
    }
		
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareInfo shareInfo) {
        if(!mIsOnCreate) return;
		if(shareInfo == null) return;
		if(shareInfo.getTarget() == 1) {
			mPopupDialog = (ReportPopupDialogJs) ReportPopupDialogJs.instantiate(this, ReportPopupDialogJs.class.getName(), null);
			((ReportPopupDialogJs)mPopupDialog).setTopic(shareInfo);
		} else if(shareInfo.getTarget() == 2) {
			mPopupDialog = (ReportPopupDialogJs) ReportPopupDialogJs.instantiate(this, ReportPopupDialogJs.class.getName(), null);
			shareInfo.setAction(0);
			((ReportPopupDialogJs)mPopupDialog).setTopic(shareInfo);
		} else {
			if(shareInfo.getAction() == 1 || shareInfo.getAction() == 2) {
				mPopupDialog = (SharePopupDialogJs) SharePopupDialogJs.instantiate(this, SharePopupDialogJs.class.getName(), new Bundle());
				((SharePopupDialogJs)mPopupDialog).setShareInfo(shareInfo);
			} else {
				mPopupDialog = (SharePopupDialogSingleJs) SharePopupDialogSingleJs.instantiate(this, SharePopupDialogSingleJs.class.getName(), new Bundle());
				((SharePopupDialogSingleJs)mPopupDialog).setShareInfo(shareInfo);
			}
		}
		mPopupDialog.show(getSupportFragmentManager(), "dialog");
    }
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShareEvent(ActionInfo actionInfo) {
        if(!mIsOnCreate) return;
		if(actionInfo == null) return;
		mPopupDialog = (ReportPopupDialogJs) ReportPopupDialogJs.instantiate(this, ReportPopupDialogJs.class.getName(), null);
		((ReportPopupDialogJs)mPopupDialog).setDynamic(actionInfo);
		mPopupDialog.show(getSupportFragmentManager(), "dialog");
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsReplyVoice(PidRequest data) {
        if(!mIsOnCreate) return;
		String pid = data.getPid();
		// Only a non-empty pid starts the reply flow, which checks login and phone binding before
		// any dialog opens.
		if(data != null && !TextUtils.isEmpty(pid)) {
			showVoiceReplyDialog(data);
        }
    }
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onJsCollectPicture(AidTokenRequest data) {
        if(!mIsOnCreate) return;
		// Each request is answered at once with response code 1.
		data.sendResponse(1);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onJsCollectVoice(AidTokenResponse data) {
        if(!mIsOnCreate) return;
		data.sendResponse(1);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onJsFollowerMsgUpdate(EmptyPayload data) {
        if(!mIsOnCreate) return;
		// Removing the sticky event means it is handled only once instead of again at every
		// registration.
		EventBus.getDefault().removeStickyEvent(data);
	}

    /**
     * Makes processHomeIntent log its pingback only on its first call in this activity instance.
     */
    private boolean mIsFirst = false;
    private int unReadMessage;
    private boolean mIsOnCreate = false;

    /**
     * Does nothing before setup or for a null intent. Intents marked from_js carry a JSON param
     * that handleParamFromJs parses; all other intents are routed by their extras.
     */
    private void processIntent(Intent intent) {
        if(!mIsOnCreate) return;
        if (null == intent) {
            return;
        }

        if(intent.getBooleanExtra("from_js", false)){
            handleParamFromJs(intent);
        }else {
            intent.getStringExtra("param");
            mFrom = intent.getStringExtra("from");
            mIsDiySuccess = intent.getBooleanExtra("is_diy_success", false);
            mKeyIndex = intent.getIntExtra("key_index", 0);
            mTo = intent.getStringExtra("key_to");
            final Bundle extras = intent.getExtras();
            
            // A skin_diy launch opens sub page 2 of the mine tab and shows a toast that depends on
            // the DIY result. After a success it also opens the share dialog 600 ms later, so the
            // tab switch posted before it has already run.
            if ("skin_diy".equals(mFrom)) {
            	gotoMineFragment(2);
            	showToast(mIsDiySuccess ? 
            			R.string.home_diy_publish_tips : 
            			R.string.home_diy_product_tips);
            	if (mViewPager != null && mIsDiySuccess) {
                    mViewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
							showSkinShareDialog(extras);
                        }
                    }, 600);
            	}
            	return;
            }
            
            // Returns early, so the key_index routing and handleExtraAction are skipped.
            if("quick_phrase_mine".equals(mTo)){//if need to jump to mine tab
                gotoMineFragment(1);
                return;
            }

            // key_index defaults to 0 when missing, so a plain launch lands on the home tab and
            // hands its extras to the home fragment.
            switch (mKeyIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 7:
                    gotoHomeFragment();
                    processHomeIntent(extras);
                    break;
                case 4:
                    gotoCommunityWebFragment();
                    String topic = intent.getStringExtra("topic");
                    // The topic is posted sticky so the community page still gets it if it
                    // subscribes after the tab switch.
                    EventBus.getDefault().postSticky(new ThemeName(topic));
                    break;
                case 5:
                    gotoMessageFragment();
                    break;
                case 6:
                    gotoMineFragment(0);
                    break;
                default:
                    break;
            }

            // Reached only on the key_index path; the skin_diy and quick_phrase_mine branches
            // return before it.
            handleExtraAction(intent);
        }
    }

    private void handleParamFromJs(Intent intent){
        ResponseWrapper response = ResponseWrapper.parse(intent.getStringExtra("param"), JsReplyParam.class);
        final JsReplyParam data = (JsReplyParam) response.getData();
        // The fields are reset so values from an earlier non-JS intent do not carry over to this
        // one.
        mFrom = "from_js";
        mIsDiySuccess = false;
        mTo = null;
        if(data != null) {
            // Action type 2 switches page and posts the topic sticky, action 1 opens the bottom
            // action dialog, and any other type only switches page.
            switch (data.getActionType()) {
                case 2:
                    gotoPageByIndex(data.getPageIndex());
                    EventBus.getDefault().postSticky(new ThemeName(data.getTopic()));
                    break;
                case 1:
                    popupBottomActionDialog();
                    break;

                default:
                    gotoPageByIndex(data.getPageIndex());
                    break;
            }
        }
    }
    
    /**
     * Uses the same index map as processIntent except that index 0 falls to default and leaves the
     * tab as it is. The index is kept in mKeyIndex.
     */
    private void gotoPageByIndex(int index) {
        mKeyIndex = index;
        switch (mKeyIndex) {
            case 1:
            case 2:
            case 3:
            case 7:
                gotoHomeFragment();
                break;
            case 4:
                gotoCommunityWebFragment();
                break;
            case 5:
                gotoMessageFragment();
                break;
            case 6:
                gotoMineFragment(0);
                break;
            default:
                break;
        }
    }
    
    private void popupBottomActionDialog() {
        showAddDialog();
    }

    private void showSkinShareDialog(Bundle data) {
		// Any failure while building, casting or showing the routed fragment is caught and
		// printed, and no dialog appears. A null bundle is replaced by an empty one.
		try {
			Object fragment = RouterBus.getInstance()
					.build("app/SkinDIYShareDialogFragment")
					.with(data == null ? new Bundle() : data)
					.getFragment();
			((DialogFragment)fragment).show(getSupportFragmentManager(), "skin_diy_share");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void processHomeIntent(final Bundle bundle) {
    	// Pingback 1 is logged only on the first call per activity instance.
    	if (!mIsFirst) {
			trackLog(1);
    		mIsFirst = true;
    	}
		if (mViewPager != null && myAdapter != null) {
			// Posted to the pager so it runs after the adapter has created fragment 0, which then
			// gets the bundle if it implements SkinStoreNavigator.
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
 					Fragment fragment = myAdapter.getFragmentAt(0);
                    if(fragment != null && fragment instanceof SkinStoreNavigator){
                        ((SkinStoreNavigator) fragment).handeBundle(bundle);
                    }
				}
			});
		}
	}

	/**
	 * The pressed state is added first because StateListDrawable uses the first state set that
	 * matches, and the empty set matches any state, so it must come last.
	 */
	public static StateListDrawable createSelectorDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable stateListDrawable = new StateListDrawable();  
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);  
        stateListDrawable.addState(new int[]{}, normal);  
        return stateListDrawable;  
    }
    
	android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
        public void onClick(View view) {
            // The center button is blocked while the privacy tip shows; otherwise it logs pingback
            // 3 and opens the bottom dialog.
            if(isShowBaseModeWarmTip()) {
                return;
            }
			trackLog(3);
            showAddDialog();
		}
    };
	
	private void showAddDialog() {
        try {
            // Any failure to create or show the bottom dialog is caught and printed.
            DialogFragment fragment = (DialogFragment) HomeBottomDialogFragment.instantiate(this, HomeBottomDialogFragment.class.getName(), new Bundle());
            fragment.show(getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

    //是否可以进入评论界面
    private void showVoiceReplyDialog(PidRequest data) {
        // Both a login and a bound phone are needed. If either is missing, the interceptor gets
        // the request data so the dialog can reopen after login or binding.
        if(checkIsLogin() && checkIsBindPhone()){
            try {
                mJsData = null;
                voiceReplyDialog(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            LoginBindPhoneInterceptor(1,data);
        }

    }

    /**
     * Returns without a dialog for null data or when isNotInBlackList fails, in which case that
     * method has already shown a toast.
     */
    public void voiceReplyDialog(PidRequest data) {
        if (data == null) {
            return;
        }

        // 判断黑名单风控
        boolean isValietPost = isNotInBlackList();
        if (!isValietPost) {
            return;
        }

        Bundle mBundle = new Bundle();
        // The reply target pid goes to the dialog under the key replyPID, and the request itself
        // becomes the dialog's listener.
        mBundle.putString("replyPID", data.getPid());
        VoiceReplyDialogFragment dialogFragment = (VoiceReplyDialogFragment) VoiceReplyDialogFragment.instantiate(this, VoiceReplyDialogFragment.class.getName(), mBundle);
        dialogFragment.setListener(data);
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }
	
	/**
	 * mFrom, mIsDiySuccess, mKeyIndex and mTo hold the values read from the last routed intent.
	 */
	private String mFrom;
	private PidRequest mJsData;
	private boolean mIsDiySuccess;
	private int mKeyIndex;
	private String mTo;
	
	private ViewGroup mRootView;
	private View centerView;
	private SViewPager mViewPager;
	private FixedIndicatorView indicator;
	
	private IndicatorViewPager indicatorViewPager;
	private HomeTabPagerAdapter myAdapter;
	/**
	 * The latest share or report dialog, kept so onStart can close it.
	 */
	private BaseDialogFragment mPopupDialog;
	
	private static final int TAB_HOME = 1;
	@SuppressWarnings("unused")
	private static final int TAB_COMMUNITY = 2;
	@SuppressWarnings("unused")
	private static final int TAB_BUTTON = 3;
	@SuppressWarnings("unused")
	private static final int TAB_MSG = 4;
	private static final int TAB_MINE = 5;

    /**
     * Built on first use by showDynamicPopupWindow and reused after that.
     */
    private BubblePopupWindow mBubblePopupWindow;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The privacy dialog and receiver are cleaned up unconditionally because onCreate sets up
		// the receiver on every path.
		if (mPrivacyDailog != null) {
			mPrivacyDailog.dismissAllowingStateLoss();
		}
		unregisterPrivacyReceiver();
		try {
            // The return skips removing the observer and the network receiver when doOncreate
            // never ran, since only that method registers them.
            if(!mIsOnCreate) return;
	        AccountManager.getInstance(getApplicationContext()).unregisterObserver(mObserver);
	        unregisterNetworkStateChange();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *首页切换至我的页调用
	 */
	@Override
	public void gotoMineFragment(final int index) {
		// The pager is set together with indicatorViewPager in doOncreate, so this check covers it
		// as well. The switch is posted so it runs after any pending layout.
		if (indicatorViewPager != null) {
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
					indicatorViewPager.setCurrentItem(1, false);
					if (myAdapter != null) {
						// The item at index 1 is cast to MineFragment, which the sub page index
						// (0, 1 or 2 in this class) is passed to.
						MineFragment fragment = (MineFragment) myAdapter.getFragmentAt(1);
						if (fragment != null) {
							fragment.gotoMineSubPage(index);
						}
					}
				}
			});
		}
	}

	@Override
	public void gotoCommunityWebFragment() {
		if (indicatorViewPager != null) {
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
					// Selects pager item 0, the same item gotoHomeFragment selects.
					indicatorViewPager.setCurrentItem(0, false);
				}
			});
		}
	}

	/**
	 * 首页Home页选中
	 */
	public void gotoHomeFragment() {
		if (indicatorViewPager != null) {
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
					indicatorViewPager.setCurrentItem(0, false);
				}
			});
		}
	}

    private void handleExtraAction(Intent intent){
        String param = intent.getStringExtra("param");
        // An empty or missing param does nothing; otherwise the param string goes to
        // JsStartActivityTask.
        if (TextUtils.isEmpty(param))
            return;

        new JsStartActivityHandler.JsStartActivityTask("", null, this).handle(param);
    }

    /**
     *首页评论页选中
     */
    @Override
    public void gotoMessageFragment() {
        if (indicatorViewPager != null) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    indicatorViewPager.setCurrentItem(2, false);
                }
            });
        }
    }

    /**
     * The popup is built once and reused. It is shown in a posted task so the indicator's window
     * location is read after layout. It opens horizontally centered, with its top set to the
     * indicator's top minus 346 scaled units; at a scale of 1 with the indicator top at 1800 px,
     * that is 1454 px.
     */
    public void showDynamicPopupWindow(){
        Context context = getApplicationContext();
        if (mBubblePopupWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_popup_send_dynamic, indicator, false);
            BubbleLinearLayout contentView = (BubbleLinearLayout) view.findViewById(R.id.bb_send_dynamic);
            AutoLayoutScaler.applyScale(contentView);
            contentView.setShadow(true, AutoLayoutScaler.scaleWidth(60), AutoLayoutScaler.scaleWidth(12), 0x1A0084FF);
            int h = AutoLayoutScaler.scaleWidth(18);
            int w = AutoLayoutScaler.scaleWidth(30);
            int r = AutoLayoutScaler.scaleWidth(130);
            contentView.setArrowHeight(h);
            contentView.setArrowWidth(w);
            contentView.setCornerRadius(r);
            contentView.setBorderWidth(1f);
            mBubblePopupWindow = new BubblePopupWindow(view, contentView);
            mBubblePopupWindow.setAnimationStyle(R.style.AnimArrowDown);
		}
		final int ys = AutoLayoutScaler.scaleWidth(346);
        indicator.post(new Runnable() {
            @Override
			public void run() {
                try {
					mBubblePopupWindow.setOffset(0);
					int[] xy = new int[2];
                    indicator.getLocationInWindow(xy);
                    mBubblePopupWindow.setFocusable(true);
                    mBubblePopupWindow.showAtLocation(indicator, Gravity.CENTER_HORIZONTAL | Gravity.TOP, xy[0], xy[1] - ys);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		});
    }
    
    @Override
    public void hideDynamicPopupWindow() {
    	try{
    		// Exceptions while dismissing are caught and printed. This is called from onStop.
    		if(mBubblePopupWindow != null){
    			mBubblePopupWindow.dismiss();
    		}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Login and phone-binding state both come from RemoteServiceProxy.
     */
    private boolean checkIsLogin(){
        return RemoteServiceProxy.getInstance(this).isLogin();
    }
    
    private boolean checkIsBindPhone(){
        return RemoteServiceProxy.getInstance(this).isBindPhone();
    }

    /**
     * 判断是否在黑名单中
     */
    private boolean isNotInBlackList() {
        PostManager post = PostManager.getInstance();
        if (post.isSuccess()) {
            ToastUtil.makeText(this, post.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 风格页面跳转，拦截器
     * 
     * @param position
     */
    private void LoginBindPhoneInterceptor(final int position, final PidRequest data) {
        final LoginCallbackInterface futureCallback = new LoginCallbackInterface.LoginCallbackStub() {
            @Override
            public void onError(int errCode, String msg) throws RemoteException {
            }

            @Override
            public void onSuccess() throws RemoteException {
                // After login, a bound phone lets the flow go on at once, and an unbound one
                // starts phone binding with its own callback.
                if (checkIsBindPhone()) {// 登陆成功，跳转相应页面
                    if (indicatorViewPager != null) {
                        if(data == null){
                            // UI work in these callbacks is posted to the main looper instead of
                            // run directly on the callback's thread.
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    indicatorViewPager.setCurrentItem(position, false);
                                }
                            });
                        }else{
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                   showVoiceReplyDialog(data);
                                }
                            });

                        }
                    }
                } else {// 绑定回调
                    final LoginCallbackInterface bpCallbackInterface = new LoginCallbackInterface.LoginCallbackStub() {
                        @Override
                        public void onError(int errorCode, String msg)
                                throws RemoteException {
                            // When binding fails for a plain tab switch, the tab still changes;
                            // for a reply request, nothing happens.
                            if(data == null){
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        indicatorViewPager.setCurrentItem(position, false);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSuccess() throws RemoteException {
                            if (indicatorViewPager != null) {
                                if(data == null){
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            indicatorViewPager.setCurrentItem(position, false);
                                        }
                                    });
                                }else{
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showVoiceReplyDialog(data);
                                        }
                                    });

                                }
                            }
                        }
                    };
                    RemoteServiceProxy.getInstance(HomeActivity.this).loginBindPhone(HomeActivity.this, bpCallbackInterface);
                }
            }
        };
        if(data == null){
            RemoteServiceProxy.getInstance(HomeActivity.this).login(HomeActivity.this, futureCallback, false);
        }else{//js回调验证是否登录，以及是否绑定手机号
            if(!checkIsLogin()){
                RemoteServiceProxy.getInstance(HomeActivity.this).login(this, futureCallback, false);
            }else{
                if (!checkIsBindPhone()) {
                    try {
                        // Called directly to reuse its binding branch; checkIsBindPhone is false
                        // here, so it goes straight to loginBindPhone.
                        futureCallback.onSuccess();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 227 opens the voice reply when one or two permissions are all granted. Codes 220,
        // 230, 240 and 250 look only at the first result: a denial shows the deny toast, and a
        // grant shows the success toast and then continues.
        int length = grantResults.length;
        if (grantResults == null || length == 0 || permissions.length == 0) {
            return;
        }

        if (requestCode == 227) {//权限
            if (length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                voiceReplyDialog(mJsData);
            } else if (length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                voiceReplyDialog(mJsData);
            }
        } else if (requestCode == 220) {
            int warmTip = R.string.request_permission_deny_storage_skin_diy;
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (mRequestPermissionDialog != null) mRequestPermissionDialog.popupPermissiontoast(true, warmTip);
            } else {
                if (mRequestPermissionDialog != null) mRequestPermissionDialog.popupPermissiontoast(false, warmTip);
                gotoSkinDIYPage();
            }
        } else if (requestCode == 230) {
            int warmTip = R.string.home_permission_deny_storage;
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (mRequestPermissionDialog != null) mRequestPermissionDialog.popupPermissiontoast(true, warmTip);
            } else {
                if (mRequestPermissionDialog != null) mRequestPermissionDialog.popupPermissiontoast(false, warmTip);
                // Opens the editor through the login, phone-binding and blacklist interceptors in
                // that order, then logs pingback c225.
                RouterBus.getInstance()
                        .build("home://EditorActivity")
                        .addInterceptor("/interceptor/LoginInterceptor")
                        .addInterceptor("/interceptor/BindPhoneInterceptor")
                        .addInterceptor("/interceptor/blacklist")
                        .navigation(getApplicationContext());
                CClassPingbackLogger.getInstance(getApplicationContext()).log("c225");
            }
        } else if (requestCode == 240) {
            int warmTip = R.string.home_permission_deny_storage;
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (mRequestPermissionDialog != null) mRequestPermissionDialog.popupPermissiontoast(true, warmTip);
            } else {
                if (mRequestPermissionDialog != null) mRequestPermissionDialog.popupPermissiontoast(false, warmTip);
                // Same editor route with the voice flag set, logged as c224.
                RouterBus.getInstance()
                        .build("home://EditorActivity")
                        .addInterceptor("/interceptor/LoginInterceptor")
                        .addInterceptor("/interceptor/BindPhoneInterceptor")
                        .addInterceptor("/interceptor/blacklist")
                        .with("voice", true)
                        .navigation(getApplicationContext());
                CClassPingbackLogger.getInstance(getApplicationContext()).log("c224");
            }
        } else if (requestCode == 250) {
            int warmTip = R.string.home_permission_deny_storage;
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (mRequestPermissionDialog != null) mRequestPermissionDialog.popupPermissiontoast(true, warmTip);
            } else {
                if (mRequestPermissionDialog != null) mRequestPermissionDialog.popupPermissiontoast(false, warmTip);
                // Same editor route with the skin flag set, logged as c275.
                RouterBus.getInstance()
                        .build("home://EditorActivity")
                        .addInterceptor("/interceptor/LoginInterceptor")
                        .addInterceptor("/interceptor/BindPhoneInterceptor")
                        .addInterceptor("/interceptor/blacklist")
                        .with("skin", true)
                        .navigation(getApplicationContext());
                CClassPingbackLogger.getInstance(getApplicationContext()).log("c275");
            }
        }
    }

	/**
	 * Two-tab adapter whose title, icon and animation arrays are read by tab position. getView
	 * keeps each tab's animation and icon views in fields so selectPage can switch them, so both
	 * tabs must have been bound through getView before selectPage runs.
	 */
	public class HomeTabPagerAdapter extends IndicatorViewPager.FragmentAdapter {
        private String[] tabTitles = {"首页", "我的"};
        private int[] tabIcons = {R.drawable.ic_tab_home_normal,
                R.drawable.ic_tab_my_normal};
		private String[] tabAnimFiles = {"lottie/data1.json", "lottie/data4.json"};

        private LayoutInflater inflater;
        private LottieAnimationView homeTabAnim;
        private ImageView homeTabIcon;
        private LottieAnimationView mineTabAnim;
        private ImageView mineTabIcon;

        public HomeTabPagerAdapter(FragmentManager fm) {
            super(fm);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getRealCount() {
            return tabTitles.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Reuses the view passed in and inflates only when it is null.
                convertView = inflater.inflate(R.layout.item_home_tab_main, container, false);
            }
            AutoLayoutScaler.applyScale(convertView);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_hint);
            textView.setText(tabTitles[position]);
            int textColorN = 0xFF202020;
            int textColorP = 0xFF0084FF;
            // The text color comes from a list with selected and unselected colors, so the
            // indicator's selection changes the label color without extra code.
            textView.setTextColor(DrawableFactory.createSelectedColorList(textColorN, textColorP));
            AutoLayoutScaler.applyScale(textView);
            if (position==0){
				homeTabAnim = (LottieAnimationView) convertView.findViewById(R.id.tv_icon_anim);
				homeTabAnim.setAnimation(tabAnimFiles[0]);
				homeTabAnim.useHardwareAcceleration(true);

				homeTabIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                homeTabIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(this.tabIcons[position]));
            }else if(position==1){
				mineTabAnim = (LottieAnimationView) convertView.findViewById(R.id.tv_icon_anim);
				mineTabAnim.setAnimation(tabAnimFiles[1]);
				mineTabAnim.useHardwareAcceleration(true);

				mineTabIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                mineTabIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(this.tabIcons[position]));
            }
            
            return convertView;
        }

		@Override
		public void selectPage(int pagePosition) {
			// The chosen tab hides its static icon and replays its animation from the start. The
			// other tab cancels its animation and shows its static icon again.
			if (pagePosition==0) {
				homeTabIcon.setVisibility(View.GONE);
				homeTabAnim.setVisibility(View.VISIBLE);
				homeTabAnim.cancelAnimation();
				homeTabAnim.setAnimation("lottie/data1.json");
				homeTabAnim.playAnimation();

				mineTabIcon.setVisibility(View.VISIBLE);
				mineTabAnim.setVisibility(View.GONE);
				mineTabAnim.cancelAnimation();

			}else if (pagePosition==1){
				homeTabIcon.setVisibility(View.VISIBLE);
				homeTabAnim.setVisibility(View.GONE);
				homeTabAnim.cancelAnimation();

				mineTabIcon.setVisibility(View.GONE);
				mineTabAnim.setVisibility(View.VISIBLE);
				mineTabAnim.cancelAnimation();
				mineTabAnim.setAnimation("lottie/data4.json");
				mineTabAnim.playAnimation();
			}

		}

        @Override
        public Fragment createFragment(int position) {
            Fragment f = null;

            switch (position) {
                case 0: {
                    Intent intent = getIntent();
                    Bundle args = intent.getExtras();
                    Uri uri = intent.getData();
                    String action = intent.getAction();
                    if (Intent.ACTION_VIEW.equals(action) && uri != null && "file".equals(uri.getScheme())) {
                        String path = uri.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            if (args == null) {
                                args = new Bundle();
                            }
                            args.putString("local_skin_path", path);
                        }
                    }
                    // A null bundle is replaced by an empty one before routing.
                    f = RouterBus.getInstance().build("app/HomeFragment").with(args == null ? new Bundle() : args).getFragment();
                }
                    break;
                case 1:
                    f = RouterBus.getInstance().build("home/minefragment").with(new Bundle()).getFragment();
                    break;
                // Positions other than 0 and 1 get no fragment.
                default:
                    f = null;
                    break;
            }
            return f;
        }
    }
   
    private RequestPermissionDialog mRequestPermissionDialog;

	private void showInputPrivacyDialog() {
		Fragment f = RouterBus.getInstance().build("privacy://PrivacyBaseModeFragment")
				.anim(android.R.anim.fade_in, android.R.anim.fade_out).getFragment();
		// The dialog is shown only when the router returns a BaseDialogFragment. It is kept so
		// onResume and onDestroy can dismiss it.
		if (f != null && (f instanceof BaseDialogFragment)) {
			mPrivacyDailog = (BaseDialogFragment) f;
			mPrivacyDailog.show(this.getSupportFragmentManager(), null);
		}
	}

    private void showInputOldUserWarmTipsDialog() {
    	// Writes to the same field as the privacy dialog, so the later dialog replaces the
    	// reference to the earlier one.
    	Fragment f = RouterBus.getInstance().build("privacy://PrivacyBaseModeWarmFragment")
    			.anim(android.R.anim.fade_in, android.R.anim.fade_out).getFragment();
    	if (f != null && (f instanceof BaseDialogFragment)) {
    		mPrivacyDailog = (BaseDialogFragment) f;
    		mPrivacyDailog.show(this.getSupportFragmentManager(), null);
    	}
    }
    
    private void gotoSkinDIYPage() {
        // Opens skin DIY behind the login interceptor, with CLEAR_TOP so an existing instance on
        // the task stack is reused instead of stacked.
        RouterBus.getInstance().build("skin://SkinDIYActivity")
                .addInterceptor("/interceptor/LoginInterceptor")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("is_diy", true)
                .with("category", 0)
                .with("from", 0)
                .navigation(this);
    }

	@Override
	public boolean requestSDCardPermission(int requestCode) {
		if (StorageUtil.isStorageAvailable(getApplicationContext())) {
			return true;
		} else {
			if (Build.VERSION.SDK_INT >= 23) {
				requestTargetPermission(requestCode);
			} else {
				showToast(R.string.sdcard_not_exist_skin_diy_error);
			}
		}
		return false;
	}

	/**
	 * Same as above, but the caller's toast text is passed on to the permission request.
	 */
	public boolean requestSDCardPermission(int requestCode, int toastContent) {
		if (StorageUtil.isStorageAvailable(getApplicationContext())) {
			return true;
		} else {
			if (Build.VERSION.SDK_INT >= 23) {
				requestTargetPermission(requestCode, toastContent);
			} else {
				showToast(R.string.sdcard_not_exist);
			}
		}
		return false;
	}

	private void requestTargetPermission(int requestCode) {
		// Uses the skin DIY storage message as the default toast text.
		int id = R.string.request_permission_deny_storage_skin_diy;
		requestTargetPermission(requestCode, id);
	}

	private void requestTargetPermission(int requestCode, int id) {
		// Asks only on API 23 to 28 and only when write storage access is not already held; on
		// other levels nothing is asked. The strategies carry the titles and explanation text
		// shown to the user.
		if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29) {
			if (!PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				PermissionManager.from(AppContext.getAppContext())
						.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
						.setFallbackStrategy(new DelegatingStrategy(
								"存储权限申请",
								"用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。")
						)
						.setStrategy(new ActivityStrategy(
								"存储权限申请",
								"请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。")
						)
						.execute();

			}
		}
	}

    private void initPrivacyReceiver() {
		// An agreement-changed broadcast sets mIsAgreeChanged so the next onResume checks the
		// agreement again. When the broadcast says the input protocol was accepted, the layout is
		// also refreshed right away.
		this.mPrivaceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.tencent.qqpinyin.privacy_state_changed".equals(intent.getAction())) {
					boolean agreeInputProtocol = intent.getBooleanExtra("agree_input_protocol", false);
					HomeActivity.this.mIsAgreeChanged = true;
					if (agreeInputProtocol) {
						checkUpdateLayout(context);
					}
				}
			}
		};
		registerReceiver(this.mPrivaceReceiver, new IntentFilter("com.tencent.qqpinyin.privacy_state_changed"));
	}
    
	private void checkUpdateLayout(Context context) {
	    // Fold state is detected again first. Foldable devices adapt ScreenInfo to the current
	    // folded or unfolded state and then recreate the activity so layouts use the new
	    // dimensions. Other devices only reload the web page.
	    FoldDeviceDetector.detectFoldDevice(context);
	    if (FoldDeviceDetector.isFoldDevice()) {
		    if (FoldDeviceDetector.isFolded(context)) {
			    ScreenInfo.getInstance().adaptFolded(context);
		    } else {
			    ScreenInfo.getInstance().reset().adapt(context);
		    }
		    recreate();
	    } else {
		    reloadWebFragment();
	    }
    }

	private void reloadWebFragment() {
		try {
			if (myAdapter != null) {
				// Only a second-tab fragment that is a WebFragment is reloaded; any error is
				// caught and printed.
				Fragment fragment = myAdapter.getFragmentAt(1);
				if (fragment instanceof WebFragment) {
					((WebFragment) fragment).reloadWebView();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	private void unregisterPrivacyReceiver() {
		if (this.mPrivaceReceiver != null) {
			try {
				// Any failure to unregister is caught and printed, so it cannot break onDestroy.
				unregisterReceiver(mPrivaceReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean mIsAgreeChanged;

	private BaseDialogFragment mPrivacyDailog;

	private BroadcastReceiver mPrivaceReceiver;

	@Override
	public void onPrivacyAgreeClick() {
		if (!mIsOnCreate) {
			doOncreate();
		}
	}

	@Override
	public void onPrivacyCancelClick() {
		if (!mIsOnCreate) {
			doOncreate();
		}
	}

    @Override
    public boolean isShowBaseModeWarmTip() {
        boolean result = PrivacyStateUtils.isAgreementMissing();
        if(result) {
        	Fragment f = RouterBus.getInstance().build("privacy://PrivacyBaseModeWarmFragment")
        			.anim(android.R.anim.fade_in, android.R.anim.fade_out).getFragment();
        	if (f != null && (f instanceof BaseDialogFragment)) {
        		mPrivacyDailog = (BaseDialogFragment) f;
        		mPrivacyDailog.show(this.getSupportFragmentManager(), null);
        	}
        }
        return result;
    }

    private void trackLog(int type) {
        // Logs pingback key c189 with the given type as a string: 1 for the first tab, 3 for the
        // center button and 5 for the second tab.
        PingbackLogger.getInstance(mContext).logWithKeyValue("c189", String.valueOf(type));
    }

	public ViewGroup getHomeRootView() {
		// Set in onCreate before the privacy branch, so it is not null even while setup is
		// deferred.
		return mRootView;
	}

    @Override
    public void onUserInteraction() {
        // Each user interaction is reported to SilentCallMonitor before the base class handles it.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
